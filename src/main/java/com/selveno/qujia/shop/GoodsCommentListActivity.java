/*
 * Shows one product's reviews in a pull-to-refresh list, under a header with an overall score and
 * three sub-scores, each sub-score also drawn as a progress bar. Each pull or load-more sets the
 * page fields and calls goodCommentList, which posts the product id, page and page size. The reply
 * comes back through success, failure or dataFailure, which pick it out by the comment-list action
 * string. Those callbacks share page and old_page: old_page holds the page from before each
 * request, so a failed load puts the page counter back.
 */
package com.selveno.qujia.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.GoodsCommentListAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Comments;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.GoodCommentResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品评论列表
 *
 */
@ContentView(R.layout.activity_goods_comment_list)
public class GoodsCommentListActivity extends BaseActivity {

	@ViewInject(R.id.refresh_view)
	PullRefreshLayout refreshLayout = null;

	@ViewInject(R.id.list_comment)
	NotMoreListView listComment = null;

	TextView txZHPF = null;//综合 

	TextView txSPPF = null; //商品评分

	TextView txFuPF = null; //服务评分 

	TextView txWLPF = null; //物流评分 
	
	ProgressBar progressHot = null; //商品进度条

	ProgressBar progressBlue = null; //服务进度条

	ProgressBar progressYellow = null; //物流进度条 

	private GoodsCommentListAdapter adapter = null;

	/**
	 * 1-based page index; a value of 1 tells success to replace the list instead of appending to
	 * it.
	 */
	private int page = 1;

	private int pagesize = 20;

	/**
	 * Page from before the current request; both failure callbacks copy it back into page so a
	 * failed load-more does not skip a page.
	 */
	private int old_page = 1;

