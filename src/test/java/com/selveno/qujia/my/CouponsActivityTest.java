/*
 * Tests the coupon screen's two tabs, usable and expired, which share one ListView, using two
 * accounts. User 1 has two usable coupons and one expired one. User 2 has none, so the empty
 * container shows and the adapter stays empty. open signs in first, then builds the screen.
 */
package com.selveno.qujia.my;

import static org.junit.Assert.assertEquals;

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

/**
 * 优惠券（“我”页与首页打开，不带参数）：可用与已过期两个页签；没有优惠券时显示空提示
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

	private static CouponsActivity open(String phone) {
		Stand.signIn(phone);
		return Robolectric.buildActivity(CouponsActivity.class).setup().get();
	}

	@Test
	public void showsUsableThenExpiredCoupons() {
		CouponsActivity activity = open("13800000001");
		ListView list = activity.findViewById(R.id.list);
		// Rows arrive asynchronously, so the test waits for two laid-out children.
		Stand.waitFor(() -> list.getChildCount() == 2);
		assertEquals("满99减10", ((TextView) list.getChildAt(0).findViewById(R.id.tx_name)).getText().toString());
		assertEquals("￥30", ((TextView) list.getChildAt(1).findViewById(R.id.tx_money)).getText().toString());

		((RadioGroup) activity.findViewById(R.id.group_coupons)).getChildAt(1).performClick();
		Stand.waitFor(() -> list.getChildCount() == 1);
		assertEquals("满59减5", ((TextView) list.getChildAt(0).findViewById(R.id.tx_name)).getText().toString());
		// The empty container stays hidden while the list has rows.
		assertEquals(View.GONE, activity.findViewById(R.id.llt_empty_container).getVisibility());
	}

	@Test
	public void noCouponsShowsTheEmptyHint() {
		CouponsActivity activity = open("13800000002");
		Stand.waitFor(() -> activity.findViewById(R.id.llt_empty_container).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
	}
}
