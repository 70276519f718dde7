/*
 * Combines the community header object, the total post count and one page of posts, all read by
 * Gson from keys named like the fields; missing keys leave null or 0.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Community;
import com.selveno.qujia.common.model.Post;

import java.util.List;

/**
 * 社区的帖子列表
 */
public class CommunityPostListResult extends BaseResult {
	/** 社区信息 */
	private Community community;
	/** 总条数 */
	private int total;
	/** 帖子 */
	private List<Post> list;

	public Community getCommunity() {
		return community;
	}

	public int getTotal() {
		return total;
	}

	public List<Post> getList() {
		return list;
	}
}
