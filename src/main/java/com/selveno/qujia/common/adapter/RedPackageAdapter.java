/*
 * Lists red packages with the amount, name and expiry. The type given at construction applies to
 * the whole list, so one adapter shows either all usable or all used packages. Enabled state is
 * set only when a row is inflated, since type never changes; each bind then rewrites just the
 * three texts.
 */
package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.result.UserRedPackageResult;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.List;

/**
 * 我的红包列表。type 0 为可用红包，1 为已使用红包（整行置灰）。
 */
public class RedPackageAdapter extends BaseAdapter {

	private List<UserRedPackageResult.PackagesEntity> list;
	private int type;

	public RedPackageAdapter(List<UserRedPackageResult.PackagesEntity> list, int type) {
		this.list = list;
		this.type = type;
	}

	public List<UserRedPackageResult.PackagesEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public UserRedPackageResult.PackagesEntity getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_red_package_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// 已使用的红包显示为不可用
			holder.tvMoney.setEnabled(type == 0);
			holder.tvName.setEnabled(type == 0);
			holder.tvTime.setEnabled(type == 0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserRedPackageResult.PackagesEntity entity = list.get(position);
		// The yuan sign is joined to the amount's string form. For example, 5 shows as "￥5".
		holder.tvMoney.setText("￥" + entity.getMoney());
		holder.tvName.setText(entity.getName());
		// The expiry is shown exactly as the entity holds it, with no formatting.
		holder.tvTime.setText(entity.getExpiry());
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tx_money) TextView tvMoney;
		@ViewInject(R.id.tx_name) TextView tvName;
		@ViewInject(R.id.tx_time) TextView tvTime;
	}
}
