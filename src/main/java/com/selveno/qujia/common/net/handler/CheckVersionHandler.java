/*
 * Parses the result into a VersionInfo with the shared Gson; a missing or null result gives an
 * instance built from an empty object.
 */
package com.selveno.qujia.common.net.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.bdlibrary.model.VersionInfo;
import com.selveno.qujia.common.net.BaseHandler;

/**
 * 版本检测：把 result 解析成 VersionInfo
 */
public class CheckVersionHandler extends BaseHandler {

	@Override
	protected Object parse(JsonElement result) {
		return GSON.fromJson(result.isJsonNull() ? new JsonObject() : result, VersionInfo.class);
	}
}
