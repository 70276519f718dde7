/*
 * Stands between BaseNetHandler and a screen's INetCallback. Each event goes first to the wrapped
 * callback, then gets shared handling: a ProgressDialog from start until any end event, and a
 * toast for failures the wrapped callback leaves unhandled. Every method but success returns true,
 * reporting the event as handled; success returns the wrapped callback's own answer.
 */
package com.selveno.qujia.common.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.R;

/**
 * 回调代理：把每个回调转交给被包装的 INetCallback，并做公共处理：
 * 请求开始到结束之间显示加载框（被包装者的 start 返回 true 时不显示），
 * 被包装者的 dataFailure / failure 返回 false 时弹出提示。
 */
public class INetProxy implements INetCallback {

	private final Context mContext;
	private final INetCallback callback;
	private final boolean showLoading;
	/**
	 * The open dialog or null; each end event dismisses and clears it, so a second end event does
	 * nothing.
	 */
	private ProgressDialog dialog;

	/**
	 * 显示加载框
	 */
	public INetProxy(Context context, INetCallback callback) {
		this(context, callback, true);
	}

	/**
	 * @param showLoading 请求期间是否显示加载框
	 */
	public INetProxy(Context context, INetCallback callback, boolean showLoading) {
		this.mContext = context;
		this.callback = callback;
		this.showLoading = showLoading;
	}

	@Override
	public boolean start(String url, Object obj) {
		boolean handled = callback.start(url, obj);
		if (!handled && showLoading) {
			showDialog();
		}
		return true;
	}

	@Override
	public boolean success(String url, Object obj) {
		dismissDialog();
		return callback.success(url, obj);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		dismissDialog();
		if (!callback.dataFailure(url, obj)) {
			// Element 1 of the Object[] built by BaseNetHandler.dataFailure is the server msg; a
			// null or empty msg shows no toast.
			Object msg = ((Object[]) obj)[1];
			if (msg instanceof String && !TextUtils.isEmpty((String) msg)) {
				ToastUtils.show(mContext, (String) msg);
			}
		}
		return true;
	}

	@Override
	public boolean failure(String url, Object obj) {
		dismissDialog();
		if (!callback.failure(url, obj)) {
			ToastUtils.show(mContext, R.string.loading_dialog_fail);
		}
		return true;
	}

	private void showDialog() {
		// Only an Activity that is not finishing gets a dialog, so a proxy built on an application
		// context never shows one.
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.dialog_loading));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
