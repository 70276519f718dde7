/*
 * Product detail read by Gson from keys named like the fields. Both prices and packet stay strings
 * exactly as sent, and counts default to 0. The images, norms and comments lists are null when the
 * reply omits them.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Comments;
import com.selveno.qujia.common.model.Norms;

import java.util.List;

/**
 * 商品详情
 */
public class GoodDetailResult extends BaseResult {
	/** 商品名称 */
	private String name;
	/** 现价 */
	private String newPrice;
	/** 原价 */
	private String oldPrice;
	/** 包邮等说明 */
	private String packet;
	/** 购买人数 */
	private int buyerCount;
	/** 评价数 */
	private int commentCount;
	/** 商品图片 */
	private List<String> images;
	/** 规格 */
	private List<Norms> norms;
	/** 最新评价 */
	private List<Comments> comments;
	/** 当前用户是否已收藏 */
	private boolean isCollect;

	public String getName() {
		return name;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getPacket() {
		return packet;
	}

	public int getBuyerCount() {
		return buyerCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public List<String> getImages() {
		return images;
	}

	public List<Norms> getNorms() {
		return norms;
	}

	public List<Comments> getComments() {
		return comments;
	}

	public boolean isCollect() {
		return isCollect;
	}

	/**
	 * The only setter: it flips the cached favourite flag in place, so any code holding this
	 * instance sees the change.
	 */
	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
}
