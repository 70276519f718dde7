/*
 * Flash-sale round. Server fields are read-only, and status is the one value the client sets,
 * based on the round's times.
 */
package com.selveno.qujia.common.model;

/**
 * 限时抢购的一个场次
 */
public class Limit {
	/** 场次 id */
	private String limitId;
	/** 开始时间（yyyy-MM-dd HH:mm:ss） */
	private String startTime;
	/** 结束时间（yyyy-MM-dd HH:mm:ss） */
	private String endTime;
	/** 提示（HTML） */
	private String tip;
	/** 首页展示的商品图 */
	private String goodImage;
	/** 距结束的秒数（首页） */
	private int countdown;
	/** 场次状态（客户端按时间计算） */
	private int status;

	public String getLimitId() {
		return limitId;
	}

	/**
	 * Start and end times stay strings, so any comparison first needs them parsed in the given
	 * pattern.
	 */
	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTip() {
		return tip;
	}

	public String getGoodImage() {
		return goodImage;
	}

	public int getCountdown() {
		return countdown;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
