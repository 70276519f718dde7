/*
 * Shows a countdown as three two-digit boxes separated by colons, all built in code. setTime turns
 * hours, minutes and seconds into a seconds count and an end instant on the elapsed-realtime
 * clock. start re-derives the end instant from that count and schedules the tick runnable on the
 * main-thread handler. Each tick recomputes the time left from the clock and redraws, then
 * reschedules itself or, at zero, clears running and calls the StopListener. stop cancels pending
 * ticks without calling the listener.
 */
package com.selveno.qujia.common.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 功能：限时抢购倒计时（时:分:秒）
 * <p>
 * Three number boxes and two colons, built in code. start() ticks once a second on the main
 * thread (setTime while running moves the end time); when the time reaches 00:00:00 the timer stops itself and calls
 * {@link StopListener#stop()}.
 */
public class RushBuyCountDownTimerView extends LinearLayout {

	private TextView tvHour;
	private TextView tvMinute;
	private TextView tvSecond;

	/** 剩余秒数 */
	private long remainSeconds = 0;
	private boolean running = false;
	private StopListener stopListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 结束时刻（SystemClock.elapsedRealtime） */
	private long endAt;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick that runs after running was cleared does nothing.
			if (!running) {
				return;
			}
			// Counted from the clock, so a late tick does not make the timer drift.
			long left = endAt - SystemClock.elapsedRealtime();
			// Remaining milliseconds are rounded up to whole seconds: 4500 ms left shows 5.
			remainSeconds = left <= 0 ? 0 : (left + 999) / 1000;
			showTime();
			if (remainSeconds <= 0) {
				running = false;
				if (stopListener != null) {
					stopListener.stop();
				}
			} else {
				// The next delay lands on the next whole-second boundary. With 4500 ms left it
				// waits 500 ms, when 4000 ms remain and 4 is shown; an exact multiple waits a full
				// second.
				long next = left % 1000;
				handler.postDelayed(this, next == 0 ? 1000 : next);
			}
		}
	};

	public RushBuyCountDownTimerView(Context context) {
		super(context);
		init(context);
	}

	public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RushBuyCountDownTimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		tvHour = createNumber(context);
		tvMinute = createNumber(context);
		tvSecond = createNumber(context);
		addView(tvHour);
		addView(createColon(context));
		addView(tvMinute);
		addView(createColon(context));
		addView(tvSecond);
		showTime();
	}

	private TextView createNumber(Context context) {
		TextView tv = new TextView(context);
		int padH = dp(3);
		int padV = dp(1);
		tv.setPadding(padH, padV, padH, padV);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.rgb(51, 51, 51));
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private TextView createColon(Context context) {
		TextView tv = new TextView(context);
		int pad = dp(2);
		tv.setPadding(pad, 0, pad, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTextColor(Color.rgb(51, 51, 51));
		tv.setText(":");
		return tv;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置倒计时时间
	 * 
	 * @param hour
	 *            时
	 * @param minute
	 *            分（0-59）
	 * @param second
	 *            秒（0-59）
	 */
	public void setTime(int hour, int minute, int second) {
		// A negative part counts as zero, and minutes or seconds above 59 are not rejected:
		// setTime(0, 90, 0) is 5400 seconds and shows 01:30:00.
		remainSeconds = Math.max(0, hour) * 3600L + Math.max(0, minute) * 60L + Math.max(0, second);
		// Each tick reads endAt, so moving it here also retargets a countdown that is already
		// running.
		endAt = SystemClock.elapsedRealtime() + remainSeconds * 1000;
		showTime();
	}

	/**
	 * 开始倒计时（已在计时则重新计一秒）
	 */
	public void start() {
		// Removing the queued tick first keeps a second start() from running two tick chains at
		// once.
		handler.removeCallbacks(tick);
		running = true;
		// The end is recomputed from whole seconds, so restarting mid-second rounds up: after a
		// tick at 4.5 s left, start() counts from 5 s again.
		endAt = SystemClock.elapsedRealtime() + remainSeconds * 1000;
		// The first update comes a full second later; with a zero count that tick finds nothing
		// left, stops and calls the listener.
		handler.postDelayed(tick, 1000);
	}

	/**
	 * 停止倒计时，不回调StopListener
	 */
	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void setStopListener(StopListener stopListener) {
		this.stopListener = stopListener;
	}

	/**
	 * Hours are not wrapped at 24, and %02d only sets a minimum width: 100000 seconds shows
	 * 27:46:40, and 100 hours or more shows three digits.
	 */
	private void showTime() {
		long hour = remainSeconds / 3600;
		long minute = remainSeconds % 3600 / 60;
		long second = remainSeconds % 60;
		tvHour.setText(String.format(Locale.US, "%02d", hour));
		tvMinute.setText(String.format(Locale.US, "%02d", minute));
		tvSecond.setText(String.format(Locale.US, "%02d", second));
	}

	/**
	 * 倒计时结束回调
	 */
	public interface StopListener {
		/**
		 * 倒计时到0时调用
		 */
		void stop();
	}
}
