/*
 * Lists the goods of one order. Each row shows the cover, name, spec, price and quantity, plus a
 * comment button whose label and enabled state come from the item's evaluate value. Price and
 * count are filled into string resources using the parent's Context. Rows are reused through the
 * holder in the tag, so every bind resets both the label and the enabled state.
 */
package com.selveno.qujia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseViewHolder;
import com.selveno.qujia.common.model.Goods;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单商品适配器（评价晒单）：商品信息和评价状态，evaluate为0时待评价
 */
public class GoodsOfOrderAdapter extends BaseAdapter {

	private ArrayList<Goods> list;
	private DisplayImageOptions imageOption;

	public GoodsOfOrderAdapter(ArrayList<Goods> list) {
		this.list = list;
		imageOption = ImageLoaderConfig.getOptions(R.drawable.img_default_image);
	}

	public List<Goods> getList() {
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
		// Taken from the parent on every call, because it is needed both for inflating and for the
		// format resources below.
		Context context = parent.getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.p_my_order_item_good, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = list.get(position);
		ImageLoader.getInstance().displayImage(goods.getGoodCover(), holder.ivCover, imageOption);
		holder.txName.setText(goods.getGoodName());
		holder.txNorms.setText(goods.getNormsName());
		// The price and the count are passed as format arguments, so the wording around them lives
		// only in the string resources.
		holder.txPrice.setText(context.getString(R.string.fragment_buy_car_item_money, goods.getPrice()));
		holder.txCount.setText(context.getString(R.string.fragment_buy_car_item_count, goods.getCount()));
		// Any non-zero evaluate counts as commented. For example, 0 shows the comment action,
		// while 1 or 2 shows the commented label.
		boolean commented = goods.getEvaluate() != 0;
		holder.txComment.setText(commented ? R.string.activity_comment_commented
				: R.string.activity_order_good_comment);
		// Set on every bind, because a recycled row may still be disabled from an item that was
		// already commented.
		holder.txComment.setEnabled(!commented);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_goods_cover) ImageView ivCover;// 商品图
		@ViewInject(R.id.tx_goods_name) TextView txName;// 商品名
		@ViewInject(R.id.tx_goods_normal) TextView txNorms;// 规格
		@ViewInject(R.id.tx_goods_price) TextView txPrice;// 价格
		@ViewInject(R.id.tx_goods_count) TextView txCount;// 数量
		@ViewInject(R.id.btn_comment) TextView txComment;// 评价状态
	}
}
