/*
 * Lists Tag titles, one per row, reusing the p_search_key_item layout with its delete icon hidden.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Tag;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.List;

/**
 * 添加标签页的历史标签列表，每行一个标签名。点击由页面选中该标签。
 */
public class TagSelectAdapter extends BaseAdapter {

	private List<Tag> list;

	public TagSelectAdapter(List<Tag> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// 没有历史记录时数据库可能返回null
		return list == null ? 0 : list.size();
	}

	@Override
	public Tag getItem(int position) {
		// Callers pass positions below getCount(), which is 0 when the list is null, so this
		// lookup is never reached for a null list.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_key_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// The shared row layout carries a delete icon. It is hidden once at inflation, and
			// recycled rows keep it hidden because nothing here shows it again.
			holder.ivDelete.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Uses the tag's title as the row text.
		holder.tvName.setText(list.get(position).getTitle());
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tv_name) TextView tvName;
		@ViewInject(R.id.iv_delete) View ivDelete;
	}
}
