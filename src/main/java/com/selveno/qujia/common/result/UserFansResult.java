/*
 * Response holding a page of fans and the total count; its fields are private with getters only,
 * so callers cannot change them.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.User;

import java.util.List;

/**
 * 粉丝列表
 */
public class UserFansResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 粉丝 */
	private List<User> fans;

	public int getTotal() {
		return total;
	}

	public List<User> getFans() {
		return fans;
	}
}
