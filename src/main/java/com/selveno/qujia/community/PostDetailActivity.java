/*
 * Shows one community post with its author header, images, like avatars and a paged comment list,
 * and lets the user comment, reply, like, share and report it. onCreate puts the header layout
 * above the comment list and calls postDetail. Each request registers its endpoint address as the
 * type key, so start, success, failure and dataFailure branch on that string. A detail result
 * fills the header through setContent. Comment pages are tracked by page and oldPage. Like changes
 * come back through onStatusChange as a broadcast.
 */
package com.selveno.qujia.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.KeyBoardUtils;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.CommentAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.Assist;
import com.selveno.qujia.common.model.MsgReply;
import com.selveno.qujia.common.model.Reply;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.CommentResult;
import com.selveno.qujia.common.result.PostDetailResult;
import com.selveno.qujia.common.views.CircleImageView;
import com.selveno.qujia.common.views.FloatActionListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.utils.InjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: PostDetailActivity.java
 * @Package com.selveno.qujia.community
 * @Description: 糗事详情
 */
@ContentView(R.layout.activity_community_model_detail)
public class PostDetailActivity extends LoginMonitorActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    // 这下面的都是空间定义
    @ViewInject(R.id.list_comment)
    FloatActionListView listComment;

    @ViewInject(R.id.refresh_view)
    PullRefreshLayout refreshView;

    @ViewInject(R.id.llt_community_model_top)
    LinearLayout lltTop;

    @ViewInject(R.id.edt_content)
    EditText edtContent;

    /**
     * Filled from the launching bundle by the annotation, and again by initCreateValue from the
     * "postId" extra when one is present.
     */
    @BundleValue(type = BundleType.STRING)
    private String postId;// 帖子Id

    /**
     * Starts at -1 and is replaced by the reply count from each detail or comment-list response;
     * it is the value broadcast with POST_COMMENT.
     */
    @BundleValue(type=BundleType.INTEGER)
    private int total = -1;// 评论总数

    /**
     * Turns true after the first detail response succeeds. From then on, pull-down reloads only
     * the comment list.
     */
    private boolean isInitDetail = false;// 查询过话题

    /**
     * Header view holder whose annotated fields are bound to the inflated head layout in onCreate.
     */
    ViewHead viewHolder = new ViewHead(); // 帖子信息。头部信息。

    MsgReply reply;// 消息中要回复的评论

    private DisplayImageOptions headOption;

    /**
     * 1-based reason chosen in the report grid (grid position + 1), or -1 when none is chosen; it
     * is sent as-is with the report request.
     */
    private int clickPos = -1;// 被点击的item

    private UserInfo user = null;// 登录用户信息

    private PopupWindow reportWindow;// 举报
    
    /**
     * Number of like avatars that fit across the avatar row. setContent works it out from the
     * row's measured width.
     */
    private int maxCount;//能放头像的数量

    private PostDetailResult result = null;// 返回结果

    private CommentAdapter commentAdapter = null;// 评论适配器

    /**
     * Page of comments to request next. oldPage keeps the value from before a refresh or load-more
     * changed it, so a failed request can roll back.
     */
    private int page = 1;// 页数
    private int oldPage = 1;// 备份原始页数
    private int pagesize = 20;// 每页个数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, so the bundle-annotated fields and the injected views are
        // ready before they are used below.
        super.onCreate(savedInstanceState);
        // 注入头部WindowView
        View head = LayoutInflater.from(mContext).inflate(
                R.layout.p_community_model_detail_head, null, true);
        // Binds the ViewHead fields to views inside the inflated header, which is not yet attached
        // to the list.
        InjectUtils.inject(viewHolder, head);
        reply = (MsgReply) getIntent().getSerializableExtra("reply");
        headOption = ImageLoaderConfig
                .getOptions(R.drawable.icon_user_default_head);
        // 没有回到帖子id则结束
        if (postId == null) {
            finish();
        }
        // 获得登录用户信息
        user = ApplicationContext.getUserInfo(mContext);

        // 上拉加载/下拉刷新
        refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                // Once the detail has loaded, pull-down resets to page 1 and refetches only
                // comments. Before that, it retries the full detail request.
                if (isInitDetail) {
                    // 已经查询过详情则重新查询评论
                    oldPage = page;
                    page = 1;
                    postCommentList();
                } else {
                    postDetail();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                // oldPage is saved before the increment so failure or dataFailure can restore it
                // if this page does not arrive.
                oldPage = page;
                page++;
                // 底部加载更多，查询评论接口
                postCommentList();
            }
        });

        // 右上角弹出菜单数据
        data = getResources().getStringArray(
                R.array.activity_comment_item_detail_pop_window); // 列表数据
        findViewById(R.id.iv_action_right2).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_action_right2))
                .setImageResource(R.drawable.btn_action_top_share);
        ((TextView) findViewById(R.id.iv_action_left))
                .setText(R.string.activity_comment_item_detail_title);
        // 屏蔽点击事件
        lltTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 设置悬浮按钮
        listComment.setFloatView(findViewById(R.id.iv_comment));
        // 添加头部
        listComment.addHeaderView(head, null, false);
        commentAdapter = new CommentAdapter(new ArrayList<Reply>(), null, this);
        listComment.setAdapter(commentAdapter);
        listComment.setOnItemClickListener(this);
        // Shows the loading state while the first detail request is in flight; success or failure
        // later replaces it.
        refreshView.show(RefreshState.LOADING);
        postDetail();
    }

    /**
     * 初始化查询条件
     */
    @Override
    public void initCreateValue() {
        super.initCreateValue();

        // Reads the post id straight from the intent extras in case the annotation-based injection
        // did not supply it.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("postId")) {
                postId = getIntent().getExtras().getString("postId");
            }
        }
    }
    /**
     * 加载内容
     */
    private void setContent() {
        if (result != null) {
            viewHolder.cirHead.setOnClickListener(this);
            commentAdapter
                    .setMainId(result.isAnonymity() ? null : result.getUserId());
            if (result.isAnonymity()) {
                viewHolder.cirHead
                        .setImageResource(R.drawable.icon_user_default_head);
            } else {
                ImageLoader.getInstance().displayImage(result.getUserHead(),
                        viewHolder.cirHead, headOption);
            }

            // Anonymous posts show the default avatar, a placeholder name and an invisible level
            // badge instead of the author's data.
            viewHolder.tvItemUserName.setText(result.isAnonymity() ? getString(R.string.activity_post_list_anonymity) : result.getUsername());
            viewHolder.tvItemLevel.setText("Level " + result.getUserGrade());
            // The level badge is put in the selected state only when the sex value is 1.
            viewHolder.tvItemLevel.setSelected(result.getUserSex() == 1);
            viewHolder.tvItemLevel.setVisibility(result.isAnonymity() ? View.INVISIBLE
                    : View.VISIBLE);
            String time = TimeUtils.formatMillisTo(result.getTime(),
                    "yyyy-MM-dd HH:mm:ss");
            viewHolder.tvData.setText(time);
            viewHolder.tvTitle.setText(result.getPostName());
            // The title view collapses when the post has no title.
            viewHolder.tvTitle.setVisibility(TextUtils.isEmpty(result
                    .getPostName())?View.GONE:View.VISIBLE);
            viewHolder.txAssist.setOnClickListener(this);
            // Only the first content block is used: its images fill lltImages and its text fills
            // the content view. If there is no block, both are hidden.
            if(result.getContents()!=null&&result.getContents().size()>0){
            	if(result.getContents().get(0).getImages()!=null&&result.getContents().get(0).getImages().size()>0){
            		LinearLayout lltImages = (LinearLayout) findViewById(R.id.lltImages);
            		// Old image rows are cleared first, so a repeated detail load does not add the
            		// images twice.
            		lltImages.removeAllViews();
            		for (int i = 0; i < result.getContents().get(0).getImages().size(); i++) {
            			 View view = LayoutInflater.from(mContext).inflate(R.layout.p_post_image_item, null, false);
                         ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic);
                         ImageLoader.getInstance().displayImage(result.getContents().get(0).getImages().get(i), imageView, ApplicationContext.options, new SimpleImageLoadingListener(){
                             @Override
                             public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                 super.onLoadingComplete(imageUri, view, loadedImage);
                                 ImageView imageView = (ImageView) view;
                                 ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                 // Scales the height to the screen width while keeping the image's
                                 // aspect ratio. Example: screen width 1080 and a 600x400 bitmap
                                 // give 1080*400/600 = 720 px.
                                 layoutParams.height = (int) (1.0f * WindowUtils.getWidth(mContext) * loadedImage.getHeight() / loadedImage.getWidth());
                                 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                             }
                         });
                         
                         LinearLayout.LayoutParams lltParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                         lltImages.addView(view, lltParams);
    				}
            	}else{
                	findViewById(R.id.lltImages).setVisibility(View.GONE);
                }
            	if(!TextUtils.isEmpty(result.getContents().get(0).getText())){
            		viewHolder.tvItemContent.setText(result.getContents().get(0).getText());
            	}else{
            		viewHolder.tvItemContent.setVisibility(View.GONE);
            	}
            }else{
            	viewHolder.tvItemContent.setVisibility(View.GONE);
            	findViewById(R.id.lltImages).setVisibility(View.GONE);
            }
            
            viewHolder.txAssist.setText(result.getAssistCount() + "");
            viewHolder.lltAssists.removeAllViews();//首先移除所有子View
            // The row width comes from the last measure pass. If the row has not been measured
            // yet, this is 0 and no avatars fit.
            int assistsWidth =viewHolder.lltAssists.getMeasuredWidth();
            
            // One avatar slot is the avatar width plus its padding.
            int headWidth = getResources().getDimensionPixelSize(R.dimen.activity_community_item_detail_other_head_width)+getResources().getDimensionPixelSize(R.dimen.activity_home_head_padding);// 单个头像宽度
            
            // Example: a 700 px row with 70 px slots gives maxCount 10.
            maxCount=assistsWidth/headWidth;
            
            // One slot less than what fits is filled here, so the 700/70 example shows at most 9
            // avatars.
            int maxSize=maxCount-1;
            if (result.getAssists() != null) {
            	List<Assist> assists=result.getAssists();
                int i = assists.size() > maxSize ? maxSize
                        : assists.size();
                for (int j = 0; j < i; j++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.p_assists_item, null);
                    CircleImageView ivHead = (CircleImageView) view.findViewById(R.id.iv_head);
                    // Each avatar is tagged with its user id. onStatusChange finds the current
                    // user's avatar by this tag when a like is removed.
                    view.setTag(assists.get(j).getUserId());
                    ImageLoader.getInstance().displayImage(assists.get(j).getUserHead(), ivHead, headOption);
                    viewHolder.lltAssists.addView(view);
                }
            }
            viewHolder.tvReplyCount.setText(mContext.getString(
                    R.string.activity_comment_item_detail_reply_count,
                    result.getReplyCount()));
            // 加载详情中附带的评论
            if (result.getReply() != null && commentAdapter.getList() != null) {
                // On page 1 the embedded comments replace the list; on later pages they are
                // appended.
                if (page == 1)
                    commentAdapter.getList().clear();
                commentAdapter.getList().addAll(result.getReply());
            }

            // Shadows the field; only this local reply count is compared with the adapter size
            // below.
            int total = result.getReplyCount();
            refreshView.show(RefreshState.NORMAL);
            if (commentAdapter.getCount() > 0) {
            	// When every reply is loaded, only pull-down stays enabled and the end footer
            	// shows. Example: reply count 20 with 20 loaded gives PULL_DOWN; reply count 45
            	// with 20 loaded gives ALL, which allows load-more.
            	if(commentAdapter.getCount()>=total){
            		refreshView.setMode(PullMode.PULL_DOWN);
                    listComment.showFooter();
            	}else{
            		refreshView.setMode(PullMode.ALL);
                    listComment.hideFooter();
            	}
                viewHolder.lltNopost.setVisibility(View.GONE);
            } else {
            	viewHolder.lltNopost.setVisibility(View.VISIBLE);
                listComment.hideFooter();
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 举报帖子
     */
    private void communityReport() {
        // BoolHandler with an INetProxy wrapper. success shows a toast when the report is
        // accepted.
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(
                new INetProxy(mContext, this), "http://www.api-host.example/api/community/communityReport.api"));
        HttpUtils_2.post(
                mContext,
                "http://www.api-host.example/api/community/communityReport.api",
                Params.communityReport(user.getUserId(), postId, clickPos),
                parseHandler);
    }

    /**
     * 查询帖子详情
     */
    private void postDetail() {
        // The reply is parsed into a PostDetailResult; success reads it from index 1 of the data
        // array.
        BaseHandler parseHandler = new NormalHandler(PostDetailResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://www.api-host.example/api/community/postDetail.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/community/postDetail.api",
                Params.postDetail(user == null ? "" : user.getUserId(), postId,true,pagesize),
                parseHandler);
    }

    /**
     * 回复帖子（评论）
     */
    private void communityComment(String content, String replyId) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(
                new INetProxy(mContext, this), "http://www.api-host.example/api/community/communityComment.api"));
        HttpUtils_2.post(
                mContext,
                "http://www.api-host.example/api/community/communityComment.api",
                Params.communityComment(user.getUserId(), postId, content,
                        replyId), parseHandler);
    }
    
    /**
     * 查询糗事评论列表
     */
    private void postCommentList() {
        // The reply is parsed into a CommentResult holding the reply list and a total.
        BaseHandler parseHandler = new NormalHandler(CommentResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://www.api-host.example/api/community/postCommentList.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/community/postCommentList.api",
                Params.postCommentList(user == null ? "" : user.getUserId(), postId, page, pagesize),
                parseHandler);
    }
    
    /**
     * 赞/取消赞
     */
    private void communityAssist() {
    	// Type 0 asks the server to remove the like and 1 to add it, based on the like state
    	// currently held in result.
    	int type;
    	
    	if(result.isAssist()){
    		type=0;
    	}else{
    		type=1;
    	}
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),"http://www.api-host.example/api/community/communityAssist.api"));
        // result must be non-null here. tx_assist is in the header, which setContent only wires up
        // after a detail response arrives.
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/community/communityAssist.api", Params.communityAssist(user == null ? "" : user.getUserId(), postId, type), parseHandler);
    }
    
    /**
     * The annotation binds the listed ids to this method, which hands the click to the base class.
     * Header, report and comment-avatar clicks arrive through listeners set in code.
     */
    @Override
    @OnClick({R.id.iv_action_left, R.id.iv_action_right, R.id.iv_action_right2,
            R.id.iv_comment, R.id.v_close, R.id.tx_send })
    public void onClick(View v) {
        super.onClick(v);
    }
    
    /**
     * Handles every click by view id after the base class's delayed dispatch.
     */
    @Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
			case R.id.iv_action_left:
				// 顶部左侧返回按钮
				finish();
				break;
			case R.id.iv_action_right:
				// 顶部右侧举报按钮
				clickListener.onClick(v);
				break;
			case R.id.iv_action_right2:
				// 顶部右侧分享按钮
				if (result != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					result.setPostId(postId);
					bundle.putSerializable("object", result);
					ApplicationContext.showShare(mContext, bundle);
				}
				break;
			case R.id.iv_comment:
				// 输入评论悬浮按钮
				if (user == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					// A fresh comment clears any reply target: the hint goes back to the default
					// and the tag to null.
					edtContent.setHint(R.string.activity_post_detail_say_something);
					edtContent.setTag(null);
					lltTop.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.v_close:
				// 评论输入经输入评论框弹出时，点击界面关闭键盘
				edtContent.setText("");
				lltTop.setVisibility(View.GONE);
				KeyBoardUtils.hideKeyBoard(this);
				break;
			case R.id.tx_send:
				// 评论输入时，输入框右侧发布按钮
				String content = edtContent.getText().toString();
				if (TextUtils.isEmpty(content)) {
					ToastUtils.show(mContext,R.string.activity_post_detail_comment_is_null);
					break;
				}
				edtContent.setText("");
				KeyBoardUtils.hideKeyBoard(this);
				lltTop.setVisibility(View.GONE);
	            // The input's tag holds the reply target. It is a Reply after tapping a comment, a
	            // String id after opening from a message, and null for a plain comment. Clearing
	            // the text leaves the tag unchanged.
	            Object replyObj=edtContent.getTag();
	            String replyId=null;
	            if(replyObj instanceof Reply){
	            	replyId=((Reply)replyObj).getReplyId();
	            }else if(replyObj instanceof String){
	            	replyId=((String)replyObj);
	            }
	    	    // With no target an empty string is sent, so the request always carries a reply id
	    	    // value.
	    	    if(replyId==null){
	    	    	communityComment(content, "");
	    	    }else{
	    	    	communityComment(content, replyId);
	    	    }
				break;
			case R.id.btn_cancel:
				// 举报弹窗上的取消按钮
				if (reportWindow != null) {
					reportWindow.dismiss();
					reportWindow = null;
				}
				break;
			// Comment avatars carry their Reply as the tag, which supplies the user id and the
			// follow state for the profile screen.
			case R.id.iv_head:
				//评论头像点击
				Reply replyPost = (Reply) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("userId", replyPost.getUserId());
				bundle.putBoolean("isAttention", replyPost.isAttention());// 查看是否关注该用户，true则已关注，false则关注
				ApplicationContext.showUserHome(mContext, bundle);
				break;
			case R.id.cirHead:
				//糗事头像
				if(result!=null&&!result.isAnonymity()){
					Bundle fastPostUserBundle = new Bundle();
					fastPostUserBundle.putString("userId", result.getUserId());
					ApplicationContext.showUserHome(mContext, fastPostUserBundle);
				}
				break;
			case R.id.tx_assist:
				//话题点赞
				if (user == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					communityAssist();
				}
				break;
			case R.id.btn_sure:
				// 举报弹窗上的确定按钮
				if (reportWindow != null) {
					reportWindow.dismiss();
					reportWindow = null;
				}
				if (user == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					communityReport();
				}
				break;
			default:
				break;
		}
	}

    /**
     * Dismisses the report popup, if it is showing, before the activity finishes, and drops the
     * reference.
     */
    @Override
    public void finish() {
        if (reportWindow != null && reportWindow.isShowing()) {
            reportWindow.dismiss();
        }
        reportWindow = null;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back always goes through finish(), so the popup cleanup runs, and returns true to
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * After a login state change, the user is re-read and the screen resets to a first load.
     * isInitDetail false makes doRefresh's onRefresh call postDetail again.
     */
    @Override
    public void onReload() {
        super.onReload();
        user = ApplicationContext.getUserInfo(mContext);
        isInitDetail = false;
        page = 1;
        oldPage = 1;
        refreshView.show(RefreshState.LOADING);
        refreshView.doRefresh();
    }

    /**
     * Menu item at position 2 opens the report window for logged-in users, with the reason reset
     * to -1 until one is tapped; guests are sent to login.
     */
    @Override
    protected boolean otherPopItem(View view, int position) {
        if (position == 2) {// 举报
            if (user == null) {
                ApplicationContext.showPreLogin(mContext);
            } else {
                reportWindow = showReportWindow(mContext, view);
                clickPos = -1;
            }
        }
        return super.otherPopItem(view, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The report grid and the comment list share this listener, so they are told apart by
        // parent id.
        if (parent.getId() == R.id.lv_report) {// 举报窗口点击事件
            clickPos = position + 1;
        } else if (parent.getId() == R.id.list_comment) {// 列表评论点击事件
            // Subtracts the header row. Example: tapping the first comment reports position 1,
            // which becomes index 0.
            position = position - 1;
            if (user == null) {
                ApplicationContext.showPreLogin(mContext);
            } else {
                lltTop.setVisibility(View.VISIBLE);
                if (commentAdapter.getList() != null
                        && commentAdapter.getList().size() > 0) {
                    Reply reply = commentAdapter.getList().get(position);
                    // Replying to another user's comment prefills @name and stores the Reply as
                    // the tag. Tapping your own comment falls back to a plain comment.
                    if (!user.getUserId().equals(reply.getUserId())) {
                        edtContent.setHint("@" + reply.getUsername());
                        edtContent.setTag(reply);
                    }else{
                    	edtContent.setHint(R.string.activity_post_detail_say_something);
                    	edtContent.setTag(null);
                    }
                }
            }
        }

    }

    /**
     * @Title: showReportWindow
     * @Description: 举报
     */
    public PopupWindow showReportWindow(Context context, View parent) {
        String[] data = context.getResources().getStringArray(
                R.array.activity_comment_item_detail_reason); // 列表数据
        View view = LayoutInflater.from(context).inflate(
                R.layout.p_report_popwindow, null); // 加载布局
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);// 创建窗口
        
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.activity_home_right_pop_window_item_height);
        GridView listView = (GridView) view.findViewById(R.id.lv_report);
        // The grid height is the number of reasons times one item height. Example: 5 reasons at 48
        // px gives 240 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,data.length*itemHeight); 
        listView.setLayoutParams(lp);
        listView.setOnItemClickListener(this);
        
        List<HashMap<String, String>> listHashMap = new ArrayList<HashMap<String, String>>();
        for (String item : data) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", item);
            listHashMap.add(map);
        }
        listView.setAdapter(new SimpleAdapter(mContext, listHashMap,
                R.layout.p_pop_window_right_item, new String[] { "name" },
                new int[] { android.R.id.text1 }));

        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context
                .getResources().getColor(R.color.translucent)));
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0); // 控制位置
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Dismissing the popup in any way restores full window opacity, undoing the dimming
        // applied below.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);// 透明度

        popupWindow.update(); // 刷新

        return popupWindow;
    }

    /**
     * Sets the activity window's alpha; 0.5 dims it behind the report popup and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0~1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean start(String type, Object objects) {
        // For the like request this returns true without calling the superclass start handling;
        // other requests go through it.
        if ("http://www.api-host.example/api/community/communityAssist.api".equals(type)) {
            return true;
        }
        return super.start(type, objects);
    }

    @Override
    public boolean success(String type, Object objects) {
        // Response payloads come as an Object array with the parsed result at index 1.
        Object[] data = (Object[]) objects;
        if ("http://www.api-host.example/api/community/postDetail.api".equals(type)) {
            result = (PostDetailResult) data[1];
            // 1 表示刷新成功
            if(!isInitDetail){
            	refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
            }

            if (reply != null) {
            	lltTop.setVisibility(View.VISIBLE);
                // The message reply target is compared by user id. Replying to yourself opens the
                // plain comment input instead of an @name.
                if (!user.getUserId().equals(reply.getReplyUserId())) {
                    edtContent.setHint("@" + reply.getReplyUserName());
                    edtContent.setTag(reply.getReplyId());
                }else{
                	edtContent.setHint(R.string.activity_post_detail_say_something);
                	edtContent.setTag(null);
                }
                reply=null;
            }
            isInitDetail = true;
            // The reply count is stored before setContent and broadcast afterwards, so other
            // screens get the current count for this post.
            total=result.getReplyCount();
            setContent();
            sendReceiverMsg(OperateType.POST_COMMENT, postId,total);
        } else if ("http://www.api-host.example/api/community/communityReport.api".equals(type)) {
            ToastUtils.show(mContext, R.string.activity_post_detail_report_success);
        } else if ("http://www.api-host.example/api/community/communityComment.api".equals(type)) {
            // 跳转到评论列表第一条
            listComment.setSelection(0);
            refreshView.doRefresh();

        } else if ("http://www.api-host.example/api/community/postCommentList.api".equals(type)) {
            // Shadows the PostDetailResult field; only this comment page is read in this branch.
            CommentResult result = (CommentResult) data[1];
            total=result.getTotal();
            viewHolder.tvReplyCount.setText(mContext.getString(R.string.activity_comment_item_detail_reply_count, total));
            if (result.getReplys() != null && commentAdapter.getList() != null) {
                if (page == 1)
                    commentAdapter.getList().clear();
                commentAdapter.getList().addAll(result.getReplys());
            }
            refreshView.show(RefreshState.NORMAL);
            if (commentAdapter.getCount() > 0) {
            	// Load-more stops when every reply is loaded, or when the page is null or shorter
            	// than pagesize. Example: total 45, pagesize 20: pages of 20, 20 and 5 leave 45
            	// loaded and switch to PULL_DOWN.
            	if(commentAdapter.getCount()>=total||result.getReplys()==null||result.getReplys().size()<pagesize){
            		refreshView.setMode(PullMode.PULL_DOWN);
                    listComment.showFooter();
            	}else{
            	    listComment.hideFooter();
                	refreshView.setMode(PullMode.ALL);
            	}
                viewHolder.lltNopost.setVisibility(View.GONE);
            } else {
                viewHolder.lltNopost.setVisibility(View.VISIBLE);
            }
            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
            commentAdapter.notifyDataSetChanged();
            sendReceiverMsg(OperateType.POST_COMMENT,postId,total);
        }else if("http://www.api-host.example/api/community/communityAssist.api".equals(type)){
        	// result still holds the old like state at this point, so sending 0 when it was liked
        	// and 1 when not reports the new state. onStatusChange then applies it.
        	boolean isAssist=result.isAssist();
            sendReceiverMsg(OperateType.POST_ASSIST,postId,isAssist?0:1);
        }
        return super.success(type, objects);
    }

    @Override
    public boolean failure(String type, Object objects) {
        // A failed detail load ends the first refresh gesture and shows the failed state.
        if ("http://www.api-host.example/api/community/postDetail.api".equals(type)) {
            // 2 表示刷新失败
            if(!isInitDetail){
                refreshView.refreshFinish(PullRefreshLayout.FAIL);
            }
            refreshView.show(RefreshState.FAIL);
        }else if("http://www.api-host.example/api/community/postCommentList.api".equals(type)){
            // A failed comment page rolls page back to its value before the refresh or load-more,
            // so the next try asks for the same page.
            page=oldPage;
            refreshView.show(RefreshState.NORMAL);
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.failure(type, objects);
    }

    @Override
    public boolean dataFailure(String type, Object objects) {
        Object[] data = (Object[]) objects;
        // Index 1 holds the server's message string, shown as a toast when it is not empty.
        if (!TextUtils.isEmpty((String) data[1])) {
            ToastUtils.show(mContext, (String) data[1]);
        }
        if ("http://www.api-host.example/api/community/postDetail.api".equals(type)) {
            if(!isInitDetail){
                refreshView.refreshFinish(PullRefreshLayout.FAIL);
            }
            // A rejected detail request shows the server message in the refresh layout's error
            // view.
            refreshView.showError((String) data[1]);
        }else if("http://www.api-host.example/api/community/postCommentList.api".equals(type)){
            page=oldPage;
            refreshView.show(RefreshState.NORMAL);
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.dataFailure(type, objects);
    }

    /**
     * Applies a like change broadcast for this post: it flips the like flag, adjusts the count by
     * one, and adds or animates away the user's avatar. Example: 5 likes, not liked, value 1 gives
     * liked with 6 likes and the user's avatar added with the add animation.
     */
    @Override
    public void onStatusChange(OperateType type, String operateId, int value) {
        super.onStatusChange(type, operateId, value);
        switch (type) {
        case POST_ASSIST:
            // Ignores broadcasts for other posts, and any broadcast before login or before the
            // detail has loaded.
            if (postId.equals(operateId) && user != null && result != null) {
                result.setAssist(value == 1);
                result.setAssistCount(result.isAssist() ? result.getAssistCount() + 1 : result.getAssistCount() - 1);
                viewHolder.txAssist.setText(result.getAssistCount() + "");
                if (result.isAssist()) {
                    final View view = LayoutInflater.from(mContext).inflate(R.layout.p_assists_item, null);
                    CircleImageView ivHead = (CircleImageView) view.findViewById(R.id.iv_head);
                    viewHolder.lltAssists.addView(view);
                    ImageLoader.getInstance().displayImage(user.getHead(), ivHead, headOption);
                    view.setTag(user.getUserId());
                    view.clearAnimation();
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.add_assist));
                } else {
                    View view = null;
                    int count=viewHolder.lltAssists.getChildCount();
                    // Finds the current user's avatar by the user-id tag set when avatars are
                    // added.
                    for(int i=0;i<count;i++){
                        String tag=(String) viewHolder.lltAssists.getChildAt(i).getTag();
                        if(tag!=null&&tag.equals(user.getUserId())){
                            view=viewHolder.lltAssists.getChildAt(i);
                            break;
                        }
                    }
                    if (view != null) {
                        view.clearAnimation();
                        AnimationSet animationSet=(AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.cancel_assist);
                        view.startAnimation(animationSet);
                        final View finalView=view;
                        viewHolder.lltAssists.removeView(finalView);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // When the cancel animation ends, a message carrying the view is
                                // posted and removes it from the avatar row 100 ms later.
                                Message message=Message.obtain();
                                message.what=0;
                                message.obj=finalView;
                                animEndHandler.sendMessageDelayed(message, 100);
                            }
                        });
                    }
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Main-thread handler whose messages carry a view in obj and remove it from the like avatar
     * row.
     */
    private Handler animEndHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View view=(View)msg.obj;
            viewHolder.lltAssists.removeView(view);
        };
    };

    /**
     * Holder for the header views, filled by InjectUtils from the head layout inflated in
     * onCreate.
     */
    private class ViewHead {

        @ViewInject(R.id.cirHead)
        CircleImageView cirHead;// 头像
        @ViewInject(R.id.tv_item_username)
        TextView tvItemUserName;// 用户名
        @ViewInject(R.id.tv_item_level)
        TextView tvItemLevel;// 用户等级
        @ViewInject(R.id.tv_date)
        TextView tvData;// 日期
        @ViewInject(R.id.tv_item_content)
        TextView tvItemContent;// 内容
        @ViewInject(R.id.tx_assist)
        TextView txAssist;// 赞数
        @ViewInject(R.id.tv_title)
        TextView tvTitle;// 标题
        @ViewInject(R.id.llt_assists)
        LinearLayout lltAssists;// 点赞头像列表
        @ViewInject(R.id.tv_reply_count)
        TextView tvReplyCount;// 回复数
        @ViewInject(R.id.llt_nopost)
        LinearLayout lltNopost;// 没有评论时提示信息
    }
	
}
