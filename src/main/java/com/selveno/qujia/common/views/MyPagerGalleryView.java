package com.selveno.qujia.common.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自动轮播的广告图（画廊）
 * <p>
 * A Gallery whose adapter repeats the image list endlessly (positions beyond the list size map
 * to position % size, as the hosts' item-click handlers expect). start1 shows the images, fills
 * the dot bar and scrolls one image per interval; touching pauses the scrolling, a fling moves
 * exactly one image.
 */
public class MyPagerGalleryView extends Gallery {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> urls = new ArrayList<String>();
	private LinearLayout dotsLayout;
	private int interval = 4000;
	private boolean running = false;
	/** 图片是否圆角 */
	private boolean isCorner = false;
	/**
	 * The adapter reads urls directly, so start1 must refill urls before notifying it.
	 */
	private final ImageAdapter adapter = new ImageAdapter();
	private ValueAnimator slideAnimator;
	/** 自动翻页动画时长 */
	private static final int SLIDE_DURATION = 400;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// The task stops reposting itself once stopped, or with fewer than two images.
			if (!running || urls.size() < 2) {
				return;
			}
			slideToNext();
			handler.postDelayed(this, interval);
		}
	};

	public MyPagerGalleryView(Context context) {
		super(context);
		init();
	}

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyPagerGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSpacing(0);
		setUnselectedAlpha(1f);
		setHorizontalFadingEdgeEnabled(false);
		setSoundEffectsEnabled(false);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectDot(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 图片是否显示为圆角
	 */
	public void setIsCorner(boolean isCorner) {
		this.isCorner = isCorner;
	}

	/**
	 * 开始轮播
	 * 
	 * @param context
	 *            上下文（用于生成圆点）
	 * @param interval
	 *            自动翻页间隔，毫秒
	 * @param dotsLayout
	 *            圆点容器，可为null
	 * @param dotRes
	 *            圆点图片（选中态为state_selected）
	 * @param imageUrls
	 *            图片地址
	 */
	public void start1(Context context, int interval, LinearLayout dotsLayout, int dotRes, List<String> imageUrls) {
		// Stops any earlier loop first, so calling start1 again never leaves two timers.
		stopTimer();
		// Zero or negative falls back to 4000 ms.
		this.interval = interval > 0 ? interval : 4000;
		this.dotsLayout = dotsLayout;
		urls.clear();
		if (imageUrls != null) {
			urls.addAll(imageUrls);
		}

		if (dotsLayout != null) {
			dotsLayout.removeAllViews();
			// A single image gets no dots.
			if (urls.size() > 1) {
				int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
						context.getResources().getDisplayMetrics());
				for (int i = 0; i < urls.size(); i++) {
					ImageView dot = new ImageView(context);
					dot.setImageResource(dotRes);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = margin;
					params.rightMargin = margin;
					dotsLayout.addView(dot, params);
				}
			}
		}

		setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (urls.size() > 1) {
			// Start in the middle of the endless range, on the first image, so both directions
			// can be swiped.
			int middle = Integer.MAX_VALUE / 2;
			// With 5 images the middle is 1073741823, and subtracting 1073741823 % 5 = 3 lands on
			// a multiple of 5, which is image 0.
			setSelection(middle - middle % urls.size());
			running = true;
			handler.postDelayed(scrollTask, this.interval);
		} else if (urls.size() == 1) {
			setSelection(0);
		}
		selectDot(getSelectedItemPosition());
	}

	/**
	 * 停止自动轮播
	 */
	public void stopTimer() {
		running = false;
		handler.removeCallbacks(scrollTask);
		cancelSlide();
	}

	/**
	 * Slides the next image into the centre. The move is driven by an animator through
	 * onScroll, so the selection (and the dots) follow the centre image as during a drag.
	 */
	private void slideToNext() {
		View selected = getSelectedView();
		// A list header scrolled out of sight is taken off its list: nothing to slide then.
		if (selected == null || selected.getWidth() == 0 || getParent() == null) {
			return;
		}
		cancelSlide();
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		// Offset of the selected centre from the gallery centre, plus one image width, so the next
		// image ends up centred.
		int distance = selected.getLeft() + selected.getWidth() / 2 - center + selected.getWidth();
		slideAnimator = ValueAnimator.ofInt(0, distance);
		slideAnimator.setDuration(SLIDE_DURATION);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private int applied = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// onScroll takes increments, so only the change since the last frame is passed on.
				int delta = value - applied;
				applied = value;
				// Frames that arrive after the view left its parent are skipped.
				if (delta != 0 && getParent() != null) {
					onScroll(null, null, delta, 0);
				}
			}
		});
		slideAnimator.start();
	}

	private void cancelSlide() {
		if (slideAnimator != null) {
			slideAnimator.cancel();
			slideAnimator = null;
		}
	}

	private void selectDot(int position) {
		// Negative positions, such as INVALID_POSITION, select no dot.
		if (dotsLayout == null || urls.isEmpty() || position < 0) {
			return;
		}
		int current = position % urls.size();
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			dotsLayout.getChildAt(i).setSelected(i == current);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One image per fling, like a pager.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch pauses both the timer and a slide in progress.
			handler.removeCallbacks(scrollTask);
			cancelSlide();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the full interval starts again.
			if (running) {
				handler.removeCallbacks(scrollTask);
				handler.postDelayed(scrollTask, interval);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The endless gallery can always move sideways, so a surrounding ViewPager leaves the
	 * horizontal swipes that start on it to the gallery.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return urls.size() > 1;
	}

	@Override
	protected void onDetachedFromWindow() {
		// running is kept, so onAttachedToWindow resumes the loop.
		handler.removeCallbacks(scrollTask);
		cancelSlide();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, interval);
		}
	}

	private DisplayImageOptions imageOptions() {
		if (isCorner) {
			return ImageLoaderConfig.getRadiusOptions(getResources().getDimensionPixelSize(R.dimen.corners_size));
		}
		return ApplicationContext.options;
	}

	/**
	 * 无限循环的图片适配器
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is endless only from two images on. Positions are mapped back with
			// position % urls.size().
			return urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position % urls.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView instanceof ImageView) {
				imageView = (ImageView) convertView;
			} else {
				imageView = new ImageView(parent.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			String url = urls.get(position % urls.size());
			// Reload only when the recycled view showed another image.
			if (!url.equals(imageView.getTag())) {
				imageView.setTag(url);
				ImageLoader.getInstance().displayImage(url, imageView, imageOptions());
			}
			return imageView;
		}
	}
}
