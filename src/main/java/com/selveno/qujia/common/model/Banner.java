package com.selveno.qujia.common.model;

/**
 * 首页/社区的广告图：type 2 商品，3 专题，4 关键字，5 帖子
 */
public class Banner {
	/** 图片地址 */
	private String image;
	/** 点击后打开的对象 id（或关键字） */
	private String itemId;
	/** 类型 */
	private int type;

	public String getImage() {
		return image;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * type decides how itemId is read: for 4 it is a search keyword, for 2, 3 and 5 it is an id.
	 */
	public int getType() {
		return type;
	}
}
