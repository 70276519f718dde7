package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/**
 * 限时抢购：场次（已结束、抢购中、即将开始），默认选中进行中的场次，切换场次，加载更多，打开商品
 */
@RunWith(RobolectricTestRunner.class)
public class LimitBuyActivityTest {

	private static LimitAdapter adapter(LimitBuyActivity activity) {
		ListView list = activity.findViewById(R.id.lv_limit_buy);
		return list.getAdapter() == null ? null
				: (LimitAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(LimitBuyActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 列表第一行按钮的文字与是否可点 */
	private static TextView firstButton(LimitBuyActivity activity) {
		ListView list = activity.findViewById(R.id.lv_limit_buy);
		return (TextView) adapter(activity).getView(0, null, list).findViewById(R.id.btn_get);
	}

	@Test
	public void opensOnTheRunningSlotLoadsMoreAndSwitchesSlots() {
		Stand.server();
		LimitBuyActivity activity = Robolectric.buildActivity(LimitBuyActivity.class).setup().get();
		LinearLayout slots = activity.findViewById(R.id.llt_get_time);
		Stand.waitFor(() -> slots.getChildCount() == 3);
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
		Stand.waitFor(() -> adapter(activity).getCount() == 12);

		slots.getChildAt(2).performClick();
		Stand.waitFor(() -> adapter(activity).getCount() == 2);
		assertTrue(text(activity, R.id.tvLimitTime).startsWith("距开始"));
		assertEquals(activity.getString(R.string.activity_limit_buy_will_get), firstButton(activity).getText().toString());
		assertFalse(firstButton(activity).isEnabled());

		ListView list = activity.findViewById(R.id.lv_limit_buy);
		list.performItemClick(null, 1, 1);
		assertEquals("20", Stand.nextStarted().getStringExtra("goodId"));
	}
}
