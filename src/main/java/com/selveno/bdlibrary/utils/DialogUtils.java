package com.selveno.bdlibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirm dialogs (android.app.AlertDialog). The View.OnClickListener of a button is called with
 * the dialog's button view after the dialog is dismissed.
 */
public class DialogUtils {

	/**
	 * Dialog with a title, a message and two buttons: ok (positive) and cancel (negative).
	 * Either listener may be null (the button then only closes the dialog).
	 */
	public static void showConfirm(Context context, String title, String message, String okText,
			View.OnClickListener okListener, String cancelText, View.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With a null title no title is set at all, so the dialog shows only the message.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(okText, new ButtonListener(okListener));
		builder.setNegativeButton(cancelText, new ButtonListener(cancelListener));
		builder.show();
	}

	/**
	 * Dialog with only a message, "确定" running okListener and "取消" closing it.
	 */
	public static void showConfirmNoTitle(Context context, String message, View.OnClickListener okListener) {
		// The cancel button gets no listener, so it only closes the dialog.
		showConfirm(context, null, message, "确定", okListener, "取消", null);
	}

	/** Hands a dialog button click to a View.OnClickListener. */
	private static class ButtonListener implements DialogInterface.OnClickListener {
		private final View.OnClickListener listener;

		ButtonListener(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissed before the listener runs, so a listener that opens another dialog does not
			// stack it on this one.
			dialog.dismiss();
			if (listener != null) {
				// The cast holds because this listener is only attached through an
				// android.app.AlertDialog builder; which is the pressed button's id, so getButton
				// returns that button.
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		}
	}
}
