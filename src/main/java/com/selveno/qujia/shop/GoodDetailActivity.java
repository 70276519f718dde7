/*
 * Shows one product's page and lets the user collect it, add a chosen spec to the cart or go
 * straight to order confirmation. On creation a pull-refresh fires the detail request, and its
 * success fills the info views, starts the image gallery and builds the spec popup once. The
 * image-text HTML and the recommendation grid are each fetched only the first time the user
 * reaches the lower page or the second tab, guarded by boolean flags. The cart, buy-now and choose
 * buttons share one popup; the field type decides its buttons, while count and selectbutton carry
 * quantity and chosen spec between calls. Replies return through success, dataFailure and failure,
 * matched on the request id string.
 */
package com.selveno.qujia.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.GoodsAdapter;
import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.Norms;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.ArrayHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.GoodDetailResult;
import com.selveno.qujia.common.result.GoodRecommandResult;
import com.selveno.qujia.common.utils.ManageUtils;
import com.selveno.qujia.common.views.MyPagerGalleryView;
import com.selveno.qujia.common.views.NoScrollGridView;
import com.selveno.qujia.common.views.ScrollViewContainer;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;
import com.lidroid.xutils.event.OnTouch;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 * 
 */
@ContentView(R.layout.activity_goods_detail)
public class GoodDetailActivity extends LoginMonitorActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Product id, copied from the intent extra "goodId" in initCreateValue; every request below
	 * sends it.
	 */
	@BundleValue(type = BundleType.STRING)
	private String goodId;

	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshView;

	@ViewInject(R.id.group_goods_detail)
	RadioGroup group;

	@ViewInject(R.id.fl_container)
	FrameLayout flContainer;

	@ViewInject(R.id.viewPager)
	private MyPagerGalleryView adPager; // 广告

	@ViewInject(R.id.tx_good_name)
	TextView txGoodName;

	@ViewInject(R.id.tv_good_new_price)
	TextView txGoodNewPrice;

	@ViewInject(R.id.tv_good_old_price)
	TextView txGoodOldPrice;

	@ViewInject(R.id.tx_packet)
	TextView txPacket;

	@ViewInject(R.id.tx_buyerCount)
	TextView txBuyerCount;

	@ViewInject(R.id.tx_commentCount)
	TextView txCommentCount;

	@ViewInject(R.id.llt_comment)
	private LinearLayout lltComment;

	@ViewInject(R.id.tx_commentMan)
	TextView txCommentMan;

	@ViewInject(R.id.tx_time)
	TextView txTime;

	@ViewInject(R.id.tx_hot)
	TextView txHot;

	@ViewInject(R.id.tx_blue)
	TextView txBlue;

	@ViewInject(R.id.tx_yellow)
	TextView txYellow;

	@ViewInject(R.id.tx_content)
	TextView txContent;

	/**
	 * Two-page container: page 0 is scrollContent, page 1 is the detail area; onTouch tells it
	 * when pulling back down is allowed.
	 */
	@ViewInject(R.id.scrollViewContainer)
	public ScrollViewContainer scrollViewContainer;

	@ViewInject(R.id.scroll_content)
	public ScrollView scrollContent;

	/**
	 * Receives the HTML from the image-text request through setWebContent.
	 */
	@ViewInject(R.id.llt_detail_content)
	WebView webView;

	@ViewInject(R.id.llt_detail_recommend)
	LinearLayout lltRecommend;

	@ViewInject(R.id.gridview)
	NoScrollGridView gridView;

	@ViewInject(R.id.tx_collect)
	TextView txCollect;

	@ViewInject(R.id.tv_good_old_price)
	TextView tvOldPrice;

	/**
	 * Recommendation list; the adapter keeps the list it was built with, so success copies new
	 * items into goodsAdapter.getList() instead of relying on this field.
	 */
	private List<Goods> goods;

	/**
	 * Null while logged out; requests then send an empty user id, and the cart, collect and popup
	 * buttons send the user to login instead.
	 */
	private UserInfo user = null;

	private GoodsAdapter goodsAdapter = null;

	/**
	 * Null until the first detail success; click branches check it before opening the popup or the
	 * image viewer.
	 */
	private GoodDetailResult goodDetailResult;

	private DisplayImageOptions imageOption;

	/**
	 * Built once, after the first detail success; while it is null the buy, cart and choose
	 * buttons do nothing.
	 */
	private PopupWindow popupWindow;

	/**
	 * Currently selected spec button; its tag holds the matching Norms, read by the popup's
	 * buttons.
	 */
	Button selectbutton = null;

	/**
	 * Each of these flags makes a one-time load happen once: recommendations, first detail
	 * success, and web content.
	 */
	private boolean isInitRecommand = false;

	private boolean isInitDetail = false;

	private boolean isInitWebContent = false;

	/**
	 * Set by delayClick just before showGoodWindow, which reads it together with the popup's
	 * btnAdd listener.
	 */
	private int type = -1;// 跳转类型 选择弹窗
	private final static int POPWINDOW_ALL = 1;
	private final static int POPWINDOW_BUY_CARD = 2;
	private final static int POPWINDOW_BUY = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageOption = ApplicationContext.options;
		user = ApplicationContext.getUserInfo(mContext);
		((TextView) findViewById(R.id.iv_action_left))
				.setText(R.string.activity_good_detail_title);

		findViewById(R.id.iv_action_right2).setVisibility(View.VISIBLE);

		initBottomLayoutContent();
		// Gallery clicks arrive at onItemClick, which tells them apart from grid clicks by the
		// parent's id.
		adPager.setOnItemClickListener(this);
		goods = new ArrayList<Goods>();
		if (goodsAdapter == null) {
			goodsAdapter = new GoodsAdapter(goods);
			gridView.setAdapter(goodsAdapter);
		}
		// Pulling down re-posts the detail request; load-more has no action on this page.
		refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				goodDetail();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
			}
		});
		scrollViewContainer.setOnChangeListener(new ScrollViewContainer.OnPageChangeListener() {
			@Override
			public void onChangePage(int index) {
				// The flag is set before the request, so moving between pages again never repeats
				// it, even if the request fails.
				if (index == 1 && !isInitWebContent) {
					isInitWebContent = true;
					goodImageTextDetail();
				}
			}
		});
		// Shows the loading state, then starts the first detail load; success or a failure
		// callback ends that state.
		refreshView.show(RefreshState.LOADING);

		refreshView.doRefresh();
		// 红点
		if (user != null) {
			// Cart badge count is stored per user under "userconfig_<userId>.carNum", default 0;
			// e.g. user 42 reads "userconfig_42.carNum", the same key success raises after an
			// add-to-cart.
			int carNum = LConfigUtils.getInt(GoodDetailActivity.this,
					"userconfig_" + user.getUserId() + ".carNum", 0);
			findViewById(R.id.tv_red_point).setVisibility(
					carNum > 0 ? View.VISIBLE : View.GONE);
			((TextView) findViewById(R.id.tv_red_point))
					.setText(carNum + "");
		}
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// goodId is overwritten only when the extra is present.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("goodId")) {
			goodId = getIntent().getExtras().getString("goodId");
		}
	}

	@Override
	public void onReload() {
		// Re-reads the user so a changed login is picked up, then reruns the detail request with
		// the new user id.
		super.onReload();
		user = ApplicationContext.getUserInfo(mContext);
		refreshView.doRefresh();
	}

	/**
	 * Makes the gallery as tall as the screen is wide and starts it on the product images with a
	 * 3000 ms interval and dot indicators in lltPoints; with no image list the gallery is left
	 * unstarted.
	 */
	private void setDatas() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
		layoutParams.height = WindowUtils.getWidth(mContext);
		if (null != goodDetailResult && null != goodDetailResult.getImages()) {
			List<String> images = goodDetailResult.getImages();
			List<String> imageUrls = new ArrayList<String>();
			for (int i = 0; i < images.size(); i++) {
				imageUrls.add(images.get(i));
			}
			adPager.start1(mContext, 3000,
					(LinearLayout) findViewById(R.id.lltPoints),
					R.drawable.point_shop_ads, imageUrls);
		}
	}

	private void initBottomLayoutContent() {
		int textSize = getResources().getDimensionPixelOffset(
				R.dimen.text_mediumn_small);
		int topMargin = getResources().getDimensionPixelOffset(
				R.dimen.activity_vertical_spacing);
		LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textparams.topMargin = topMargin;

		int height = ApplicationContext.getImageHeight(
				WindowUtils.getWidth(mContext), 0.8f);
		LinearLayout.LayoutParams iv4params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		iv4params.topMargin = topMargin;

	}

	private void setWebContent(String string) {
		// A null or empty string leaves the web view untouched.
		if (!TextUtils.isEmpty(string)) {
			// Wide viewport plus overview mode scale the page to the view's width; single-column
			// layout and no zoom keep it readable without horizontal scrolling.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setWebViewClient(new WebViewClient());
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);// 设置横向滚动条是否可用
			// 缩放相关的操作
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setInitialScale(100);
			webView.setHorizontalScrollbarOverlay(true);
			// HTML is loaded from the string itself, with no base URL, as UTF-8 text/html.
			webView.loadDataWithBaseURL(null, string, "text/html", "utf-8",
					null);
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stops the gallery's auto-advance before the activity is torn down.
		if (adPager != null) {
			adPager.stopTimer();
		}
		super.onDestroy();
	}

	/**
	 * Fills the info section from goodDetailResult, which must be non-null and have a non-null
	 * comment list. Only the first comment is shown; its scores are cast to float, so a score of 4
	 * displays as "4.0".
	 */
	private void setInfo() {
		txGoodName.setText(goodDetailResult.getName());// 商品名字
		txGoodNewPrice.setText("￥" + goodDetailResult.getNewPrice());// 商品价格
		txGoodOldPrice.setText(goodDetailResult.getOldPrice() + "");
		// Strike-through marks the old price as replaced.
		txGoodOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		if (TextUtils.isEmpty(goodDetailResult.getPacket())) {
			txPacket.setVisibility(View.GONE);
		} else {
			txPacket.setText(goodDetailResult.getPacket());
		}
		txBuyerCount.setText(goodDetailResult.getBuyerCount() + "人以购买");// 销量
		txCommentCount.setText("宝贝评价（" + goodDetailResult.getCommentCount()
				+ "）");// 评价数
		if (goodDetailResult.getComments().size() > 0) {
			txCommentMan.setText(ManageUtils.getCommentName(goodDetailResult
					.getComments().get(0).getCommentMan()));
			String time = TimeUtils.formatMillisTo(goodDetailResult
					.getComments().get(0).getCommentTime(), "yyyy-MM-dd HH:mm:ss");
			txTime.setText(time);// 评价时间
			txHot.setText((float) goodDetailResult.getComments().get(0).getGoodScore()
					+ "");// 质量 评分
			txBlue.setText((float) goodDetailResult.getComments().get(0)
					.getServiceScore()
					+ "");
			txYellow.setText((float) goodDetailResult.getComments().get(0)
					.getLogisticsScore()
					+ "");
			txContent.setText(goodDetailResult.getComments().get(0).getText());// 评论
			lltComment.setVisibility(View.VISIBLE);
		} else {
			lltComment.setVisibility(View.GONE);
		}
		// Selected state of the collect view reflects whether the product is collected.
		txCollect.setSelected(goodDetailResult.isCollect());
	}

	/**
	 * Tab 1 shows the first container child; tab 2 shows the second and loads recommendations the
	 * first time only.
	 */
	@OnRadioGroupCheckedChange(R.id.group_goods_detail)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_goods_detail_1:// 商品
			showTag(0);
			break;
		case R.id.rbtn_goods_detail_2:
			showTag(1);
			if (isInitRecommand == false) {
				isInitRecommand = true;
				goodRecommand();
			}
			break;
		default:
			break;
		}
	}

	private void goodDetail() {
		// The address string is also the id given to BaseNetHandler, and success, dataFailure and
		// failure compare against it to know which reply arrived.
		BaseHandler handler = new NormalHandler(GoodDetailResult.class);
		handler.setHandler(new BaseNetHandler(this,
				"http://www.shop-api.example/api/product/goodDetail.api"));
		HttpUtils_2.post(mContext, "http://www.shop-api.example/api/product/goodDetail.api", Params
				.goodDetail(user == null ? "" : user.getUserId(), goodId),
				handler);
	}

	private void goodImageTextDetail() {
		// Reply is read in success as a BaseResult whose result holds the HTML string.
		BaseHandler handler = new ArrayHandler();
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
				"http://www.shop-api.example/api/product/goodImageTextDetail.api"));
		HttpUtils_2.post(mContext, "http://www.shop-api.example/api/product/goodImageTextDetail.api",
				Params.goodImageTextDetail(goodId), handler);
	}

	// 推荐
	private void goodRecommand() {
		BaseHandler handler = new NormalHandler(GoodRecommandResult.class);
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
				"http://www.shop-api.example/api/product/goodRecommand.api"));
		HttpUtils_2.post(mContext, "http://www.shop-api.example/api/product/goodRecommand.api", Params
				.goodRecommand(user == null ? "" : user.getUserId(), goodId),
				handler);
	}

	// 收藏
	private void goodCollect() {
		// Sends the current collect state as 1 or 0 without changing it; success uses the same old
		// value. E.g. isCollect true sends 1, toasts cancel-collect and broadcasts extra 0, which
		// onStatusChange turns into false.
		BaseHandler handler = new BoolHandler();
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
				"http://www.shop-api.example/api/product/goodCollect.api"));
		HttpUtils_2.post(mContext, "http://www.shop-api.example/api/product/goodCollect.api", Params
				.goodCollect(user == null ? "" : user.getUserId(), goodId,
						goodDetailResult.isCollect() ? 1 : 0), handler);
	}

	/**
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	@OnItemClick(R.id.gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Gallery and recommendation-grid clicks are told apart by the parent view's id.
		Bundle bundle = null;
		switch (parent.getId()) {
		case R.id.viewPager:
			if (goodDetailResult != null && goodDetailResult.getImages() != null) {
				if (goodDetailResult.getImages().size() > 0) {
					bundle = new Bundle();
					// Gallery position is reduced modulo the image count, e.g. position 7 with 3
					// images opens image 1.
					bundle.putInt("position", position
							% goodDetailResult.getImages().size());
					bundle.putStringArrayList("imgUrls",
							(ArrayList<String>) goodDetailResult.getImages());
					ApplicationContext.showImages(mContext, bundle);
				}
			}

			break;
		// Opens a new detail page for the tapped recommended product.
		case R.id.gridview:
			Goods goods = goodsAdapter.getList().get(position);
			bundle = new Bundle();
			bundle.putString("goodId", goods.getGoodId());
			ApplicationContext.showGoodDetail(mContext, bundle);
			break;
		}

	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.iv_action_right, R.id.btn_into_car,
			R.id.btn_once_pause, R.id.tx_choose, R.id.tx_collect,
			R.id.llt_comment, R.id.iv_action_right2 })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		Bundle bundle = null;
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.iv_action_right:
			clickListener.onClick(v);
			break;
		case R.id.iv_action_right2:// 进入购物车
			// Cart icon needs a login; otherwise it opens the main screen with type 3.
			if (user == null) {
				ApplicationContext.showPreLogin(mContext);
			} else {
				bundle = new Bundle();
				bundle.putInt("type", 3);
				ApplicationContext.showMain(mContext,bundle);
			}
			break;
		case R.id.tx_collect:
			// Collect needs a login before the request is sent.
			if (user == null) {
				ApplicationContext.showPreLogin(mContext);
			} else {
				goodCollect();
			}
			break;
		case R.id.btn_once_pause:// 立即购买
			// Popup opens only after detail data and the popup exist; type is set first because
			// showGoodWindow reads it.
			if (goodDetailResult != null
					&& goodDetailResult.getNorms() != null
					&& popupWindow != null) {
				type = POPWINDOW_BUY;
				showGoodWindow(getWindow().getDecorView());
			}
			break;
		case R.id.btn_into_car:// 加入购物车
			if (goodDetailResult != null
					&& goodDetailResult.getNorms() != null
					&& popupWindow != null) {
				type = POPWINDOW_BUY_CARD;
				showGoodWindow(getWindow().getDecorView());
			}
			break;
		case R.id.tx_choose:// 选择商品窗口
			if (goodDetailResult != null
					&& goodDetailResult.getNorms() != null
					&& popupWindow != null) {
				type = POPWINDOW_ALL;
				showGoodWindow(getWindow().getDecorView());
			}
			break;
		case R.id.llt_comment:// 评论
			bundle = new Bundle();
			bundle.putString("goodId", goodId);
			ApplicationContext.showGoodsCommentList(mContext, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Pull-down between pages is allowed only when the scroll view is at its top (scrollY <= 0).
	 * Returning false lets the scroll view still handle the touch.
	 */
	@OnTouch(R.id.scroll_content)
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (v.getScrollY() <= 0) {
				scrollViewContainer.setCanPullDown(true);
			} else {
				scrollViewContainer.setCanPullDown(false);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Shows the child at currentIndex and hides the rest; an index outside the children hides all
	 * of them.
	 */
	public void showTag(int currentIndex) {
		int count = flContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == currentIndex) {
				flContainer.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				flContainer.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	// 加入购物车
	private void goodIntoCar(String normId, int count) {
		// Requires a non-null user; its only caller, the btnAdd listener, checks that first.
		BaseHandler handler = new BoolHandler();
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
				"http://www.shop-api.example/api/shop/goodIntoCar.api"));
		HttpUtils_2.post(mContext, "http://www.shop-api.example/api/shop/goodIntoCar.api",
				Params.goodIntoCar(user.getUserId(), goodId, normId, count),
				handler);
	}

	/**
	 * Popup quantity, kept between openings, reset to 1 on each spec selection, and added to the
	 * cart badge after a cart success.
	 */
	private int count = 1;
	/**
	 * Null until initPopupwindow runs; showGoodWindow uses it directly, so it is only reached once
	 * popupWindow exists.
	 */
	private PopupWindowHandler holder = null;

	/**
	 * POPWINDOW_ALL shows both buttons, with btnAdd labelled into-cart; other types hide btnSure
	 * and label btnAdd as confirm. Only POPWINDOW_BUY gets the buy background. The window is
	 * dimmed to 0.5 until onDismiss restores it.
	 */
	public void showGoodWindow(View anchorView) {
		holder.txCount.setText(count + "");
		holder.btnSure.setVisibility(type == POPWINDOW_ALL ? View.VISIBLE
				: View.GONE);// 立即购买
		holder.btnAdd
				.setText(type == POPWINDOW_ALL ? getString(R.string.activity_good_detail_into_buy_car)
						: getString(R.string.activity_good_detail_sure));// 确定
		holder.btnAdd
				.setBackgroundResource(type == POPWINDOW_ALL ? R.drawable.btn_buy_card
						: type == POPWINDOW_BUY ? R.drawable.btn_buy
								: R.drawable.btn_buy_card);
		backgroundAlpha(0.5f);
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Views of the popup layout, bound by InjectUtils.inject in initPopupwindow.
	 */
	class PopupWindowHandler {
		@ViewInject(R.id.pop_ok)
		Button btnSure;// 确定小

		@ViewInject(R.id.pop_add)
		Button btnAdd;// 确定大

		@ViewInject(R.id.iv_minus)
		ImageView ivMinus;

		@ViewInject(R.id.iv_add)
		ImageView ivAdd;

		@ViewInject(R.id.tv_count)
		TextView txCount;

		@ViewInject(R.id.iv_pic)
		ImageView ivPic;

		@ViewInject(R.id.tx_money)
		TextView txMoney;

		@ViewInject(R.id.tx_store)
		TextView txStore;

		@ViewInject(R.id.tx_name)
		TextView tvGoodName;

		@ViewInject(R.id.tx_norms)
		TextView txNorms;

		@ViewInject(R.id.llt_type)
		LinearLayout lltType;
	}

	/**
	 * Inflates the popup, binds the holder, wires the buttons and lays out one button per spec.
	 * Called once from success; the popup is 70% of the screen height, e.g. 1920 px gives 1344.
	 */
	private void initPopupwindow(final List<Norms> normses) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.p_good_popwindow, null);
		holder = new PopupWindowHandler();
		InjectUtils.inject(holder, view);
		holder.tvGoodName.setText(goodDetailResult.getName());
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (WindowUtils.getHeight(mContext) * 0.7));
		// Buy-now path: needs a login, a spec with an id and count not above its stock, then opens
		// order confirmation with that single product and closes the popup.
		holder.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					Norms norms = selectbutton != null ? (Norms) selectbutton.getTag() : new Norms();
					String normal = norms.getNormaId();
					if (TextUtils.isEmpty(normal)) {
						ToastUtils.show(mContext,
								R.string.activity_good_detail_select_norm);
					} else {
						if (count > norms.getStore()) {
							ToastUtils.show(mContext,
									R.string.activity_good_detail_count_least);
						} else {
							List<Product> products = new ArrayList<Product>();
							Product product = new Product();
							product.setProductId(normal);
							product.setNum(count);
							products.add(product);
							Bundle bundle = new Bundle();
							bundle.putSerializable("productInfo",
									(Serializable) products);
							ApplicationContext.showOrderConfirm(mContext,
									bundle);
							popupWindow.dismiss();
						}

					}
				}
			}
		});

		// For ALL and BUY_CARD it adds to the cart using the number shown in txCount, which the
		// plus and minus buttons keep equal to count; the popup stays open until the cart success
		// closes it. For BUY it behaves like btnSure.
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					Norms norms = selectbutton != null ? (Norms) selectbutton.getTag() : new Norms();
					String normal = norms.getNormaId();
					if (type == POPWINDOW_ALL || type == POPWINDOW_BUY_CARD) { // 加入购物车
						if (TextUtils.isEmpty(normal)) {
							ToastUtils.show(mContext,
									R.string.activity_good_detail_select_norm);
						} else {
							if (count > norms.getStore()) {
								ToastUtils.show(
										mContext,
										R.string.activity_good_detail_count_least);
							} else {
								goodIntoCar(
										normal,
										Integer.parseInt(holder.txCount
												.getText().toString()));
							}
						}
					} else {
						if (TextUtils.isEmpty(normal)) {
							ToastUtils.show(mContext,
									R.string.activity_good_detail_select_norm);
						} else {
							if (count > norms.getStore()) {
								ToastUtils.show(
										mContext,
										R.string.activity_good_detail_count_least);
							} else {
								List<Product> products = new ArrayList<Product>();
								Product product = new Product();
								product.setProductId(normal);
								product.setNum(count);
								Bundle bundle = new Bundle();
								products.add(product);
								bundle.putSerializable("productInfo",
										(Serializable) products);
								ApplicationContext.showOrderConfirm(mContext,
										bundle);
								popupWindow.dismiss();
							}
						}
					}
				}
			}
		});

		holder.ivMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quantity never drops below 1.
				if (count - 1 >= 1) {
					count -= 1;
					holder.txCount.setText(count + "");
				}
			}
		});

		holder.ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quantity is capped at the selected spec's stock; with stock 5, count stays at 5.
				Norms norms = selectbutton != null ? (Norms) selectbutton.getTag() : new Norms();
				int store = norms.getStore();
				if (count + 1 <= store) {
					count += 1;
					holder.txCount.setText(count + "");
				}
			}
		});

		// Lays out specs in rows of up to three; i advances inside the inner loop. With 7 specs: 7
		// left gives 3, 4 left gives 3, 1 left gives 1. With 5 specs the second row gets 2.
		if (normses.size() > 0) {
			// 每行最多三个规格按钮
			for (int i = 0; i < normses.size();) {
				View rltToType = LayoutInflater.from(mContext).inflate(
						R.layout.p_goods_norms_item_linear, null);
				LinearLayout lltButtons = (LinearLayout) rltToType
						.findViewById(R.id.llt_buttons);
				int j;

				if (normses.size() - i == 0 || normses.size() - i >= 3) {
					j = 3;
				} else {
					// Fewer than three remain here, so j equals the number left, 1 or 2.
					j = (normses.size() - i) % 3 == 1 ? 1 : 2;
				}
				for (int k = 0; k < j; k++, i++) {
					View rltButton = LayoutInflater.from(mContext).inflate(
							R.layout.p_goods_norms_item_button, null);
					Button btnNorms = (Button) rltButton
							.findViewById(R.id.btn_norms);
					btnNorms.setText(normses.get(i).getNormaName());
					// First spec is preselected: its image, price, stock and name fill the popup
					// and the quantity resets to 1.
					if (i == 0) { // 默认选中第一个规格
						btnNorms.setSelected(true);
						selectbutton = btnNorms;

						ImageLoader.getInstance().displayImage(
								normses.get(i).getImage(), holder.ivPic,
								imageOption);
						holder.txMoney.setText(mContext.getString(
								R.string.fragment_buy_car_item_money, normses
										.get(i).getPrice()));
						holder.txStore
								.setText(mContext.getString(
										R.string.activity_good_detail_store,
										normses.get(i).getStore()));
						holder.txNorms.setText(normses.get(i).getNormaName());
						count = 1;
						holder.txCount.setText(count + "");
					}
					// Tag stores the Norms so listeners can read the spec from the button itself.
					btnNorms.setTag(normses.get(i));
					btnNorms.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the already-selected button does nothing; otherwise
							// selection moves, the popup shows the new spec and the quantity
							// resets to 1.
							if (selectbutton == null || selectbutton != v) {
								if (selectbutton != null) {
									selectbutton.setSelected(false);
								}
								v.setSelected(true);
								selectbutton = (Button) v;
								Norms norms = (Norms) v.getTag();

								ImageLoader.getInstance().displayImage(
										norms.getImage(), holder.ivPic,
										imageOption);
								holder.txMoney.setText(mContext
										.getString(
												R.string.fragment_buy_car_item_money,
												norms.getPrice()));
								holder.txStore
										.setText(mContext
												.getString(
														R.string.activity_good_detail_store,
														norms.getStore()));
								holder.txNorms.setText(norms.getNormaName());
								count = 1;
								holder.txCount.setText(count + "");
							}
						}
					});
					// Width 1 with weight 1 makes the buttons of a row share it equally, so a row
					// of two gives each half.
					lltButtons.addView(rltButton, new LinearLayout.LayoutParams(
							1,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
				holder.lltType.addView(rltToType);
			}
		}
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setBackgroundDrawable(new ColorDrawable(mContext
				.getResources().getColor(android.R.color.transparent)));
		// Focusable and outside-touchable with a background set let a tap outside or the back key
		// dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied in showGoodWindow.
				backgroundAlpha(1f);
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole activity window, from 0.0 for transparent to 1.0 for opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean success(String id, Object result) {
		// Each reply is an Object array whose parsed payload is at index 1.
		Object[] data = (Object[]) result;
		if ("http://www.shop-api.example/api/product/goodDetail.api".equals(id)) {
			// First detail success: ends loading, turns pulling off, fills the views and builds
			// the popup only if none exists, so later detail replies keep the popup from the first
			// one.
			isInitDetail = true;
			refreshView.show(RefreshState.NORMAL);
			refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
			refreshView.setMode(PullMode.DISABLED);
			goodDetailResult = ((GoodDetailResult) data[1]);
			setInfo();
			setDatas();
			if (popupWindow == null) {
				initPopupwindow(goodDetailResult.getNorms());
			}
		} else if ("http://www.shop-api.example/api/product/goodImageTextDetail.api".equals(id)) {
			BaseResult base = ((BaseResult) data[1]);
			setWebContent(base.getResult().getAsString());
		} else if ("http://www.shop-api.example/api/product/goodRecommand.api".equals(id)) {
			// Recommendations are copied into the adapter's own list before notifying it.
			goods = ((GoodRecommandResult) data[1]).getGoods();
			goodsAdapter.getList().clear();
			goodsAdapter.getList().addAll(goods);
			goodsAdapter.notifyDataSetChanged();
		} else if ("http://www.shop-api.example/api/product/goodCollect.api".equals(id)) {
			ToastUtils.show(
					mContext,
					goodDetailResult.isCollect() ? R.string.activity_good_detail_cancel_collect
							: R.string.activity_good_detail_collect_success);
			sendReceiverMsg(OperateType.GOOD_COLLECT, goodId,
					goodDetailResult.isCollect() ? 0 : 1);
		} else if ("http://www.shop-api.example/api/shop/goodIntoCar.api".equals(id)) {
			// Adds count to the stored badge total and broadcasts the new value; e.g. stored 2
			// plus count 3 stores and sends 5.
			Intent intent = new Intent(ACTION_CAR_NUM);
			int carNum = LConfigUtils.getInt(GoodDetailActivity.this,
					"userconfig_" + user.getUserId() + ".carNum", 0) + count;
			LConfigUtils.setInt(GoodDetailActivity.this,
					"userconfig_" + user.getUserId() + ".carNum", carNum);
			intent.putExtra("carNum", carNum);
			this.sendBroadcast(intent);
			ToastUtils.show(mContext,
					R.string.activity_good_detail_into_car_success);
			if (null != popupWindow && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		// Result of the base class is returned so its own handling still runs.
		return super.success(id, result);
	}

	/**
	 * Server-reported error whose message is the string at index 1: before any detail success the
	 * refresh layout shows it as an error page, after one it returns to normal; both cases toast
	 * it.
	 */
	@Override
	public boolean dataFailure(String id, Object result) {
		Object[] data = (Object[]) result;
		if ("http://www.shop-api.example/api/product/goodDetail.api".equals(id)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			if (!isInitDetail) {
				refreshView.showError((String) data[1]);
			} else {
				refreshView.show(RefreshState.NORMAL);
			}
			ToastUtils.show(mContext, (String) data[1]);

		}
		return super.dataFailure(id, result);
	}

	/**
	 * Request-level failure: before any detail success the layout shows its fail state, after one
	 * it returns to normal and shows a generic failure toast.
	 */
	@Override
	public boolean failure(String id, Object result) {
		if ("http://www.shop-api.example/api/product/goodDetail.api".equals(id)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			if (!isInitDetail) {
				refreshView.show(RefreshState.FAIL);
			} else {
				refreshView.show(RefreshState.NORMAL);
				ToastUtils.show(mContext, R.string.loading_dialog_fail);
			}
		}
		return super.failure(id, result);
	}

	/***
	 * @see com.selveno.qujia.common.base.LoginMonitorActivity#notifyCarNum(int)
	 */
	@Override
	public void notifyCarNum(int carNum) {
		super.notifyCarNum(carNum);
		((TextView) findViewById(R.id.tv_red_point)).setText(carNum
				+ "");
		findViewById(R.id.tv_red_point).setVisibility(
				carNum > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStatusChange(OperateType type, String id, int extra) {
		super.onStatusChange(type, id, extra);
		switch (type) {
		case GOOD_COLLECT:
			// Applies a collect change only for this product, once detail data exists and a user
			// is logged in; extra 1 means collected.
			if (goodId.equals(id) && goodDetailResult != null && user != null) {
				goodDetailResult.setIsCollect(extra == 1 ? true : false);
				txCollect.setSelected(goodDetailResult.isCollect());
			}
			break;
		default:
			break;
		}
	}
}
