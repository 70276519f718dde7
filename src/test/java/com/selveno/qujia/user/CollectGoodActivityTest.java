/*
 * Checks the collected-goods list: paging, and removing an item after it is uncollected on the
 * goods detail screen. ids reaches through the header wrapper to the GoodGridAdapter and returns
 * the loaded goods ids. Before an adapter exists it returns an empty list, so waits can poll it
 * safely. The test loads the first page, pulls up to load more, then toggles collect on the detail
 * screen and checks both the list and the server.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.GoodGridAdapter;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.shop.GoodDetailActivity;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 我收藏的商品：分页加载；在商品详情里取消收藏后从列表中去掉
 */
@RunWith(RobolectricTestRunner.class)
public class CollectGoodActivityTest {

	private static List<String> ids(CollectGoodActivity activity) {
		ListView list = activity.findViewById(R.id.content_view);
		if (list.getAdapter() == null) {
			return java.util.Collections.emptyList();
		}
		// ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added,
		// and this cast depends on that.
		GoodGridAdapter adapter = (GoodGridAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getList().stream().map(Goods::getGoodId).collect(Collectors.toList());
	}

	@Test
	public void listsCollectionsLoadsMoreAndDropsOneUncollectedInTheDetail() {
		Stand.signIn("13800000001");
		CollectGoodActivity activity = Robolectric.buildActivity(CollectGoodActivity.class).setup().get();
		// The first page holds 20 goods, and the first of them has id 9.
		Stand.waitFor(() -> ids(activity).size() == 20);
		assertEquals(View.GONE, activity.findViewById(R.id.llt_top).getVisibility());
		assertEquals("9", ids(activity).get(0));

		// llt_good_left is the left cell of the first row, so the detail intent it starts names
		// goods 9.
		activity.findViewById(R.id.llt_good_left).performClick();
		Intent detail = Stand.nextStarted();
		assertEquals("9", detail.getStringExtra("goodId"));

		// Pulling up loads the next page, which brings the total to 22 items.
		Gestures.pullUp((PullRefreshLayout) activity.findViewById(R.id.refresh_view_layout), activity.findViewById(R.id.content_view));
		Stand.waitFor(() -> ids(activity).size() == 22);

		// The detail screen is built only after paging, so the removal is checked against the full
		// 22-item list.
		GoodDetailActivity goods = Robolectric.buildActivity(GoodDetailActivity.class, detail).setup().get();
		View collect = goods.findViewById(R.id.tx_collect);
		// The collect button becomes selected once the detail screen has loaded that goods 9 is
		// collected.
		Stand.waitFor(collect::isSelected);
		collect.performClick();
		Stand.waitFor(() -> !ids(activity).contains("9"));
		assertFalse(Stand.server().shop.collects("1", "9"));
		// Collecting again puts the server state back the way it was.
		collect.performClick();
		Stand.waitFor(collect::isSelected);
		assertTrue(Stand.server().shop.collects("1", "9"));
	}
}
