/*
 * Keeps charge as a raw Gson JsonObject rather than a typed class, so the payment credential stays
 * in whatever shape the server sends.
 */
package com.selveno.qujia.common.result;

import com.google.gson.JsonObject;
import com.selveno.qujia.common.base.BaseResult;

/**
 * 提交订单/支付的结果
 */
public class OrderSubmitResult extends BaseResult {
	/** 订单 id */
	private String orderId;
	/** Ping++ 支付凭据 */
	private JsonObject charge;

	public String getOrderId() {
		return orderId;
	}

	public JsonObject getCharge() {
		return charge;
	}
}
