package com.selveno.qujia.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 功能：上下两页的容器（商品详情：上拉查看图文详情）
 * <p>
 * Holds exactly two children, each as large as the container: child 0 is the top page, child 1
 * the page below it. When the top page is scrolled to its end, dragging further up pulls the
 * second page in; on the second page, dragging down at its top (and while the host allows it,
 * see {@link #setCanPullDown(boolean)}) pulls the first page back. Releasing past a fifth of the
 * height, or with a fling, completes the change; otherwise the pages spring back.
 */
public class ScrollViewContainer extends RelativeLayout {

	/** 当前页：0 上页，1 下页 */
	private int currentPage = 0;
	/** 页面偏移，0（上页）到 -高度（下页） */
	private float moveLen = 0;
	private float lastY;
	private boolean dragging = false;
	private boolean canPullDown = true;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;
	private final int touchSlop;
	private final int minFling;
	private OnPageChangeListener onChangeListener;

	public ScrollViewContainer(Context context) {
		this(context, null);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Only flings four times the system minimum speed count as a page change.
		minFling = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	/**
	 * 设置下页是否允许下拉回到上页（下页内容在顶部时为true）
	 */
	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	/**
	 * 设置翻页监听
	 */
	public void setOnChangeListener(OnPageChangeListener listener) {
		this.onChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec size is used whatever its mode, so the container needs a bounded height; both
		// children get exactly that size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (currentPage == 1 && !dragging && (animator == null || !animator.isRunning())) {
			// Keep the second page in place after a size change.
			moveLen = -height;
		}
		// Child i sits at moveLen + i * height: with height 1000 and moveLen -300, the top page
		// spans -300..700 and the second 700..1700. Only the first two children are laid out.
		int top = (int) moveLen;
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			child.layout(0, top + i * height, width, top + (i + 1) * height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return super.dispatchTouchEvent(ev);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int height = getHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			// Stopping a running settle leaves moveLen mid-way, so the finger picks the pages up
			// there. On release moveLen differs from the rest position, so the pages settle again.
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Re-reading the first pointer keeps a second finger from making the offset jump.
			lastY = ev.getY(0);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (currentPage == 0) {
				View top = getChildAt(0);
				// A drag starts only when moving up with the top page at its end; once the pages
				// are offset, moves either way carry on.
				if (moveLen < 0 || (dy < 0 && !top.canScrollVertically(1))) {
					moveLen = clamp(moveLen + dy, -height, 0);
					dragging = true;
				}
			} else {
				View bottom = getChildAt(1);
				if (moveLen > -height || (dy > 0 && canPullDown && !bottom.canScrollVertically(-1))) {
					moveLen = clamp(moveLen + dy, -height, 0);
					dragging = true;
				}
			}
			if (dragging) {
				requestLayout();
				// Below the touch slop the children still get the event, so small moves still
				// scroll and click them.
				if (Math.abs(moveLen - (currentPage == 0 ? 0 : -height)) > touchSlop) {
					// The pages move now: the children must not scroll or click as well.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float rest = currentPage == 0 ? 0 : -height;
			if (dragging || moveLen != rest) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				// With height 1000, the top page changes past -200 and the second page returns
				// above -800. Velocity is in px/s, and negative means upward.
				int target = currentPage;
				// A fling counts once the pages themselves have moved a little.
				if (currentPage == 0 && (moveLen < -height / 5f || (velocity < -minFling && moveLen < -touchSlop))) {
					target = 1;
				} else if (currentPage == 1
						&& (moveLen > -height * 4 / 5f || (velocity > minFling && moveLen > touchSlop - height))) {
					target = 0;
				}
				dragging = false;
				settle(target);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * 动画移到目标页，到达后回调翻页监听
	 */
	private void settle(final int target) {
		final float end = target == 1 ? -getHeight() : 0;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(moveLen, end);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveLen = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator.cancel() also calls onAnimationEnd, so this flag keeps a cancelled
			// settle from snapping to its end and switching the page.
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				moveLen = end;
				requestLayout();
				// The listener fires only on a real page change, not on a spring-back.
				if (currentPage != target) {
					currentPage = target;
					if (onChangeListener != null) {
						onChangeListener.onChangePage(target);
					}
				}
			}
		});
		animator.start();
	}

	/**
	 * 翻页监听
	 */
	public interface OnPageChangeListener {
		/**
		 * @param page
		 *            0 上页，1 下页
		 */
		void onChangePage(int page);
	}
}
