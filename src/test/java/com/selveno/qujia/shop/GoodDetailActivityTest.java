/*
 * Tests GoodDetailActivity against fixed server data. Goods "1" has a packet text, reviews, two
 * images, norms and a recommend grid; goods "9" has neither packet nor review; goods "5" and "6"
 * serve the cart, buy-now and collect flows. Every test opens the screen through open, which waits
 * until the name is filled before asserting. Several tests undo their server changes: they remove
 * the added cart row, put back the norms array and uncollect. Popups are reached through
 * Robolectric's latest PopupWindow.
 */
package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.OrderConfirmActivity;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.common.activity.ShowImageActivity;
import com.selveno.qujia.common.views.ScrollViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 商品详情：商品信息与首条评价、图文详情、相关推荐、收藏、规格与数量、加入购物车、立即购买、看大图
 */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailActivityTest {

	/**
	 * Package-private so other tests can open a detail screen; the name text turning non-empty
	 * signals that the goods request has answered.
	 */
	static GoodDetailActivity open(String goodId) {
		Stand.server();
		GoodDetailActivity activity = Robolectric.buildActivity(GoodDetailActivity.class,
				new Intent().putExtra("goodId", goodId)).setup().get();
		TextView name = activity.findViewById(R.id.tx_good_name);
		Stand.waitFor(() -> name.getText().length() > 0);
		return activity;
	}

	private static String text(GoodDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPricesSalesTheLatestReviewAndOpensAllReviews() {
		GoodDetailActivity activity = open("1");
		assertEquals("北欧风陶瓷马克杯", text(activity, R.id.tx_good_name));
		// The new price carries the currency sign and two decimals, while the old price is shown
		// bare.
		assertEquals("￥39.00", text(activity, R.id.tv_good_new_price));
		assertEquals("59.00", text(activity, R.id.tv_good_old_price));
		assertEquals("满99减10", text(activity, R.id.tx_packet));
		assertEquals("10人以购买", text(activity, R.id.tx_buyerCount));
		// The count and text come from the server's own review list, so reviews added elsewhere
		// don't break these checks; the screen is expected to show the entry at index 0.
		assertEquals("宝贝评价（" + Stand.server().order.reviews("1").size() + "）", text(activity, R.id.tx_commentCount));
		assertEquals(Stand.server().order.reviews("1").get(0).get("text").getAsString(), text(activity, R.id.tx_content));
		// Two point children are expected, matching the two images the viewer shows for goods "1"
		// in tappingAnImageOpensTheViewerAtThatImage.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.lltPoints)).getChildCount());
		assertFalse(activity.findViewById(R.id.tx_collect).isSelected());

		activity.findViewById(R.id.llt_comment).performClick();
		Intent comments = Stand.nextStarted();
		assertEquals(GoodsCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("goodId"));
	}

	@Test
	public void noPacketAndNoReviewHideTheirBlocks() {
		GoodDetailActivity activity = open("9");
		assertEquals(View.GONE, activity.findViewById(R.id.tx_packet).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llt_comment).getVisibility());
	}

	/** 在上页底部向上拖，翻到下页 */
	private static void dragToSecondPage(GoodDetailActivity activity) {
		ScrollViewContainer container = activity.findViewById(R.id.scrollViewContainer);
		ScrollView top = activity.findViewById(R.id.scroll_content);
		// Scrolls the upper page to its end first, because the drag to the next page starts from
		// the bottom.
		top.scrollTo(0, top.getChildAt(0).getHeight());
		// The finger moves from 80% to 20% of the height in five even 100 ms steps; with a height
		// of 1000 that gives y values 800, 680, 560, 440, 320 and 200.
		float x = container.getWidth() / 2f, y = container.getHeight() * 0.8f, end = container.getHeight() * 0.2f;
		long down = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			container.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 5, 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, end, 0));
		// Lets the page switch and any follow-up load run on the main looper.
		Gestures.idle(400);
	}

	@Test
	public void pullingUpShowsTheImageTextDetailAndTheRecommendTab() {
		GoodDetailActivity activity = open("1");
		dragToSecondPage(activity);
		WebView web = activity.findViewById(R.id.llt_detail_content);
		Stand.waitFor(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// Compares the HTML passed to loadDataWithBaseURL, not any rendered output.
		assertEquals("<p>北欧风陶瓷马克杯：精选好物，品质保证。</p>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);

		// The second tab swaps the web detail for the recommend grid; the web view becomes GONE.
		activity.findViewById(R.id.rbtn_goods_detail_2).performClick();
		GridView grid = activity.findViewById(R.id.gridview);
		Stand.waitFor(() -> grid.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llt_detail_recommend).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		grid.performItemClick(null, 0, 0);
		// Grid position 0 holds goods "6" in the recommendation data.
		assertEquals("6", Stand.nextStarted().getStringExtra("goodId"));
	}

	@Test
	public void collectsAndUncollectsForTheSignedInUser() {
		Stand.signIn("13800000002");
		GoodDetailActivity activity = open("6");
		View collect = activity.findViewById(R.id.tx_collect);
		collect.performClick();
		// The selected state flips only after the server answers, so the test waits rather than
		// asserting at once.
		Stand.waitFor(collect::isSelected);
		// Confirms that the server stored the collect, not only the UI state.
		assertTrue(Stand.server().shop.collects("2", "6"));
		assertEquals(activity.getString(R.string.activity_good_detail_collect_success), ShadowToast.getTextOfLatestToast());

		collect.performClick();
		Stand.waitFor(() -> !collect.isSelected());
		assertFalse(Stand.server().shop.collects("2", "6"));
	}

	@Test
	public void collectingWithoutAnAccountAsksToSignIn() {
		GoodDetailActivity activity = open("6");
		activity.findViewById(R.id.tx_collect).performClick();
		// A user who isn't signed in is sent to the login screen, which is checked by class name
		// string.
		assertEquals("com.selveno.qujia.user.LoginRegistActivity", Stand.nextStarted().getComponent().getClassName());
	}

	@Test
	public void normPopupShowsTheChosenNormAndCapsTheCountAtItsStock() {
		GoodDetailActivity activity = open("1");
		activity.findViewById(R.id.tx_choose).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		TextView money = content.findViewById(R.id.tx_money), count = content.findViewById(R.id.tv_count);
		assertEquals("￥39.00", money.getText().toString());
		List<View> norms = Gestures.all(content, R.id.btn_norms);
		// Choosing this second norm must replace the price with 49.00 and the stock with 2.
		assertEquals("升级款", ((Button) norms.get(1)).getText().toString());

		norms.get(1).performClick();
		assertTrue(norms.get(1).isSelected());
		assertFalse(norms.get(0).isSelected());
		assertEquals("￥49.00", money.getText().toString());
		assertEquals(activity.getString(R.string.activity_good_detail_store, 2), ((TextView) content.findViewById(R.id.tx_store)).getText().toString());
		// Three taps on plus with stock 2 take the count 1, 2, then leave it at 2.
		for (int i = 0; i < 3; i++) {
			content.findViewById(R.id.iv_add).performClick();
		}
		assertEquals("2", count.getText().toString());
		// Two taps on minus from 2 go to 1 and then stay at 1, so the count never drops below 1.
		content.findViewById(R.id.iv_minus).performClick();
		content.findViewById(R.id.iv_minus).performClick();
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void addsTheChosenNormToTheCart() {
		Stand.signIn("13800000002");
		GoodDetailActivity activity = open("5");
		activity.findViewById(R.id.btn_into_car).performClick();
		View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The count goes from 1 to 2 before adding, so the new cart row for the default norm 501
		// should hold 2.
		content.findViewById(R.id.iv_add).performClick();
		content.findViewById(R.id.pop_add).performClick();
		Stand.waitFor(() -> activity.getString(R.string.activity_good_detail_into_car_success).equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> cart = Stand.server().order.cart("2");
		JsonObject row = cart.get(cart.size() - 1);
		assertEquals("501", row.get("normsId").getAsString());
		assertEquals(2, row.get("count").getAsInt());
		// Removes the row this test added, so the server's cart list is left as it was.
		cart.remove(row);
	}

	@Test
	public void buyNowConfirmsTheOrder() {
		Stand.signIn("13800000002");
		GoodDetailActivity activity = open("5");
		activity.findViewById(R.id.btn_once_pause).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_add).performClick();
		Intent confirm = Stand.nextStarted();
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// productInfo is a serializable list of Product, and its first product id must be the
		// default norm "501".
		assertEquals("501", ((List<?>) confirm.getSerializableExtra("productInfo")).stream()
				.map(p -> ((Product) p).getProductId()).findFirst().get());
	}

	/** 商品没有规格时，立即购买、加入购物车和加数量都不会出错，而是提示选择规格 */
	@Test
	public void withoutNormsTheButtonsAskForANorm() throws Exception {
		Stand.signIn("13800000002");
		// Empties goods 5's norms for this test only; the finally block restores the original
		// array even if opening fails.
		JsonArray norms = Stand.server().shop.goods("5").remove("norms").getAsJsonArray();
		Stand.server().shop.goods("5").add("norms", new JsonArray());
		GoodDetailActivity activity;
		try {
			activity = open("5");
		} finally {
			Stand.server().shop.goods("5").add("norms", norms);
		}
		activity.findViewById(R.id.tx_choose).performClick();
		View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(R.id.iv_add).performClick();
		assertEquals("1", ((TextView) content.findViewById(R.id.tv_count)).getText().toString());
		// Both buttons must answer with the select-norm toast. Resetting before each click keeps
		// the first button's toast from satisfying the second check.
		for (int button : new int[] { R.id.pop_ok, R.id.pop_add }) {
			ShadowToast.reset();
			content.findViewById(button).performClick();
			assertEquals(activity.getString(R.string.activity_good_detail_select_norm), ShadowToast.getTextOfLatestToast());
		}
		// The screen must stay open after both refused actions.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tappingAnImageOpensTheViewerAtThatImage() {
		GoodDetailActivity activity = open("1");
		AdapterView<?> gallery = activity.findViewById(R.id.viewPager);
		// Position 3 is expected to open the viewer at pager index 1, which the viewer shows as
		// "2/2".
		gallery.performItemClick(null, 3, 3);
		Intent images = Stand.nextStarted();
		assertEquals(ShowImageActivity.class.getName(), images.getComponent().getClassName());

		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, images).setup().get();
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
		android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.viewpage);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
		// The pager's image views have no id, so all(pager, NO_ID) with the ImageView filter finds
		// the first one; tapping it must close the viewer.
		Gestures.all(pager, View.NO_ID).stream().filter(v -> v instanceof android.widget.ImageView).findFirst().get().performClick();
		assertTrue(viewer.isFinishing());
	}
}
