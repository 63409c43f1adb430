/*
 * Lists work types, each row showing a group label and two choices, and tracks a single selection
 * across the whole list as a row position plus which choice was tapped. Tapping either choice
 * stores that pair and invalidates the list, so every visible row is rebound and redraws its icons
 * from the new state. Callers read the result through the two getters.
 */
package com.welleno.wawuworkers.ui.more.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.WorkTypeBean;

public class WorkTypeAdapter extends BaseListAdapter<WorkTypeBean> {

	/**
	 * Position of the selected row; stays -1 until the first tap.
	 */
	private int selectedBig = -1;
	/**
	 * Holds 1 for the big choice, 2 for the small one, and -1 before any tap.
	 */
	private int selectedSmall = -1;
	
	public WorkTypeAdapter(Activity activity) {
		super(activity);
	}
	
	public int getSelectedBig(){
		return selectedBig;
	}
	
	public int getSelectedSmall(){
		return selectedSmall;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = getInflater().inflate(R.layout.item_work_type_list, parent, false);
			holder = new ViewHolder();
			holder.group = (TextView) convertView.findViewById(R.id.group);	
			holder.bigLayout = convertView.findViewById(R.id.ll_big);
			holder.bigIcon = (ImageView) convertView.findViewById(R.id.iv_big);
			holder.bigText = (TextView) convertView.findViewById(R.id.tv_big);
			holder.smallLayout = convertView.findViewById(R.id.ll_small);
			holder.smallIcon = (ImageView) convertView.findViewById(R.id.iv_small);
			holder.smallText = (TextView) convertView.findViewById(R.id.tv_small);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		WorkTypeBean bean = getItem(position);
		holder.group.setText(bean.workType);
		
		holder.bigText.setText(bean.workBig);
		holder.smallText.setText(bean.workSmall);
		
		// Both icons are set on every bind, in each branch, because a recycled row still carries
		// the icons of the row it showed before.
		if(selectedBig == position)
		{			
			if(selectedSmall == 1)
			{
				holder.bigIcon.setImageResource(R.drawable.ic_work_choose);
			}
			else
				holder.bigIcon.setImageResource(R.drawable.ic_work_unchoose);
			
			if(selectedSmall == 2)
			{
				holder.smallIcon.setImageResource(R.drawable.ic_work_choose);
			}
			else
				holder.smallIcon.setImageResource(R.drawable.ic_work_unchoose);
		}
		else
		{
			holder.bigIcon.setImageResource(R.drawable.ic_work_unchoose);
			holder.smallIcon.setImageResource(R.drawable.ic_work_unchoose);
		}
		
		// Listeners are re-attached on each bind so that a recycled row reports its current
		// position; for example, tapping row 3's small choice calls setSelection(3, 2).
		holder.bigLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setSelection(position, 1);
			}
			
		});
		
		holder.smallLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setSelection(position, 2);
			}
			
		});
		
		return convertView;
	}
	
	private class ViewHolder
	{
		public TextView group;
		public View bigLayout;
		public ImageView bigIcon;
		public TextView bigText;
		public View smallLayout;
		public ImageView smallIcon;
		public TextView smallText;
	}
	
	/**
	 * Only one row can be selected at a time: storing a new pair replaces the old one.
	 */
	private void setSelection(int big, int small){
		selectedBig = big;
		selectedSmall = small;
		notifyDataSetInvalidated();
	}
}
