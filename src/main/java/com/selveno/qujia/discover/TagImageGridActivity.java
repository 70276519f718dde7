/*
 * Shows a paged grid of images for one tag, loaded from the server through pull-to-refresh and
 * load-more. The refresh listener sets `page` and calls `tagImageList`. Its response comes back to
 * `success`, `dataFailure` or `failure` through a `BaseNetHandler` bound to this activity, with
 * the request URL as the method name. `success` creates the adapter on first use, replaces the
 * list on page 1, appends on other pages and switches the pull mode. The failure paths put `page`
 * back to `old_page`. `key` is read from the intent extras in `initCreateValue`.
 */
package com.selveno.qujia.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.TagImageAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.FoundImage;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.TagImageResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;

import java.util.ArrayList;

/**
 * 类描述:标签图片
 * 
 */
@ContentView(R.layout.activity_tag_image_grid)
public class TagImageGridActivity extends LoginMonitorActivity{
	@ViewInject(R.id.refresh_view_layout)
	PullRefreshLayout refresh_view_layout;
	@ViewInject(R.id.content_view)
	GridView gridView;
	
	/**
	 * 1-based page index sent with each request; refresh sets it to 1 and load-more increments it.
	 */
	private int page=1;
	private int pagesize=20;
	/**
	 * Value of `page` before the last refresh or load-more, so a failed request can roll `page`
	 * back and the next attempt asks for the same page.
	 */
	private int old_page=page;
	@BundleValue(type=BundleType.STRING)
	private String key;//标签名字
	
	/**
	 * Stays null until the first successful response; the failure handlers use null together with
	 * page 1 to tell a failed first load from a failed later load.
	 */
	private TagImageAdapter tagImageAdapter=null;
	private UserInfo userInfo;
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.iv_action_left)).setText(key);
		// May be null, in which case `tagImageList` sends an empty user id.
		userInfo=ApplicationContext.getUserInfo(mContext);
		refresh_view_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				//刷新
				old_page=page;  
				// Refresh restarts at page 1, which makes `success` clear the old items before
				// adding the new ones.
				page=1;
				tagImageList();
			}
			
			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				//加载更多
				old_page=page;
				// Example: on page 3, `old_page` becomes 3 and `page` 4; if the request fails,
				// `page` goes back to 3.
				page++;
				tagImageList();
			}
		});
		// Shows the loading state, then starts a refresh so the first page loads through the same
		// `onRefresh` path as a user pull.
		refresh_view_layout.show(RefreshState.LOADING);
		refresh_view_layout.doRefresh();
	}

	@Override
	public void onReload() {
		super.onReload();
		// Re-reads the user so later requests carry the current user id.
		userInfo=ApplicationContext.getUserInfo(mContext);
	}
	
	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// When the extra is absent, `key` keeps whatever value it already had.
		if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("key")){
			key=getIntent().getExtras().getString("key");
		}
	}
	/**
	 * 标签图片列表
	 */
	private void tagImageList() {
		// `NormalHandler` parses the response into `TagImageResult`, and `BaseNetHandler` routes
		// the callbacks back here under the URL that `success` and `dataFailure` compare against.
		BaseHandler handler = new NormalHandler(TagImageResult.class);
		handler.setHandler(new BaseNetHandler(this,"http://api.example/api/found/tagImageList.api"));
		HttpUtils_2.post(mContext, "http://api.example/api/found/tagImageList.api", Params.tagImageList(
				userInfo!=null?userInfo.getUserId():"", page, pagesize,key), handler);
	}
	@OnClick({R.id.iv_action_left,R.id.iv_action_right})
	public void OnClick(View view) {
		super.onClick(view);
	}
	/**
	 * 功能描述:处理点击事件
	 * @param view 被点击的View
	 */
	@Override
	public void delayClick(View view) {
		super.delayClick(view);
		switch (view.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.iv_action_right: 
			clickListener.onClick(view);
			break;
		}
	}
	@OnItemClick(R.id.content_view)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// `position` is used directly as an index into the adapter's list; the tapped image's
		// `foundId` opens its detail screen.
		if(tagImageAdapter.getList()!=null){
			FoundImage foundImage=tagImageAdapter.getList().get(position);
			Bundle bundle=new Bundle();
			bundle.putString("foundId",foundImage.getFoundId());
			ApplicationContext.showFoundDetail(mContext, bundle);
		}
	}
	@Override
	public boolean success(String method, Object object) {
		// The parsed result is in `data[1]`.
		Object[] data=(Object[])object;
		if("http://api.example/api/found/tagImageList.api".equals(method)){
			// The adapter is created once with an empty list; later pages reuse it.
			if(tagImageAdapter==null){
				tagImageAdapter=new TagImageAdapter(new ArrayList<FoundImage>());
				gridView.setAdapter(tagImageAdapter);
			}
			TagImageResult tagImageResult=(TagImageResult)data[1];
			int total=tagImageResult.getTotal();
			// Page 1 means a refresh, so the new items replace the old ones instead of being
			// appended.
			if(page==1){
				tagImageAdapter.getList().clear();
			}
			refresh_view_layout.refreshFinish(PullRefreshLayout.SUCCEED);
			if(tagImageResult.getList()!=null){
				tagImageAdapter.getList().addAll(tagImageResult.getList());
			}
			// A total of 0 shows the empty state instead of the grid.
			if(total==0){
				refresh_view_layout.show(RefreshState.EMPTY);
			}else {
				// Once the loaded count reaches the server total, only pull-down refresh stays
				// enabled. Example: with a total of 45 and 20 per page, page 3 brings the count to
				// 45, 45 >= 45, so load-more is turned off.
				refresh_view_layout.setMode(tagImageAdapter.getCount()>=total?PullMode.PULL_DOWN:PullMode.ALL);
				refresh_view_layout.show(RefreshState.NORMAL);
			}
			tagImageAdapter.notifyDataSetChanged();
		}
		return super.success(method, object);
	}
	@Override
	public boolean dataFailure(String method, Object object) {
		Object[] data=(Object[])object;
		if("http://api.example/api/found/tagImageList.api".equals(method)){
			refresh_view_layout.refreshFinish(PullRefreshLayout.FAIL);
			// The full-page error text (`data[1]`) appears only if nothing has loaded yet and this
			// was the first page; otherwise the items already shown stay and only the toast
			// appears.
			if(tagImageAdapter==null && page==1){
				refresh_view_layout.showError((String)data[1]);
			}
			page=old_page;
			ToastUtils.show(mContext, (String)data[1]);
		}
		return super.dataFailure(method, object);
	}
	@Override
	public boolean failure(String method, Object object) {
		// Unlike `dataFailure`, this handles every method without checking the URL and shows the
		// generic fail state instead of a message.
		refresh_view_layout.refreshFinish(PullRefreshLayout.FAIL);
		if(tagImageAdapter==null && page==1){
			refresh_view_layout.show(RefreshState.FAIL);
		}
		page=old_page;
		return super.failure(method, object);
	}
}
