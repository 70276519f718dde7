/*
 * Holds the addresses list that Gson reads from the addresses key; it is null when that key is
 * absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.AddressInfo;

import java.util.List;

/**
 * 收货地址列表
 */
public class AddressListResult extends BaseResult {
	/** 地址 */
	private List<AddressInfo> addresses;

	public List<AddressInfo> getAddresses() {
		return addresses;
	}
}
