// Replacement for xUtils' LogUtils, written for this project from its callers: logs over android.util.Log.
package com.lidroid.xutils.utils;

import android.util.Log;

/**
 * 日志工具，tag 为调用者的类名。
 */
public class LogUtils {

	private LogUtils() {
	}

	/**
	 * 错误级别日志
	 */
	public static void e(String content) {
		Log.e(callerTag(), content == null ? "null" : content);
	}

	/** 调用者的简单类名（如 MainActivity） */
	private static String callerTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) {
			return "LogUtils";
		}
		String className = trace[2].getClassName();
		// xUtils builds the tag from class, method and line; this stub uses the class only.
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
