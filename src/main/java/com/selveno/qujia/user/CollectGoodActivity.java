/*
 * Shows the signed-in user's collected goods as a paged list with pull-to-refresh and load-more.
 * Both gestures save the current page in old_page, change page and call getCollectgood. The reply
 * comes back through success, dataFailure or failure, each matched by the same endpoint URL.
 * success either replaces or extends the adapter list and decides whether more pages remain, while
 * both failure paths roll page back to old_page. onStatusChange removes a good from the list when
 * a collect-state change reports it with value 0.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.GoodGridAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.GoodsListResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏商品列表
 */
@ContentView(R.layout.activity_goods_list)
public class CollectGoodActivity extends LoginMonitorActivity {
	@ViewInject(R.id.content_view)
	NotMoreListView		gridView;
	@ViewInject(R.id.llt_top)
	LinearLayout					lltTop;
	@ViewInject(R.id.refresh_view_layout)
	PullRefreshLayout     refresh_view_layout;
	private UserInfo                userInfo;
	/**
	 * Page to request next. It starts at 1 and is reset to 1 on each refresh.
	 */
	private int                     page                       = 1;
	/**
	 * Page held before the last gesture. Both failure callbacks restore it, so a failed load-more
	 * does not skip a page.
	 */
	private int                     old_page                   = 1;
	private int                     pagesize                   = 20;
	private GoodGridAdapter goodsAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation. If it is null, requests go out with an empty user id.
		userInfo = ApplicationContext.getUserInfo(mContext);
		lltTop.setVisibility(View.GONE);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_good_list_title);
		refresh_view_layout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
						old_page = page;
						page = 1;
						getCollectgood();
					}

					@Override
					public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
						old_page = page;
						page++;
						getCollectgood();
					}
				});
		// Header view that cannot be selected, added before success first sets an adapter.
		gridView.addHeaderView(new View(mContext), null, false);
		refresh_view_layout.show(RefreshState.LOADING);
		refresh_view_layout.doRefresh();
	}
	private void getCollectgood(){
		BaseHandler handler = new NormalHandler(GoodsListResult.class);
		handler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/product/getCollectgood.api"));
		// Sends the current page and pagesize. The BaseNetHandler is built with the same URL that
		// success and the failure callbacks compare against.
		HttpUtils_2.post(mContext, "http://www.shop.example/api/product/getCollectgood.api", Params.getCollectgood((userInfo != null ? userInfo.getUserId() : ""), page, pagesize), handler);
	}

	@OnClick({ R.id.iv_action_left, R.id.iv_action_right })
	public void OnClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
			case R.id.iv_action_left:
				finish();
				break;
			case R.id.iv_action_right:
				clickListener.onClick(v);
				break;
			case R.id.llt_good_left:
			case R.id.llt_good_right: {
				Goods good = (Goods) v.getTag();
				if (good != null && !TextUtils.isEmpty(good.getGoodId())) {
					Bundle bundle = new Bundle();
					bundle.putString("goodId", good.getGoodId());
					ApplicationContext.showGoodDetail(mContext, bundle);
				}
				break;
			}
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		final Object[] data = (Object[]) obj;
		if ("http://www.shop.example/api/product/getCollectgood.api".equals(url)) {
			// The adapter is created only on the first successful reply. The failure callbacks use
			// its absence to tell that nothing has loaded yet.
			if (goodsAdapter == null) {
				goodsAdapter = new GoodGridAdapter(new ArrayList<Goods>(), this);
				gridView.setAdapter(goodsAdapter);
			}
			final int total = ((GoodsListResult)data[1]).getTotal();
			final List<Goods> goods = ((GoodsListResult)data[1]).getGoods();
			refresh_view_layout.refreshFinish(PullRefreshLayout.SUCCEED);
			if (page == 1) {// 首页需要清空列表
				goodsAdapter.getList().clear();
			}
			if (goodsAdapter.getList() != null) {
				goodsAdapter.getList().addAll(goods);
			}
			if (goodsAdapter.getList().size() > 0) {
				// More pages remain only while the list is below total and this page came back
				// full. Example: with pagesize 20 and total 40, page 2 returns 15 items for a list
				// of 35. Since 15 < 20, load-more is turned off and the footer is shown even
				// though 35 < 40.
				if ((goodsAdapter.getList().size()) >= total
						|| goods.size() < pagesize) {// 如果需求完全整则没有更多数据
					refresh_view_layout.setMode(PullMode.PULL_DOWN);
					gridView.showFooter();
				} else {
					refresh_view_layout.setMode(PullMode.ALL);
					gridView.hideFooter();
				}
				refresh_view_layout.show(RefreshState.NORMAL);
			} else {
				// No items at all, so the empty state is shown instead of the list.
				gridView.hideFooter();
				refresh_view_layout.show(RefreshState.EMPTY);
			}
			goodsAdapter.notifyDataSetChanged();
		}
		return super.success(url, data);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		Object[] data = (Object[]) obj;
		if ("http://www.shop.example/api/product/getCollectgood.api".equals(url)) {
			refresh_view_layout.refreshFinish(PullRefreshLayout.FAIL);
			// With no adapter yet, the message in data[1] replaces the page. Otherwise the loaded
			// list stays visible and the message only appears as a toast.
			if (goodsAdapter == null) {
				refresh_view_layout.showError((String) data[1]);
			} else {
				refresh_view_layout.show(RefreshState.NORMAL);
			}
			ToastUtils.show(mContext, (String) data[1]);
			page = old_page;
		}
		return super.dataFailure(url, data);
	}

	@Override
	public boolean failure(String url, Object obj) {
		if ("http://www.shop.example/api/product/getCollectgood.api".equals(url)) {
			refresh_view_layout.refreshFinish(PullRefreshLayout.FAIL);
			// A network failure before any page has loaded shows the full fail state. With a list
			// already shown, the list stays and a toast is shown instead.
			if (goodsAdapter == null) {
				refresh_view_layout.show(RefreshState.FAIL);
			} else {
				refresh_view_layout.show(RefreshState.NORMAL);
				ToastUtils.show(mContext, R.string.loading_dialog_fail);
			}
			page = old_page;
		}
		return super.failure(url, obj);
	}

	@Override
	public void onStatusChange(OperateType types,String operateId, int value) {
		super.onStatusChange(types,operateId, value);
		switch(types){
			case GOOD_COLLECT:
				// Only value 0 for a GOOD_COLLECT change triggers a removal. Any other value
				// leaves the list as is.
				if(goodsAdapter != null && goodsAdapter.getList() != null && value == 0){
					Goods good = null;
					// Scans the whole list. If several entries share the id, only the last one
					// found is removed.
					for(Goods g : goodsAdapter.getList()){
						if(g.getGoodId().equals(operateId)){
							good = g;
						}
					}
					if(good != null){
						goodsAdapter.getList().remove(good);
					}
					// Notifies the adapter even when no match was found.
					goodsAdapter.notifyDataSetChanged();
				}
				break;
		}
	}
}
