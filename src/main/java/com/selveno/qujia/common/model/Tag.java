/*
 * Local row for a used tag. The text can change through setTitle, while the id stays as loaded.
 */
package com.selveno.qujia.common.model;

/**
 * 用过的标签（本地数据库）
 */
public class Tag {
	/** 主键 */
	private int id;
	/** 标签文字 */
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
