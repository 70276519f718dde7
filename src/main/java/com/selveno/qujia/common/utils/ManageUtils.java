/*
 * Masks a commenter's name to its first and last character around three asterisks, after trimming;
 * null or empty input gives an empty string.
 */
package com.selveno.qujia.common.utils;

import android.text.TextUtils;

/**
 * 显示处理工具
 */
public class ManageUtils {

	/**
	 * 评价人名字隐去中间部分，如 "张三丰" 显示为 "张***丰"，单字显示为 "张***"
	 */
	public static String getCommentName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		name = name.trim();
		// A blank name trims to empty and returns just "***".
		if (name.length() <= 1) {
			return name + "***";
		}
		return name.charAt(0) + "***" + name.charAt(name.length() - 1);
	}
}
