/*
 * Serializable product row shared by lists, favorites and order lines. Fields the source leaves
 * out keep Java defaults, such as count 0 and normsName null.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 商品（列表、收藏、订单里的商品行）
 */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 商品 id */
	private String goodId;
	/** 商品名称 */
	private String goodName;
	/** 商品图片 */
	private String goodCover;
	/** 价格 */
	private String price;
	/** 原价 */
	private String oldPrice;
	/** 规格名称（订单） */
	private String normsName;
	/** 数量（订单） */
	private int count;
	/** 是否已评价（订单）：0 未评价，1 已评价 */
	private int evaluate;

	public String getGoodId() {
		return goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public String getGoodCover() {
		return goodCover;
	}

	public String getPrice() {
		return price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getNormsName() {
		return normsName;
	}

	public int getCount() {
		return count;
	}

	public int getEvaluate() {
		return evaluate;
	}

	/**
	 * The only setter in the class. It accepts any int, not just 0 or 1.
	 */
	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}
}
