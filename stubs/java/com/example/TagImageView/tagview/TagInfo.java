// Replacement for the TagImageView library's TagInfo, written for this project from its callers.
package com.example.TagImageView.tagview;

/**
 * 被点击的标签，由 TagsView 从 TagInfoModel 生成后交给 TagClickListener。
 */
public class TagInfo {

	/** 标签文字（TagInfoModel.tagName） */
	public String bname;

	/** 商品 id（TagInfoModel.goodId） */
	public String goodId;

	/** 0：关键字标签，其他：商品标签（TagInfoModel.type） */
	public int goodType;
}
