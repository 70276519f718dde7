/*
 * Builds the shop home page, which a pull-down refresh fills from three POST requests: a banner
 * list, a limit-buy module and a list of action modules. Each request's URL doubles as its tag,
 * and success, dataFailure and failure branch on that tag. A banner response restarts the
 * carousel, a limit response rebuilds the fixed top section and its countdown, and an
 * action-module response appends one inflated block per entry to lltContainer. errorCount and
 * isLoad are shared by the refresh listener and the three callbacks so the refresh is closed once,
 * on the first success or the third failure. When the countdown stops, the limit module is
 * requested again.
 */
package com.selveno.qujia.main;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.MeetPageAdapter;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Action;
import com.selveno.qujia.common.model.ActionUser;
import com.selveno.qujia.common.model.Banner;
import com.selveno.qujia.common.model.Data;
import com.selveno.qujia.common.model.Limit;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.ArrayHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.ActionModuleResult;
import com.selveno.qujia.common.result.HomeBannerResult;
import com.selveno.qujia.common.result.HomeLimitModuleResult;
import com.selveno.qujia.common.views.MyPagerGalleryView;
import com.selveno.qujia.common.views.RushBuyCountDownTimerView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ShopFragment.java
 * @Description 首页Fragment
 */
public class ShopFragment extends LoginMonitorFragment implements RushBuyCountDownTimerView.StopListener , AdapterView.OnItemClickListener{

    /** 加载异常次数 */
    private int errorCount = 0;
    /** 是否加载完第一个解锁 */
    private boolean isLoad = false;

    /**
     * The add icon tapped most recently on a user page; set just before the follow request is sent
     * and hidden by success when that request's tag comes back.
     */
    private ImageView AttentionView;
    /**
     * Md2:限时抢购模块控件
     */
    // 内容Layout
    @ViewInject(R.id.refresh_view)
    PullRefreshLayout refreshView;

    /**
     * Receives the module blocks built by setActionModule; it is emptied at the start of every
     * refresh because the builders only append.
     */
    @ViewInject(R.id.llt_container)
    LinearLayout lltContainer;

    private DisplayImageOptions imageOption;

    private DisplayImageOptions headOption;

    /*轮播图*/
    @ViewInject(R.id.viewPager)private MyPagerGalleryView adPager;
    /**
     * Filled by the banner response and read both by setDatas, which builds the carousel in list
     * order, and by onItemClick, which maps a carousel position back to an entry.
     */
    private List<Banner> banners;

    // 限时抢购领去封面
    private LinearLayout lbtnLimitGet;
    // 模块1Title
    private TextView txModuleOneName;
    // 限时抢购产品封面
    private ImageView ivLimitBuyImage;
    // 限时抢购倒计时控件
    RushBuyCountDownTimerView timerView;
    /**
     * Md2:结束
     */

    /**
     * Md3:品牌的控件
     */
    private LinearLayout lbtnBrand;
    // md3界面第一个品牌标题
    private TextView txOneOneTitle;
    // md3界面第二个品牌Title
    private TextView txOneTwoTitle;
    // md3界面第一个品牌Subtitle
    private TextView txOneOneSubtilte;
    // md3界面第二个品牌SubTitle
    private TextView txOneTwoSubtilte;
    // Md3里面品牌封面
    private ImageView ivBrandCover;
    /**
     * Md3:结束
     */

    /**
     * Md2:点击刷新控件
     */
    private LinearLayout lbtnRefreshProduct;
    /**
     * Shows the image of the second limit action, and only when the countdown string parses into
     * three parts.
     */
    private ImageView ivBrandRefresh;
    /**
     * Md2:结束
     */

    /**
     * 官方两个底部Log
     */
    private LinearLayout lbtnLogo;

    @Override
    public int getViewLayout() {
        return R.layout.fragment_shop;
    }

