/*
 * Renders a problem's replies as one styled line each, inside the nested list of ProblemAdapter
 * rows. buildContent puts the author's name before the URL-decoded reply text. When the reply
 * answers someone, it puts the author, a fixed reply marker and the target's name there instead.
 * It marks the names with NameClickSpan, which recolors them and drops the underline. getView
 * falls back to the raw, undecoded content if building the span throws.
 */
package com.welleno.wawuworkers.ui.owner.problem;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.welleno.view.custom.TextViewFixTouchConsume;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.ProblemReply;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReplyAdapter extends BaseListAdapter<ProblemReply> {


    public ReplyAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_reply_list, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextViewFixTouchConsume) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProblemReply reply = getItem(position);

        // URLDecoder.decode throws IllegalArgumentException on malformed percent escapes, and a
        // null content or name raises NullPointerException. Catching Exception covers both and
        // shows the stored text as it is.
        try {
            holder.textView.setText(buildContent(reply));
        } catch (Exception e) {
            holder.textView.setText(reply.getContent());
            e.printStackTrace();
        }
        // This movement method lets the ClickableSpans receive taps; it is set on every bind,
        // recycled or not.
        holder.textView.setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod
                .getInstance());
        return convertView;
    }


    private SpannableString buildContent(ProblemReply reply) throws UnsupportedEncodingException {
        SpannableString span = null;
        // A replyObjId of 0 marks a plain comment; any other value is treated as a reply to
        // replyObjName.
        if (reply.getReplyObjId() == 0) {//如果光是条评论
            String text = reply.getName() + ": " + URLDecoder.decode(reply.getContent(), "UTF-8");
            span = new SpannableString(text);
            // The span covers the name plus the colon after it: for name "Ab" the text is "Ab: …"
            // and the range 0 to 3 covers "Ab:".
            span.setSpan(new NameClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }), 0, reply.getName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        } else {//回复评论
            // The marker between the two names is two characters long, which is the 2 in the
            // offsets below.
            String original = reply.getName() + "回复" + reply.getReplyObjName() + ":";
            original = original + URLDecoder.decode(reply.getContent(), "UTF-8");
            span = new SpannableString(original);
            span.setSpan(new NameClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }), 0, reply.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With author "Ab" and target "Cd" the text begins "Ab回复Cd:". This range runs from
            // 2+2=4 to 4+2+1=7, covering "Cd:" with its colon, while the first span covers only
            // "Ab".
            span.setSpan(new NameClickSpan(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }), (2 + reply.getName().length()), (2 + reply.getName().length() + reply.getReplyObjName().length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    private class ViewHolder {
        public TextViewFixTouchConsume textView;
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
            // Overrides the default link styling on every draw, so spanned names use the purple_fr
            // color resource.
            ds.setColor(getActivity().getResources().getColor(R.color.purple_fr));//设置字体颜色（改字体颜色）
            ds.setUnderlineText(false);//是否设置下划线为false时，无下划线
        }
    }
}
