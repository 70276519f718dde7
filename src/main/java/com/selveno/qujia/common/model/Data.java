/*
 * Read-only home block. The layout value decides which list matters, but both lists are plain
 * fields and neither getter looks at layout, so either list may be null or empty for a given
 * layout.
 */
package com.selveno.qujia.common.model;

import java.util.List;

/**
 * 首页活动模块：layout 1/2 为活动（action），3 为推荐用户（users）
 */
public class Data {
	/** 布局 */
	private int layout;
	/** 标题条颜色（#RRGGBB） */
	private String titleColor;
	/** 模块名称 */
	private String cate;
	/** 活动项 */
	private List<Action> action;
	/** 推荐用户 */
	private List<ActionUser> users;

	public int getLayout() {
		return layout;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public String getCate() {
		return cate;
	}

	public List<Action> getAction() {
		return action;
	}

	public List<ActionUser> getUsers() {
		return users;
	}
}
