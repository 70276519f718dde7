/*
 * Response holding one page of system notices and their total count; the polling service compares
 * getTotal with the last stored total to flag new notices.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Notice;

import java.util.List;

/**
 * 系统通知列表
 */
public class SystemNoticeResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 通知 */
	private List<Notice> notices;

	public int getTotal() {
		return total;
	}

	public List<Notice> getNotices() {
		return notices;
	}
}
