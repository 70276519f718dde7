/*
 * Drives the category screen against the stub server under Robolectric. The left list holds the
 * top-level categories. The right list, behind a header row, shows the picked category's children
 * as groups whose grids hold the leaf categories. The first test follows the whole path from a
 * top-level pick to the goods-list intent, then checks the search box. The second empties the
 * server's shared category array in place and puts it back in a finally block, so later tests
 * still see the full data.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.model.Category;
import com.selveno.qujia.search.SearchActivity;
import com.selveno.qujia.shop.Gestures;
import com.selveno.qujia.shop.GoodsGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 分类：左边一级分类，右边所选分类的下级；点末级分类打开它的商品列表
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Test
	public void pickingACategoryShowsItsChildrenAndAChildOpensItsGoods() {
		// The stub server is fetched before the activity is built, so it exists when the activity
		// loads its categories during setup.
		Stand.server();
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView left = activity.findViewById(R.id.lv_category_left);
		ListView right = activity.findViewById(R.id.lv_category_right);
		// Loading is asynchronous, so neither list is read until all four top-level rows have
		// arrived.
		Stand.waitFor(() -> left.getAdapter().getCount() == 4);
		// Position 0 of the right list is the header row, so position 1 is the first child shown
		// for the default selection, before any click.
		assertEquals("餐厨", ((Category) right.getAdapter().getItem(1)).getName());

		// Clicks the second top-level row; the idle lets the resulting reload run before the
		// highlight and the right list are checked.
		left.performItemClick(left.getChildAt(1), 1, 1);
		Gestures.idle(100);
		// Only the clicked row stays activated; the row picked by default loses its highlight.
		assertTrue(left.getChildAt(1).isActivated());
		assertFalse(left.getChildAt(0).isActivated());
		HeaderViewListAdapter rows = (HeaderViewListAdapter) right.getAdapter();
		// The wrapped count leaves out the header, so the second top-level category has exactly
		// two child groups; getItem(1) on the wrapper is the first of them.
		assertEquals(2, rows.getWrappedAdapter().getCount());
		assertEquals("服装", ((Category) rows.getItem(1)).getName());

		// Child 0 of the right list is the header view, so child 1 is the first group row, and its
		// grid holds the leaf categories.
		GridView children = right.getChildAt(1).findViewById(R.id.gridview);
		assertEquals("T恤", ((Category) children.getAdapter().getItem(1)).getName());
		// A leaf cell starts the goods list and passes the leaf's id as the cateId extra.
		children.performItemClick(null, 1, 1);
		Intent list = Stand.nextStarted();
		assertEquals(GoodsGridActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("212", list.getStringExtra("cateId"));

		// The search field acts as a button that opens the search screen.
		activity.findViewById(R.id.et_search_key).performClick();
		assertEquals(SearchActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
	}

	/** 服务器答复成功但一个分类也没有：两边列表都是空的，界面照常 */
	@Test
	public void anEmptyCategoryListShowsEmptyLists() {
		// The array belongs to the shared stub server, so it is emptied in place and a deep copy
		// is kept to refill it.
		JsonArray categories = Stand.server().shop.shop.getAsJsonArray("categories");
		JsonArray saved = categories.deepCopy();
		while (categories.size() > 0) {
			categories.remove(0);
		}
		try {
			CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
			PullRefreshLayout refresh = activity.findViewById(R.id.pullRefresh);
			// With no rows to count, the test waits for the pull-refresh layout to report that
			// loading has finished.
			Stand.waitFor(() -> Gestures.loaded(refresh));
			assertEquals(0, ((ListView) activity.findViewById(R.id.lv_category_left)).getAdapter().getCount());
			assertEquals(0, ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.lv_category_right)).getAdapter())
					.getWrappedAdapter().getCount());
		} finally {
			// Restores the categories even when an assertion fails, so the other tests in the run
			// are not affected.
			categories.addAll(saved);
		}
	}
}
