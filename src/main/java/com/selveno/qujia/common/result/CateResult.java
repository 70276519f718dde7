/*
 * Gson fills category from the result's category key; the list stays null if the key is missing.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Category;

import java.util.List;

/**
 * 商品分类
 */
public class CateResult extends BaseResult {
	/** 一级分类（带二级分类） */
	private List<Category> category;

	public List<Category> getCategory() {
		return category;
	}
}
