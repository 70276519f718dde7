/*
 * Carries request events to an INetCallback on the main thread, tagging each with the url given at
 * construction. Each public method packs its arguments under its own message code, as an Object[]
 * of an Integer code and a payload or message. dispatch then calls deliver at once when already on
 * the main looper, or posts a Message that handleMessage routes to the same deliver.
 */
package com.selveno.qujia.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把 BaseHandler 解析出的结果转交给 INetCallback，回调总在主线程执行。
 * 回调参数见 INetCallback：url 为构造时传入的标识。
 */
public class BaseNetHandler extends Handler {

	private static final int MSG_START = 0;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_DATA_FAILURE = 2;
	private static final int MSG_FAILURE = 3;

	private final INetCallback callback;
	private final String url;

	/**
	 * @param callback 接收回调的界面或代理
	 * @param url      请求标识，原样作为回调的 url 参数
	 */
	public BaseNetHandler(INetCallback callback, String url) {
		// Binding to the main looper makes posted messages run on the UI thread whichever thread
		// builds this handler.
		super(Looper.getMainLooper());
		this.callback = callback;
		this.url = url;
	}

	/** 请求开始 */
	public void start() {
		dispatch(MSG_START, null);
	}

	/** 成功：code 为 0，payload 为解析结果 */
	public void success(int code, Object payload) {
		dispatch(MSG_SUCCESS, new Object[] { Integer.valueOf(code), payload });
	}

	/** 服务端返回错误码 */
	public void dataFailure(int code, String msg) {
		dispatch(MSG_DATA_FAILURE, new Object[] { Integer.valueOf(code), msg });
	}

	/** 网络或解析失败 */
	public void failure(int statusCode, String message) {
		dispatch(MSG_FAILURE, new Object[] { Integer.valueOf(statusCode), message });
	}

	/**
	 * 在主线程时直接回调，否则投递到主线程
	 */
	private void dispatch(int what, Object obj) {
		if (Looper.myLooper() == getLooper()) {
			deliver(what, obj);
		} else {
			sendMessage(obtainMessage(what, obj));
		}
	}

	@Override
	public void handleMessage(Message msg) {
		deliver(msg.what, msg.obj);
	}

	private void deliver(int what, Object obj) {
		// With a null callback every event is silently dropped.
		if (callback == null) {
			return;
		}
		switch (what) {
		case MSG_START:
			callback.start(url, null);
			break;
		case MSG_SUCCESS:
			callback.success(url, obj);
			break;
		case MSG_DATA_FAILURE:
			callback.dataFailure(url, obj);
			break;
		case MSG_FAILURE:
			callback.failure(url, obj);
			break;
		}
	}
}
