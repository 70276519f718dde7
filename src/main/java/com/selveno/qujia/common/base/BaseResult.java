package com.selveno.qujia.common.base;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * 所有接口返回结果的父类。
 * 各个 Result 的字段就是返回报文中 result 对象里的字段；getResult() 是 result 的原始 JSON，
 * 由网络层在解析后填入（不参与 Gson 解析和序列化）。
 */
public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 返回报文中 result 的原始 JSON */
	private transient JsonElement result;

	public JsonElement getResult() {
		return result;
	}

	/**
	 * Because the field is transient, result is null on any copy restored by Java deserialization.
	 */
	public void setResult(JsonElement result) {
		this.result = result;
	}
}
