/*
 * One page of private messages in list, with the overall total; missing keys give null and 0.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Reply;

import java.util.List;

/**
 * 私信列表
 */
public class ReplyResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 私信 */
	private List<Reply> list;

	public int getTotal() {
		return total;
	}

	public List<Reply> getList() {
		return list;
	}
}
