/*
 * Read-only region entry that holds only an id and a display name.
 */
package com.selveno.qujia.common.model;

/**
 * 省市区中的一个地区
 */
public class Area {
	/** 地区 id */
	private String id;
	/** 地区名称 */
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
