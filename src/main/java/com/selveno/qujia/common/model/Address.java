/*
 * Mutable, serializable delivery address attached to an order. Every field has a plain getter and
 * setter with no validation, so null or empty text is stored as given.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 订单上的收货地址（确认订单、订单详情）
 */
public class Address implements Serializable {
	/**
	 * The fixed UID keeps serialized instances compatible when fields change, and fields missing
	 * from an older stream come back as null.
	 */
	private static final long serialVersionUID = 1L;

	/** 地址 id */
	private String addressId;
	/** 完整地址文字 */
	private String address;
	/** 收货人 */
	private String consignee;
	/** 收货人电话 */
	private String tel;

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
