/*
 * One cell of a month grid: a date with a 1-based month, plus flags for where the cell sits. Each
 * factory sets the date and weekend flag and marks the cell as previous month, current month,
 * today or next month. The tag, isSkip and isWorkDay fields keep their defaults here and are left
 * for callers to fill.
 */
package com.welleno.wawuworkers.util.calendar;

public class CalendarDay {

    public int year;
    public int month;
    public int day;
    /**
     * Not set by any factory; it defaults to null and is printed by toString.
     */
    public String tag;
    /**
     * 以下是“日历类”需要的属性
     */
    //是否为上个月日期
    public boolean isLastMonth = false;
    //是否为下个月日期
    public boolean isNextMonth = false;
    //是否为当前日期
    public boolean isCurrentDay = false;
    public boolean isCurMonth = false;//当月标识
    public boolean isWeekend = false;//是否为周末
    /**
     * Like isWorkDay below, this is only ever false unless a caller sets it.
     */
    public boolean isSkip = false;
    public boolean isWorkDay = false; //是否为工作日

    public static CalendarDay ofLastMonth(int year, int month, int day, boolean isWeekend) {
        CalendarDay calenderBean = new CalendarDay();
        calenderBean.year = year;
        calenderBean.month = month;
        calenderBean.day = day;
        calenderBean.isLastMonth = true;
        calenderBean.isWeekend = isWeekend;
        return calenderBean;
    }

    public static CalendarDay ofCurrentMonth(int year, int month, int day, boolean isWeekend) {
        CalendarDay calenderBean = new CalendarDay();
        calenderBean.year = year;
        calenderBean.month = month;
        calenderBean.day = day;
        calenderBean.isCurMonth = true;
        calenderBean.isWeekend = isWeekend;
        return calenderBean;

    }

    /**
     * Also sets isCurMonth, so code that checks the current-month flag includes today.
     */
    public static CalendarDay ofToday(int year, int month, int day, boolean isWeekend) {
        CalendarDay calenderBean = new CalendarDay();
        calenderBean.year = year;
        calenderBean.month = month;
        calenderBean.day = day;
        calenderBean.isCurrentDay = true;
        calenderBean.isCurMonth = true;
        calenderBean.isWeekend = isWeekend;
        return calenderBean;

    }

    public static CalendarDay ofNextMonth(int year, int month, int day, boolean isWeekend) {
        CalendarDay calenderBean = new CalendarDay();
        calenderBean.year = year;
        calenderBean.month = month;
        calenderBean.day = day;
        calenderBean.isNextMonth = true;
        calenderBean.isWeekend = isWeekend;
        return calenderBean;

    }

    /**
     * Prints every field, for logging.
     */
    @Override
    public String toString() {
        return "CalenderBean{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", tag='" + tag + '\'' +
                ", isLastMonth=" + isLastMonth +
                ", isNextMonth=" + isNextMonth +
                ", isCurrentDay=" + isCurrentDay +
                ", isCurMonth=" + isCurMonth +
                ", isWeenkend=" + isWeekend +
                ", isSkip=" + isSkip +
                ", isWorkDay=" + isWorkDay +
                '}';
    }
}
