/*
 * Builds one row per second-level category, and each row nests a GridView with its own GridAdapter
 * for the children. The nested adapter and the shared click listener are attached once, when a row
 * is inflated. Each bind then empties that adapter's list, refills it from the current category,
 * and notifies it, so a recycled row never shows the previous category's children.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Category;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页右侧适配器
 * <p>
 * One row per second-level category: its name over a grid of its children (cover and name).
 * Grid item clicks go to the listener given (CategoryActivity), whose parent is R.id.gridview and
 * whose parent.getAdapter().getItem(position) is the chosen child Category.
 */
public class CategoryRightAdapter extends BaseAdapter {

	/**
	 * Read only when rows are bound; getList returns this same reference. A null list yields zero
	 * rows.
	 */
	private List<Category> list;
	/**
	 * One listener serves every nested grid. It tells rows apart through the grid adapter it
	 * receives, not through any stored position.
	 */
	private AdapterView.OnItemClickListener listener;
	private DisplayImageOptions imageOption;

	public CategoryRightAdapter(List<Category> list, AdapterView.OnItemClickListener listener) {
		this.list = list;
		this.listener = listener;
		// Built once here and reused for every child image, with the default image as placeholder.
		imageOption = ImageLoaderConfig.getOptions(R.drawable.img_default_image);
	}

	public List<Category> getList() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_category_right_item, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// Created only for a new row. A recycled row keeps its GridAdapter inside the holder,
			// so the grid is never given a new adapter.
			holder.gridAdapter = new GridAdapter();
			holder.gridView.setAdapter(holder.gridAdapter);
			holder.gridView.setOnItemClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = list.get(position);
		holder.tvTitle.setText(category.getName());
		// The list must be cleared before it is refilled, or a recycled row would add this
		// category's children after those of the one it showed before.
		holder.gridAdapter.children.clear();
		// A category with null children gets an empty grid, not a crash.
		if (category.getChildren() != null) {
			holder.gridAdapter.children.addAll(category.getChildren());
		}
		// Without this call the nested GridView would not redraw after its list was swapped.
		holder.gridAdapter.notifyDataSetChanged();
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tv_title) TextView tvTitle;// 二级分类名
		@ViewInject(R.id.gridview) GridView gridView;// 三级分类
		GridAdapter gridAdapter;
	}

	/**
	 * 一行里的子分类网格
	 */
	private class GridAdapter extends BaseAdapter {

		/**
		 * Final, so every bind mutates this same list in place, and the adapter attached to the
		 * grid always sees the current children.
		 */
		final List<Category> children = new ArrayList<Category>();

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_category_right_grid_item,
						parent, false);
				holder = new GridHolder();
				InjectUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			Category category = children.get(position);
			holder.tvName.setText(category.getName());
			// Called on every bind, even for the same cover, so a recycled cell asks the loader
			// for the current child's image.
			ImageLoader.getInstance().displayImage(category.getCover(), holder.ivImage, imageOption);
			return convertView;
		}
	}

	private class GridHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_image) ImageView ivImage;// 分类图
		@ViewInject(R.id.tv_name) TextView tvName;// 分类名
	}
}
