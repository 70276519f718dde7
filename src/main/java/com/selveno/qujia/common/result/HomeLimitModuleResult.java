/*
 * Pairs the single current flash-sale round, read from limit, with the side activity entries read
 * from action; either may be null.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Action;
import com.selveno.qujia.common.model.Limit;

import java.util.List;

/**
 * 首页限时抢购模块
 */
public class HomeLimitModuleResult extends BaseResult {
	/** 当前场次 */
	private Limit limit;
	/** 旁边的活动项 */
	private List<Action> action;

	public Limit getLimit() {
		return limit;
	}

	public List<Action> getAction() {
		return action;
	}
}
