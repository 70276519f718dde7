/*
 * A score bar from 0 to MAX, drawn as a track, MAX + 1 dots and a thumb, with progress as its only
 * state. Geometry comes from startX and stepWidth, which onDraw and updateProgress both use, so a
 * touch at x maps to the dot drawn there. The listener is called once from setSeekListener with
 * the current score and afterwards only when a touch changes the score. All sizes are fixed in dp
 * by init, which every constructor calls.
 */
package com.selveno.qujia.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：评价打分条
 * <p>
 * A track with one dot per score 0..MAX. Touching or dragging picks the nearest score; every
 * change is reported through {@link CommentBarActionListener}. The bar starts at the full score.
 */
public class CommentSeekBar extends View {

	/** 最高分 */
	private static final int MAX = 5;

	/**
	 * The bar starts at full score, which is what the first listener call reports if the user has
	 * not touched it.
	 */
	private int progress = MAX;
	private CommentBarActionListener seekListener;

	private final int trackColor = Color.rgb(224, 224, 224);
	private final int progressColor = Color.rgb(255, 106, 61);
	private final int circleColor = Color.rgb(200, 200, 200);
	private final int circleHoverColor = Color.rgb(255, 106, 61);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float trackHeight;
	private float circleRadius;
	private float thumbRadius;

	public CommentSeekBar(Context context) {
		super(context);
		init();
	}

	public CommentSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommentSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		trackHeight = dp(2f);
		circleRadius = dp(4f);
		thumbRadius = dp(8f);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 设置分数变化监听，设置后立即回调一次当前分数
	 */
	public void setSeekListener(CommentBarActionListener listener) {
		this.seekListener = listener;
		if (listener != null) {
			listener.changeProgress(this, progress);
		}
	}

	/**
	 * @return 当前分数（0-5）
	 */
	public int getProgress() {
		return progress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is the thumb diameter plus vertical padding, and resolveSize lets an
		// exact or at-most parent spec override it; the width takes whatever the parent spec
		// offers.
		int wanted = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	private float startX() {
		return getPaddingLeft() + thumbRadius;
	}

	private float stepWidth() {
		// Example: width 300 px, no padding and a thumb radius of 24 px (8 dp at 3x density) leave
		// 252 px, a step of 50.4 px between scores.
		float usable = getWidth() - getPaddingLeft() - getPaddingRight() - thumbRadius * 2;
		// A bar too narrow for the thumb gets step 0, so onDraw draws nothing and updateProgress
		// ignores touches.
		return usable > 0 ? usable / MAX : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = stepWidth();
		if (step <= 0) {
			return;
		}
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float start = startX();
		float end = start + step * MAX;
		// The orange segment and the filled dots reach the current score; at 0 there is no orange
		// segment, but dot 0 is still highlighted.
		float current = start + step * progress;

		paint.setColor(trackColor);
		canvas.drawRect(start, cy - trackHeight / 2, end, cy + trackHeight / 2, paint);
		paint.setColor(progressColor);
		canvas.drawRect(start, cy - trackHeight / 2, current, cy + trackHeight / 2, paint);

		for (int i = 0; i <= MAX; i++) {
			paint.setColor(i <= progress ? circleHoverColor : circleColor);
			canvas.drawCircle(start + step * i, cy, circleRadius, paint);
		}
		paint.setColor(circleHoverColor);
		canvas.drawCircle(current, cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so it does not consume the gesture and the score stays
		// fixed.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keep a surrounding ScrollView from taking the drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The score already moves on the down event, so a tap picks a score without any
			// dragging.
			updateProgress(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			updateProgress(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
			updateProgress(event.getX());
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			// A cancel releases the parent but keeps the last score set during the gesture.
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void updateProgress(float x) {
		float step = stepWidth();
		if (step <= 0) {
			return;
		}
		// Math.round picks the nearest dot: with step 50.4 and start 24, x = 100 gives 76 / 50.4 ≈
		// 1.51, so the score is 2; points outside the dots clamp to 0 or MAX.
		int value = Math.round((x - startX()) / step);
		if (value < 0) {
			value = 0;
		} else if (value > MAX) {
			value = MAX;
		}
		// Only real changes redraw and notify, so dragging within one dot's half-step sends no
		// repeated callbacks.
		if (value != progress) {
			progress = value;
			invalidate();
			if (seekListener != null) {
				seekListener.changeProgress(this, progress);
			}
		}
	}

	/**
	 * 分数变化回调
	 */
	public interface CommentBarActionListener {
		/**
		 * @param view
		 *            分数条
		 * @param progress
		 *            新分数
		 */
		void changeProgress(View view, int progress);
	}
}
