/*
 * Exercises the address list against the stub server as user 1, whose two addresses have the first
 * as default. open signs in and waits for the rows through openLoaded, and row fetches a row view
 * by child position; both helpers are also used by AddressDetailActivityTest. The tests cover row
 * contents, returning a tapped address to the caller, moving the default, deleting in edit mode,
 * and leaving an empty list. Tests that change server data undo it at the end.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.model.Address;
import com.selveno.qujia.common.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * 收货地址列表：列出、设为默认、删除，以及确认订单时选择一个地址返回（确认订单不带参数打开它）
 */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

	/** 以用户 1（两个地址，第一个为默认）打开列表，等列表出来 */
	static AddressListActivity open() {
		Stand.signIn("13800000001");
		return openLoaded(2);
	}

	/**
	 * rows is the number of addresses expected. The wait also needs a non-null adapter, because
	 * the list is filled only after it loads its data.
	 */
	private static AddressListActivity openLoaded(int rows) {
		AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
		ListView list = activity.findViewById(R.id.lv_address);
		// 行数加上“新增收货地址”的底部视图
		Stand.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows + 1);
		return activity;
	}

	/**
	 * position is a ListView child index, so it matches the address index only while no rows are
	 * scrolled off; the add footer is the last child.
	 */
	static View row(Activity activity, int position) {
		return ((ListView) activity.findViewById(R.id.lv_address)).getChildAt(position);
	}

	@Test
	public void listsTheAddressesAndReturnsThePickedOneToTheOrder() {
		AddressListActivity activity = open();
		// The consignee line is the name and phone separated by two spaces.
		assertEquals("张三  13800000001", ((TextView) row(activity, 0).findViewById(R.id.tx_consignee)).getText().toString());
		assertEquals("广东省广州市天河区体育西路1号", ((TextView) row(activity, 0).findViewById(R.id.tx_address)).getText().toString());
		assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.check_default)).isChecked());
		assertFalse(((CheckBox) row(activity, 1).findViewById(R.id.check_default)).isChecked());

		ListView list = activity.findViewById(R.id.lv_address);
		// When opened without extras, a tap finishes the screen with that address as an OK result;
		// row 1 is the address with id 2.
		list.performItemClick(row(activity, 1), 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		Address picked = (Address) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("address");
		assertEquals("2", picked.getAddressId());
		// getAddress returns the province, city, district and detail run together.
		assertEquals("北京市北京市朝阳区建国路88号", picked.getAddress());
		assertEquals("李四", picked.getConsignee());
		assertEquals("13900000009", picked.getTel());
	}

	@Test
	public void movesTheDefaultOnTheServerAndOnScreen() {
		AddressListActivity activity = open();
		// lltCheckButton on a row sets that address as the default.
		row(activity, 1).findViewById(R.id.lltCheckButton).performClick();
		// 提示先出现，行随后的布局才重新绑定
		Stand.waitFor(() -> activity.getString(R.string.activity_address_list_default_set_success).equals(ShadowToast.getTextOfLatestToast())
				&& ((CheckBox) row(activity, 1).findViewById(R.id.check_default)).isChecked());
		// Only one default exists, so moving it to id 2 must also uncheck row 0.
		assertEquals("2", Stand.server().address.defaultAddress("1").get("addressId").getAsString());
		assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.check_default)).isChecked());

		// Setting row 0 back returns the server default to id 1 for the tests that follow.
		row(activity, 0).findViewById(R.id.lltCheckButton).performClick();
		Stand.waitFor(() -> ((CheckBox) row(activity, 0).findViewById(R.id.check_default)).isChecked());
		assertEquals("1", Stand.server().address.defaultAddress("1").get("addressId").getAsString());
	}

	@Test
	public void editModeShowsEditAndDeleteAndDeletes() {
		AddressListActivity activity = open();
		// held is the server's live list; second is kept by reference so it can be put back.
		List<JsonObject> held = Stand.server().address.addresses("1");
		JsonObject second = held.get(1);
		// The delete icon is hidden until edit mode is turned on.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.iv_delete).getVisibility());
		activity.findViewById(R.id.tv_action_right).performClick();
		assertEquals(activity.getString(R.string.activity_address_list_finish), ((TextView) activity.findViewById(R.id.tv_action_right)).getText().toString());
		Stand.waitFor(() -> row(activity, 1).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.iv_update).getVisibility());

		try {
			row(activity, 1).findViewById(R.id.iv_delete).performClick();
			// The wait is on the server list first, then on the screen: two children means one row
			// plus the footer.
			Stand.waitFor(() -> held.size() == 1);
			Stand.waitFor(() -> ((ListView) activity.findViewById(R.id.lv_address)).getChildCount() == 2);
			assertEquals("张三  13800000001", ((TextView) row(activity, 0).findViewById(R.id.tx_consignee)).getText().toString());
		} finally {
			// The entry goes back at index 1 only if the delete actually removed it, so a failed
			// delete never adds a duplicate.
			if (!held.contains(second)) {
				held.add(1, second);
			}
		}
	}

	@Test
	public void leavingAnEmptyListClearsTheOrdersAddress() {
		// 一个没有地址的用户
		UserInfo user = new Gson().fromJson("{\"userId\":\"no-address-user\"}", UserInfo.class);
		SerializeUtils.writeObject(new File(RuntimeEnvironment.getApplication().getFilesDir(), "userinfo"), user);
		// With zero rows, the only child the list waits for is the add footer.
		AddressListActivity activity = openLoaded(0);
		activity.findViewById(R.id.iv_action_left).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		// The key is present but its value is null, so the result explicitly carries no address
		// instead of leaving the key out.
		assertTrue(Shadows.shadowOf(activity).getResultIntent().hasExtra("address"));
		assertNull(Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("address"));
	}
}
