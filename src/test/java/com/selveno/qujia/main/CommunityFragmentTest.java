/*
 * Checks the community tab of the main screen against the stub server. The open helper builds the
 * main activity, switches to the tab, waits for the asynchronously added fragment and its first
 * list, then drains the queue of started activities. After that, each Stand.nextStarted call
 * returns only intents caused by the test. The tests then cover the community list with its ad
 * pager, the specials tab with its newest-first order, and paging of specials. For paging, twenty
 * extra specials are seeded into the shared server map and removed again afterwards.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.CommunityAdapter;
import com.selveno.qujia.common.adapter.SpecialAdapter;
import com.selveno.qujia.community.CommunityDetailActivity;
import com.selveno.qujia.community.SpecialDetailActivity;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

/**
 * 社区标签页：社区列表与广告，专题列表
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

	/** 打开主界面的“社区”标签，等社区列表加载完 */
	private static CommunityFragment open() {
		Stand.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment is added under the tag "area" after the click, not at once, so the next
		// line polls for it.
		main.findViewById(R.id.tv_main_area).performClick();
		Stand.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("area") != null);
		CommunityFragment fragment = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("area");
		Stand.waitFor(() -> fragment.lvLeft.getAdapter() != null);
		// Empties the started-activity queue so later assertions on Stand.nextStarted never pick
		// up an activity the main screen launched on its own.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// 主界面启动时打开的引导页
		}
		return fragment;
	}

	@Test
	public void listsTheCommunitiesUnderTheAdsAndOpensOne() {
		CommunityFragment fragment = open();
		CommunityAdapter communities = (CommunityAdapter) ((HeaderViewListAdapter) fragment.lvLeft.getAdapter()).getWrappedAdapter();
		// Three communities come back, and the wrapped adapter exposes them directly, without the
		// header row.
		assertEquals(3, communities.getCount());
		assertEquals("校园", communities.getList().get(0).getName());
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.viewPager).getVisibility());
		// The ad pager is shown, and its two indicator dots match the number of ads.
		assertEquals(2, ((LinearLayout) fragment.getView().findViewById(R.id.lltPoints)).getChildCount());

		// The list has a header, so position 2 is the second community, whose id is 28.
		fragment.lvLeft.performItemClick(null, 2, 0);
		Intent detail = Stand.nextStarted();
		assertEquals(CommunityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("28", detail.getStringExtra("communityId"));
	}

	@Test
	public void specialsLoadOnTheirTabNewestFirst() {
		CommunityFragment fragment = open();
		// The specials list loads only when its tab is chosen, and the page view moves to page 1.
		fragment.rbtn2.performClick();
		Stand.waitFor(() -> fragment.lvRight.getAdapter() != null);
		SpecialAdapter specials = (SpecialAdapter) ((HeaderViewListAdapter) fragment.lvRight.getAdapter()).getWrappedAdapter();
		assertEquals(2, specials.getCount());
		assertEquals("宿舍改造指南", specials.getItem(0).getTitle());
		assertEquals(1, fragment.viewpage.getCurrentItem());

		// Position 1 skips the header and opens the newest special, which the detail intent
		// carries as specialId 1.
		fragment.lvRight.performItemClick(null, 1, 0);
		Intent detail = Stand.nextStarted();
		assertEquals(SpecialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("specialId"));
	}

	@Test
	public void pullingUpLoadsTheNextTwentySpecials() {
		Map<String, JsonObject> specials = Stand.server().community.specials;
		JsonObject seed = specials.get("1");
		// Each copy of special 1 is i milliseconds older, so the copies sort behind the originals:
		// old1 first, old20 last.
		for (int i = 1; i <= 20; i++) {
			JsonObject special = seed.deepCopy();
			special.addProperty("specialId", "old" + i);
			special.addProperty("title", "旧专题" + i);
			special.addProperty("time", seed.get("time").getAsLong() - i);
			specials.put("old" + i, special);
		}
		try {
			CommunityFragment fragment = open();
			fragment.rbtn2.performClick();
			// The ListView count includes header rows, so a count above 20 means the full first
			// page of 20 specials has been bound.
			Stand.waitFor(() -> fragment.lvRight.getAdapter() != null && fragment.lvRight.getCount() > 20);
			SpecialAdapter shown = (SpecialAdapter) ((HeaderViewListAdapter) fragment.lvRight.getAdapter()).getWrappedAdapter();
			assertEquals(20, shown.getCount());
			// Pulling up asks for the next page and appends it to the same adapter. With 22
			// specials in all, the second page holds only the two oldest, old19 and old20.
			Gestures.pullUp(fragment.layout2, fragment.lvRight);
			Stand.waitFor(() -> shown.getCount() == 22);
			assertEquals("旧专题19", shown.getItem(20).getTitle());
			assertEquals("旧专题20", shown.getItem(21).getTitle());
		} finally {
			// Removes the seeded copies from the shared map, even after a failure.
			specials.keySet().removeIf(id -> id.startsWith("old"));
		}
	}
}
