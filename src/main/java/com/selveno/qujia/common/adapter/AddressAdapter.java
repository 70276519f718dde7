package com.selveno.qujia.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.AddressInfo;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表适配器
 * <p>
 * Mode 0 lists the addresses to pick one; mode 1 (editing) also shows the edit and delete buttons.
 * The edit (iv_update), delete (iv_delete) and set-default (lltCheckButton) views call the given
 * listener with the row's AddressInfo as tag; the set-default view of the current default row
 * carries no tag, so choosing it again sends nothing.
 */
public class AddressAdapter extends BaseAdapter {

	private ArrayList<AddressInfo> list;
	private View.OnClickListener listener;
	/** 0 选择，1 编辑 */
	private int mode = 0;
	/** 上次刷新时的默认地址 */
	private AddressInfo defaultAddr;

	public AddressAdapter(ArrayList<AddressInfo> list, View.OnClickListener listener) {
		this.list = list;
		this.listener = listener;
	}

	public List<AddressInfo> getList() {
		return list;
	}

	/**
	 * @param mode
	 *            0 选择，1 编辑
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The default address as of the last notifyDataSetChanged(). AddressListActivity marks the new
	 * default first and then clears this one, so it must not be looked up again in between. When
	 * there was no default, a detached placeholder is returned so clearing it changes nothing.
	 */
	public AddressInfo getDefaultAddr() {
		return defaultAddr != null ? defaultAddr : new AddressInfo();
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputed on every notify; if several rows are marked default, the first one wins.
		defaultAddr = null;
		if (list != null) {
			for (AddressInfo info : list) {
				if (info.isDefault()) {
					defaultAddr = info;
					break;
				}
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_address_list_item, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// Listeners are set once per inflated row; the tags are reset on every bind, so a
			// recycled row reports its current address.
			holder.ivUpdate.setOnClickListener(listener);
			holder.ivDelete.setOnClickListener(listener);
			holder.lltCheckButton.setOnClickListener(listener);
			// Focusable children would take the row's own click (pick this address).
			holder.ivUpdate.setFocusable(false);
			holder.ivDelete.setFocusable(false);
			holder.lltCheckButton.setFocusable(false);
			holder.checkDefault.setFocusable(false);
			// Not clickable, so a tap on the box goes to lltCheckButton, and the box changes only
			// through isDefault.
			holder.checkDefault.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressInfo info = list.get(position);
		holder.txConsignee.setText(info.getRecName() + "  " + info.getRecTel());
		// A missing area or detail is shown as empty text.
		holder.txAddress.setText((info.getAreaName() == null ? "" : info.getAreaName())
				+ (info.getDetail() == null ? "" : info.getDetail()));
		holder.checkDefault.setChecked(info.isDefault());
		holder.lltCheckButton.setTag(info.isDefault() ? null : info);
		holder.ivUpdate.setTag(info);
		holder.ivDelete.setTag(info);
		// setMode does not redraw; the buttons change on the next bind, so call
		// notifyDataSetChanged after it.
		holder.ivUpdate.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		holder.ivDelete.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.tx_consignee) TextView txConsignee;// 收货人 电话
		@ViewInject(R.id.tx_address) TextView txAddress;// 地区+详细地址
		@ViewInject(R.id.lltCheckButton) View lltCheckButton;// 设为默认
		@ViewInject(R.id.check_default) CheckBox checkDefault;// 是否默认
		@ViewInject(R.id.iv_update) View ivUpdate;// 编辑
		@ViewInject(R.id.iv_delete) View ivDelete;// 删除
	}
}
