/*
 * Robolectric tests for the grid of found pictures carrying one tag. Each test opens the grid by
 * key and waits until it has an adapter. A known tag lists two pictures under the key as title,
 * and item 0 opens found 2. An unknown tag gives an empty adapter and hides the main view.
 */
package com.selveno.qujia.discover;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 标签图片：带某个标签的发现图片，点开发现详情
 */
@RunWith(RobolectricTestRunner.class)
public class TagImageGridActivityTest {

	private static TagImageGridActivity open(String key) {
		Stand.server();
		TagImageGridActivity activity = Robolectric.buildActivity(TagImageGridActivity.class,
				new Intent().putExtra("key", key)).setup().get();
		// The adapter is set only once the reply is handled, so this marks the load as done, even
		// when the list is empty.
		Stand.waitFor(() -> activity.gridView.getAdapter() != null);
		return activity;
	}

	@Test
	public void listsThePicturesOfTheTagAndOpensOne() {
		TagImageGridActivity activity = open("早餐");
		assertEquals("早餐", ((TextView) activity.findViewById(R.id.iv_action_left)).getText().toString());
		assertEquals(2, activity.gridView.getAdapter().getCount());
		activity.gridView.performItemClick(null, 0, 0);
		Intent detail = Stand.nextStarted();
		assertEquals(FoundDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("foundId"));
	}

	@Test
	public void aTagWithoutPicturesShowsTheEmptyState() {
		TagImageGridActivity activity = open("没有这个标签");
		assertEquals(0, activity.gridView.getAdapter().getCount());
		// The empty state shows by making the main view INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.refresh_view_layout.getStateLayout().getMainView().getVisibility());
	}
}
