/*
 * Binds each Problem in the owner's question list to a recycled row: avatar, name, a colored
 * stage-and-day prefix before the question text, an optional photo, time, address, and a nested
 * list of replies. getView keeps the row's child views in a ViewHolder stored as the view tag, so
 * findViewById runs only when a row is first inflated. Replies are shown by a fresh ReplyAdapter
 * built on each bind. Tapping the photo opens ImagePagerActivity with a larger rendition of the
 * same image.
 */
package com.welleno.wawuworkers.ui.owner.problem;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.view.custom.NoScrollListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.Problem;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

import java.util.ArrayList;

import uk.co.senab.photoview.ImagePagerActivity;

public class ProblemAdapter extends BaseListAdapter<Problem> {


    public ProblemAdapter(Activity context) {
        super(context);
    }

    /**
     * Rows are recycled, so a non-null convertView already carries its ViewHolder. Every field
     * below must therefore be reset on each bind, which is why both branches of each visibility
     * check set the view explicitly.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_question_list, parent, false);
            holder = new ViewHolder();

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.comment = convertView.findViewById(R.id.comment);
            holder.listView = (NoScrollListView) convertView.findViewById(R.id.listview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row showing whatever it last held; only the non-null
        // path rebinds.
        final Problem problem = getItem(position);
        if (problem != null) {
            Logger.log("item :" + problem.toString());

            // Image URLs join the configured host, the stored path and a fixed suffix; the avatar,
            // thumbnail and full-size photo differ only in that suffix.
            String headUrl = AppConfig.ApiUrls.imageHost + problem.getUserPic() + "@200w_200h_1e_1c_75Q.jpg";
            holder.avatar.setTag(headUrl);
            if (holder.avatar.getTag() != null && holder.avatar.getTag().equals(headUrl)) {
                ImageLoader.loadImage(getActivity(), headUrl, holder.avatar, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
            }

            holder.name.setText(problem.getUserName());

            // An unknown step value yields an empty label, so the prefix then holds only the day
            // part: step 5 on day 3 gives 【 第3天】.
            String step = getStepLabel(problem.getStep());
            step += " 第" + problem.getDayNum() + "天";
            // The label is wrapped in a font tag and parsed with Html.fromHtml, so only the
            // bracketed prefix is colored; the question text follows it in the same TextView.
            holder.content.setText(Html.fromHtml("<font color=\"#11B988\">【" + step + "】</font>" + problem.getProblem()));

            // Rows without a picture hide the photo with GONE, so it takes no space. The listener
            // set in the other branch is not cleared, but a GONE view gets no taps.
            if (TextUtils.isEmpty(problem.getPic())) {
                holder.photo.setVisibility(View.GONE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                String thumbUrl = AppConfig.ApiUrls.imageHost + problem.getPic() + "@320w_75Q.jpg";
                holder.photo.setTag(thumbUrl);
                if (holder.photo.getTag() != null && holder.photo.getTag().equals(thumbUrl)) {
                    ImageLoader.loadImage(getActivity(), thumbUrl, holder.photo, R.drawable.imagine_no_pic, R.drawable.imagine_no_pic, R.drawable.imagine_no_pic);
                }
                // The listener captures this bind's final problem, and each bind replaces the
                // previous listener, so a recycled row always opens its current item's picture.
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pager receives a one-element list and index 0, so it shows only this
                        // photo, at the larger size.
                        ArrayList<String> urls = new ArrayList<String>();
                        String bigPic = AppConfig.ApiUrls.imageHost + problem.getPic() + "@640w_75Q.jpg";
                        urls.add(bigPic);

                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("image_index", 0);
                        getActivity().startActivity(intent);
                    }
                });
            }
            holder.time.setText(problem.getTimeStr());
            holder.address.setText(problem.getAddress());


            // The comment marker and the nested list are shown or hidden together, so neither
            // appears without the other.
            if (UiUtil.isEmpty(problem.getProReplys())) {//没有评论内容
                holder.comment.setVisibility(View.GONE);
                holder.listView.setVisibility(View.GONE);
            } else {//有评论内容
                holder.comment.setVisibility(View.VISIBLE);
                holder.listView.setVisibility(View.VISIBLE);

                // A new ReplyAdapter is created on every bind rather than kept in the holder, so
                // the nested list always reflects this item's replies.
                final ReplyAdapter adapter = new ReplyAdapter(getActivity());
                adapter.setItems(problem.getProReplys());
                holder.listView.setAdapter(adapter);
            }
        }

        return convertView;
    }


    private class ViewHolder {
        //头像、姓名、内容|照片|时间|地址|评论图片、评论列表
        public CircleImageView avatar;
        public TextView name;
        public TextView content;
        public ImageView photo;
        public TextView time;
        public TextView address;
        public View comment;
        public NoScrollListView listView;
    }

    /**
     * Maps steps 1 to 4 to fixed stage labels, and any other value, including 0, to an empty
     * string.
     */
    private String getStepLabel(int step) {
        String label = "";
        if (step == 1) {
            label = "水电阶段";
        } else if (step == 2) {
            label = "泥水阶段";
        } else if (step == 3) {
            label = "油漆阶段";
        } else if (step == 4) {
            label = "竣工阶段";
        }

        return label;
    }

}
