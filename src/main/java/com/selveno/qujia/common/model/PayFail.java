package com.selveno.qujia.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 支付失败时带到支付失败页的下单信息（可重新提交）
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderIds() {
		return orderIds;
	}

	public void setOrderIds(String orderIds) {
		this.orderIds = orderIds;
	}

	public List<Product> getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(List<Product> productInfo) {
		this.productInfo = productInfo;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public int getShipMethodId() {
		return shipMethodId;
	}

	public void setShipMethodId(int shipMethodId) {
		this.shipMethodId = shipMethodId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
