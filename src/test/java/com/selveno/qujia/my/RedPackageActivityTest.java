/*
 * Tests the red packet screen's two tabs, usable and used, which share one ListView. User 1 has
 * two usable packets and one used one. User 2 has no usable packets but one used one, which checks
 * that the empty hint hides again when the used tab fills the list. name reads a row's title by
 * child position.
 */
package com.selveno.qujia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 我的红包（“我”页打开，不带参数）：可用与已使用两个页签；没有可用红包时显示空提示
 */
@RunWith(RobolectricTestRunner.class)
public class RedPackageActivityTest {

	private static RedPackageActivity open(String phone) {
		Stand.signIn(phone);
		return Robolectric.buildActivity(RedPackageActivity.class).setup().get();
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.tx_name)).getText().toString();
	}

	@Test
	public void showsUsableThenUsedPackets() {
		RedPackageActivity activity = open("13800000001");
		ListView list = activity.findViewById(R.id.lv_red);
		// Rows arrive asynchronously, so the test waits for two laid-out children.
		Stand.waitFor(() -> list.getChildCount() == 2);
		assertEquals("新人红包", name(list, 0));
		assertEquals("￥10", ((TextView) list.getChildAt(0).findViewById(R.id.tx_money)).getText().toString());
		// A usable packet's name is enabled; after switching tabs a used one's is disabled.
		assertTrue(list.getChildAt(0).findViewById(R.id.tx_name).isEnabled());
		// With rows present, the empty hint is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.llt_red_package).getVisibility());

		activity.findViewById(R.id.rbtn_red_package_2).performClick();
		Stand.waitFor(() -> list.getChildCount() == 1);
		assertEquals("节日红包", name(list, 0));
		assertFalse(list.getChildAt(0).findViewById(R.id.tx_name).isEnabled());
	}

	/** 没有可用红包时显示空提示；切到有红包的“已使用”页签时提示不再盖住列表 */
	@Test
	public void noUsablePacketsShowsTheEmptyHintUntilTheUsedTabListsSome() {
		RedPackageActivity activity = open("13800000002");
		Stand.waitFor(() -> activity.findViewById(R.id.llt_red_package).getVisibility() == View.VISIBLE);
		ListView list = activity.findViewById(R.id.lv_red);
		// While the hint shows, the adapter is empty.
		assertEquals(0, list.getAdapter().getCount());

		activity.findViewById(R.id.rbtn_red_package_2).performClick();
		Stand.waitFor(() -> list.getChildCount() == 1);
		// The hint is hidden again once the used tab has a row.
		assertEquals(View.GONE, activity.findViewById(R.id.llt_red_package).getVisibility());
	}
}
