/*
 * Serves a list of fragments to a ViewPager by position, and a null list gives a count of 0.
 * FragmentPagerAdapter keeps each fragment it creates in the manager, so getItem runs only when no
 * fragment for that position is already there.
 */
package com.selveno.qujia.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * “我的”页面的两页（商城中心、个人主页）。
 * 页面由FragmentPagerAdapter以"android:switcher:&lt;pager id&gt;:&lt;position&gt;"为tag加入，MainActivity按此tag移除它们。
 */
public class MePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
