/*
 * Recommended goods for the detail page, read from the goods key; null when the key is absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Goods;

import java.util.List;

/**
 * 商品详情页的推荐商品
 */
public class GoodRecommandResult extends BaseResult {
	/** 商品 */
	private List<Goods> goods;

	public List<Goods> getGoods() {
		return goods;
	}
}
