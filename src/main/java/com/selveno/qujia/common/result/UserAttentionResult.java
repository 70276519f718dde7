/*
 * Response holding a page of followed users and the total count; getUsers returns the stored list
 * itself, not a copy.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.User;

import java.util.List;

/**
 * 关注列表
 */
public class UserAttentionResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 关注的用户 */
	private List<User> users;

	public int getTotal() {
		return total;
	}

	public List<User> getUsers() {
		return users;
	}
}
