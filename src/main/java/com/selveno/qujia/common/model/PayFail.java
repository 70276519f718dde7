/*
 * Serializable snapshot of a checkout, filled field by field through setters. The class defines no
 * getters, so it offers no way to read the stored values back itself.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 确认订单时记下的下单信息（支付方式、地址、商品），供支付失败后重新提交
 */
public class PayFail implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 用户 id */
	private String userId;
	/** 订单 id（逗号分隔） */
	private String orderIds;
	/** 购买的商品 */
	private List<Product> productInfo;
	/** 支付方式 */
	private int playType;
	/** 配送方式 id */
	private int shipMethodId;
	/** 买家留言 */
	private String memo;
	/** 收货地址 id */
	private String addressId;
	/** 收货地址 */
	private String address;
	/** 收货人 */
	private String consignee;
	/** 收货人电话 */
	private String tel;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Stores the id list as one string, for example "a,b" for two orders, without splitting or
	 * checking it.
	 */
	public void setOrderIds(String orderIds) {
		this.orderIds = orderIds;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up in this snapshot.
	 */
	public void setProductInfo(List<Product> productInfo) {
		this.productInfo = productInfo;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setShipMethodId(int shipMethodId) {
		this.shipMethodId = shipMethodId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
