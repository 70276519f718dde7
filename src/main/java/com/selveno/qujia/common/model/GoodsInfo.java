/*
 * Read-only order summary. The money figures are kept as text and never parsed here, while
 * goodCount is an int that reads 0 when absent.
 */
package com.selveno.qujia.common.model;

import java.util.List;

/**
 * 订单的商品汇总
 */
public class GoodsInfo {
	/** 商品件数 */
	private int goodCount;
	/** 合计金额 */
	private String totalMoney;
	/** 运费 */
	private String goodFreight;
	/** 实付（含运费） */
	private String moneyContain;
	/** 享受的优惠说明 */
	private String enjoy;
	/** 已优惠金额 */
	private String save;
	/** 商品 */
	private List<Goods> goods;

	public int getGoodCount() {
		return goodCount;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getGoodFreight() {
		return goodFreight;
	}

	public String getMoneyContain() {
		return moneyContain;
	}

	public String getEnjoy() {
		return enjoy;
	}

	public String getSave() {
		return save;
	}

	/**
	 * Returns the stored goods list itself, not a copy.
	 */
	public List<Goods> getGoods() {
		return goods;
	}
}
