/*
 * One page of replies plus the overall total; total defaults to 0 and replys to null when the
 * reply omits them.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Reply;

import java.util.List;

/**
 * 评论列表（帖子、发现、专题）
 */
public class CommentResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 评论 */
	private List<Reply> replys;

	public int getTotal() {
		return total;
	}

	public List<Reply> getReplys() {
		return replys;
	}
}
