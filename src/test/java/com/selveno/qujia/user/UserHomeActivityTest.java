/*
 * Opens UserHomeActivity under Robolectric for the userId extra, either signed in by phone number
 * or as a guest. It checks the header, the four tab lists, following and unfollowing, and recovery
 * after failed loads. In these helpers tabs are numbered 1 to 4: list() and tab() map a number to
 * its ListView and radio button, and adapter() unwraps the header wrapper. Expected values come
 * from the data behind Stand.server(); some tests grow or break that data and restore it in
 * finally blocks. Phone 13800000002 is user 2 and 13800000001 is user 1, as the follow and
 * nickname checks show.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.Orders;
import com.selveno.qujia.common.adapter.HomeUserAdapter;
import com.selveno.qujia.common.adapter.WordAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.model.ArticleOrLike;
import com.selveno.qujia.community.CommunityDetailActivityTest;
import com.selveno.qujia.community.SpecialDetailActivity;
import com.selveno.qujia.main.FoundFragmentTest;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户主页（头像等处打开，extra userId）：头部资料与计数、动态 / 喜欢 / 关注 / 粉丝四个列表，关注与取消关注
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

	/** 以 viewer 登录（null 为未登录）打开 userId 的主页，等动态列表加载完 */
	private static UserHomeActivity open(String viewer, String userId) {
		if (viewer != null) {
			Stand.signIn(viewer);
		}
		Stand.server();
		UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("userId", userId)).setup().get();
		// open returns only once both the username and the first tab's WordAdapter are in place,
		// so callers can read either at once.
		Stand.waitFor(() -> adapter(list(activity, 1)) instanceof WordAdapter && text(activity, R.id.tv_username).length() > 0);
		return activity;
	}

	private static ListView list(UserHomeActivity activity, int tab) {
		// Tab numbers are 1-based: 0 or anything above 4 throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.lv_user_community_item_1, R.id.lv_user_community_item_2, R.id.lv_user_community_item_3, R.id.lv_user_community_item_4 };
		return activity.findViewById(ids[tab - 1]);
	}

	private static Object adapter(ListView list) {
		// The lists carry header views, so ListView wraps their adapters in a
		// HeaderViewListAdapter. This returns the wrapped adapter, or null before one is set, so
		// the waits can poll during loading.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(UserHomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 点页签，等它的列表加载完 */
	private static void tab(UserHomeActivity activity, int tab, Class<?> adapter) {
		int[] ids = { R.id.rbtn_user_community_1, R.id.rbtn_user_community_2, R.id.rbtn_user_community_3, R.id.rbtn_user_community_4 };
		activity.findViewById(ids[tab - 1]).performClick();
		// Only the adapter's class is checked, not its rows, so callers that need loaded items
		// wait on the count afterwards.
		Stand.waitFor(() -> adapter.isInstance(adapter(list(activity, tab))));
	}

	private static String nickname(String phone) {
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}

	@Test
	public void headerAndArticlesOfAUserWithBodyStats() {
		UserHomeActivity activity = open("13800000002", "1");
		// Each pair of arguments is the page's user, then the signed-in viewer, as open was
		// called: here user 1 seen by user 2.
		int articles = Stand.server().community.articlesOf("1", "2").size();
		assertEquals(nickname("13800000001"), text(activity, R.id.tv_username));
		assertEquals("Level 3", text(activity, R.id.tv_item_level));
		assertEquals("84/62/88", text(activity, R.id.tv_user_3d));
		assertEquals("165cm / 50kg", text(activity, R.id.tv_user_height));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_community_add).getVisibility());
		assertEquals("动态 " + articles, text(activity, R.id.rbtn_user_community_1));
		assertEquals("喜欢 " + Stand.server().community.likesOf("1", "2").size(), text(activity, R.id.rbtn_user_community_2));

		ListView list = list(activity, 1);
		Stand.waitFor(() -> ((WordAdapter) adapter(list)).getList().size() == articles);
		List<ArticleOrLike> shown = ((WordAdapter) adapter(list)).getList();
		int special = 0;
		// Walks to the first item of type 3, the kind that opens SpecialDetailActivity with its
		// specialId. If the data holds none, get throws IndexOutOfBoundsException.
		while (shown.get(special).getType() != 3) {
			special++;
		}
		list.performItemClick(null, special + 1, 0); // 列表有头部
		Intent opened = Stand.nextStarted();
		assertEquals(SpecialDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(shown.get(special).getSpecialId(), opened.getStringExtra("specialId"));
		// The share button is clicked on a row built straight from the adapter for the first type
		// 2 item. No tap on the list is needed for this.
		int post = shown.indexOf(shown.stream().filter(article -> article.getType() == 2).findFirst().get());
		((WordAdapter) adapter(list)).getView(post, null, list).findViewById(R.id.lbtn_share).performClick();
		assertTrue(CommunityDetailActivityTest.shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("图书馆的好去处\n"));
	}

	@Test
	public void likesOfAUserWithoutBodyStats() {
		UserHomeActivity activity = open("13800000001", "2");
		assertEquals(View.GONE, activity.findViewById(R.id.tv_user_3d).getVisibility());
		int likes = Stand.server().community.likesOf("2", "1").size();
		assertTrue(likes >= 2);
		tab(activity, 2, WordAdapter.class); // 页签先放着空的占位列表，等回答填上
		Stand.waitFor(() -> ((WordAdapter) adapter(list(activity, 2))).getList().size() == likes);
	}

	@Test
	public void followFromTheHomeThenUnfollowFromTheList() {
		// The finally runs even if an assertion fails. It posts to the follow endpoint with type 0
		// for user 2 and friend 1, so the shared server data is not left holding this test's
		// follow.
		try {
			UserHomeActivity home = open("13800000002", "1");
			home.findViewById(R.id.iv_community_add).performClick();
			// A Boolean.TRUE tag on the follow button marks a finished follow; the toast and
			// follows("2", "1") then confirm it on both sides.
			Stand.waitFor(() -> Boolean.TRUE.equals(home.findViewById(R.id.iv_community_add).getTag()));
			assertEquals(home.getString(R.string.fragment_found_attention_success), ShadowToast.getTextOfLatestToast());
			assertTrue(Stand.server().account.follows("2", "1"));
			tab(home, 4, HomeUserAdapter.class);
			assertEquals("2", ((HomeUserAdapter) adapter(list(home, 4))).getList().get(0).getUserId());
			assertEquals(View.INVISIBLE, Gestures.all(list(home, 4), R.id.iv_no_add).get(0).getVisibility()); // 自己

			// A second activity opens the viewer's own page. Its following tab lists user 1 as
			// followed, and tapping that row's button removes the follow in the server data.
			UserHomeActivity mine = open("13800000002", "2");
			tab(mine, 3, HomeUserAdapter.class);
			assertTrue(((HomeUserAdapter) adapter(list(mine, 3))).getList().get(0).isAttention());
			Gestures.all(list(mine, 3), R.id.iv_no_add).get(0).performClick();
			Stand.waitFor(() -> mine.getString(R.string.fragment_found_attention_fail).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Stand.server().account.follows("2", "1"));
		} finally {
			Orders.post("/api/user/userAttention.api", "userId", "2", "friendId", "1", "type", "0");
		}
	}

	@Test
	public void guestsMustLogInToFollowAndAnUnknownUserShowsTheError() {
		UserHomeActivity home = open(null, "1");
		home.findViewById(R.id.iv_community_add).performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		assertFalse(Stand.server().account.follows("", "1"));

		// User 999 is absent from the server data, so the page toasts 用户不存在 and has no tv_username
		// view at all.
		UserHomeActivity unknown = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("userId", "999")).setup().get();
		Stand.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(unknown.findViewById(R.id.tv_username) == null);
	}

	/** 页签列表里每条的类型与 id */
	private static List<String> keys(ListView list) {
		List<String> keys = new ArrayList<>();
		for (ArticleOrLike item : ((WordAdapter) adapter(list)).getList()) {
			// Each key joins type, foundId, postId and specialId, so counting distinct keys
			// exposes any row loaded twice.
			keys.add(item.getType() + "/" + item.getFoundId() + "/" + item.getPostId() + "/" + item.getSpecialId());
		}
		return keys;
	}

	/** 动态翻了两页后加载更多失败：不显示失败状态，再上拉接着加载第三页，没有重复 */
	@Test
	public void aFailedLoadMoreOfArticlesResumesAfterTheLastPage() {
		Map<String, JsonObject> founds = Stand.server().community.founds;
		JsonObject seed = founds.get("1"); // 用户 1 的发现
		// Forty-five copies of the seed, ids home1 to home45, give the tab enough rows for three
		// pages. The waits on 20 and then 40 rows assume pages of 20.
		for (int i = 1; i <= 45; i++) {
			FoundFragmentTest.copy(founds, seed, "home" + i, -i);
		}
		try {
			UserHomeActivity activity = open("13800000002", "1");
			int articles = Stand.server().community.articlesOf("1", "2").size();
			View status = activity.findViewById(R.id.llt_empty_container);
			ListView list = list(activity, 1);
			PullRefreshLayout refresh = activity.findViewById(R.id.user_community_refresh_view_1);
			Stand.waitFor(() -> keys(list).size() == 20);
			Gestures.pullUp(refresh, list);
			Stand.waitFor(() -> keys(list).size() == 40);

			JsonObject broken = seed.deepCopy();
			broken.remove("time"); // 服务器出错，答复不是 JSON
			founds.put("home-broken", broken);
			// This pull-up reaches the broken record and fails. Removing the record right after
			// lets the next pull-up succeed, and a failed load-more must leave the status
			// container GONE.
			Gestures.pullUp(refresh, list);
			Stand.waitFor(() -> activity.getString(R.string.loading_dialog_fail).equals(ShadowToast.getTextOfLatestToast()));
			founds.remove("home-broken");
			assertEquals(View.GONE, status.getVisibility());

			Gestures.pullUp(refresh, list);
			// The wait ends on the first count that reaches the total. The idle then gives a late
			// or repeated page time to land, so the exact size and the distinct-key checks catch
			// duplicates.
			Stand.waitFor(() -> keys(list).size() >= articles);
			Gestures.idle(100);
			assertEquals(articles, keys(list).size());
			assertEquals(articles, new HashSet<>(keys(list)).size());
		} finally {
			// Clears home1 to home45 and home-broken, however far the test got.
			founds.keySet().removeIf(id -> id.startsWith("home"));
		}
	}

	/** 喜欢列表第一次加载失败，切到动态再切回来：显示加载失败，下拉重新加载 */
	@Test
	public void aTabWhoseFirstLoadFailedShowsTheFailureWhenShownAgain() {
		UserHomeActivity activity = open("13800000001", "2");
		// 动态列表先加载完（坏记录也会让它的请求出错）
		Stand.waitFor(() -> !keys(list(activity, 1)).isEmpty());
		Set<String> likes = Stand.server().community.likes;
		String broken = "x/0/2"; // 坏记录：服务器出错，答复不是 JSON
		likes.add(broken);
		try {
			activity.findViewById(R.id.rbtn_user_community_2).performClick();
			Stand.waitFor(() -> activity.getString(R.string.loading_dialog_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			likes.remove(broken);
		}
		View status = activity.findViewById(R.id.llt_empty_container);
		// The status container follows the shown tab: it hides on tab 1, whose load worked, and
		// shows again on tab 2, whose first load failed.
		activity.findViewById(R.id.rbtn_user_community_1).performClick();
		assertEquals(View.GONE, status.getVisibility());
		activity.findViewById(R.id.rbtn_user_community_2).performClick();
		assertEquals(View.VISIBLE, status.getVisibility());

		// With the broken record gone, a pull-down on tab 2 reloads it. The full like count and a
		// hidden status container show that the tab recovered.
		Gestures.pullDown(activity.findViewById(R.id.user_community_refresh_view_2));
		int expected = Stand.server().community.likesOf("2", "1").size();
		Stand.waitFor(() -> keys(list(activity, 2)).size() == expected);
		assertEquals(View.GONE, status.getVisibility());
	}

	/** 用户资料没加载出来（用户不存在）时登录：主页重新请求资料 */
	@Test
	public void aHomeWhoseUserInfoFailedReloadsAfterALogin() {
		Stand.server();
		ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class,
				new Intent().putExtra("userId", "999")).setup();
		Stand.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The toast count taken here lets the last wait tell a new 用户不存在 toast from the one
		// already shown.
		int toasts = ShadowToast.shownToastCount();
		// The login broadcast arrives while the page is paused, and the page resumes only after
		// the idle. User 999 still does not exist, so a new info request repeats the same toast
		// text.
		home.pause();
		Stand.signIn("13800000002");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BaseActivity.ACTION_LOGIN));
		Gestures.idle(100);
		home.resume();
		Stand.waitFor(() -> ShadowToast.shownToastCount() > toasts && "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
