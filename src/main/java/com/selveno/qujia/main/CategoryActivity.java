/*
 * Shows a two-level category browser. One request fetches the categories: the left list holds the
 * top-level ones, and the right list shows the selected category's children below a cover image
 * header. The pull layout shows loading and failure and starts the fetch. After a success, pulling
 * is disabled; after a failure, pull-down lets the user retry. Picking a left row marks it, may
 * scroll it to the top, and refills the right adapter. An item click from the gridview id opens
 * the goods list for that category id.
 */
package com.selveno.qujia.main;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.CategoryLeftAdapter;
import com.selveno.qujia.common.adapter.CategoryRightAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Category;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.CateResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：分类页
 *
 */
@ContentView(R.layout.activity_category)
public class CategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.lv_category_left)
	ListView lvLeft;// 左边列表
	@ViewInject(R.id.lv_category_right)
	ListView lvRight;// 右边列表
	@ViewInject(R.id.pullRefresh)
	private PullRefreshLayout pullRefresh;
	private CategoryLeftAdapter cateAdapter;
	private CategoryRightAdapter goodAdapter;
	/**
	 * Header of the right list. It shows the cover of the selected left category.
	 */
	private ImageView ivRightHead;// 右边头顶
	private DisplayImageOptions imageOption;
	/**
	 * Reassigning these fields does not change the lists the adapters were built with. The
	 * adapters are filled through getList instead.
	 */
	private List<Category> categoriesRight;
	private List<Category> categoriesLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageOption = ImageLoaderConfig.getOptions(
				R.drawable.img_default_image,
				R.drawable.img_default_image_fail,
				R.drawable.img_default_image_fail);

		// titlebar
		((TextView) findViewById(R.id.iv_action_left))
				.setText(R.string.activity_category_title);
		categoriesLeft = new ArrayList<Category>();
		categoriesRight = new ArrayList<Category>();
		cateAdapter = new CategoryLeftAdapter(categoriesLeft);
		goodAdapter = new CategoryRightAdapter(categoriesRight, this);
		lvLeft.setOnItemClickListener(this);

		ivRightHead = new ImageView(mContext);
		// The header is 5/21 of the screen width tall, using integer division. For example, a
		// width of 1080 gives 257.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				WindowUtils.getWidth(mContext) * 5 / 21);
		ivRightHead.setLayoutParams(layoutParams);
		ivRightHead.setScaleType(ImageView.ScaleType.FIT_CENTER);

		lvRight.addHeaderView(ivRightHead);
		lvLeft.setAdapter(cateAdapter);
		lvRight.setAdapter(goodAdapter);

		pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				getCate();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {

			}
		});

		// Starts the first fetch as soon as the activity is created.
		pullRefresh.show(RefreshState.LOADING);
		pullRefresh.doRefresh();
	}

	private void getCate() {
		BaseHandler baseHandler = new NormalHandler(CateResult.class);
		baseHandler.setHandler(new BaseNetHandler(this,
				"http://www.shop.example/api/product/getCate.api"));
		HttpUtils_2.post(mContext, "http://www.shop.example/api/product/getCate.api", Params.getCate(),
				baseHandler);
	}

	private void upCateData(int position) {
		// The right adapter's rows are cleared, then replaced with the children of the left
		// category at this position.
		goodAdapter.getList().clear();
		categoriesRight = categoriesLeft.get(position).getChildren();
		ImageLoader.getInstance().displayImage(
				categoriesLeft.get(position).getCover(), ivRightHead,
				imageOption);
		goodAdapter.getList().addAll(categoriesRight);
		goodAdapter.notifyDataSetChanged();
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.iv_action_right, R.id.et_search_key })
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
		case R.id.iv_action_right:
			// clickListener is inherited from BaseActivity, and the right action button is handed
			// to it.
			clickListener.onClick(v);
			break;
		case R.id.et_search_key:
			ApplicationContext.showSearch(mContext, null);
			break;
		}
	}

	@Override
	@OnItemClick({ R.id.lv_category_left, R.id.gridview })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_category_left:
			// 判断是否是同一个category
			if (cateAdapter.getSelectPos() != position) {
				int firstPos = lvLeft.getFirstVisiblePosition();
				// Smooth scrolling is used from API 11 on; older versions jump with setSelection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					cateAdapter.setSelectPos(position);
					// Scrolling happens only when the left list is not showing its first row at
					// the top.
					if (firstPos != 0) {
						lvLeft.smoothScrollToPositionFromTop(position,
								0, 200);
					}
				} else {// API_LEVEL < 11
					cateAdapter.setSelectPos(position);
					if (firstPos != 0) {
						lvLeft.setSelection(position);
					}
				}
			}
			upCateData(position);
			break;
		case R.id.gridview:
			Category category = (Category) parent.getAdapter()
					.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("cateId", category.getCateId());
			ApplicationContext.showGoodsList(mContext, bundle);
			break;
		}
	}

	@Override
	public boolean success(String type, Object result) {
		Object[] ojb = (Object[]) result;

		if ("http://www.shop.example/api/product/getCate.api".equals(type)) {// 获取分类信息
			categoriesLeft = ((CateResult) ojb[1]).getCategory();
			cateAdapter.getList().addAll(categoriesLeft);
			cateAdapter.notifyDataSetChanged();

			// Position 0 is shown by default; an empty result leaves both lists empty.
			if (!categoriesLeft.isEmpty()) {
				upCateData(0);
			}

			pullRefresh.show(RefreshState.NORMAL);
			// Pulling is turned off once the categories have loaded.
			pullRefresh.setMode(PullMode.DISABLED);
			pullRefresh.refreshFinish(PullRefreshLayout.SUCCEED);
		}
		return super.success(type, result);
	}

	@Override
	public boolean failure(String type, Object result) {
		pullRefresh.show(RefreshState.FAIL);
		// Pull-down stays enabled after a failure, so the user can trigger getCate again.
		pullRefresh.setMode(PullMode.PULL_DOWN);
		pullRefresh.refreshFinish(PullRefreshLayout.FAIL);
		return super.failure(type, result);
	}

	@Override
	public boolean dataFailure(String type, Object result) {
		Object[] ojb = (Object[]) result;
		// ojb[1] carries the server's message, which is shown as a toast.
		ToastUtils.show(mContext, (String) ojb[1]);
		pullRefresh.show(RefreshState.FAIL);
		pullRefresh.setMode(PullMode.PULL_DOWN);
		pullRefresh.refreshFinish(PullRefreshLayout.FAIL);
		return super.dataFailure(type, result);
	}
}
