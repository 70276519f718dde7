/*
 * Read-only product review holding the reviewer, a millisecond timestamp, three separate integer
 * scores and the text.
 */
package com.selveno.qujia.common.model;

/**
 * 商品评价
 */
public class Comments {
	/** 评价人 */
	private String commentMan;
	/** 评价时间（毫秒） */
	private long commentTime;
	/** 商品评分 */
	private int goodScore;
	/** 服务评分 */
	private int serviceScore;
	/** 物流评分 */
	private int logisticsScore;
	/** 评价内容 */
	private String text;

	public String getCommentMan() {
		return commentMan;
	}

	public long getCommentTime() {
		return commentTime;
	}

	/**
	 * The scores are plain ints with no range check, so each holds whatever value the source gave.
	 */
	public int getGoodScore() {
		return goodScore;
	}

	public int getServiceScore() {
		return serviceScore;
	}

	public int getLogisticsScore() {
		return logisticsScore;
	}

	public String getText() {
		return text;
	}
}
