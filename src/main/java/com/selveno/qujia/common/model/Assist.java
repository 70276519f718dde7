/*
 * Serializable, read-only pair of a user's id and avatar for one assist shown on a post.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 帖子详情里点赞的用户
 */
public class Assist implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 用户 id */
	private String userId;
	/** 用户头像 */
	private String userHead;

	public String getUserId() {
		return userId;
	}

	public String getUserHead() {
		return userHead;
	}
}
