/*
 * Lays out Goods two to a list row: row n binds items 2n and 2n+1. getCount rounds up for an odd
 * count, and the right half of the last row is hidden and made unclickable. The square cover size
 * is computed once from the screen width and applied to both image views when each row is
 * inflated. The bind helper sets a half's tag, cover, name and price, and the click listener reads
 * that tag.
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
import com.selveno.bdlibrary.utils.WindowUtils;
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
 * 商品网格适配器（商品列表、收藏商品）
 * <p>
 * A list row holds two goods side by side: list items 2n and 2n+1. Each half (llt_good_left /
 * llt_good_right) calls the click listener with its Goods as tag; the right half of a last odd
 * row is left empty, untagged and not clickable.
 */
public class GoodGridAdapter extends BaseAdapter {

	/**
	 * Read by index pairs. Its size alone decides both the row count and whether a row's right
	 * half exists.
	 */
	private ArrayList<Goods> list;
	private View.OnClickListener listener;
	private DisplayImageOptions imageOption;
	/** 正方形商品图边长 */
	private int coverSize = -1;

	public GoodGridAdapter(ArrayList<Goods> list, View.OnClickListener listener) {
		this.list = list;
		this.listener = listener;
		imageOption = ImageLoaderConfig.getOptions(R.drawable.img_default_image);
	}

	public List<Goods> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// Rounding up: 5 goods give (5+1)/2 = 3 rows, and 4 goods give 2. A null list gives 0.
		return list == null ? 0 : (list.size() + 1) / 2;
	}

	/**
	 * @return 该行左边的商品
	 */
	@Override
	public Object getItem(int position) {
		// Only the left item is returned. A caller that needs the right one must read list index
		// position * 2 + 1 itself.
		return list.get(position * 2);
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
			if (coverSize == -1) {
				// The width is split into two columns after three spacings: left edge, middle gap
				// and right edge. A width of 1080 with a spacing of 30 gives (1080 - 90) / 2 =
				// 495.
				coverSize = (WindowUtils.getWidth(context)
						- context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_spacing) * 3) / 2;
			}
			convertView = LayoutInflater.from(context).inflate(R.layout.p_good_grid_item, parent, false);
			holder = new ViewHolder();
			InjectUtils.inject(holder, convertView);
			holder.lltLeft.setOnClickListener(listener);
			holder.lltRight.setOnClickListener(listener);
			// Set only at inflation, because every row shares the same size and recycled rows keep
			// it.
			holder.ivLeft.getLayoutParams().height = coverSize;
			holder.ivRight.getLayoutParams().height = coverSize;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods left = list.get(position * 2);
		bind(left, holder.lltLeft, holder.ivLeft, holder.txLeftName, holder.txLeftPrice);

		int rightIndex = position * 2 + 1;
		// The last odd row has no right item: with 5 goods, row 2 gives rightIndex 5, which is not
		// below 5.
		if (rightIndex < list.size()) {
			holder.lltRight.setVisibility(View.VISIBLE);
			// Visibility and clickability are restored here because this view may have been
			// recycled from a last odd row that hid its right half.
			holder.lltRight.setClickable(true);
			bind(list.get(rightIndex), holder.lltRight, holder.ivRight, holder.txRightName, holder.txRightPrice);
		} else {
			holder.lltRight.setVisibility(View.INVISIBLE);
			holder.lltRight.setClickable(false);
			// The tag is cleared so that no stale Goods from a recycled row can reach the click
			// listener.
			holder.lltRight.setTag(null);
		}
		return convertView;
	}

	private void bind(Goods goods, View cell, ImageView cover, TextView name, TextView price) {
		// The tag is what the shared listener reads to know which Goods was clicked.
		cell.setTag(goods);
		ImageLoader.getInstance().displayImage(goods.getGoodCover(), cover, imageOption);
		name.setText(goods.getGoodName());
		// The price is shown after a yen sign, using the text form of getPrice().
		price.setText("￥" + goods.getPrice());
	}

	private class ViewHolder extends BaseViewHolder {
		@ViewInject(R.id.llt_good_left) View lltLeft;// 左边商品
		@ViewInject(R.id.iv_top_left) ImageView ivLeft;
		@ViewInject(R.id.tx_left_title) TextView txLeftName;
		@ViewInject(R.id.tx_left_subtitle) TextView txLeftPrice;
		@ViewInject(R.id.llt_good_right) View lltRight;// 右边商品
		@ViewInject(R.id.iv_top_right) ImageView ivRight;
		@ViewInject(R.id.tx_right_title) TextView txRightName;
		@ViewInject(R.id.tx_right_subtitle) TextView txRightPrice;
	}
}
