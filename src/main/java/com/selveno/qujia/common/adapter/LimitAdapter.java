/*
 * Lists flash-sale goods, each with an image, name, current price, struck-through old price and a
 * status button. The button's text and enabled state depend only on the session status from
 * setStatus, so every row shows the same state. setStatus does not redraw anything, so visible
 * rows change only after the adapter is notified. A tap on the button falls through to the row.
 */
package com.selveno.qujia.common.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Goods;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 限时抢购的商品列表。
 * status是当前选中场次的状态（0 即将开始，1 抢购中，2 即将结束，3 已结束），决定每行抢购按钮的文字和是否可用；
 * 点击整行由页面的OnItemClickListener打开商品详情。
 */
public class LimitAdapter extends BaseAdapter {

	private List<Goods> list;
	/**
	 * Starts at 0, which falls into the default branch: the button is disabled and shows the "will
	 * get" text.
	 */
	private int status = 0;

	public LimitAdapter(List<Goods> list) {
		this.list = list;
	}

	public List<Goods> getList() {
		return list;
	}

	/**
	 * 当前场次的状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Goods getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_limit_buy_item, null);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			// Set only on inflation, because the flag stays on the recycled view's paint.
			// ANTI_ALIAS_FLAG is included because setFlags replaces every paint flag rather than
			// adding one.
			holder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// 按钮只显示状态，点击交给整行
			holder.btnGet.setClickable(false);
			holder.btnGet.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods goods = list.get(position);
		ImageLoader.getInstance().displayImage(goods.getGoodCover(), holder.ivImage, ApplicationContext.options);
		holder.tvName.setText(goods.getGoodName());
		holder.tvPrice.setText("￥" + goods.getPrice());
		// An old price that is null or empty is hidden with INVISIBLE, which keeps the row layout
		// steady. Both branches set visibility, because rows are recycled.
		if (TextUtils.isEmpty(goods.getOldPrice())) {
			holder.tvOldPrice.setVisibility(View.INVISIBLE);
		} else {
			holder.tvOldPrice.setVisibility(View.VISIBLE);
			holder.tvOldPrice.setText("￥" + goods.getOldPrice());
		}
		// Statuses 1 and 2 enable the get text, and 3 disables it with the over text. Any other
		// value, 0 included, disables it with the will-get text. For example, status 2 gives an
		// enabled button.
		switch (status) {
		case 1:
		case 2:
			holder.btnGet.setText(R.string.activity_limit_buy_get);
			holder.btnGet.setEnabled(true);
			break;
		case 3:
			holder.btnGet.setText(R.string.activity_limit_buy_action_over);
			holder.btnGet.setEnabled(false);
			break;
		default:
			holder.btnGet.setText(R.string.activity_limit_buy_will_get);
			holder.btnGet.setEnabled(false);
			break;
		}
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_limit_buy_image) ImageView ivImage;
		@ViewInject(R.id.tx_good_name) TextView tvName;
		@ViewInject(R.id.tv_good_new_price) TextView tvPrice;
		@ViewInject(R.id.tv_good_old_price) TextView tvOldPrice;
		@ViewInject(R.id.btn_get) TextView btnGet;
	}
}
