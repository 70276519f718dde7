/*
 * Binds a list of Goods to grid cells, each showing a cover image, a name and a price. getView
 * inflates a cell only when the grid passes no recycled view, and otherwise reuses the holder kept
 * in that view's tag. The list is held by reference, so a caller can change it through getList and
 * then notify the adapter.
 */
package com.selveno.qujia.common.adapter;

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

import java.util.List;

/**
 * 推荐商品网格适配器（商品详情）：一格一件商品，点击由GoodDetailActivity的onItemClick处理
 */
public class GoodsAdapter extends BaseAdapter {

	private List<Goods> list;
	/**
	 * Built once in the constructor from the default image resource, then shared by every cell's
	 * image request.
	 */
	private DisplayImageOptions imageOption;

	public GoodsAdapter(List<Goods> list) {
		this.list = list;
		imageOption = ImageLoaderConfig.getOptions(R.drawable.img_default_image);
	}

	public List<Goods> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_good_grid_item_new, parent,
					false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = list.get(position);
		// This runs on every bind, recycled cells included, so the cell's image view is pointed at
		// this row's cover instead of the one it showed before.
		ImageLoader.getInstance().displayImage(goods.getGoodCover(), holder.ivCover, imageOption);
		holder.txName.setText(goods.getGoodName());
		// The yuan sign is joined to the price's string form. For example, a price of 9.9 shows as
		// "￥9.9".
		holder.txPrice.setText("￥" + goods.getPrice());
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.iv_good_cover) ImageView ivCover;// 商品图
		@ViewInject(R.id.tx_goods_name) TextView txName;// 商品名
		@ViewInject(R.id.tx_goods_price) TextView txPrice;// 价格
	}
}
