package com.selveno.qujia.common.broadcast;

/**
 * 状态变化广播的操作类型（点赞、喜欢、评论、关注、收藏），
 * 随广播发出，由各界面的 onStatusChange 按类型刷新对应条目。
 */
public enum OperateType {
	/** 发现：点赞 */
	FOUND_ASSIST,
	/** 发现：评论数 */
	FOUND_COMMENT,
	/** 发现：喜欢 */
	FOUND_LIKE,
	/** 商品：收藏 */
	GOOD_COLLECT,
	/** 帖子：点赞 */
	POST_ASSIST,
	/** 帖子：评论数 */
	POST_COMMENT,
	/** 帖子：喜欢 */
	POST_LIKE,
	/** 专题：点赞 */
	SPECIAL_ASSIST,
	/** 专题：评论数 */
	SPECIAL_COMMENT,
	/** 专题：喜欢 */
	SPECIAL_LIKE,
	/** 用户：关注 */
	USER_ATTENTION
}