	//商品主键
	@BundleValue(type = BundleType.STRING)
	private String goodId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView)findViewById(R.id.iv_action_left)).setText(R.string.activity_more_comment_title);
		// The header is inflated without a parent and attached below as a non-selectable list
		// header, so taps on the score area are not treated as comment items.
		View view = LayoutInflater.from(mContext).inflate(R.layout.p_goods_comment_header, null,false);
		
		txZHPF = (TextView)view.findViewById(R.id.tx_zhpf);
		txSPPF = (TextView)view.findViewById(R.id.tx_sppf);
		txFuPF = (TextView)view.findViewById(R.id.tx_fupf);
		txWLPF = (TextView)view.findViewById(R.id.tx_wlpf);
		progressHot = (ProgressBar)view.findViewById(R.id.progress_hot);
		progressBlue = (ProgressBar)view.findViewById(R.id.progress_blue);
		progressYellow = (ProgressBar)view.findViewById(R.id.progress_yellow);
		listComment.addHeaderView(view, null, false);

		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				// A pull-down saves the current page and restarts at page 1, so success clears the
				// list before adding results.
				old_page = page;
				page = 1;
				goodCommentList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				// Load-more moves to the next page, e.g. 2 to 3; if that request fails, old_page
				// (2) is restored.
				old_page = page;
				page++;
				goodCommentList();
			}

		});

		// The first load is started through the refresh layout; goodCommentList is only called
		// from the listener above.
		refreshLayout.show(RefreshState.LOADING);
		refreshLayout.doRefresh();


	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// If the extra is missing, goodId stays null and is passed to the request as is.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("goodId")) {
			goodId = getIntent().getExtras().getString("goodId");
		}

	}

	@OnClick({R.id.iv_action_right,R.id.iv_action_left})
	public void OnClick(View view){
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
				// The right-hand action is handed to the clickListener inherited from the base
				// activity.
				clickListener.onClick(v);
				break;
			default:
				break;
		}
	}

	
	/**
	 * 赋值评分
	 */
	private void setHeaderInfo(GoodCommentResult result){
		// The ".#" pattern prints at most one decimal and no forced integer digit, e.g. 4.56
		// becomes "4.6", 4.0 becomes "4" and 0.5 becomes ".5".
		DecimalFormat format = new DecimalFormat(".#");
		txSPPF.setText( ""+ format.format(result.getGoodSynthesize()));
		txFuPF.setText( ""+ format.format(result.getServiceSynthesize()));
		txWLPF.setText( ""+ format.format(result.getLogisticsSynthesize()));
		txZHPF.setText( ""+ format.format(result.getSynthesize()));
		
		// Scores on a 0–5 scale are mapped to 0–100 and truncated, e.g. 4.3 * 100 / 5 = 86.
		progressHot.setProgress((int)(result.getGoodSynthesize()*100/5));
		progressBlue.setProgress((int)(result.getServiceSynthesize()*100/5));
		progressYellow.setProgress((int)(result.getLogisticsSynthesize()*100/5));
		
	}
	
	/**
	 * 商品评论列表
	 */
	private void goodCommentList() {
		// The parser produces a GoodCommentResult, and the net handler reports back to this
		// activity under the same action string that the callbacks compare against.
		BaseHandler handler = new NormalHandler(GoodCommentResult.class);
		handler.setHandler(new BaseNetHandler(this,
				"http://www.shop.example/api/product/goodCommentList.api"));
		HttpUtils_2.post(mContext, "http://www.shop.example/api/product/goodCommentList.api", Params.goodCommentList(goodId,  page,pagesize),
				handler);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean success(String action, Object response) {
		// The response is an array whose element 1 holds the parsed result.
		Object[] objects = (Object[]) response;

		if ("http://www.shop.example/api/product/goodCommentList.api".equals(action)) {
			// The adapter is only created on the first successful reply, so a null adapter in the
			// failure paths means nothing has loaded yet.
			if (adapter == null) {
				adapter = new GoodsCommentListAdapter(new ArrayList<Comments>());
				listComment.setAdapter(adapter);
			}
			
			GoodCommentResult result = (GoodCommentResult) objects[1];
			
			// The header scores are rewritten on every page, not only on the first.
			setHeaderInfo(result);
			
			int total = result.getTotal();
			List<Comments> comments = result.getComments();

			refreshLayout.refreshFinish(PullRefreshLayout.SUCCEED);

			if (adapter.getList() != null) {
				if (page == 1) {
					adapter.getList().clear();
				}
				adapter.getList().addAll(comments);
			}

 			if (total == 0) {
				
				refreshLayout.show(RefreshState.EMPTY);
				
				listComment.hideFooter();

			} else {

				// Load-more stays enabled only while fewer rows are shown than the total and the
				// last page was full; e.g. with a total of 45, page 2 leaves 40 rows and gets 20,
				// so mode is ALL, while page 3 returns 5, so mode drops to PULL_DOWN and the
				// footer appears.
				if ((adapter.getCount() < total && comments.size() >= pagesize)) {
					listComment.hideFooter();
					refreshLayout.setMode(PullMode.ALL);

				} else {
					refreshLayout.setMode(PullMode.PULL_DOWN);

					listComment.showFooter();
				}
				refreshLayout.show(RefreshState.NORMAL);

			}

			adapter.notifyDataSetChanged();

		}
		return super.success(action, response);
	}

	@Override
	public boolean failure(String action, Object response) {
		if ("http://www.shop.example/api/product/goodCommentList.api".equals(action)) {
			refreshLayout.refreshFinish(PullRefreshLayout.FAIL);
			
			// page still holds the failed request's page here, so a first-page failure after the
			// adapter exists shows the full fail state, and other failures keep the list and show
			// a toast.
			if (adapter != null && page == 1) {
				refreshLayout.show(RefreshState.FAIL);

			} else {
				refreshLayout.show(RefreshState.NORMAL);
				ToastUtils.show(mContext, R.string.loading_dialog_fail);
			}
			// Rolls back the increment or reset made by the listener before the request.
			page = old_page;
		}
		return super.failure(action, response);
	}

	@Override
	public boolean dataFailure(String action, Object response) {
		Object[] objects = (Object[]) response;

		if ("http://www.shop.example/api/product/goodCommentList.api".equals(action)) {
			refreshLayout.refreshFinish(PullRefreshLayout.FAIL);
			// Element 1 of a data-failure response is the server's message; on page 1 it replaces
			// the list area and in every case it is also shown as a toast.
			if (adapter != null && page == 1) {
				refreshLayout.showError((String) objects[1]);

			} else {
				refreshLayout.show(RefreshState.NORMAL);

			}
			ToastUtils.show(mContext, (String) objects[1]);
			page = old_page;

		}
		return super.dataFailure(action, response);
	}
}
