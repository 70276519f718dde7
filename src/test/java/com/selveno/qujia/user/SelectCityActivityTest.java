/*
 * Drives SelectCityActivity under Robolectric by tapping area names in its one list, level by
 * level. It checks the joined name in the city extra and the last level's code in the id extra
 * that the activity hands back. Every tap first waits for its name to show up in the adapter,
 * because each level's list arrives after the previous tap.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.model.Area;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * 选择地区：省、市、区逐级加载，选到第三级或下一级为空时返回连起来的名称与最后一级的 id
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	/** 在地址详情打开的选择界面（不带参数）中逐级点选，返回它交回的结果 */
	static Intent pick(Intent started, String... names) {
		Stand.server();
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class, started).setup().get();
		ListView list = activity.findViewById(R.id.list_city);
		for (String name : names) {
			// With no header on this list, the adapter index found by name is also the position
			// given to performItemClick.
			Stand.waitFor(() -> position(list, name) >= 0);
			list.performItemClick(null, position(list, name), 0);
		}
		Stand.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		return Shadows.shadowOf(activity).getResultIntent();
	}

	private static int position(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		// Gives the first index whose Area name matches, or -1 while the adapter is null or lacks
		// the name; the waits poll for exactly that.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (name.equals(((Area) adapter.getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void picksProvinceCityAndDistrict() {
		Intent result = pick(new Intent(), "广东省", "深圳市", "南山区");
		assertEquals("广东省深圳市南山区", result.getStringExtra("city"));
		assertEquals("440305", result.getStringExtra("id"));
	}

	/** 下一级没有加载成功时，点选的地区不算数，再点另一个地区从它开始 */
	@Test
	public void aFailedLevelDoesNotCountTheTappedArea() {
		Stand.server();
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list_city);
		Stand.waitFor(() -> position(list, "广东省") >= 0);
		String port = System.getProperty("http.proxyPort");
		// Port 1 is in force only around the tap on 广东省, so that level's request fails; the
		// finally restores the previous value for the taps after it.
		System.setProperty("http.proxyPort", "1");
		try {
			list.performItemClick(null, position(list, "广东省"), 0);
			Stand.waitFor(() -> activity.getString(R.string.loading_dialog_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The first tap on 北京市 hits the province list, which is still shown after the failure.
		// Once 广东省 is gone, the second tap picks 北京市 from the next level, so the result names it
		// twice and never 广东省.
		list.performItemClick(null, position(list, "北京市"), 0);
		Stand.waitFor(() -> position(list, "广东省") < 0);
		list.performItemClick(null, position(list, "北京市"), 0);
		Stand.waitFor(() -> position(list, "朝阳区") >= 0);
		list.performItemClick(null, position(list, "朝阳区"), 0);
		Stand.waitFor(activity::isFinishing);
		assertEquals("北京市北京市朝阳区", Shadows.shadowOf(activity).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void aLevelWithoutChildrenEndsThePickAtTheLastTappedArea() {
		Intent result = pick(new Intent(), "香港特别行政区", "中西区");
		assertEquals("香港特别行政区中西区", result.getStringExtra("city"));
		assertEquals("810001", result.getStringExtra("id"));
	}
}
