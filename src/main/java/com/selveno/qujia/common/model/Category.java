/*
 * Category tree node. Every child is again a Category, so the same getters walk any depth.
 */
package com.selveno.qujia.common.model;

import java.util.List;

/**
 * 商品分类（一级分类带 children 二级分类）
 */
public class Category {
	/** 分类 id */
	private String cateId;
	/** 分类名称 */
	private String name;
	/** 分类图片 */
	private String cover;
	/** 子分类 */
	private List<Category> children;

	public String getCateId() {
		return cateId;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * Returns the stored list itself, or null when none was set.
	 */
	public List<Category> getChildren() {
		return children;
	}
}
