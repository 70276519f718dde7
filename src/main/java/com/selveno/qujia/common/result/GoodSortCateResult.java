/*
 * Filter options for the goods list, with brands from brand and categories from cate. Either list
 * may be null, which SelectPopupWindow treats as empty.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Brand;
import com.selveno.qujia.common.model.Cate;

import java.util.List;

/**
 * 商品列表的筛选条件
 */
public class GoodSortCateResult extends BaseResult {
	/** 品牌 */
	private List<Brand> brand;
	/** 分类 */
	private List<Cate> cate;

	public List<Brand> getBrand() {
		return brand;
	}

	public List<Cate> getCate() {
		return cate;
	}
}
