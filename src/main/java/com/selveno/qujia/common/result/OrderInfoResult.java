/*
 * Everything an order confirmation or detail page shows: the order, a goods summary, candidate
 * delivery addresses and shipping options. Gson reads each from the key named like its field, and
 * each stays null when missing. Both lists therefore need a null check before use.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.base.Ship;
import com.selveno.qujia.common.model.Address;
import com.selveno.qujia.common.model.GoodsInfo;
import com.selveno.qujia.common.model.OrderInfo;

import java.util.List;

/**
 * 确认订单/订单详情
 */
public class OrderInfoResult extends BaseResult {
	/** 订单信息 */
	private OrderInfo orderInfo;
	/** 商品汇总 */
	private GoodsInfo goodsInfo;
	/** 收货地址 */
	private List<Address> addressInfo;
	/** 配送方式 */
	private List<Ship> shipInfo;

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public GoodsInfo getGoodsInfo() {
		return goodsInfo;
	}

	public List<Address> getAddressInfo() {
		return addressInfo;
	}

	public List<Ship> getShipInfo() {
		return shipInfo;
	}
}
