package com.selveno.bdlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyBoardUtils {

	/**
	 * Hides the soft keyboard of the activity's window (from the focused view, or the window itself).
	 */
	public static void hideKeyBoard(Activity activity) {
		// getSystemService can return null; then nothing is done.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Without a focused view the decor view's token names the same window, so the keyboard
			// is still hidden.
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
