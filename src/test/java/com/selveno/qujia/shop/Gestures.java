/*
 * Helpers for Robolectric UI tests of the shop screens: advancing the paused main looper,
 * simulating pull-up and pull-down drags on a PullRefreshLayout, reading the status text its state
 * layout shows in place of content, and collecting every view with a given id. pullUp and pullDown
 * first idle 600 ms, then call drag, which idles another 50 ms after the release so the layout can
 * react. loaded is built on state.
 */
package com.selveno.qujia.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import android.widget.TextView;

import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshStateLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城界面测试的手势与查找：上拉加载、下拉刷新、按 id 找出所有同名控件、让时间走
 */
public final class Gestures {

	private Gestures() {
	}

	/** 让主线程时间前进（延时任务、动画、布局） */
	public static void idle(long millis) {
		// Runs the main-looper tasks that fall due within the next millis, so delayed posts,
		// animations and layout complete under the paused looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 等上次刷新的结果提示收起，把列表滚到底，再在刷新布局上向上拖动并松手 */
	public static void pullUp(PullRefreshLayout layout, AbsListView list) {
		idle(600);
		// 行可能比半屏高：滚到列表不能再往下滚为止
		for (int i = 0; i < list.getCount() * 4 && list.canScrollVertically(1); i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// Direction -1 makes every move step negative, so the finger travels upward.
		drag(layout, -1);
	}

	/** 等上次刷新的结果提示收起，再在刷新布局上向下拖动并松手 */
	public static void pullDown(PullRefreshLayout layout) {
		idle(600);
		drag(layout, 1);
	}

	private static void drag(View view, int direction) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Each of the three moves adds 100 dp, converted to pixels by density, so with density 2
		// the finger ends 600 px from where it went down.
		float step = view.getResources().getDisplayMetrics().density * 100 * direction;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y + step * 3, 0));
		idle(50);
	}

	/** 刷新布局在内容处显示的状态文字（正在加载…、暂无数据…）；显示内容时为空串 */
	public static String state(PullRefreshLayout layout) {
		RefreshStateLayout states = layout.getStateLayout();
		StringBuilder text = new StringBuilder();
		// Text is gathered only while the main content view is hidden; when content shows, the
		// result is the empty string.
		if (states.getMainView().getVisibility() != View.VISIBLE) {
			for (int i = 0; i < states.getChildCount(); i++) {
				View child = states.getChildAt(i);
				if (child != states.getMainView() && child.getVisibility() == View.VISIBLE) {
					text.append(text(child));
				}
			}
		}
		return text.toString();
	}

	/** 刷新布局已不在加载（请求已答复） */
	public static boolean loaded(PullRefreshLayout layout) {
		// Any text not starting with the loading message counts as loaded, including the empty
		// string and the empty-data text.
		return !state(layout).startsWith("正在加载");
	}

	/**
	 * Concatenates, depth first, the text of every TextView under view; other leaf views add
	 * nothing.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	/** root 下所有 id 为 id 的控件（列表行、翻页里的同名控件） */
	public static List<View> all(View root, int id) {
		List<View> found = new ArrayList<>();
		// The root is included when it matches, so passing View.NO_ID also returns every view that
		// has no id.
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}
}
