/*
 * One page of message notifications with the overall total, read by Gson from total and list;
 * missing keys give 0 and null.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.MsgReply;

import java.util.List;

/**
 * 回复我的/赞我的消息列表
 */
public class MsgReplyResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 消息 */
	private List<MsgReply> list;

	public int getTotal() {
		return total;
	}

	public List<MsgReply> getList() {
		return list;
	}
}
