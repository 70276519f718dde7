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
			Stand.waitFor(() -> position(list, name) >= 0);
			list.performItemClick(null, position(list, name), 0);
		}
		Stand.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		return Shadows.shadowOf(activity).getResultIntent();
	}

	private static int position(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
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

	@Test
	public void aLevelWithoutChildrenEndsThePickAtTheLastTappedArea() {
		Intent result = pick(new Intent(), "香港特别行政区", "中西区");
		assertEquals("香港特别行政区中西区", result.getStringExtra("city"));
		assertEquals("810001", result.getStringExtra("id"));
	}
}
