package com.selveno.pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Pull-to-refresh container around one scrollable child (ListView, GridView, ScrollView, WebView),
 * declared in a layout as the tag wrapping that child (its first child is the content).
 * <p>
 * Pulling down at the top of the content past the header's height and letting go calls
 * {@link OnRefreshListener#onRefresh(PullRefreshLayout)}; pulling up at its end calls
 * {@link OnRefreshListener#onLoadMore(PullRefreshLayout)}, as {@link #setMode(PullMode)} allows
 * (PULL_DOWN by default). {@link #doRefresh()} starts a refresh from code. The screen ends either
 * with {@link #refreshFinish(int)}: {@link #SUCCEED} (1), {@link #FAIL} (2) or {@link #CANCEL} (3,
 * hides the header or footer at once).
 * <p>
 * The content is wrapped in a {@link RefreshStateLayout} ({@link #getStateLayout()}), switched with
 * {@link #show(RefreshState)} / {@link #showError(String)}; tapping its failed or error state shows
 * LOADING and refreshes. Header and footer are built in code (a small spinner and a text).
 */
public class PullRefreshLayout extends RelativeLayout {
	/** refreshFinish: the refresh or load succeeded */
	public static final int SUCCEED = 1;
	/** refreshFinish: it failed */
	public static final int FAIL = 2;
	/** refreshFinish: it was dropped (no result shown) */
	public static final int CANCEL = 3;

	/** Answers the pulls. */
	public interface OnRefreshListener {
		/** Reload from the first page. */
		void onRefresh(PullRefreshLayout pullToRefreshLayout);

		/** Load the next page. */
		void onLoadMore(PullRefreshLayout pullToRefreshLayout);
	}

	private static final int STATUS_IDLE = 0;
	private static final int STATUS_PULL_DOWN = 1;
	private static final int STATUS_PULL_UP = 2;
	private static final int STATUS_REFRESHING = 3;
	private static final int STATUS_LOADING_MORE = 4;
	/** result text shown for a moment after refreshFinish */
	private static final int STATUS_DONE = 5;

	/** finger distance to content distance */
	private static final float RESISTANCE = 0.5f;
	private static final int ANIMATION_MS = 200;
	private static final int RESULT_SHOW_MS = 500;

	private PullMode mode = PullMode.PULL_DOWN;
	private OnRefreshListener listener;
	private RefreshStateLayout stateLayout;
	private View content;

	private LinearLayout header;
	private ProgressBar headerProgress;
	private TextView headerText;
	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;
	/** height of header and footer, also the pull distance that triggers them (px) */
	private final int barHeight;
	private final int touchSlop;

	private int status = STATUS_IDLE;
	private boolean dragging;
	private float downY;
	/** translation of the content: &gt; 0 header shown, &lt; 0 footer shown */
	private float offset;
	private ValueAnimator animator;

	private final Runnable hideResult = new Runnable() {
		@Override
		public void run() {
			status = STATUS_IDLE;
			animateOffset(0);
		}
	};

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp, e.g. 120 px at density 2. With RESISTANCE 0.5 the finger travels twice that, plus
		// the touch slop, before a pull triggers.
		barHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs at least one child; the first one is the content.
		content = getChildAt(0);
		// This puts the state layout in the content's place at child 0, so the header and footer
		// added after it draw above it.
		stateLayout = new RefreshStateLayout(getContext(), content);
		stateLayout.setRetryListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(RefreshState.LOADING);
				doRefresh();
			}
		});

		header = createBar();
		headerProgress = (ProgressBar) header.getChildAt(0);
		headerText = (TextView) header.getChildAt(1);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		headerParams.addRule(ALIGN_PARENT_TOP);
		addView(header, headerParams);

		footer = createBar();
		footerProgress = (ProgressBar) footer.getChildAt(0);
		footerText = (TextView) footer.getChildAt(1);
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		footerParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(footer, footerParams);

		setOffset(0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Which pulls are answered. */
	public void setMode(PullMode mode) {
		this.mode = mode;
	}

	/** The state layer around the content. */
	public RefreshStateLayout getStateLayout() {
		return stateLayout;
	}

	/** Shows the content or a state in its place. */
	public void show(RefreshState state) {
		stateLayout.show(state);
	}

	/** Shows the error state with the message. */
	public void showError(String message) {
		stateLayout.showError(message);
	}

	/**
	 * Refreshes from code: calls the listener's onRefresh (showing the header when the content is
	 * shown). A load-more in progress is dropped.
	 */
	public void doRefresh() {
		removeCallbacks(hideResult);
		dragging = false;
		status = STATUS_REFRESHING;
		setBarText(headerProgress, headerText, true, "正在刷新…");
		// Over a state view the header is not slid in and the offset stays 0, so refreshFinish
		// later ends without result text.
		if (stateLayout.getState() == RefreshState.NORMAL) {
			animateOffset(barHeight);
		} else {
			animateOffset(0);
		}
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/**
	 * Ends the refresh or load-more in progress: 1 succeeded, 2 failed (the result is shown for a
	 * moment), 3 cancelled (hidden at once).
	 */
	public void refreshFinish(int result) {
		// While the result text is shown further calls are ignored; hideResult returns to IDLE.
		if (status == STATUS_DONE) {
			return;
		}
		// If nothing is in progress, snap back, but leave an ongoing drag to the finger.
		if (status != STATUS_REFRESHING && status != STATUS_LOADING_MORE) {
			if (!dragging) {
				status = STATUS_IDLE;
				animateOffset(0);
			}
			return;
		}
		boolean refreshing = status == STATUS_REFRESHING;
		// Offset 0 means no bar is shown, so there is nowhere to show a result.
		if (result == CANCEL || offset == 0) {
			status = STATUS_IDLE;
			animateOffset(0);
			return;
		}
		String text;
		if (refreshing) {
			text = result == SUCCEED ? "刷新成功" : "刷新失败";
			setBarText(headerProgress, headerText, false, text);
		} else {
			text = result == SUCCEED ? "加载成功" : "加载失败";
			setBarText(footerProgress, footerText, false, text);
		}
		status = STATUS_DONE;
		// startDrag, doRefresh and detach remove this again, so it cannot pull back a newer pull.
		postDelayed(hideResult, RESULT_SHOW_MS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Before onFinishInflate there is no state layout, and touches pass through.
		if (stateLayout == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDrag(ev.getY() - downY);
			}
			break;
		default:
			break;
		}
		// Once a pull has started, returning true takes the rest of the gesture from the child,
		// which gets a cancel, and sends it to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (stateLayout == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// nothing under the finger took it: follow the gesture to see whether it is a pull
			downY = ev.getY();
			dragging = false;
			// This is reached only when no child consumed the down. Returning true keeps the moves
			// coming here; false while busy or DISABLED lets the gesture go.
			return mode != PullMode.DISABLED && status == STATUS_IDLE;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!dragging) {
				startDrag(dy);
			}
			if (dragging) {
				if (status == STATUS_PULL_DOWN) {
					// The slop is subtracted so the content starts moving from zero rather than
					// jumping by the slop, and RESISTANCE halves the rest. With barHeight 120 px
					// and a slop of 16 px, dy 256 gives offset 120 and the release text. Math.max
					// keeps a pull down from crossing to the footer side.
					setOffset(Math.max(0, (dy - touchSlop) * RESISTANCE));
					setBarText(headerProgress, headerText, false,
							offset >= barHeight ? "释放立即刷新" : "下拉刷新");
				} else {
					// This mirrors the pull down, so the offset stays at or below zero. For
					// example, dy -256 with a slop of 16 gives -120.
					setOffset(Math.min(0, (dy + touchSlop) * RESISTANCE));
					setBarText(footerProgress, footerText, false,
							-offset >= barHeight ? "释放立即加载" : "上拉加载更多");
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// A cancel counts as a release, so past the bar height it still triggers.
				if (status == STATUS_PULL_DOWN && offset >= barHeight) {
					startRefresh();
				} else if (status == STATUS_PULL_UP && -offset >= barHeight) {
					startLoadMore();
				} else {
					status = STATUS_IDLE;
					animateOffset(0);
				}
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(hideResult);
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	/** Starts a pull when the finger moved far enough in a direction the mode and content allow. */
	private void startDrag(float dy) {
		// Only IDLE starts a pull, so none starts while a refresh, a load or the result text is
		// on.
		if (status != STATUS_IDLE) {
			return;
		}
		if (dy > touchSlop && mode.canPullDown() && isAtTop()) {
			dragging = true;
			status = STATUS_PULL_DOWN;
		} else if (dy < -touchSlop && mode.canPullUp() && isAtBottom()) {
			dragging = true;
			status = STATUS_PULL_UP;
		}
		// The finger takes the offset where it is, so a running return animation or a pending
		// hideResult must not move it afterwards.
		if (dragging) {
			removeCallbacks(hideResult);
			if (animator != null) {
				animator.cancel();
			}
		}
	}

	private void startRefresh() {
		status = STATUS_REFRESHING;
		setBarText(headerProgress, headerText, true, "正在刷新…");
		animateOffset(barHeight);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		status = STATUS_LOADING_MORE;
		setBarText(footerProgress, footerText, true, "正在加载…");
		animateOffset(-barHeight);
		if (listener != null) {
			listener.onLoadMore(this);
		}
	}

	/** true when the content cannot scroll further up (or is not shown). */
	private boolean isAtTop() {
		// A state view counts as the top, so pulling down refreshes over the loading, empty or
		// failed states. isAtBottom refuses in the same case, so no load-more starts there.
		if (stateLayout.getState() != RefreshState.NORMAL) {
			return true;
		}
		View target = scrollTarget(content);
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			if (list.getChildCount() == 0) {
				return true;
			}
			// The list is at the top only when the first item is visible and not scrolled under
			// the top padding. A list with no children counts as the top.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return !target.canScrollVertically(-1);
	}

	/** true when the content is shown, not empty, and cannot scroll further down. */
	private boolean isAtBottom() {
		if (stateLayout.getState() != RefreshState.NORMAL) {
			return false;
		}
		View target = scrollTarget(content);
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			int count = list.getCount();
			if (count == 0 || list.getChildCount() == 0) {
				return false;
			}
			// The last adapter item must be fully visible above the bottom padding.
			return list.getLastVisiblePosition() == count - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom()
							<= list.getHeight() - list.getPaddingBottom();
		}
		return !target.canScrollVertically(1);
	}

	/** The view that scrolls: the content itself or the first list / scroll / web view inside it. */
	private static View scrollTarget(View view) {
		if (view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView
				|| !(view instanceof ViewGroup)) {
			return view;
		}
		ViewGroup group = (ViewGroup) view;
		// The search is depth first, and the first list, scroll or web view found wins. If there
		// is none, the content itself is asked.
		for (int i = 0; i < group.getChildCount(); i++) {
			View found = scrollTarget(group.getChildAt(i));
			if (found instanceof AbsListView || found instanceof ScrollView || found instanceof WebView) {
				return found;
			}
		}
		return view;
	}

	/** Moves the content by the offset, with the header above it or the footer below it. */
	private void setOffset(float value) {
		offset = value;
		stateLayout.setTranslationY(value);
		// The header sits one bar height above the content and the footer one below. At offset
		// barHeight the header is fully in at the top; at 0 both are off the content.
		header.setTranslationY(value - barHeight);
		footer.setTranslationY(value + barHeight);
	}

	private void animateOffset(float to) {
		// Only one animator drives the offset, and a move to the current value starts none.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (offset == to) {
			return;
		}
		animator = ValueAnimator.ofFloat(offset, to);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private static void setBarText(ProgressBar progress, TextView text, boolean busy, String value) {
		progress.setVisibility(busy ? VISIBLE : GONE);
		text.setText(value);
	}

	/** A header or footer: a small spinner and a text, centred. */
	private LinearLayout createBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		bar.addView(progress, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(getContext());
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
		bar.addView(text, textParams);
		return bar;
	}
}
