/*
 * Read-only item of a home activity block. With no setters, this class never changes the title,
 * image or search key it holds.
 */
package com.selveno.qujia.common.model;

/**
 * 首页活动模块中的一项（标题、副标题、图片，点击后按 key 搜索商品）
 */
public class Action {
	/** 标题 */
	private String title;
	/** 副标题 */
	private String subtitle;
	/** 图片地址 */
	private String image;
	/** 点击后搜索的关键字 */
	private String key;

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImage() {
		return image;
	}

	public String getKey() {
		return key;
	}
}
