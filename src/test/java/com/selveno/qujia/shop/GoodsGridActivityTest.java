/*
 * Tests GoodsGridActivity's paged list, sorting, brand and category filters and keyword search.
 * open, tap and pick all wait on Gestures.loaded after starting a request. names reads the goods
 * from the GoodGridAdapter inside the ListView's HeaderViewListAdapter, so it sees every loaded
 * item rather than only visible rows. open, layout and names are package-private so
 * BrandActivityTest can reuse them.
 */
package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.GoodGridAdapter;
import com.selveno.qujia.common.model.Goods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 商品列表：加载与加载更多、排序、按品牌/分类筛选、关键字搜索
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsGridActivityTest {

	/** 打开列表并等第一页 */
	static GoodsGridActivity open(Intent intent) {
		Stand.server();
		GoodsGridActivity activity = Robolectric.buildActivity(GoodsGridActivity.class, intent).setup().get();
		Stand.waitFor(() -> Gestures.loaded(layout(activity)));
		return activity;
	}

	static PullRefreshLayout layout(GoodsGridActivity activity) {
		return activity.findViewById(R.id.refresh_view_layout);
	}

	/** 列表中商品的名称 */
	static List<String> names(android.app.Activity activity) {
		ListView list = activity.findViewById(R.id.content_view);
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter and the
		// goods adapter must be unwrapped.
		GoodGridAdapter adapter = (GoodGridAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getList().stream().map(Goods::getGoodName).collect(Collectors.toList());
	}

	/** 点一下筛选栏的一项并等列表刷新 */
	private static void tap(GoodsGridActivity activity, int id) {
		activity.findViewById(id).performClick();
		Stand.waitFor(() -> Gestures.loaded(layout(activity)));
	}

	@Test
	public void listsTwentyGoodsAndLoadsTheRestOnPullUp() {
		GoodsGridActivity activity = open(new Intent());
		// The first page holds 20 goods; a pull-up loads the next page, for 30 in total.
		assertEquals(20, names(activity).size());
		assertEquals("北欧风陶瓷马克杯", names(activity).get(0));

		// The left cell of the first row opens goods "1", the first name in the list.
		activity.findViewById(R.id.llt_good_left).performClick();
		Intent detail = Stand.nextStarted();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("goodId"));

		Gestures.pullUp(layout(activity), activity.findViewById(R.id.content_view));
		Stand.waitFor(() -> names(activity).size() == 30);
	}

	@Test
	public void sortsBySalesAndByPriceBothWays() {
		GoodsGridActivity activity = open(new Intent());
		tap(activity, R.id.llt_good_list_item_sale);
		Stand.waitFor(() -> names(activity).get(0).equals("奶香瓜子"));
		assertEquals("纯棉圆领T恤", names(activity).get(1));

		tap(activity, R.id.llt_good_list_item_price);
		Stand.waitFor(() -> names(activity).get(0).equals("奶香瓜子"));
		assertEquals("桂花软糖", names(activity).get(1));
		// The first price tap gives arrow level 3; the second tap reverses the order and gives
		// level 2.
		assertEquals(3, ((ImageView) activity.findViewById(R.id.iv_price)).getDrawable().getLevel());

		tap(activity, R.id.llt_good_list_item_price);
		Stand.waitFor(() -> names(activity).get(0).equals("降噪头戴耳机"));
		assertEquals(2, ((ImageView) activity.findViewById(R.id.iv_price)).getDrawable().getLevel());

		tap(activity, R.id.llt_good_list_item_default);
		Stand.waitFor(() -> names(activity).get(0).equals("北欧风陶瓷马克杯"));
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.llt_good_list_item_default)).getChildAt(0).isSelected());
	}

	/** 弹出的筛选框里选名为 name 的项 */
	private static void pick(GoodsGridActivity activity, String name) {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = popup.getContentView().findViewById(R.id.listView);
		// Matches an option by equals on the adapter item. An unknown name ends in an
		// AssertionError rather than silently clicking nothing.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (name.equals(options.getAdapter().getItem(i))) {
				options.performItemClick(null, i, i);
				Stand.waitFor(() -> Gestures.loaded(layout(activity)));
				return;
			}
		}
		throw new AssertionError("no option " + name);
	}

	@Test
	public void filtersByBrandThenByCategory() {
		GoodsGridActivity activity = open(new Intent());
		activity.findViewById(R.id.llt_good_list_item_brand).performClick();
		// The brand popup exists only after its options arrive, so the test waits for it.
		Stand.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		pick(activity, "声悦");
		// Brand "声悦" gives five goods, as in BrandActivityTest; picking the category afterwards
		// yields six.
		Stand.waitFor(() -> names(activity).size() == 5);
		assertTrue(names(activity).contains("降噪头戴耳机"));

		activity.findViewById(R.id.llt_good_list_item_cate).performClick();
		pick(activity, "坚果炒货");
		Stand.waitFor(() -> names(activity).size() == 6);
		assertTrue(names(activity).contains("碧根果"));
	}

	@Test
	public void keywordListFromTheHomePageHidesTheBarAndAnUnknownWordShowsEmpty() {
		// Type 1 with isShowTop 1 hides the whole top bar, while isShowTop 2 below keeps the bar
		// and hides only the category item.
		GoodsGridActivity activity = open(new Intent().putExtra("type", 1).putExtra("isShowTop", 1).putExtra("key", "免费送"));
		assertEquals(View.GONE, activity.findViewById(R.id.llt_top).getVisibility());
		assertEquals(6, names(activity).size());
		assertTrue(names(activity).contains("手工牛轧糖礼盒"));

		GoodsGridActivity none = open(new Intent().putExtra("key", "没有这种东西").putExtra("isShowTop", 2));
		// An unknown keyword returns no goods, and the layout shows the empty-data text.
		assertEquals("暂无数据", Gestures.state(layout(none)));
		assertEquals(View.GONE, none.findViewById(R.id.llt_good_list_item_cate).getVisibility());
	}
}
