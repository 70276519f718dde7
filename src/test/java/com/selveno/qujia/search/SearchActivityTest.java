/*
 * Tests the search screen: five hot keywords from the stub server, typed keywords submitted with
 * Enter, and the history list on the second tab. open waits until all five hot keywords are
 * listed. enter types a key and sends a full Enter press, and history switches tabs and returns
 * the history list. Every search opens GoodsGridActivity with the keyword in the "key" extra.
 */
package com.selveno.qujia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.shop.GoodsGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 搜索：热门关键字、输入关键字搜索、本地搜索历史（保存、打开、删除）
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private static SearchActivity open() {
		Stand.server();
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView hot = activity.findViewById(R.id.lv_search);
		// The keywords load asynchronously, so the test waits for both the adapter and all five
		// items.
		Stand.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 5);
		return activity;
	}

	private static void enter(SearchActivity activity, String key) {
		EditText input = activity.findViewById(R.id.et_search_key);
		input.setText(key);
		// Both the down and the up event are sent, so the test can check that one press starts
		// only one search.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static ListView history(SearchActivity activity) {
		activity.findViewById(R.id.rbtn_search_2).performClick();
		return activity.findViewById(R.id.lv_history);
	}

	@Test
	public void hotKeywordOpensTheGoodsListAndIsRemembered() {
		SearchActivity activity = open();
		ListView hot = activity.findViewById(R.id.lv_search);
		// Item 1 is "卫衣", so clicking position 1 searches for it.
		assertEquals("卫衣", hot.getAdapter().getItem(1));
		hot.performItemClick(null, 1, 1);
		Intent list = Stand.nextStarted();
		assertEquals(GoodsGridActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("卫衣", list.getStringExtra("key"));

		ListView history = history(activity);
		// The clicked hot keyword has been saved as the only history entry.
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		assertEquals("卫衣", Stand.nextStarted().getStringExtra("key"));
	}

	@Test
	public void typedKeywordSearchesNewestFirstAndHistoryCanBeDeleted() {
		SearchActivity activity = open();
		// An empty key raises a toast and starts nothing.
		enter(activity, "");
		assertEquals(activity.getString(R.string.activity_search_content_is_null), ShadowToast.getTextOfLatestToast());
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());

		enter(activity, "耳机");
		assertEquals("耳机", Stand.nextStarted().getStringExtra("key"));
		// 一次按键（按下与抬起）只打开一次商品列表
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		enter(activity, "香薰");
		Stand.nextStarted();
		// Searching "耳机" again leaves 2 entries, not 3, with "耳机" first, so a repeated key moves
		// to the front instead of being added twice.
		enter(activity, "耳机");
		Stand.nextStarted();

		ListView history = history(activity);
		assertEquals(2, history.getAdapter().getCount());
		// The row is built straight from the adapter, so its views can be read and clicked without
		// laying out the list.
		android.view.View first = history.getAdapter().getView(0, null, history);
		assertEquals("耳机", ((android.widget.TextView) first.findViewById(R.id.tv_name)).getText().toString());
		// The row's delete icon removes "耳机", leaving 1 entry, and the remaining entry is not
		// "耳机".
		first.findViewById(R.id.iv_delete).performClick();
		assertEquals(1, history.getAdapter().getCount());
		assertFalse(((com.selveno.qujia.common.model.Search) history.getAdapter().getItem(0)).getKey().equals("耳机"));
	}
}
