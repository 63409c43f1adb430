/*
 * Draws the day cells of one month grid and colors them from the work schedule. Each cell is one
 * seventh of the screen's shorter side wide and 50 dp high. A current-month day inside the
 * inclusive range from setRangeStart and setRangeEnd turns green with its receipt text when a
 * WorkDayBean has the same yyyy-MM-dd date, unless mode is 0 and the day is a weekend; other days
 * stay white. Green days that also fall in the change range, given as dash-separated strings to
 * setChangeStartDay and setChangeEndDay, get a shaped background chosen from their grid neighbors.
 * Only the two change setters redraw; the range, mode and workDays setters just store values.
 */
package com.welleno.wawuworkers.ui.project.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.WorkDayBean;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;
import com.welleno.wawuworkers.util.calendar.CalendarDay;
import com.welleno.wawuworkers.util.calendar.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 描述:日历适配器，会根据设定的日期范围设置颜色，如果不在日期范围内，则颜色为空
 */
public class CalendarDayAdapter extends BaseListAdapter<CalendarDay> {
    /**
     * Inclusive schedule range, compared through CalendarUtil.compareDate; every field is 0 until
     * the range setters run.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private ArrayList<WorkDayBean> workDays;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;

    private LinearLayout.LayoutParams cellParams;

    private int mode;
    private String changeStartText; // 实际的
    private String changeEndText; // 实际的
    /**
     * Filled by parsing the change strings. When both years are still 0 no change range is set,
     * and isInChangeRange returns false for every day.
     */
    private int changeStartYear = 0; // 变换的
    private int changeStartMonth = 0; // 变换的
    private int changeStartDay = 0; // 变换的
    private int changeEndYear = 0; // 变换的
    private int changeEndMonth = 0; // 变换的
    private int changeEndDay = 0; // 变换的

    public CalendarDayAdapter(Activity activity) {
        super(activity);
        int totalWidth = UiUtil.getScreenMinSide(activity);
        // Integer division drops the remainder: a 1080 px shorter side gives 154 px cells.
        int cellWidth = totalWidth / 7;
        int cellHeight = (int) UiUtil.dpToPx(activity, 50.0F);
        cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
    }

    // 设置调整开始日期
    public void setChangeStartDay(String day) {
        Logger.log("setChangeStartDay:" + day);
        changeStartText = day;
        if (!TextUtils.isEmpty(day)) {
            // Only a string of exactly three dash-separated parts is taken, read as year, month
            // and day; a non-numeric part makes Integer.valueOf throw NumberFormatException. Any
            // other string still replaces changeStartText but leaves the numeric fields and the
            // grid as they were.
            String[] texts = day.split("-");
            if (texts != null && texts.length == 3) {
                changeStartYear = Integer.valueOf(texts[0]);
                changeStartMonth = Integer.valueOf(texts[1]);
                changeStartDay = Integer.valueOf(texts[2]);
                Logger.log("change_start_year:" + changeStartYear + ",change_start_month:" + changeStartMonth + ",change_start_day:" + changeStartDay);
                notifyDataSetChanged();
            }
        }
    }

