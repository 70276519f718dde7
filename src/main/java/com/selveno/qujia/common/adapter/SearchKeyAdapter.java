/*
 * Lists search keywords from an untyped list. A Search item shows its key, any other item shows
 * its String.valueOf, and the item itself becomes the delete button's tag. For type 1 the delete
 * button is shown, and it is wired to the parent's Context when that Context implements
 * View.OnClickListener; other types hide it. Type is fixed at construction, so the button is set
 * up only when a row is inflated.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Search;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.List;

/**
 * 搜索页的关键字列表。type 0：热门关键字（列表元素为String）；
 * type 1：搜索历史（列表元素为Search），每行的删除按钮(iv_delete)以该Search为tag交给页面（页面实现View.OnClickListener）。
 * 点击整行由页面的OnItemClickListener处理。
 */
public class SearchKeyAdapter extends BaseAdapter {

	/**
	 * Elements may be String or Search, so the type is unbounded and getView checks each element.
	 */
	private List<?> list;
	private int type;

	public SearchKeyAdapter(List<?> list, int type) {
		this.list = list;
		this.type = type;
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
			Context context = parent.getContext();
			convertView = LayoutInflater.from(context).inflate(R.layout.p_search_key_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			if (type == 1) {
				holder.ivDelete.setVisibility(View.VISIBLE);
				// If the Context is not a click listener, the button is still shown but no
				// listener is attached to it.
				if (context instanceof View.OnClickListener) {
					holder.ivDelete.setOnClickListener((View.OnClickListener) context);
				}
			} else {
				holder.ivDelete.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = list.get(position);
		// Chosen per element, so one list may mix both kinds. A null element fails the instanceof
		// check and shows as "null".
		if (item instanceof Search) {
			holder.tvName.setText(((Search) item).getKey());
		} else {
			holder.tvName.setText(String.valueOf(item));
		}
		// Set for both types, though only type 1 shows the button, so a tap always hands over the
		// current row's item.
		holder.ivDelete.setTag(item);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tv_name) TextView tvName;
		@ViewInject(R.id.iv_delete) ImageView ivDelete;
	}
}
