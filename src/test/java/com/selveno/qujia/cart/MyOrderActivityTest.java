/*
 * Tests the order list screen against the StubServer's orders. The first test signs in one user
 * and checks counts, status labels, the comment button and item rows across the status tabs. The
 * second submits a new order, opens its detail from the unpaid tab, cancels it on the server and
 * feeds back a result. It then expects the unpaid list to shrink by one.
 */
package com.selveno.qujia.cart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * 我的订单：按状态分页签的列表，点订单进入详情，详情有变化时刷新
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	/** 选第 tab 个页签，等列表加载出来并显示 */
	static ListView tab(MyOrderActivity activity, int tab) {
		RadioGroup group = activity.findViewById(R.id.group_order);
		// Selecting a tab is done by clicking the radio button at that index in the group.
		group.getChildAt(tab).performClick();
		ListView list = activity.findViewById(R.id.list);
		// Waits both for data and for laid-out rows, since getChildAt returns only rows that are
		// actually on screen.
		Stand.waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheOrdersOfEachStatus() {
		Stand.signIn("13800000001");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView all = tab(activity, 0);
		// The all-orders tab is expected to hold the 5 orders of account 13800000001. Its first
		// row is an unpaid order, which has no comment button.
		assertEquals(5, all.getAdapter().getCount());
		assertEquals("待付款", text(all.getChildAt(0), R.id.tx_stute));
		assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.btn_comment).getVisibility());

		ListView toReview = tab(activity, 4);
		assertEquals(1, toReview.getAdapter().getCount());
		View row = toReview.getChildAt(0);
		assertEquals("待评价", text(row, R.id.tx_stute));
		assertEquals("共2件商品，合计：￥238.00", text(row, R.id.tx_count));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_comment).getVisibility());
		// The to-review order is expected to list its 2 items as 2 child rows.
		assertEquals(2, ((android.widget.LinearLayout) row.findViewById(R.id.llt_good_container)).getChildCount());
		assertEquals("待收货", text(tab(activity, 3).getChildAt(0), R.id.tx_stute));
	}

	@Test
	public void opensTheDetailAndReloadsWhenItChanged() {
		// The order is created before the screen opens, and the later assertion expects it to be
		// the first row of the unpaid tab.
		String orderId = Orders.submit(1, "[{\"productId\":\"602\",\"num\":1}]");
		Stand.signIn("13800000002");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = tab(activity, 1);
		// Taken before the cancel, so the final wait can compare against it. For example, 3 unpaid
		// orders should become 2.
		int unpaid = list.getAdapter().getCount();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = Stand.nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderId, detail.getStringExtra("orderId"));

		Orders.post("/api/order/cancelOrder.api", "orderId", orderId);
		// Feeds RESULT_OK back as if the detail screen had reported a change. The list is expected
		// to reload and drop the cancelled order.
		Shadows.shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);
		Stand.waitFor(() -> list.getAdapter().getCount() == unpaid - 1);
	}
}
