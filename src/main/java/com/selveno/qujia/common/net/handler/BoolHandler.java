/*
 * Reports success with Boolean.TRUE for any code-0 reply and ignores the result element entirely.
 */
package com.selveno.qujia.common.net.handler;

import com.google.gson.JsonElement;
import com.selveno.qujia.common.net.BaseHandler;

/**
 * 只关心成功与否的请求，成功时结果为 Boolean.TRUE
 */
public class BoolHandler extends BaseHandler {

	@Override
	protected Object parse(JsonElement result) {
		return Boolean.TRUE;
	}
}
