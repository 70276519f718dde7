/*
 * Read-only product spec. The price is kept as text, and the stock is an int that reads 0 when
 * absent and is not checked here.
 */
package com.selveno.qujia.common.model;

/**
 * 商品规格
 */
public class Norms {
	/** 规格 id */
	private String normaId;
	/** 规格名称 */
	private String normaName;
	/** 规格图片 */
	private String image;
	/** 价格 */
	private String price;
	/** 库存 */
	private int store;

	public String getNormaId() {
		return normaId;
	}

	public String getNormaName() {
		return normaName;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public int getStore() {
		return store;
	}
}
