/*
 * Read-only pair that links one wall image to the found entry it belongs to.
 */
package com.selveno.qujia.common.model;

/**
 * 标签图片墙中的一张图
 */
public class FoundImage {
	/** 所属发现 id */
	private String foundId;
	/** 图片地址 */
	private String image;

	public String getFoundId() {
		return foundId;
	}

	public String getImage() {
		return image;
	}
}
