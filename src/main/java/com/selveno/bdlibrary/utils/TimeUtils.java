package com.selveno.bdlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting.
 */
public class TimeUtils {

	/** Formats a time in milliseconds with the pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
	public static String formatMillisTo(long millis, String pattern) {
		// A new SimpleDateFormat each call, because one instance is not safe to share between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** The current time formatted with the pattern, e.g. "yyyyMMdd". */
	public static String getCurrentTimeInString(String pattern) {
		return formatMillisTo(System.currentTimeMillis(), pattern);
	}

	/**
	 * Seconds as "HH:mm:ss" (always three parts; hours may pass 99; a negative count gives "00:00:00").
	 */
	public static String secToTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// 3725 s gives 1 h, 2 min, 5 s, "01:02:05"; 360000 s gives "100:00:00".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		// Locale.US keeps the digits ASCII whatever the device language.
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}

	/** Parses the text with the pattern; null when the text is null or does not match. */
	public static Date stringToDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so "2020-13-01" rolls into the next year,
			// and text after the matched part is ignored.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
