/*
 * Shows a post's images as grid cells. Each cell is a square ImageView whose height follows its
 * measured width. A cell's tag records the URL it last requested, so a rebind with the same URL
 * skips the loader.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.common.model.FoundInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子图片网格适配器：每格一张正方形、居中裁剪的图片
 * <p>
 * The cells take no clicks of their own: the host's touch listener on the grid opens the post.
 */
public class CommunityImageAdapter extends BaseAdapter {

	/**
	 * Owned and refilled in place by the host, which keeps this adapter and clears or adds to this
	 * list on each bind. A null list yields no cells.
	 */
	private ArrayList<FoundInfo.ImagesEntity> list;

	public CommunityImageAdapter(ArrayList<FoundInfo.ImagesEntity> list) {
		this.list = list;
	}

	public List<FoundInfo.ImagesEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new SquareImageView(parent.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// AbsListView.LayoutParams are used because the cell is a direct child of the
			// GridView. Full width lets the column decide the size.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			imageView = (ImageView) convertView;
		}
		String url = list.get(position).getImage();
		// Reload only when the recycled cell showed another image.
		if (url == null || !url.equals(imageView.getTag())) {
			// The URL is recorded before loading, so the next bind can compare against it. A null
			// URL never matches, so it always goes to the loader.
			imageView.setTag(url);
			ImageLoader.getInstance().displayImage(url, imageView, ApplicationContext.options);
		}
		return imageView;
	}

	/**
	 * 高度等于宽度的图片
	 */
	private static class SquareImageView extends ImageView {

		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width spec is passed for both dimensions, so the height is measured against the
			// column width.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
			// This forces a square cell: a 300-pixel-wide cell measures 300 by 300.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}
	}
}
