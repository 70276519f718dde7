/*
 * One page of discovery items with the overall total; Gson leaves total at 0 and list null when
 * keys are missing.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.FoundInfo;

import java.util.List;

/**
 * 发现列表
 */
public class FoundListResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 发现 */
	private List<FoundInfo> list;

	public int getTotal() {
		return total;
	}

	public List<FoundInfo> getList() {
		return list;
	}
}
