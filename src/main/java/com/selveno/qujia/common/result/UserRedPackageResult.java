/*
 * Response listing the user's red packets, each a PackagesEntity whose status tells usable from
 * used; money and expiry stay strings as received, so callers format them.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;

import java.util.List;

/**
 * 我的红包（可用/已用）
 */
public class UserRedPackageResult extends BaseResult {
	/** 红包 */
	private List<PackagesEntity> packages;

	public List<PackagesEntity> getPackages() {
		return packages;
	}

	/**
	 * 一个红包
	 */
	public static class PackagesEntity {
		/** 名称 */
		private String name;
		/** 金额 */
		private String money;
		/** 有效期 */
		private String expiry;
		/** 状态：1 可用，2 已用 */
		private int status;

		public String getName() {
			return name;
		}

		public String getMoney() {
			return money;
		}

		public String getExpiry() {
			return expiry;
		}

		/**
		 * Only the values 1 and 2 have a meaning given in the field comment.
		 */
		public int getStatus() {
			return status;
		}
	}
}
