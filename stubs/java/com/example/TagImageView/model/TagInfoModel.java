// Replacement for the TagImageView library's TagInfoModel, written for this project from its callers.
package com.example.TagImageView.model;

import java.io.Serializable;

/**
 * 图片上的一个标签（发现图片的 point）。
 * <p>
 * tagX/tagY：标签所标记的点在图片控件中的相对位置，0~1 分别为宽、高的比例（TagsView 按此摆放）；
 * type：0 为关键字标签（点击进入标签图片列表），其他为商品标签（goodId 为商品 id）。
 * 字段名即服务器 JSON 的键（Gson）。
 */
public class TagInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 标签文字 */
	private String tagName;
	/** 横向相对位置 0~1 */
	private float tagX;
	/** 纵向相对位置 0~1 */
	private float tagY;
	/** 0：关键字标签，其他：商品标签 */
	private int type;
	/** 商品标签的商品 id */
	private String goodId;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public float getTagX() {
		return tagX;
	}

	public void setTagX(float tagX) {
		this.tagX = tagX;
	}

	public float getTagY() {
		return tagY;
	}

	public void setTagY(float tagY) {
		this.tagY = tagY;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGoodId() {
		return goodId;
	}
}
