/*
 * Filter brand whose only mutable part is the selection flag. The flag starts false, so a new
 * brand is unselected until setIsSelect(true) is called.
 */
package com.selveno.qujia.common.model;

/**
 * 商品筛选里的品牌
 */
public class Brand {
	/** 品牌 id */
	private String brandId;
	/** 品牌名称 */
	private String name;
	/** 是否被选中（客户端状态） */
	private boolean isSelect;

	public String getBrandId() {
		return brandId;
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
