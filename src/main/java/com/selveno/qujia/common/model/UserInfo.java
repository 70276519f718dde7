/*
 * Serializable user profile. The editable profile fields have setters, while identity, body data
 * and the four counters are read-only here.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 用户资料；登录用户保存在 files/userinfo
 */
public class UserInfo implements Serializable {
	/**
	 * The explicit UID keeps a saved profile readable after fields are added, and the new fields
	 * take their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户 id */
	private String userId;
	/** 手机号 */
	private String phone;
	/** 密码（只在本地保存） */
	private String password;
	/** 昵称 */
	private String nickname;
	/** 个性签名 */
	private String mood;
	/** 性别：0 男，1 女 */
	private int sex;
	/** 头像地址 */
	private String head;
	/** 等级 */
	private int grade;
	/** 当前经验值 */
	private int curVal;
	/** 升到下一级的经验值 */
	private int val;
	/** 身份：2 为达人，显示三围身高体重 */
	private int identity;
	/** 三围 */
	private String bwh;
	/** 身高 */
	private String height;
	/** 体重 */
	private String weight;
	/** 文章数 */
	private int articleCount;
	/** 喜欢数 */
	private int likeCount;
	/** 关注数 */
	private int attentionCount;
	/** 粉丝数 */
	private int fansCount;
	/** 当前用户是否已关注此用户 */
	private boolean isAttention;

	public String getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getCurVal() {
		return curVal;
	}

	public void setCurVal(int curVal) {
		this.curVal = curVal;
	}

	/**
	 * val is the target for the next level and curVal the amount reached so far. For example,
	 * curVal 30 with val 100 is 30% of the way, and any ratio built from them must handle a val of
	 * 0.
	 */
	public int getVal() {
		return val;
	}

	public void setVal(int val) {
		this.val = val;
	}

	/**
	 * Compared against 2 for the expert case; other values have no special meaning here.
	 */
	public int getIdentity() {
		return identity;
	}

	public String getBwh() {
		return bwh;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public int getArticleCount() {
		return articleCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getAttentionCount() {
		return attentionCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	/**
	 * False by default, so a profile without the flag reads as not followed.
	 */
	public boolean isAttention() {
		return isAttention;
	}
}
