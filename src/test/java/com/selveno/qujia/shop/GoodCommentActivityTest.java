/*
 * Drives the goods review flow for the signed-in user 13800000002. A received order is created,
 * its review button is found under My Orders' to-be-reviewed tab, a goods row is picked, and
 * GoodCommentActivity posts text and photos. The @Before snapshot of stock and review count and
 * the @After restore stop one test's stock changes and posted reviews from reaching the next.
 * Assertions cover the screens (toasts, started intents, result codes) and the server's stored
 * reviews and order status.
 */
package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.MyOrderActivity;
import com.selveno.qujia.cart.Orders;
import com.selveno.qujia.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * 评价晒单：从待评价订单选商品，写评价（三项评分、内容必填、最多 3 张图），评价成功页；全部评价后订单完成
 */
@RunWith(RobolectricTestRunner.class)
public class GoodCommentActivityTest {

	/**
	 * Stock taken before each test and written back afterwards by Orders.restore.
	 */
	private Map<String, Integer> stock;
	/**
	 * Size of the server's review list before the test; entries appended past this index are
	 * removed in restoreState.
	 */
	private int reviews;

	@Before
	public void keepState() throws Exception {
		Stand.signIn("13800000002");
		stock = Orders.stock();
		reviews = Stand.server().order.reviews.size();
	}

	@After
	public void restoreState() throws Exception {
		Orders.restore(stock);
		List<JsonObject> all = Stand.server().order.reviews;
		// Truncates the shared list to its earlier size: with 7 before and 9 after, indexes 7 and
		// 8 are cleared.
		all.subList(reviews, all.size()).clear();
	}

	/** 在“我的订单”的待评价页签点最新一个订单的评价按钮，打开选择商品页 */
	private static CommentGoodListActivity chooseFromMyOrders() {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.list);
		((android.widget.RadioGroup) orders.findViewById(R.id.group_order)).getChildAt(4).performClick();
		Stand.waitFor(() -> list.getChildCount() > 0);
		// Uses the first row, which the helper treats as the newest order.
		list.getChildAt(0).findViewById(R.id.btn_comment).performClick();
		return Robolectric.buildActivity(CommentGoodListActivity.class, Stand.nextStarted()).setup().get();
	}

	private static GoodCommentActivity write(Intent intent, String text) {
		GoodCommentActivity activity = Robolectric.buildActivity(GoodCommentActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_content)).setText(text);
		return activity;
	}

	@Test
	public void reviewsAGoodsOfAReceivedOrderWithAPhoto() throws Exception {
		// Orders.received returns the new order's id, and its two products become the two rows
		// awaited below.
		String orderId = Orders.received("[{\"productId\":\"401\",\"num\":1},{\"productId\":\"501\",\"num\":1}]");
		CommentGoodListActivity goods = chooseFromMyOrders();
		ListView list = goods.findViewById(R.id.list_goods);
		Stand.waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent review = Stand.nextStarted();
		assertEquals(orderId, review.getStringExtra("orderId"));

		GoodCommentActivity activity = write(review, "很好吃，包装也好看");
		GridView photos = activity.findViewById(R.id.gv_publibsh);
		// Position 0 of the photo grid starts the picker; that intent is answered by receiveResult
		// with a "path" extra.
		photos.performItemClick(null, 0, 0);
		Intent select = Stand.nextStarted();
		File photo = new File(activity.getCacheDir(), "review.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A few bytes are enough for the file to exist at the returned path; its content is
			// never checked.
			out.write(new byte[] { 1, 2, 3 });
		}
		Shadows.shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		// The counter shows one of at most three photos.
		assertEquals("晒图（1/3）", ((TextView) activity.findViewById(R.id.tx_count)).getText().toString());
		activity.findViewById(R.id.tv_submit).performClick();
		Intent success = Stand.nextStarted();
		assertEquals(CommentSuccessActivity.class.getName(), success.getComponent().getClassName());

		// The posted review is stored under goods id "4", the goods of the row reviewed here.
		JsonObject posted = Stand.server().order.reviews("4").get(0);
		assertEquals("很好吃，包装也好看", posted.get("text").getAsString());
		assertEquals(5, posted.get("goodScore").getAsInt());
		assertEquals(1, posted.getAsJsonArray("images").size());
		JsonObject order = Stand.server().order.order(orderId);
		// Only the first goods is marked evaluated, so the order status stays 0 while the other
		// goods is still unreviewed.
		assertEquals(1, order.getAsJsonObject("goodsInfo").getAsJsonArray("goods").get(0).getAsJsonObject().get("evaluate").getAsInt());
		assertEquals(0, order.get("status").getAsInt());

		// An OK result from the success screen finishes the review screen. The goods list then
		// receives OK and must refuse a second review of the same row with a toast.
		Shadows.shadowOf(activity).receiveResult(success, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		Shadows.shadowOf(goods).receiveResult(review, Activity.RESULT_OK, null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("该商品已评价", ShadowToast.getTextOfLatestToast());
		goods.finish();
		// After a review, the goods list finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(goods).getResultCode());
	}

	@Test
	public void textIsRequiredAndTheLastReviewCompletesTheOrder() throws Exception {
		String orderId = Orders.received("[{\"productId\":\"601\",\"num\":1}]");
		CommentGoodListActivity goods = chooseFromMyOrders();
		ListView list = goods.findViewById(R.id.list_goods);
		Stand.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent review = Stand.nextStarted();

		// Empty text must be rejected with the content-required toast.
		GoodCommentActivity activity = write(review, "");
		activity.findViewById(R.id.tv_submit).performClick();
		assertEquals(activity.getString(R.string.activity_good_comment_content_null), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_content)).setText("香味很淡");
		activity.findViewById(R.id.tv_submit).performClick();
		Stand.nextStarted();
		// The order's only goods is now reviewed, so its status becomes 1.
		assertEquals(1, Stand.server().order.order(orderId).get("status").getAsInt());

		// Reusing the same intent on the completed order must be refused, leaving exactly one
		// review from this order under goods "6".
		GoodCommentActivity again = write(review, "再评一次");
		again.findViewById(R.id.tv_submit).performClick();
		Stand.waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Stand.server().order.reviews("6").stream().filter(r -> orderId.equals(r.get("orderId").getAsString())).count());
	}

	@Test
	public void successScreenLeadsOn() {
		Intent intent = new Intent().putExtra("goodId", "4").putExtra("isSingle", true);
		CommentSuccessActivity single = Robolectric.buildActivity(CommentSuccessActivity.class, intent).setup().get();
		// With isSingle set, the "review more" link is hidden; without it, the link finishes the
		// screen with RESULT_OK.
		assertFalse(single.findViewById(R.id.tx_catch).isShown());
		single.findViewById(R.id.btn_look_comments).performClick();
		Intent comments = Stand.nextStarted();
		assertEquals(GoodsCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("4", comments.getStringExtra("goodId"));
		single.findViewById(R.id.btn_back_home).performClick();
		assertEquals(MainActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());

		CommentSuccessActivity more = Robolectric.buildActivity(CommentSuccessActivity.class, new Intent().putExtra("goodId", "4")).setup().get();
		more.findViewById(R.id.tx_catch).performClick();
		assertTrue(more.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(more).getResultCode());
	}
}
