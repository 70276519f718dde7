/*
 * List of flash-sale rounds read from the limit key; null when absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Limit;

import java.util.List;

/**
 * 限时抢购场次列表
 */
public class LimItResult extends BaseResult {
	/** 场次 */
	private List<Limit> limit;

	public List<Limit> getLimit() {
		return limit;
	}
}
