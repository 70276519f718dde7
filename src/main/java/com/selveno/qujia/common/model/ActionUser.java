/*
 * Read-only profile of a recommended user, with its pictures as ImageInfo entries. Nothing in this
 * class updates the follow flag.
 */
package com.selveno.qujia.common.model;

import java.util.List;

/**
 * 首页“遇见”模块里推荐的用户
 */
public class ActionUser {
	/** 用户 id */
	private String userId;
	/** 昵称 */
	private String username;
	/** 头像地址 */
	private String head;
	/** 个性签名 */
	private String mood;
	/** 等级 */
	private int level;
	/** 当前用户是否已关注 */
	private boolean isAttention;
	/** 展示的图片（image、imageName） */
	private List<ImageInfo> images;

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getHead() {
		return head;
	}

	public String getMood() {
		return mood;
	}

	public int getLevel() {
		return level;
	}

	public boolean isAttention() {
		return isAttention;
	}

	/**
	 * Hands out the stored list itself, so a caller that changes it also changes this object's
	 * images.
	 */
	public List<ImageInfo> getImages() {
		return images;
	}
}
