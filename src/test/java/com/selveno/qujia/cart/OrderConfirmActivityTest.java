/*
 * Tests the order confirmation screen against the StubServer. Each test signs in account
 * 13800000002 and saves the server's stock beforehand. Afterwards the stock is restored and the
 * test payment answer is cleared, so orders placed here do not leak into later tests. The helpers
 * build the "productInfo" extra, answer the address picker with a fixed address, and read back the
 * server's record of a placed order. The tests cover the preview totals, the missing-address and
 * sold-out refusals, a missing user, WeChat payment failure then retry, cash on delivery, and
 * paying through a friend.
 */
package com.selveno.qujia.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.model.Address;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.common.result.IntimacyPayResult;
import com.selveno.qujia.user.AddressListActivity;
import com.selveno.qujia.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认订单：预览（按规格价格计算合计、满减、运费）、选地址、选支付方式、提交；在线支付成功 / 失败、货到付款、找人代付
 */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {

	private Map<String, Integer> stock;

	@Before
	public void keepStock() throws Exception {
		Stand.signIn("13800000002");
		// Stock is taken after signing in and put back in restoreStock, since placing orders
		// changes it on the server.
		stock = Orders.stock();
	}

	@After
	public void restoreStock() throws Exception {
		Orders.restore(stock);
		// Clearing the test answer keeps a "success" set by one test from deciding payment in the
		// next.
		WXPayEntryActivity.setAnswerForTest(null);
	}

	/** 结算这些商品（规格 id 与数量交替） */
	private static OrderConfirmActivity open(Object... normsAndCounts) {
		ArrayList<Product> products = new ArrayList<>();
		// Arguments come in pairs of norm id and count, so open("101", 2, "301", 1) builds two
		// products with quantities 2 and 1. An odd argument count fails on the last index.
		for (int i = 0; i < normsAndCounts.length; i += 2) {
			Product product = new Product();
			product.setProductId((String) normsAndCounts[i]);
			product.setNum((Integer) normsAndCounts[i + 1]);
			products.add(product);
		}
		Intent intent = new Intent().putExtra("productInfo", products);
		OrderConfirmActivity activity = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
		// The screen is only ready once the preview reply has filled the goods rows.
		Stand.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.llt_good_container)).getChildCount() > 0);
		return activity;
	}

	/** 在地址列表里选了一个地址 */
	private static void chooseAddress(OrderConfirmActivity activity) {
		activity.findViewById(R.id.llt_order_address).performClick();
		Intent list = Stand.nextStarted();
		assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
		Address address = new Address();
		address.setAddressId("7");
		address.setAddress("北京市朝阳区建国路1号");
		address.setConsignee("买家");
		address.setTel("13800000002");
		// The address is returned as if picked in the list, through RESULT_OK and an "address"
		// extra.
		Shadows.shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("address", address));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 下一个界面所说的订单（服务器上的记录） */
	private static JsonObject submitted(Intent next) {
		// Looks up the order on the server by the "orderId" extra of the screen that followed.
		return Stand.server().order.order(next.getStringExtra("orderId"));
	}

	@Test
	public void previewsTotalsFromThePrices() {
		OrderConfirmActivity activity = open("101", 2, "301", 1);
		// Two lines with 3 pieces in total, and the discount line shows a 10.00 reduction.
		assertEquals("共3件商品，合计：￥277.00", text(activity, R.id.tx_count));
		assertEquals("满99减10", text(activity, R.id.tx_enjoy));
		assertEquals("已优惠：￥10.00", text(activity, R.id.tx_save));
		assertEquals("配送：顺丰速运", text(activity, R.id.tx_ship_name));
		assertEquals("￥277.00", text(activity, R.id.tx_total));
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llt_good_container)).getChildCount());
		// With a default address on the server the add-address button stays hidden. The consignee
		// comes from that default record for user "2".
		assertEquals(View.GONE, activity.findViewById(R.id.lbtn_add_address).getVisibility());
		assertEquals("收货人：" + Stand.server().address.defaultAddress("2").get("recName").getAsString(), text(activity, R.id.tx_consignee));
	}

	@Test
	public void anAddressIsRequiredAndSoldOutGoodsAreRefused() {
		List<JsonObject> addresses = Stand.server().address.addresses("2");
		// The server's list is emptied only while the screen loads its preview, and finally
		// restores it so the other tests still find addresses.
		List<JsonObject> kept = new ArrayList<>(addresses);
		addresses.clear();
		OrderConfirmActivity activity;
		try {
			activity = open("102", 3);
		} finally {
			addresses.addAll(kept);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lbtn_add_address).getVisibility());
		activity.findViewById(R.id.btn_once_pause).performClick();
		// Submitting without an address is refused locally with a toast.
		assertEquals(activity.getString(R.string.activity_order_not_address), ShadowToast.getTextOfLatestToast());
		chooseAddress(activity);
		assertEquals("收货人：买家", text(activity, R.id.tx_consignee));
		activity.findViewById(R.id.btn_once_pause).performClick();
		// With an address set, norm 102 in quantity 3 is refused as sold out, and the screen stays
		// open.
		assertEquals("北欧风陶瓷马克杯 已售罄", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** 没有登录时提交：界面不出错，提示服务器的回答 */
	@Test
	public void submittingWithoutAnAccountShowsTheServersAnswer() {
		// Deleting the stored user file leaves the app with no signed-in user.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "userinfo").delete();
		ArrayList<Product> products = new ArrayList<>();
		Product product = new Product();
		product.setProductId("401");
		product.setNum(1);
		products.add(product);
		OrderConfirmActivity activity = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("productInfo", products)).setup().get();
		// The preview request already gets the server's "用户不存在" reply.
		Stand.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		chooseAddress(activity);
		// The toast is reset so that the next wait passes only on a new toast caused by
		// submitting.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_once_pause).performClick();
		Stand.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unpaidOrderGoesToPayFailThenPaysOnSuccess() throws Exception {
		// One unit of norm 501 is put in the cart through the server API. The cart entry's shopId
		// then rides on the product's orderId field.
		JsonObject reply = Orders.post("/api/shop/goodIntoCar.api", "userId", "2", "goodId", "5", "normId", "501", "count", "1");
		assertEquals(0, reply.get("code").getAsInt());
		String shopId = Stand.server().order.cart("2").get(0).get("shopId").getAsString();
		ArrayList<Product> products = new ArrayList<>();
		Product product = new Product();
		product.setProductId("501");
		product.setNum(1);
		product.setOrderId(shopId);
		products.add(product);
		OrderConfirmActivity activity = Robolectric.buildActivity(OrderConfirmActivity.class,
				new Intent().putExtra("productInfo", products)).setup().get();
		Stand.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.llt_good_container)).getChildCount() > 0);
		chooseAddress(activity);
		activity.findViewById(R.id.llt_wechat).performClick();
		((EditText) activity.findViewById(R.id.edt_msg)).setText("周末送");
		activity.findViewById(R.id.btn_once_pause).performClick();
		// Payment is expected to fail here, because the test answer is still cleared.
		Orders.pay(activity);
		Intent fail = Stand.nextStarted();
		assertEquals(PayFailActivity.class.getName(), fail.getComponent().getClassName());
		JsonObject order = submitted(fail);
		// The unpaid order is expected to have status 4, payId 2, the typed message and a total of
		// 99.00. Stock for norm 501 must read 19, and the cart must be empty.
		assertEquals(4, order.get("status").getAsInt());
		assertEquals(2, order.get("payId").getAsInt());
		assertEquals("周末送", order.get("msg").getAsString());
		assertEquals("99.00", order.get("money").getAsString());
		assertEquals(19, Stand.server().shop.norm("5", "501").get("store").getAsInt());
		assertTrue(Stand.server().order.cart("2").isEmpty());

		// From here on the payment screen answers success, so retrying from the fail screen should
		// lead to the success screen for the same order.
		WXPayEntryActivity.setAnswerForTest("success");
		PayFailActivity payFail = Robolectric.buildActivity(PayFailActivity.class, fail).setup().get();
		payFail.findViewById(R.id.btn_afresh).performClick();
		Orders.pay(payFail);
		Intent success = Stand.nextStarted();
		assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(order.get("orderId").getAsString(), success.getStringExtra("orderId"));
	}

	@Test
	public void cashOnDeliveryIsPlacedAtOnce() {
		OrderConfirmActivity activity = open("401", 1);
		chooseAddress(activity);
		activity.findViewById(R.id.llt_huof).performClick();
		activity.findViewById(R.id.btn_once_pause).performClick();
		Intent success = Stand.nextStarted();
		assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
		// Cash on delivery skips payment: the success screen gets type 2 and the order status 3,
		// with the chosen address stored on it.
		assertEquals(2, success.getIntExtra("type", 0));
		assertEquals(3, submitted(success).get("status").getAsInt());
		assertEquals("北京市朝阳区建国路1号", submitted(success).getAsJsonObject("address").get("address").getAsString());
	}

	@Test
	public void aFriendCanBeAskedToPay() {
		OrderConfirmActivity activity = open("601", 2);
		chooseAddress(activity);
		activity.findViewById(R.id.llt_df).performClick();
		activity.findViewById(R.id.btn_once_pause).performClick();
		Intent intimacy = Stand.nextStarted();
		assertEquals(IntimacyPayActivity.class.getName(), intimacy.getComponent().getClassName());
		IntimacyPayResult result = (IntimacyPayResult) intimacy.getSerializableExtra("result");
		// The order waits for payment with status 4. The price passed on is 118.00 for two units
		// of norm 601.
		assertEquals(4, Stand.server().order.order(result.getOrderId()).get("status").getAsInt());
		assertEquals("118.00", intimacy.getStringExtra("price"));

		IntimacyPayActivity screen = Robolectric.buildActivity(IntimacyPayActivity.class, intimacy).setup().get();
		assertEquals("代付金额：￥118.00", text(screen, R.id.tx_money));
		screen.findViewById(R.id.btn_submit).performClick();
		Intent share = Stand.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Submitting opens a share chooser whose wrapped Intent's text includes the pay URL
		// returned by the server.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(result.getUrl()));
	}
}
