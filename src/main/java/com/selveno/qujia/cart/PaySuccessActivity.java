/*
 * Shows the payment or order success screen, with the order button only when an order id arrived
 * in the extras. It reuses the failure screen's layout by hiding the retry button and the message
 * and marking the state image as selected. The order button either returns to a calling activity
 * or, when there is none, opens the order detail first. Every exit goes through finish, which
 * always sets RESULT_OK.
 */
package com.selveno.qujia.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

/**
 * 支付成功 / 下单成功
 * <p>
 * extras：orderId；type（0 订单详情里支付，1 确认订单后在线支付，2 货到付款）三种情况页面相同。
 * 与支付失败页共用布局。以 startActivityForResult 打开时总是返回 RESULT_OK（订单已支付）。
 */
@ContentView(R.layout.activity_pay_fail)
public class PaySuccessActivity extends BaseActivity {

	@ViewInject(R.id.iv_state)
	ImageView ivState;
	@ViewInject(R.id.tv_content)
	TextView tvContent;

	private String orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_order_confirm_result_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		// The failure screen sets this to false, so the selected state is what tells the two
		// screens' state image apart.
		ivState.setSelected(true);
		tvContent.setVisibility(View.GONE);
		findViewById(R.id.btn_afresh).setVisibility(View.GONE);
		findViewById(R.id.btn_go).setVisibility(TextUtils.isEmpty(orderId) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		if (getIntent().getExtras() != null) {
			orderId = getIntent().getExtras().getString("orderId");
		}
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.btn_go, R.id.btn_back_home })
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
	public void finish() {
		// Set unconditionally, so a caller that started this screen for a result always gets
		// RESULT_OK, whether a button or Back closes it.
		setResult(RESULT_OK);
		super.finish();
	}
}
