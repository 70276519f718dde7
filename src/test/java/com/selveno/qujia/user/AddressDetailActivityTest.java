/*
 * Drives the address edit screen under Robolectric and reaches it the way the address list does:
 * through the list's add entry for a new address, or through a row's edit icon for an existing
 * one. Text fields are filled with type, and the region is set with pickArea, which answers the
 * region picker's request with a picked result. Each saving test taps the save button, then reads
 * user 1's records on the stub server. A finally block puts those records back so other tests
 * still find the same two addresses. The last test walks through the required-field toasts one by
 * one.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 新增与修改收货地址（从地址列表打开：新增 type 0，修改 type 1 带 address），地区经选择地区界面；各项必填
 */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailActivityTest {

	/**
	 * setText goes through the EditText, so any text watchers on the field run as they would for
	 * typed input.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 点“所在地区”，在选择界面逐级点选并把结果交回 */
	private static void pickArea(Activity activity, String... names) {
		activity.findViewById(R.id.llt_select_city).performClick();
		Intent started = Stand.nextStarted();
		// The result intent is built by SelectCityActivityTest.pick from the intent the click
		// started, and it is what later fills et_detail_city with the joined names.
		Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, SelectCityActivityTest.pick(started, names));
	}

	@Test
	public void addsAnAddressAndTheListShowsIt() {
		// Opening the list signs in user 1, who starts with two addresses; llt_setting_exit on the
		// list is the add entry.
		AddressListActivity list = AddressListActivityTest.open();
		list.findViewById(R.id.llt_setting_exit).performClick();
		// The same intent is used twice: to build the detail screen, and later to return a result
		// to the list for this request.
		Intent add = Stand.nextStarted();
		AddressDetailActivity activity = Robolectric.buildActivity(AddressDetailActivity.class, add).setup().get();
		assertEquals(activity.getString(R.string.activity_address_detail_title_2), ((TextView) activity.findViewById(R.id.iv_action_left)).getText().toString());
		type(activity, R.id.et_constact, "赵六");
		type(activity, R.id.et_tel, "13700000006");
		pickArea(activity, "浙江省", "杭州市", "上城区");
		assertEquals("浙江省杭州市上城区", ((TextView) activity.findViewById(R.id.et_detail_city)).getText().toString());
		type(activity, R.id.et_detail, "解放路6号");
		type(activity, R.id.et_zipcode, "310002");

		// held is read before saving and later shows the new entry, so it is the server's live
		// list; the finally block trims that same list.
		List<JsonObject> held = Stand.server().address.addresses("1");
		try {
			activity.findViewById(R.id.tv_action_right).performClick();
			Stand.waitFor(activity::isFinishing);
			// Index 2 because the new address is appended after user 1's two existing ones;
			// isDefault stays false, so adding does not take the default from the first address.
			JsonObject added = held.get(2);
			assertEquals("赵六", added.get("recName").getAsString());
			assertEquals("330102", added.get("areaId").getAsString());
			// areaName is the three picked names joined together, while areaId is stored as a
			// separate field.
			assertEquals("浙江省杭州市上城区", added.get("areaName").getAsString());
			assertFalse(added.get("isDefault").getAsBoolean());
			assertTrue(Stand.server().securePaths.contains("/api/user/addRecAddress.api"));

			// The list only reloads when it gets a result for its add request, and a null data
			// intent is enough to trigger that.
			Shadows.shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
			// Four children are three address rows plus the add footer that openLoaded also
			// counts.
			Stand.waitFor(() -> ((ListView) list.findViewById(R.id.lv_address)).getAdapter().getCount() == 4);
			assertEquals("浙江省杭州市上城区解放路6号", ((TextView) AddressListActivityTest.row(list, 2).findViewById(R.id.tx_address)).getText().toString());
		} finally {
			// Everything past the first two entries is dropped even when an assertion failed, so
			// later tests see two addresses again.
			while (held.size() > 2) {
				held.remove(2);
			}
		}
	}

	@Test
	public void editsTheAddressTheListPassed() {
		AddressListActivity list = AddressListActivityTest.open();
		// The list's right action switches it to edit mode, which shows iv_update on each row once
		// the rows are bound again, hence the wait.
		list.findViewById(R.id.tv_action_right).performClick();
		Stand.waitFor(() -> AddressListActivityTest.row(list, 1).findViewById(R.id.iv_update).isShown());
		AddressListActivityTest.row(list, 1).findViewById(R.id.iv_update).performClick();
		// The intent started by the edit icon carries the address, which is why the fields open
		// already filled.
		AddressDetailActivity activity = Robolectric.buildActivity(AddressDetailActivity.class, Stand.nextStarted()).setup().get();
		assertEquals("李四", ((EditText) activity.findViewById(R.id.et_constact)).getText().toString());
		assertEquals("北京市北京市朝阳区", ((TextView) activity.findViewById(R.id.et_detail_city)).getText().toString());

		List<JsonObject> held = Stand.server().address.addresses("1");
		// A deep copy is needed because the update changes the live entry at index 1; the copy is
		// put back in finally.
		JsonObject before = held.get(1).deepCopy();
		try {
			type(activity, R.id.et_detail, "建国路99号");
			activity.findViewById(R.id.tv_action_right).performClick();
			Stand.waitFor(activity::isFinishing);
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
			assertEquals("建国路99号", held.get(1).get("detail").getAsString());
			// Only the detail text was changed, so the area id the address already had must be
			// kept.
			assertEquals("110105", held.get(1).get("areaId").getAsString());
			assertEquals("李四", held.get(1).get("recName").getAsString());
			assertTrue(Stand.server().securePaths.contains("/api/user/updateAddr.api"));
		} finally {
			held.set(1, before);
		}
	}

	@Test
	public void eachFieldIsRequiredInTurn() {
		Stand.signIn("13800000001");
		// Opened directly with type 0 (add) instead of through the list; signing in first means a
		// successful save would land on user 1.
		AddressDetailActivity activity = Robolectric.buildActivity(AddressDetailActivity.class, new Intent().putExtra("type", 0)).setup().get();
		// toasts[i] is the toast expected after the i-th tap on save, and fill[i] then fixes just
		// that field. The phone toast appears twice: the first fix is a 10-digit number, which is
		// still refused, and the second is an 11-digit one.
		int[] toasts = { R.string.activity_address_detail_constact_null, R.string.activity_address_detail_tel_null,
				R.string.activity_address_detail_tel_null, R.string.activity_address_detail_select_city_null,
				R.string.activity_address_detail_select_detail, R.string.activity_address_detail_select_zipcode };
		// The last fill does nothing, because the zipcode is left blank and its toast is the final
		// one the loop checks.
		Runnable[] fill = { () -> type(activity, R.id.et_constact, "赵六"), () -> type(activity, R.id.et_tel, "1370000000"),
				() -> type(activity, R.id.et_tel, "13700000006"), () -> pickArea(activity, "广东省", "广州市", "越秀区"),
				() -> type(activity, R.id.et_detail, "北京路1号"), () -> { } };
		for (int i = 0; i < toasts.length; i++) {
			activity.findViewById(R.id.tv_action_right).performClick();
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			fill[i].run();
		}
		// No save got through: the screen is still open, and user 1 still has two addresses on the
		// server.
		assertFalse(activity.isFinishing());
		assertEquals(2, Stand.server().address.addresses("1").size());
	}
}
