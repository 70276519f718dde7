/*
 * Shows the amount a friend is asked to pay for an order and lets the user share that request.
 * initCreateValue reads the serialized result and the price from the intent extras. onCreate
 * closes the screen when no result arrived, fills in the amount, and shows the order button only
 * when the result has an order id. delayClick handles three buttons: the share button sends the
 * amount plus the link as plain text, the order button opens the order detail and closes this
 * screen, and the left button closes it.
 */
package com.selveno.qujia.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.result.IntimacyPayResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

/**
 * 找人代付（亲密付）
 * <p>
 * 确认订单选择代付提交后打开，extras：result（IntimacyPayResult：orderId 与代付链接 url），price（代付金额）。
 * 显示金额，把代付链接交给系统分享发给好友，也可查看该订单。
 */
@ContentView(R.layout.activity_intemacy_pay)
public class IntimacyPayActivity extends BaseActivity {

	@ViewInject(R.id.tx_money)
	TextView txMoney;

	private IntimacyPayResult result;
	private String price = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// result stays null when the extras are missing or have no result entry. The share and
		// order branches both dereference it, so the screen ends here, and it relies on
		// initCreateValue having run before this point.
		if (result == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_wechat_intemacy_text);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		txMoney.setText(getString(R.string.activity_wechat_intemacy_money, price));
		findViewById(R.id.btn_go).setVisibility(TextUtils.isEmpty(result.getOrderId()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		if (getIntent().getExtras() != null) {
			result = (IntimacyPayResult) getIntent().getExtras().getSerializable("result");
			price = getIntent().getExtras().getString("price", "");
		}
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.btn_submit, R.id.btn_go })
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
		case R.id.btn_submit:
			// 把代付请求（金额和代付链接）发给好友
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// The text is the formatted amount, then a newline and the link when there is one.
			// With no link, only the formatted amount is sent.
			send.putExtra(Intent.EXTRA_TEXT, getString(R.string.activity_wechat_intemacy_money, price)
					+ (TextUtils.isEmpty(result.getUrl()) ? "" : "\n" + result.getUrl()));
			startActivity(Intent.createChooser(send, getString(R.string.activity_publish_tribe_wechat_friend)));
			break;
		case R.id.btn_go:
			Intent intent = new Intent(mContext, OrderDetailActivity.class);
			intent.putExtra("orderId", result.getOrderId());
			startActivity(intent);
			// Closing after opening the detail means Back from the detail does not return to this
			// screen.
			finish();
			break;
		}
	}
}
