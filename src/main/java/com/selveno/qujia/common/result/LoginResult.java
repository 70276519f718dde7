/*
 * Wraps the user object read from the user key; null when the reply omits it.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.UserInfo;

/**
 * 登录/用户资料
 */
public class LoginResult extends BaseResult {
	/** 用户 */
	private UserInfo user;

	public UserInfo getUser() {
		return user;
	}
}
