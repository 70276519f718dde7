package com.selveno.qujia.common.popwidow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.model.Brand;
import com.selveno.qujia.common.model.Cate;
import com.selveno.qujia.common.result.GoodSortCateResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：商品列表的品牌/分类筛选弹框
 * <p>
 * Built and shown at once below the filter bar it is given. Type 1 lists the brands, type 2 the
 * categories of the GoodSortCateResult, the currently chosen one marked. Picking a row reports
 * {@link SelectItem#selectItem(int, int)} (position in that list, type) and closes the window;
 * a tap on the dimmed area below the list, back, or outside closes it without a choice.
 */
public class SelectPopupWindow extends PopupWindow {

	/** 品牌 */
	private static final int TYPE_BRAND = 1;

	/**
	 * Reported back exactly as given; any value other than 1 is treated as categories.
	 */
	private final int type;
	private final SelectItem selectItem;
	/** 名称与是否选中，按列表顺序 */
	private final List<String> names = new ArrayList<String>();
	/**
	 * Same length and order as names; a row's mark is read from the same index.
	 */
	private final List<Boolean> selects = new ArrayList<Boolean>();

	/**
	 * @param context
	 *            上下文
	 * @param anchor
	 *            筛选栏，弹框显示在其下方
	 * @param type
	 *            1 品牌，2 分类
	 * @param result
	 *            品牌分类数据
	 * @param selectItem
	 *            选择回调
	 */
	public SelectPopupWindow(Context context, LinearLayout anchor, int type, GoodSortCateResult result,
			SelectItem selectItem) {
		super(context);
		this.type = type;
		this.selectItem = selectItem;
		// Every type other than TYPE_BRAND lists the categories.
		if (type == TYPE_BRAND) {
			// A null result or list leaves both lists empty, and the window shows no rows.
			if (result != null && result.getBrand() != null) {
				for (Brand brand : result.getBrand()) {
					names.add(brand.getName());
					selects.add(brand.isSelect());
				}
			}
		} else {
			if (result != null && result.getCate() != null) {
				for (Cate cate : result.getCate()) {
					names.add(cate.getName());
					selects.add(cate.isSelect());
				}
			}
		}

		View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_dialog, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before reporting, so this window is already gone when the callback
				// runs.
				dismiss();
				if (SelectPopupWindow.this.selectItem != null) {
					SelectPopupWindow.this.selectItem.selectItem(position, SelectPopupWindow.this.type);
				}
			}
		});
		View bgView = contentView.findViewById(R.id.bg_view);
		// Without bg_view, only back and outside taps close the window.
		if (bgView != null) {
			bgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		setContentView(contentView);
		// The window fills the screen, so the area below the list belongs to the layout and not to
		// the popup background.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the back key goes to this window and closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets outside touches and back dismiss the window on older platform
		// versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The anchor must already be attached to a window, because the popup is positioned
		// relative to it.
		showAsDropDown(anchor);
	}

	/**
	 * 选项列表适配器
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Rows are recycled, so every bound field is set again below for each position and
				// nothing from an earlier row remains.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.checked = convertView.findViewById(R.id.is_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			boolean select = selects.get(position);
			holder.tvName.setText(names.get(position));
			holder.tvName.setSelected(select);
			// INVISIBLE keeps the mark's space, so names line up on every row.
			holder.checked.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tvName;// 名称
		View checked;// 选中标记
	}

	/**
	 * 选择回调
	 */
	public interface SelectItem {
		/**
		 * @param position
		 *            在品牌或分类列表中的位置
		 * @param type
		 *            1 品牌，2 分类
		 */
		void selectItem(int position, int type);
	}
}
