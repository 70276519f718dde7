/*
 * Date helpers built on Calendar and SimpleDateFormat, using the default time zone and locale.
 */
package com.selveno.qujia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class TimeGetUtis {

	/**
	 * 一个月之后的同一时刻
	 */
	public static Date getNextMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add clamps the day when the next month is shorter, so a 31st followed by a
		// 30-day month becomes the 30th.
		calendar.add(Calendar.MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * 按 pattern 格式化日期，如 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
