/*
 * One cart line. The ids, names and unit price are read-only, while the quantity and the tick
 * state can change in place as the cart is edited.
 */
package com.selveno.qujia.common.model;

/**
 * 购物车中的一行商品
 */
public class CarInfo {
	/** 购物车行 id */
	private String shopId;
	/** 商品 id */
	private String goodId;
	/** 规格 id */
	private String normsId;
	/** 商品名称 */
	private String goodName;
	/** 商品图片 */
	private String goodCover;
	/** 规格名称 */
	private String normsName;
	/** 单价 */
	private float goodPrice;
	/** 数量 */
	private int count;
	/** 是否勾选（客户端状态） */
	private boolean isSelect;

	public String getShopId() {
		return shopId;
	}

	public String getGoodId() {
		return goodId;
	}

	public String getNormsId() {
		return normsId;
	}

	public String getGoodName() {
		return goodName;
	}

	public String getGoodCover() {
		return goodCover;
	}

	public String getNormsName() {
		return normsName;
	}

	public float getGoodPrice() {
		return goodPrice;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Takes any int without checks, so a count of 0 or below is stored as given.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
