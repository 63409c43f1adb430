/*
 * Binds BuildingStar records to rows of the item_star_comment layout for a list view. For a new
 * row, getView inflates it, finds its child views once and stores them in a BuildingStarHolder set
 * as the row's tag; a recycled row gives that holder back. Each shown field is then filled from
 * the record at that position: avatar, project name, position text, content, coloured stage label,
 * creation time and star rating.
 */
package com.welleno.wawuworkers.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welleno.view.custom.CircleImageView;
import com.welleno.view.custom.NoScrollGridView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.bean.BuildingStar;
import com.welleno.wawuworkers.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuildingStarAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	/**
	 * The initial empty list is replaced in the constructor, and getCount calls size() on whatever
	 * list is held, so it must be non-null by then.
	 */
	private List<BuildingStar> stars = new ArrayList<BuildingStar>();
	
	public BuildingStarAdapter(Context context, List<BuildingStar> stars) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.stars = stars;
	}
	
	/**
	 * This only swaps the reference; rows change after the caller calls notifyDataSetChanged on
	 * this adapter.
	 */
	public void setStars(List<BuildingStar> stars) {
		this.stars = stars;
	}


	@Override
	public int getCount() {
		return stars.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BuildingStarHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_star_comment, null);
			holder = new BuildingStarHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.addressText = (TextView) convertView.findViewById(R.id.address);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rate);
			holder.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.imgs);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.stepText = (TextView) convertView.findViewById(R.id.step);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (BuildingStarHolder) convertView.getTag();
		}
		
		// The URL joins the image host, the record's picIndex and a fixed suffix as strings. It is
		// rebuilt and loaded on every bind, so a recycled row is given this record's avatar rather
		// than keeping the previous one. The default header drawable is passed for all three
		// drawable arguments.
		String image_url = AppConfig.ApiUrls.imageHost+stars.get(position).getPicIndex()+"@200w_200h_1e_1c_75Q.jpg";
		ImageLoader.loadImage(context, image_url, holder.avatar, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
		holder.nameText.setText(stars.get(position).getProjectName());
		holder.addressText.setText(stars.get(position).getPosition());	
		holder.contentText.setText(stars.get(position).getContent());
		
		// The step value is looked up in AppConfig.getStageNames(), and only that name is wrapped
		// in a font tag. Html.fromHtml then renders the label in plain text and the stage name in
		// the given colour.
		String stepStr = "所属阶段："+"<font color=\"#25c193\">"+AppConfig.getStageNames().get(stars.get(position).getStep())+"</font>";
		holder.stepText.setText(Html.fromHtml(stepStr));
		holder.timeText.setText(stars.get(position).getCreatetime());
		holder.ratingBar.setRating(stars.get(position).getStar());
		
		return convertView;
	}
	
	
	public final  class BuildingStarHolder{
		public CircleImageView avatar;
		public TextView nameText;
		public TextView addressText;
		public RatingBar ratingBar;
		public NoScrollGridView imageGrid;
		public TextView contentText;
		public TextView stepText;
		public TextView timeText;
	}
}
