/*
 * Shows first-level categories as rows, one name per row, and marks the row at selectPos as
 * activated. Callers move that mark with setSelectPos, which rebinds every visible row so the old
 * row loses its state and the new one gains it.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Category;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.List;

/**
 * 分类页左侧一级分类适配器：所选分类的行处于activated状态（ListView 布局时会重设行的selected状态）
 */
public class CategoryLeftAdapter extends BaseAdapter {

	/**
	 * Stored by reference, and getList returns this same instance, so edits made through it appear
	 * after the next notifyDataSetChanged. A null list counts as empty.
	 */
	private List<Category> list;
	/** 所选位置 */
	private int selectPos = 0;

	public CategoryLeftAdapter(List<Category> list) {
		this.list = list;
	}

	public List<Category> getList() {
		return list;
	}

	public int getSelectPos() {
		return selectPos;
	}

	/**
	 * 选中一行并刷新
	 */
	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
		// Rebinding all rows is needed to clear the old mark as well. There is no range check: a
		// position outside the list leaves every row unmarked.
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_item_category_left, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		boolean selected = position == selectPos;
		// Set on every bind, false included, because a recycled row may still be activated from
		// the position it showed before.
		convertView.setActivated(selected);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tv_name) TextView tvName;// 分类名
	}
}
