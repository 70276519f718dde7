/*
 * Filter category with a read-only id and name. Its selection flag starts false and changes only
 * through setIsSelect.
 */
package com.selveno.qujia.common.model;

/**
 * 商品筛选里的分类
 */
public class Cate {
	/** 分类 id */
	private String cateId;
	/** 分类名称 */
	private String name;
	/** 是否被选中（客户端状态） */
	private boolean isSelect;

	public String getCateId() {
		return cateId;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
