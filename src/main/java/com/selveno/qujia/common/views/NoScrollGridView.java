package com.selveno.qujia.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 功能：不滚动的网格（放在ScrollView或列表行里时展开全部行）
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes the grid as tall as all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting right by two keeps the size within the 30 bits below the two mode bits of a
		// MeasureSpec.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
