/*
 * Serializable, read-only message about a reply or assist on one of the user's posts, specials or
 * found entries; type tells which kind item_id points to.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;

/**
 * 消息：别人对我的内容的回复或点赞
 */
public class MsgReply implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 内容类型：0 帖子，1 专题，2 发现 */
	private int type;
	/** 内容 id */
	private String item_id;
	/** 内容作者 id */
	private String item_main_user;
	/** 回复 id */
	private String replyId;
	/** 回复人 id */
	private String replyUserId;
	/** 回复人昵称 */
	private String replyUserName;
	/** 回复人头像 */
	private String replyUserHead;
	/** 回复内容 */
	private String content;
	/** 时间（毫秒） */
	private long time;

	/**
	 * Returned unchecked, so values other than 0, 1 or 2 pass through unchanged.
	 */
	public int getType() {
		return type;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_main_user() {
		return item_main_user;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public String getReplyUserHead() {
		return replyUserHead;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Millisecond timestamp that reads 0 when the source gave none.
	 */
	public long getTime() {
		return time;
	}
}
