/*
 * Checks the main screen's tabs and back key. A signed-in user first gets the home guide, then
 * sees each tab change the title bar. The left action icon on the me tab opens settings. Guests
 * are sent to login from the cart and me tabs and stay on the shop tab. The first back press only
 * shows a warning toast.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.my.SettingActivity;
import com.selveno.qujia.user.LoginRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页：首次打开显示引导层，切换标签（购物车与我的需要登录），返回键先提示再退出
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void switchesTabsAndOpensSettingFromMe() {
		Stand.signIn("13800000002");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home guide opens on first launch because its flag has not been set yet.
		assertEquals(HomeGuideActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		TextView title = activity.findViewById(R.id.tv_action_title);
		activity.findViewById(R.id.tv_main_find).performClick();
		assertEquals(activity.getString(R.string.fragment_found_title), title.getText().toString());
		activity.findViewById(R.id.tv_main_area).performClick();
		assertEquals(activity.getString(R.string.fragment_community_title), title.getText().toString());
		activity.findViewById(R.id.tv_main_buy_car).performClick();
		assertEquals(activity.getString(R.string.fragment_buy_car_title), title.getText().toString());
		activity.findViewById(R.id.tv_main_me).performClick();
		assertEquals(activity.getString(R.string.fragment_me_title), title.getText().toString());
		// On the me tab, the left icon of the title bar opens settings.
		activity.findViewById(R.id.iv_action_left).performClick();
		assertEquals(SettingActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
	}

	@Test
	public void cartAndMeNeedALogin() {
		Stand.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tv_main_buy_car).performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		// After the redirect to login, the shop tab stays checked and its title stays in place.
		assertTrue(((RadioButton) activity.findViewById(R.id.tv_main_shop)).isChecked());
		activity.findViewById(R.id.tv_main_me).performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		assertEquals(activity.getString(R.string.activity_home_title),
				((TextView) activity.findViewById(R.id.tv_action_title)).getText().toString());
	}

	/** 第二次返回会结束进程（System.exit），这里只看第一次的提示 */
	@Test
	public void firstBackOnlyWarns() {
		Stand.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly with a back key-down event.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
