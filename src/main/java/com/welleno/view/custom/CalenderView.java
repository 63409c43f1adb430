/*
 * Renders a month as a 7-column grid by giving a day list and the work days to a
 * CalendarDayAdapter, which is created on first use and reused afterwards. renderCalendar first
 * normalises the month. It then sets the adapter's work days, mode and a range covering the whole
 * month, and only after that the items. onMeasure lets the height grow so every row is laid out.
 */
package com.welleno.view.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.ui.project.adapter.CalendarDayAdapter;
import com.welleno.wawuworkers.util.calendar.MonthCalendar;

import java.util.ArrayList;

/**
 * One month as a 7-column grid of day cells, measured to its full height so it fits in a list row.
 */
public class CalenderView extends GridView {

	private CalendarDayAdapter adapter;

	public CalenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
	}

	/**
	 * month is 1-based and may run past 12 into the next year. weekMode is the order's weekend
	 * flag: 0 draws weekends as plain days.
	 */
	public void renderCalendar(Activity activity, int year, int month, ArrayList<WorkDayBean> workDays, int weekMode) {
		if (adapter == null) {
			adapter = new CalendarDayAdapter(activity);
			setAdapter(adapter);
		}
		// Normalises an overflowing month: month 14 of year y adds (14 - 1) / 12 = 1 to the year
		// and becomes (13 % 12) + 1 = 2, month 2 of y + 1.
		year += (month - 1) / 12;
		month = (month - 1) % 12 + 1;
		adapter.setWorkDays(workDays);
		adapter.setMode(weekMode);
		adapter.setRangeStart(year, month, 1);
		// Day 31 is the end for every month, so the range always reaches the month's last day.
		adapter.setRangeEnd(year, month, 31);
		adapter.setItems(new MonthCalendar().getMonthDays(year, month));
	}

	/**
	 * The adapter exists only after the first renderCalendar call.
	 */
	public void setChangeStartDay(String day) {
		adapter.setChangeStartDay(day);
	}

	public void setChangeEndDay(String day) {
		adapter.setChangeEndDay(day);
	}

	@Override
	public CalendarDayAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height lets the grid take the full height of its rows instead of
		// being cut to the parent's limit.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
