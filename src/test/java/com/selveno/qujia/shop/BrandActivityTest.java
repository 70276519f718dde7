/*
 * Checks the brand screen from start to finish. Once the brand grid holds four entries, clicking
 * the third one must start a goods list with brand id "3", and opening that list through
 * GoodsGridActivityTest.open must show exactly five goods.
 */
package com.selveno.qujia.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 品牌：列出品牌，点一个品牌打开只有该品牌商品的列表
 */
@RunWith(RobolectricTestRunner.class)
public class BrandActivityTest {

	@Test
	public void brandOpensItsGoods() {
		Stand.server();
		BrandActivity activity = Robolectric.buildActivity(BrandActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		Stand.waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("声悦", ((BrandActivity.BrandItem) grid.getAdapter().getItem(2)).getName());

		// Passes 2 as both the position and the row id, the same entry whose name was checked just
		// above.
		grid.performItemClick(null, 2, 2);
		Intent list = Stand.nextStarted();
		assertEquals("3", list.getStringExtra("brandId"));
		GoodsGridActivity goods = GoodsGridActivityTest.open(list);
		assertEquals(5, GoodsGridActivityTest.names(goods).size());
	}
}
