/*
 * Home activity modules; with ArrayHandler a top-level result array lands in data, the only
 * collection field.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Data;

import java.util.List;

/**
 * 首页活动模块
 */
public class ActionModuleResult extends BaseResult {
	/** 模块列表 */
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}
}
