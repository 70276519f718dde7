/*
 * Topic detail read by Gson from keys named like the fields: author, display time, heat and
 * comment count. It also holds content sections, recommended goods and the viewer's like, assist
 * and follow flags. Unlike PostDetailResult, time is a ready-made string, not a millisecond count.
 * The class is Serializable with a fixed version id.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Recommend;

import java.io.Serializable;
import java.util.List;

/**
 * 专题详情
 */
public class SpecialDetailResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 专题 id */
	private String specialId;
	/** 标题 */
	private String title;
	/** 作者 id */
	private String userId;
	/** 作者昵称 */
	private String username;
	/** 作者头像 */
	private String userHead;
	/** 发布时间（显示用文字） */
	private String time;
	/** 热度 */
	private int hot;
	/** 评论数 */
	private int commentCount;
	/** 内容段落 */
	private List<ContentsEntity> contents;
	/** 推荐商品 */
	private List<Recommend> recommends;
	/** 当前用户是否已喜欢 */
	private boolean isLike;
	/** 当前用户是否已点赞 */
	private boolean isAssist;
	/** 当前用户是否已关注作者 */
	private boolean isAttention;

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getUserHead() {
		return userHead;
	}

	public String getTime() {
		return time;
	}

	public int getHot() {
		return hot;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Changes the cached count in place; nothing here holds the comments, so the count is not
	 * checked against any list.
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<ContentsEntity> getContents() {
		return contents;
	}

	public List<Recommend> getRecommends() {
		return recommends;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isAssist() {
		return isAssist;
	}

	public void setAssist(boolean isAssist) {
		this.isAssist = isAssist;
	}

	public boolean isAttention() {
		return isAttention;
	}

	/**
	 * Each of the three viewer flags has its own setter that changes nothing else, so flipping one
	 * never touches counts such as hot.
	 */
	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	/**
	 * 内容的一段：type 0 为 HTML
	 */
	public static class ContentsEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 类型 */
		private int type;
		/** 内容 */
		private String content;

		/**
		 * type is returned as sent and nothing here checks it, so callers must branch on it before
		 * treating content as HTML.
		 */
		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}
	}
}
