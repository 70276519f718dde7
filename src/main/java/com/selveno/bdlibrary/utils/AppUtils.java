package com.selveno.bdlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtils {

	/**
	 * The app's versionName from its package info, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest declares none; both that and an unknown
			// package give "".
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
