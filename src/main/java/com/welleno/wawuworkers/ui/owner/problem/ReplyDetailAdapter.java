/*
 * Lists the replies of one problem in a detail view. Each row has avatar, name, time and reply
 * text, plus a delete control shown only on replies whose objId matches the signed-in user's id.
 * The user is read once from MyApp when the adapter is created. Deletion is not done here: tapping
 * delete hands the row position to the OnReplyDeleteListener set through setListener. Unlike
 * ReplyAdapter, the text omits the author, since the name has its own view, and only the target's
 * name is spanned.
 */
package com.welleno.wawuworkers.ui.owner.problem;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.view.custom.TextViewFixTouchConsume;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.ProblemReply;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReplyDetailAdapter extends BaseListAdapter<ProblemReply> {

    /**
     * Read once in the constructor, so a later sign-in or sign-out is not seen by an existing
     * adapter; when null, every delete button is hidden.
     */
    private User currentUser;
    /**
     * May stay null, and delete taps are then ignored.
     */
    private OnReplyDeleteListener listener;

    public ReplyDetailAdapter(Activity context) {
        super(context);
        currentUser = MyApp.getInstance().readUser();
    }

    public void setListener(OnReplyDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_reply_detail_list, parent, false);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.deleteButton = convertView.findViewById(R.id.delete);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last row hides its divider with INVISIBLE rather than GONE, so every row keeps the
        // same height.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        final ProblemReply reply = getItem(position);
        if (reply != null) {
            String headUrl = AppConfig.ApiUrls.imageHost + reply.getPic() + "@200w_200h_1e_1c_75Q.jpg";
            ImageLoader.loadImage(getActivity(), headUrl, holder.avatar, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);

            holder.time.setText(reply.getCreatetimeStr());
            holder.name.setText(reply.getName());

            // Ownership is decided by comparing the user id with the reply's objId. The click
            // listener below is attached either way, but a GONE button gets no taps.
            if (currentUser != null && currentUser.getId() == reply.getObjId()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position captured at bind time is reported, not the reply itself;
                        // the receiver looks up the item from it.
                        listener.deleteReply(position);
                    }
                }
            });

            // Falls back to the stored, undecoded text if decoding throws or a field is null.
            try {
                holder.content.setText(buildContent(reply));
            } catch (Exception e) {
                holder.content.setText(reply.getContent());
                e.printStackTrace();
            }
            holder.content.setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod
                    .getInstance());
        }

        return convertView;
    }


    private SpannableString buildContent(ProblemReply reply) throws UnsupportedEncodingException {
        SpannableString span = null;
        // A replyObjId of 0 means a plain comment, shown as decoded text with no span.
        if (reply.getReplyObjId() == 0) {//如果光是条评论
            String text = URLDecoder.decode(reply.getContent(), "UTF-8");
            span = new SpannableString(text);

        } else {//回复评论
            Logger.log(reply.getReplyObjName());
            // For target "Cd" the text begins "回复Cd:", and the span runs from 2 to 4. That covers
            // the name but not the colon, unlike the span in ReplyAdapter.
            String original = "回复" + reply.getReplyObjName() + ":";
            original = original + URLDecoder.decode(reply.getContent(), "UTF-8");
            span = new SpannableString(original);
            span.setSpan(new NameClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }), 2, (2 + reply.getReplyObjName().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    private class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView time;
        public TextView content;
        public View deleteButton;
        public View divider;
    }

    /**
     * Receives the position of the row whose delete control was tapped; removing the reply is left
     * to the implementer.
     */
    public interface OnReplyDeleteListener {
        public void deleteReply(int position);
    }

    class NameClickSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener listener;

        public NameClickSpan(View.OnClickListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            this.listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Names inside replies use the purple_fr color resource instead of the default link
            // color.
            ds.setColor(getActivity().getResources().getColor(R.color.purple_fr));//设置字体颜色（改字体颜色）
            ds.setUnderlineText(false);//是否设置下划线为false时，无下划线
        }
    }
}
