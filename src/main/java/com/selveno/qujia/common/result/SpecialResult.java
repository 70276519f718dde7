/*
 * Response holding one page of specials and the total count across all pages; callers can only
 * read it, through getters.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Special;

import java.util.List;

/**
 * 专题列表
 */
public class SpecialResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 专题 */
	private List<Special> specials;

	public int getTotal() {
		return total;
	}

	public List<Special> getSpecials() {
		return specials;
	}
}
