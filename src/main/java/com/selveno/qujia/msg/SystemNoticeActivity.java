/*
 * Lists system notices in one pull-to-refresh list, using the same paged request, page rollback
 * and more-pages rules as the message screen, and lets a long press delete a notice after
 * confirmation. The first successful load creates the adapter, clears the user's unread-notice
 * flag when logged in, and broadcasts ACTION_LOOKED with type 1. A delete keeps its target in the
 * notice field; its success removes that item locally and then refreshes from page 1.
 */
package com.selveno.qujia.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.selveno.qujia.common.adapter.NoticeAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Notice;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.SystemNoticeResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemLongClick;

import java.util.ArrayList;

/**
 * 系统通知
 * 
 */
@ContentView(R.layout.activity_system_notice)
public class SystemNoticeActivity extends BaseActivity{

	@ViewInject(R.id.iv_action_left)
	TextView tvTitle;
	
	@ViewInject(R.id.notice_refresh_view)
	PullRefreshLayout noticeRefreshView;
	@ViewInject(R.id.lv_notice)
	NotMoreListView lvNotice;

	private UserInfo userInfo;
	private NoticeAdapter noticeAdapter = null;
	/**
	 * old_page holds the page from before the last change so failures can restore it, e.g. a
	 * load-more from 2 sets 3, and a failure puts it back to 2.
	 */
	private int page = 1, old_page=1;// 当前页
	private int pagesize = 20;// 每页显示消息数量
	/**
	 * Notice picked for deletion, held between the confirm tap and the delete response so success
	 * can remove the same object.
	 */
	private Notice notice = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null when not logged in; requests then send an empty user id.
		userInfo = ApplicationContext.getUserInfo(mContext);
		tvTitle.setText(R.string.activity_notice_title);
		noticeRefreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
            	old_page = page;
            	page = 1;
            	systemNotice();
            }
            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
            	old_page = page;
            	page++;
            	systemNotice();
            }
        });
		findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
		//加载数据
		noticeRefreshView.show(RefreshState.LOADING);
		// Triggers onRefresh, which sets page to 1 and requests the first page.
		noticeRefreshView.doRefresh();
	}
	/**
	 * 长按确认后删除通知
	 */
	@OnItemLongClick({R.id.lv_notice})
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		DialogUtils.showConfirmNoTitle(mContext, "你确定删除这条通知么？",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up by position when the dialog is confirmed, not at the
				// moment of the long press.
				if (noticeAdapter.getList() != null) {
					notice = noticeAdapter.getList().get(position);
					delNotice(notice);
				}
			}
		});
		// Returning false leaves the long press unconsumed.
		return false;
	}

	private void systemNotice() {
		BaseHandler parseHandler = new NormalHandler(SystemNoticeResult.class);
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.msg-server.example/api/msg/systemNotice.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.msg-server.example/api/msg/systemNotice.api",
				Params.systemNotice(userInfo != null ? userInfo.getUserId() : "",
						page, pagesize, System.currentTimeMillis()),
				parseHandler);
	}
	private void delNotice(Notice notice) {
		// Delete replies are parsed as a boolean result and routed back to success with the delete
		// URL as the type.
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.msg-server.example/api/msg/delNotice.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.msg-server.example/api/msg/delNotice.api",
				Params.delNotice(userInfo != null ? userInfo.getUserId() : "",
						notice.getNoticeId()),
				parseHandler);
	}

	@OnClick({R.id.iv_action_left})
	@Override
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
		}
	}

	@Override
	public boolean success(String type, Object objects) {
		Object[] data = (Object[])objects;
		if (("http://www.msg-server.example/api/msg/systemNotice.api").equals(type)) {
			// Only the first successful load creates the adapter, so the flag reset and broadcast
			// run once per screen.
			if (noticeAdapter == null) {
				noticeAdapter = new NoticeAdapter(new ArrayList<Notice>());
				lvNotice.setAdapter(noticeAdapter);
				
				if (userInfo != null) {// 未登录也能看通知
					LConfigUtils.setBoolean(this, "userconfig_"
							+ userInfo.getUserId() + ".hasNotice", false);
				}
				Intent intent = new Intent(ACTION_LOOKED);
				intent.putExtra("type", 1);
				sendBroadcast(intent);
			}
			SystemNoticeResult result = (SystemNoticeResult)data[1];
			int total = result.getTotal();
			if(noticeAdapter.getList() != null){
				// Page 1 replaces the existing notices; later pages append.
				if (page == 1) {
					noticeAdapter.getList().clear();
				}
				noticeRefreshView.refreshFinish(PullRefreshLayout.SUCCEED);
				if(result.getNotices() != null){
					noticeAdapter.getList().addAll(result.getNotices());
				}
				if(total == 0){
					noticeRefreshView.show(RefreshState.EMPTY);
					lvNotice.hideFooter();
				}else{
					// Same rule as the message tabs, e.g. total 30, pagesize 20: the first page
					// brings 20 and the count 20 is below 30, so load-more is enabled; the second
					// brings 10 and the count reaches 30, so it is pull-down only.
					if(noticeAdapter.getCount() < total && result.getNotices().size() >= pagesize){
						noticeRefreshView.setMode(PullMode.ALL);
						lvNotice.hideFooter();
					}else{
						noticeRefreshView.setMode(PullMode.PULL_DOWN);
						lvNotice.showFooter();
					}
					noticeRefreshView.show(RefreshState.NORMAL);
				}
				noticeAdapter.notifyDataSetChanged();
			}
		}else if (("http://www.msg-server.example/api/msg/delNotice.api").equals(type)) {
			// Removes the stored notice by object, then doRefresh reloads page 1 so the list and
			// paging match the server again.
			noticeAdapter.getList().remove(notice);
			noticeAdapter.notifyDataSetChanged();
			notice = null;
			noticeRefreshView.doRefresh();
		}
		return super.success(type, objects);
	}

	@Override
	public boolean dataFailure(String type, Object objects) {
		Object[] data = (Object[])objects;
		if(("http://www.msg-server.example/api/msg/systemNotice.api").equals(type)){
			noticeRefreshView.refreshFinish(PullRefreshLayout.FAIL);
			// An error view replaces the list only if no load has ever succeeded; later errors
			// just end the refresh and show a toast.
			if(page == 1 && noticeAdapter==null){
				noticeRefreshView.showError((String)data[1]);
			}
			page = old_page;
			ToastUtils.show(mContext, (String)data[1]);
		}
		return super.dataFailure(type, objects);
	}

	@Override
	public boolean failure(String type, Object objects) {

		// Network failures roll back the page without a toast, and show the FAIL state only before
		// the first success.
		if(("http://www.msg-server.example/api/msg/systemNotice.api").equals(type)){
			noticeRefreshView.refreshFinish(PullRefreshLayout.FAIL);
			if(page == 1 && noticeAdapter==null){
				noticeRefreshView.show(RefreshState.FAIL);
			}
			page = old_page;
		}
		return super.failure(type, objects);
	}
}
