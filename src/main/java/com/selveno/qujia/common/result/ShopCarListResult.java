/*
 * Cart entries read from goods with the total count; a missing total reads as 0 and missing goods
 * as null.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.CarInfo;

import java.util.List;

/**
 * 购物车
 */
public class ShopCarListResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 购物车中的商品 */
	private List<CarInfo> goods;

	public int getTotal() {
		return total;
	}

	public List<CarInfo> getGoods() {
		return goods;
	}
}
