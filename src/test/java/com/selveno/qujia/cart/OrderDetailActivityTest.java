/*
 * Drives the order detail screen against the stub server: an order is opened by id for a signed-in
 * phone, the status label, totals and visible buttons are checked, and pay, cancel, delete,
 * confirm-receipt and customer-service are run through their clicks. Submitting and cancelling
 * orders change store counts on the shared stub, so every norm's store is recorded before each
 * test and written back after it.
 */
package com.selveno.qujia.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.main.OnlineServiceActivity;
import com.selveno.qujia.my.ServiceCenterActivity;
import com.selveno.qujia.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * 订单详情：按状态显示按钮；付款、取消、删除、确认收货；联系客服
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	/**
	 * Store count per norm, keyed "good:normaId" as built by Orders.stock.
	 */
	private Map<String, Integer> stock;

	@Before
	public void keepStock() throws Exception {
		stock = Orders.stock();
	}

	@After
	public void restoreStock() throws Exception {
		Orders.restore(stock);
		// Cleared so a later test does not inherit a payment answer set here.
		WXPayEntryActivity.setAnswerForTest(null);
	}

	/**
	 * Signs in before setup() so the order is requested as that phone; someoneElsesOrderIsNotShown
	 * relies on this. Unlike open it does not wait, which suits screens whose order never loads.
	 */
	private static OrderDetailActivity start(String phone, String orderId) {
		Stand.signIn(phone);
		return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
	}

	private static OrderDetailActivity open(String phone, String orderId) {
		OrderDetailActivity activity = start(phone, orderId);
		// The status label stays empty until the order has been shown, so non-empty text marks the
		// load as done.
		Stand.waitFor(() -> text(activity, R.id.tx_stute).length() > 0);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Takes the most recent dialog, so it must run right after the click that shows it.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads the stub's own record, so the check does not depend on what the screen shows.
	 */
	private static int status(String orderId) {
		return Stand.server().order.order(orderId).get("status").getAsInt();
	}

	@Test
	public void showsTheOrderAndTheButtonsItsStatusAllows() {
		OrderDetailActivity unpaid = open("13800000001", "1005");
		assertEquals("待付款", text(unpaid, R.id.tx_stute));
		// Worked totals: goods ￥89.00 plus freight ￥10.00 gives the paid sum ￥99.00.
		assertEquals("共1件商品，合计：￥89.00", text(unpaid, R.id.tx_count));
		assertEquals("￥10.00", text(unpaid, R.id.tx_yf));
		assertEquals("￥99.00", text(unpaid, R.id.tx_sf));
		assertEquals("收货人：趣家小编", text(unpaid, R.id.tx_consignee));
		assertEquals("自动确认收货时间：2026-01-08 08:15:00", text(unpaid, R.id.tx_end_time));
		assertTrue(shown(unpaid, R.id.btn_go) && shown(unpaid, R.id.btn_cancel_order) && !shown(unpaid, R.id.btn_delete_order));
		((PullRefreshLayout) unpaid.findViewById(R.id.refreshView)).doRefresh();
		Stand.waitFor(() -> ((PullRefreshLayout) unpaid.findViewById(R.id.refreshView)).getStateLayout().getMainView().isShown());
		// After the pull-to-refresh reload the goods container must still hold exactly one row.
		assertEquals(1, ((LinearLayout) unpaid.findViewById(R.id.llt_good_container)).getChildCount());

		OrderDetailActivity shipped = open("13800000001", "1003");
		assertEquals("待收货", text(shipped, R.id.tx_stute));
		assertTrue(shown(shipped, R.id.btn_receiver) && !shown(shipped, R.id.btn_go));
	}

	@Test
	public void someoneElsesOrderIsNotShown() {
		// Order 1005 belongs to the other phone, so start is used: open would wait on a status
		// label that stays empty.
		OrderDetailActivity activity = start("13800000002", "1005");
		Stand.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(activity, R.id.tx_stute));
		assertTrue(!shown(activity, R.id.btn_go) && !shown(activity, R.id.btn_cancel_order));
	}

	@Test
	public void paysAnUnpaidOrder() {
		String orderId = Orders.submit(1, "[{\"productId\":\"201\",\"num\":1}]");
		OrderDetailActivity activity = open("13800000002", orderId);
		WXPayEntryActivity.setAnswerForTest("success");
		activity.findViewById(R.id.btn_go).performClick();
		Orders.pay(activity);
		Intent success = Stand.nextStarted();
		assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(orderId, success.getStringExtra("orderId"));
		// The stub lists the pay call among its securePaths.
		assertTrue(Stand.server().securePaths.contains("/api/order/pay.api"));
		// Handing the success screen's RESULT_OK back makes the screen show awaiting-shipment,
		// hide pay and offer customer service.
		Shadows.shadowOf(activity).receiveResult(success, Activity.RESULT_OK, null);
		assertEquals("待发货", text(activity, R.id.tx_stute));
		assertTrue(!shown(activity, R.id.btn_go) && shown(activity, R.id.btn_service_center));
	}

	@Test
	public void anOrderCancelledMeanwhileCannotBePaid() {
		String orderId = Orders.submit(1, "[{\"productId\":\"201\",\"num\":1}]");
		OrderDetailActivity activity = open("13800000002", orderId);
		// The order is cancelled on the server after the screen loaded, so the pay button is still
		// shown and clicking it meets the changed state.
		Orders.post("/api/order/cancelOrder.api", "orderId", orderId);
		activity.findViewById(R.id.btn_go).performClick();
		Stand.waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelsThenDeletesAnOrder() throws Exception {
		String orderId = Orders.submit(1, "[{\"productId\":\"301\",\"num\":2}]");
		// Worked stock: two units of norm 301 take its store to 18; cancelling gives them back, so
		// it reads 20 afterwards.
		assertEquals(18, Stand.server().shop.norm("3", "301").get("store").getAsInt());
		OrderDetailActivity activity = open("13800000002", orderId);
		activity.findViewById(R.id.btn_cancel_order).performClick();
		confirm();
		// Cancelling finishes the screen with RESULT_OK and leaves status 5 on the server.
		Stand.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		assertEquals(5, status(orderId));
		assertEquals(20, Stand.server().shop.norm("3", "301").get("store").getAsInt());

		OrderDetailActivity cancelled = open("13800000002", orderId);
		assertEquals("已取消", text(cancelled, R.id.tx_stute));
		// Once reopened as cancelled, the order offers delete; confirming marks the stored order
		// with a deleted field.
		cancelled.findViewById(R.id.btn_delete_order).performClick();
		confirm();
		Stand.waitFor(cancelled::isFinishing);
		assertTrue(Stand.server().order.order(orderId).has("deleted"));
	}

	@Test
	public void confirmsReceiptOfAShippedOrder() throws Exception {
		String orderId = Orders.submit(5, "[{\"productId\":\"402\",\"num\":1}]");
		// Shipping in the stub puts the order where the receive button shows; confirming needs no
		// dialog and leaves status 0.
		Stand.server().order.ship(orderId);
		OrderDetailActivity activity = open("13800000002", orderId);
		activity.findViewById(R.id.btn_receiver).performClick();
		Stand.waitFor(activity::isFinishing);
		assertEquals(0, status(orderId));
	}

	@Test
	public void contactsCustomerService() {
		OrderDetailActivity activity = open("13800000001", "1004");
		activity.findViewById(R.id.btn_service_center).performClick();
		// Each service-button click opens a fresh popup, so latestPopup is read after every click;
		// the call row starts an Intent whose data is "tel:" followed by the service number.
		latestPopup().getContentView().findViewById(R.id.rlt_call).performClick();
		assertEquals("tel:" + activity.getString(R.string.activity_service_center_tel), Stand.nextStarted().getDataString());
		activity.findViewById(R.id.btn_service_center).performClick();
		latestPopup().getContentView().findViewById(R.id.tx_online).performClick();
		Intent online = Stand.nextStarted();
		assertEquals(OnlineServiceActivity.class.getName(), online.getComponent().getClassName());

		OnlineServiceActivity service = Robolectric.buildActivity(OnlineServiceActivity.class, online).setup().get();
		service.findViewById(R.id.llt_service_02).performClick();
		// Without a QQ app installed, the second online-service row shows a toast.
		assertEquals("您未安装qq应用！", ShadowToast.getTextOfLatestToast());

		ServiceCenterActivity center = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
		center.findViewById(R.id.rlt_call).performClick();
		assertEquals("tel://" + activity.getString(R.string.activity_service_center_tel), Stand.nextStarted().getDataString());
	}

	private static PopupWindow latestPopup() {
		// Popups are looked up through the application shadow, which returns the newest one.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
