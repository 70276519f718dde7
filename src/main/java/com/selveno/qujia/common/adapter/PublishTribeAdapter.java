/*
 * Shows the publish page's image grid from ImageInfo items. A type 0 cell shows a fixed
 * add-picture drawable and no delete button, while any other type loads its path. The delete
 * listener is bound once per inflated cell, and each bind sets the cell's ImageInfo as the
 * button's tag. Cells are inflated with the Context given at construction, not the parent's.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.ImageInfo;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发布页（帖子、部落、商品评价）已选图片的网格。
 * type 0 的ImageInfo是“添加图片”占位格（点击整格由页面的OnItemClickListener去选图）；
 * type 1 是已选的本地图片，右上角删除按钮(iv_delete)以该ImageInfo为tag交给页面的点击监听。
 */
public class PublishTribeAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageInfo> list;
	private View.OnClickListener listener;

	public PublishTribeAdapter(Context context, List<ImageInfo> list, View.OnClickListener listener) {
		this.mContext = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ImageInfo getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.publish_tribe_grid_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			holder.ivDelete.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageInfo info = list.get(position);
		// The tag is set even for type 0, where the button is hidden, so no cell keeps a stale
		// ImageInfo.
		holder.ivDelete.setTag(info);
		if (info.getType() == 0) {
			// 添加图片占位
			ImageLoader.getInstance().cancelDisplayTask(holder.ivImage);
			holder.ivImage.setImageResource(R.drawable.btn_add_picture_nor);
			holder.ivDelete.setVisibility(View.GONE);
		} else {
			String path = info.getPath();
			String uri = path != null && path.indexOf("://") < 0 ? "file://" + path : path;
			ImageLoader.getInstance().displayImage(uri, holder.ivImage, ApplicationContext.options);
			holder.ivDelete.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_image) ImageView ivImage;
		@ViewInject(R.id.iv_delete) ImageView ivDelete;
	}
}
