/*
 * Lists products for a search key, brand or category, with tabs for default, sales and price order
 * plus brand and category filter popups. Each tab or filter change resets the page and starts a
 * refresh; the refresh listener then calls goodList, which posts page, page size, sort, brandId,
 * cateId and key. When type is 1 the post goes to the keyword-search endpoint, but the handler is
 * registered under the goods-list action, so the callbacks handle both alike. Brand and category
 * choices are fetched lazily by goodSortCate and cached in goodSortCateResult. A popup opens once
 * that data exists, and its selection comes back through selectItem. The cart badge is read from
 * per-user config at start and updated through notifyCarNum.
 */
package com.selveno.qujia.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.GoodGridAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Brand;
import com.selveno.qujia.common.model.Cate;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.popwidow.SelectPopupWindow;
import com.selveno.qujia.common.result.GoodSortCateResult;
import com.selveno.qujia.common.result.GoodsListResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 *
 */
@ContentView(R.layout.activity_goods_list)
public class GoodsGridActivity extends LoginMonitorActivity  implements SelectPopupWindow.SelectItem{

	/**
	 * Type codes handed to SelectPopupWindow and received again in selectItem to tell a brand pick
	 * from a category pick.
	 */
	private static final int SELECT_TYPE_BRAND = 1;

	private static final int SELECT_TYPE_CATE = 2;


	// 用户信息
	private UserInfo userInfo;

	//商品搜索热词
	@BundleValue(type = BundleType.STRING)
	private String key = "";

	private int page = 1;

	private int old_page = 1;

	private int pagesize = 20;

	/**
	 * 1 switches the list request to the keyword-search endpoint; other values use the goods-list
	 * endpoint.
	 */
	@BundleValue(type = BundleType.INTEGER)
	private int type = 0;

	@ViewInject(R.id.refresh_view_layout)
	PullRefreshLayout refresh_view_layout = null;

	@ViewInject(R.id.content_view)
	NotMoreListView gridView = null;

	//商品adapter
	private GoodGridAdapter goodsAdapter = null;

	//顶部栏目
	@ViewInject(R.id.llt_top)
	LinearLayout lltTop = null;

/**默认**/
	@ViewInject(R.id.llt_good_list_item_default)
	LinearLayout lltDefault = null;
	/**价格**/
	@ViewInject(R.id.iv_price)
	ImageView ivPirce ;
	/**
	 * First child of the highlighted tab; each tab handler clears its selected state before
	 * marking the new one.
	 */
	private View selectView;

	//顶部栏目弹框
	private SelectPopupWindow selectWindow = null;

	/**
	 * Price direction toggled on every tap of the price tab; true maps to sort 4 and icon level 3,
	 * false to sort 3 and level 2.
	 */
	private boolean isUp = false;

	//品牌
	@BundleValue(type = BundleType.STRING)
	private String brandId = "";

	/**
	 * Brand id from the intent; the default tab and a category pick restore brandId to it, so a
	 * brand filter does not carry over.
	 */
	private String brandIdInit = "";

	//分类
	@BundleValue(type = BundleType.STRING)
	private String cateId = "";

	/**
	 * Category id from the intent, restored into cateId by the default tab and by a brand pick.
	 */
	private String cateIdInit = "";

	private int isShowTop = 0;// 0=整个top都显示，1=top不显示，2=不显示分类

	private int sort = 0 ;// 0 默认排序 1 销量排序 3/4 价格排序

	//选中的 top id
	private int selectedId = R.id.llt_good_list_item_default;

