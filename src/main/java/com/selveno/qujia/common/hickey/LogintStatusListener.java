package com.selveno.qujia.common.hickey;

/**
 * 登录状态监听
 */
public interface LogintStatusListener {

	/** 用户登录 */
	void login();

	/** 用户退出登录 */
	void logout();
}
