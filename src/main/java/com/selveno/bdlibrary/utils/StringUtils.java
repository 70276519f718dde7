package com.selveno.bdlibrary.utils;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtils {
	/** Mainland mobile number: 11 digits, "1" then 3-9. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * true when the text is a mainland mobile number (11 digits starting with 13-19), e.g. 13800138000.
	 */
	public static boolean isPhoneNumber(String phone) {
		// matches() needs the whole text, so spaces, dashes or "+86" make it fail.
		return phone != null && PHONE.matcher(phone).matches();
	}
}
