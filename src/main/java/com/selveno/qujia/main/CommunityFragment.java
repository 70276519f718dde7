/*
 * Shows a two-page community screen. The first page is a pull-to-refresh community list topped by
 * a rotating ad banner; the second is a paged special list. The radio group and the pager keep
 * each other in step, and choosing the second button starts the special list's first load once.
 * Refresh listeners post requests through a shared network helper, and replies come back to
 * success, dataFailure or failure, which tell them apart by the request URL passed as the type.
 * initView must build both pages before the refresh listeners are attached and the first community
 * refresh is started.
 */
package com.selveno.qujia.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.CommunityAdapter;
import com.selveno.qujia.common.adapter.SpecialAdapter;
import com.selveno.qujia.common.adapter.ViewPageAdapter;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Banner;
import com.selveno.qujia.common.model.Community;
import com.selveno.qujia.common.model.Special;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.CommunityListResult;
import com.selveno.qujia.common.result.SpecialResult;
import com.selveno.qujia.common.views.MyPagerGalleryView;
import com.selveno.qujia.common.views.NotMoreListView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-社区
 *
 */
public class CommunityFragment extends LoginMonitorFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener{
    @ViewInject(R.id.group_community)
    private RadioGroup group;

    @ViewInject(R.id.rbtn_community_1)
    RadioButton rbtn1;
    @ViewInject(R.id.rbtn_community_2)
    RadioButton rbtn2;

    @ViewInject(R.id.viewpage)
    ViewPager viewpage;

    /**
     * Left page list. Its header is the ad banner, so click positions must be shifted by the
     * header count.
     */
    NotMoreListView lvLeft;
    NotMoreListView lvRight;

    /**
     * Refresh layouts that wrap each page's list. They are created in setViewpageContent and stay
     * null until then.
     */
    PullRefreshLayout layout1;
    PullRefreshLayout layout2;

    /**
     * Banner header view. It is built in initView before setViewpageContent adds it to the left
     * list.
     */
    private View head;

    /**
     * Adapters are created lazily on the first successful reply. A null adapter is how the failure
     * handlers know that no data has ever been shown and a full-page error is needed.
     */
    private CommunityAdapter communityAdapter = null;
    private SpecialAdapter specialAdapter = null;

    /**
     * Paging state for the special list. special_page is the page being requested, and
     * special_last_page is the page to restore if that request fails.
     */
    private int special_page = 1;
    private int special_last_page = 1;
    private int special_pagesize = 20;

    /**
     * Set the first time the second tab is chosen, so that tab's automatic first load runs only
     * once.
     */
    private boolean specialIsInit = false;
    private MyPagerGalleryView adPager;

    @Override
    public int getViewLayout() {
        return R.layout.fragment_community;
    }

    /**
     * Stops the banner's rotation timer before teardown. adPager stays null if initView never ran,
     * hence the check.
     */
    @Override
    public void onDestroy() {
        if(adPager!=null){
            adPager.stopTimer();
        }
        super.onDestroy();
    }

    @Override
    protected void  initView(ViewGroup parent){
        super.initView(parent);
        head = LayoutInflater.from(mContext).inflate(R.layout.p_community_left_head,null,false);
        adPager=(MyPagerGalleryView)head.findViewById(R.id.viewPager);
        adPager.setOnItemClickListener(this);
        adPager.setIsCorner(true);
        // Banner height is half the screen width, so a screen 1080 pixels wide gives a banner 540
        // high. The cast assumes the pager sits in a RelativeLayout.
        RelativeLayout.LayoutParams relativeParams=(RelativeLayout.LayoutParams)adPager.getLayoutParams();
        relativeParams.height=WindowUtils.getWidth(mContext)/2;

        // Order matters: setViewpageContent creates layout1 and layout2, and both
        // addRefreshListener and the auto refresh below use them.
        setViewpageContent();
        addRefreshListener();

        //首次进入自动刷新
        layout1.show(RefreshState.LOADING);
        // Only the community list loads on entry; the special list waits until its tab is chosen.
        layout1.doRefresh();

    }

