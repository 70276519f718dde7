/*
 * Shows two paged feeds in a ViewPager, kept in step with a two-button radio group, and handles
 * the actions on their rows. Each feed has its own page counter and a saved old page, so a failed
 * request can restore the previous position. Both feeds post to the same list endpoint. The
 * handler tag passed to BaseNetHandler ends in 0 or 1, and success, failure and dataFailure branch
 * on that tag. A row click stores the tapped item in currInfo before sending a toggle request, and
 * a successful toggle is broadcast with sendReceiverMsg. onStatusChange applies status changes of
 * this kind to every matching row in both adapters, which are created on the first successful
 * load.
 */
package com.selveno.qujia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.FoundAdapter;
import com.selveno.qujia.common.adapter.ViewPageAdapter;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.FoundInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.FoundListResult;
import com.selveno.qujia.common.views.FloatActionListView;
import com.example.TagImageView.tagview.TagsView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for radio group changes, clicks and page changes, and it
 * receives the network callbacks through the BaseNetHandler instances built in the request
 * methods.
 */
public class FoundFragment extends LoginMonitorFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.group_found)
    private RadioGroup group;
    @ViewInject(R.id.rbtn_found_1)
    RadioButton rbtn1;
    @ViewInject(R.id.rbtn_found_2)
    RadioButton rbtn2;
    @ViewInject(R.id.btn_publish)
    ImageView btnPublish;
    @ViewInject(R.id.viewpage)
    ViewPager viewpage;

    /**
     * These views are not injected: setViewpageContent fills them from the two inflated pages, and
     * every other method relies on that having run.
     */
    PullRefreshLayout found_refresh_view_1;
    FloatActionListView lvLeft;
    PullRefreshLayout found_refresh_view_2;
    FloatActionListView lvRight;
    //第一个页面是否是初始化的状态
    private int leftPage = 1;
    /**
     * The page to go back to if a request fails: it is saved before each change to leftPage and
     * set equal to leftPage once a page has loaded.
     */
    private int leftOldPage = 1;
    private int leftPagesize = 10;
    /**
     * Starts true because initView already loads the first feed, so selecting its tab does not
     * load it a second time.
     */
    private boolean leftInit = true;

    //第二个页面是否是初始化的状态
    private boolean rightInit = false;
    private int rightOldPage = 1;
    private int rightPage = 1;
    private int rightPagesize = 10;

    /**
     * Both adapters stay null until their feed's first successful response; a null adapter also
     * means nothing has been shown yet, which picks the full-screen loading and failure states.
     */
    private FoundAdapter leftAdapter = null;
    private FoundAdapter rightAdapter = null;


    /**
     * Request codes that onActivityResult uses to tell the publish screen from the comment screen.
     */
    private final int PUBLISH_TRIBE_REQUEST_CODE = 2;
    private final int COMMONT_LIST_REQUEST_CODE = 3;

    private UserInfo userInfo;

    /**
     * The row behind the latest like, praise, follow, comment or picture tap; success reads its
     * flags and the comment result writes its count, so it must be set before those requests are
     * made.
     */
    private FoundInfo currInfo;

    @Override
    public int getViewLayout() {
        return R.layout.fragment_found;
    }

    /**
     * setViewpageContent must run first, because it creates the refresh views that the next two
     * lines use.
     */
    @Override
    protected void initView(ViewGroup contentView) {
        super.initView(contentView);
        userInfo = ApplicationContext.getUserInfo(mContext);

        setViewpageContent();

        found_refresh_view_1.show(RefreshState.LOADING);
        found_refresh_view_1.doRefresh();
    }


    /**
     * Both pages use the same layout but get separate refresh listeners, each driving its own page
     * counter and request method.
     */
    private void setViewpageContent() {
        List<View> views = new ArrayList<>();

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.p_viewpage_found_list, null);
        found_refresh_view_1 = (PullRefreshLayout) view1.findViewById(R.id.refresh_view);
        found_refresh_view_1.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                // The current page is saved before resetting to 1. For example, after three pages
                // the saved page is 3, and if the refresh fails the counter goes back to 3.
                leftOldPage = leftPage;
                leftPage = 1;
                getFounds();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                // Moves from page 2 to page 3 with 2 saved; failure or dataFailure puts the
                // counter back to 2.
                leftOldPage = leftPage;
                leftPage ++;
                getFounds();
            }
        });
        lvLeft = (FloatActionListView) view1.findViewById(R.id.list);
        views.add(view1);


        View view2 = LayoutInflater.from(mContext).inflate(R.layout.p_viewpage_found_list, null);
        found_refresh_view_2 = (PullRefreshLayout) view2.findViewById(R.id.refresh_view);
        found_refresh_view_2.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                rightOldPage = rightPage;
                rightPage = 1;
                getTribes();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
                rightOldPage = rightPage;
                rightPage++;
                getTribes();
            }
        });
        lvRight = (FloatActionListView) view2.findViewById(R.id.list);
        // Only the second list is linked to the publish button, which onCheckedChanged shows only
        // on that tab.
        lvRight.setFloatView(contentView.findViewById(R.id.btn_publish));
        views.add(view2);


        viewpage.setAdapter(new ViewPageAdapter(mContext, views));
        viewpage.setOnPageChangeListener(this);
    }

    /**
     * Head and publish clicks are passed to the superclass; the per-id handling is in delayClick.
     */
    @Override
    @OnClick({R.id.cirHead, R.id.btn_publish})
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * Every row view carries its FoundInfo as its tag. Follow, like, praise, publish and picture
     * taps first check for a logged-in user and open the login prompt when there is none.
     */
    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.iv_add:   //关注
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                // Clearing first restarts the animation if the button is tapped again while it is
                // still playing.
                v.clearAnimation();
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_add_user));
                FoundInfo info = (FoundInfo) v.getTag();
                // Stored before the request, because success reads this item's current flag to
                // work out the value to broadcast.
                currInfo = info;
                addAttention(info);
                break;
            case R.id.lbtn_comment:   //评论
                FoundInfo cinfo = (FoundInfo) v.getTag();
                // Stored so that onActivityResult can write the returned comment count onto this
                // same row.
                currInfo = cinfo;
                Bundle cbundle = new Bundle();
                cbundle.putInt("type", 1);
                cbundle.putString("foundId", cinfo.getFoundId());
                cbundle.putString("userId", cinfo.getUserId());
                // Started for a result, so the comment count returned under
                // COMMONT_LIST_REQUEST_CODE can be applied.
                ApplicationContext.showComment(FoundFragment.this, cbundle, COMMONT_LIST_REQUEST_CODE);
                break;
            case R.id.lbtn_share:   //分享
                FoundInfo info3 = (FoundInfo) v.getTag();
                Bundle bundle = new Bundle();
                // Sharing passes the whole item as a serializable object and needs no login.
                bundle.putInt("type", 0);
                bundle.putSerializable("object", info3);
                ApplicationContext.showShare(mContext, bundle);
                break;
            case R.id.lbtn_like:  //喜欢
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                FoundInfo info2 = (FoundInfo) v.getTag();
                currInfo = info2;
                foundLike(info2);
                break;
            case R.id.lbtn_praise: //点赞
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                FoundInfo info1 = (FoundInfo) v.getTag();
                currInfo = info1;
                foundAssist(info1);
                break;
            case R.id.btn_publish: //发布
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                //发布的是部落动态。
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 2);
                // Started for a result, so an OK return reloads the tribe feed from page 1.
                ApplicationContext.showTribePublish(FoundFragment.this, bundle1, PUBLISH_TRIBE_REQUEST_CODE);
                break;
            case R.id.cirHead:  //头像
                FoundInfo info4 = (FoundInfo) v.getTag();
                Bundle bundleHead = new Bundle();
                bundleHead.putString("userId", info4.getUserId());
                // The row's current follow state goes with the user id to the user home screen.
                bundleHead.putBoolean("isAttention",info4.isIsAttention());
                ApplicationContext.showUserHome(v.getContext(), bundleHead);
                break;
            case R.id.tagImage: //标签图
                // For this id the clicked view is the tag image itself, not a row view with a
                // FoundInfo tag.
                TagsView tagsView = (TagsView) v;
                tagsView.setVisiable();
                break;
            case R.id.iv_package:   //图片
                if (userInfo == null) {
                    ApplicationContext.showPreLogin(mContext);
                    return;
                }
                FoundInfo fi = (FoundInfo) v.getTag();
                currInfo = fi;
                break;
            default:
                break;
        }
    }

    /**
     * Sends the left page number and page size with feed type 0, using an empty user id when
     * logged out. The tag ending in 0 is what routes the reply to the left-feed branches.
     */
    private void getFounds() {
        BaseHandler parseHandler = new NormalHandler(FoundListResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://www.api-host.example/api/found/getFounds.api0"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/found/getFounds.api",
                Params.getFounds(userInfo == null ? "" : userInfo.getUserId(), leftPage, leftPagesize, 0), parseHandler);

    }

    /**
     * Same endpoint as getFounds, but with the right page counter, feed type 1 and a tag ending in
     * 1, so the reply updates the right feed.
     */
    private void getTribes() {
        BaseHandler parseHandler = new NormalHandler(FoundListResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://www.api-host.example/api/found/getFounds.api1"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/found/getFounds.api",
                Params.getFounds(userInfo == null ? "" : userInfo.getUserId(), rightPage, rightPagesize, 1), parseHandler);

    }

    /**
     * Sends the opposite of the current like state: a liked item sends 0 and an unliked one sends
     * 1. userInfo must be non-null, which delayClick checks before calling.
     */
    private void foundLike(FoundInfo foundInfo) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.api-host.example/api/found/foundLike.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/found/foundLike.api",
                Params.foundLike(userInfo.getUserId(), foundInfo.getFoundId(),
                        foundInfo.isIsLike() ? 0 : 1), parseHandler);

    }

    /**
     * Sends the opposite of the current praise flag, in the same way as foundLike; here too the
     * caller has already checked for a logged-in user.
     */
    private void foundAssist(FoundInfo foundInfo) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.api-host.example/api/found/foundAssist.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/found/foundAssist.api",
                Params.foundAssist(userInfo.getUserId(), foundInfo.getFoundId(),
                        foundInfo.isIsAssist() ? 0 : 1), parseHandler);
    }

    /**
     * Targets the post's author, not the post: the second id is the author's user id, and the flag
     * is flipped as in foundLike.
     */
    private void addAttention(FoundInfo foundInfo) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.api-host.example/api/user/userAttention.api"));
        HttpUtils_2.post(mContext, "http://www.api-host.example/api/user/userAttention.api",
                Params.userAttention(userInfo.getUserId(), foundInfo.getUserId(),
                        foundInfo.isIsAttention() ? 0 : 1), parseHandler);
    }

    /**
     * Moves the pager to the chosen page and, the first time a feed is selected, loads it from
     * page 1. The loading overlay appears only when that feed has no adapter yet, so rows already
     * on screen stay visible during the reload.
     */
    @OnRadioGroupCheckedChange(R.id.group_found)
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtn_found_1:
                viewpage.setCurrentItem(0);
                if (!leftInit) {
                    if (leftAdapter == null) found_refresh_view_1.show(RefreshState.LOADING);
                    leftInit = true;
                    leftOldPage = 1;
                    leftPage = 1;
                    lvLeft.setSelection(0);
                    found_refresh_view_1.doRefresh();
                }
                break;
            case R.id.rbtn_found_2:
                viewpage.setCurrentItem(1);
                if (!rightInit) {
                    if (rightAdapter == null) found_refresh_view_2.show(RefreshState.LOADING);
                    rightInit = true;
                    rightOldPage = 1;
                    rightPage = 1;
                    lvRight.setSelection(0);
                    found_refresh_view_2.doRefresh();
                }
                break;
            default:
                break;
        }
        // The publish button is visible only while the second tab is checked.
        btnPublish.setVisibility(checkedId == R.id.rbtn_found_2 ? View.VISIBLE :View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed screens change nothing.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case PUBLISH_TRIBE_REQUEST_CODE:
                // After publishing, the tribe list is reloaded from page 1, as its pull-down does.
                rightOldPage = rightPage;
                rightPage = 1;
                getTribes();
                break;
            case COMMONT_LIST_REQUEST_CODE:
                if (currInfo == null) return;
                // -1 is the default for a missing count extra, and in that case the row is left as
                // it is.
                int count = data.getIntExtra("count", -1);
                if (count == -1) return;
                currInfo.setCommentCount(count);
                // currInfo can be in either list; only the first adapter found holding it is
                // refreshed.
                if (leftAdapter != null && leftAdapter.getList().contains(currInfo)) {
                    leftAdapter.notifyDataSetChanged();
                } else if (rightAdapter != null && rightAdapter.getList().contains(currInfo)) {
                    rightAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the login state may have changed: the user is read again and both adapters get
     * the new user id. Both init flags are cleared and only the visible feed is reloaded from page
     * 1, so the other one reloads when its tab is next selected.
     */
    @Override
    public void onReload() {
        super.onReload();
        userInfo = ApplicationContext.getUserInfo(mContext);

        if (leftAdapter != null) leftAdapter.setCurrentUserId(userInfo == null ? null : userInfo.getUserId());
        if (rightAdapter != null) rightAdapter.setCurrentUserId(userInfo == null ? null : userInfo.getUserId());

        boolean isCheck = ((RadioButton)contentView.findViewById(R.id.rbtn_found_1)).isChecked();
        leftInit = false;
        rightInit = false;
        if (isCheck) {
            leftInit = true;
            leftOldPage = 1;
            leftPage = 1;
            lvLeft.setSelection(0);
            found_refresh_view_1.doRefresh();
        } else {
            rightInit = true;
            rightOldPage = 1;
            rightPage = 1;
            lvRight.setSelection(0);
            found_refresh_view_2.doRefresh();
        }
    }

    /**
     * objs[1] holds the parsed result. In the toggle branches currInfo still has its state from
     * before the request, so the broadcast value is its inverse. For example, a liked item sends
     * 0, which onStatusChange turns into isLike = false on every row with that found id.
     */
    @Override
    public boolean success(String url, Object obj) {
        Object[] objs = (Object[]) obj;
        if ("http://www.api-host.example/api/found/foundAssist.api".equals(url)) {
            boolean isAssist = currInfo.isIsAssist();
            sendReceiverMsg(OperateType.FOUND_ASSIST, currInfo.getFoundId(), isAssist ? 0 : 1);
        } else if ("http://www.api-host.example/api/found/foundLike.api".equals(url)) {
            boolean isLike = currInfo.isIsLike();
            sendReceiverMsg(OperateType.FOUND_LIKE, currInfo.getFoundId(), isLike ? 0 : 1);
        } else if ("http://www.api-host.example/api/user/userAttention.api".equals(url)) {
            boolean isAttention = currInfo.isIsAttention();
            ToastUtils.show(mContext, isAttention ? R.string.fragment_found_attention_fail : R.string.fragment_found_attention_success);
            sendReceiverMsg(OperateType.USER_ATTENTION, currInfo.getUserId(), isAttention ? 0 : 1);
        } else if ("http://www.api-host.example/api/found/getFounds.api0".equals(url)) {
            // The request worked, so the requested page becomes the page to fall back to.
            leftOldPage = leftPage;
            if (leftAdapter == null) {
                leftAdapter = new FoundAdapter(new ArrayList<FoundInfo>(), FoundFragment.this, 0);
                leftAdapter.setCurrentUserId(userInfo == null ? null : userInfo.getUserId());
                lvLeft.setAdapter(leftAdapter);
            }

            FoundListResult foundListResult = (FoundListResult) objs[1];
            int total = foundListResult.getTotal();
            found_refresh_view_1.refreshFinish(PullRefreshLayout.SUCCEED);
            // Page 1 replaces the list and later pages append to it.
            if (leftPage == 1) leftAdapter.getList().clear();
            leftAdapter.getList().addAll(foundListResult.getList());

            // Paging stays on only while fewer rows are shown than the total and the last page
            // came back full. With a total of 25 and a page size of 10, pages 1 and 2 keep mode
            // ALL. Page 3 brings only 5 rows, so the list switches to pull-down only and shows the
            // footer.
            if (total == 0) {
                found_refresh_view_1.show(RefreshState.EMPTY);
            } else if (leftAdapter.getCount() < total && foundListResult.getList().size() >= leftPagesize) {
                found_refresh_view_1.setMode(PullMode.ALL);
                lvLeft.hideFooter();
                found_refresh_view_1.show(RefreshState.NORMAL);
            } else {
                found_refresh_view_1.setMode(PullMode.PULL_DOWN);
                lvLeft.showFooter();
                found_refresh_view_1.show(RefreshState.NORMAL);
            }
            leftAdapter.notifyDataSetChanged();
        } else if ("http://www.api-host.example/api/found/getFounds.api1".equals(url)) {
            // Same steps as the left branch, using the right feed's counters, views and adapter.
            rightOldPage = rightPage;
            if (rightAdapter == null) {
                rightAdapter = new FoundAdapter(new ArrayList<FoundInfo>(), FoundFragment.this, 1);
                rightAdapter.setCurrentUserId(userInfo == null ? null : userInfo.getUserId());
                lvRight.setAdapter(rightAdapter);
            }

            FoundListResult foundListResult = (FoundListResult) objs[1];
            int total = foundListResult.getTotal();
            if (rightPage == 1) rightAdapter.getList().clear();
            found_refresh_view_2.refreshFinish(PullRefreshLayout.SUCCEED);
            rightAdapter.getList().addAll(foundListResult.getList());

            if (total == 0) {
                found_refresh_view_2.show(RefreshState.EMPTY);
            } else if (rightAdapter.getCount() < total && foundListResult.getList().size() >= rightPagesize) {
                found_refresh_view_2.setMode(PullMode.ALL);
                lvRight.hideFooter();
                found_refresh_view_2.show(RefreshState.NORMAL);
            } else {
                found_refresh_view_2.setMode(PullMode.PULL_DOWN);
                lvRight.showFooter();
                found_refresh_view_2.show(RefreshState.NORMAL);
            }
            rightAdapter.notifyDataSetChanged();
        }
        return super.success(url, obj);
    }

    /**
     * On a network failure the page counter is restored. The full-screen failure state is shown
     * only if the failed request was page 1 and nothing has loaded yet; otherwise the rows already
     * loaded stay visible.
     */
    @Override
    public boolean failure(String url, Object obj) {
        if ("http://www.api-host.example/api/found/getFounds.api0".equals(url)) {
            leftPage = leftOldPage;
            found_refresh_view_1.refreshFinish(PullRefreshLayout.FAIL);
            if (leftPage == 1 && leftAdapter == null) found_refresh_view_1.show(RefreshState.FAIL);
            else found_refresh_view_1.show(RefreshState.NORMAL);
        } else if ("http://www.api-host.example/api/found/getFounds.api1".equals(url)) {
            rightPage = rightOldPage;
            found_refresh_view_2.refreshFinish(PullRefreshLayout.FAIL);
            if (rightPage == 1 && rightAdapter == null) found_refresh_view_2.show(RefreshState.FAIL);
            else found_refresh_view_2.show(RefreshState.NORMAL);
        }
        return super.failure(url, obj);
    }

    /**
     * The server returned an error: objs[1] is the message, which is shown both on the empty
     * screen (first load only) and as a toast. The page counter is restored in the same way as in
     * failure.
     */
    @Override
    public boolean dataFailure(String url, Object obj) {
        Object[] objs = (Object[]) obj;
        if ("http://www.api-host.example/api/found/getFounds.api0".equals(url)) {
            leftPage = leftOldPage;
            found_refresh_view_1.refreshFinish(PullRefreshLayout.FAIL);
            if (leftPage == 1 && leftAdapter == null) found_refresh_view_1.showError((String) objs[1]);
            else found_refresh_view_1.show(RefreshState.NORMAL);
            ToastUtils.show(mContext, (String) objs[1]);
        } else if ("http://www.api-host.example/api/found/getFounds.api1".equals(url)) {
            rightPage = rightOldPage;
            found_refresh_view_2.refreshFinish(PullRefreshLayout.FAIL);
            if (rightPage == 1 && rightAdapter == null) found_refresh_view_2.showError((String)objs[1]);
            else found_refresh_view_2.show(RefreshState.NORMAL);
            ToastUtils.show(mContext, (String) objs[1]);
        }
        return super.dataFailure(url, obj);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps the radio buttons in step with swipes, so a swipe leaves the same checked state as a
     * tap.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                rbtn1.setChecked(true);
                rbtn2.setChecked(false);
                break;
            case 1:
                rbtn1.setChecked(false);
                rbtn2.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * value 1 means on for likes, praise and follows, and is the new count for comments. Each
     * adapter is updated only when it exists and a user is logged in.
     */
    @Override
    public void onStatusChange(OperateType type, String id, int value) {
        super.onStatusChange(type, id, value);
        switch (type) {
            case FOUND_LIKE:
                if (leftAdapter != null && leftAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = leftAdapter.getList();
                    for (FoundInfo info : list) {
                        // Every row with this found id is updated, because the same post may
                        // appear more than once.
                        if (info.getFoundId().equals(id)) {
                            info.setIsLike(value == 1);
                        }
                    }
                    leftAdapter.notifyDataSetChanged();
                }
                if (rightAdapter != null && rightAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = rightAdapter.getList();
                    for (FoundInfo info : list) {
                        if (info.getFoundId().equals(id)) {
                            info.setIsLike(value == 1);
                        }
                    }
                    rightAdapter.notifyDataSetChanged();
                }
                break;
            case FOUND_ASSIST:
                if (leftAdapter != null && leftAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = leftAdapter.getList();
                    for (FoundInfo info : list) {
                        if (info.getFoundId().equals(id)) {
                            info.setIsAssist(value == 1);
                        }
                    }
                    leftAdapter.notifyDataSetChanged();
                }
                if (rightAdapter != null && rightAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = rightAdapter.getList();
                    for (FoundInfo info : list) {
                        if (info.getFoundId().equals(id)) {
                            info.setIsAssist(value == 1);
                        }
                    }
                    rightAdapter.notifyDataSetChanged();
                }
                break;
            case USER_ATTENTION:
                if (leftAdapter != null && leftAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = leftAdapter.getList();
                    for (FoundInfo info : list) {
                        // Follow state is matched on the author's user id, so every post by that
                        // author changes together.
                        if (info.getUserId().equals(id)) {
                            info.setIsAttention(value == 1);
                        }
                    }
                    leftAdapter.notifyDataSetChanged();
                }
                if (rightAdapter != null && rightAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = rightAdapter.getList();
                    for (FoundInfo info : list) {
                        if (info.getUserId().equals(id)) {
                            info.setIsAttention(value == 1);
                        }
                    }
                    rightAdapter.notifyDataSetChanged();
                }
                break;
            // Only the first matching row is updated, and the right list is skipped if the left
            // list already had the post.
            case FOUND_COMMENT:
                boolean hasUpdate = false;
                if (leftAdapter != null && leftAdapter.getList() != null && userInfo != null) {
                    List<FoundInfo> list = leftAdapter.getList();
                    for (FoundInfo info : list) {
                        if (info.getFoundId().equals(id)) {
                            info.setCommentCount(value);
                            hasUpdate = true;
                            break;
                        }
                    }
                    leftAdapter.notifyDataSetChanged();
                }
                if (rightAdapter != null && rightAdapter.getList() != null && userInfo != null && !hasUpdate) {
                    List<FoundInfo> list = rightAdapter.getList();
                    for (FoundInfo info : list) {
                        if (info.getFoundId().equals(id)) {
                            info.setCommentCount(value);
                            break;
                        }
                    }
                    rightAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
