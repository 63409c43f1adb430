/*
 * Builds the cell list for a Sunday-first month grid: the trailing days of the previous month,
 * every day of the month, then days of the next month up to the end of the last week row.
 * getMonthDays stores the month metrics in fields, and buildDays reads them, so buildDays is valid
 * only right after that. Today's date is captured as strings once, in the constructor.
 */
package com.welleno.wawuworkers.util.calendar;

import com.welleno.wawuworkers.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthCalendar {
    /**
     * Created by isWeekend on first use and reused for every later cell.
     */
    private Calendar calendar;
    private boolean isLeapYear = false;  	//是否为闰年
	private int daysInMonth = 0;		 	//月份天数
	private int firstWeekday = 0;        	//第一天星期
	private int prevMonthDays = 0;       	//前个月的天数
	private int lastWeekday = 0;         	//最后一天星期
	private CalendarUtil calendarUtil = null;       //日历工具
    /**
     * No zero padding, so the split parts match String.valueOf of plain ints, e.g. "3" against 3.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");		//日期模板
    private String today = ""; //今天
    private String todayYear = "";  //今天年份
    private String todayMonth = ""; //今天月份
    private String todayDay = "";   //今天日期

    public MonthCalendar() {
        today = dateFormat.format(new Date());
        todayYear = today.split("-")[0];
        todayMonth = today.split("-")[1];
        todayDay = today.split("-")[2];
        calendarUtil = new CalendarUtil();
    }

    /**
     * 根据年月，获取当前相应的日历
     *
     * @param year 年
     * @param month 月
     * @return list
     */
    public List<CalendarDay> getMonthDays(int year, int month) {
        isLeapYear = calendarUtil.isLeapYear(year);
        daysInMonth = calendarUtil.getDaysInMonth(isLeapYear, month);
        firstWeekday = calendarUtil.getFirstWeekday(year, month);
        // For January, month - 1 is 0, which matches no case in getDaysInMonth. It therefore
        // returns the 31 stored by the previous line's call on the same CalendarUtil, which is
        // December's length, so these two calls must stay in this order.
        prevMonthDays = calendarUtil.getDaysInMonth(isLeapYear, month - 1);
        lastWeekday = calendarUtil.getLastWeekday(year, month);
        return buildDays(year, month);
    }

    /**
     * 按天构建日历
     *
     * @param year  年
     * @param month 月
     * @return list
     */
    private List<CalendarDay> buildDays(int year, int month) {

        List<CalendarDay> list = new ArrayList<CalendarDay>();
        // Example: a 31-day month starting on Wednesday (firstWeekday 3) gives total 34, which is
        // rounded up to 35, or five rows of seven.
        int total = daysInMonth + firstWeekday; //当前月第一天排在星期几+当前月总的天数
        int size = total; //需要填充的格子数
        if (total % 7 != 0) { //除不尽
            size = total / 7 * 7 + 7; //以7天为一行，补满最后一行
        }
        Logger.log("size:" + size);
        int nextMonth = 1; //下一个月
        for (int i = 0; i < size; i++) { //填充每一天
			if (i < firstWeekday) //填充上一个月的天数
            { //小于某个月的第一天排在星期几(即前一个月的天数)
                // With a 30-day previous month and firstWeekday 3 this is 28, so cells 0 to 2
                // become the 28th, 29th and 30th.
                int prevMonthFirstDay = prevMonthDays - firstWeekday + 1;
                // isWeekend takes 0-based months, so month - 2 is the previous month. For January
                // it is -1, which the default lenient Calendar rolls back to December of the
                // previous year.
                list.add(CalendarDay.ofLastMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1, prevMonthFirstDay + i, isWeekend(year, month - 2, prevMonthFirstDay + i)));
			} else if (i < daysInMonth + firstWeekday){
                String day = String.valueOf(i - firstWeekday + 1);
                boolean weekend = isWeekend(year, month - 1, i - firstWeekday + 1);
                // Compared as strings against the date captured at construction.
                if(todayYear.equals(String.valueOf(year)) && todayMonth.equals(String.valueOf(month))&&todayDay.equals(day)){
                    list.add(CalendarDay.ofToday(year, month, i - firstWeekday + 1, weekend));
                }else {
                    list.add(CalendarDay.ofCurrentMonth(year, month, i - firstWeekday + 1, weekend));
                }
			} else{ //填充下一个月的天数
                // Passing month as a 0-based index means the next month. For December, 12 rolls
                // over to January of the following year.
                list.add(CalendarDay.ofNextMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month+1, nextMonth, isWeekend(year, month, nextMonth)));
				nextMonth++;
			}
		}
		
		return list;
	}

    /**
     * The month is 0-based here, unlike CalendarDay's 1-based month.
     */
    private boolean isWeekend(int year, int month, int day) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        //calendar默认月份从0开始到11
        calendar.set(year, month, day);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            return true;
        }
        return false;
    }
}
