/*
 * Child regions of a chosen area, read from the areas key; null if absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Area;

import java.util.List;

/**
 * 下一级地区
 */
public class SelectCityResult extends BaseResult {
	/** 地区 */
	private List<Area> areas;

	public List<Area> getAreas() {
		return areas;
	}
}
