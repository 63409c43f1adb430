package com.welleno.wawuworkers.util.calendar;

import java.util.Calendar;

public class CalendarUtil {
	private int daysInMonthValue = 0;		//每月天数

    /**
	 * 根据当前传递的值，同给定的日期比较
	 *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return 1：大于 -1：小于 0：等于
     */
	public static int compareDate(int year, int month, int day, int yearOrg, int monthOrg, int dayOrg) {
		// Compares year, then month, then day, and returns -1, 0 or 1 the way a comparator does.
		if(year < yearOrg) {
			return -1;
		} else if(year == yearOrg) {
			if(month < monthOrg) {
				return -1;
			} else if(month == monthOrg) {
				if(day < dayOrg) {
					return -1;
				} else if(day == dayOrg) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}

    /**
	 * 判断year是否为闰年
	 *
     * @param year 年
     * @return boolean true:闰年 false:非闰年
     */
	public boolean isLeapYear(int year) {
		// Century years are leap only when divisible by 400, so 2000 is leap and 1900 is not.
		// Other years are leap when divisible by 4.
		if(year % 100 == 0 && year % 400 == 0) {
			return true;
		} else if(year % 100 != 0 && year % 4 == 0) {
			return true;
		}
		return false;
	}

    /**
	 * 每月天数
	 *
     * @param isLeapyear 是否为闰年
     * @param month 月
     */
	public int getDaysInMonth(boolean isLeapyear, int month) {
		// A month outside 1 to 12 matches no case and returns whatever the last call stored in
		// daysInMonthValue, which is 0 on a fresh instance.
		switch(month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonthValue = 31;
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			daysInMonthValue = 30;
			break;

		case 2:
			daysInMonthValue = isLeapyear ? 29:28;
			break;
		}
		return daysInMonthValue;
	}

    /**
	 * 第一天星期(即以当前的周日作为一周的开始)
	 *
     * @param year 年
     * @param month 月
     * @return 当前月的第一天排在星期几
     */
	public int getFirstWeekday(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a Sunday-first
		// column index from 0 to 6. Calendar months are 0-based, hence month - 1.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

    /**
     * 最后一天的星期
     *
     * @param year  年
     * @param month 月
     * @return int
     */
	public int getLastWeekday(int year, int month) {

        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, getDaysInMonth(this.isLeapYear(year), month));
        // Gives the same Sunday-first index from 0 to 6, for the last day of the month.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
