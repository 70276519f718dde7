/*
 * Serializable community post. Its content reuses ArticleOrLike.ContentEntity, so a post's text
 * and images have the same shape as in list entries. Only the comment count and the follow, like
 * and assist flags have setters, so a shown post can be updated in place after a status change.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 社区帖子
 */
public class Post implements Serializable {
	/**
	 * The explicit UID keeps serialized posts readable across field changes. The content object
	 * must also be serializable, which ContentEntity declares.
	 */
	private static final long serialVersionUID = 1L;

	/** 帖子 id */
	private String postId;
	/** 作者 id */
	private String userId;
	/** 作者昵称 */
	private String username;
	/** 作者头像 */
	private String userHead;
	/** 作者等级 */
	private int userGrade;
	/** 作者性别：0 男，1 女 */
	private int userSex;
	/** 标题 */
	private String postName;
	/** 内容：文字和图片 */
	private ArticleOrLike.ContentEntity content;
	/** 状态（非 0 为精华，显示精华标记） */
	private int status;
	/** 热度 */
	private int hot;
	/** 发布时间（毫秒） */
	private long time;
	/** 评论数 */
	private int commentCount;
	/** 是否匿名 */
	private boolean isAnonymity;
	/** 当前用户是否已关注作者 */
	private boolean isAttention;
	/** 当前用户是否已喜欢 */
	private boolean isLike;
	/** 当前用户是否已点赞 */
	private boolean isAssist;

	public String getPostId() {
		return postId;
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

	public int getUserGrade() {
		return userGrade;
	}

	public int getUserSex() {
		return userSex;
	}

	public String getPostName() {
		return postName;
	}

	public ArticleOrLike.ContentEntity getContent() {
		return content;
	}

	/**
	 * Non-zero means featured: 0 is a plain post, and any other value shows the mark.
	 */
	public int getStatus() {
		return status;
	}

	public int getHot() {
		return hot;
	}

	public long getTime() {
		return time;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * No bounds check is made; the caller's count, even a negative one, is stored as given.
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isAnonymity() {
		return isAnonymity;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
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
}