    /**
     * 设置viewpage里的内容
     */
    private void setViewpageContent(){
        List<View> views = new ArrayList<>();

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.p_viewpage_community_list, null);
        layout1 = (PullRefreshLayout) view1.findViewById(R.id.refresh_view);
        lvLeft = (NotMoreListView) view1.findViewById(R.id.list);
        lvLeft.addHeaderView(head, null, false);
        lvLeft.addFooterView(new View(mContext), null, false);

        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle cbundle =new Bundle();
                // The position counts the banner header, so with one header, tapping position 1
                // opens the first community.
                cbundle.putString("communityId", communityAdapter.getList().get(position - lvLeft.getHeaderViewsCount()).getCommunityId());
                ApplicationContext.showCommunityDetail(mContext, cbundle);
            }
        });

        views.add(view1);

        View view2 = LayoutInflater.from(mContext).inflate(R.layout.p_viewpage_community_list, null);
        layout2 = (PullRefreshLayout) view2.findViewById(R.id.refresh_view);
        lvRight = (NotMoreListView) view2.findViewById(R.id.list);
        lvRight.addFooterView(new View(mContext), null, false);

        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 切换至专题详情页
                Bundle bundle=new Bundle();
                // The right list has no header, so the subtraction is zero here.
                bundle.putString("specialId",specialAdapter.getList().get(position-lvRight.getHeaderViewsCount()).getSpecialId());
                ApplicationContext.showSpecialDetail(mContext,bundle);
            }
        });
        views.add(view2);

        // Page 0 is the community list and page 1 is the special list. onPageSelected and
        // onCheckedChanged both rely on this order.
        viewpage.setAdapter(new ViewPageAdapter(mContext, views));
        viewpage.setOnPageChangeListener(this);
    }

    /**
     *填充广告图片数据
     * @param banners
     */
    private void setDatas(List<Banner> banners){
        // The banner list is kept as the pager's tag so onItemClick can map a tapped index back to
        // a banner. It is stored even when it is null or empty.
        adPager.setTag(banners);

        if(banners!=null&&banners.size()>0){
            List<String> imageUrls=new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                imageUrls.add(banners.get(i).getImage());
            }
            // Rotates every 4000 ms. The container for the indicator dots is looked up in the
            // fragment's content view, not in the header.
            adPager.start1(getActivity(), 4000, (LinearLayout) contentView.findViewById(R.id.lltPoints),
                    R.drawable.point_shop_ads, imageUrls);
            adPager.setVisibility(View.VISIBLE);
        }else{
            // With no banners, the pager is hidden but still stays in place as the list header.
            adPager.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新加载监听
     */
    public void addRefreshListener(){
        layout1.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout layout) {
                // The community list has no paging: each refresh reloads the whole list, and
                // onLoadMore does nothing.
                communityList();
            }

            @Override
            public void onLoadMore(PullRefreshLayout layout) {

            }
        });
        
        layout2.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout layout) {
                // Remember the current page so a failed reply can restore it. For example, on page
                // 3 a pull-down sets special_last_page to 3 and requests page 1.
                special_last_page = special_page;
                special_page=1;
                specialList();
            }

            @Override
            public void onLoadMore(PullRefreshLayout layout) {
                // Load more requests the next page. For example, from page 2 it asks for page 3
                // and falls back to 2 if that fails.
                special_last_page=special_page;
                special_page++;
                specialList();
            }
        });
    }

    /**
     * The same URL string is passed as the handler's type, and the callbacks compare against it to
     * route the reply. Changing it here means changing those comparisons too.
     */
    private void communityList(){
        BaseHandler handler = new NormalHandler(CommunityListResult.class);
        handler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/community/communityList.api"));
        HttpUtils_2.post(mContext, "http://www.shop.example/api/community/communityList.api", Params.communityList(), handler);
    }

    private void specialList(){
        BaseHandler handler=new NormalHandler(SpecialResult.class);
        handler.setHandler(new BaseNetHandler(this, "http://www.shop.example/api/special/specialList.api"));
        // The returned count is later compared with special_pagesize to decide whether more pages
        // exist.
        HttpUtils_2.post(mContext, "http://www.shop.example/api/special/specialList.api",Params.specialList(special_page,special_pagesize),handler);
    }

    @OnRadioGroupCheckedChange({R.id.group_community})
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rbtn_community_1: //切换到Viewpage左侧
                viewpage.setCurrentItem(0);
                break;
            case R.id.rbtn_community_2: //切换到Viewpage右侧
                viewpage.setCurrentItem(1);
                // First visit only; later visits keep the list that is already loaded.
                if(!specialIsInit) {
                    layout2.show(RefreshState.LOADING);
                    layout2.doRefresh();
                    specialIsInit = true;
                }
                break;
        }
    }

    @Override
    public boolean success(String type, Object objects){
        // Each reply arrives as an Object array whose second element is the parsed result.
        final Object[] data = (Object[])objects;
        if("http://www.shop.example/api/community/communityList.api".equals(type)){
            if (communityAdapter == null) {
                communityAdapter = new CommunityAdapter(new ArrayList<Community>());
                lvLeft.setAdapter(communityAdapter);
            }
            List<Community> communities=((CommunityListResult)data[1]).getCommunities();
            List<Banner> banners=((CommunityListResult) data[1]).getAds();
            // Banners come with the community list, so every refresh also resets the banner data.
            setDatas(banners);
            // Each reply replaces the whole list rather than appending to it.
            communityAdapter.getList().clear();
            communityAdapter.getList().addAll(communities);
            communityAdapter.notifyDataSetChanged();

            if(communityAdapter.getCount()>0){
                layout1.show(RefreshState.NORMAL);
                lvLeft.showFooter();
            }else{
                lvLeft.hideFooter();
                layout1.show(RefreshState.EMPTY);
            }
            // Only pull-down is enabled, because the community list has no further pages.
            layout1.setMode(PullMode.PULL_DOWN);
            layout1.refreshFinish(PullRefreshLayout.SUCCEED);
        }else if("http://www.shop.example/api/special/specialList.api".equals(type)){
            if(specialAdapter==null){
                specialAdapter=new SpecialAdapter(new ArrayList<Special>());
                lvRight.setAdapter(specialAdapter);
            }

            SpecialResult specialResult=(SpecialResult)data[1];
            List<Special> specials=specialResult.getSpecials();
            int total = specialResult.getTotal();
            // Page 1 replaces the list; later pages are appended.
            if(special_page==1) specialAdapter.getList().clear();
            specialAdapter.getList().addAll(specials);
            if(specialAdapter.getCount()==0){
                layout2.show(RefreshState.EMPTY);
            }else if(specialAdapter.getCount()<total && specials.size()>=special_pagesize){
                layout2.show(RefreshState.NORMAL);
                layout2.setMode(PullMode.ALL);
                lvRight.hideFooter();
            }else{
                layout2.show(RefreshState.NORMAL);
                lvRight.showFooter();
                layout2.setMode(PullMode.PULL_DOWN);
            }
            specialAdapter.notifyDataSetChanged();
            // Only the special list's own reply ends its refresh state.
            layout2.refreshFinish(PullRefreshLayout.SUCCEED);
        }

        // The base class handler still runs for every reply, whether or not it matched a branch
        // here.
        return super.success(type, objects);
    }

    @Override
    public boolean dataFailure(String type, Object objects){
        final Object[] data = (Object[])objects;

        if("http://www.shop.example/api/community/communityList.api".equals(type)){
            if (communityAdapter == null) {
                // A full error view replaces the list only when nothing was ever loaded. Otherwise
                // the old list stays and only a toast is shown.
                layout1.showError((String)data[1]);
            }
            ToastUtils.show(mContext,(String)data[1]);
            layout1.refreshFinish(PullRefreshLayout.FAIL);
        }else if("http://www.shop.example/api/special/specialList.api".equals(type)){
            // Undo the page change made by the refresh or load-more listener, so the next load
            // more asks for the same page again.
            special_page=special_last_page;
            // The error view appears only when no special data was ever loaded and the restored
            // page is the first.
            if(specialAdapter==null&&special_page==1){
                layout2.showError((String)data[1]);
            }
            ToastUtils.show(mContext,(String)data[1]);
            layout2.refreshFinish(PullRefreshLayout.FAIL);
        }

        return super.dataFailure(type, objects);
    }

    @Override
    public boolean failure(String type, Object objects) {
        // Unlike dataFailure, this path reads no message from objects. It shows the generic fail
        // state and no toast.
        if("http://www.shop.example/api/community/communityList.api".equals(type)){
            if (communityAdapter == null) {
                layout1.show(RefreshState.FAIL);
            }
            layout1.refreshFinish(PullRefreshLayout.FAIL);
        }else if("http://www.shop.example/api/special/specialList.api".equals(type)){
            special_page=special_last_page;
            if(specialAdapter==null&&special_page==1){
                layout2.show(RefreshState.FAIL);
            }
            layout2.refreshFinish(PullRefreshLayout.FAIL);
        }
        return super.failure(type, objects);
    }

    /**
     * viewpage页切换回调
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the radio buttons in step when the user swipes. The indices match the page order
        // built in setViewpageContent.
        switch (index){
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


    /**
     *广告栏点击回调方法
     * @param parent AdapterView
     * @param view   点击项
     * @param index  点击下标
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Reads back the list stored by setDatas. It is null until the first community reply.
        List<Banner> banners=(List<Banner>)adPager.getTag();
        if(banners!=null){
            // The modulo maps indexes past the end of the list back into it; for example, index 7
            // with 3 banners selects banner 1.
            Banner banner=banners.get(index%banners.size());
            // Banners without an item id are ignored.
            if(TextUtils.isEmpty(banner.getItemId())){
                return;
            }
            Bundle bundle;
            // Types other than 2 to 5 match no case and do nothing.
            switch (banner.getType()) {
                case 2:
                    //商品详情
                    bundle = new Bundle();
                    bundle.putString("goodId", banner.getItemId());
                    ApplicationContext.showGoodDetail(mContext, bundle);
                    break;
                case 3:
                    //专题
                    bundle = new Bundle();
                    bundle.putString("specialId", banner.getItemId());
                    ApplicationContext.showSpecialDetail(mContext, bundle);
                    break;
                case 4:
                    //打开商品列表
                    bundle = new Bundle();
                    // Type 4 opens the goods list with list type 1 and the item id as its key.
                    bundle.putInt("type", 1);
                    bundle.putString("key",
                            banner.getItemId() == null ? "" : banner
                                    .getItemId());
                    ApplicationContext.showGoodsList(mContext, bundle);
                    break;
                case 5:
                    //帖子详情
                    bundle = new Bundle();
                    bundle.putString("postId", banner.getItemId());
                    ApplicationContext.showPostDetail(mContext, bundle);
                    break;
            }
        }
    }
}
