/*
 * User in a follow or fan list. The follow flag is the only mutable field, so a list can flip it
 * in place.
 */
package com.selveno.qujia.common.model;

/**
 * 关注/粉丝列表中的用户
 */
public class User {
	/** 用户 id */
	private String userId;
	/** 昵称 */
	private String nickname;
	/** 头像 */
	private String head;
	/** 个性签名 */
	private String mood;
	/** 等级 */
	private int grade;
	/** 性别：0 男，1 女 */
	private int sex;
	/** 当前用户是否已关注 */
	private boolean isAttention;

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public String getMood() {
		return mood;
	}

	public int getGrade() {
		return grade;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * False by default, so a user without the flag shows as not followed.
	 */
	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}
}
