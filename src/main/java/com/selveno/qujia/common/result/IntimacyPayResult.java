/*
 * Order id and payment link from a pay-for-me order, Serializable with a fixed version id so it
 * can be put into an Intent or Bundle.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;

import java.io.Serializable;

/**
 * 亲密付（找人代付）下单结果
 */
public class IntimacyPayResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 订单 id */
	private String orderId;
	/** 发给代付人的支付链接 */
	private String url;

	public String getOrderId() {
		return orderId;
	}

	public String getUrl() {
		return url;
	}
}
