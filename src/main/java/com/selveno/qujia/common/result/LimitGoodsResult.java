/*
 * One page of goods for a flash-sale round, with the overall total; a missing total reads as 0.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Goods;

import java.util.List;

/**
 * 限时抢购场次的商品
 */
public class LimitGoodsResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 商品 */
	private List<Goods> goods;

	public int getTotal() {
		return total;
	}

	public List<Goods> getGoods() {
		return goods;
	}
}
