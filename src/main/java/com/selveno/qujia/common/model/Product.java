/*
 * Mutable, serializable order item built through setters. orderId here holds a cart row id, not an
 * order id, and stays null unless set.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 下单的商品：规格 id 和数量（购物车结算时带上购物车行 id）
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 商品规格 id */
	private String productId;
	/** 数量 */
	private int num;
	/** 购物车行 id */
	private String orderId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Any int is accepted, so a quantity of 0 or below is stored as given.
	 */
	public void setNum(int num) {
		this.num = num;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
