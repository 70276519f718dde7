/*
 * Tests the flash-sale screen. Three time slots are built once the slot request answers, the
 * second slot starts selected, its goods load ten at a time, and a pull-up adds the remaining two.
 * Other tests hold the server object's monitor so its reply is delayed, to check an early touch,
 * leaving early, and that the per-second tick stops after destroy. Timing relies on Gestures.idle
 * for main-looper work and on Stand.waitFor for server replies.
 */
package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.LimitAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 限时抢购：场次（已结束、抢购中、即将开始），默认选中进行中的场次，切换场次，加载更多，打开商品
 */
@RunWith(RobolectricTestRunner.class)
public class LimitBuyActivityTest {

	private static LimitAdapter adapter(LimitBuyActivity activity) {
		ListView list = activity.findViewById(R.id.lv_limit_buy);
		// Returns null until the list gets an adapter; callers check that before counting.
		return list.getAdapter() == null ? null
				: (LimitAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(LimitBuyActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 列表第一行按钮的文字与是否可点 */
	private static TextView firstButton(LimitBuyActivity activity) {
		ListView list = activity.findViewById(R.id.lv_limit_buy);
		// Builds a fresh row view for position 0 instead of reading a laid-out child, so the check
		// doesn't depend on layout.
		return (TextView) adapter(activity).getView(0, null, list).findViewById(R.id.btn_get);
	}

	@Test
	public void opensOnTheRunningSlotLoadsMoreAndSwitchesSlots() {
		Stand.server();
		LimitBuyActivity activity = Robolectric.buildActivity(LimitBuyActivity.class).setup().get();
		LinearLayout slots = activity.findViewById(R.id.llt_get_time);
		Stand.waitFor(() -> slots.getChildCount() == 3);
		// The idle periods let delayed main-thread work posted by the screen run before selection
		// and countdown text are asserted.
		Gestures.idle(600);
		Stand.waitFor(() -> adapter(activity) != null && adapter(activity).getCount() == 10);
		Gestures.idle(1000);
		assertTrue(slots.getChildAt(1).isSelected());
		assertTrue(text(activity, R.id.tvLimitTip).contains("午场"));
		assertTrue(text(activity, R.id.tvLimitTime).startsWith("距结束"));
		assertTrue(((TextView) slots.getChildAt(0)).getText().toString().endsWith("已结束"));
		assertEquals(activity.getString(R.string.activity_limit_buy_get), firstButton(activity).getText().toString());
		assertTrue(firstButton(activity).isEnabled());

		Gestures.pullUp((PullRefreshLayout) activity.findViewById(R.id.refresh_view), activity.findViewById(R.id.lv_limit_buy));
		// Ten rows plus the two on the next page make twelve.
		Stand.waitFor(() -> adapter(activity).getCount() == 12);

		// The third slot hasn't started, so its two goods show the will-get text with a disabled
		// button.
		slots.getChildAt(2).performClick();
		Stand.waitFor(() -> adapter(activity).getCount() == 2);
		assertTrue(text(activity, R.id.tvLimitTime).startsWith("距开始"));
		assertEquals(activity.getString(R.string.activity_limit_buy_will_get), firstButton(activity).getText().toString());
		assertFalse(firstButton(activity).isEnabled());

		ListView list = activity.findViewById(R.id.lv_limit_buy);
		list.performItemClick(null, 1, 1);
		// Item clicks still open the goods while the slot hasn't started.
		assertEquals("20", Stand.nextStarted().getStringExtra("goodId"));
	}

	/** 场次还没加载时在时间条上松手：界面不出错，场次随后照常加载 */
	@Test
	public void releasingTheTimeStripBeforeTheSlotsLoad() {
		LimitBuyActivity activity;
		// 服务器处理请求时持有自己的锁：拿住它，回答就到不了
		synchronized (Stand.server()) {
			activity = Robolectric.buildActivity(LimitBuyActivity.class).setup().get();
			long now = SystemClock.uptimeMillis();
			// A lone ACTION_UP with no prior DOWN reaches the time strip while the slot list is
			// still empty.
			activity.findViewById(R.id.hzView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		LinearLayout slots = activity.findViewById(R.id.llt_get_time);
		// Once the monitor is released, the slot reply is handled as usual.
		Stand.waitFor(() -> slots.getChildCount() == 3);
	}

	/** 界面不经 finish 被销毁（如旋转屏幕）后，每秒的刷新不再运行 */
	@Test
	public void theTickStopsWhenTheScreenIsDestroyed() {
		Stand.server();
		ActivityController<LimitBuyActivity> controller = Robolectric.buildActivity(LimitBuyActivity.class).setup();
		LinearLayout slots = controller.get().findViewById(R.id.llt_get_time);
		Stand.waitFor(() -> slots.getChildCount() == 3);
		// Destroys the screen without finish, as a configuration change would.
		controller.pause().stop().destroy();
		TextView first = (TextView) slots.getChildAt(0);
		// Clears the first slot's text as a marker: if any tick still ran, it would rewrite this
		// text during the 2000 ms idle.
		first.setText("");
		Gestures.idle(2000);
		assertEquals("", first.getText().toString());
	}

	/** 场次加载前就返回：随后到达的回答不会让已关闭的界面出错 */
	@Test
	public void leavingBeforeTheSlotsLoad() {
		LimitBuyActivity activity;
		synchronized (Stand.server()) {
			activity = Robolectric.buildActivity(LimitBuyActivity.class).setup().get();
			// Leaves through the back button while the reply is held.
			activity.findViewById(R.id.iv_action_left).performClick();
		}
		long end = System.currentTimeMillis() + 1000;
		// Waits one second of wall time so the held reply can arrive; the slot strip must still be
		// empty afterwards.
		Stand.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llt_get_time)).getChildCount());
	}
}
