/*
 * Read-only special holding a title, cover, author data, heat and comment count. Unlike Post it
 * has no setters, so its comment count cannot be updated in place.
 */
package com.selveno.qujia.common.model;

/**
 * 专题
 */
public class Special {
	/** 专题 id */
	private String specialId;
	/** 标题 */
	private String title;
	/** 封面 */
	private String cover;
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
	/** 热度 */
	private int hot;
	/** 评论数 */
	private int commentCount;

	public String getSpecialId() {
		return specialId;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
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

	/**
	 * 0 and 1 are the expected values; any other int is returned unchanged.
	 */
	public int getUserSex() {
		return userSex;
	}

	public int getHot() {
		return hot;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
