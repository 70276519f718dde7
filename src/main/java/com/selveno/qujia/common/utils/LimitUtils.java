/*
 * Derives flash-sale session states and countdowns from start and end strings measured against the
 * current clock. Every string goes through toMillis, which accepts a millisecond timestamp or a
 * formatted date and maps empty or unparsable input to 0.
 */
package com.selveno.qujia.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 限时抢购时间工具。时间字符串可以是毫秒时间戳，也可以是 "yyyy-MM-dd HH:mm:ss"。
 * 场次状态：0 未开始，1 抢购中，2 抢购中且下一场已开始，3 已结束。
 */
public class LimitUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 场次状态
	 *
	 * @param startTime     开始时间
	 * @param endTime       结束时间
	 * @param nextStartTime 下一场开始时间，最后一场为 null
	 */
	public static int getLimitStatus(String startTime, String endTime, String nextStartTime) {
		long now = System.currentTimeMillis();
		// The checks run in order, so a session past its end is 3 even if the next one has
		// started, and a start of 0 (unparsable) counts as already started.
		if (now < toMillis(startTime)) {
			return 0;
		}
		if (now >= toMillis(endTime)) {
			return 3;
		}
		if (!TextUtils.isEmpty(nextStartTime) && now >= toMillis(nextStartTime)) {
			return 2;
		}
		return 1;
	}

	/**
	 * 场次标签：开始时间的 "HH:mm"
	 */
	public static String getLimitTime(String startTime) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(toMillis(startTime));
	}

	/**
	 * 距开始的毫秒数，已开始为 0
	 */
	public static long calcStartTime(String startTime) {
		return Math.max(0, toMillis(startTime) - System.currentTimeMillis());
	}

	/**
	 * 距结束的毫秒数（未开始时从开始算起），已结束为 0
	 */
	public static long calcRemindTime(String startTime, String endTime) {
		long from = Math.max(System.currentTimeMillis(), toMillis(startTime));
		return Math.max(0, toMillis(endTime) - from);
	}

	/**
	 * 毫秒数格式化为 "HH:mm:ss"，小时可超过 24
	 */
	public static String formatTime(long time) {
		long seconds = Math.max(0, time) / 1000;
		// Example: 90061000 ms is 90061 s, shown as 25:01:01; negative input prints 00:00:00.
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * 时间字符串转毫秒，无法解析时为 0
	 */
	private static long toMillis(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		time = time.trim();
		// Any all-digit string is read as milliseconds, never as a date; a digit string beyond
		// long range throws NumberFormatException, which is not caught here.
		if (TextUtils.isDigitsOnly(time)) {
			return Long.parseLong(time);
		}
		try {
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
