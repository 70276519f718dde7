/*
 * One page of goods plus the overall total; a missing total reads as 0 and missing goods as null.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Goods;

import java.util.List;

/**
 * 商品列表（分类、搜索、收藏）
 */
public class GoodsListResult extends BaseResult {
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
