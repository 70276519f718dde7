package com.selveno.bdlibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts with a String or a string resource id. showWarn / showSuccess / showError name the
 * kind of message at the call site; all show the text as it is. One toast is kept: a new text replaces the
 * one on screen, so a message that a screen and its base both show appears once.
 */
public class ToastUtils {
	/**
	 * Made on the application context, so keeping it static holds no Activity.
	 */
	private static Toast toast;

	/** Toasts the text; nothing is shown for a null or empty text. */
	public static void show(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (toast != null) {
			// The old toast is cancelled so the new one shows at once instead of waiting in the
			// queue.
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/** Toasts the string resource. */
	public static void show(Context context, int resId) {
		// getString throws Resources.NotFoundException for an unknown id.
		show(context, context.getString(resId));
	}

	/** Toasts a warning (e.g. a field that is not filled in right). */
	public static void showWarn(Context context, int resId) {
		show(context, resId);
	}

	/** Toasts that something succeeded. */
	public static void showSuccess(Context context, int resId) {
		show(context, resId);
	}

	/** Toasts an error. */
	public static void showError(Context context, int resId) {
		show(context, resId);
	}
}
