/*
 * Shows a failed-payment screen from which the user can retry the payment, open the order, or go
 * home. initCreateValue reads charge and orderId from the extras, and the retry button appears
 * when either one is present. Retry passes an existing charge straight to the payment activity;
 * otherwise it posts orderId, and success stores the returned charge and then opens the payment
 * activity. When the payment activity reports success, isPaid is set, the success screen opens and
 * this one closes. finish returns RESULT_OK to a caller only in that case.
 */
package com.selveno.qujia.cart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.OrderSubmitResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

/**
 * 支付失败（或取消、或取支付凭据时网络失败）
 * <p>
 * extras：charge（上次的支付凭据，可能为空），orderId（可能为空），type（1 支付失败或取消，3 网络失败）。
 * 可以重新支付：有 charge 时直接再付，否则用 orderId 重新取 charge。
 * 以 startActivityForResult 打开时，重新支付成功才返回 RESULT_OK。
 */
@ContentView(R.layout.activity_pay_fail)
public class PayFailActivity extends BaseActivity {

	private static final String URL_PAY = "https://www.shop.example/api/order/pay.api";
	private static final int REQUEST_CODE_PAYMENT = 1;

	@ViewInject(R.id.iv_state)
	ImageView ivState;
	@ViewInject(R.id.tv_content)
	TextView tvContent;

	private String charge;
	private String orderId;
	/** 重新支付成功 */
	private boolean isPaid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_pay_fail_info_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		ivState.setSelected(false);
		tvContent.setText(R.string.activity_pay_fail_into_msg);
		// Retry needs either a charge to reuse or an order id to request a new one.
		findViewById(R.id.btn_afresh).setVisibility(
				TextUtils.isEmpty(charge) && TextUtils.isEmpty(orderId) ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_go).setVisibility(TextUtils.isEmpty(orderId) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		if (getIntent().getExtras() != null) {
			charge = getIntent().getExtras().getString("charge");
			orderId = getIntent().getExtras().getString("orderId");
		}
	}

	/**
	 * 重新取支付凭据
	 */
	private void pay() {
		NormalHandler handler = new NormalHandler(OrderSubmitResult.class);
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), URL_PAY));
		HttpUtils_2.post(mContext, URL_PAY, Params.pay(orderId), handler);
	}

	/**
	 * 打开支付页
	 */
	private void showpay(String data) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		// The payment activity is addressed by class name under this app's package. The charge
		// string is passed as an extra under the fixed key below.
		intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.btn_afresh, R.id.btn_go, R.id.btn_back_home })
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
		case R.id.btn_afresh:
			if (!TextUtils.isEmpty(charge)) {
				showpay(charge);
			} else if (!TextUtils.isEmpty(orderId)) {
				pay();
			}
			break;
		case R.id.btn_go:
			// 从订单详情打开时直接回到那里，否则打开该订单的详情
			if (getCallingActivity() == null) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_back_home:
			ApplicationContext.showMain(mContext);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply that carries extras is read. Any other reply leaves the screen
		// unchanged.
		if (requestCode == REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			String result = data.getExtras().getString("pay_result");
			if ("success".equals(result)) {
				// Set before finish, so the overridden finish reports RESULT_OK.
				isPaid = true;
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putInt("type", 0);
				ApplicationContext.showPaySuccess(mContext, bundle);
				finish();
			} else {
				// 失败、取消或未安装支付插件：留在本页，可再试
				String errorMsg = data.getExtras().getString("error_msg");
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(mContext, errorMsg);
				}
			}
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		if (URL_PAY.equals(url)) {
			OrderSubmitResult result = (OrderSubmitResult) ((Object[]) obj)[1];
			// Keeps the earlier orderId when the response carries none.
			if (!TextUtils.isEmpty(result.getOrderId())) {
				orderId = result.getOrderId();
			}
			// The charge is kept in its string form. If it is missing or empty, nothing opens, and
			// the next retry fetches again by orderId.
			charge = result.getCharge() == null ? null : result.getCharge().toString();
			if (!TextUtils.isEmpty(charge)) {
				showpay(charge);
			}
		}
		return super.success(url, obj);
	}

	@Override
	public void finish() {
		// Without a successful retry no result is set, so a caller gets the platform default,
		// RESULT_CANCELED.
		if (isPaid) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
