/*
 * Checks the home (shop) tab of the main screen. The open helper sets the home-guide flag so the
 * guide does not launch. It then waits for three modules, a visible limit-sale block and four
 * banner dots. Tests read module titles and refresh with a pull-down, checking that no modules are
 * added twice. They also follow banners, tiles and fixed entries to their intents, and change
 * server data by removing a limit action or adding a follow, which is undone afterwards.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.community.PostDetailActivity;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 首页（商城）：广告、限时抢购模块、活动模块与推荐用户；广告与活动打开商品或商品列表；固定入口；关注推荐用户
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

	/** 打开主界面（首页是默认标签）并等三个模块都加载完 */
	private static MainActivity open() {
		Stand.server();
		// Marks the home guide as seen, so its launch does not take the first place in the
		// started-activity queue.
		LConfigUtils.setBoolean(RuntimeEnvironment.getApplication(), "config.guide", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All three conditions must hold, because the modules, the limit block and the banners
		// each load separately.
		Stand.waitFor(() -> modules(activity).getChildCount() == 3
				&& activity.findViewById(R.id.p_main_item_1).getVisibility() == View.VISIBLE
				&& ((LinearLayout) activity.findViewById(R.id.lltPoints)).getChildCount() == 4);
		return activity;
	}

	private static LinearLayout modules(MainActivity activity) {
		return activity.findViewById(R.id.llt_container);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent started(View view) {
		// Clicks the view and returns the intent it started.
		view.performClick();
		return Stand.nextStarted();
	}

	@Test
	public void homeShowsBannersLimitModuleAndModulesAndRefreshesWithoutRepeats() {
		MainActivity activity = open();
		assertEquals("品牌特卖", text(activity.getWindow().getDecorView(), R.id.tx_one_one_title));
		assertEquals("新鲜好货", text(activity.getWindow().getDecorView(), R.id.tx_one_two_title));
		assertEquals("热门推荐", text(modules(activity).getChildAt(0), R.id.tx_one_cate));
		assertEquals("免费送", text(modules(activity).getChildAt(0), R.id.tx_one_title1));
		// The second module lays out two left-hand items.
		assertEquals(2, Gestures.all(modules(activity).getChildAt(1), R.id.llt_left).size());
		List<View> names = Gestures.all(modules(activity).getChildAt(2), R.id.tx_user_name);
		assertEquals("趣家小编", ((TextView) names.get(0)).getText().toString());

		PullRefreshLayout refresh = activity.findViewById(R.id.refresh_view);
		Gestures.pullDown(refresh);
		// Looks through all views in the refresh layout for the success label to know the
		// pull-down has finished.
		Stand.waitFor(() -> Gestures.all(refresh, View.NO_ID).stream()
				.anyMatch(v -> v instanceof TextView && "刷新成功".contentEquals(((TextView) v).getText())));
		Stand.waitFor(() -> modules(activity).getChildCount() == 3);
		// After the count is back to three, an extra idle gives any late duplicate responses time
		// to land, so the next assertion catches repeats.
		Gestures.idle(100);
		assertEquals(3, modules(activity).getChildCount());
		assertEquals("热门推荐", text(modules(activity).getChildAt(0), R.id.tx_one_cate));
	}

	@Test
	public void bannersTilesAndFixedEntriesOpenTheirScreens() {
		MainActivity activity = open();
		AdapterView<?> banner = activity.findViewById(R.id.viewPager);
		// Banner positions map to different targets: 0 opens a goods detail, 5 a keyword list of
		// type 1, 2 a special and 3 a post.
		banner.performItemClick(null, 0, 0);
		Intent goods = Stand.nextStarted();
		assertEquals("com.selveno.qujia.shop.GoodDetailActivity", goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goodId"));
		banner.performItemClick(null, 5, 5);
		Intent keyword = Stand.nextStarted();
		assertEquals(1, keyword.getIntExtra("type", 0));
		assertEquals("免费送", keyword.getStringExtra("key"));
		banner.performItemClick(null, 2, 2);
		Intent special = Stand.nextStarted();
		assertEquals("com.selveno.qujia.community.SpecialDetailActivity", special.getComponent().getClassName());
		assertEquals("1", special.getStringExtra("specialId"));
		banner.performItemClick(null, 3, 3);
		Intent post = Stand.nextStarted();
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		// Builds the post screen from the started intent to check it loads the right post by its
		// title.
		PostDetailActivity postDetail = Robolectric.buildActivity(PostDetailActivity.class, post).setup().get();
		Stand.waitFor(() -> postDetail.findViewById(R.id.tv_title) != null
				&& "开学第一天".equals(text(postDetail.getWindow().getDecorView(), R.id.tv_title)));

		Intent free = started(modules(activity).getChildAt(0).findViewById(R.id.llt_01));
		assertEquals("com.selveno.qujia.shop.GoodsGridActivity", free.getComponent().getClassName());
		// The two tiles of the first module open goods grids with isShowTop 1 and 2; the second
		// also passes the keyword "热卖".
		assertEquals(1, free.getIntExtra("isShowTop", 0));
		Intent hot = started(modules(activity).getChildAt(0).findViewById(R.id.llt_02));
		assertEquals("热卖", hot.getStringExtra("key"));
		assertEquals(2, hot.getIntExtra("isShowTop", 0));
		assertEquals("新品", started(activity.findViewById(R.id.llt_refresh_product)).getStringExtra("key"));

		// The school and game entries open communities 27 and 28.
		assertEquals("27", started(activity.findViewById(R.id.tv_home_school)).getStringExtra("communityId"));
		assertEquals("28", started(activity.findViewById(R.id.tv_home_game)).getStringExtra("communityId"));
		assertEquals(CategoryActivity.class.getName(), started(activity.findViewById(R.id.tv_home_category)).getComponent().getClassName());
		assertEquals("com.selveno.qujia.shop.LimitBuyActivity", started(activity.findViewById(R.id.llt_limit_get)).getComponent().getClassName());
		assertEquals("com.selveno.qujia.shop.BrandActivity", started(activity.findViewById(R.id.llt_brand)).getComponent().getClassName());
		// 没登录时关注推荐用户先去登录
		assertTrue(started(Gestures.all(modules(activity).getChildAt(2), R.id.iv_add).get(0)).getComponent().getClassName().endsWith("LoginRegistActivity"));
	}

	/** 限时抢购模块只有一个品牌：显示它和抢购，第二格空着，点它不打开什么 */
	@Test
	public void aLimitModuleWithOneActionShowsIt() {
		JsonArray actions = Stand.server().shop.shop.getAsJsonArray("limitActions");
		// Removes the second limit action from the shared shop data, and the finally block appends
		// it back.
		JsonElement second = actions.remove(1);
		try {
			MainActivity activity = open();
			assertEquals("大牌好物低至五折", text(activity.getWindow().getDecorView(), R.id.tx_one_one_subtite));
			activity.findViewById(R.id.llt_refresh_product).performClick();
			// With one action left, the second slot is empty, and clicking it starts no activity.
			assertNull(Shadows.shadowOf(activity.getApplication()).getNextStartedActivity());
		} finally {
			actions.add(second);
		}
	}

	@Test
	public void followsAFeaturedUser() throws Exception {
		Stand.signIn("13800000002");
		MainActivity activity = open();
		ViewGroup users = (ViewGroup) modules(activity).getChildAt(2);
		List<View> add = Gestures.all(users, R.id.iv_add);
		// The second featured user is the signed-in user, so that follow button is hidden.
		assertEquals(View.INVISIBLE, add.get(1).getVisibility()); // 自己
		View follow = add.get(0);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		// Following hides the button and shows the success toast.
		Stand.waitFor(() -> follow.getVisibility() == View.INVISIBLE);
		assertEquals(activity.getString(R.string.fragment_found_attention_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Stand.server().account.follows("2", "1"));
		// Removes the follow again so the shared server is back to how it was.
		unfollow("2", "1");
	}

	/** 还原：直接请求服务器取消关注 */
	private static void unfollow(String userId, String friendId) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.shop.example/api/user/userAttention.api").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			// Posts the same form fields the app sends, with type=0 asking for an unfollow.
			out.write(("userId=" + userId + "&friendId=" + friendId + "&type=0").getBytes(StandardCharsets.UTF_8));
		}
		// Expects HTTP 200, then checks that the follow is gone from the server.
		assertEquals(200, connection.getResponseCode());
		assertTrue(!Stand.server().account.follows(userId, friendId));
	}
}
