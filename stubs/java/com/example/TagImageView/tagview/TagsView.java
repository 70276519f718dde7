// Replacement for the TagImageView library's TagsView, written for this project from its callers:
// an image with each tag's label placed at the tag's relative x/y.
package com.example.TagImageView.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.TagImageView.model.TagInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签的图片：底图（getBackImage()）上按每个标签的 tagX/tagY（控件宽、高的比例 0~1）
 * 摆放标签文字，标签左边缘在 tagX 处、竖直居中于 tagY 处，超出边界时移回控件内。
 * 点击标签回调 TagClickListener；setVisiable() 切换标签的显示/隐藏。
 */
public class TagsView extends RelativeLayout {

	/**
	 * 标签点击监听
	 */
	public interface TagClickListener {
		/**
		 * @param view 被点击的标签控件
		 * @param tagInfo 标签信息
		 */
		void onTagClicked(View view, TagInfo tagInfo);
	}

	/** 底图 */
	private ImageView backImage;

	/** 标签控件，tag 为其 TagInfoModel */
	private final List<TextView> tagViews = new ArrayList<TextView>();

	private TagClickListener tagListener;

	/** 标签是否显示 */
	private boolean tagsVisible = true;

	public TagsView(Context context) {
		super(context);
		init(context);
	}

	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		backImage = new ImageView(context);
		backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(backImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 底图控件
	 */
	public ImageView getBackImage() {
		return backImage;
	}

	/**
	 * 底图的缩放方式
	 */
	public void setImageScale(ImageView.ScaleType scaleType) {
		backImage.setScaleType(scaleType);
	}

	/**
	 * 设置标签监听
	 */
	public void setTagListener(TagClickListener tagListener) {
		this.tagListener = tagListener;
	}

	/**
	 * 替换全部标签（null 为没有标签）
	 */
	public void setTagInfoModels(List<TagInfoModel> models) {
		for (TextView tagView : tagViews) {
			removeView(tagView);
		}
		tagViews.clear();
		if (models == null) {
			return;
		}
		for (TagInfoModel model : models) {
			TextView tagView = createTagView(model);
			tagViews.add(tagView);
			addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 切换标签的显示/隐藏
	 */
	public void setVisiable() {
		setVisiable(!tagsVisible);
	}

	/**
	 * 显示或隐藏标签
	 */
	public void setVisiable(boolean visible) {
		tagsVisible = visible;
		for (TextView tagView : tagViews) {
			tagView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private TextView createTagView(final TagInfoModel model) {
		TextView tagView = new TextView(getContext());
		tagView.setText(model.getTagName());
		tagView.setTextColor(Color.WHITE);
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tagView.setSingleLine(true);
		tagView.setBackgroundColor(0x99000000);
		int h = dp(6);
		int v = dp(3);
		tagView.setPadding(h, v, h, v);
		tagView.setTag(model);
		tagView.setVisibility(tagsVisible ? View.VISIBLE : View.GONE);
		tagView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tagListener != null) {
					TagInfo tagInfo = new TagInfo();
					tagInfo.bname = model.getTagName();
					tagInfo.goodId = model.getGoodId();
					tagInfo.goodType = model.getType();
					tagListener.onTagClicked(view, tagInfo);
				}
			}
		});
		return tagView;
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		int height = b - t;
		for (TextView tagView : tagViews) {
			TagInfoModel model = (TagInfoModel) tagView.getTag();
			int w = tagView.getMeasuredWidth();
			int h = tagView.getMeasuredHeight();
			int x = Math.max(0, Math.min(Math.round(model.getTagX() * width), width - w));
			int y = Math.max(0, Math.min(Math.round(model.getTagY() * height) - h / 2, height - h));
			tagView.layout(x, y, x + w, y + h);
		}
	}
}
