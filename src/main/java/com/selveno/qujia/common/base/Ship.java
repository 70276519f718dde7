/*
 * Read-only record of one delivery option. No setters exist, so its carrier name and fee text are
 * only ever read.
 */
package com.selveno.qujia.common.base;

/**
 * 配送方式
 */
public class Ship {
	/** 配送方式 id */
	private int shipId;
	/** 快递公司 */
	private String deliveryCorpName;
	/** 运费 */
	private String price;

	public int getShipId() {
		return shipId;
	}

	public String getDeliveryCorpName() {
		return deliveryCorpName;
	}

	public String getPrice() {
		return price;
	}
}
