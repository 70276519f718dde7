/*
 * Wraps the single prize object from the shake key; null when absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Shake;

/**
 * 摇一摇结果
 */
public class ShakeRsult extends BaseResult {
	/** 抽中的结果 */
	private Shake shake;

	public Shake getShake() {
		return shake;
	}
}
