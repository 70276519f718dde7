/*
 * Adds no behaviour of its own; paging over the given views is inherited whole from
 * ViewPageAdapter through its constructor.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 首页“每日遇见”用户卡片的ViewPager适配器，每个用户一页
 */
public class MeetPageAdapter extends ViewPageAdapter {

	public MeetPageAdapter(Context context, List<View> views) {
		super(context, views);
	}
}
