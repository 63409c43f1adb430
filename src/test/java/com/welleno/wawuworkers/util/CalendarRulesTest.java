/*
 * Pins down the calendar helpers the work-day calendars use. It covers date ordering, leap years
 * and month lengths, and the 42-cell month grid. The grid is Sunday-first and padded with days
 * from the months before and after.
 */
package com.welleno.wawuworkers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.util.calendar.CalendarDay;
import com.welleno.wawuworkers.util.calendar.CalendarUtil;
import com.welleno.wawuworkers.util.calendar.MonthCalendar;

import java.util.List;

import org.junit.Test;

/** The calendar rules the work-day calendars rest on (J68). */
public class CalendarRulesTest extends AppTestBase {

	@Test
	public void comparesYearThenMonthThenDay() {
		// The year decides first, so 31 Dec 2024 sorts before 1 Jan 2025 even though its month and
		// day are larger.
		assertEquals(-1, CalendarUtil.compareDate(2024, 12, 31, 2025, 1, 1));
		// The month outranks the day: February 1 is later than January 31.
		assertEquals(1, CalendarUtil.compareDate(2025, 2, 1, 2025, 1, 31));
		assertEquals(-1, CalendarUtil.compareDate(2025, 1, 9, 2025, 1, 10));
		assertEquals(0, CalendarUtil.compareDate(2025, 1, 10, 2025, 1, 10));
	}

	@Test
	public void leapYearsAndMonthLengths() {
		CalendarUtil util = new CalendarUtil();
		// Century rule: 2000 is divisible by 400 and so is a leap year, while 1900 is divisible by
		// 100 but not 400 and is not.
		assertTrue(util.isLeapYear(2000));
		assertFalse(util.isLeapYear(1900));
		assertTrue(util.isLeapYear(2024));
		assertEquals(29, util.getDaysInMonth(true, 2));
		assertEquals(28, util.getDaysInMonth(false, 2));
		assertEquals(30, util.getDaysInMonth(false, 11));
		// Weekdays are numbered from Sunday as 0.
		assertEquals(0, util.getFirstWeekday(2024, 9)); // 1 Sep 2024 is a Sunday
	}

	@Test
	public void monthGridFillsWholeWeeksAroundTheMonth() {
		// March 2024 starts on a Friday and has 31 days: 5 + 31 = 36 cells, padded to 42.
		List<CalendarDay> days = new MonthCalendar().getMonthDays(2024, 3);
		// Always six full weeks, 6 × 7 = 42 cells.
		assertEquals(42, days.size());
		assertTrue(days.get(0).isLastMonth);
		assertEquals(25, days.get(0).day); // February 2024 has 29 days: 25..29 lead in
		// Index 5 follows the five lead-in cells Sunday to Thursday, so it is 1 March.
		assertEquals(1, days.get(5).day);
		assertTrue(days.get(5).isWeekend == false && !days.get(5).isLastMonth);
		assertTrue(days.get(6).isWeekend); // Saturday 2 March
		assertEquals(31, days.get(35).day);
		// Index 36 = 5 lead-in + 31 days, the first trailing cell.
		assertTrue(days.get(36).isNextMonth);
		assertEquals(1, days.get(36).day);
		// January 2025 starts on a Wednesday, led in by 29 December 2024; December 2024 (from a Sunday) runs on into January 2025
		CalendarDay december = new MonthCalendar().getMonthDays(2025, 1).get(0);
		assertEquals("2024-12-29", december.year + "-" + december.month + "-" + december.day);
		// December 2024 has no lead-in, so indexes 0 to 30 hold its days and index 31 is the next
		// year's first day.
		CalendarDay january = new MonthCalendar().getMonthDays(2024, 12).get(31);
		assertEquals("2025-1-1", january.year + "-" + january.month + "-" + january.day);
	}
}
