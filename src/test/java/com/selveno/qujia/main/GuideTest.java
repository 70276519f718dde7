/*
 * Checks the two guides, which each end by storing a preference flag. The first-run guide's last
 * page opens the login chooser and sets "config.first_guide". The home guide's next button walks
 * its three pages, then finishes the activity and sets "config.guide".
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.user.LoginRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 首次运行引导与首页引导层
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void firstRunGuideEndsOnThePreLoginChooserAndIsNotShownAgain() {
		LoadingGuidActivity activity = Robolectric.buildActivity(LoadingGuidActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// Jumps to the last page without animation, so the pager's last child is the page that
		// holds the try button.
		pager.setCurrentItem(2, false);
		View button = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_once_try);
		button.performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		// This flag is the one the loading screen reads to skip the guide on later starts.
		assertTrue(LConfigUtils.getBoolean(activity, "config.first_guide", false));
	}

	@Test
	public void homeGuideTurnsItsPagesAndClosesOnTheLast() {
		HomeGuideActivity activity = Robolectric.buildActivity(HomeGuideActivity.class).setup().get();
		Button next = activity.findViewById(R.id.btn_next);
		ViewPager pager = activity.findViewById(R.id.guide_viewPager);
		next.performClick();
		// Two clicks move from page 0 to page 2, the last page, where the button label changes to
		// the start text.
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("开始体验", next.getText().toString());
		assertFalse(activity.isFinishing());
		// Only the click on the last page finishes the guide and stores its flag.
		next.performClick();
		assertTrue(activity.isFinishing());
		assertTrue(LConfigUtils.getBoolean(activity, "config.guide", false));
	}
}
