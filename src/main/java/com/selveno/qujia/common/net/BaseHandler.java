/*
 * Turns the text of an HTTP response into exactly one event for the BaseNetHandler given through
 * setHandler. When the body's code is 0 it sends success with the payload from parse, and for any
 * other code it sends dataFailure with code and msg. When the body cannot be read or parse throws,
 * it sends failure. Transport errors reach failure through onFailure, and onStart forwards start.
 * With no handler set, every event is dropped.
 */
package com.selveno.qujia.common.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 响应解析基类：解析服务端返回的 {"code":0,"msg":"...","result":...}，
 * code 为 0 时由子类的 parse 构造结果，再交给 setHandler 设置的 BaseNetHandler。
 * JSON 解析失败按 failure 处理。
 */
public abstract class BaseHandler extends TextHttpResponseHandler {

	/**
	 * Shared by the parse methods of all subclasses.
	 */
	protected static final Gson GSON = new Gson();

	private BaseNetHandler handler;

	public BaseHandler() {
		super("UTF-8");
	}

	/**
	 * 设置回调桥
	 */
	public void setHandler(BaseNetHandler handler) {
		this.handler = handler;
	}

	/**
	 * 由 result 元素构造回调给界面的结果
	 *
	 * @param result 返回体中的 result，缺少时为 JsonNull
	 */
	protected abstract Object parse(JsonElement result) throws Exception;

	@Override
	public void onStart() {
		if (handler != null) {
			handler.start();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (handler == null) {
			return;
		}
		int code;
		String msg;
		Object payload = null;
		try {
			// A non-object body, or one without code, throws here; e.g. a body {"msg":"x"} makes
			// get("code") null, getAsInt fails, and the caller gets failure, not dataFailure.
			JsonObject body = JsonParser.parseString(responseString).getAsJsonObject();
			code = body.get("code").getAsInt();
			JsonElement m = body.get("msg");
			msg = (m == null || m.isJsonNull()) ? "" : m.getAsString();
			if (code == 0) {
				JsonElement result = body.get("result");
				payload = parse(result == null ? JsonNull.INSTANCE : result);
			}
		} catch (Exception e) {
			// Passes the status of the reply that did arrive, such as 200, with the exception's
			// message, or its toString when the message is null.
			handler.failure(statusCode, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
			return;
		}
		if (code == 0) {
			handler.success(code, payload);
		} else {
			handler.dataFailure(code, msg);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (handler == null) {
			return;
		}
		String message;
		if (throwable != null) {
			message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
		} else {
			message = responseString != null ? responseString : "";
		}
		handler.failure(statusCode, message);
	}
}
