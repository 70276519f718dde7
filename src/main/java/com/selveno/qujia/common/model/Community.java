/*
 * Read-only community record. Besides its own id, name, cover and description, it links to one
 * rules post through rulesName and postId.
 */
package com.selveno.qujia.common.model;

/**
 * 社区（部落）
 */
public class Community {
	/** 社区 id */
	private String communityId;
	/** 名称 */
	private String name;
	/** 封面 */
	private String cover;
	/** 简介 */
	private String des;
	/** 社区规则帖的标题 */
	private String rulesName;
	/** 社区规则帖的 id */
	private String postId;

	public String getCommunityId() {
		return communityId;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public String getDes() {
		return des;
	}

	public String getRulesName() {
		return rulesName;
	}

	public String getPostId() {
		return postId;
	}
}
