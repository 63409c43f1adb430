/*
 * String checks: whether a string is non-null and non-empty, and whether any character lies in the
 * range U+4E00 to U+9FA5.
 */
package com.welleno.wawuworkers.util;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern chinese = Pattern.compile("[\u4e00-\u9fa5]");

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean containsChinese(String str) {
		return chinese.matcher(str).find();
	}
}
