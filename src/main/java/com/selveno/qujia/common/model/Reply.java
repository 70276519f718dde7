/*
 * Serializable, read-only comment entry. None of its fields has a setter, so even the follow flag
 * stays as received.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 评论（帖子、发现、专题的评论和回复）
 */
public class Reply implements Serializable {
	/**
	 * The explicit UID keeps serialized comments readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/** 评论 id */
	private String replyId;
	/** 评论人 id */
	private String userId;
	/** 评论人昵称 */
	private String username;
	/** 评论人头像 */
	private String userHead;
	/** 评论内容 */
	private String content;
	/** 时间（毫秒） */
	private long time;
	/** 被回复的人 id（回复评论时） */
	private String replyUserId;
	/** 被回复的人昵称 */
	private String replyUserName;
	/** 当前用户是否已关注评论人 */
	private boolean isAttention;

	public String getReplyId() {
		return replyId;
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

	public String getContent() {
		return content;
	}

	/**
	 * Millisecond timestamp that reads 0 when absent.
	 */
	public long getTime() {
		return time;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	/**
	 * Defaults to false, so an entry without the flag shows the writer as not followed.
	 */
	public boolean isAttention() {
		return isAttention;
	}
}
