/*
 * Shows a grid of FoundImage pictures, each center-cropped and made square by matching its height
 * to the GridView's column width. The holder is created and injected once per inflated cell and
 * kept in the cell's tag. Sizing and image loading run on every getView call, so recycled cells
 * are resized and reloaded as well.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.FoundImage;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 某个标签下的发现图片网格，每格一张正方形图片。点击由页面打开发现详情。
 */
public class TagImageAdapter extends BaseAdapter {

	private List<FoundImage> list;

	public TagImageAdapter(List<FoundImage> list) {
		this.list = list;
	}

	public List<FoundImage> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public FoundImage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_post_image_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// Set once at inflation; center crop fills the square cell and trims any overflow
			// instead of leaving empty bands.
			holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图片高度等于列宽
		if (parent instanceof GridView) {
			int width = ((GridView) parent).getColumnWidth();
			ViewGroup.LayoutParams params = holder.ivPic.getLayoutParams();
			if (width > 0 && params != null && params.height != width) {
				params.height = width;
				holder.ivPic.setLayoutParams(params);
			}
		}
		// Loaded on every call because a recycled cell still holds the previous item's picture.
		ImageLoader.getInstance().displayImage(list.get(position).getImage(), holder.ivPic, ApplicationContext.options);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_pic) ImageView ivPic;
	}
}
