package com.selveno.qujia.common.net;

/**
 * 网络请求回调：由各基类界面和 INetProxy 实现，BaseNetHandler 在主线程上调用。
 * <p>
 * url 为创建 BaseNetHandler 时传入的请求标识；obj 除 start 外都是 Object[]：
 * success 为 {Integer code, 解析结果}，dataFailure 为 {Integer code, String 服务端消息}，
 * failure 为 {Integer HTTP 状态码, String 错误信息}。
 * 返回 true 表示已处理。
 */
public interface INetCallback {

	/** 请求开始，obj 为 null */
	boolean start(String url, Object obj);

	/** 服务端返回 code 为 0 */
	boolean success(String url, Object obj);

	/** 服务端返回 code 不为 0 */
	boolean dataFailure(String url, Object obj);

	/** 网络、HTTP 或解析失败 */
	boolean failure(String url, Object obj);
}
