/*
 * Home banners read by Gson from the banners key; the list is null if the key is absent.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Banner;

import java.util.List;

/**
 * 首页广告
 */
public class HomeBannerResult extends BaseResult {
	/** 广告 */
	private List<Banner> banners;

	public List<Banner> getBanners() {
		return banners;
	}
}