	//品牌分类
	private GoodSortCateResult goodSortCateResult;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = ApplicationContext.getUserInfo(mContext);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_good_list_title);
		findViewById(R.id.iv_action_right2).setVisibility(View.VISIBLE);

		refresh_view_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				old_page = page;
				page = 1;
				goodList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				old_page = page;
				page++;
				goodList();
			}
		});
		// The default tab starts highlighted to match the initial selectedId.
		selectView = lltDefault.getChildAt(0);
		lltDefault.getChildAt(0).setSelected(true);
		// An empty, non-selectable view is added as the list header before the adapter is set.
		gridView.addHeaderView(new View(mContext), null, false);

		goodsAdapter = new GoodGridAdapter(new ArrayList<Goods>(), this);
		gridView.setAdapter(goodsAdapter);

		// isShowTop comes from the intent: 1 hides the whole tab bar and 2 hides only the category
		// tab.
		switch (isShowTop) {
		case 1:
			lltTop.setVisibility(View.GONE);
			break;

		case 2:
			findViewById(R.id.llt_good_list_item_cate).setVisibility(View.GONE);
			break;

		default:
			break;
		}
		refresh_view_layout.show(RefreshState.LOADING);
		refresh_view_layout.doRefresh();
		
		if( userInfo  != null){
			// The cart count is stored per user under a key built from the user id, with 0 as the
			// default; the badge is hidden at 0.
			int carNum = LConfigUtils.getInt(this, "userconfig_"+userInfo.getUserId()+".carNum", 0);
			findViewById(R.id.tv_red_point).setVisibility(carNum > 0 ? View.VISIBLE: View.GONE);
			((TextView)findViewById(R.id.tv_red_point)).setText(""+carNum);
		}
	}
	@Override
	public void onReload() {
		super.onReload();
		userInfo = ApplicationContext.getUserInfo(mContext);
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();

		// A key extra that is present but null becomes "" so the request never carries a null key.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key")) {
			key = getIntent().getExtras().getString("key");
			if (key == null) {
				key = "";
			}
		}
		
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
			type = getIntent().getExtras().getInt("type",0);
		}
		
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("brandId")) {
				brandIdInit = getIntent().getExtras().getString(
						"brandId");
			if (brandIdInit == null) {
				brandIdInit = "";

			}
			brandId = brandIdInit;
		}
		
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("cateId")) {
			cateIdInit = getIntent().getExtras().getString("cateId");
			if (cateIdInit == null) {
				cateIdInit = "";

			}
			cateId = cateIdInit;
		}
		
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isShowTop")) {
			isShowTop = getIntent().getExtras().getInt("isShowTop",0);
		}
		
	}

	/**
	 * 商品列表
	 */
	private void goodList() {
		BaseHandler handler = new NormalHandler(GoodsListResult.class);

		// The handler is registered under the goods-list action even when the post goes to the
		// keyword-search endpoint, so success and both failure callbacks still match it.
		handler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/product/goodList.api"));

		HttpUtils_2.post(
				mContext,
				type == 1 ?  "http://www.shop.example/api/product/keySearch.api" : "http://www.shop.example/api/product/goodList.api",
				Params.goodList(page,pagesize,sort,brandId,cateId,key), handler);
	}

	/**
	 * 商品筛选初始化信息
	 */
	private void goodSortCate() {
		BaseHandler handler = new NormalHandler(GoodSortCateResult.class);

		// The reply comes back under the filter action, and success then opens a popup for
		// whichever tab is selected.
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext,this), "http://www.shop.example/api/product/goodSortCate.api"));

		HttpUtils_2.post(
				mContext,
				"http://www.shop.example/api/product/goodSortCate.api",
				Params.goodSortCate(key), handler);
	}

	@OnClick({R.id.iv_action_left,R.id.iv_action_right,R.id.iv_action_right2
		,R.id.llt_good_list_item_default,R.id.llt_good_list_item_sale
		,R.id.llt_good_list_item_price,R.id.llt_good_list_item_brand
		,R.id.llt_good_list_item_cate})

	@Override
	public void onClick(View view) {
		super.onClick(view);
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
			case R.id.iv_action_right2:
				// Without a logged-in user the cart button opens the pre-login screen; otherwise
				// it opens the main screen with type 3 in the bundle.
				if( userInfo == null ){
					ApplicationContext.showPreLogin(mContext);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					ApplicationContext.showMain(mContext,bundle);
				}
				break;
		//默认
		case R.id.llt_good_list_item_default:
			// A tap on the tab that is already selected does nothing; otherwise the intent filters
			// and sort 0 are restored and the list reloads from page 1.
			if( selectedId != R.id.llt_good_list_item_default){
				selectedId = R.id.llt_good_list_item_default;
				if( selectView != null){
					selectView.setSelected(false);
					
				}
				
				selectView = ((LinearLayout)v).getChildAt(0);
				selectView.setSelected(true);
				// Level 1 puts the price arrow back to its neutral image whenever another tab is
				// chosen.
				ivPirce.setImageLevel(1);
				brandId = brandIdInit;
				cateId = cateIdInit;
				sort = 0;
				old_page = 1;
				page = 1;
				
				refresh_view_layout.show(RefreshState.LOADING);
				refresh_view_layout.doRefresh();
			}
			
			break;
			//销量
		case R.id.llt_good_list_item_sale:
			if( selectedId != R.id.llt_good_list_item_sale){
				selectedId = R.id.llt_good_list_item_sale;
				if( selectView != null){
					selectView.setSelected(false);
					
				}
				selectView = ((LinearLayout)v).getChildAt(0);
				selectView.setSelected(true);
				ivPirce.setImageLevel(1);
				sort = 1;
				old_page = 1;
				page = 1;
				
				refresh_view_layout.show(RefreshState.LOADING);
				refresh_view_layout.doRefresh();
			}
			break;
			
			//价格
		case R.id.llt_good_list_item_price:
			// The price tab has no repeat guard, so each tap flips the order and reloads; setting
			// selectedId to 0 also lets a later tap on default or sales pass their guards.
			selectedId = 0;
			if( selectView != null){
				selectView.setSelected(false);
			}
			
			selectView = ((LinearLayout)v).getChildAt(0);
			selectView.setSelected(true);
			
			
			// Same as isUp = !isUp; the first tap gives true, so sort 4 and icon level 3.
			isUp =  !isUp ? true : false;
			
			ivPirce.setImageLevel(isUp ? 3 : 2);
					
			sort = isUp ? 4 : 3;
			old_page = 1;
			page = 1;
			
			refresh_view_layout.show(RefreshState.LOADING);
			refresh_view_layout.doRefresh();
			break;
			
			
		case R.id.llt_good_list_item_brand:
			selectedId = R.id.llt_good_list_item_brand;
			if( selectView != null){
				selectView.setSelected(false);
			}
			
			selectView = ((LinearLayout)v).getChildAt(0);
			selectView.setSelected(true);
			ivPirce.setImageLevel(1);
			
			// Cached brand data opens the popup at once; without it, the data is fetched and
			// success opens the popup only if the brand tab is still selected. The list itself is
			// not reloaded here.
			if( goodSortCateResult != null && goodSortCateResult.getBrand() != null && goodSortCateResult.getBrand().size() > 0){
				if (selectWindow != null) {
					selectWindow.dismiss();

				}
				
				selectWindow = new SelectPopupWindow(mContext,lltTop,SELECT_TYPE_BRAND,goodSortCateResult,this);
			}else{
				goodSortCate();
			}
			
			break;
			
			
		case R.id.llt_good_list_item_cate:
			selectedId = R.id.llt_good_list_item_cate;
			if( selectView != null){
				selectView.setSelected(false);
			}
			
			selectView = ((LinearLayout)v).getChildAt(0);
			selectView.setSelected(true);
			ivPirce.setImageLevel(1);
			
			if( goodSortCateResult != null && goodSortCateResult.getCate() != null && goodSortCateResult.getCate().size() > 0){
				if (selectWindow != null) {
					selectWindow.dismiss();

				}
				selectWindow = new SelectPopupWindow(mContext,lltTop,SELECT_TYPE_CATE,goodSortCateResult,this);
			}else{
				goodSortCate();
			}
			break;
			
			
		// Grid cells carry their Goods as the view tag; a missing tag or empty id is ignored.
		case R.id.llt_good_left:
		case R.id.llt_good_right:
		
			Goods goods = (Goods) v.getTag();
			if( goods != null && !TextUtils.isEmpty(goods.getGoodId())){
				Bundle bundle = new Bundle();
				bundle.putString("goodId", goods.getGoodId());
				ApplicationContext.showGoodDetail(mContext,bundle);
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Stays true until the first successful list load; after that, failures leave the shown
	 * products in place instead of switching to an error view.
	 */
	private boolean isShowFail = true;
	@SuppressWarnings("unchecked")
	@Override
	public boolean success(String action, Object response) {
		Object[] objects = (Object[]) response;

		if ("http://www.shop.example/api/product/goodList.api".equals(action)) {
			isShowFail = false;
			int total = ((GoodsListResult)objects[1]).getTotal();

			List<Goods> goodsList = ((GoodsListResult)objects[1]).getGoods();

			refresh_view_layout.refreshFinish(PullRefreshLayout.SUCCEED);

			// Page 1 means a fresh query, so the old rows are dropped before the new ones are
			// added.
			if (page == 1) {
				goodsAdapter.getList().clear();
			}
			if (goodsAdapter.getList() != null) {
				goodsAdapter.getList().addAll(goodsList);
			}
			if(goodsAdapter.getList().size() >0){
				refresh_view_layout.show(RefreshState.NORMAL);
				// e.g. with a total of 45, pages of 20 keep PULL_UP on; a third page of 5 gives 45
				// rows, so pulling is disabled and the end-of-list footer shows.
				if (  (goodsAdapter.getList().size() < total  && goodsList.size() >= pagesize)) {
					refresh_view_layout.setMode(PullMode.PULL_UP);
					gridView.hideFooter();

				} else {
					refresh_view_layout.setMode(PullMode.DISABLED);
					gridView.showFooter();
				}
			}else{
				gridView.hideFooter();
				// With no products, pull-down stays on so the user can retry from the empty state.
				refresh_view_layout.setMode(PullMode.PULL_DOWN);
				refresh_view_layout.show(RefreshState.EMPTY);
			}
			
			goodsAdapter.notifyDataSetChanged();
		}else if ("http://www.shop.example/api/product/goodSortCate.api".equals(action)) {
			// The result is cached for later tab taps; a popup opens only if the brand or category
			// tab is still the selected one.
			goodSortCateResult = (GoodSortCateResult)objects[1];
			
			switch (selectedId) {
			case R.id.llt_good_list_item_brand:
				if( selectWindow != null){
					selectWindow.dismiss();
				}
				
				selectWindow = new SelectPopupWindow(mContext,lltTop,SELECT_TYPE_BRAND,goodSortCateResult,this);
				break;
				
			case R.id.llt_good_list_item_cate:
				if( selectWindow != null){
					selectWindow.dismiss();
				}
				
				selectWindow = new SelectPopupWindow(mContext,lltTop,SELECT_TYPE_CATE,goodSortCateResult,this);
				break;

			default:
				break;
			}
		}
		return super.success(action, response);
	}

	@Override
	public boolean dataFailure(String action, Object response) {
		Object[] objects = (Object[]) response;
		if ("http://www.shop.example/api/product/goodList.api".equals(action)) {
			// Restores the page from before the request so the next load-more asks for the same
			// page again.
			page = old_page;
			if(isShowFail){
				refresh_view_layout.showError((String)objects[1]);
			}
			refresh_view_layout.refreshFinish(PullRefreshLayout.FAIL);
			ToastUtils.show(mContext, (String)objects[1]);
		}
		return super.dataFailure(action, response);
	}

	@Override
	public boolean failure(String action, Object response) {
		if ("http://www.shop.example/api/product/goodList.api".equals(action)) {
			// Without a server message, a generic fail state is shown, and only before the first
			// success.
			page = old_page;
			if( isShowFail){
				refresh_view_layout.show(RefreshState.FAIL);
			}
			
			refresh_view_layout.refreshFinish(PullRefreshLayout.FAIL);
		}
		return super.failure(action, response);
	}

	
	@Override
	public void selectItem(int position, int type) {
			switch (type) {
			case SELECT_TYPE_BRAND:
				// Clears every brand flag before marking the chosen one, so the popup shows a
				// single selection.
				for( Brand brand : goodSortCateResult.getBrand()){
					brand.setIsSelect(false);
				}
				
				goodSortCateResult.getBrand().get(position).setIsSelect(true);
				brandId = goodSortCateResult.getBrand().get(position).getBrandId();
				// A brand pick drops any category choice back to the intent value and resets sort
				// to default before reloading page 1.
				cateId = cateIdInit;
				old_page = 1;
				page = 1;
				sort = 0 ;
				
				refresh_view_layout.show(RefreshState.LOADING);
				refresh_view_layout.doRefresh();
				break;
				
			case SELECT_TYPE_CATE:
				for( Cate cate : goodSortCateResult.getCate()){
					cate.setIsSelect(false);
				}
				goodSortCateResult.getCate().get(position).setIsSelect(true);
				cateId = goodSortCateResult.getCate().get(position).getCateId();
				// A category pick restores the intent brand, mirroring the brand case.
				brandId = brandIdInit;
				old_page = 1;
				page = 1;
				
				sort = 0 ;
				
				refresh_view_layout.show(RefreshState.LOADING);
				refresh_view_layout.doRefresh();
				break;

			default:
				break;
			}
			

		
	}
	@Override
	public void notifyCarNum(int number) {
		super.notifyCarNum(number);
		// The same badge rule as onCreate: hidden at zero, otherwise showing the count.
		findViewById(R.id.tv_red_point).setVisibility(number > 0 ? View.VISIBLE: View.GONE);
		((TextView)findViewById(R.id.tv_red_point)).setText(""+number);
	}
	
}
