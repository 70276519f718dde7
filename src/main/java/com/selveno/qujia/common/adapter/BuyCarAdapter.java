package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.CarInfo;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表适配器
 * <p>
 * Row views hand their events to BuyCarFragment, which tells the rows apart by tag: ck_select
 * (check changes) and iv_add / iv_minus / btn_del (clicks) carry the Integer position; btn_edit
 * carries the row's edit panel, which the fragment shows or hides; lltCheck toggles its first
 * child, the CheckBox. A row keeps its edit state while it shows the same item, and leaves it
 * when recycled for another one.
 */
public class BuyCarAdapter extends BaseAdapter {

	private ArrayList<CarInfo> list;
	private View.OnClickListener clickListener;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private DisplayImageOptions imageOption;

	public BuyCarAdapter(ArrayList<CarInfo> list, View.OnClickListener clickListener,
			CompoundButton.OnCheckedChangeListener checkedListener) {
		this.list = list;
		this.clickListener = clickListener;
		this.checkedListener = checkedListener;
		// One options object serves all rows; the placeholder image shows while a cover loads.
		imageOption = ImageLoaderConfig.getOptions(R.drawable.img_default_image);
	}

	public List<CarInfo> getList() {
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
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.p_buy_car_item, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			holder.lltCheck.setOnClickListener(clickListener);
			holder.btnEdit.setOnClickListener(clickListener);
			holder.ivAdd.setOnClickListener(clickListener);
			holder.ivMinus.setOnClickListener(clickListener);
			holder.btnDel.setOnClickListener(clickListener);
			// Focusable children would take the row's own click (open the goods).
			holder.ckSelect.setFocusable(false);
			holder.lltCheck.setFocusable(false);
			holder.btnEdit.setFocusable(false);
			holder.ivAdd.setFocusable(false);
			holder.ivMinus.setFocusable(false);
			holder.btnDel.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarInfo info = list.get(position);

		// Leave the edit state when the row now shows another item.
		if (holder.info != info) {
			holder.info = info;
			holder.btnEdit.setSelected(false);
			holder.btnEdit.setText(R.string.fragment_buy_car_item_edit);
			// INVISIBLE keeps the panel's space, so the row height does not change when editing is
			// toggled.
			holder.lltEdit.setVisibility(View.INVISIBLE);
			// The cover is loaded only when the item changes, so rebinding the same item does not
			// reload its image.
			ImageLoader.getInstance().displayImage(info.getGoodCover(), holder.ivCover, imageOption);
		}

		// The box is set without its listener, so binding does not count as a user choice.
		holder.ckSelect.setOnCheckedChangeListener(null);
		// The position tag is reset on each bind, since a recycled box may now stand for another
		// row.
		holder.ckSelect.setTag(position);
		holder.ckSelect.setChecked(info.isSelect());
		holder.ckSelect.setOnCheckedChangeListener(checkedListener);

		holder.txName.setText(info.getGoodName());
		holder.txNorms.setText(context.getString(R.string.fragment_buy_car_norms,
				info.getNormsName() == null ? "" : info.getNormsName()));
		holder.txPrice.setText(context.getString(R.string.fragment_buy_car_item_money, info.getGoodPrice()));
		holder.txCount.setText(context.getString(R.string.fragment_buy_car_item_count, info.getCount()));
		// txCount shows the count in the row text, tvCount shows it in the edit panel; both follow
		// info.getCount().
		holder.tvCount.setText(String.valueOf(info.getCount()));
		// Minus is disabled at 1, so the button never takes the count below 1.
		holder.ivMinus.setEnabled(info.getCount() > 1);

		// The fragment toggles this panel directly from the tag, so the tag must point at this
		// row's own panel.
		holder.btnEdit.setTag(holder.lltEdit);
		// Position tags are reset on each bind, so a recycled row never reports the position of
		// the item it showed before.
		holder.ivAdd.setTag(position);
		holder.ivMinus.setTag(position);
		holder.btnDel.setTag(position);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.lltCheck) LinearLayout lltCheck;// 选择区（第一个子View为ck_select）
		@ViewInject(R.id.ck_select) CheckBox ckSelect;// 选择
		@ViewInject(R.id.iv_good_cover) ImageView ivCover;// 商品图
		@ViewInject(R.id.tx_goods_name) TextView txName;// 商品名
		@ViewInject(R.id.tx_goods_normal) TextView txNorms;// 规格
		@ViewInject(R.id.tx_goods_price) TextView txPrice;// 单价
		@ViewInject(R.id.tx_goods_count) TextView txCount;// 数量 x2
		@ViewInject(R.id.btn_edit) TextView btnEdit;// 编辑/完成
		@ViewInject(R.id.llt_content) LinearLayout lltEdit;// 编辑面板
		@ViewInject(R.id.iv_minus) ImageView ivMinus;// 减一
		@ViewInject(R.id.tv_count) TextView tvCount;// 编辑面板里的数量
		@ViewInject(R.id.iv_add) ImageView ivAdd;// 加一
		@ViewInject(R.id.btn_del) View btnDel;// 删除
		/** 当前显示的商品 */
		CarInfo info;
	}
}
