/*
 * Binds each NeighborDetialInfoBean into item_neighbor_post through the base holder adapter,
 * filling the text fields and choosing what the single picture slot shows. A video takes
 * precedence: a non-empty getVideoUrl shows a cover that opens VideoPlayerActivity. Otherwise the
 * first picture is shown and opens the pager on all pictures; with neither, the slot is hidden.
 */
package com.welleno.wawuworkers.ui.neighborhood.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.BaseHolderAdapter;
import com.welleno.wawuworkers.adapter.ViewHolder;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.NeighborDetialInfoBean;
import com.welleno.wawuworkers.ui.VideoPlayerActivity;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * One user's posts: time, text, first picture or video cover, area, views and comment count.
 */
public class NeighborPostAdapter extends BaseHolderAdapter<NeighborDetialInfoBean> {

	public NeighborPostAdapter(Context context, List<NeighborDetialInfoBean> list) {
		super(context, list);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_neighbor_post;
	}

	@Override
	public void bindView(View convertView, ViewHolder holder, final NeighborDetialInfoBean post, int position) {
		((TextView) holder.findView(R.id.tv_time)).setText(post.getCreatetimeStr());
		Utils.setDecodedText((TextView) holder.findView(R.id.tv_content), post.getContent());
		((TextView) holder.findView(R.id.tv_place)).setText(post.getAreaName());
		((TextView) holder.findView(R.id.tv_browser)).setText(String.valueOf(post.getPv()));
		((TextView) holder.findView(R.id.tv_num_replay)).setText(String.valueOf(post.getCommentCount()));

		ImageView picture = holder.findView(R.id.iv_big);
		// Uses the same emptiness test as the branch below, so the play icon shows exactly when
		// the slot holds a video cover.
		holder.findView(R.id.iv_video_icon).setVisibility(TextUtils.isEmpty(post.getVideoUrl()) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(post.getVideoUrl())) {
			// Visibility is set in every branch because a recycled row may still be GONE from a
			// post that had no media.
			picture.setVisibility(View.VISIBLE);
			// Cover = the URL before ".mp4" + ".jpg"; the player gets URL + ".mp4", as in PostListAdapter.
			ImageLoader.loadImage(post.getVideoUrl().split(".mp4")[0] + ".jpg", picture);
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtra("videoUrl", post.getVideoUrl() + ".mp4");
					context.startActivity(intent);
				}
			});
		} else if (!TextUtils.isEmpty(post.getPic())) {
			final ArrayList<String> urls = new ArrayList<String>();
			for (String pic : post.getPic().split(",")) {
				urls.add(AppConfig.ApiUrls.imageHost + pic + "@640w_75Q.jpg");
			}
			picture.setVisibility(View.VISIBLE);
			// Only the first URL is drawn in the row; the pager receives the whole list, opening
			// at index 0.
			ImageLoader.loadImage(urls.get(0), picture);
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", 0);
					context.startActivity(intent);
				}
			});
		} else {
			picture.setVisibility(View.GONE);
		}
	}
}
