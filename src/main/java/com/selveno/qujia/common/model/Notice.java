/*
 * Read-only system notice. Its time is a millisecond value that reads 0 when the source left it
 * out.
 */
package com.selveno.qujia.common.model;

/**
 * 系统通知
 */
public class Notice {
	/** 通知 id */
	private String noticeId;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 时间（毫秒） */
	private long time;

	public String getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
