package com.selveno.qujia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 功能：带悬浮按钮的列表
 * <p>
 * The floating view (publish / comment button) slides out of sight while the finger pushes the
 * list up (reading on) and slides back as soon as it pulls the list down. Only its translation
 * changes, so a host may still show or hide it with setVisibility.
 */
public class FloatActionListView extends NotMoreListView {

	/** 悬浮按钮 */
	private View floatView;
	private boolean floatHidden = false;
	private float lastY;
	/** 同一方向累计的移动距离 */
	private float moved;
	private int touchSlop;

	public FloatActionListView(Context context) {
		super(context);
		init(context);
	}

	public FloatActionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatActionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置随列表滚动隐藏/显示的悬浮按钮
	 * 
	 * @param view
	 *            悬浮按钮，可为null
	 */
	public void setFloatView(View view) {
		// The previous view is put back in place before it is replaced.
		if (floatView != null) {
			floatView.animate().cancel();
			floatView.setTranslationY(0);
		}
		floatView = view;
		floatHidden = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (floatView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				moved = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// A change of direction starts counting again.
				if (dy * moved < 0) {
					moved = 0;
				}
				moved += dy;
				if (moved < -touchSlop) {
					hideFloat();
				} else if (moved > touchSlop) {
					showFloat();
				}
				break;
			default:
				break;
			}
		}
		// Always passed on, so the list scrolls as usual.
		return super.onTouchEvent(ev);
	}

	private void hideFloat() {
		// The flag keeps repeated move events from restarting the animation.
		if (floatHidden) {
			return;
		}
		floatHidden = true;
		// Moves down by its height plus bottom margin.
		int distance = floatView.getHeight();
		ViewGroup.LayoutParams lp = floatView.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			distance += ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
		}
		floatView.animate().cancel();
		floatView.animate().translationY(distance).setDuration(200).start();
	}

	private void showFloat() {
		if (!floatHidden) {
			return;
		}
		floatHidden = false;
		floatView.animate().cancel();
		floatView.animate().translationY(0).setDuration(200).start();
	}
}
