/*
 * Read-only order header. Status is an unchecked int, money values stay text, and both times are
 * kept as strings rather than parsed dates.
 */
package com.selveno.qujia.common.model;

/**
 * 订单信息
 */
public class OrderInfo {
	/** 订单 id */
	private String orderId;
	/** 订单号 */
	private String orderNumber;
	/** 订单状态 */
	private int status;
	/** 实付款 */
	private String money;
	/** 运费 */
	private String freight;
	/** 买家留言 */
	private String msg;
	/** 下单时间（yyyy-MM-dd HH:mm:ss） */
	private String successTime;
	/** 确认收货时间 */
	private String ensureTime;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	/**
	 * Returned as-is; this class does not define which state each value stands for.
	 */
	public int getStatus() {
		return status;
	}

	public String getMoney() {
		return money;
	}

	public String getFreight() {
		return freight;
	}

	public String getMsg() {
		return msg;
	}

	public String getSuccessTime() {
		return successTime;
	}

	public String getEnsureTime() {
		return ensureTime;
	}
}
