/*
 * Mutable, serializable address-book entry. Each field has an unchecked getter and setter, so the
 * object can be edited in place and passed between screens as one unit.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 地址簿中的一条收货地址
 */
public class AddressInfo implements Serializable {
	/**
	 * The explicit UID lets an older serialized entry still load after a field is added; the new
	 * field keeps its default value.
	 */
	private static final long serialVersionUID = 1L;

	/** 地址 id */
	private String addressId;
	/** 收货人 */
	private String recName;
	/** 收货人电话 */
	private String recTel;
	/** 邮编 */
	private String recZipCode;
	/** 所在地区 id */
	private String areaId;
	/** 所在地区名称 */
	private String areaName;
	/** 详细地址 */
	private String detail;
	/** 是否默认地址 */
	private boolean isDefault;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public String getRecTel() {
		return recTel;
	}

	public void setRecTel(String recTel) {
		this.recTel = recTel;
	}

	public String getRecZipCode() {
		return recZipCode;
	}

	public void setRecZipCode(String recZipCode) {
		this.recZipCode = recZipCode;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Reads false until set, so an entry built without setIsDefault never counts as the default
	 * address.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Named setIsDefault while the getter is isDefault; both read and write the same boolean.
	 */
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
