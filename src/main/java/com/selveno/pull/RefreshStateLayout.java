package com.selveno.pull;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows its content (the main view) or, in its place, a loading / empty / failed / error state.
 * <p>
 * {@code new RefreshStateLayout(context, mainView)} takes the main view's place in its parent (same
 * position, same layout params, same visibility) and holds the main view inside. The state views are
 * built in code (a spinner, and centred texts); the empty view can be replaced with
 * {@link #setEmptyView(View)}. A non-NORMAL state keeps the main view's room (INVISIBLE).
 */
public class RefreshStateLayout extends FrameLayout {
	private static final String TEXT_LOADING = "正在加载…";
	private static final String TEXT_EMPTY = "暂无数据";
	private static final String TEXT_FAIL = "加载失败";
	private static final String TEXT_ERROR = "数据异常";
	private static final String TEXT_RETRY = "，点击重试";

	private final View mainView;
	private View loadingView;
	private View emptyView;
	private TextView failView;
	private TextView errorView;
	private RefreshState state = RefreshState.NORMAL;
	/** tap on the failed / error state (set by PullRefreshLayout) */
	private OnClickListener retryListener;

	/**
	 * Wraps mainView, putting this layout where mainView was in its parent (when it has one).
	 */
	public RefreshStateLayout(Context context, View mainView) {
		super(context);
		this.mainView = mainView;
		ViewParent parent = mainView.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(mainView);
			ViewGroup.LayoutParams params = mainView.getLayoutParams();
			// The content is removed first: a view that has a parent cannot be added to another,
			// and the addView below would throw.
			group.removeViewAt(index);
			if (params != null) {
				group.addView(this, index, params);
			} else {
				group.addView(this, index);
			}
		}
		// The wrapper takes over the content's visibility, so a GONE content stays gone. The
		// content is made VISIBLE so that only show() hides it.
		setVisibility(mainView.getVisibility());
		mainView.setVisibility(VISIBLE);
		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The wrapped content. */
	public View getMainView() {
		return mainView;
	}

	/** Uses the view for the EMPTY state instead of the built-in text. */
	public void setEmptyView(View view) {
		if (emptyView != null) {
			removeView(emptyView);
		}
		emptyView = view;
		addStateView(view);
		// The view is visible only while EMPTY is the current state, so it can be set before or
		// after show.
		view.setVisibility(state == RefreshState.EMPTY ? VISIBLE : GONE);
	}

	/** Shows the content (NORMAL) or the view of the state in its place. */
	public void show(RefreshState state) {
		this.state = state;
		mainView.setVisibility(state == RefreshState.NORMAL ? VISIBLE : INVISIBLE);
		// State views are made on first use. Before that setShown skips them, and a newly made one
		// is added visible.
		setShown(loadingView, state == RefreshState.LOADING);
		setShown(emptyView, state == RefreshState.EMPTY);
		setShown(failView, state == RefreshState.FAIL);
		setShown(errorView, state == RefreshState.ERROR);
		switch (state) {
		case LOADING:
			if (loadingView == null) {
				loadingView = createLoadingView();
				addStateView(loadingView);
			}
			break;
		case EMPTY:
			if (emptyView == null) {
				emptyView = createText(TEXT_EMPTY);
				addStateView(emptyView);
			}
			break;
		case FAIL:
			if (failView == null) {
				failView = createRetryText(TEXT_FAIL);
				addStateView(failView);
			}
			break;
		case ERROR:
			if (errorView == null) {
				errorView = createRetryText(TEXT_ERROR);
				addStateView(errorView);
			}
			break;
		default:
			break;
		}
	}

	/** Shows the ERROR state with the message (a default text when it is empty). */
	void showError(String message) {
		show(RefreshState.ERROR);
		// errorView exists here because show(ERROR) creates it. An empty or null message falls
		// back to the default text.
		errorView.setText(TextUtils.isEmpty(message) ? retryText(TEXT_ERROR) : message);
	}

	/** The state shown now. */
	RefreshState getState() {
		return state;
	}

	/** Called when the failed or error state is tapped. */
	void setRetryListener(OnClickListener listener) {
		retryListener = listener;
	}

	private static void setShown(View view, boolean shown) {
		if (view != null) {
			view.setVisibility(shown ? VISIBLE : GONE);
		}
	}

	private void addStateView(View view) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// State views fill the layout, and their content is centred.
		params.gravity = Gravity.CENTER;
		addView(view, params);
	}

	private View createLoadingView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(createText(TEXT_LOADING), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private TextView createText(String text) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setText(text);
		return view;
	}

	/** The text, with the retry hint when a tap retries. */
	private String retryText(String text) {
		// The hint is fixed when the fail or error view is built, so the listener must be set
		// before the first FAIL or ERROR for the hint to appear. The tap itself checks the
		// listener when it happens.
		return retryListener == null ? text : text + TEXT_RETRY;
	}

	private TextView createRetryText(String text) {
		TextView view = createText(retryText(text));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onClick(v);
				}
			}
		});
		return view;
	}
}
