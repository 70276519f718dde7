/*
 * Shows two swipeable tabs of a user's messages, replies and likes, each a pull-to-refresh list
 * fed by its own paged POST request. A refresh resets that tab's page counter to 1 and a load-more
 * increments it, after saving the old value so the failure callbacks can roll it back. Responses
 * come back through success, dataFailure and failure, which tell requests apart by the endpoint
 * URL passed as the type string. They then fill the adapter, decide whether more pages may load,
 * and show the empty, error or normal state. The reply tab loads in onCreate, the like tab loads
 * the first time it is selected, and the radio buttons and pager pages are kept in step in both
 * directions.
 */
package com.selveno.qujia.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.MsgGoodAdapter;
import com.selveno.qujia.common.adapter.MsgReplyAdapter;
import com.selveno.qujia.common.adapter.PrivateAdapter;
import com.selveno.qujia.common.adapter.ViewPageAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.MsgReply;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.MsgReplyResult;
import com.selveno.qujia.common.result.ReplyResult;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * 
 */
@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

	/**
	 * Reply and like lists are looked up inside the inflated pager pages in setViewpageContent
	 * rather than injected, so they are null until that method runs.
	 */
	NotMoreListView lvReply,lvGood;
	@ViewInject(R.id.viewpage)
	ViewPager viewpage;
	@ViewInject(R.id.rbtn_msg_1)
	RadioButton rbtn1;
	@ViewInject(R.id.rbtn_msg_3)
	RadioButton rbtn2;
	@ViewInject(R.id.iv_action_left)
	TextView tvTitle;
	/**
	 * Pull containers around the lists; setViewpageContent assigns 1 to the reply page and 3 to
	 * the like page.
	 */
	PullRefreshLayout msg_refresh_view_1,msg_refresh_view_2,msg_refresh_view_3;

	private UserInfo userInfo;
	private MsgReplyAdapter replyAdapter = null;
	private PrivateAdapter privateAdapter = null;
	private MsgGoodAdapter goodAdapter = null;
	/**
	 * msggoodInit is set the first time the like tab is chosen, so that tab's initial load runs
	 * only once.
	 */
	private boolean  replyInit=false, privateInit=false, msggoodInit=false;
	/**
	 * The old_ value keeps the page number from before the last change so a failed request can
	 * restore it, e.g. rpage 2, load-more sets 3, failure puts it back to 2.
	 */
	private int rpage = 1,old_rpage = 1;// 回复我的数据请求当前页
	private int gpage = 1,old_gpage = 1;// 点赞的数据请求当前页
	private int ppage = 1,old_ppage = 1;// 私信的数据请求当前页
	/**
	 * Also the full-page threshold: a response with fewer items than this means no further page is
	 * offered.
	 */
	private int pagesize = 20;// 每页显示消息数量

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
		// Avatar clicks carry the MsgReply in the view's tag, and the reply user's id from it
		// opens that user's home screen.
		case R.id.iv_head:
			MsgReply reply = (MsgReply) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("userId", reply.getReplyUserId());
			ApplicationContext.showUserHome(mContext, bundle);
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null; the request builders then send an empty user id.
		userInfo = ApplicationContext.getUserInfo(mContext);
		tvTitle.setText(R.string.activity_message_title);
		findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);

		// Must run first, because it assigns msg_refresh_view_1, which the next two lines use.
		setViewpageContent();
		// Shows the loading state, then triggers onRefresh, which resets rpage to 1 and sends the
		// first reply request.
		msg_refresh_view_1.show(RefreshState.LOADING);
		msg_refresh_view_1.doRefresh();
	}

	private void setViewpageContent() {

		 List<View> views = new ArrayList<View>();

		// Both pages inflate the same layout, so each page's container and list are found within
		// its own inflated root, not the activity.
		View v1 = LayoutInflater.from(mContext).inflate(R.layout.p_viewpage_pullrefresh_list, null);
		msg_refresh_view_1 = (PullRefreshLayout)v1.findViewById(R.id.refresh_view);
		msg_refresh_view_1.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                old_rpage = rpage;
    			rpage = 1;
    			msgReply();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                old_rpage = rpage;
    			rpage++;
    			msgReply();
            }
        });
		lvReply = (NotMoreListView)v1.findViewById(R.id.list);
		lvReply.setOnItemClickListener(this);
		// The order pages are added fixes the pager indices: reply list at 0, like list at 1,
		// matching onCheckedChanged and onPageSelected.
		views.add(v1);

		View v3 = LayoutInflater.from(mContext).inflate(R.layout.p_viewpage_pullrefresh_list, null);
		msg_refresh_view_3 = (PullRefreshLayout)v3.findViewById(R.id.refresh_view);
		msg_refresh_view_3.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                old_gpage = gpage;
    			gpage = 1;
    			msgAssist();
            }
            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                old_gpage = gpage;
    			gpage++;
    			msgAssist();
            }
        });
		lvGood = (NotMoreListView)v3.findViewById(R.id.list);
		lvGood.setOnItemClickListener(this);
		views.add(v3);

		viewpage.setAdapter(new ViewPageAdapter(mContext, views));
		viewpage.setOnPageChangeListener(this);

		// Opening the screen clears this user's unread-news flag and broadcasts ACTION_LOOKED with
		// type 2 to notify receivers.
		LConfigUtils.setBoolean(this, "userconfig_"
				+ userInfo.getUserId() + ".hasNews", false);
		Intent intent = new Intent(ACTION_LOOKED);
		intent.putExtra("type", 2);
		sendBroadcast(intent);
	}

	private void msgReply(){
		// The endpoint URL goes both to the handler and to the request; it comes back as the type
		// string that success and the failure callbacks match on.
		BaseHandler parseHandler = new NormalHandler(MsgReplyResult.class);
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.msg-server.example/api/msg/msgReply.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.msg-server.example/api/msg/msgReply.api",
				Params.msgReply(userInfo != null ? userInfo.getUserId() : "", rpage,
						pagesize, System.currentTimeMillis()), parseHandler);
	}
	/**
	 * Builds a private-message request the same way, logging the URL and parameters first; its
	 * handler wraps the activity in an INetProxy.
	 */
	private void msgPrivate(){
		Log.i("--------url------", "http://www.msg-server.example/api/msg/msgPrivate.api");
		Log.i("params", Params.msgPrivate(userInfo != null ? userInfo.getUserId() : "", ppage,
				20, 11L).toString());
		BaseHandler parseHandler = new NormalHandler(ReplyResult.class);
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.msg-server.example/api/msg/msgPrivate.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.msg-server.example/api/msg/msgPrivate.api",
				Params.msgPrivate(userInfo != null ? userInfo.getUserId() : "", ppage,
						pagesize, System.currentTimeMillis()), parseHandler);
	}
	/**
	 * Same shape as msgReply, but for the like list and paged by gpage.
	 */
	private void msgAssist(){
		BaseHandler parseHandler = new NormalHandler(MsgReplyResult.class);
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.msg-server.example/api/msg/msgAssist.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.msg-server.example/api/msg/msgAssist.api",
				Params.msgAssist(userInfo != null ? userInfo.getUserId() : "", gpage,
						pagesize, System.currentTimeMillis()), parseHandler);
	}

	// 切换标签
	@OnRadioGroupCheckedChange({R.id.rg_msg})
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Selecting the like tab switches the pager and, on the first selection only, shows
		// loading and starts its refresh; the reply tab was already loaded in onCreate.
		switch (checkedId) {
		case R.id.rbtn_msg_1:
			viewpage.setCurrentItem(0);
			break;
		case R.id.rbtn_msg_3:
			viewpage.setCurrentItem(1);
			if(!msggoodInit){
				msggoodInit = true;
				msg_refresh_view_3.show(RefreshState.LOADING);
				msg_refresh_view_3.doRefresh();
			}
			break;
		}
	}

	@Override
	public boolean success(String type, Object objects) {
		// data[1] holds the parsed result object for the endpoint named by type.
		Object[] data = (Object[])objects;
		if (("http://www.msg-server.example/api/msg/msgReply.api").equals(type)) {
			// The adapter is created on the first successful reply load, so a null adapter in the
			// failure handlers means no reply page has ever loaded.
			if (replyAdapter == null) {
				replyAdapter = new MsgReplyAdapter(new ArrayList<MsgReply>(), this);
				lvReply.setAdapter(replyAdapter);
			}
			MsgReplyResult result = (MsgReplyResult)data[1];
			int total=result.getTotal();
			msg_refresh_view_1.refreshFinish(PullRefreshLayout.SUCCEED);
			// Page 1 means a pull-down refresh, so old items are replaced rather than appended to.
			if(rpage == 1){
				replyAdapter.getList().clear();
			}
			if(replyAdapter.getList() != null){
				replyAdapter.getList().addAll(result.getList());
			}
			if(total == 0){
				msg_refresh_view_1.show(RefreshState.EMPTY);
				lvReply.hideFooter();
			}else{
				// More pages are offered only when fewer items than total are shown and the last
				// page was full. E.g. total 45, pagesize 20: after page 1 the count is 20 and 20
				// items came, so mode ALL; page 3 brings 5 and the count reaches 45, so it is
				// pull-down only with the footer shown.
				if(replyAdapter.getCount() < total && result.getList().size() >= pagesize){
					msg_refresh_view_1.setMode(PullMode.ALL);
					lvReply.hideFooter();
				}else{
					msg_refresh_view_1.setMode(PullMode.PULL_DOWN);
					lvReply.showFooter();
				}
				msg_refresh_view_1.show(RefreshState.NORMAL);
			}
			replyAdapter.notifyDataSetChanged();
		} else if (("http://www.msg-server.example/api/msg/msgPrivate.api").equals(type)) {
			// Private-message results follow the same clear, append and mode rules as the reply
			// branch.
			ReplyResult result = (ReplyResult)data[1];
			int total=result.getTotal();
			msg_refresh_view_2.refreshFinish(PullRefreshLayout.SUCCEED);
			if(ppage == 1){
				privateAdapter.getList().clear();
			}
			if(privateAdapter.getList() != null){
				privateAdapter.getList().addAll(result.getList());
			}
			if(total == 0){
				msg_refresh_view_2.show(RefreshState.EMPTY);
			}else{
				if(privateAdapter.getCount() < total && result.getList().size() >= pagesize){
					msg_refresh_view_2.setMode(PullMode.ALL);
				}else{
					msg_refresh_view_2.setMode(PullMode.PULL_DOWN);
				}
				msg_refresh_view_2.show(RefreshState.NORMAL);
			}
			privateAdapter.notifyDataSetChanged();
		} else if (("http://www.msg-server.example/api/msg/msgAssist.api").equals(type)) {
			// Like results mirror the reply branch, using gpage and the like container and list.
			if (goodAdapter == null) {
				goodAdapter = new MsgGoodAdapter(new ArrayList<MsgReply>(), this);
				lvGood.setAdapter(goodAdapter);
			}
			MsgReplyResult result = (MsgReplyResult)data[1];
			int total=result.getTotal();
			msg_refresh_view_3.refreshFinish(PullRefreshLayout.SUCCEED);
			if(gpage == 1){
				goodAdapter.getList().clear();
			}
			if(goodAdapter.getList() != null){
				goodAdapter.getList().addAll(result.getList());
			}
			if(total == 0){
				msg_refresh_view_3.show(RefreshState.EMPTY);
				lvGood.hideFooter();
			}else{
				if(goodAdapter.getCount() < total && result.getList().size() >= pagesize){
					msg_refresh_view_3.setMode(PullMode.ALL);
					lvGood.hideFooter();
				}else{
					msg_refresh_view_3.setMode(PullMode.PULL_DOWN);
					lvGood.showFooter();
				}
				msg_refresh_view_3.show(RefreshState.NORMAL);
			}
			goodAdapter.notifyDataSetChanged();
		}
		return super.success(type, objects);
	}

	@Override
	public boolean dataFailure(String type, Object objects) {
		// data[1] is read as the error message text here.
		Object[] data = (Object[])objects;
		if(("http://www.msg-server.example/api/msg/msgReply.api").equals(type)){
			// A full error view replaces the list only if nothing has loaded yet; otherwise
			// existing items stay and only a toast appears.
			if(rpage == 1 && replyAdapter==null){
				msg_refresh_view_1.showError((String)data[1]);
			}
			msg_refresh_view_1.refreshFinish(PullRefreshLayout.FAIL);
			// Restores the page saved before the request, so the next load-more asks for the same
			// page again.
			rpage = old_rpage;
			ToastUtils.show(mContext, (String)data[1]);
		}else if(("http://www.msg-server.example/api/msg/msgAssist.api").equals(type)){
			if(gpage == 1 && goodAdapter==null){
				msg_refresh_view_3.showError((String)data[1]);
			}
			msg_refresh_view_3.refreshFinish(PullRefreshLayout.FAIL);
			gpage = old_gpage;
			ToastUtils.show(mContext, (String)data[1]);
		}
		return super.dataFailure(type, objects);
	}

	@Override
	public boolean failure(String type, Object objects) {
		// Network-level failures roll back the page the same way, but show the generic FAIL state
		// instead of a message, and no toast.
		if(("http://www.msg-server.example/api/msg/msgReply.api").equals(type)){
			if(rpage == 1 && replyAdapter==null){
				msg_refresh_view_1.show(RefreshState.FAIL);
			}
			msg_refresh_view_1.refreshFinish(PullRefreshLayout.FAIL);
			rpage = old_rpage;
		}else if(("http://www.msg-server.example/api/msg/msgAssist.api").equals(type)){
			if(gpage == 1 && goodAdapter==null){
				msg_refresh_view_3.show(RefreshState.FAIL);
			}
			msg_refresh_view_3.refreshFinish(PullRefreshLayout.FAIL);
			gpage = old_gpage;
		}
		return super.failure(type, objects);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Keeps the radio buttons in step with swipes; checking a button inside the RadioGroup
		// also fires onCheckedChanged, so swiping to page 1 can start the like tab's first load.
		switch (pos) {
		case 0:
			rbtn1.setChecked(true);
			rbtn2.setChecked(false);
			break;
		case 1:
			rbtn1.setChecked(false);
			rbtn2.setChecked(true);
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list that was clicked decides which adapter supplies the item, and position indexes
		// that adapter's list directly.
		MsgReply reply = parent==lvReply?replyAdapter.getList().get(position):goodAdapter.getList().get(position);
		Bundle bundle = null;
		// Type picks the target: 0 a post, 1 a special, 2 a found item, and other values open
		// nothing. Items from the reply list also carry the reply itself, and for types 1 and 2
		// they open the comment screen instead of the detail screen.
		switch (reply.getType()) {
		case 0:
			bundle = new Bundle();
			bundle.putString("postId", reply.getItem_id());
			if(parent==lvReply)
				bundle.putSerializable("reply", reply);
			ApplicationContext.showPostDetail(mContext, bundle);
			break;
		case 1:
			bundle = new Bundle();
			bundle.putString("specialId", reply.getItem_id());
			if(parent==lvReply) {
				bundle.putInt("type", 2);// 专题评论（CommentActivity 默认是发现）
				bundle.putString("userId", reply.getItem_main_user());
				bundle.putSerializable("reply", reply);
				ApplicationContext.showComment(mContext,bundle);
			}else
				ApplicationContext.showSpecialDetail(mContext, bundle);
			break;
		case 2:
			bundle = new Bundle();
			bundle.putString("foundId", reply.getItem_id());
			if(parent==lvReply) {
				bundle.putString("userId", reply.getItem_main_user());
				bundle.putSerializable("reply", reply);
				ApplicationContext.showComment(mContext, bundle);
			}else
				ApplicationContext.showFoundDetail(mContext, bundle);
			break;
		}
	}
}
