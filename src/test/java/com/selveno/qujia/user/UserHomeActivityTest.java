package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.Orders;
import com.selveno.qujia.common.adapter.HomeUserAdapter;
import com.selveno.qujia.common.adapter.WordAdapter;
import com.selveno.qujia.common.model.ArticleOrLike;
import com.selveno.qujia.community.CommunityDetailActivityTest;
import com.selveno.qujia.community.SpecialDetailActivity;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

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
		Stand.waitFor(() -> adapter(list(activity, 1)) instanceof WordAdapter && text(activity, R.id.tv_username).length() > 0);
		return activity;
	}

	private static ListView list(UserHomeActivity activity, int tab) {
		int[] ids = { R.id.lv_user_community_item_1, R.id.lv_user_community_item_2, R.id.lv_user_community_item_3, R.id.lv_user_community_item_4 };
		return activity.findViewById(ids[tab - 1]);
	}

	private static Object adapter(ListView list) {
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(UserHomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 点页签，等它的列表加载完 */
	private static void tab(UserHomeActivity activity, int tab, Class<?> adapter) {
		int[] ids = { R.id.rbtn_user_community_1, R.id.rbtn_user_community_2, R.id.rbtn_user_community_3, R.id.rbtn_user_community_4 };
		activity.findViewById(ids[tab - 1]).performClick();
		Stand.waitFor(() -> adapter.isInstance(adapter(list(activity, tab))));
	}

	private static String nickname(String phone) {
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}

	@Test
	public void headerAndArticlesOfAUserWithBodyStats() {
		UserHomeActivity activity = open("13800000002", "1");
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
		while (shown.get(special).getType() != 3) {
			special++;
		}
		list.performItemClick(null, special + 1, 0); // 列表有头部
		Intent opened = Stand.nextStarted();
		assertEquals(SpecialDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(shown.get(special).getSpecialId(), opened.getStringExtra("specialId"));
		int post = shown.indexOf(shown.stream().filter(article -> article.getType() == 2).findFirst().get());
		((WordAdapter) adapter(list)).getView(post, null, list).findViewById(R.id.lbtn_share).performClick();
		assertTrue(CommunityDetailActivityTest.shared().getStringExtra(Intent.EXTRA_TEXT).startsWith("图书馆的好去处\n"));
	}

	@Test
	public void likesOfAUserWithoutBodyStats() {
		UserHomeActivity activity = open("13800000001", "2");
		assertEquals(View.GONE, activity.findViewById(R.id.tv_user_3d).getVisibility());
		tab(activity, 2, WordAdapter.class);
		List<ArticleOrLike> likes = ((WordAdapter) adapter(list(activity, 2))).getList();
		assertEquals(Stand.server().community.likesOf("2", "1").size(), likes.size());
		assertTrue(likes.size() >= 2);
	}

	@Test
	public void followFromTheHomeThenUnfollowFromTheList() {
		try {
			UserHomeActivity home = open("13800000002", "1");
			home.findViewById(R.id.iv_community_add).performClick();
			Stand.waitFor(() -> Boolean.TRUE.equals(home.findViewById(R.id.iv_community_add).getTag()));
			assertEquals(home.getString(R.string.fragment_found_attention_success), ShadowToast.getTextOfLatestToast());
			assertTrue(Stand.server().account.follows("2", "1"));
			tab(home, 4, HomeUserAdapter.class);
			assertEquals("2", ((HomeUserAdapter) adapter(list(home, 4))).getList().get(0).getUserId());
			assertEquals(View.INVISIBLE, Gestures.all(list(home, 4), R.id.iv_no_add).get(0).getVisibility()); // 自己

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

		UserHomeActivity unknown = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("userId", "999")).setup().get();
		Stand.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(unknown.findViewById(R.id.tv_username) == null);
	}
}
