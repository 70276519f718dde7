/*
 * Robolectric tests for the throw screen. Each throw adds to a per-day count kept in the app
 * config and on the stub server. It then starts a result screen that offers a goods or post to
 * open, or a used-up notice. The server count for this user and day is removed before and after
 * each test, so runs do not add up. launch() drives one throw through its animation and builds the
 * started result screen for the tests to inspect.
 */
package com.selveno.qujia.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.model.Shake;
import com.selveno.qujia.community.PostDetailActivity;
import com.selveno.qujia.shop.Gestures;
import com.selveno.qujia.shop.GoodDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.util.Map;

/**
 * 扔投壶（商城页左上角打开）：随机推荐一件商品或一个帖子并可打开它；每天 4 次，手机上和服务器上都计数，用完后显示“次数用完”
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

	/**
	 * Key of today's server-side count: the signed-in user's id 1 and today's date.
	 */
	private final String key = "1/" + LocalDate.now();
	private Map<String, Integer> serverCount;

	@Before
	public void signIn() {
		Stand.signIn("13800000001");
		// serverCount is the server's own map, so removing or putting the key changes what the
		// server sees.
		serverCount = Stand.server().user.lotteryThrows;
		serverCount.remove(key);
	}

	@After
	public void resetCount() {
		serverCount.remove(key);
	}

	/** 点“扔”，等飞机落地后打开的结果框 */
	private static RecommandActivity launch(LotteryActivity activity) {
		activity.btnLaunch.performClick();
		// The button is disabled while a throw is under way and enabled again once the result
		// screen has been started.
		assertFalse(activity.btnLaunch.isEnabled());
		Intent[] started = new Intent[1];
		// Each poll lets 100 ms of animation run, then takes the next started activity; the
		// one-slot array carries it out of the lambda, which cannot assign a local.
		Stand.waitFor(() -> {
			Gestures.idle(100);
			return (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		assertTrue(activity.btnLaunch.isEnabled());
		assertEquals(RecommandActivity.class.getName(), started[0].getComponent().getClassName());
		// Robolectric does not launch started activities, so the result screen is built from the
		// intent.
		return Robolectric.buildActivity(RecommandActivity.class, started[0]).setup().get();
	}

	@Test
	public void aThrowRecommendsGoodsOrAPostAndOpensIt() throws Exception {
		LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		RecommandActivity result = launch(activity);
		assertEquals(1, (int) serverCount.get(key));
		// The local count sits under appconfig.lotteryCount_1, next to the appconfig.lotteryDate_1
		// day stamp.
		assertEquals(1, LConfigUtils.getInt(activity, "appconfig.lotteryCount_1"));
		Shake shake = (Shake) result.getIntent().getSerializableExtra("shake");
		assertEquals(View.VISIBLE, result.findViewById(R.id.llt_style_1).getVisibility());
		assertEquals(shake.getName(), ((TextView) result.findViewById(R.id.tx_name)).getText().toString());

		result.findViewById(R.id.btn_recommend_right).performClick();
		Intent opened = Stand.nextStarted();
		// The pick is random, so the branch follows its type: 1 opens goods detail, anything else
		// a post, and the shown name must match the server's record for the opened id.
		if (shake.getType() == 1) {
			assertEquals(GoodDetailActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(shake.getName(), Stand.server().shop.goods(opened.getStringExtra("goodId")).get("goodName").getAsString());
		} else {
			assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(shake.getName(), Stand.server().community.posts.get(opened.getStringExtra("postId")).get("postName").getAsString());
		}
		// Opening the recommendation also closes the result screen.
		assertTrue(result.isFinishing());
	}

	@Test
	public void afterFourThrowsADayTheThrowsAreUsedUp() {
		// 手机上已扔满 4 次：不再请求
		LConfigUtils.setString(RuntimeEnvironment.getApplication(), "appconfig.lotteryDate_1", TimeUtils.getCurrentTimeInString("yyyyMMdd"));
		// Today's stamp with a count of 4 spends the local quota; the missing server key below
		// shows no request was made.
		LConfigUtils.setInt(RuntimeEnvironment.getApplication(), "appconfig.lotteryCount_1", 4);
		LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		RecommandActivity usedUp = launch(activity);
		assertFalse(serverCount.containsKey(key));
		assertEquals(View.VISIBLE, usedUp.findViewById(R.id.llt_style_3).getVisibility());
		assertEquals(usedUp.getString(R.string.activity_recommand_used_finish), ((TextView) usedUp.findViewById(R.id.tx_none)).getText().toString());

		// 服务器上已扔满（例如在别的手机上）：code -2，同样显示次数用完
		LConfigUtils.setInt(activity, "appconfig.lotteryCount_1", 0);
		// With the local count at 0 the next throw reaches the server, which already holds 4 for
		// today.
		serverCount.put(key, 4);
		RecommandActivity refused = launch(activity);
		// The refused layout shows the ensure button and hides the bottom bar.
		assertEquals(View.VISIBLE, refused.findViewById(R.id.btn_ensure).getVisibility());
		assertEquals(View.GONE, refused.findViewById(R.id.llt_bottom).getVisibility());
		// The server's refusal leaves the local count at 0.
		assertEquals(0, LConfigUtils.getInt(activity, "appconfig.lotteryCount_1"));
		refused.findViewById(R.id.btn_ensure).performClick();
		assertTrue(refused.isFinishing());
	}
}
