package com.selveno.bdlibrary.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class WindowUtils {

	/** Screen width in px. */
	public static int getWidth(Context context) {
		// Given for the current orientation, so width and height swap when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in px. */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
