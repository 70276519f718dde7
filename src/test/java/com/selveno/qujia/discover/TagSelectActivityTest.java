/*
 * Robolectric tests for the tag picker, which hands back its tag in the result extra tag and keeps
 * typed tags as local history. A typed tag is returned, then appears in a fresh instance's
 * history, where clicking it returns it with RESULT_OK. An empty entry finishes with
 * RESULT_CANCELED and leaves the history empty.
 */
package com.selveno.qujia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.selveno.qujia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * 选标签：输入或从本地历史里选，返回标签文字
 */
@RunWith(RobolectricTestRunner.class)
public class TagSelectActivityTest {

	@Test
	public void aTypedTagIsReturnedAndKeptInTheHistory() {
		TagSelectActivity first = Robolectric.buildActivity(TagSelectActivity.class).setup().get();
		((EditText) first.findViewById(R.id.et_key)).setText("早餐");
		first.findViewById(R.id.llt_sure).performClick();
		assertTrue(first.isFinishing());
		assertEquals("早餐", Shadows.shadowOf(first).getResultIntent().getStringExtra("tag"));

		// A new instance must list what the first one saved, so the history outlives the activity
		// that wrote it.
		TagSelectActivity again = Robolectric.buildActivity(TagSelectActivity.class).setup().get();
		assertEquals(1, again.lvHistory.getAdapter().getCount());
		again.lvHistory.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(again).getResultCode());
		assertEquals("早餐", Shadows.shadowOf(again).getResultIntent().getStringExtra("tag"));
	}

	@Test
	public void anEmptyTagClosesWithoutAnswer() {
		TagSelectActivity activity = Robolectric.buildActivity(TagSelectActivity.class).setup().get();
		activity.findViewById(R.id.llt_sure).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
		// A third instance built inline shows the cancelled empty entry was not stored.
		assertEquals(0, Robolectric.buildActivity(TagSelectActivity.class).setup().get().lvHistory.getAdapter().getCount());
	}
}
