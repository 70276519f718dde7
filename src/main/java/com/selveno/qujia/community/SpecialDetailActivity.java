/*
 * Shows one article: a pull-to-refresh load fetches its details, then fills the author header, the
 * HTML body and a pager of recommended goods. Like, praise and follow buttons send toggle
 * requests. Their success handler does not touch `result`; it only calls sendReceiverMsg with the
 * new value, and `result` and the icons are updated in onStatusChange. `result` is null until the
 * first detail load succeeds, and the click and status handlers check it before use. After a
 * successful load, pulling is disabled; after a failed one, pull-down is re-enabled so the user
 * can retry.
 */
package com.selveno.qujia.community;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.SpecialRecommendAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.Recommend;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.SpecialDetailResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_special_detail)
public class SpecialDetailActivity extends LoginMonitorActivity{
	@ViewInject(R.id.iv_action_left)
	TextView tvLeft;
	
	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshLayout;
	
	@ViewInject(R.id.iv_user_head)
	ImageView ivUserHead;
	
	@ViewInject(R.id.tx_user_name)
	TextView txUserName;
	@ViewInject(R.id.iv_add)
	ImageView ivAdd;
	
	@ViewInject(R.id.tx_hot)
	TextView txHot;
	
	@ViewInject(R.id.tx_time)
	TextView txTime;
	
	@ViewInject(R.id.tx_title)
	TextView txTitle;
	
	@ViewInject(R.id.webview)
	WebView webView;
	
	@ViewInject(R.id.iv_like)
	ImageView ivLike;
	
	@ViewInject(R.id.iv_good)
	ImageView ivGood;
	
	@ViewInject(R.id.tx_commentCount)
	TextView txComment;
	
	@ViewInject(R.id.tx_hot1)
	TextView txHot1;
	
	@ViewInject(R.id.viewPager)
	ViewPager viewPager;
	
	@ViewInject(R.id.lltPoint)
	private LinearLayout lltPoint;
	
	/**
	 * Filled from the intent extras; when missing, onCreate finishes the activity at once.
	 */
	@BundleValue(type=BundleType.STRING)
	private String specialId;
	
	/**
	 * Null until the detail request succeeds; replaced on each successful reload.
	 */
	SpecialDetailResult result;
	private DisplayImageOptions headOption,imageOption;
	
	private UserInfo userInfo;
	private final int COMMONT_REQUEST = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvLeft.setText(R.string.activity_special_detail_title);
		tvLeft.setVisibility(View.VISIBLE);
		if(specialId==null) {
			finish();
		}else {
			initContent();
			
			// Only pull-down matters here; onLoadMore is left empty.
			refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
					specialDetail();
				}
				
