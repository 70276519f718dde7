package com.selveno.qujia.common.base;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数，由 Params 的各个方法构造，交给 HttpUtils_2 发送
 */
public class BaseParams extends RequestParams {

	private static final long serialVersionUID = 1L;

	public BaseParams() {
		// Starts with no parameters; callers add each key before sending.
		super();
	}
}
