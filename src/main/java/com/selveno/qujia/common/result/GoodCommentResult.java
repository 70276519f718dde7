/*
 * A page of product reviews with the overall total and four float scores: overall, goods, service
 * and logistics. Gson reads all of them from keys named like the fields. A score missing from the
 * reply stays 0.0, the same as a real zero.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Comments;

import java.util.List;

/**
 * 商品评价列表和评分汇总（0-5 分）
 */
public class GoodCommentResult extends BaseResult {
	/** 总条数 */
	private int total;
	/** 综合评分 */
	private float synthesize;
	/** 商品评分 */
	private float goodSynthesize;
	/** 服务评分 */
	private float serviceSynthesize;
	/** 物流评分 */
	private float logisticsSynthesize;
	/** 评价 */
	private List<Comments> comments;

	public int getTotal() {
		return total;
	}

	public float getSynthesize() {
		return synthesize;
	}

	public float getGoodSynthesize() {
		return goodSynthesize;
	}

	public float getServiceSynthesize() {
		return serviceSynthesize;
	}

	public float getLogisticsSynthesize() {
		return logisticsSynthesize;
	}

	public List<Comments> getComments() {
		return comments;
	}
}
