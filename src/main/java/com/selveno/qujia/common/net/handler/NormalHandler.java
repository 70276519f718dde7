/*
 * Parses the result into the class given at construction, and a missing or null result gives a
 * default instance. A result that does not fit the class, such as a bare number, throws and is
 * reported as failure. A BaseResult also keeps the raw element.
 */
package com.selveno.qujia.common.net.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.net.BaseHandler;

/**
 * 把 result 解析成指定的类（Gson）；result 为空时得到一个空实例。
 * 结果是 BaseResult 时同时保存原始 result。
 */
public class NormalHandler extends BaseHandler {

	private final Class<?> cls;

	/**
	 * @param cls 结果类
	 */
	public NormalHandler(Class<?> cls) {
		this.cls = cls;
	}

	@Override
	protected Object parse(JsonElement result) throws Exception {
		Object obj = GSON.fromJson(result.isJsonNull() ? new JsonObject() : result, cls);
		if (obj instanceof BaseResult) {
			((BaseResult) obj).setResult(result);
		}
		return obj;
	}
}
