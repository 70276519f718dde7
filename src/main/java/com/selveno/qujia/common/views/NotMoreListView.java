package com.selveno.qujia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selveno.qujia.R;

/**
 * 功能：带"没有更多了"尾部的列表
 * <p>
 * The footer (R.layout.layout_not_more) is added once, not selectable, and starts hidden. It sits
 * inside a wrap_content holder so that hiding it really collapses it: a ListView lays out a GONE
 * footer root anyway, but a GONE child of the holder takes no space.
 */
public class NotMoreListView extends ListView {

	/** 尾部容器（始终在列表中） */
	private LinearLayout footerHolder;
	/** "没有更多了"视图 */
	private View footerView;

	public NotMoreListView(Context context) {
		super(context);
		initFooter(context);
	}

	public NotMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public NotMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context context) {
		footerHolder = new LinearLayout(context);
		footerHolder.setOrientation(LinearLayout.VERTICAL);
		// LayoutParams here resolves to the list's own AbsListView.LayoutParams, the type a
		// ListView expects on a footer.
		footerHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Inflated against the holder without attaching, so the layout root's params are read as
		// LinearLayout params; it is added to the holder by hand.
		footerView = LayoutInflater.from(context).inflate(R.layout.layout_not_more, footerHolder, false);
		footerView.setVisibility(View.GONE);
		footerHolder.addView(footerView);
		addFooterView(footerHolder, null, false);
	}

	/**
	 * 显示"没有更多了"（已加载到最后一页）
	 */
	public void showFooter() {
		// Only the inner view changes; the holder stays in the list, so the footer is never added
		// twice.
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏"没有更多了"（还有下一页或列表为空）
	 */
	public void hideFooter() {
		footerView.setVisibility(View.GONE);
	}
}