    // 设置调整结束日期
    public void setChangeEndDay(String day) {
        Logger.log("setChangeEndDay:" + day);
        changeEndText = day;
        if (!TextUtils.isEmpty(day)) {
            // Parsed under the same three-part rule as the start day.
            String[] texts = day.split("-");
            if (texts != null && texts.length == 3) {
                changeEndYear = Integer.valueOf(texts[0]);
                changeEndMonth = Integer.valueOf(texts[1]);
                changeEndDay = Integer.valueOf(texts[2]);
                Logger.log("change_end_year:" + changeEndYear + ",change_end_month:" + changeEndMonth + ",change_end_day:" + changeEndDay);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stored without a redraw, so new work days appear only on the grid's next notify.
     */
    public void setWorkDays(ArrayList<WorkDayBean> workDays) {
        this.workDays = workDays;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 绑定日志信息
     */
    public boolean bindReceipt(TextView tag, CalendarDay day) {
        // Calendar and formatter are created once and shared with formatDate, so both give the
        // same yyyy-MM-dd text for a day.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        // CalendarDay months are 1-based and Calendar months 0-based, hence the minus one.
        calendar.set(day.year, day.month - 1, day.day);
        String date = dateFormat.format(calendar.getTime());

        if (workDays != null) {
            for (WorkDayBean bean : workDays) {
                // The first bean with the same date string wins; a match counts as bound even when
                // its receipt text is empty.
                if (TextUtils.equals(date, bean.workDate)) {
                    if (!TextUtils.isEmpty(bean.recepitContent)) {
                        tag.setText(bean.recepitContent);
                    } else {
                        tag.setText("");
                    }
                    return true;
                }
            }
        }
        // Returned when no work day has this date or no workDays list is set.
        return false;
    }

    /**
     * Gives the yyyy-MM-dd text of a day; MonthListAdapter passes this string to its date
     * listener.
     */
    public String formatDate(CalendarDay day) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        calendar.set(day.year, day.month - 1, day.day);
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_calendar_list, parent, false);
            holder = new DayHolder();
            holder.layout = convertView.findViewById(R.id.layout);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.tag = (TextView) convertView.findViewById(R.id.tag);
            convertView.setTag(holder);
        } else {
            holder = (DayHolder) convertView.getTag();
        }
        // Reapplied on every bind so recycled cells keep the fixed cell size.
        holder.layout.setLayoutParams(cellParams);
        CalendarDay day = getItem(position);
        if (day != null) {
            holder.day.setText("" + day.day);
            if (day.isCurMonth) {
                if (isInRange(day.year, day.month, day.day)) {
                    // In mode 0 weekends are drawn as plain days even when a work day exists for
                    // them.
                    if ((mode == 0) && (day.isWeekend)) {
                        holder.layout.setBackgroundColor(Color.WHITE);
                        holder.day.setTextColor(Color.parseColor("#646464"));
                        holder.day.setBackgroundColor(Color.TRANSPARENT);
                        holder.tag.setText("");
                    } else {
                        boolean bind = bindReceipt(holder.tag, day);
                        if (bind) {
                            // Marks the day as selectable; MonthListAdapter's click handler only
                            // reports days with this flag.
                            day.isWorkDay = true;
                            holder.layout.setBackgroundColor(Color.parseColor("#14ba8a"));
                            holder.tag.setTextColor(Color.WHITE);
                            // 调休逻辑
                            if (isInChangeRange(day.year, day.month, day.day)) {
                                Logger.log("处于调整时间内：" + formatDate(day));
                                holder.day.setTextColor(Color.parseColor("#14ba8a"));
                                // The day number gets a shaped background whose form depends on
                                // whether the neighboring cells are also in the change range.
                                holder.day.setBackgroundDrawable(getActivity().getResources().getDrawable(getBackgroundRes(position)));
                            } else {
                                holder.day.setTextColor(Color.WHITE);
                                holder.day.setBackgroundColor(Color.TRANSPARENT);
                            }

                        } else {
                            holder.layout.setBackgroundColor(Color.WHITE);
                            holder.day.setTextColor(Color.parseColor("#646464"));
                            holder.day.setBackgroundColor(Color.TRANSPARENT);
                            holder.tag.setText("");
                        }
                    }
                } else {
                    holder.layout.setBackgroundColor(Color.WHITE);
                    holder.day.setTextColor(Color.parseColor("#646464"));
                    holder.day.setBackgroundColor(Color.TRANSPARENT);
                    holder.tag.setText("");
                }
            } else {
                // Days from the neighboring months are greyed and never colored.
                holder.layout.setBackgroundColor(Color.WHITE);
                holder.day.setTextColor(Color.parseColor("#aaaaaa"));
                holder.day.setBackgroundColor(Color.TRANSPARENT);
                holder.tag.setText("");
            }
        }
        return convertView;
    }

    private boolean isInRange(int year, int month, int day) {
        // A day is in range when it compares at or after the start and at or before the end, so
        // both ends count.
        int startCompare = CalendarUtil.compareDate(year, month, day, startYear, startMonth, startDay);
        int endCompare = CalendarUtil.compareDate(year, month, day, endYear, endMonth, endDay);
        if (startCompare >= 0) {
            if (endCompare <= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isInChangeRange(int year, int month, int day) {
        if (changeStartYear == 0 && changeEndYear == 0) {
            return false;
        } else if ((year == changeStartYear) && (month == changeStartMonth) && (day == changeStartDay)) {
            return true;
        } else if ((year == changeEndYear) && (month == changeEndMonth) && (day == changeEndDay)) {
            return true;
        } else {
            int startCompare = CalendarUtil.compareDate(year, month, day, changeStartYear, changeStartMonth, changeStartDay);
            int endCompare = CalendarUtil.compareDate(year, month, day, changeEndYear, changeEndMonth, changeEndDay);
            if (startCompare >= 0) {
                if (endCompare <= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only called for a cell already in the change range. The first flag is about the previous
     * cell, not the current one. Neither neighbor in range gives single, only the next gives
     * start, both give mid, and only the previous gives end. A missing neighbor at either end of
     * the grid counts as not in range.
     */
    private int getBackgroundRes(int position) {
        CalendarDay previous = position > 0 ? getItem(position - 1) : null;
        CalendarDay next = getItem(position + 1);
        boolean inPreviousChangeRange = previous != null && isInChangeRange(previous.year, previous.month, previous.day);
        boolean inNextChangeRange = next != null && isInChangeRange(next.year, next.month, next.day);
        int bg = R.drawable.bg_skip_single;
        if (!inPreviousChangeRange && !inNextChangeRange) {
            bg = R.drawable.bg_skip_single;
            Logger.log(position + ",bg_skip_single");
        } else if (!inPreviousChangeRange && inNextChangeRange) {
            bg = R.drawable.bg_skip_start;
            Logger.log(position + ",bg_skip_start");
        } else if (inPreviousChangeRange && inNextChangeRange) {
            bg = R.drawable.bg_skip_mid;
            Logger.log(position + ",bg_skip_mid");
        } else {
            bg = R.drawable.bg_skip_end;
            Logger.log(position + ",bg_skip_end");
        }
        return bg;
    }

    /**
     * Views of one cell, kept as the view tag so findViewById runs only when a cell is inflated.
     */
    private class DayHolder {
        View layout;
        TextView day;
        TextView tag;
    }
}
