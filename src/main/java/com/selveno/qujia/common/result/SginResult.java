/*
 * Experience after a check-in: the current value, the value needed for the next level, and the
 * level. Each is 0 when missing.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;

/**
 * 签到结果
 */
public class SginResult extends BaseResult {
	/** 当前经验值 */
	private int curVal;
	/** 升到下一级的经验值 */
	private int val;
	/** 等级 */
	private int level;

	public int getCurVal() {
		return curVal;
	}

	public int getVal() {
		return val;
	}

	public int getLevel() {
		return level;
	}
}
