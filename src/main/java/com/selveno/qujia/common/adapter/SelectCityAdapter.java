/*
 * Backs a list of Area rows, each showing the area's name in the tv_name TextView of
 * city_list_item; getList returns the same list the adapter reads.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Area;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.List;

/**
 * 选择地区（省、市、区逐级）的列表，每行一个地区名
 */
public class SelectCityAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes a caller makes show up after notifyDataSetChanged;
	 * a null list counts as zero rows.
	 */
	private List<Area> list;

	public SelectCityAdapter(List<Area> list) {
		this.list = list;
	}

	public List<Area> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Area getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so inflation and field
		// injection run only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_list_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for every row, new or recycled, so a reused row always shows its current area's
		// name.
		holder.tvName.setText(list.get(position).getName());
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tv_name) TextView tvName;
	}
}
