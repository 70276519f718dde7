/*
 * Shows one order fetched from the server and offers the actions its status allows: cancel, pay,
 * confirm receipt, delete, and a service-center popup. The order id comes from the launching
 * intent's extras and the user from ApplicationContext; if either is missing the screen closes at
 * once. Each request posts to its own URL, and the success, dataFailure and failure callbacks pick
 * their branch by comparing that same URL string, so a request URL and its callback literal must
 * stay identical. A successful cancel, delete or receipt sets isChange and closes, and finish
 * turns that flag into RESULT_OK. Payment starts a separate payment activity whose outcome is
 * handled in onActivityResult.
 */
package com.selveno.qujia.cart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.DialogUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Address;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.GoodsInfo;
import com.selveno.qujia.common.model.OrderInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.OrderInfoResult;
import com.selveno.qujia.common.result.OrderSubmitResult;
import com.selveno.qujia.common.utils.TimeGetUtis;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

    /**
     * The left action-bar element doubles as the screen title and, when clicked, closes the screen
     * through finish.
     */
    @ViewInject(R.id.iv_action_left)
    TextView tvLeft;
    /**
     * The five action buttons below are only ever made visible by setOrderInfo, never hidden
     * there, so a reload keeps any button an earlier load showed; onActivityResult is the one
     * place that hides them.
     */
    @ViewInject(R.id.btn_cancel_order)
    Button btnCancelOrder;
    @ViewInject(R.id.btn_go)
    Button btnGo;
    @ViewInject(R.id.btn_delete_order)
    Button btnDeleteOrder;
    @ViewInject(R.id.btn_receiver)
    Button btnReceiver;
    @ViewInject(R.id.btn_service_center)
    Button btnServiceCenter;

    @ViewInject(R.id.refreshView)
    PullRefreshLayout refreshView;
    /**
     * Read once in onCreate; the request methods use its user id, and onCreate closes the screen
     * when it is null, so later code can rely on it.
     */
    private UserInfo userInfo;
    /**
     * Filled from the "orderId" extra by initCreateValue as well; it stays null only when that
     * extra is absent, which makes onCreate close the screen.
     */
    @BundleValue(type = BundleType.STRING)
    private String orderId;
    /**
     * Set only after a server action or payment page changed the order; finish reads it to tell
     * the caller to refresh.
     */
    private boolean isChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = ApplicationContext.getUserInfo(mContext);
        // Closing here happens before isChange can be set, so the caller gets the default canceled
        // result.
        if (userInfo == null || orderId == null) {
            finish();
            return;
        }
        imageOption = ApplicationContext.options;
        tvLeft.setText(R.string.activity_order_detail_title);
        tvLeft.setVisibility(View.VISIBLE);
        // Only pull-down refresh reloads the order; each pull calls orderDetail, whose outcome
        // ends the refresh in success, dataFailure or failure.
        refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                orderDetail();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {

            }
        });
        // The loading state is shown before the first fetch so the page is not empty while the
        // request runs.
        refreshView.show(RefreshState.LOADING);
        refreshView.doRefresh();
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        // The containsKey check leaves orderId as it was when the extra is absent, instead of
        // overwriting it with null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("orderId")) {
            orderId = getIntent().getExtras().getString("orderId");
        }
    }

    /**
     * Holds one inflated row per ordered good; the rlt_good_des header toggles its visibility.
     */
    @ViewInject(R.id.llt_good_container)
    LinearLayout lltGoodContainer;
    private DisplayImageOptions imageOption;

    /**
     * Fills the page from a detail response section by section; a null model or a null section is
     * skipped and leaves those views as they were, so partial responses never throw here.
     */
    private void setOrderInfo(OrderInfoResult model) {
        if (model != null) {
            if (model.getOrderInfo() != null) {
                OrderInfo info = model.getOrderInfo();
                // Maps status codes to the buttons shown, for example status 4 shows service
                // center, pay and cancel, and status 3 shows only service center. Codes outside 0
                // to 5 show no button.
                switch (info.getStatus()) {
                    case 0:
                        btnServiceCenter.setVisibility(View.VISIBLE);
                        btnDeleteOrder.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        btnDeleteOrder.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btnServiceCenter.setVisibility(View.VISIBLE);
                        btnReceiver.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        btnServiceCenter.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        btnServiceCenter.setVisibility(View.VISIBLE);
                        btnGo.setVisibility(View.VISIBLE);
                        btnCancelOrder.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        btnDeleteOrder.setVisibility(View.VISIBLE);
                        break;
                }
                ((TextView) findViewById(R.id.tx_stute)).
                        setText(ApplicationContext.getOrderStatus(info.getStatus()));
                ((TextView) findViewById(R.id.tx_money)).setText(getString(R.string.activity_order_detail_money, info.getMoney()));
                ((TextView) findViewById(R.id.tx_freight)).setText(getString(R.string.activity_order_detail_freight, info.getFreight()));
                ((TextView) findViewById(R.id.tx_msg)).setText(info.getMsg());
                ((TextView) findViewById(R.id.tx_time)).setText(getString(R.string.activity_order_detail_success_time, info.getSuccessTime()));
                ((TextView) findViewById(R.id.tx_orderid)).setText(getString(R.string.activity_order_detail_order_number, info.getOrderNumber()));

                // The auto-confirm time is derived from successTime when it parses with the given
                // pattern; when parsing fails, the server's ensureTime string is shown as is.
                Date date = TimeUtils.stringToDate(info.getSuccessTime(), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    date = TimeGetUtis.getNextMonth(date);
                    ((TextView) findViewById(R.id.tx_end_time)).setText(getString(R.string.activity_order_detail_auto_ensure_time, TimeGetUtis.format(date, "yyyy-MM-dd HH:mm:ss")));
                }else{
                    ((TextView) findViewById(R.id.tx_end_time)).setText(getString(R.string.activity_order_detail_auto_ensure_time, info.getEnsureTime()));
                }
            }

            // Only the first address in the list is shown; an empty list leaves the consignee and
            // address views unchanged.
            if (model.getAddressInfo() != null && model.getAddressInfo().size() > 0) {
                List<Address> addr = model.getAddressInfo();
                ((TextView) findViewById(R.id.tx_consignee)).setText(getString(R.string.activity_order_detail_getman, addr.get(0).getConsignee()));
                ((TextView) findViewById(R.id.tx_address)).setText(getString(R.string.activity_order_detail_address, addr.get(0).getAddress()));

            }

            if (model.getGoodsInfo() != null) {
                GoodsInfo info2 = model.getGoodsInfo();
                ((TextView) findViewById(R.id.tx_count)).setText(getString(R.string.activity_order_detail_count, info2.getGoodCount(), info2.getTotalMoney()));
                ((TextView) findViewById(R.id.tx_yf)).setText("￥" + info2.getGoodFreight());
                ((TextView) findViewById(R.id.tx_sf)).setText("￥" + info2.getMoneyContain());
                ((TextView) findViewById(R.id.tx_enjoy)).setText(info2.getEnjoy());
                ((TextView) findViewById(R.id.tx_save)).setText(getString(R.string.activity_order_detail_save, info2.getSave()));
                // Rows are rebuilt only when a goods list is present; with a null list, rows from
                // an earlier load stay on screen.
                if (info2.getGoods() != null) {
                    // Clearing first keeps a refresh from appending a second copy of every row.
                    lltGoodContainer.removeAllViews();
                    List<Goods> goods = info2.getGoods();
                    for (int i = 0; i < goods.size(); i++) {


                        // Inflated without a parent, so the row root's own layout_ attributes are
                        // not applied and the container's default layout params are used.
                        View v = LayoutInflater.from(mContext).inflate(R.layout.p_order_detail_good, null);
                        ImageView ivCover = (ImageView) v.findViewById(R.id.iv_goods_cover);
                        TextView txName = (TextView) v.findViewById(R.id.tx_goods_name);
                        TextView txPrice = (TextView) v.findViewById(R.id.tx_goods_price);
                        TextView txCount = (TextView) v.findViewById(R.id.tx_goods_count);
                        TextView txNormal = (TextView) v.findViewById(R.id.tx_goods_normal);

                        // ImageLoader loads the cover in the background with the options copied
                        // from ApplicationContext in onCreate.
                        ImageLoader.getInstance().displayImage(goods.get(i).getGoodCover(), ivCover, imageOption);
                        txCount.setText(mContext.getString(R.string.fragment_buy_car_item_count, goods.get(i).getCount()));
                        txName.setText(goods.get(i).getGoodName());
                        txNormal.setText(goods.get(i).getNormsName());
                        txPrice.setText(mContext.getString(R.string.fragment_buy_car_item_money, goods.get(i).getPrice()));

                        lltGoodContainer.addView(v);
                    }
                }
            }
            if (model.getShipInfo() != null) {
            }

        }

    }

    /**
     * Sends only the order id, unlike delete and receipt, which also send the user id. A success
     * sets isChange and closes the screen.
     */
    private void cancelOrder() {
        String url = "http://www.shop.example/api/order/cancelOrder.api";
        BoolHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), url));
        HttpUtils_2.post(mContext, url,
                Params.cancelOrder(orderId), handler);
    }

    /**
     * 删除订单
     */
    private void orderDel() {

        // The empty-string fallback is never reached in practice, because onCreate closes the
        // screen when userInfo is null.
        String url = "http://www.shop.example/api/order/orderDel.api";
        BoolHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), url));
        HttpUtils_2.post(mContext, url,
                Params.orderDel(userInfo != null ? userInfo.getUserId() : "", orderId), handler);
    }

    /**
     * 确认收货
     */
    private void orderEnsureSend() {
        String url = "http://www.shop.example/api/order/orderEnsureSend.api";
        BoolHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), url));
        HttpUtils_2.post(mContext, url,
                Params.orderEnsureSend(userInfo != null ? userInfo.getUserId() : "", orderId), handler);
    }

    /**
     * Unlike the other endpoints this one uses https, and success and failure compare against the
     * https string, so both must change together. A successful reply carries the charge used to
     * start payment.
     */
    private void pay() {
        String url = "https://www.shop.example/api/order/pay.api";
        NormalHandler handler = new NormalHandler(OrderSubmitResult.class);
        handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), url));
        HttpUtils_2.post(mContext, url,
                Params.pay(orderId), handler);
    }

    /**
     * Reports RESULT_OK only after an action changed the order; otherwise the Activity default,
     * RESULT_CANCELED, reaches the caller.
     */
    @Override
    public void finish() {
        if (isChange) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sent through finish, so the isChange result applies to the
        // back key too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @OnClick({R.id.iv_action_left, R.id.iv_action_right,
            R.id.rlt_good_des,
            R.id.btn_delete_order,
            R.id.btn_service_center,
            R.id.btn_go,
            R.id.btn_receiver,
            R.id.btn_cancel_order})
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
                // The right action-bar click is forwarded to the inherited clickListener.
                clickListener.onClick(v);
                break;
            case R.id.rlt_good_des:
                // Toggles only between GONE and VISIBLE; a container that was INVISIBLE would
                // become GONE on the first click.
                lltGoodContainer.setVisibility(lltGoodContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_service_center:
                showServiceCenter(mContext, btnServiceCenter);
                break;
            case R.id.btn_receiver:
                orderEnsureSend();
                break;
            case R.id.btn_go:
                pay();
                break;
            case R.id.btn_delete_order:

                DialogUtils.showConfirmNoTitle(mContext, getString(R.string.activity_order_is_delete_order),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                orderDel();
                            }
                        });
                break;
            case R.id.btn_cancel_order:
                DialogUtils.showConfirmNoTitle(mContext, getString(R.string.activity_order_is_cancel_order),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder();
                            }
                        });

                break;
        }
    }

    /**
     * userInfo is non-null here because onCreate only triggers the first refresh after that check.
     * The handler is built on this activity directly rather than wrapped in an INetProxy as the
     * other requests are.
     */
    private void orderDetail() {
        String url = "http://www.shop.example/api/order/orderDetail.api";
        NormalHandler handler = new NormalHandler(OrderInfoResult.class);
        handler.setHandler(new BaseNetHandler(this, url));
        HttpUtils_2.post(mContext, url,
                Params.orderDetail(userInfo.getUserId(), orderId), handler);
    }

    /**
     * REQUEST_CODE_PAYMENT tags the payment activity; PAY_SUCCESS_FAIL_PAGE tags the pay result
     * pages, whose RESULT_OK updates this screen.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int PAY_SUCCESS_FAIL_PAGE = 2;
    /**
     * Both are set from the last successful pay reply and passed on to the result pages; before
     * any pay reply they are null, so onActivityResult ignores payment results until then.
     */
    private String orderPayId = null;//上次支付的订单id
    private String charge = null;//上次支付的charge

    /**
     * Targets an activity by explicit class name in this app's wxapi subpackage and passes the
     * charge under the extra key that activity reads, and its answer returns under
     * REQUEST_CODE_PAYMENT.
     */
    private void showpay(String charge) {
        Intent intentPay = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName,
                packageName + ".wxapi.WXPayEntryActivity");
        intentPay.setComponent(componentName);
        intentPay.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intentPay, REQUEST_CODE_PAYMENT);
    }

    /**
     * Reuses the report popup layout as a service menu, hiding its cancel and confirm buttons and
     * showing the call and online rows. The popup is shown at the bottom of the window, the window
     * is dimmed to half opacity, and the dismiss listener restores full opacity. Each row closes
     * the popup after starting its action.
     */
    public PopupWindow showServiceCenter(Context context, View parentView) {
        final View pview = LayoutInflater.from(context).inflate(R.layout.p_report_popwindow, null);
        pview.findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
        pview.findViewById(R.id.btn_sure).setVisibility(View.INVISIBLE);
        ((TextView) pview.findViewById(R.id.tx_name)).setText("客服中心");

        final TextView txOnline = (TextView) pview.findViewById(R.id.tx_online);
        LinearLayout lltOnline = (LinearLayout) pview.findViewById(R.id.llt_online);

        lltOnline.setVisibility(View.VISIBLE);
        txOnline.setVisibility(View.VISIBLE);

        final PopupWindow popupWindow = new PopupWindow(pview,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        txOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        final LinearLayout rltCall = (LinearLayout) pview.findViewById(R.id.rlt_call);
        rltCall.setVisibility(View.VISIBLE);
        rltCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The tel: URI with ACTION_VIEW opens the dialer with the service number filled
                // in; the user still places the call.
                intent.setData(Uri.parse("tel:" + OrderDetailActivity.this.getString(R.string.activity_service_center_tel)));
                startActivity(intent);
                popupWindow.dismiss();

            }
        });
        txOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationContext.showOnlineService(mContext);
                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);

        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
        popupWindow.showAtLocation(parentView,
                Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        // The popup is already showing, so update is needed for the focusable, outside-touch and
        // background settings made after showAtLocation to take effect.
        popupWindow.update();
        return popupWindow;
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        this.getWindow().setAttributes(lp);
    }

    /**
     * Becomes true after the first successful detail load; failure handlers then keep the loaded
     * content instead of replacing it with an error or fail state.
     */
    private boolean isInitDetail = false;

    /**
     * Each response object is an array whose element at index 1 holds the parsed result. Cancel,
     * delete and confirm receipt share one outcome: mark the order changed and close. A pay
     * success stores the order id and charge, which onActivityResult and the pay-fail pages read
     * later.
     */
    @Override
    public boolean success(String url, Object object) {
        Object[] objects = (Object[]) object;
        if ("http://www.shop.example/api/order/orderDetail.api".equals(url)) {
            isInitDetail = true;
            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
            refreshView.show(RefreshState.NORMAL);
            OrderInfoResult result = (OrderInfoResult) objects[1];
            setOrderInfo(result);
        } else if ("http://www.shop.example/api/order/orderEnsureSend.api".equals(url)) {
            isChange = true;
            finish();
        } else if ("http://www.shop.example/api/order/orderDel.api".equals(url)) {
            isChange = true;
            finish();
        } else if ("http://www.shop.example/api/order/cancelOrder.api".equals(url)) {
            isChange = true;
            finish();
        } else if ("https://www.shop.example/api/order/pay.api".equals(url)) {
            OrderSubmitResult result = (OrderSubmitResult) objects[1];
            orderPayId = result.getOrderId();
            // The charge object is converted to a string because the payment activity receives it
            // as a String extra.
            charge = result.getCharge().toString();
            showpay(charge);
        }
        return super.success(url, object);
    }

    /**
     * Here index 1 of the response array holds a message string; it is shown as an error page only
     * before the first successful load, so a failed pull afterwards keeps the order on screen.
     */
    @Override
    public boolean dataFailure(String url, Object object) {
        Object[] objects = (Object[]) object;
        if ("http://www.shop.example/api/order/orderDetail.api".equals(url)) {
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
            if (!isInitDetail) {
                refreshView.showError((String) objects[1]);
            } else {
                refreshView.show(RefreshState.NORMAL);
            }
        }
        return super.dataFailure(url, object);
    }

    @Override
    public boolean failure(String url, Object object) {
        // Opens the pay-fail page with the charge from the previous pay reply, which is null if no
        // pay reply succeeded yet. Its request code 100 is not one that onActivityResult checks.
        if ("https://www.shop.example/api/order/pay.api".equals(url)) {
            Bundle fbundle = new Bundle();
            fbundle.putString("charge", charge);
            fbundle.putInt("type", 3);
            ApplicationContext.showPayFail(mContext, fbundle, 100);
        } else if ("http://www.shop.example/api/order/orderDetail.api".equals(url)) {
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
            if (!isInitDetail) {
                refreshView.show(RefreshState.FAIL);
            } else {
                refreshView.show(RefreshState.NORMAL);
            }
        }
        return super.failure(url, object);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // orderPayId is set only by a successful pay reply, so a payment result that arrives
            // before one is ignored.
            if (resultCode == Activity.RESULT_OK && orderPayId != null) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                // The result string is turned into an action code first; a string not listed
                // leaves -1, and the second switch then does nothing. For example, "cancel"
                // becomes 2 and opens the same fail page as "fail", with type 1.
                int action = -1;
                switch (result) {
                    case "success":
                        action = 0;
                        break;
                    case "cancel":
                        action = 2;
                        break;
                    case "fail":
                        action = 1;
                        break;
                    case "invalid":
                        action = 3;
                        break;
                }
                switch (action) {
                    case 0:
                        //支付成功
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderPayId);
                        bundle.putInt("type", 0);
                        ApplicationContext.showPaySuccess(mContext, bundle, PAY_SUCCESS_FAIL_PAGE);
                        break;
                    case 1:
                        //支付失败
                        Bundle fbundle = new Bundle();
                        fbundle.putString("charge", charge);
                        fbundle.putString("orderId", orderPayId);
                        fbundle.putInt("type", 1);
                        ApplicationContext.showPayFail(mContext, fbundle, PAY_SUCCESS_FAIL_PAGE);
                        break;
                    case 2:
                        //取消
                        Bundle cbundle = new Bundle();
                        cbundle.putString("charge", charge);
                        cbundle.putString("orderId", orderPayId);
                        cbundle.putInt("type", 1);
                        ApplicationContext.showPayFail(mContext, cbundle, PAY_SUCCESS_FAIL_PAGE);
                        break;
                    case 3:
                        ToastUtils.show(mContext, "请安装支付插件，否侧无法完成支付！");
                        break;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, "无效订单", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PAY_SUCCESS_FAIL_PAGE) {
            isChange = true;
            btnServiceCenter.setVisibility(View.VISIBLE);
            btnDeleteOrder.setVisibility(View.GONE);
            btnReceiver.setVisibility(View.GONE);
            btnGo.setVisibility(View.GONE);
            btnCancelOrder.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tx_stute)).
                    setText(ApplicationContext.getOrderStatus(3));
        }
    }
}