    /**
     * Receives clicks for the four entry buttons bound by the annotation; the action for each id
     * is carried out in delayClick.
     */
    @Override
    @OnClick({R.id.tv_home_school,R.id.tv_home_category,R.id.tv_home_game,R.id.tv_home_favorable})
    public void onClick(View v){
        super.onClick(v);
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        // One bundle serves every case: the two community entries fill it with different
        // communityId values, while the category and coupon entries do not use it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_home_school:
                bundle.putString("communityId","27");
                ApplicationContext.showCommunityDetail(mContext, bundle);
                break;
            case R.id.tv_home_category:
                ApplicationContext.showCategory(mContext, null);
                break;
            case R.id.tv_home_game:
                bundle.putString("communityId","28");
                ApplicationContext.showCommunityDetail(mContext, bundle);
                break;
            case R.id.tv_home_favorable:
                // Coupons are shown only to a logged-in user; without stored user info the
                // pre-login screen opens instead.
                UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
                if(userInfo!=null){
                    ApplicationContext.showCoupons(mContext);
                }else{
                    ApplicationContext.showPreLogin(mContext);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Prepares image options and the banner list, registers the refresh listener and sizes the
     * carousel, then shows the loading state and calls doRefresh, so the initial load goes through
     * the same listener path as a pull-down.
     */
    @Override
    protected void initView(ViewGroup viewGroup) {

        // 图片加载工具配置
        imageOption = ImageLoaderConfig.getOptions(R.drawable.img_default_image, R.drawable.img_default_image_fail,
                R.drawable.img_default_image_fail);

        // A separate option set for user avatars, with the default head image, used by the user
        // pages in addModel4.
        headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);

        banners=new ArrayList<Banner>();

        refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                // A new refresh clears the failure count and the one-time finish flag before the
                // three requests go out; otherwise failures from an earlier round would count
                // toward the threshold of three.
                errorCount=0;
                isLoad = false;
                // Old module blocks are removed because the action-module response only appends,
                // and a second refresh would otherwise show every block twice.
                lltContainer.removeAllViews();
                requestHomeBanner();
                getLimitModule();

                getActionModule();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
            }
        });
        initAdViewPagerHeight();
        refreshView.show(RefreshState.LOADING);
        refreshView.doRefresh();
    }

    private void initAdViewPagerHeight() {
        // 设置放大倍数
        RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
        // The carousel height comes from the screen width and a 0.3 ratio through getImageHeight;
        // the params object is changed in place.
        relativeParam.height = ApplicationContext.getImageHeight(WindowUtils.getWidth(mContext), 0.3f);
        adPager.setOnItemClickListener(this);
    }

    private void setDatas() {
        // Image URLs are collected in the same order as banners, so carousel position n shows
        // banner n and onItemClick can look it up by index.
        List<String> imageUrls=new ArrayList<String >();
        for (int i=0;i<banners.size();i++) {
            imageUrls.add(banners.get(i).getImage());
        }
        // Starts the carousel with a 4000 interval, the dot container and the dot drawable; it
        // runs on every banner response, and onDestroy stops its timer.
        adPager.start1(getActivity(), 4000, (LinearLayout) contentView.findViewById(R.id.lltPoints), R.drawable.point_shop_ads, imageUrls);
    }

    @Override
    public void onReload() {
        super.onReload();
//        供填充数据
        if (refreshView != null) {
            // The null check covers a reload before the injected views are bound.
            refreshView.doRefresh();
        }
    }

    /**
     * Md2:设置限时抢购模块数据
     *
     * @param limit
     */
    private void setLimitModuleData(Limit limit, List<Action> actions) {
        // The second action is optional: with only one, the second brand slot is left as it was
        // and its image is not loaded.
        if (actions.size() > 0) {
            // Md3设置第一个品牌数据
            txOneOneTitle.setText(actions.get(0).getTitle());
            txOneOneSubtilte.setText(actions.get(0).getSubtitle());
            // The limit product image is loaded inside the non-empty check too, so an empty action
            // list leaves the image, the countdown and both brand slots unchanged.
            ImageLoader.getInstance().displayImage(actions.get(0).getImage(), ivBrandCover, imageOption);
            // 设置查看限时抢购产品数据
            ImageLoader.getInstance().displayImage(limit.getGoodImage(), ivLimitBuyImage, imageOption);

            // Md3设置第二个品牌数据
            if (actions.size() > 1) {
                txOneTwoTitle.setText(actions.get(1).getTitle());
                txOneTwoSubtilte.setText(actions.get(1).getSubtitle());
                // The second action is stored as the tag of the refresh-product button; the shared
                // click listener reads it back and opens that action's goods list.
                lbtnRefreshProduct.setTag(actions.get(1));
            }
            // The countdown in seconds is turned into a colon-separated string; a string such as
            // 01:02:05 splits into three parts and becomes setTime(1, 2, 5). Any other shape
            // leaves the timer as it was, and a non-numeric part makes parseInt throw.
            String time = TimeUtils.secToTime(limit.getCountdown());
            String[] times = time == null ? null : time.split(":");
            if (times != null && times.length == 3) {
                // 设置时间
                timerView.setTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]),
                        Integer.parseInt(times[2]));
                // This fragment's stop() requests the limit module again, so a fresh countdown is
                // fetched when this one ends.
                timerView.setStopListener(this);
                // A countdown of zero or less keeps the timer still, which also means stop() is
                // not reached and the module is not requested again.
                if (limit.getCountdown() > 0) {
                    timerView.start();
                }
                if (actions.size() > 1) {
                    ImageLoader.getInstance().displayImage(actions.get(1).getImage(), ivBrandRefresh, imageOption);
                }
            }
        }
    }

    /**
     * md3
     */
    private void setActionModule(List<Data> dataS) {
        // The blocks are appended in list order. Layout 1 is built only when it has at least three
        // actions, because addModel2 reads indices 0 to 2 without checking. Layouts 2 and 3 check
        // their own input, and any other value is skipped.
        for (Data data : dataS) {
             switch (data.getLayout()) {
                 case 1:
                     if (data.getAction().size()>=3){
                         addModel2(data);
                     }
                     break;
                 case 2:
                    addModel3(data);
                     break;
                 case 3:
                    addModel4(data);
                     break;
                 default:
                     break;
             }
        }
    }

    /**
     * Md2:起始广告
     */
    private void requestHomeBanner() {
        // The URL string is passed both as the request address and as the handler's tag; success,
        // dataFailure and failure compare the tag against the same literal, so the two must stay
        // identical.
        BaseHandler parseHandler = new NormalHandler(HomeBannerResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://api.shop.example/api/index/getHomeBanner.api"));
        HttpUtils_2.post(mContext, "http://api.shop.example/api/index/getHomeBanner.api", Params.getHomeBanner(), parseHandler);
    }

    /**
     * Md2:限时抢购
     */
    private void getLimitModule() {
        // Also called from stop() when the countdown ends. Each response rebuilds the top section
        // through initModel1 and setLimitModuleData.
        BaseHandler parseHandler = new NormalHandler(HomeLimitModuleResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://api.shop.example/api/index/getLimitModule.api"));
        HttpUtils_2.post(mContext, "http://api.shop.example/api/index/getLimitModule.api", Params.getLimitModule(), parseHandler);
    }

    /**
     * md下面各模块
     */
    private void getActionModule() {

        UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
        // A logged-out user is sent as an empty userId rather than being left out of the request.
        String userId="";
        if(userInfo!=null){
            userId=userInfo.getUserId();
        }
        BaseHandler parseHandler = new ArrayHandler(ActionModuleResult.class);
        parseHandler.setHandler(new BaseNetHandler(this, "http://api.shop.example/api/index/getActionModule.api"));
        HttpUtils_2.post(mContext, "http://api.shop.example/api/index/getActionModule.api", Params.getActionModule(userId), parseHandler);
    }

    /**
     * 一键关注接口
     */
    private void addAttention(ActionUser user) {
        // The only caller checks for a logged-in user first, since getUserId is called here
        // without a null check.
        UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
        BaseHandler parseHandler = new BoolHandler();
        // The follow response is routed through the same success and failure callbacks, where its
        // tag keeps it out of the refresh bookkeeping.
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://api.shop.example/api/user/userAttention.api"));
        HttpUtils_2.post(mContext, "http://api.shop.example/api/user/userAttention.api",
                Params.userAttention(userInfo.getUserId(), user.getUserId(), user.isAttention() ? 0 : 1), parseHandler);

    }

    /**
     * 点击Action跳转商品列表监听
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clickable action tile stores its Action as the view tag; this one listener
            // serves the limit section and the tiles of addModel2 and addModel3.
            Action action = (Action) v.getTag();
            // The second brand slot has no action when the limit module came with only one.
            if (action == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("type",1);
            // isShowTop is 1 only when the key equals the activity_home_free_you string and 2 for
            // every other key.
            bundle.putInt("isShowTop",
                    getString(R.string.activity_home_free_you).equals(action.getKey()) ? 1 : 2);
            bundle.putString("key",action.getKey() ==null? "" :action.getKey());
            // The bundle is always built, but navigation happens only for a non-empty key, so an
            // action without a key makes its tile do nothing.
            if (!TextUtils.isEmpty(action.getKey())){
                ApplicationContext.showGoodsList(mContext, bundle);
            }
        }
    };

    /**
     * Runs on every limit response, not once, so it looks the views up again and re-registers
     * their click listeners each time.
     */
    private void initModel1(ViewGroup viewGroup) {
        // Md2里面的倒计时控件
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) viewGroup.findViewById(R.id.iv_limit_buy_image)
                .getLayoutParams());
        Resources resources = getResources();
        int paddingLeft = resources.getDimensionPixelOffset(R.dimen.activity_home_part_1_left_padding);
        // The product image is square, a fifth of twice the screen width minus both side paddings;
        // on a 1080 px screen with 30 px padding that is 2160 / 5 - 60 = 372 px, and params.height
        // gets the same value.
        int width = (WindowUtils.getWidth(mContext) * 2 / 5) - (paddingLeft * 2);
        params.height = width;
        lbtnLimitGet = (LinearLayout) viewGroup.findViewById(R.id.llt_limit_get);

        txModuleOneName = (TextView) viewGroup.findViewById(R.id.tx_module_one_name);
        ivLimitBuyImage = (ImageView) viewGroup.findViewById(R.id.iv_limit_buy_image);
        timerView = (RushBuyCountDownTimerView) viewGroup.findViewById(R.id.timerView);
        // Resets the display to zero before setLimitModuleData sets the real time.
        timerView.setTime(0, 0, 0);
        lbtnLimitGet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ApplicationContext.showLimitBuy(mContext, null);
            }
        });
        // MD3里面品牌控件
        lbtnBrand = (LinearLayout) viewGroup.findViewById(R.id.llt_brand);

        txOneOneTitle = (TextView) viewGroup.findViewById(R.id.tx_one_one_title);
        txOneOneSubtilte = (TextView) viewGroup.findViewById(R.id.tx_one_one_subtite);
        txOneTwoTitle = (TextView) viewGroup.findViewById(R.id.tx_one_two_title);
        txOneTwoSubtilte = (TextView) viewGroup.findViewById(R.id.tx_one_two_subtilte);
        ivBrandCover = (ImageView) viewGroup.findViewById(R.id.iv_brand_cover);

        lbtnBrand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationContext.showBrand(mContext);
            }
        });

        // md2里面的点击进商品
        lbtnRefreshProduct = (LinearLayout) viewGroup.findViewById(R.id.llt_refresh_product);
        ivBrandRefresh = (ImageView) viewGroup.findViewById(R.id.iv_brand_fresh);
        // This button has no listener of its own; it relies on the tag set from the second limit
        // action, and the listener returns early when no tag was set.
        lbtnRefreshProduct.setOnClickListener(listener);

        lbtnLogo = (LinearLayout) viewGroup.findViewById(R.id.llt_logo);

        lbtnLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationContext.showLottery(mContext);
            }
        });
    }

    /**
     * Builds the three-tile block; setActionModule calls it only with at least three actions,
     * because indices 0, 1 and 2 are read directly.
     */
    private void addModel2(Data data) {

        View addView = LayoutInflater.from(mContext).inflate(R.layout.p_main_item_2, null);

        View vOneTitleColor = addView.findViewById(R.id.v_one_title_color);

        TextView txOneCate = (TextView) addView.findViewById(R.id.tx_one_cate);
        TextView txOneTitle1 = (TextView) addView.findViewById(R.id.tx_one_title1);
        TextView txOneTitle2 = (TextView) addView.findViewById(R.id.tx_one_title2);
        TextView txOneTitle3 = (TextView) addView.findViewById(R.id.tx_one_title3);
        TextView txOneSubTitle1 = (TextView) addView.findViewById(R.id.tx_one_subtitle1);
        TextView txOneSubTitle2 = (TextView) addView.findViewById(R.id.tx_one_subtitle2);
        TextView txOneSubTitle3 = (TextView) addView.findViewById(R.id.tx_one_subtitle3);
        ImageView iv_one_pic1 = (ImageView) addView.findViewById(R.id.iv_one_pic1);
        ImageView iv_one_pic2 = (ImageView) addView.findViewById(R.id.iv_one_pic2);
        ImageView iv_one_pic3 = (ImageView) addView.findViewById(R.id.iv_one_pic3);

        LinearLayout llt01 = (LinearLayout) addView.findViewById(R.id.llt_01);
        LinearLayout llt02 = (LinearLayout) addView.findViewById(R.id.llt_02);
        LinearLayout llt03 = (LinearLayout) addView.findViewById(R.id.llt_03);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addView.findViewById(R.id.iv_one_pic1)
                    .getLayoutParams();
        int width = WindowUtils.getWidth(mContext);
        width =  width/2;
        // Only the first picture's params are changed here. Its height comes from half the screen
        // width with a 0.63 ratio, e.g. 540 px on a 1080 px screen passed to getImageHeight.
        params.height = ApplicationContext.getImageHeight(width, 0.63f);

        //填充数据
        if (!TextUtils.isEmpty(data.getTitleColor())) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so the
            // title color must be in a form Android accepts.
            vOneTitleColor.setBackgroundColor(Color.parseColor(data.getTitleColor()));
        }
        txOneCate.setText(data.getCate());

        txOneTitle1.setText(data.getAction().get(0).getTitle());
        txOneSubTitle1.setText(data.getAction().get(0).getSubtitle());
        ImageLoader.getInstance().displayImage(data.getAction().get(0).getImage(), iv_one_pic1, imageOption);

        txOneTitle2.setText(data.getAction().get(1).getTitle());
        txOneSubTitle2.setText(data.getAction().get(1).getSubtitle());
        ImageLoader.getInstance().displayImage(data.getAction().get(1).getImage(), iv_one_pic2, imageOption);

        txOneTitle3.setText(data.getAction().get(2).getTitle());
        txOneSubTitle3.setText(data.getAction().get(2).getSubtitle());
        ImageLoader.getInstance().displayImage(data.getAction().get(2).getImage(), iv_one_pic3, imageOption);

        // Each tile carries its own Action as a tag, and the shared listener uses it to open the
        // goods list for that action.
        llt01.setTag(data.getAction().get(0));
        llt02.setTag(data.getAction().get(1));
        llt03.setTag(data.getAction().get(2));

        llt01.setOnClickListener(listener);
        llt02.setOnClickListener(listener);
        llt03.setOnClickListener(listener);

        lltContainer.addView(addView);
    }

    /**
     * md3添加
     * @param data
     */
    private void addModel3(Data data) {
        // Blocks with no actions are skipped before anything is inflated.
        if (data == null || data.getAction() == null || data.getAction().size() <= 0) {
            return;
        }
        View addView = LayoutInflater.from(mContext).inflate(R.layout.p_main_item_3, null);
        LinearLayout lltItem3Content = (LinearLayout) addView.findViewById(R.id.llt_item_3_content);
        View vTwoTitleColor = addView.findViewById(R.id.v_two_title_color);
        TextView txTwoCate = (TextView) addView.findViewById(R.id.tx_two_cate);
        if (!TextUtils.isEmpty(data.getTitleColor())) {
            vTwoTitleColor.setBackgroundColor(Color.parseColor(data.getTitleColor()));
        }
        txTwoCate.setText(data.getCate());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // One LayoutParams instance is set on every image in the block; its height comes from
        // three tenths of the screen width with a 0.61 ratio, e.g. 324 px on a 1080 px screen.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ApplicationContext.getImageHeight(
                WindowUtils.getWidth(mContext)*3/10, 0.61f));

        // Actions are laid out in pairs, so an odd last action is dropped: five actions give two
        // rows using indices 0 to 3, and a single action gives no rows.
        int number = data.getAction().size() / 2;
        for (int i = 0; i < number; i++) {
            View addView3 = inflater.inflate(R.layout.p_main_item_3_item, null);
            TextView txLeftTitle = (TextView) addView3.findViewById(R.id.tx_left_title);
            TextView txLeftSubtitle = (TextView) addView3.findViewById(R.id.tx_left_subtitle);
            TextView txRightTitle = (TextView) addView3.findViewById(R.id.tx_right_title);
            TextView txRightSubTitle = (TextView) addView3.findViewById(R.id.tx_right_subtitle);
            ImageView ivImageLeft = (ImageView) addView3.findViewById(R.id.iv_p_main_3_left);
            ImageView ivImageRight = (ImageView) addView3.findViewById(R.id.iv_p_main_3_right);
            LinearLayout lltLeft = (LinearLayout) addView3.findViewById(R.id.llt_left);
            LinearLayout lltRight = (LinearLayout) addView3.findViewById(R.id.llt_right);
            // Row i shows action 2i on the left and 2i + 1 on the right; both halves carry their
            // action as a tag for the shared listener.
            lltLeft.setTag(data.getAction().get(i * 2));
            lltRight.setTag(data.getAction().get(i * 2 + 1));

            lltLeft.setOnClickListener(listener);
            lltRight.setOnClickListener(listener);
            txLeftTitle.setText(data.getAction().get(i*2).getTitle());
            txLeftSubtitle.setText(data.getAction().get(i * 2).getSubtitle());
            ImageLoader.getInstance().displayImage(data.getAction().get(i*2).getImage(), ivImageLeft, imageOption);
            txRightTitle.setText(data.getAction().get(i*2+1).getTitle());
            txRightSubTitle.setText(data.getAction().get(i * 2 +1).getSubtitle());
            ImageLoader.getInstance().displayImage(data.getAction().get(i*2 +1).getImage(), ivImageRight, imageOption);

            ivImageLeft.setLayoutParams(param);
            ivImageRight.setLayoutParams(param);
            lltItem3Content.addView(addView3);
        }
        // The block is added only when at least one row was built, so a one-action module shows
        // nothing.
        if (number > 0) {
            lltContainer.addView(addView);
        }
    }

    /**
     * md4添加
     * @param data
     */
   private void addModel4(Data data) {

       // A module without users produces no view at all.
       if (data == null || data.getUsers() == null || data.getUsers().size() <= 0) {
           return;
       }
       View addView = LayoutInflater.from(mContext).inflate(R.layout.p_main_item_4, null);
       final LinearLayout lltDots = (LinearLayout) addView.findViewById(R.id.llt_dots);
       View vThreeTitleColor = addView.findViewById(R.id.v_three_titleColor);
       TextView txThreeCate = (TextView) addView.findViewById(R.id.tx_three_cate);
       ViewPager pager = (ViewPager) addView.findViewById(R.id.pager);
       final List<View> views = new ArrayList<View>();

       if (!TextUtils.isEmpty(data.getTitleColor())) {
           vThreeTitleColor.setBackgroundColor(Color.parseColor(data.getTitleColor()));
       }
       txThreeCate.setText(data.getCate());

       final List<ActionUser> users = data.getUsers();
       LayoutInflater inflater = LayoutInflater.from(mContext);
       LinearLayout.LayoutParams param;

       // Image width is half the screen minus twice the right padding; on a 1080 px screen with 20
       // px padding that is 540 - 40 = 500 px, which getImageHeight turns into a height with a
       // 0.58 ratio.
       int halfWidth = WindowUtils.getWidth(mContext) / 2;
       int paddingRight = getResources().getDimensionPixelOffset(R.dimen.activity_home_part_1_right_padding);
       int width = halfWidth - paddingRight * 2;
       int imageHeight = ApplicationContext.getImageHeight(width, 0.58f);
       param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
       // The dot margin is a fifth of the item top margin, truncated to whole pixels, so a 10 px
       // margin gives 2 px on each side.
       int Ovalmargin = (int) (getResources().getDimensionPixelSize(R.dimen.activity_home_item_margin_top) * 0.2f);

       LinearLayout.LayoutParams ovalParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT);
       ovalParam.setMargins(Ovalmargin, 0, Ovalmargin, 0);
       for (final ActionUser user : users) {

           // Users with fewer than two images get neither a page nor a dot, because images 0 and
           // 1 are read below, so onPageSelected's modulo over the dot count matches the pages.
           if (user.getImages() == null || users.size() <= 0 || user.getImages().size() <= 1) {
               continue;
           }

           // Indicator dots are added only when there is more than one user, one dot per page. The
           // dot of the first page starts out selected.
           if (users.size() > 1) {
               ImageView iv = new ImageView(getActivity());
               iv.setBackgroundResource(R.drawable.point_shop_ads);
               iv.setLayoutParams(ovalParam);
               lltDots.addView(iv);
               if (views.isEmpty()) {
                   iv.setSelected(true);
               }
           } else {
               // With a single user there is nothing to page through, so the dot row is hidden and
               // no dots are added.
               lltDots.setVisibility(View.GONE);
           }
           View addView4 = inflater.inflate(R.layout.p_main_bottom_user, null);
           ImageView ivImageLeft = (ImageView) addView4.findViewById(R.id.iv_user_info_1);
           ImageView ivImageRight = (ImageView) addView4.findViewById(R.id.iv_user_info_2);
           ImageView ivHead = (ImageView) addView4.findViewById(R.id.iv_head);
           final ImageView ivAdd = (ImageView) addView4.findViewById(R.id.iv_add);
           TextView leftImageName = (TextView) addView4.findViewById(R.id.tx_left_imagename);
           TextView rightImageName = (TextView) addView4.findViewById(R.id.tx_right_imagename);
           TextView userName = (TextView) addView4.findViewById(R.id.tx_user_name);
           TextView userMood = (TextView) addView4.findViewById(R.id.tx_user_mood);
           TextView txItemLevel = (TextView) addView4.findViewById(R.id.tv_item_level);
           LinearLayout lltUser = (LinearLayout) addView4.findViewById(R.id.llt_user);

           ImageLoader.getInstance().displayImage(user.getHead(), ivHead, headOption);
           userName.setText(user.getUsername());
           userMood.setText(user.getMood());
           txItemLevel.setSelected(true);
           txItemLevel.setText("Level " + user.getLevel());
           // The add icon is hidden on the viewer's own page and on users already followed; a
           // logged-out viewer sees it for anyone not yet followed.
           UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
           if (userInfo != null && user.getUserId().equals(userInfo.getUserId())) {
               ivAdd.setVisibility(View.INVISIBLE);
           } else {
               ivAdd.setVisibility(user.isAttention() ? View.INVISIBLE : View.VISIBLE);
           }
           ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
                    if (userInfo == null) {
                        ApplicationContext.showPreLogin(mContext);
                        return;
                    }
                    // The tapped icon is remembered so success can hide it once the follow request
                    // succeeds.
                    AttentionView = (ImageView) v;

                    // Clearing the running animation first lets a repeated tap start the animation
                    // again from the beginning.
                    v.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_add_user);
                    v.startAnimation(anim);
                    addAttention(user);
                }
            });
            // The avatar and the user row both open the same user home screen with that user's id.
            ivHead.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Bundle bundle = new Bundle();
                     bundle.putString("userId",user.getUserId());
                     ApplicationContext.showUserHome(v.getContext(), bundle);
                 }
             });

            lltUser.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Bundle bundle = new Bundle();
                     bundle.putString("userId",user.getUserId());
                     ApplicationContext.showUserHome(v.getContext(), bundle);
                 }
             });

           // Only the first two images are shown; the skip check above guarantees that both
           // indices exist.
           ImageLoader.getInstance().displayImage(user.getImages().get(0).getImage(), ivImageLeft, imageOption);
           ImageLoader.getInstance().displayImage(user.getImages().get(1).getImage(), ivImageRight, imageOption);
           leftImageName.setText(user.getImages().get(0).getImageName());
           rightImageName.setText(user.getImages().get(1).getImageName());
           ivImageLeft.setLayoutParams(param);
           ivImageRight.setLayoutParams(param);
           views.add(addView4);
       }

       pager.setAdapter(new MeetPageAdapter(mContext, views));

       if (views!=null && views.size()>0) {
           // 设值
           views.get(0).measure(0, 0);
           // 设置ViewPager的高度
           int height4 = views.get(0).getMeasuredHeight();
           LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) pager
                   .getLayoutParams();
           if (params4 == null) {
               params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                       LinearLayout.LayoutParams.WRAP_CONTENT);
           }
           params4.height = height4;
           pager.setLayoutParams(params4);
       }
       // Pages and dots match one to one, so the modulo only keeps the index in range. With three
       // dots, position 4 selects dot 1. With no dots childCount is 0, the loop body never runs
       // and no modulo is taken.
       pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageSelected(int position) {
               int childCount = lltDots.getChildCount();
               for (int i = 0; i < childCount; i++) {
                   ImageView iv = (ImageView) lltDots.getChildAt(i);
                   iv.setSelected(position % childCount == i);
               }
           }
           @Override
           public void onPageScrolled(int arg0, float arg1, int arg2) {
           }
           @Override
           public void onPageScrollStateChanged(int arg0) {
           }
       });
       // The block is added only if at least one user had two or more images.
       if(views.size()>0){
           lltContainer.addView(addView);
       }
   }

    @Override
    public boolean success(String tag, Object obj) {

        // Each handler delivers an array whose second element is the parsed result object for the
        // request.
        Object[] result = (Object[]) obj;
        if ("http://api.shop.example/api/index/getActionModule.api".equals(tag)) {
            List<Data> dataS = ((ActionModuleResult) result[1]).getData();
            if (dataS != null) {
                setActionModule(dataS);
            }
        } else if ("http://api.shop.example/api/index/getLimitModule.api".equals(tag)) {
            Limit limit = ((HomeLimitModuleResult) result[1]).getLimit();
            List<Action> actions = ((HomeLimitModuleResult) result[1]).getAction();
            // 初始化布局
            initModel1((ViewGroup) contentView.findViewById(R.id.p_main_item_1));
            contentView.findViewById(R.id.p_main_item_1).setVisibility(View.GONE);
            setLimitModuleData(limit, actions);

            contentView.findViewById(R.id.p_main_item_1).setVisibility(View.VISIBLE);
        }else if("http://api.shop.example/api/index/getHomeBanner.api".equals(tag)){
            // The list is cleared before new entries are added, so a repeated banner response
            // replaces the carousel instead of growing it.
            banners.clear();
            banners.addAll(((HomeBannerResult) result[1]).getBanners());
            setDatas();
        }else if ("http://api.shop.example/api/user/userAttention.api".equals(tag)) {
            AttentionView.setVisibility(View.INVISIBLE);
            ToastUtils.show(mContext,R.string.fragment_found_attention_success);
        }

        // The first non-follow success of a refresh round ends the refresh and switches to
        // pull-down mode; isLoad keeps the other two responses from doing it again until onRefresh
        // resets it.
        if (!"http://api.shop.example/api/user/userAttention.api".equals(tag) && !isLoad) {
            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
            refreshView.show(RefreshState.NORMAL);
            refreshView.setMode(PullMode.PULL_DOWN);
            isLoad = true;
        }
        return super.success(tag, obj);
    }

    @Override
    public boolean dataFailure(String tag, Object obj) {
        // Follow requests are kept out of the count, so a failed follow never puts the page into
        // the failure state.
        if (!"http://api.shop.example/api/user/userAttention.api".equals(tag)) {
            errorCount += 1;
            // Each refresh fires three requests (banner, limit, action module), so the failure
            // state is shown only once errorCount reaches 3. Failures counted here and in
            // failure() share the counter; once a success has set isLoad the page is shown, and a
            // later failure (such as the countdown's limit request) does not cover it.
            if (errorCount >= 3 && !isLoad) {
                refreshView.show(RefreshState.FAIL);
                refreshView.refreshFinish(PullRefreshLayout.FAIL);
            }
        }
        return super.dataFailure(tag, obj);
    }

    @Override
    public boolean failure(String tag, Object obj) {
        // Counts transport failures with the same rules and the same counter as dataFailure.
        if (!"http://api.shop.example/api/user/userAttention.api".equals(tag)) {
            errorCount += 1;
            if (errorCount >= 3 && !isLoad) {
                refreshView.show(RefreshState.FAIL);
                refreshView.refreshFinish(PullRefreshLayout.FAIL);
            }
        }
        return super.failure(tag, obj);
    }

    @Override
    public void onDestroy() {
        // Both the countdown and the carousel timer are stopped before the base class tears down.
        if (timerView != null) {
            timerView.stop();
        }
        if (adPager!=null){
            adPager.stopTimer();
        }
        super.onDestroy();
    }

    /**
     * Called when the countdown stops; it fetches the limit module again, and the response resets
     * the timer and starts it only for a positive countdown.
     */
    @Override
    public void stop() {
        getLimitModule();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is reduced modulo the banner count, so with three banners position 7 maps
        // to banner 1.
        Banner banner = banners.get(position%banners.size());
        // Banners without an item id do nothing. Types 2 to 5 open a good, a special, a goods list
        // or a post, and any other type is ignored.
        if (!TextUtils.isEmpty(banner.getItemId())) {
            Bundle bundle = new Bundle();
            switch (banner.getType()) {
                case 2:
                    bundle.putString("goodId",banner.getItemId());
                    ApplicationContext.showGoodDetail(mContext, bundle);
                    break;
                case 3:
                    bundle.putString("specialId", banner.getItemId());
                    ApplicationContext.showSpecialDetail(mContext, bundle);
                    break;
                case 4:
                    bundle.putInt("type", 1);
                    bundle.putString("key", banner.getItemId() == null ? "" : banner.getItemId());
                    ApplicationContext.showGoodsList(mContext, bundle);
                    break;
                case 5:
                    bundle.putString("postId",banner.getItemId());
                    ApplicationContext.showPostDetail(mContext, bundle);
                    break;
            }

        }
    }

}
