/*
 * Renders one week row of calendar cells from DateBean items, each cell a seventh of the screen's
 * shorter side wide and 50dp tall. Two pieces of state shape every cell: selectedDate, compared
 * with each bean's date to draw the today circle, and selectedIndex, the position that gets the
 * other-day circle. setSelectedDate only stores the string, so callers set it first and then call
 * setSelectedPosition, whose notifyDataSetChanged redraws all cells with both values. Tapping a
 * cell's tag opens ShowCheckActivity with that date's items.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.DateBean;
import com.welleno.wawuworkers.ui.work.ShowCheckActivity;
import com.welleno.wawuworkers.util.UiUtil;

import java.util.ArrayList;

public class CalendarWeekAdapter extends BaseListAdapter<DateBean> {

	/**
	 * -1 matches no position, so until setSelectedPosition is called no cell gets the selected
	 * circle.
	 */
	private int selectedIndex = -1;
	private String selectedDate;
	private LinearLayout.LayoutParams itemParams;
	private Drawable emptyBackground;
	
	public CalendarWeekAdapter(Activity activity) {
		super(activity);
		
		// Integer division of the shorter side: on a 1080px side each cell is 154px wide, so seven
		// cells never exceed the screen width.
		int width = UiUtil.getScreenMinSide(activity)/7;
		int height = (int)UiUtil.dpToPx(activity, 50);
		itemParams = new LinearLayout.LayoutParams(width ,height);
		//透明背景色
		emptyBackground = new ColorDrawable(0);
		
	}
	
	/**
	 * Does not redraw. Set the date before calling setSelectedPosition, which does redraw.
	 */
	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}
	
	/**
	 * Stores the position and redraws every row, which also picks up a date stored earlier with
	 * setSelectedDate.
	 */
	public void setSelectedPosition(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarWeekHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_week_list, parent, false);
			holder = new CalendarWeekHolder();
			holder.layout = convertView.findViewById(R.id.layout);
			holder.dayText = (TextView) convertView.findViewById(R.id.day);
			holder.tagText = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (CalendarWeekHolder) convertView.getTag();
		}
		// Applied on every bind, not only on inflate, so recycled rows keep the fixed cell size
		// too.
		holder.layout.setLayoutParams(itemParams);
		final DateBean dateBean = getItem(position);
		if (dateBean != null) {
			holder.dayText.setText(dateBean.day+"");
			// Both branches set the text and the background, so a recycled row never keeps a
			// previous date's tag.
			if (!TextUtils.isEmpty(dateBean.tag)) {
				holder.tagText.setText(dateBean.tag);
				holder.tagText.setBackgroundColor(Color.parseColor("#A4AFC5"));
			} else {
				holder.tagText.setText("");
				holder.tagText.setBackgroundColor(0);
			}
			
			// A cell whose date equals selectedDate always gets white text on the today circle,
			// selected or not; a selected cell with another date gets black text on the other-day
			// circle; any other cell gets black text on the transparent drawable. With
			// selectedIndex 3 and the selected date at position 5, cell 3 shows the other-day
			// circle and cell 5 the today circle.
			if (selectedIndex == position) {
				// Black is set first; the matching-date branch below overrides it with white.
				holder.dayText.setTextColor(getActivity().getResources().getColor(R.color.black));
				if (TextUtils.equals(dateBean.date, selectedDate)) {
					holder.dayText.setTextColor(Color.WHITE);
					holder.dayText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_choose_today));
				} else {
					holder.dayText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_choose_other));
				}
			} else {
				if (TextUtils.equals(dateBean.date, selectedDate)) { //当天
					holder.dayText.setTextColor(Color.WHITE);
					holder.dayText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_choose_today));
				} else {
					holder.dayText.setTextColor(getActivity().getResources().getColor(R.color.black));
					holder.dayText.setBackgroundDrawable(emptyBackground);
				}
			}
			// The listener captures this bind's dateBean and replaces the one left by a recycled
			// row; taps on a cell with an empty tag do nothing.
			holder.tagText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(dateBean.tag)) {
						ShowCheckActivity.start(getActivity(), (ArrayList) dateBean.items);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Kept in the row's tag so the child lookups run only when a row is inflated.
	 */
	private class CalendarWeekHolder {
		View layout;
		TextView dayText;
		TextView tagText;
	}

}