				@Override
				public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				}

			});
			
			// The first load goes through the refresh layout, the same path a pull takes, with the
			// loading state shown meanwhile.
			refreshLayout.show(RefreshState.LOADING);
			refreshLayout.doRefresh();
		}
	}
	
	@Override
	public void onReload() {
		super.onReload();
		// Re-reads the user so a login or logout is reflected in the next request and in the
		// checks on userInfo.
		userInfo = ApplicationContext.getUserInfo(mContext);
		refreshLayout.doRefresh();
	}
	@Override
	public void initCreateValue() {
		super.initCreateValue();
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("specialId")){
			specialId = getIntent().getExtras().getString("specialId");
		}
	}
	
	public void initContent() {
		userInfo = ApplicationContext.getUserInfo(mContext);
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
		imageOption = ApplicationContext.options;
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示小竖条  
		webView.getSettings().setSupportZoom(false); //不支持缩放  
		webView.getSettings().setBuiltInZoomControls(false); //不使用原生缩放控件  
		// Together with wide viewport and overview mode, the page is laid out to fit the screen
		// width without zoom.
		webView.setInitialScale(100);//初始缩放比例100%  
		webView.setHorizontalScrollbarOverlay(false);//水平不显示小阴影  
	}
	
	private void setWebContent(String content) {
		// An empty body leaves whatever the WebView already shows.
		if(!TextUtils.isEmpty(content)){
			webView.loadDataWithBaseURL(null, content, "text/html",
					"utf-8", null);
		}
	}
	
	private void setUserInfo() {
		// The hot value fills a single-argument format string; both hot labels show the same text.
		txHot.setText(mContext.getString(R.string.degree_centigrade, result.getHot()));
		txHot1.setText(mContext.getString(R.string.degree_centigrade, result.getHot()));
		txTime.setText("发表于"+result.getTime());
		
		ImageLoader.getInstance().displayImage(result.getUserHead(),ivUserHead, headOption);
		txUserName.setText(result.getUsername());
		txTitle.setText(result.getTitle());
		// Caps the shown count: 150 becomes "99+", 42 stays "42".
		txComment.setText(result.getCommentCount()>99?"99+":(""+result.getCommentCount()));
		ivLike.setSelected(result.isLike());
		ivGood.setSelected(result.isAssist());
		// The follow button shows only when the viewer is not the author and does not already
		// follow them; a logged-out viewer sees it unless `isAttention` is true, and the author
		// never does.
		if(userInfo==null||!userInfo.getUserId().equals(result.getUserId())) {
			ivAdd.setVisibility(result.isAttention()?View.INVISIBLE:View.VISIBLE);
		}else {
			ivAdd.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setrRecommends(List<Recommend> recommends) {
		RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// Pager height is derived from the screen width with a 0.5 factor, applied before any
		// pages are added.
		parames.height = ApplicationContext.getImageHeight(WindowUtils.getWidth(mContext), 0.5f);
		viewPager.setLayoutParams(parames);
		
		if(recommends.size()>0){
			List<ImageView> lists = new ArrayList<ImageView>();

			int size = recommends.size();
			// One listener is shared by all pages; each page's Recommend is in its tag, and only
			// one with a product id opens the goods detail.
			View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Recommend recommend = (Recommend) view.getTag();
					if(recommend!=null&&recommend.getProductid()!=null){
						Bundle bundle = new Bundle();
						bundle.putString("goodId",recommend.getProductid());
						ApplicationContext.showGoodDetail(mContext, bundle);
					}
				}
			};
			
			ImageView imageView = null;
			for (Recommend recommend : recommends) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setTag(recommend);
				lists.add(imageView);
				imageView.setOnClickListener(clickListener);
			}
			
			// Cleared first so a reload does not stack a second row of dots.
			lltPoint.removeAllViews();
			// Dots appear only for two or more pages. Here selected=true means an inactive dot, so
			// all start selected and the first, the current page, is cleared.
			if (size > 1) {
				int padding = getResources().getDimensionPixelSize(
						R.dimen.activity_horizontal_spacing);
				for (int i = 0; i < size; i++) {
					imageView = new ImageView(mContext);
					imageView.setImageResource(R.drawable.point_guide);
					imageView.setSelected(true);
					imageView.setPadding(padding, padding, padding, padding);
					lltPoint.addView(imageView);
				}
				lltPoint.getChildAt(0).setSelected(false);
			}
			
			viewPager.setAdapter(new SpecialRecommendAdapter(lists));
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pos) {
					int size = lltPoint.getChildCount();
					for(int i=0;i<size;i++){
						// Example: moving to page 2 of 4 clears dot 2 and marks dots 0, 1 and 3
						// selected.
						lltPoint.getChildAt(i).setSelected(i==pos?false:true);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}else{
			// Hides the whole recommendation block when the list is empty.
			findViewById(R.id.llt_for_recommand).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 专题详情
	 */
	private void specialDetail() {
		BaseHandler parseHandler = new NormalHandler(SpecialDetailResult.class);
		// The detail handler takes the activity directly, while the toggle requests wrap it in
		// INetProxy.
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.app.example/api/special/specialDetail.api"));
		HttpUtils_2.post(mContext,"http://www.app.example/api/special/specialDetail.api", 
				Params.specialDetail(userInfo==null?"":userInfo.getUserId(), specialId),
				parseHandler);
	}
	
	/**
	 * 文章喜欢
	 */
	private void specialLike() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.app.example/api/special/specialLike.api"));
		HttpUtils_2.post(mContext, "http://www.app.example/api/special/specialLike.api",
						 Params.specialLike(userInfo!=null?userInfo.getUserId():"", specialId, result.isLike()?0:1), 
						 parseHandler);
	}
	
	/**
	 * 文章点赞
	 */
	private void specialAssist(){
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.app.example/api/special/specialAssist.api"));
		HttpUtils_2.post(mContext, "http://www.app.example/api/special/specialAssist.api",
						 Params.specialAssist(userInfo!=null?userInfo.getUserId():"", specialId, result.isAssist()?0:1), 
						 parseHandler);
	}
	
	/**
	 * 添加关注
	 */
	private void addAttention(){
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.app.example/api/user/userAttention.api"));
		HttpUtils_2.post(mContext, "http://www.app.example/api/user/userAttention.api", 
			Params.userAttention(userInfo==null?"":userInfo.getUserId(), result.getUserId(), result.isAttention()?0:1), 
			parseHandler);
	}
	
	@OnClick({
			R.id.iv_action_left,R.id.iv_action_right,
			R.id.iv_user_head,R.id.iv_add,
			R.id.lbtn_comment,R.id.lbtn_share,R.id.lbtn_like,R.id.lbtn_praise})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//返回
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.iv_action_right:
			clickListener.onClick(v);
			break;
		//专题跳到个人中心
		case R.id.iv_user_head:
			Bundle bundle = new Bundle();
			bundle.putString("userId", result.getUserId());
			ApplicationContext.showUserHome(mContext, bundle);
			break;
		//加关注
		case R.id.iv_add:
			// Following needs a login; without one, the login entry screen opens instead.
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
			} else {
				addAttention();
			}
			break;
		//评论
		case R.id.lbtn_comment:
			if(result!=null){
				Bundle cbundle = new Bundle();
				cbundle.putInt("type",2);
				cbundle.putString("specialId", specialId);
				cbundle.putString("userId",result.getUserId());
				ApplicationContext.showComment(mContext, cbundle);
			}
			break;
		//分享
		case R.id.lbtn_share:
			if(result!=null){
				// Stamps the id onto the result before passing it to the share screen as a
				// serializable object.
				result.setSpecialId(specialId);
				Bundle shareBundle = new Bundle();
				shareBundle.putInt("type", 5);
				shareBundle.putSerializable("object", result);
				ApplicationContext.showShare(mContext, shareBundle);
			}
			break;
		//喜欢
		case R.id.lbtn_like:
			if(result!=null){
				if (userInfo == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					specialLike();
				}
			}
			break;
		//赞
		case R.id.lbtn_praise:
			if(result!=null){
				if (userInfo == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					specialAssist();
				}
			}
			break;
		}
	}

	@Override
	public boolean success(String type, Object objects) {
		// For the detail request, data[1] holds the parsed SpecialDetailResult.
		Object[] data = (Object[]) objects;
		if("http://www.app.example/api/special/specialAssist.api".equals(type)){
			// Reads the state from before the toggle and broadcasts its inverse: if the article
			// was praised, 0 is sent. `result` changes only in onStatusChange.
			boolean isAssist = result.isAssist();
			sendReceiverMsg(OperateType.SPECIAL_ASSIST,specialId,isAssist?0:1);
		}else if("http://www.app.example/api/special/specialLike.api".equals(type)){
			boolean islike = result.isLike();
			sendReceiverMsg(OperateType.SPECIAL_LIKE,specialId,islike?0:1);
		}else if("http://www.app.example/api/special/specialDetail.api".equals(type)){
			result = (SpecialDetailResult) data[1];
			setUserInfo();
			
			// Only the first content item is rendered, and only when its type is 0, which is
			// treated as HTML.
			if(result.getContents().get(0).getType()==0){
				setWebContent(result.getContents().get(0).getContent());
			}
			
			if(result.getRecommends()!=null&&result.getRecommends().size()>0){
				setrRecommends(result.getRecommends());
				findViewById(R.id.llt_for_recommand).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.llt_for_recommand).setVisibility(View.GONE);
			}
			
			refreshLayout.refreshFinish(PullRefreshLayout.SUCCEED);
			refreshLayout.show(RefreshState.NORMAL);
			// Once loaded, pulling is turned off; onReload can still refresh through doRefresh.
			refreshLayout.setMode(PullMode.DISABLED);
		}else if("http://www.app.example/api/user/userAttention.api".equals(type)){
			boolean isAttention = result.isAttention();
			// The message is chosen from the state before the toggle, and the new 0/1 state is
			// broadcast for the author's id.
			ToastUtils.show(mContext,isAttention?R.string.fragment_found_attention_fail:R.string.fragment_found_attention_success);
			sendReceiverMsg(OperateType.USER_ATTENTION,result.getUserId(), isAttention?0:1);
		}
		return super.success(type, objects);
	}

	@Override
	public boolean dataFailure(String type, Object objects) {
		Object[] data = (Object[]) objects;
		if("http://www.app.example/api/special/specialDetail.api".equals(type)){
			refreshLayout.refreshFinish(PullRefreshLayout.FAIL);
			// data[1] carries the server's message, shown both in the error view and as a toast;
			// pull-down is re-enabled for a retry.
			refreshLayout.showError((String)data[1]);
			refreshLayout.setMode(PullMode.PULL_DOWN);
			ToastUtils.show(mContext, (String)data[1]);
		}
		return super.dataFailure(type, objects);
	}
	
	@Override
	public boolean failure(String type, Object objects) {
		if("http://www.app.example/api/special/specialDetail.api".equals(type)){
			refreshLayout.refreshFinish(PullRefreshLayout.FAIL);
			// A request failure shows the generic fail state with no server message.
			refreshLayout.show(RefreshState.FAIL);
			refreshLayout.setMode(PullMode.PULL_DOWN);
		}
		return super.failure(type, objects);
	}
	
	@Override
	public void onStatusChange(OperateType type, String operateId, int operate) {
		super.onStatusChange(type, operateId, operate);
		switch (type) {
		case SPECIAL_LIKE:
			//喜欢
			if(specialId.equals(operateId)&&result!=null&&userInfo!=null){
				result.setLike(operate==1?true:false);
				ivLike.setSelected(result.isLike());
			}
			break;
		case SPECIAL_ASSIST:
			//点赞
			if(specialId.equals(operateId)&&result!=null&&userInfo!=null){
				result.setAssist(operate==1?true:false);
				ivGood.setSelected(result.isAssist());
			}
			break;
		case USER_ATTENTION:
			//关注
			if(result!=null&&userInfo!=null&&result.getUserId().equals(operateId)){
				result.setAttention(operate==1?true:false);
				ivAdd.setVisibility(result.isAttention()?View.INVISIBLE:View.VISIBLE);
			}
			break;
		case SPECIAL_COMMENT:
			if(specialId.equals(operateId)){
				// For comments, operate carries the new comment count, not a 0/1 flag, and gets
				// the same 99+ cap.
				result.setCommentCount(operate);
				txComment.setText(result.getCommentCount()>99?"99+":(""+result.getCommentCount()));
			}
			break;
		default:
			break;
		}
	}
}
