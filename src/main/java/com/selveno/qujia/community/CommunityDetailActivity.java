/*
 * Shows one community's posts in two swipeable tabs, a newest list and an essence list, each in a
 * pull-to-refresh layout with its own page counters and adapter. Refresh and load-more gestures
 * call communityPostList with a sort type. The response comes back through success, dataFailure or
 * failure under a tag made of the endpoint plus that type, so each tab's result lands in its own
 * list. Like, encourage and follow requests keep the tapped post in the post field, and on success
 * they broadcast the new state, which onStatusChange applies to matching posts in both lists.
 */
package com.selveno.qujia.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.CommunityDetailAdapter;
import com.selveno.qujia.common.adapter.ViewPageAdapter;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.Community;
import com.selveno.qujia.common.model.Post;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.CommunityPostListResult;
import com.selveno.qujia.common.views.FloatActionListView;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 社区详情
 */
@ContentView(R.layout.activity_community_detail)
public class CommunityDetailActivity extends LoginMonitorActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Filled from the launching intent's extras under the key "communityId" (see initCreateValue).
     * It is sent with every post-list request and handed to the publish screen.
     */
    @BundleValue(type = BundleType.STRING)
    private String communityId;
    /**
     * Newest-tab list, created in setViewpageContent from the first pager page. It must exist
     * before onCreate adds its header and footer.
     */
    FloatActionListView lvDetail;
    NotMoreListView lvEssence;
    /**
     * Pull layout of the essence tab; its listener drives essence_page and calls
     * communityPostList(1).
     */
    PullRefreshLayout refreshEssence;
    /**
     * Pull layout of the newest tab; onCreate triggers its first refresh, which loads page 1 of
     * type 0.
     */
    PullRefreshLayout refreshView;

    /**
     * Request code passed to the publish screen; onActivityResult only reloads when a result
     * arrives with this code and RESULT_OK.
     */
    private final int PUBLISH_POST_REQUEST = 1;

    private Community community = null;
    /**
     * Page size sent with each request. It is also the threshold for deciding whether another page
     * may exist: a batch shorter than this ends load-more.
     */
    private int pagesize = 10;
    /**
     * Header of the newest list, showing the community cover, name, description and rules; it is
     * removed when a response carries no community.
     */
    private View header;
    /** 精华列表的头部（一个 View 只能放在一个列表里） */
    private View essenceHeader;

    /**
     * Current and previous page of the newest tab. The gesture handlers save the old value before
     * changing the page, and both failure callbacks restore it, so a failed load-more from page 3
     * to 4 falls back to 3.
     */
    private int all_page = 1;
    private int all_old_page = 1;
    /**
     * Same pair for the essence tab, managed by refreshEssence and the failure callbacks in the
     * same way.
     */
    private int essence_page = 1;
    private int essence_old_page = 1;
    /**
     * Both adapters stay null until the first successful response for their tab, and the failure
     * callbacks use that null to tell a never-loaded tab from one that already shows data.
     */
    private CommunityDetailAdapter cAdapter = null;
    private CommunityDetailAdapter essenceAdater = null;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvDes;
    private TextView tvRules;
    /**
     * Post most recently acted on by like, encourage, follow or share. success reads it to decide
     * which state to broadcast, so it must be set before the matching request is sent.
     */
    private Post post;
    private UserInfo userInfo;
    /**
     * Whether each tab has been loaded. The newest tab starts true because onCreate loads it; the
     * essence tab loads on its first selection in onCheckedChanged. Clearing a flag makes the next
     * selection of that tab reload it.
     */
    private boolean isLeftInit = true;
    private boolean isRightInit = false;

    @ViewInject(R.id.rbtn_all)
    RadioButton rbtn1;
    @ViewInject(R.id.rbtn_essence)
    RadioButton rbtn2;
    @ViewInject(R.id.viewpage)
    ViewPager viewpage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setViewpageContent runs first because it creates lvDetail, lvEssence and both refresh
        // layouts that the following lines use.
        super.onCreate(savedInstanceState);
        userInfo = ApplicationContext.getUserInfo(mContext);
        setViewpageContent();
        header = LayoutInflater.from(mContext).inflate(
                R.layout.p_community_detail_head, null, false);
        ivHead = (ImageView) header.findViewById(R.id.iv_head);
        tvName = (TextView) header.findViewById(R.id.tv_name);
        tvDes = (TextView) header.findViewById(R.id.tv_des);
        tvRules = (TextView) header.findViewById(R.id.tx_rules);
        // 底部加个空白的view
        lvDetail.addFooterView(new View(mContext));
        // Headers and footers are added here, before any adapter is set; the adapters are only
        // attached in the first successful response.
        lvDetail.addHeaderView(header);
        lvEssence.addFooterView(new View(mContext));
        essenceHeader = LayoutInflater.from(mContext).inflate(
                R.layout.p_community_detail_head, null, false);
        lvEssence.addHeaderView(essenceHeader);
        // The loading state is shown before doRefresh, which fires onRefresh and so requests page
        // 1 of the newest list.
        refreshView.show(RefreshState.LOADING);
        refreshView.doRefresh();
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        // Reads the id only when extras exist and contain the key, so communityId otherwise keeps
        // whatever value it already had.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("communityId")) {
            communityId = getIntent().getExtras().getString("communityId");
        }
    }

    /***
     * 管理设置头部信息
     *
     * @param community
     */
    private void setHeaderinfo(Community community) {
        // Both the newest header and the essence header get the same cover, description, name and
        // rules, so whichever tab is visible shows matching community info. Cover images are drawn
        // with rounded corners sized by the corners_size dimension.
        ImageLoader.getInstance().displayImage(community.getCover(), ivHead,
                ImageLoaderConfig.getRadiusOptions(getResources()
                        .getDimensionPixelSize(R.dimen.corners_size)));
        tvDes.setText(community.getDes());
        tvName.setText(community.getName());
        tvRules.setText(community.getRulesName());
        ImageLoader.getInstance().displayImage(community.getCover(),
                (ImageView) essenceHeader.findViewById(R.id.iv_head),
                ImageLoaderConfig.getRadiusOptions(getResources()
                        .getDimensionPixelSize(R.dimen.corners_size)));
        ((TextView) essenceHeader.findViewById(R.id.tv_des)).setText(community.getDes());
        ((TextView) essenceHeader.findViewById(R.id.tv_name)).setText(community.getName());
        ((TextView) essenceHeader.findViewById(R.id.tx_rules)).setText(community.getRulesName());
    }

    @Override
    public void onReload() {
        // The user is read again because login state may have changed. Both lists scroll to the
        // top, and only the visible tab reloads; the other tab's flag is cleared so it reloads on
        // its next selection.
        super.onReload();
        userInfo = ApplicationContext.getUserInfo(mContext);
        lvDetail.setSelection(0);
        lvEssence.setSelection(0);
        if (!((RadioButton) findViewById(R.id.rbtn_all)).isChecked()) {
            isLeftInit = false;
            refreshEssence.doRefresh();
        } else {
            isRightInit = false;
            refreshView.doRefresh();
        }
        // Adapters created earlier still hold the old user id, so it is updated here; the value
        // becomes null when no user is logged in.
        if (cAdapter != null) {
            cAdapter.setMainUserId(userInfo == null ? null : userInfo.getUserId());
        }
        if (essenceAdater != null) {
            essenceAdater
                    .setMainUserId(userInfo == null ? null : userInfo.getUserId());
        }
    }

    /**
     * 设置viewpage的内容
     */
    private void setViewpageContent() {
        // Builds two pages from the same layout, giving each its own refresh layout and list, and
        // installs them in the pager. Page index 0 is the newest tab and 1 is the essence tab,
        // matching the type passed to communityPostList.
        List<View> views = new ArrayList<>();
        View view1 = LayoutInflater.from(mContext).inflate(
                R.layout.p_viewpage_community_list, null);
        refreshView = (PullRefreshLayout) view1.findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                // A refresh restarts at page 1 and a load-more advances one page. In both cases
                // the old page is kept so the failure callbacks can roll it back.
                all_old_page = all_page;
                all_page = 1;
                communityPostList(0);
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                all_old_page = all_page;
                all_page++;
                communityPostList(0);
            }
        });

        lvDetail = (FloatActionListView) view1.findViewById(R.id.list);
        lvDetail.setFloatView(findViewById(R.id.iv_publish));
        lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the community header, so post rows are offset by one: position 3
                // maps to adapter item 2. Tapping the header opens the community's own post when
                // it has a non-empty post id.
                if (position > 0) {
                    Post post = cAdapter.getList().get(position - 1);
                    lookDetail(post);
                } else {
                    if (community != null
                            && !TextUtils.isEmpty(community.getPostId())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("postId", community.getPostId());
                        ApplicationContext.showPostDetail(mContext, bundle);
                    }
                }
            }
        });
        views.add(view1);

        // Second page, the essence tab; it mirrors the first page but requests sort type 1 and
        // uses the essence page counters.
        View view2 = LayoutInflater.from(mContext).inflate(
                R.layout.p_viewpage_community_list, null);
        refreshEssence = (PullRefreshLayout) view2
                .findViewById(R.id.refresh_view);
        refreshEssence
                .setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                        essence_old_page = essence_page;
                        essence_page = 1;
                        communityPostList(1);
                    }

                    @Override
                    public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                        essence_old_page = essence_page;
                        essence_page++;
                        communityPostList(1);
                    }
                });
        lvEssence = (NotMoreListView) view2.findViewById(R.id.list);
        lvEssence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same header offset as the newest list: position 0 is essenceHeader, and later
                // positions index essenceAdater's list at position minus one.
                if (position > 0) {
                    Post post = essenceAdater.getList().get(position - 1);
                    lookDetail(post);
                } else {
                    if (community != null
                            && !TextUtils.isEmpty(community.getPostId())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("postId", community.getPostId());
                        ApplicationContext.showPostDetail(mContext, bundle);
                    }
                }
            }
        });
        views.add(view2);
        viewpage.setAdapter(new ViewPageAdapter(mContext, views));
        viewpage.setOnPageChangeListener(this);
    }

    /**
     * Creates the newest-tab adapter on first use with an empty list, this activity as its click
     * listener and the current user id, then attaches it to lvDetail.
     */
    private void initCAdatper() {
        cAdapter = new CommunityDetailAdapter(new ArrayList<Post>(),
                new View.OnTouchListener() {
                    private int touchX = 0;
                    private int touchY = 0;
                    private int touchSlop = ViewConfiguration.get(mContext)
                            .getScaledTouchSlop();

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchX = (int) event.getRawX();
                                touchY = (int) event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                if (Math.abs(touchX - event.getRawX()) < touchSlop
                                        && Math.abs(touchY - event.getRawY()) < touchSlop) {
                                    Post post = (Post) v.getTag();
                                    lookDetail(post);
                                    return true;
                                }
                        }
                        return false;
                    }
                }, this, userInfo == null ? null : userInfo.getUserId());
        lvDetail.setAdapter(cAdapter);
    }

    /**
     * Same construction as initCAdatper but for the essence list: its own empty list and tap
     * listener, attached to lvEssence.
     */
    private void initEssenceAdapter() {
        essenceAdater = new CommunityDetailAdapter(new ArrayList<Post>(),
                new View.OnTouchListener() {
                    private int touchX = 0;
                    private int touchY = 0;
                    private int touchSlop = ViewConfiguration.get(mContext)
                            .getScaledTouchSlop();

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchX = (int) event.getRawX();
                                touchY = (int) event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                if (Math.abs(touchX - event.getRawX()) < touchSlop
                                        && Math.abs(touchY - event.getRawY()) < touchSlop) {
                                    Post post = (Post) v.getTag();
                                    lookDetail(post);
                                    return true;
                                }
                        }
                        return false;
                    }
                }, this, userInfo == null ? null : userInfo.getUserId());
        lvEssence.setAdapter(essenceAdater);
    }

    /**
     * 社区帖子点赞
     *
     * @param post
     */
    private void communityLike(Post post) {
        // Sends 0 to undo a like the post already has and 1 to add one. The handler is tagged with
        // the endpoint so success can broadcast the toggled state.
        int type;
        if (post.isLike()) {
            type = 0;
        } else {
            type = 1;
        }
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
                this), "http://www.app-server.example/api/community/communityLike.api"));
        HttpUtils_2.post(mContext, "http://www.app-server.example/api/community/communityLike.api",
                Params.communityLike(userInfo == null ? "" : userInfo
                                .getUserId(),
                        post.getPostId(), type), parseHandler);
    }

    /**
     * 社区帖子鼓励
     *
     * @param post
     */
    private void communityAssist(Post post) {
        // Same toggle rule as communityLike: 0 when the post is already encouraged, 1 otherwise. A
        // logged-out user is sent as an empty id, though the click handler asks for login first.
        int type;
        if (post.isAssist()) {
            type = 0;
        } else {
            type = 1;
        }
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
                this), "http://www.app-server.example/api/community/communityAssist.api"));
        HttpUtils_2.post(mContext,
                "http://www.app-server.example/api/community/communityAssist.api", Params.communityAssist(
                userInfo == null ? "" : userInfo.getUserId(), post.getPostId(),
                type), parseHandler);
    }

    /**
     * 添加关注
     *
     * @param post
     */
    private void addAttention(Post post) {
        // Follows the post's author, or unfollows when isAttention is already true, by sending 0
        // or 1 with the current user and the author's id.
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
                this), "http://www.app-server.example/api/user/userAttention.api"));
        HttpUtils_2.post(mContext, "http://www.app-server.example/api/user/userAttention.api",
                Params.userAttention(
                        userInfo == null ? "" : userInfo.getUserId(),
                        post.getUserId(), post.isAttention() ? 0 : 1),
                parseHandler);
    }

    /**
     * The annotation binds these four view ids to this method.
     */
    @OnClick({R.id.iv_action_left, R.id.iv_action_right, R.id.btn_all, R.id.iv_publish})
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void delayClick(View v) {
        // Routes clicks by view id. Row controls read their Post from the view tag. Publish,
        // follow, like and encourage open the pre-login screen and stop when no user is logged in.
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.iv_action_left:
                finish();
                break;
            case R.id.iv_action_right:
                clickListener.onClick(v);
                break;
            case R.id.iv_publish:
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                // The publish screen is opened with PUBLISH_POST_REQUEST so onActivityResult can
                // reload the list after a post is created.
                Bundle bundle = new Bundle();
                bundle.putString("communityId", communityId);
                ApplicationContext.showPublishCommunity(mContext, bundle,
                        PUBLISH_POST_REQUEST);
                break;
            case R.id.iv_add:
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                // The tapped post is stored in the field before the request, because success reads
                // it to broadcast the new follow state.
                post = (Post) v.getTag();
                addAttention(post);
                break;
            case R.id.lbtn_comment:
                // A local variable is enough here, since opening the detail screen sends no
                // request whose response needs the post.
                Post post = (Post) v.getTag();
                lookDetail(post);
                break;
            case R.id.lbtn_share:
                // Kept in the field and passed to the share screen as a serializable object with
                // type 4.
                this.post = (Post) v.getTag();
                Bundle bundles = new Bundle();
                bundles.putInt("type", 4);
                bundles.putSerializable("object", this.post);
                ApplicationContext.showShare(mContext, bundles);
                break;
            case R.id.lbtn_like:
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                this.post = (Post) v.getTag();
                communityLike(this.post);
                break;
            case R.id.lbtn_praise:
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                this.post = (Post) v.getTag();
                communityAssist(this.post);
                break;
            case R.id.cirHead:
                Post p = (Post) v.getTag();
                // Anonymous posts do not open the author's home page.
                if (!p.isAnonymity()) {
                    Bundle args = new Bundle();
                    args.putString("userId", p.getUserId());
                    ApplicationContext.showUserHome(mContext, args);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful publish the newest list is reloaded from the top if its tab is
        // showing. Otherwise its flag is cleared so it reloads when the user switches back to it.
        if (resultCode == RESULT_OK) {
            if (requestCode == PUBLISH_POST_REQUEST) {
                if (((RadioButton) findViewById(R.id.rbtn_all)).isChecked()) {
                    lvDetail.setSelection(0);
                    refreshView.doRefresh();
                } else {
                    isLeftInit = false;
                }
            }
        }
    }

    @OnRadioGroupCheckedChange(R.id.rdoGroup)
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Moves the pager to the chosen tab and loads that tab only the first time, or again after
        // its flag was cleared. The loading state is shown only when the tab already has an
        // adapter.
        switch (checkId) {
            case R.id.rbtn_all:
                viewpage.setCurrentItem(0);
                if (!isLeftInit) {
                    isLeftInit = true;
                    if (cAdapter != null) {
                        refreshView.show(RefreshState.LOADING);
                    }
                    refreshView.doRefresh();
                }
                break;
            case R.id.rbtn_essence:
                viewpage.setCurrentItem(1);
                if (!isRightInit) {
                    isRightInit = true;
                    if (essenceAdater != null) {
                        refreshEssence.show(RefreshState.LOADING);
                    }
                    refreshEssence.doRefresh();
                }
                break;
        }
    }

    /***
     * type 排序方式（0-最新，1-精华）
     *
     * @param type
     */
    private void communityPostList(int type) {
        // The handler tag is the endpoint plus the type digit, for example the endpoint with "0"
        // appended for the newest list. The success and failure callbacks compare against these
        // tags to tell the two tabs apart. The page sent is all_page for type 0 and essence_page
        // otherwise.
        BaseHandler parseHandler = new NormalHandler(
                CommunityPostListResult.class);
        parseHandler.setHandler(new BaseNetHandler(this,
                "http://www.app-server.example/api/community/communityPostList.api" + type));
        HttpUtils_2.post(mContext,
                "http://www.app-server.example/api/community/communityPostList.api", Params
                        .communityPostList(
                                userInfo == null ? "" : userInfo.getUserId(),
                                communityId, type, type == 0 ? all_page
                                        : essence_page, pagesize), parseHandler);
    }

    /**
     * 查看详情
     *
     * @param post
     */
    private void lookDetail(Post post) {
        // Opens the post detail screen with both the post id and its author's id.
        Bundle bundle = new Bundle();
        bundle.putString("postId", post.getPostId());
        bundle.putString("userId", post.getUserId());
        ApplicationContext.showPostDetail(mContext, bundle);
    }

    @Override
    public boolean success(String type, Object objects) {
        // data[1] holds the parsed result for the post-list tags. For like, encourage and follow,
        // the state broadcast is the opposite of the stored post's current flag: a post that was
        // not liked sends 1, meaning it is now liked.
        Object[] data = (Object[]) objects;
        if ("http://www.app-server.example/api/community/communityAssist.api".equals(type)) {
            boolean isAssist = post.isAssist();
            sendReceiverMsg(OperateType.POST_ASSIST, post.getPostId(),
                    isAssist ? 0 : 1);
        } else if ("http://www.app-server.example/api/community/communityPostList.api0"
                .equals(type)) {
            // 最新数据列表
            if (cAdapter == null) {
                // The adapter is created on the first successful response, after the header was
                // added in onCreate.
                initCAdatper();
            }

            community = null;
            CommunityPostListResult result = (CommunityPostListResult) data[1];

            community = result.getCommunity();

            // With no community in the response, the header is removed from the newest list, so
            // later item positions no longer include it.
            if (community == null) {
                lvDetail.removeHeaderView(header);
            } else {
                setHeaderinfo(community);
            }

            int total = result.getTotal();
            List<Post> list = result.getList();
            // Page 1 replaces the list and later pages append, so a pull-to-refresh drops earlier
            // pages.
            if (all_page == 1) {
                cAdapter.getList().clear();
            }
            cAdapter.getList().addAll(list);
            cAdapter.notifyDataSetChanged();

            if (cAdapter.getCount() > 0) {
                refreshView.show(RefreshState.NORMAL);
                refreshView.setMode(PullMode.DISABLED);
                // Load-more stays enabled only while fewer posts are loaded than the total and the
                // last batch was a full page. With total 25 and size 10, pages 1 and 2 allow ALL.
                // Page 3 returns 5 items, so the mode becomes PULL_DOWN and the footer is shown.
                refreshView
                        .setMode((cAdapter.getList().size() < total && list
                                .size() >= pagesize) ? PullMode.ALL
                                : PullMode.PULL_DOWN);
                if (cAdapter.getCount() < total && list.size() >= pagesize) {
                    lvDetail.hideFooter();
                } else {
                    lvDetail.showFooter();
                }
            } else {
                refreshView.show(RefreshState.EMPTY);
            }

            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
        } else if ("http://www.app-server.example/api/community/communityPostList.api1"
                .equals(type)) {
            // 精华列表
            if (essenceAdater == null) {
                initEssenceAdapter();
            }

            // Mirrors the newest-list branch for the essence tab: it removes essenceHeader when
            // the response has no community, replaces the list on page 1 and appends on later
            // pages.
            community = null;
            CommunityPostListResult result = (CommunityPostListResult) data[1];
            community = result.getCommunity();
            if (community == null) {
                lvEssence.removeHeaderView(essenceHeader);
            } else {
                setHeaderinfo(community);
            }
            int total = result.getTotal();
            List<Post> list = result.getList();
            if (essence_page == 1) {
                essenceAdater.getList().clear();
            }
            essenceAdater.getList().addAll(list);
            essenceAdater.notifyDataSetChanged();
            if (essenceAdater.getList().size() > 0) {
                // Uses the same rule as the newest list, comparing the loaded count with total and
                // the batch size with pagesize.
                refreshEssence
                        .setMode((essenceAdater.getList().size() < total && list
                                .size() >= pagesize) ? PullMode.ALL
                                : PullMode.PULL_DOWN);
                refreshEssence.show(RefreshState.NORMAL);
                if (essenceAdater.getCount() < total && list.size() >= pagesize) {
                    lvEssence.hideFooter();
                } else {
                    lvEssence.showFooter();
                }
            } else {
                refreshEssence.show(RefreshState.EMPTY);
            }

            refreshEssence.refreshFinish(PullRefreshLayout.SUCCEED);
        } else if ("http://www.app-server.example/api/community/communityLike.api".equals(type)) {
            boolean isLike = post.isLike();
            sendReceiverMsg(OperateType.POST_LIKE, post.getPostId(),
                    isLike ? 0 : 1);
        } else if ("http://www.app-server.example/api/user/userAttention.api".equals(type)) {
            boolean isAttention = post.isAttention();
            sendReceiverMsg(OperateType.USER_ATTENTION, post.getUserId(),
                    isAttention ? 0 : 1);
        }

        return super.success(type, objects);
    }

    @Override
    public boolean dataFailure(String type, Object objects) {
        // data[1] is the server's message, shown as a toast. The page number is rolled back to its
        // value before the gesture. A full error view is shown only when a first-page load fails
        // before the tab ever had an adapter; otherwise the existing list stays visible.
        Object[] data = (Object[]) objects;
        if ("http://www.app-server.example/api/community/communityPostList.api0".equals(type)) {
            // 最新数据列表
            all_page = all_old_page;
            if (all_page == 1 && cAdapter == null) {
                refreshView.showError((String) data[1]);
            } else {
                refreshView.show(RefreshState.NORMAL);
            }
            ToastUtils.show(mContext, (String) data[1]);
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
        } else if ("http://www.app-server.example/api/community/communityPostList.api1"
                .equals(type)) {
            // 精华列表
            essence_page = essence_old_page;
            if (essence_page == 1 && essenceAdater == null) {
                refreshEssence.showError((String) data[1]);
            } else {
                refreshEssence.show(RefreshState.NORMAL);
            }
            ToastUtils.show(mContext, (String) data[1]);
            refreshEssence.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.dataFailure(type, objects);
    }

    @Override
    public boolean failure(String type, Object objects) {
        // Rolls back the page like dataFailure does, but with no message. The FAIL state is shown
        // only when the tab has never loaded, and the current list is kept otherwise.
        if ("http://www.app-server.example/api/community/communityPostList.api0".equals(type)) {
            // 最新数据列表
            all_page = all_old_page;
            if (all_page == 1 && cAdapter == null) {
                refreshView.show(RefreshState.FAIL);
            } else {
                refreshView.show(RefreshState.NORMAL);
            }
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
        } else if ("http://www.app-server.example/api/community/communityPostList.api1"
                .equals(type)) {
            // 精华列表
            essence_page = essence_old_page;
            if (essence_page == 1 && essenceAdater == null) {
                refreshEssence.show(RefreshState.FAIL);
            } else {
                refreshEssence.show(RefreshState.NORMAL);
            }
            refreshEssence.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.failure(type, objects);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the radio buttons in step with the swiped page; checking a button in the group
        // also goes through onCheckedChanged, which loads that tab on first use.
        switch (i) {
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
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onStatusChange(OperateType type, String operateId, int value) {
        // Applies a broadcast change to every matching post in both lists, and only when a user is
        // logged in. For like, encourage and follow, value 1 means true and anything else false.
        // Follow matches by author id, so all posts by the same user change together.
        super.onStatusChange(type, operateId, value);
        switch (type) {
            case POST_LIKE:
                if (cAdapter != null && cAdapter.getList() != null
                        && userInfo != null) {
                    List<Post> lists = cAdapter.getList();
                    for (Post list : lists) {
                        if (list.getPostId().equals(operateId)) {
                            list.setLike(value == 1);
                        }
                    }
                    cAdapter.notifyDataSetChanged();
                }

                if (essenceAdater != null && essenceAdater.getList() != null
                        && userInfo != null) {
                    List<Post> lists = essenceAdater.getList();
                    for (Post list : lists) {
                        if (list.getPostId().equals(operateId)) {
                            list.setLike(value == 1);
                        }
                    }
                    essenceAdater.notifyDataSetChanged();
                }

                break;
            case POST_ASSIST:
                if (cAdapter != null && cAdapter.getList() != null
                        && userInfo != null) {
                    List<Post> lists = cAdapter.getList();
                    for (Post list : lists) {
                        if (list.getPostId().equals(operateId)) {
                            list.setAssist(value == 1);
                        }
                    }
                    cAdapter.notifyDataSetChanged();
                }

                if (essenceAdater != null && essenceAdater.getList() != null
                        && userInfo != null) {
                    List<Post> lists = essenceAdater.getList();
                    for (Post list : lists) {
                        if (list.getPostId().equals(operateId)) {
                            list.setAssist(value == 1);
                        }
                    }
                    essenceAdater.notifyDataSetChanged();
                }

                break;
            case USER_ATTENTION:
                if (cAdapter != null && cAdapter.getList() != null
                        && userInfo != null) {
                    List<Post> lists = cAdapter.getList();
                    for (Post list : lists) {
                        if (list.getUserId().equals(operateId)) {
                            list.setAttention(value == 1);
                        }
                    }
                    cAdapter.notifyDataSetChanged();
                }

                if (essenceAdater != null && essenceAdater.getList() != null
                        && userInfo != null) {
                    List<Post> lists = essenceAdater.getList();
                    for (Post list : lists) {
                        if (list.getUserId().equals(operateId)) {
                            list.setAttention(value == 1);
                        }
                    }
                    essenceAdater.notifyDataSetChanged();
                }

                break;
            // For comments, value is taken as the new comment count and copied directly onto
            // matching posts.
            case POST_COMMENT:
                if (cAdapter != null && cAdapter.getList() != null
                        && userInfo != null) {
                    List<Post> lists = cAdapter.getList();
                    for (Post list : lists) {
                        if (list.getPostId().equals(operateId)) {
                            list.setCommentCount(value);
                        }
                    }
                    cAdapter.notifyDataSetChanged();
                }

                if (essenceAdater != null && essenceAdater.getList() != null
                        && userInfo != null) {
                    List<Post> lists = essenceAdater.getList();
                    for (Post list : lists) {
                        if (list.getPostId().equals(operateId)) {
                            list.setCommentCount(value);
                        }
                    }
                    essenceAdater.notifyDataSetChanged();
                }
                break;
        }
    }
}
