/*
 * Exercises the found tab of the main screen: the newest-first found feed, the tribe feed, paging,
 * reloading after a publish, and like, praise and follow. The open helper switches to the tab and
 * waits until rows are actually laid out, because the row helpers read getChildAt(0). It also
 * drains launches the main screen made by itself. Paging tests grow the shared server map with
 * copies of an existing found, made older or newer by a time offset. They remove every id starting
 * with "old" in finally.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.FoundAdapter;
import com.selveno.qujia.community.CommunityDetailActivityTest;
import com.selveno.qujia.discover.PublishTribeActivity;
import com.selveno.qujia.shop.Gestures;
import com.selveno.qujia.user.LoginRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/**
 * 发现标签页：发现 / 部落动态，喜欢、赞、关注，发布部落图片
 */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

	/** 打开主界面的“发现”标签，等发现列表加载完 */
	private static FoundFragment open() {
		Stand.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_main_find).performClick();
		Stand.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("found") != null);
		FoundFragment fragment = (FoundFragment) main.getSupportFragmentManager().findFragmentByTag("found");
		// Waits for laid-out child views, not only an adapter, since firstRow reads the first
		// child directly.
		Stand.waitFor(() -> fragment.lvLeft.getAdapter() != null && fragment.lvLeft.getChildCount() > 0);
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// 主界面启动时打开的引导页
		}
		return fragment;
	}

	/**
	 * Unwraps the header adapter and returns found ids in display order, which lets ordering and
	 * paging be checked as plain lists.
	 */
	private static List<String> ids(android.widget.ListView list) {
		List<String> ids = new ArrayList<>();
		((FoundAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList()
				.forEach(found -> ids.add(found.getFoundId()));
		return ids;
	}

	/** 把 seed 复制成发现 id，时间比 seed 晚 offset 毫秒 */
	public static void copy(Map<String, JsonObject> founds, JsonObject seed, String id, long offset) {
		JsonObject found = seed.deepCopy();
		found.addProperty("foundId", id);
		// The offset is added to the seed's time. For example, an offset of -3 makes the copy 3 ms
		// older than the seed, and +1 makes it the newest.
		found.addProperty("time", seed.get("time").getAsLong() + offset);
		founds.put(id, found);
	}

	/** 发现列表第一行（发现 2，作者 2）里的控件 */
	private static View firstRow(FoundFragment fragment, int id) {
		return fragment.lvLeft.getChildAt(0).findViewById(id);
	}

	@Test
	public void foundFeedNewestFirst() {
		FoundFragment fragment = open();
		assertEquals(List.of("2", "1"), ids(fragment.lvLeft));
		// The publish button is hidden on the found tab; it appears only on the tribe tab.
		assertEquals(View.GONE, fragment.btnPublish.getVisibility());
		firstRow(fragment, R.id.lbtn_share).performClick();
		// The share button builds a share intent whose text includes the post content;
		// CommunityDetailActivityTest.shared() returns that intent.
		assertTrue(CommunityDetailActivityTest.shared().getStringExtra(Intent.EXTRA_TEXT).contains("今天的早餐是三明治。"));
	}

	@Test
	public void pullingUpLoadsTheNextTenFounds() {
		Map<String, JsonObject> founds = Stand.server().community.founds;
		JsonObject seed = founds.get("1");
		for (int i = 1; i <= 10; i++) {
			// Ten copies of found 1, each older than it, make twelve founds. A page holds ten, so
			// the first page is 2, 1 and old1 to old8, and pulling up adds old9 and old10.
			copy(founds, seed, "old" + i, -i);
		}
		try {
			FoundFragment fragment = open();
			assertEquals(10, ids(fragment.lvLeft).size());
			Gestures.pullUp(fragment.found_refresh_view_1, fragment.lvLeft);
			Stand.waitFor(() -> ids(fragment.lvLeft).size() == 12);
			assertEquals(List.of("old9", "old10"), ids(fragment.lvLeft).subList(10, 12));
		} finally {
			founds.keySet().removeIf(id -> id.startsWith("old"));
		}
	}

	@Test
	public void tribeTabListsTribesAndItsPublishButtonNeedsALogin() {
		FoundFragment guest = open();
		guest.rbtn2.performClick();
		Stand.waitFor(() -> guest.lvRight.getAdapter() != null);
		// The tribe tab shows only tribe entries, and the server has just one.
		assertEquals(List.of("3"), ids(guest.lvRight));
		assertEquals(View.VISIBLE, guest.btnPublish.getVisibility());
		// As a guest, publishing sends the user to login instead of the publish screen.
		guest.btnPublish.performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());

		Stand.signIn("13800000001");
		// A fresh main screen is opened after signing in so the fragment picks up the logged-in
		// state.
		FoundFragment member = open();
		member.rbtn2.performClick();
		member.btnPublish.performClick();
		Intent publish = Stand.nextStarted();
		assertEquals(PublishTribeActivity.class.getName(), publish.getComponent().getClassName());
		// The publish screen is started with type 2 for a tribe post.
		assertEquals(2, publish.getIntExtra("type", 0));
	}

	@Test
	public void publishingATribeAfterALoadMoreReloadsFromTheFirstPage() {
		Map<String, JsonObject> founds = Stand.server().community.founds;
		JsonObject seed = founds.get("3");
		for (int i = 1; i <= 12; i++) {
			// Twelve copies of tribe 3 make thirteen tribes: a first page of ten, then a second
			// page of three.
			copy(founds, seed, "old" + i, -i);
		}
		try {
			Stand.signIn("13800000001");
			FoundFragment fragment = open();
			fragment.rbtn2.performClick();
			Stand.waitFor(() -> fragment.lvRight.getAdapter() != null && ids(fragment.lvRight).size() == 10);
			Gestures.pullUp(fragment.found_refresh_view_2, fragment.lvRight);
			Stand.waitFor(() -> ids(fragment.lvRight).size() == 13);

			fragment.btnPublish.performClick();
			Intent publish = Stand.nextStarted();
			// The new tribe is put on the server before the result is delivered, and its +1 offset
			// makes it the newest.
			copy(founds, seed, "old-new", 1);
			// Delivering RESULT_OK for the publish intent makes the fragment reload its tribes.
			Shadows.shadowOf(fragment.getActivity()).receiveResult(publish, Activity.RESULT_OK, null);
			Stand.waitFor(() -> ids(fragment.lvRight).get(0).equals("old-new"));
			// After the reload, the list holds one page of ten ids with no repeats, headed by the
			// new tribe. The thirteen loaded earlier are replaced, not added to.
			assertEquals(10, ids(fragment.lvRight).size());
			assertEquals(10, new HashSet<>(ids(fragment.lvRight)).size());
		} finally {
			// Also removes "old-new", since it starts with "old".
			founds.keySet().removeIf(id -> id.startsWith("old"));
		}
	}

	@Test
	public void likePraiseAndFollowAFound() {
		Stand.signIn("13800000001");
		FoundFragment fragment = open();
		StubServer server = Stand.server();
		// Each button is clicked twice. The first click sets the row's icon and adds the entry to
		// the server's set; the second clears both, which leaves the shared server as it was.
		firstRow(fragment, R.id.lbtn_like).performClick();
		Stand.waitFor(() -> firstRow(fragment, R.id.iv_like).isSelected());
		assertTrue(server.community.likes.contains("2/2/1"));
		firstRow(fragment, R.id.lbtn_like).performClick();
		Stand.waitFor(() -> !firstRow(fragment, R.id.iv_like).isSelected());
		assertFalse(server.community.likes.contains("2/2/1"));

		firstRow(fragment, R.id.lbtn_praise).performClick();
		Stand.waitFor(() -> firstRow(fragment, R.id.iv_good).isSelected());
		assertTrue(server.community.assists.contains("2/2/1"));
		firstRow(fragment, R.id.lbtn_praise).performClick();
		Stand.waitFor(() -> !firstRow(fragment, R.id.iv_good).isSelected());

		firstRow(fragment, R.id.iv_add).performClick();
		// A follow shows the success toast and records the follow on the server.
		Stand.waitFor(() -> fragment.getString(R.string.fragment_found_attention_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.account.follows("1", "2"));
		firstRow(fragment, R.id.iv_add).performClick();
		// The second click unfollows; there is no toast to wait on, so the test waits on the
		// server state instead.
		Stand.waitFor(() -> !server.account.follows("1", "2"));
	}
}
