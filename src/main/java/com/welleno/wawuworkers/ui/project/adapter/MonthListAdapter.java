/*
 * Lists months, each drawn by a CalenderView from a WorkCalendarBean's year, month and day list.
 * The week mode and change range strings are held here and pushed into every month on bind, so a
 * change to them shows as rows are rebound. A tap on a day that was marked as a work day while
 * drawing sets its isSkip flag and reports its yyyy-MM-dd text to the OnDateSelectListener.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welleno.view.custom.CalenderView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.WorkCalendarBean;
import com.welleno.wawuworkers.util.calendar.CalendarDay;

/**
 * 描述:月列表
 */
public class MonthListAdapter extends BaseListAdapter<WorkCalendarBean> {

    /**
     * Passed to renderCalendar for every month row.
     */
    private int weekMode;
    private String changeStartDay;
    private String changeEndDay;
    private OnDateSelectListener dateListener;

    public MonthListAdapter(Activity activity) {
        super(activity);
    }

    // 设置周末施工模式
    public void setWeekMode(int mode) {
        weekMode = mode;
    }

    // 设置调整开始日期
    public void setChangeStartDay(String day) {
        changeStartDay = day;
    }

    // 设置调整结束日期
    public void setChangeEndDay(String day) {
        changeEndDay = day;
    }

    // 设置日期选择
    public void setDateListener(OnDateSelectListener listener) {
        this.dateListener = listener;
    }

    /**
     * Receives the tapped day as text from the day adapter's formatDate.
     */
    public interface OnDateSelectListener {
        void onDateSelected(String day);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_month_list, parent, false);
            holder = new MonthHolder();
            holder.calendar = (CalenderView) convertView.findViewById(R.id.calender);
            convertView.setTag(holder);
        } else {
            holder = (MonthHolder) convertView.getTag();
        }

        WorkCalendarBean bean = getItem(position);
        // The anonymous click listener needs a final reference to this holder.
        final MonthHolder finalHolder = holder;
        if (bean != null) {
            // Every bind pushes the month data, the week mode and the change range into the
            // recycled CalenderView.
            holder.calendar.renderCalendar(getActivity(), bean.year, bean.month, bean.list, weekMode);
            holder.calendar.setChangeStartDay(changeStartDay);
            holder.calendar.setChangeEndDay(changeEndDay);
            // Replaced on every bind so taps read from this row's calendar, not the month the
            // recycled view showed before.
            holder.calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CalendarDay day = finalHolder.calendar.getAdapter().getItem(position);
                    // Only days flagged isWorkDay can be picked, and nothing is flagged or
                    // reported while no listener is set.
                    if (day != null && day.isWorkDay) {
                        if (dateListener != null) {
                            day.isSkip = true;
                            dateListener.onDateSelected(finalHolder.calendar.getAdapter().formatDate(day));
                        }
                    }
                }
            });
        }
        return convertView;
    }

    private class MonthHolder {
        CalenderView calendar;
    }
}
