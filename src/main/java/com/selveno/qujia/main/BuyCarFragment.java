/*
 * Shows the signed-in user's cart as a pull-to-refresh list that is loaded in pages, and sends
 * delete and quantity-change requests for single rows. Every request's outcome comes back through
 * start, success, dataFailure or failure, and each branch is matched by the same request URL that
 * was used to send it. A click first stores the row index in delPosition or countPosition, and the
 * step direction in type. The matching success branch reads these fields back to update that row,
 * so they must not change while the request is pending. Row checkboxes feed calcTotal, and
 * settlement turns the selected rows into products for the order screen.
 */
package com.selveno.qujia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.DialogUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.BuyCarAdapter;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.CarInfo;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.ShopCarListResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：购物车列表页
 *
 */
public class BuyCarFragment extends LoginMonitorFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.lv_buy_car)
	NotMoreListView lvBuy;// 购物车列表
	@ViewInject(R.id.pull_refresh)
	PullRefreshLayout pullRefresh;
	@ViewInject(R.id.llt_bottom)
	LinearLayout lltBottom;// 底部信息
	@ViewInject(R.id.tv_total_money)
	TextView tvTotalMoney;// 所选购物车商品总价
	private BuyCarAdapter adapter;
	private UserInfo user = null;
	/**
	 * Page number of the current list request, counted from 1. onRefresh resets it to 1 and
	 * onLoadMore increments it.
	 */
	private int page = 1;
	private int pagesize = 50;
	/**
	 * Page value saved before each list request, so that dataFailure and failure can restore it.
	 */
	private int old_page = 1;
	/**
	 * Index into the adapter list of the row awaiting deletion. It is set from the delete button's
	 * tag and read again by shopCarDel and by the delete success branch.
	 */
	private int delPosition;
	/**
	 * Index of the row whose quantity is being changed. It is read both when the request is sent
	 * and when its success arrives.
	 */
	private int countPosition;
	/**
	 * The count success branch reads this to choose +1 or -1, both for the stored cart total and
	 * for the row's count.
	 */
	private int type = 1;// 1:增加 2：减少
	private boolean isFirst = true;

	@Override
	public int getViewLayout() {

		return R.layout.fragment_buy_car;
	}

	@Override
	protected void initView(ViewGroup v) {
		super.initView(v);
		user = ApplicationContext.getUserInfo(mContext);
		// The total shows zero until calcTotal runs after the first selection change.
		tvTotalMoney.setText(mContext.getString(
				R.string.fragment_buy_car_item_money, 0.0));
		// 添加一个假头部
		lvBuy.addHeaderView(new View(mContext), null, false);
		// 添加一个假尾部
		lvBuy.addFooterView(new View(mContext), null, false);
		// A placeholder header view was added above, so onItemClick subtracts getHeaderViewsCount
		// to turn a list position into a data index.
		lvBuy.setOnItemClickListener(this);

		pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				// Page 1 makes the success branch clear the rows before adding the response.
				old_page = page;
				page = 1;
				shopCarList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				// A later page is appended to the rows already shown. On failure the page falls
				// back to old_page.
				old_page = page;
				page++;
				shopCarList();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("--BuyCarFragment---onResume----" + getUserVisibleHint());
		// The list reloads only when the visible hint is set. When the fragment becomes visible
		// later, setUserVisibleHint starts the reload instead.
		if (getUserVisibleHint()) {
			reload();
		}
	}

	/**
	 * Nothing happens while pullRefresh is still null. Otherwise the current rows are cleared
	 * first, so stale items are not kept in front of a fresh page 1.
	 */
	public void reload() {
		if (pullRefresh != null) {
			if (adapter != null && adapter.getList() != null) {
				adapter.getList().clear();
			}
			pullRefresh.show(RefreshState.LOADING);
			pullRefresh.doRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtils.e("--BuyCarFragment---setUserVisibleHint-----"
				+ isVisibleToUser);
		if (pullRefresh != null && isVisibleToUser) {
			if (adapter != null && adapter.getList() != null) {
				adapter.getList().clear();
			}
			pullRefresh.show(RefreshState.LOADING);
			pullRefresh.doRefresh();
		}
	}

	/**
	 * 购物车列表
	 */
	public void shopCarList() {
		// The response is parsed into ShopCarListResult, which success receives as ojb[1].
		BaseHandler baseHandler = new NormalHandler(ShopCarListResult.class);
		baseHandler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/shop/shopCarList.api"));
		// An empty user id is sent when no user is stored.
		HttpUtils_2.post(mContext, "http://www.shop.example/api/shop/shopCarList.api",
				Params.shopCarList(user != null ? user.getUserId() : "", page,
						pagesize), baseHandler);
	}

	/**
	 * 购物车删除
	 */
	public void shopCarDel() {
		BaseHandler baseHandler = new BoolHandler();
		baseHandler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/shop/shopCarDel.api"));
		// Requires user to be non-null and delPosition to be a valid index in the current adapter
		// list.
		HttpUtils_2.post(mContext, "http://www.shop.example/api/shop/shopCarDel.api",
				Params.shopCarDel(user.getUserId(), adapter.getList()
						.get(delPosition).getShopId()), baseHandler);
	}

	/**
	 * 购物车数量增加/减少
	 * 
	 * @param totalCount
	 *            商品购买总数量
	 */
	public void shopCarCount(int totalCount) {
		BaseHandler baseHandler = new BoolHandler();
		baseHandler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/shop/shopCarCount.api"));
		// Sends the row's new absolute quantity, not the change in quantity.
		HttpUtils_2.post(mContext, "http://www.shop.example/api/shop/shopCarCount.api", Params.shopCarCount(
				user.getUserId(), adapter.getList().get(countPosition)
						.getShopId(), adapter.getList().get(countPosition)
						.getGoodId(), totalCount), baseHandler);
	}

	/**
	 * 计算所选购物车商品总价
	 */
	public void calcTotal() {
		// Requires the adapter, which is only created by the first list success. Only selected
		// rows are summed as price times count. For example, selected rows of 12.5 x 2 and 3.0 x 1
		// give 28.0.
		List<CarInfo> list = adapter.getList();
		int size = list.size();
		float count = 0;
		for (int i = 0; i < size; i++) {
			if (list.get(i).isSelect()) {
				float price = list.get(i).getGoodPrice();
				count += price * list.get(i).getCount();
			}
		}
		// The float is turned into text by string concatenation, so 28 is shown as "28.0".
		tvTotalMoney.setText(getString(R.string.fragment_buy_car_total_count,
				count + ""));
	}

	@Override
	@OnClick({ R.id.btn_del, R.id.btn_edit, R.id.iv_add, R.id.iv_minus, R.id.btn_settlement })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		// The plus button's tag holds the row index. type is set before the request so that
		// success adds one.
		case R.id.iv_add:
			type = 1;
			countPosition = (Integer) v.getTag();
			CarInfo carInfo = adapter.getList().get(countPosition);
			int add_num = carInfo.getCount();
			shopCarCount(add_num + 1);
			break;
		case R.id.iv_minus:
			countPosition = (Integer) v.getTag();
			CarInfo carInfo1 = adapter.getList().get(countPosition);
			int min_num = carInfo1.getCount();
			// Minus only sends a request while the count is above 1, so a row never drops below 1
			// this way. type is left unchanged when nothing is sent.
			if (min_num > 1) {
				type = 2;
				shopCarCount(min_num - 1);
			}
			break;
		case R.id.btn_del:
			delPosition = (Integer) v.getTag();
			// The delete request is sent only after the user confirms in the dialog.
			DialogUtils.showConfirmNoTitle(mContext,
					getString(R.string.fragment_buy_car_delete),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shopCarDel();
						}
					});
			break;
		// The edit button's tag holds the row's edit panel. The button's selected state switches
		// it between edit and finish, and INVISIBLE keeps the panel's space in the layout.
		case R.id.btn_edit:
			LinearLayout llt = (LinearLayout) v.getTag();
			boolean isEdit = !v.isSelected();
			((TextView) v)
					.setText(isEdit ? R.string.fragment_buy_car_item_finish
							: R.string.fragment_buy_car_item_edit);
			v.setSelected(isEdit);
			llt.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
			break;
		case R.id.lltCheck:
			// Toggling the checkbox fires its own change listener, which handles the row
			// selection.
			CheckBox checkBox = (CheckBox) ((LinearLayout) v).getChildAt(0);
			checkBox.toggle();
			break;
		// Each selected row becomes a Product: normsId as the product id, count as num, and shopId
		// as the order id. If no row is selected, a toast is shown instead of the order screen.
		case R.id.btn_settlement:
			List<Product> productInfo = new ArrayList<Product>();
			List<CarInfo> carInfoList = adapter.getList();
			int size = carInfoList.size();
			for (int i = 0; i < size; i++) {
				if (carInfoList.get(i).isSelect()) {
					Product p = new Product();
					CarInfo cf = carInfoList.get(i);
					p.setProductId(cf.getNormsId());
					p.setNum(cf.getCount());
					p.setOrderId(cf.getShopId());
					productInfo.add(p);
				}
			}
			boolean select = productInfo.size() > 0;
			if (select) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("productInfo",
						(Serializable) productInfo);
				ApplicationContext.showOrderConfirm(mContext, bundle);
			} else {
				ToastUtils.show(mContext, R.string.fragment_buy_car_least_select);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracting the header count maps the list position onto an index in the adapter list.
		CarInfo carInfo = adapter.getList().get(
				position - lvBuy.getHeaderViewsCount());
		Bundle bundle = new Bundle();
		bundle.putString("goodId", carInfo.getGoodId());
		ApplicationContext.showGoodDetail(mContext, bundle);
	}

	@Override
	@OnCompoundButtonCheckedChange(R.id.ck_select_all)
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.ck_select_all:// 全选
			// A non-null tag means the select-all change was made by checkSelectStatus, so the
			// rows are left as they are. While the tag is set here, row callbacks are ignored,
			// because the ck_select case checks this same tag.
			if (buttonView.getTag() == null) {
				List<CarInfo> list = adapter.getList();
				buttonView.setTag("");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIsSelect(buttonView.isChecked());
				}
				adapter.notifyDataSetChanged();
				calcTotal();
				buttonView.setTag(null);
			}
			break;
		case R.id.ck_select:// 单个
			// Row changes are skipped while select-all is being applied. The row checkbox's tag
			// holds its data index.
			if (contentView.findViewById(R.id.ck_select_all).getTag() == null) {
				int position = (Integer) buttonView.getTag();
				adapter.getList().get(position).setIsSelect(isChecked);
				checkSelectStatus(buttonView.isChecked());
			}
			break;
		}
	}

	/**
	 * 选中后检测各按钮状态
	 * 
	 * @param isCheck
	 *            是否选中
	 */
	private void checkSelectStatus(boolean isCheck) {
		// The tag stops the setChecked calls below from re-entering onCheckedChanged and
		// overwriting every row. For example, with three rows, selecting the last unselected one
		// checks select-all, and clearing any row unchecks it.
		contentView.findViewById(R.id.ck_select_all).setTag("");
		if (isCheck) {
			List<CarInfo> list = adapter.getList();
			boolean isCheckAll = true;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (!list.get(i).isSelect()) {
					isCheckAll = false;
					break;
				}
			}
			((CheckBox) contentView.findViewById(R.id.ck_select_all))
					.setChecked(isCheckAll);
		} else {
			((CheckBox) contentView.findViewById(R.id.ck_select_all))
					.setChecked(false);
		}
		calcTotal();
		contentView.findViewById(R.id.ck_select_all).setTag(null);
	}

	@Override
	public boolean start(String type, Object result) {
		// Delete and count requests return true here without going through super. Every other
		// request goes to super.start.
		if ("http://www.shop.example/api/shop/shopCarDel.api".equals(type)
				|| "http://www.shop.example/api/shop/shopCarCount.api".equals(type)) {
			return true;
		}
		return super.start(type, result);
	}

	@Override
	public boolean success(String type, Object result) {
		// Results arrive as an Object array, and index 1 holds the parsed response.
		Object[] ojb = (Object[]) result;
		if ("http://www.shop.example/api/shop/shopCarList.api".equals(type)) {// 购物车列表
			// The adapter is created on the first list success. calcTotal and the click handlers
			// rely on it already existing.
			if (adapter == null) {
				adapter = new BuyCarAdapter(new ArrayList<CarInfo>(), this,
						this);
				lvBuy.setAdapter(adapter);
			}
			int total = ((ShopCarListResult) ojb[1]).getTotal();
			List<CarInfo> list = ((ShopCarListResult) ojb[1]).getGoods();
			// Page 1 replaces the rows; any later page is appended to them.
			if (page == 1) {
				adapter.getList().clear();
			}
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
			if (total == 0) {
				pullRefresh.show(RefreshState.EMPTY);
				lltBottom.setVisibility(View.GONE);
			} else {
				// Loading more stops when the loaded count reaches total or a page comes back
				// short. For example, with total 120 and pagesize 50, pages 1 and 2 leave
				// load-more on, and page 3 with 20 rows switches to pull-down only.
				if (adapter.getCount() >= total || list.size() < pagesize) {
					pullRefresh.setMode(PullMode.PULL_DOWN);
					lvBuy.showFooter();
				} else {
					pullRefresh.setMode(PullMode.ALL);
					lvBuy.hideFooter();
				}
				pullRefresh.show(RefreshState.NORMAL);
				lltBottom.setVisibility(View.VISIBLE);
			}
			pullRefresh.refreshFinish(PullRefreshLayout.SUCCEED);
		} else if ("http://www.shop.example/api/shop/shopCarDel.api".equals(type)) {// 删除
			// The row is removed only after the server confirms, so delPosition must still point
			// to the same row.
			CarInfo carInfo = adapter.getList().remove(delPosition);

			Intent intent = new Intent(BaseActivity.ACTION_CAR_NUM);
			// The stored per-user cart count goes down by the removed row's quantity and is
			// clamped at 0. For example, a stored 5 minus a row of 2 gives 3. The new value is
			// then broadcast.
			int carNum = LConfigUtils.getInt(mContext,
					"userconfig_" + user.getUserId() + ".carNum", 0) - carInfo.getCount();
			if (carNum < 0)
				carNum = 0;
			LConfigUtils.setInt(mContext, "userconfig_" + user.getUserId() + ".carNum",
					carNum);
			intent.putExtra("carNum", carNum);
			mContext.sendBroadcast(intent);

			adapter.notifyDataSetChanged();
			// Select-all and the total are recomputed from the remaining rows.
			checkSelectStatus(true);
			if (adapter.getCount() == 0) {
				((CheckBox) contentView.findViewById(R.id.ck_select_all))
						.setChecked(false);
				calcTotal();
				pullRefresh.show(RefreshState.EMPTY);
				lltBottom.setVisibility(View.GONE);
			}
		} else if ("http://www.shop.example/api/shop/shopCarCount.api".equals(type)) {// 购物车商品增加或减少单个商品的总数量
			Intent intent = new Intent(BaseActivity.ACTION_CAR_NUM);
			// The stored cart count moves by one, up or down according to type, and never goes
			// below 0.
			int carNum = LConfigUtils.getInt(mContext,
					"userconfig_" + user.getUserId() + ".carNum", 0)
					+ (this.type == 1 ? +1 : -1);
			if (carNum < 0)
				carNum = 0;
			LConfigUtils.setInt(mContext, "userconfig_" + user.getUserId() + ".carNum",
					carNum);
			intent.putExtra("carNum", carNum);
			mContext.sendBroadcast(intent);

			// The row's count changes only after the server has accepted the new quantity.
			adapter.getList()
					.get(countPosition)
					.setCount(
							this.type == 1 ? adapter.getList()
									.get(countPosition).getCount() + 1
									: adapter.getList().get(countPosition)
											.getCount() - 1);
			adapter.notifyDataSetChanged();
			calcTotal();
		}
		return super.success(type, result);
	}

	@Override
	public boolean dataFailure(String type, Object result) {
		Object[] ojb = (Object[]) result;
		if ("http://www.shop.example/api/shop/shopCarList.api".equals(type)) {// 购物车列表
			switch ((Integer) ojb[0]) {
			// Code -2 is shown as an empty cart, and the refresh ends as successful.
			case -2:
				pullRefresh.show(RefreshState.EMPTY);
				lltBottom.setVisibility(View.GONE);
				pullRefresh.refreshFinish(PullRefreshLayout.SUCCEED);
				break;

			default:
				// A failed first page shows the error state and hides the bottom bar. A failed
				// later page keeps the rows already shown.
				pullRefresh.show(page == 1 ? RefreshState.ERROR
						: RefreshState.NORMAL);
				lltBottom.setVisibility(page == 1 ? View.GONE : View.VISIBLE);
				pullRefresh.refreshFinish(PullRefreshLayout.FAIL);
				if (!TextUtils.isEmpty((String) ojb[1])) {
					ToastUtils.show(mContext, (String) ojb[1]);
				}
				break;
			}
			// The page is rolled back after the checks above, which go by the page that was asked
			// for, so the next load-more asks for the same page again.
			page = old_page;
		}
		return super.dataFailure(type, result);
	}

	@Override
	public boolean failure(String type, Object result) {
		if ("http://www.shop.example/api/shop/shopCarList.api".equals(type)) {
			// A toast is shown only when loading more pages. A failed first page shows the FAIL
			// state instead.
			if (page != 1) {
				ToastUtils.show(mContext, R.string.loading_dialog_fail);
			}
			pullRefresh.show(page == 1 ? RefreshState.FAIL : RefreshState.NORMAL);
			lltBottom.setVisibility(page == 1 ? View.GONE : View.VISIBLE);
			pullRefresh.refreshFinish(PullRefreshLayout.FAIL);
			page = old_page;
		}
		return super.failure(type, result);
	}
}
