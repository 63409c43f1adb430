/*
 * Turns a list of work days received from the caller into month pages for a calendar list, and
 * returns the days once a date is picked. loadWorkDays reads the extras written by start and finds
 * the months spanned by the first and last day. Each month's page gets the days whose workDate
 * begins with that month's "yyyy-MM" text. MonthListAdapter shows the pages and calls back
 * onDateSelected, which gathers every page's days into one list and hands it, with the picked
 * date, to the caller as the activity result.
 */
package com.welleno.wawuworkers.ui.project.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.welleno.view.MultiStateView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.WorkCalendarBean;
import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.ui.project.adapter.MonthListAdapter;
import com.welleno.wawuworkers.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChooseDayActivity extends BaseActivity implements
		MonthListAdapter.OnDateSelectListener {

	private MultiStateView multiStateView;

	private ListView listView;

	private MonthListAdapter adapter;

	/** 工期日期List */
	private ArrayList<WorkDayBean> workDays;

	/** isSkipWeek 参数 */
	private int skipWeek;

	/**
	 * Created on first use by formatMonth and reused for every later month.
	 */
	private Calendar calendar;

	private SimpleDateFormat monthFormat;

	private String changeStartDay, changeEndDay;

	/**
	 * The extra keys here must match those read in loadWorkDays. weekMode travels under
	 * "isSkipWeek" and is later handed to the adapter as its week mode.
	 */
	public static void start(Activity activity, ArrayList<WorkDayBean> list,
			int weekMode, String oldStartDate, String oldEndDate, int requestCode) {
		Intent intent = new Intent(activity, ChooseDayActivity.class);
		intent.putExtra("data", list);
		intent.putExtra("isSkipWeek", weekMode);
		intent.putExtra("changeStartDay", oldStartDate);
		intent.putExtra("changeEndDay", oldEndDate);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_day);
		setTitleText("工期调整");
		initBackButton();
		initViews();
		loadWorkDays();
	}

	private void initViews() {
		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		listView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * The list must hold at least one day, since its first and last entries are read with no size
	 * check. Those two entries alone fix the range of months, so a day outside their months gets
	 * no page.
	 */
	private void loadWorkDays() {
		changeStartDay = getIntent().getStringExtra("changeStartDay");
		changeEndDay = getIntent().getStringExtra("changeEndDay");
		workDays = (ArrayList<WorkDayBean>) getIntent().getSerializableExtra(
				"data");
		Logger.log("data:" + workDays.size());
		Logger.log("item:" + workDays.get(0).toString());
		skipWeek = getIntent().getIntExtra("isSkipWeek", 0);
		adapter = new MonthListAdapter(this);
		adapter.setDateListener(this);
		adapter.setWeekMode(skipWeek);
		adapter.setChangeStartDay(changeStartDay);
		adapter.setChangeEndDay(changeEndDay);
		listView.setAdapter(adapter);
		multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		List<WorkCalendarBean> items = new ArrayList<WorkCalendarBean>();
		WorkDayBean firstItem = workDays.get(0);
		WorkDayBean lastItem = workDays.get(workDays.size() - 1);

		int startYear = 0, startMonth = 0;
		int endYear = 0, endMonth = 0;
		if (firstItem != null && firstItem.workDate != null) {
			Logger.log("第一天日期：" + firstItem.workDate);
			// Only a value with exactly three "-" parts sets the year and month; anything else
			// leaves them at 0. A non-numeric part makes Integer.valueOf throw.
			String[] dates = firstItem.workDate.split("-");
			if (dates != null && dates.length == 3) {
				startYear = Integer.valueOf(dates[0]);
				startMonth = Integer.valueOf(dates[1]);
			}
		}
		if (lastItem != null && lastItem.workDate != null) {
			Logger.log("最后一天日期：" + lastItem.workDate);
			String[] dates = lastItem.workDate.split("-");
			if (dates != null && dates.length == 3) {
				endYear = Integer.valueOf(dates[0]);
				endMonth = Integer.valueOf(dates[1]);
			}
		}

		// Months to show, both ends included. Start month 11 and end month 2 of the next year give
		// 12 + 2 - 11 + 1 = 4; each further year adds 12.
		int calendarCount = 0;
		if (startYear == endYear) {
			calendarCount = endMonth - startMonth + 1;
		} else {
			calendarCount = 12 * (endYear - startYear) + endMonth - startMonth + 1;
		}

		for (int i = 0; i < calendarCount; i++) {
			WorkCalendarBean item = new WorkCalendarBean();
			item.year = startYear;
			// item.month can pass 12 while item.year keeps the start year: start month 11 with i =
			// 2 stores 13.
			item.month = startMonth + i;
			ArrayList<WorkDayBean> days = new ArrayList<WorkDayBean>();
			// 月份超过12时由Calendar进位到下一年
			String preDateStr = formatMonth(item.year, item.month);
			Logger.log("pre:" + preDateStr);
			// Matching is by text prefix, so a day lands on this page only if its workDate uses
			// the same zero-padded "yyyy-MM" form. Every day is scanned once per month.
			for (WorkDayBean dayBean : workDays) {
				// 判断dayBean属于这个月
				if (dayBean.workDate != null
						&& dayBean.workDate.startsWith(preDateStr)) {
					days.add(dayBean);
				}
			}
			item.list = days;
			items.add(item);
		}
		multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
		adapter.setItems(items);
	}

	/**
	 * Relies on Calendar's lenient roll-over. Year Y with month 13 sets month index 12, which
	 * formats as January of Y + 1.
	 */
	private String formatMonth(int year, int month) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (monthFormat == null) {
			monthFormat = new SimpleDateFormat("yyyy-MM");
		}
		// 先定到月初，避免当天日期在短月份中进位到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		return monthFormat.format(calendar.getTime());
	}

	@Override
	public void onDateSelected(String dateTime) {
		// Rebuilds the day list from the adapter's pages in page order, so days that matched no
		// month are not returned.
		int count = adapter.getCount();
		ArrayList<WorkDayBean> list = new ArrayList<WorkDayBean>();
		for (int i = 0; i < count; i++) {
			WorkCalendarBean item = adapter.getItem(i);
			list.addAll(item.list);
		}
		for (int i = 0; i < list.size(); i++) {
			Logger.log(list.get(i).toString());
		}
		Logger.log("返回日期数据：" + list.size());
		// The caller reads the picked date under "time" and the regrouped days under "list".
		// Finishing right away delivers RESULT_OK to the caller.
		Intent data = new Intent();
		data.putExtra("time", dateTime);
		data.putExtra("list", list);
		setResult(RESULT_OK, data);
		finish();
	}

}
