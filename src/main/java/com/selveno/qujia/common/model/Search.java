/*
 * Local search-history row. Only the keyword can be changed; the id stays as loaded.
 */
package com.selveno.qujia.common.model;

/**
 * 搜索历史（本地数据库）
 */
public class Search {
	/** 主键 */
	private int id;
	/** 关键字 */
	private String key;

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
