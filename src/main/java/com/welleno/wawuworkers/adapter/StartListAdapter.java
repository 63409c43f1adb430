/*
 * Lists String items through BaseListAdapter: row 0 shows its item text, and every later row shows
 * a rating bar instead. Rows are inflated against the parent without attaching and keep a
 * StartListHolder as their tag.
 */
package com.welleno.wawuworkers.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;

public class StartListAdapter extends BaseListAdapter<String> {
	public StartListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StartListHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_start_list, parent, false);
			holder = new StartListHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rate);
			convertView.setTag(holder);
		}else{
			holder = (StartListHolder) convertView.getTag();
		}
		
		// Row 0 is a text row. Any other position is shown as that many stars, so position 3 sets
		// a rating of 3 and its item text is not used.
		if(position == 0){
			holder.ratingBar.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(getItem(position));
		}else{
			holder.textView.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.ratingBar.setRating(position);
		}
		
		return convertView;
	}
	
	private  class StartListHolder{
		public TextView textView;
		public RatingBar ratingBar;
	}

}
