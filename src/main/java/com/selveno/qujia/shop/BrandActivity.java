/*
 * Shows a grid of brands fetched from the brand list API and opens the goods list for the brand
 * that is tapped. A pull-down refresh, which also runs once on open, posts the request, and the
 * network callbacks pick out this screen's responses by comparing the URL. The adapter's list is
 * the single copy of the data: success replaces it, and both failure callbacks read it to decide
 * between an error screen and keeping the old grid. A tap reads the same list by position to get
 * the brand id.
 */
package com.selveno.qujia.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.selveno.qujia.common.model.Brand;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表：点一个品牌打开该品牌的商品列表
 */
@ContentView(R.layout.activity_brand)
public class BrandActivity extends BaseActivity {

	/**
	 * Used both as the request address and as the key that tells apart this screen's replies in
	 * success, dataFailure and failure.
	 */
	private static final String URL_BRAND_LIST = "http://www.shop.example/api/product/getBrandList.api";

	@ViewInject(R.id.brand_refresh_view)
	PullRefreshLayout refreshView;
	@ViewInject(R.id.gridview)
	GridView gvBrand;

	private BrandAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_brand_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		// The adapter has to exist before the first refresh, because the callbacks write into
		// adapter.list.
		adapter = new BrandAdapter();
		gvBrand.setAdapter(adapter);
		// Only pull-down is enabled, so onLoadMore is left empty; the whole list arrives in one
		// response and there is no paging.
		refreshView.setMode(PullMode.PULL_DOWN);
		refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				getBrandList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
			}
		});
		// Shows the loading state and starts a refresh at once, so the list is fetched when the
		// screen opens instead of waiting for the user to pull.
		refreshView.show(RefreshState.LOADING);
		refreshView.doRefresh();
	}

	private void getBrandList() {
		// NormalHandler parses the response into a BrandListResult, and BaseNetHandler sends the
		// outcome back to this activity tagged with URL_BRAND_LIST.
		BaseHandler handler = new NormalHandler(BrandListResult.class);
		handler.setHandler(new BaseNetHandler(this, URL_BRAND_LIST));
		HttpUtils_2.post(mContext, URL_BRAND_LIST, Params.getBrandList(), handler);
	}

	@OnItemClick(R.id.gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes adapter.list directly. This is only consistent because the list
		// changes only in success, which calls notifyDataSetChanged straight after.
		Brand brand = adapter.list.get(position);
		Bundle bundle = new Bundle();
		// The goods list is filtered by this "brandId" extra.
		bundle.putString("brandId", brand.getBrandId());
		ApplicationContext.showGoodsList(mContext, bundle);
	}

	/**
	 * The annotation binds the title bar's left view to this click method, which adds nothing to
	 * the base call.
	 */
	@Override
	@OnClick(R.id.iv_action_left)
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		// The left title view acts as the back button.
		if (v.getId() == R.id.iv_action_left) {
			finish();
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		if (URL_BRAND_LIST.equals(url)) {
			// obj arrives as an array whose second element is the parsed BrandListResult.
			BrandListResult result = (BrandListResult) ((Object[]) obj)[1];
			// The pull animation is ended before the data is swapped, whatever the payload holds.
			refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
			// Clearing first makes a refresh replace the grid instead of appending to it. For
			// example, 8 old brands followed by a reply of 5 leaves 5.
			adapter.list.clear();
			// A reply with no brands array counts as an empty list rather than an error, so the
			// empty state is shown.
			if (result.getBrands() != null) {
				adapter.list.addAll(result.getBrands());
			}
			adapter.notifyDataSetChanged();
			// An empty result shows EMPTY; anything else shows NORMAL.
			refreshView.show(adapter.list.size() > 0 ? RefreshState.NORMAL : RefreshState.EMPTY);
		}
		return super.success(url, obj);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		if (URL_BRAND_LIST.equals(url)) {
			// For a server-reported failure, the message in the second array slot replaces the
			// grid only when there is nothing to show. Brands that are already loaded stay
			// visible.
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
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
		if (URL_BRAND_LIST.equals(url)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			// For a network failure there is no message to show. The FAIL state appears only on an
			// empty grid, and otherwise the stale list remains.
			refreshView.show(adapter.list.size() == 0 ? RefreshState.FAIL : RefreshState.NORMAL);
		}
		return super.failure(url, obj);
	}

	/**
	 * 品牌列表结果
	 */
	public static class BrandListResult extends BaseResult {
		/** 品牌 */
		private List<BrandItem> brands;

		/**
		 * Can return null when the reply has no brands field; success checks for this.
		 */
		public List<BrandItem> getBrands() {
			return brands;
		}
	}

	/**
	 * 品牌列表里的品牌：筛选用的 Brand（id、名称）加上品牌图标
	 */
	public static class BrandItem extends Brand {
		/** 品牌图标 */
		private String logo;

		public String getLogo() {
			return logo;
		}
	}

	/**
	 * 品牌格子：图标和名称
	 */
	private class BrandAdapter extends BaseAdapter {
		/**
		 * Final and package-visible, so the activity fills and reads it directly instead of
		 * passing in a new list.
		 */
		final List<BrandItem> list = new ArrayList<BrandItem>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as-is, and only a missing one is inflated. Passing false
			// leaves attaching to the GridView.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.p_brand_main_item, parent, false);
			}
			BrandItem brand = list.get(position);
			// Logo loading is delegated to the shared ImageLoader with the application-wide
			// display options. The same call runs again when a cell is recycled for another brand.
			ImageLoader.getInstance().displayImage(brand.getLogo(), (ImageView) convertView.findViewById(R.id.brandIcon),
					ApplicationContext.options);
			((TextView) convertView.findViewById(R.id.tx_name)).setText(brand.getName());
			return convertView;
		}
	}
}
