/*
 * Pages through a fixed list of ImageViews, loading each page's recommended image whenever the
 * page is attached to the pager.
 */
package com.selveno.qujia.common.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.common.model.Recommend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专题详情里推荐商品的ViewPager适配器。每页是一个ImageView，
 * 其tag是对应的Recommend（点击由页面设置），显示时加载推荐商品的图片。
 */
public class SpecialRecommendAdapter extends ViewPageAdapter {

	public SpecialRecommendAdapter(List<ImageView> views) {
		// No Context is passed, so the parent's mContext stays null for this adapter.
		super(null, views);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = (ImageView) super.instantiateItem(container, position);
		Object tag = imageView.getTag();
		// Pages whose tag is not a Recommend are still added, but no image is loaded into them.
		if (tag instanceof Recommend) {
			ImageLoader.getInstance().displayImage(((Recommend) tag).getImage(), imageView, ApplicationContext.options);
		}
		return imageView;
	}
}
