/*
 * Lists the signed-in user's orders in tabs, with pull-to-refresh and load-more paging; the tab
 * index is sent as the list type. onCreate requires a user, wires the refresh layout and checks
 * the first tab. onCheckedChanged then sets type, clears the rows and reloads, and orderList posts
 * the request. success, dataFailure and failure act only on callbacks whose url equals the list
 * URL with the current type appended, so replies for an earlier tab are passed on untouched. A
 * failed request rolls page back to oldPage. Opening an order or its comment screen waits for a
 * result, and RESULT_OK reloads the current tab.
 */
package com.selveno.qujia.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.OrderInfoResult;
import com.selveno.qujia.shop.CommentGoodListActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 * <p>
 * 顶部按订单状态分页签（全部 / 待付款 / 待发货 / 待收货 / 待评价，页签序号即 orderList 的 type），
 * 点一条订单进入订单详情，已完成订单可进入评价。
 */
@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity {

	private static final String URL_ORDER_LIST = "http://www.shop.example/api/order/orderList.api";
	private static final int DETAIL_REQUEST = 1;
	private static final int COMMENT_REQUEST = 2;

	@ViewInject(R.id.group_order)
	RadioGroup groupOrder;
	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshView;
	@ViewInject(R.id.list)
	ListView lvOrder;

	private UserInfo userInfo;
	/** 当前页签，即 orderList 的 type */
	private int type = 0;
	/**
	 * 1-based page to request next. It is reset to 1 on refresh and on a tab switch.
	 */
	private int page = 1;
	/**
	 * Page to restore when a request fails. onRefresh and onLoadMore save it before changing page.
	 */
	private int oldPage = 1;
	/**
	 * Page size. A page that returns fewer orders than this is treated as the last.
	 */
	private int pagesize = 10;
	private OrderAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = ApplicationContext.getUserInfo(mContext);
		// orderList reads the user id from userInfo, so no list can be requested without a
		// signed-in user.
		if (userInfo == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_order_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		adapter = new OrderAdapter();
		lvOrder.setAdapter(adapter);
		refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				// Example: after loading pages 1 to 3, a failed refresh puts page back to 3
				// instead of leaving it at 1.
				oldPage = page;
				page = 1;
				orderList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				oldPage = page;
				// Example: from page 2, load-more asks for page 3. If that fails, page returns to
				// 2, so the next try asks for 3 again.
				page++;
				orderList();
			}
		});
		// 选中第一个页签，由 onCheckedChanged 加载列表
		((RadioButton) groupOrder.getChildAt(0)).setChecked(true);
	}

	/**
	 * 订单列表；回调标识带上页签序号，切换页签后旧页签的返回被忽略
	 */
	private void orderList() {
		BaseHandler handler = new NormalHandler(OrderListResult.class);
		// The handler's tag is the URL with the type appended, for example the URL followed by "2"
		// for the third tab. The callbacks compare the url they receive against this same string.
		handler.setHandler(new BaseNetHandler(this, URL_ORDER_LIST + type));
		HttpUtils_2.post(mContext, URL_ORDER_LIST, Params.orderList(userInfo.getUserId(), type, page, pagesize), handler);
	}

	private void reload() {
		refreshView.show(RefreshState.LOADING);
		refreshView.doRefresh();
	}

	@OnRadioGroupCheckedChange(R.id.group_order)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View checked = group.findViewById(checkedId);
		// Skips the call when checkedId matches no child or the child is not checked. For example,
		// after a cleared check the id is -1 and findViewById returns null.
		if (checked == null || !((RadioButton) checked).isChecked()) {
			return;
		}
		// The tab's position, not its view id, becomes the type. The third tab gives type 2.
		type = group.indexOfChild(checked);
		page = 1;
		// Clearing at once stops the previous tab's orders from showing while the new tab loads.
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		reload();
	}

	@OnItemClick(R.id.list)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderInfoResult order = adapter.getItem(position);
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.putExtra("orderId", order.getOrderInfo().getOrderId());
		startActivityForResult(intent, DETAIL_REQUEST);
	}

	@Override
	@OnClick(R.id.iv_action_left)
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.btn_comment:
			// 已完成订单：选择要评价的商品
			OrderInfoResult order = (OrderInfoResult) v.getTag();
			Intent intent = new Intent(mContext, CommentGoodListActivity.class);
			intent.putExtra("orderId", order.getOrderInfo().getOrderId());
			// The goods are copied into a new ArrayList, which is Serializable, so they can travel
			// as an intent extra whatever list type getGoods returns.
			intent.putExtra("goods", new ArrayList<Goods>(order.getGoodsInfo().getGoods()));
			startActivityForResult(intent, COMMENT_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 订单被支付、取消、删除、确认收货或评价过，刷新当前页签
		if (resultCode == RESULT_OK && (requestCode == DETAIL_REQUEST || requestCode == COMMENT_REQUEST)) {
			reload();
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		// Callbacks tagged with another tab's type skip this block and go straight to the base
		// class.
		if ((URL_ORDER_LIST + type).equals(url)) {
			OrderListResult result = (OrderListResult) ((Object[]) obj)[1];
			// A null order list counts as an empty page.
			List<OrderInfoResult> orders = result.getOrders() == null ? new ArrayList<OrderInfoResult>() : result.getOrders();
			refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
			// Page 1 replaces the rows; later pages are appended.
			if (page == 1) {
				adapter.list.clear();
			}
			adapter.list.addAll(orders);
			adapter.notifyDataSetChanged();
			if (adapter.list.size() > 0) {
				// Load-more stays enabled only while more orders may remain. Example: total 25,
				// pagesize 10; after page 2 the list holds 20 and that page brought 10, so the
				// mode stays ALL. Page 3 brings 5, fewer than 10, so only pull-down remains.
				refreshView.setMode(adapter.list.size() >= result.getTotal() || orders.size() < pagesize ? PullMode.PULL_DOWN : PullMode.ALL);
				refreshView.show(RefreshState.NORMAL);
			} else {
				refreshView.setMode(PullMode.PULL_DOWN);
				refreshView.show(RefreshState.EMPTY);
			}
		}
		return super.success(url, obj);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		if ((URL_ORDER_LIST + type).equals(url)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			// Restores the page from before this request, so the next load asks for the same page
			// again.
			page = oldPage;
			// With no rows shown, the server message fills the error view. Otherwise the rows
			// already loaded stay visible.
			if (adapter.list.size() == 0) {
				refreshView.showError((String) ((Object[]) obj)[1]);
			} else {
				refreshView.show(RefreshState.NORMAL);
			}
		}
		return super.dataFailure(url, obj);
	}

	@Override
	public boolean failure(String url, Object obj) {
		if ((URL_ORDER_LIST + type).equals(url)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			page = oldPage;
			refreshView.show(adapter.list.size() == 0 ? RefreshState.FAIL : RefreshState.NORMAL);
		}
		return super.failure(url, obj);
	}

	/**
	 * 订单列表结果：每条订单与订单详情的结构相同（orderInfo + goodsInfo）
	 */
	public static class OrderListResult extends BaseResult {
		/** 该页签下的订单总数 */
		private int total;
		/** 本页订单 */
		private List<OrderInfoResult> orders;

		public int getTotal() {
			return total;
		}

		public List<OrderInfoResult> getOrders() {
			return orders;
		}
	}

	/**
	 * 订单行：订单号、状态、商品、合计，已完成且有未评价商品时显示评价按钮
	 */
	private class OrderAdapter extends BaseAdapter {
		final List<OrderInfoResult> list = new ArrayList<OrderInfoResult>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public OrderInfoResult getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.p_my_order_item, parent, false);
			}
			OrderInfoResult order = list.get(position);
			int status = order.getOrderInfo().getStatus();
			((TextView) convertView.findViewById(R.id.tx_orderid)).setText(getString(
					R.string.activity_order_detail_order_number, order.getOrderInfo().getOrderNumber()));
			((TextView) convertView.findViewById(R.id.tx_stute)).setText(ApplicationContext.getOrderStatus(status));

			LinearLayout lltGoods = (LinearLayout) convertView.findViewById(R.id.llt_good_container);
			// Rows are recycled, so goods from the row's previous order are removed before this
			// order's goods are added.
			lltGoods.removeAllViews();
			// Becomes true when any goods line has evaluate 0. Together with status 0 below, it
			// decides whether the comment button shows.
			boolean canComment = false;
			if (order.getGoodsInfo() != null && order.getGoodsInfo().getGoods() != null) {
				for (Goods good : order.getGoodsInfo().getGoods()) {
					View v = LayoutInflater.from(mContext).inflate(R.layout.p_my_order_item_good, lltGoods, false);
					ImageLoader.getInstance().displayImage(good.getGoodCover(),
							(ImageView) v.findViewById(R.id.iv_goods_cover), ApplicationContext.options);
					((TextView) v.findViewById(R.id.tx_goods_name)).setText(good.getGoodName());
					((TextView) v.findViewById(R.id.tx_goods_normal)).setText(good.getNormsName());
					((TextView) v.findViewById(R.id.tx_goods_price)).setText(getString(R.string.fragment_buy_car_item_money, good.getPrice()));
					((TextView) v.findViewById(R.id.tx_goods_count)).setText(getString(R.string.fragment_buy_car_item_count, good.getCount()));
					lltGoods.addView(v);
					if (good.getEvaluate() == 0) {
						canComment = true;
					}
				}
				((TextView) convertView.findViewById(R.id.tx_count)).setText(getString(R.string.activity_order_detail_count,
						order.getGoodsInfo().getGoodCount(), order.getGoodsInfo().getTotalMoney()));
			}

			// 状态 0 为已完成
			View btnComment = convertView.findViewById(R.id.btn_comment);
			btnComment.setVisibility(status == 0 && canComment ? View.VISIBLE : View.GONE);
			// The tag hands this order to the btn_comment case of delayClick. It is set on every
			// bind, so a recycled row always points at the order it currently shows.
			btnComment.setTag(order);
			btnComment.setOnClickListener(MyOrderActivity.this);
			return convertView;
		}
	}
}
