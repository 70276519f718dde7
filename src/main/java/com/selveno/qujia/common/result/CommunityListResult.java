/*
 * Carries two independent lists from one reply, banner ads and communities. Gson fills each from
 * the key of the same name, and each is null when absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Banner;
import com.selveno.qujia.common.model.Community;

import java.util.List;

/**
 * 社区列表和社区页的广告
 */
public class CommunityListResult extends BaseResult {
	/** 广告 */
	private List<Banner> ads;
	/** 社区 */
	private List<Community> communities;

	public List<Banner> getAds() {
		return ads;
	}

	public List<Community> getCommunities() {
		return communities;
	}
}
