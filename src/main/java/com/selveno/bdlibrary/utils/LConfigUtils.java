package com.selveno.bdlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local settings kept in SharedPreferences (private mode).
 * <p>
 * A key names its preferences file and the entry in it, split at the last ".":
 * "appconfig.uuid" is entry "uuid" of file "appconfig", "config.guide" is entry "guide" of file
 * "config", "userconfig_&lt;userId&gt;.carNum" is entry "carNum" of file "userconfig_&lt;userId&gt;"
 * (one file per user). A key without a "." goes to file "config".
 * Missing values read as "" (String), 0 (int) or false (boolean) unless a default is given.
 */
public class LConfigUtils {
	/** file used for keys without a "." */
	private static final String DEFAULT_FILE = "config";

	public static String getString(Context context, String key) {
		// The default "" is returned when the entry is missing.
		return prefs(context, key).getString(entry(key), "");
	}

	public static void setString(Context context, String key, String value) {
		// commit writes to disk on the calling thread and blocks until the write is done.
		prefs(context, key).edit().putString(entry(key), value).commit();
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context, key).getInt(entry(key), defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context, key).edit().putInt(entry(key), value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context, key).getBoolean(entry(key), defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context, key).edit().putBoolean(entry(key), value).commit();
	}

	/** The preferences file the key belongs to. */
	private static SharedPreferences prefs(Context context, String key) {
		// The last dot is used, so the file name may hold dots: "a.b.c" is entry "c" of file
		// "a.b".
		int dot = key.lastIndexOf('.');
		// dot > 0 sends ".x" to file "config". Without a dot lastIndexOf is -1, so entry() keeps
		// the whole key.
		String file = dot > 0 ? key.substring(0, dot) : DEFAULT_FILE;
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** The entry name of the key inside its file. */
	private static String entry(String key) {
		return key.substring(key.lastIndexOf('.') + 1);
	}
}
