/*
 * Opens the review list for a goods and waits until the refresh layout leaves its loading state.
 * The list, the logistics score bar and the score text are then compared with values computed from
 * the server's reviews for that goods. Goods "30" has no reviews and must show the empty-data
 * state.
 */
package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 商品评价列表：评分汇总与评价；没有评价时显示空
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsCommentListActivityTest {

	private static GoodsCommentListActivity open(String goodId) {
		Stand.server();
		GoodsCommentListActivity activity = Robolectric.buildActivity(GoodsCommentListActivity.class,
				new Intent().putExtra("goodId", goodId)).setup().get();
		Stand.waitFor(() -> Gestures.loaded((PullRefreshLayout) activity.findViewById(R.id.refresh_view)));
		return activity;
	}

	@Test
	public void showsTheScoreSummaryAndTheReviews() {
		GoodsCommentListActivity activity = open("1");
		List<JsonObject> reviews = Stand.server().order.reviews("1");
		ListView list = activity.findViewById(R.id.list_comment);
		// 表头 + 评价 + “没有更多了”
		assertEquals(reviews.size() + 2, list.getAdapter().getCount());
		// Adapter position 1 is the first review, because position 0 is the header.
		assertEquals(reviews.get(0).get("text").getAsString(),
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tx_content)).getText().toString());
		// For example, logistics scores 5, 4 and 4 average 4.33, so the bar expects
		// (int)(4.33*100/5) = 86 and DecimalFormat(".#") gives "4.3".
		double logistics = reviews.stream().mapToInt(r -> r.get("logisticsScore").getAsInt()).average().getAsDouble();
		assertEquals((int) (logistics * 100 / 5), ((ProgressBar) activity.findViewById(R.id.progress_yellow)).getProgress());
		assertEquals(new java.text.DecimalFormat(".#").format((float) logistics),
				((TextView) activity.findViewById(R.id.tx_wlpf)).getText().toString());
	}

	@Test
	public void goodsWithoutReviewsShowsEmpty() {
		GoodsCommentListActivity activity = open("30");
		assertEquals("暂无数据", Gestures.state((PullRefreshLayout) activity.findViewById(R.id.refresh_view)));
	}
}
