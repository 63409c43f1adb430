/*
 * Formats the current device time as a date string in the default time zone.
 */
package com.welleno.wawuworkers.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** Today as zero-padded yyyy-MM-dd, so it compares as a string with server dates. */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
