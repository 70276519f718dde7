/*
 * Draws a progress bar for a value clamped to 0..100. The reached part is a thicker orange stripe,
 * followed by the value as "N%" text in the same colour, then a thin grey stripe up to the right
 * padding. setProgress stores the value and invalidates. onDraw recomputes every position from the
 * current width, padding and text size.
 */
package com.selveno.qujia.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 功能：带数字的进度条（签到经验）
 * <p>
 * Draws the reached part of the bar, the percentage text right after it, then the unreached part.
 * The range is 0..100.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;

	private int progress = 0;

	private final int reachedColor = Color.rgb(255, 106, 61);
	private final int unreachedColor = Color.rgb(220, 220, 220);
	private float reachedBarHeight;
	private float unreachedBarHeight;
	private float textOffset;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		super(context);
		init();
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Sizes come from dp and sp through the display metrics, so bar heights, gap and text scale
	 * with screen density; the 10sp text size also drives the measured height.
	 */
	private void init() {
		reachedBarHeight = dp(2f);
		unreachedBarHeight = dp(1.5f);
		textOffset = dp(3f);
		reachedPaint.setColor(reachedColor);
		unreachedPaint.setColor(unreachedColor);
		textPaint.setColor(reachedColor);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            0-100，超出范围时取边界值
	 */
	public void setProgress(int progress) {
		// Out-of-range input is clamped rather than rejected: 150 becomes 100 and -5 becomes 0.
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) (textPaint.descent() - textPaint.ascent());
		// The wanted height is the taller of the text line and the thicker bar, rounded up, plus
		// vertical padding; the width takes the default from the spec.
		int wanted = getPaddingTop() + getPaddingBottom()
				+ Math.max(textHeight, (int) Math.ceil(Math.max(reachedBarHeight, unreachedBarHeight)));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float width = right - left;
		if (width <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);

		// The text is kept inside the view at 100%.
		float reachedEnd = left + (width - textWidth - textOffset * 2) * progress / MAX;
		// Example: 300px of content, 30px of text and a 6px gap give (300 - 30 - 12) * 50 / 100 =
		// 129 at 50%. At 100% the end is 258 and the text spans 264 to 294. The grey part would
		// start at 300, so it is skipped.
		if (reachedEnd > left) {
			canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2,
					reachedPaint);
		}
		// At 0% no reached stripe is drawn and the text starts flush with the left padding instead
		// of after a gap.
		float textStart = progress > 0 ? reachedEnd + textOffset : left;
		// Shifting by half of ascent plus descent centres the text's glyph box on the bar's centre
		// line.
		float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, textStart, textBaseline, textPaint);

		float unreachedStart = textStart + textWidth + textOffset;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right,
					centerY + unreachedBarHeight / 2, unreachedPaint);
		}
	}
}
