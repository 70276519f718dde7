/*
 * Robolectric tests for the cart fragment, hosted in a bare FragmentActivity and run against the
 * second user's cart on the stub server. That cart list is cleared before and after each test.
 * Rows are added through the add-to-cart API with into(), or pushed straight into the list. open()
 * attaches the fragment and waits for the first load, row() maps a data index to a child view, and
 * shows() searches a view tree for visible text. The tests cover listing, pull-down refresh,
 * failed load-more pages, the empty cart, stock limits, deletion, and selection totals leading to
 * checkout.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.OrderConfirmActivity;
import com.selveno.qujia.cart.Orders;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.common.adapter.BuyCarAdapter;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.shop.Gestures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 购物车标签页：列表（空购物车 -2）、改数量（不超过库存）、删除、勾选合计与结算
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCarFragmentTest {

	private List<JsonObject> cart;
	private View fragmentView;
	private ListView list;

	@Before
	public void emptyCart() {
		Stand.signIn("13800000002");
		// cart is the server's own list for user 2, so tests can edit rows directly and see the
		// fragment's changes in it.
		cart = Stand.server().order.cart("2");
		cart.clear();
	}

	@After
	public void clearCart() {
		cart.clear();
	}

	/** 用户 2 的购物车加一行（经加入购物车接口） */
	private static void into(String goodId, String normId, int count) {
		// Goes through the real endpoint so the server's checks apply; on a non-zero code the
		// assert message is the whole reply.
		JsonObject reply = Orders.post("/api/shop/goodIntoCar.api", "userId", "2", "goodId", goodId, "normId", normId,
				"count", String.valueOf(count));
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
	}

	/** 像 MainActivity 一样把购物车页放进界面，等列表加载完 */
	private void open() {
		// 像手机一样处于触摸模式（否则列表会选中一行，行里的编辑按钮随之处于选中状态）
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// A plain FragmentActivity is enough as host, since the fragment is added to
		// android.R.id.content.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BuyCarFragment fragment = new BuyCarFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "buy_car").commit();
		// Runs the commit now so getView() below is not null.
		host.getSupportFragmentManager().executePendingTransactions();
		fragmentView = fragment.getView();
		list = fragmentView.findViewById(R.id.lv_buy_car);
		// Loaded means an adapter with more than one child (the header and at least one row), or,
		// for an empty cart, a GONE bottom bar.
		Stand.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1
				|| fragmentView.findViewById(R.id.llt_bottom).getVisibility() == View.GONE && Stand.server().order.cart("2").isEmpty());
	}

	/** 第 i 行（列表有一个假头部） */
	private View row(int i) {
		// Adds the header count and subtracts the first visible position to turn data index i into
		// a child index; with one header and nothing scrolled, row 1 is child 2, and only rows on
		// screen can be reached.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** 界面上显示着这段文字 */
	static boolean shows(View view, String text) {
		// A view that is not VISIBLE is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCartRows() {
		into("1", "101", 2);
		into("3", "302", 1);
		open();
		// The header makes the list wrap its adapter, so rows are counted on the wrapped one.
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("无线蓝牙耳机", text(row(0), R.id.tx_goods_name));
		assertEquals("规格：升级款", text(row(0), R.id.tx_goods_normal));
		assertEquals("x2", text(row(1), R.id.tx_goods_count));
		assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.llt_bottom).getVisibility());
	}

	@Test
	public void pullingDownShowsRowsAddedSinceOpening() {
		into("1", "101", 1);
		open();
		// Added after open(), so only the pull-down refresh can bring it in.
		into("3", "302", 1);
		Gestures.pullDown(fragmentView.findViewById(R.id.pull_refresh));
		Stand.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		// Lets the list lay out the new rows before they are read.
		Gestures.idle(100);
		assertEquals("无线蓝牙耳机", text(row(0), R.id.tx_goods_name));
		assertEquals("北欧风陶瓷马克杯", text(row(1), R.id.tx_goods_name));
	}

	/**
	 * 第二页加载失败（服务器报错，或答复不成样子）：已显示的第一页照旧，底栏还在；之后再上拉仍加载第二页
	 */
	@Test
	public void aFailedLoadMoreKeepsTheFirstPageShown() {
		// 51 rows pushed straight into the server list: a first page of 50 and one row for page
		// two.
		for (int i = 1; i <= 51; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("shopId", "page" + i);
			row.addProperty("goodId", "1");
			row.addProperty("normsId", "101");
			row.addProperty("count", 1);
			cart.add(row);
		}
		open();
		PullRefreshLayout refresh = fragmentView.findViewById(R.id.pull_refresh);
		BuyCarAdapter rows = (BuyCarAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Only the first 50 rows load at first.
		Stand.waitFor(() -> rows.getCount() == 50);

		JsonObject broken = new JsonObject();
		broken.addProperty("shopId", "broken");
		broken.addProperty("normsId", "none"); // 规格不存在：code 1
		// The broken row is 52nd, so only the load-more request meets it.
		cart.add(broken);
		Gestures.pullUp(refresh, list);
		Stand.waitFor(() -> "规格不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the refresh layout's state reads empty, and the bottom bar stays.
		assertEquals("", Gestures.state(refresh));
		assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.llt_bottom).getVisibility());

		broken.remove("normsId"); // 服务器出错，答复不是 JSON
		Gestures.pullUp(refresh, list);
		Stand.waitFor(() -> fragmentView.getContext().getString(R.string.loading_dialog_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Gestures.state(refresh));
		assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.llt_bottom).getVisibility());
		// Neither failed page added rows.
		assertEquals(50, rows.getCount());

		// With the broken row gone, pulling up again asks for page two and brings the count to 51.
		cart.remove(broken);
		Gestures.pullUp(refresh, list);
		Stand.waitFor(() -> rows.getCount() == 51);
	}

	@Test
	public void anEmptyCartIsNotAnError() {
		open();
		Stand.waitFor(() -> shows(fragmentView, "暂无数据"));
		assertEquals(View.GONE, fragmentView.findViewById(R.id.llt_bottom).getVisibility());
		// Asked directly, the server answers -2 for an empty cart, which the fragment shows as no
		// data, not as an error.
		assertEquals(-2, Orders.post("/api/shop/shopCarList.api", "userId", "2").get("code").getAsInt());
	}

	@Test
	public void changesTheCountWithinTheStock() {
		into("1", "102", 1);
		open();
		// Edit mode shows the count editor, and at count 1 minus is disabled.
		row(0).findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.llt_content).getVisibility());
		assertFalse(row(0).findViewById(R.id.iv_minus).isEnabled());
		row(0).findViewById(R.id.iv_add).performClick();
		Stand.waitFor(() -> "2".equals(text(row(0), R.id.tv_count)));
		// The server row changes too, so each step is saved there.
		assertEquals(2, cart.get(0).get("count").getAsInt());

		// A third item is refused with a stock toast, and the server count stays at 2.
		row(0).findViewById(R.id.iv_add).performClick();
		Stand.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, cart.get(0).get("count").getAsInt());

		row(0).findViewById(R.id.iv_minus).performClick();
		Stand.waitFor(() -> "1".equals(text(row(0), R.id.tv_count)));
		assertEquals(1, cart.get(0).get("count").getAsInt());
	}

	@Test
	public void deletesARowAfterConfirmation() {
		into("2", "201", 1);
		open();
		row(0).findViewById(R.id.btn_edit).performClick();
		// Deletion goes through a confirmation dialog; its positive button is clicked next.
		row(0).findViewById(R.id.btn_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row leaves the server list, and then the bottom bar goes once the cart is empty.
		Stand.waitFor(cart::isEmpty);
		Stand.waitFor(() -> fragmentView.findViewById(R.id.llt_bottom).getVisibility() == View.GONE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void selectsRowsSumsThemAndChecksOut() {
		into("1", "101", 2);
		into("4", "401", 1);
		open();
		fragmentView.findViewById(R.id.btn_settlement).performClick();
		assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());

		row(1).findViewById(R.id.lltCheck).performClick();
		// Row 1 alone sums to 78.0; select-all adds row 0's two items, making 127.9.
		assertEquals("合计：￥78.0", text(fragmentView, R.id.tv_total_money));
		fragmentView.findViewById(R.id.ck_select_all).performClick();
		assertEquals("合计：￥127.9", text(fragmentView, R.id.tv_total_money));
		// Row 0's box is waited on rather than read at once.
		Stand.waitFor(() -> ((CheckBox) row(0).findViewById(R.id.ck_select)).isChecked());
		row(0).findViewById(R.id.lltCheck).performClick();
		// Unticking one row also unticks select-all, leaving only row 1 selected.
		assertFalse(((CheckBox) fragmentView.findViewById(R.id.ck_select_all)).isChecked());

		fragmentView.findViewById(R.id.btn_settlement).performClick();
		Intent confirm = Stand.nextStarted();
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// Only the selected row goes to order confirmation, as a Product list in productInfo.
		List<Product> products = (List<Product>) confirm.getSerializableExtra("productInfo");
		assertEquals(1, products.size());
		// productId carries the norm id and num the count, and orderId is checked against the cart
		// rows' shopId.
		assertEquals("101", products.get(0).getProductId());
		assertEquals(2, products.get(0).getNum());
		assertTrue(cart.stream().anyMatch(row -> row.get("shopId").getAsString().equals(products.get(0).getOrderId())));
	}
}
