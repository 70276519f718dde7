/*
 * Serves a fixed list of prebuilt pages to a ViewPager. Each page's key object is the View itself,
 * which is why isViewFromObject compares by identity and destroyItem casts the key back to a View.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 固定页面的ViewPager适配器：每一页就是列表中的一个View，
 * instantiateItem把第position个View加入容器，destroyItem把它移除。
 */
public class ViewPageAdapter extends PagerAdapter {

	protected Context mContext;
	/**
	 * Held by reference; a null list gives zero pages.
	 */
	protected List<? extends View> views;

	public ViewPageAdapter(Context context, List<? extends View> views) {
		this.mContext = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// 同一个View只能有一个父容器
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Returning the view makes it the key that destroyItem later receives and removes.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
