/*
 * Gson reads the isSign key; an absent key reads as false.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;

/**
 * 今天的签到状态
 */
public class GetSginResult extends BaseResult {
	/** 今天是否已签到 */
	private boolean isSign;

	public boolean isSign() {
		return isSign;
	}
}
