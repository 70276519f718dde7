/*
 * Response for a user's home page holding an article list, a like list and a single total; both
 * lists use the same element type and share that one total field.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.ArticleOrLike;

import java.util.List;

/**
 * 用户主页的文章/喜欢列表
 */
public class UserArticleOrLikeResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 文章 */
	private List<ArticleOrLike> articles;
	/** 喜欢 */
	private List<ArticleOrLike> likes;

	public int getTotal() {
		return total;
	}

	public List<ArticleOrLike> getArticles() {
		return articles;
	}

	public List<ArticleOrLike> getLikes() {
		return likes;
	}
}
