/*
 * Shows a pre-order summary for the products passed in, then submits the order and hands off to
 * payment. onCreate starts a pull refresh, and that refresh requests the confirm info. success()
 * stores the parsed result, and setOrderInfo fills in the total, the first address, the goods rows
 * and the first shipping method. The submit button posts the order with the chosen playType. The
 * reply either opens another screen directly or launches the payment activity, whose outcome comes
 * back in onActivityResult. Address, shipping id, order id, charge and price are kept in fields
 * because they are filled by earlier callbacks and read by later ones.
 */
package com.selveno.qujia.cart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.base.Ship;
import com.selveno.qujia.common.model.Address;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.GoodsInfo;
import com.selveno.qujia.common.model.OrderInfo;
import com.selveno.qujia.common.model.PayFail;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.IntimacyPayResult;
import com.selveno.qujia.common.result.OrderInfoResult;
import com.selveno.qujia.common.result.OrderSubmitResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnCompoundButtonCheckedChange;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单确认
 */
@ContentView(R.layout.activity_order_confirm)
public class OrderConfirmActivity extends BaseActivity {

	private DisplayImageOptions imageOption;
	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshView;
	@ViewInject(R.id.tx_consignee)
	TextView txConsignee;
	@ViewInject(R.id.tx_address)
	TextView txAddress;
	@ViewInject(R.id.check_zfb)
	CheckBox checkZfb;
	@ViewInject(R.id.check_wechat)
	CheckBox checkWechat;
	@ViewInject(R.id.check_alipay)
	CheckBox checkAlipay;
	@ViewInject(R.id.check_love)
	CheckBox checkLove;
	@ViewInject(R.id.check_huof)
	CheckBox checkHuof;
	@ViewInject(R.id.btn_once_pause)
	Button btnOncePause;
	@ViewInject(R.id.llt_good_container)
	LinearLayout lltGoodContainer;
	@ViewInject(R.id.edt_msg)
	EditText edtMsg;

	/**
	 * Filled from the "productInfo" extra in initCreateValue. It is sent with both requests, and
	 * its order ids are joined by listsToString.
	 */
	@BundleValue(type = BundleType.SERIALIZABLE)
	private List<Product> productInfo;

	private UserInfo userInfo;

	private static final int REQUEST_CODE_PAYMENT = 1;

	/**
	 * Parsed confirm-info reply. It stays null until the first successful refresh, so the submit
	 * check skips the sold-out scan before then.
	 */
	private OrderInfoResult result;

	/**
	 * Copied from the chosen Address in setAddress and sent unchanged with the submit request.
	 */
	private String addressId, memo, consignee, tel, address;
	/**
	 * orderId and charge come from the submit reply. They are passed on to the success and fail
	 * screens after payment returns.
	 */
	private String orderId;
	private String charge;
	/**
	 * Id of the first shipping method in the confirm info; it stays 0 if the reply lists none.
	 */
	private int shipMethodId;
	/**
	 * Total money of the goods as text, set after each confirm-info success and passed to the
	 * screen opened for playType 4.
	 */
	private String price = "";

	/**
	 * The one payment check box currently checked. It starts as checkZfb, and onCheckedChanged
	 * swaps it so that only one box stays checked.
	 */
	private CheckBox selectView;

	/**
	 * Payment type sent with the order. The values are 1 checkZfb, 2 checkWechat, 3 checkAlipay, 4
	 * checkLove and 5 checkHuof.
	 */
	private int playType = 1;

	/**
	 * Holds the same values as the submit request, rebuilt on each submit.
	 */
	private PayFail payFail;

	private static final int ADDRESS_CODE_REQUEST = 2;// 地址栏编码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageOption = ApplicationContext.options;
		userInfo = ApplicationContext.getUserInfo(OrderConfirmActivity.this);

		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_order_confirm_title);

		// Sets the default payment box before any listener logic runs, so onCheckedChanged always
		// has a box to uncheck.
		selectView = checkZfb;
		selectView.setChecked(true);
		refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				orderEnsureInfo();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {

			}
		});
		// Shows the loading state and triggers onRefresh, which issues the first confirm-info
		// request.
		refreshView.show(RefreshState.LOADING);
		refreshView.doRefresh();
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// The extra is read only when present, so productInfo stays null if the activity was
		// started without it.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("productInfo")) {
				productInfo = (List<Product>) getIntent().getExtras()
						.getSerializable("productInfo");
			}
		}
	}

	@OnCompoundButtonCheckedChange({R.id.check_zfb, R.id.check_wechat, R.id.check_alipay,
			R.id.check_love, R.id.check_huof})
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case runs only on a check. It unchecks the previous box, which re-enters this
		// method with isChecked false and does nothing, then records the new box and its playType.
		// For example, ticking check_love after check_zfb leaves only check_love checked and sets
		// playType to 4. Calling setChecked(true) on a box that is already checked fires no second
		// event.
		switch (buttonView.getId()) {
		case R.id.check_zfb:
			if (isChecked) {
				selectView.setChecked(false);
				selectView = checkZfb;
				selectView.setChecked(true);
				playType = 1;
			}
			break;
		case R.id.check_wechat:
			if (isChecked) {
				selectView.setChecked(false);
				selectView = checkWechat;
				selectView.setChecked(true);
				playType = 2;
			}
			break;
		case R.id.check_alipay:
			if (isChecked) {
				selectView.setChecked(false);
				selectView = (CheckBox) buttonView;
				selectView.setChecked(true);
				playType = 3;
			}
			break;
		case R.id.check_love:
			if (isChecked) {
				selectView.setChecked(false);
				selectView = (CheckBox) buttonView;
				selectView.setChecked(true);
				playType = 4;
			}
			break;
		case R.id.check_huof:
			if (isChecked) {
				selectView.setChecked(false);
				selectView = checkHuof;
				selectView.setChecked(true);
				playType = 5;
			}
			break;
		}
	}

	private void setAddress(Address addresses) {
		// A null address, for example from the address picker, shows the add-address button again.
		// Its visibility is what the submit button checks before posting.
		if (addresses != null) {
			findViewById(R.id.lbtn_add_address).setVisibility(View.GONE);
			txConsignee
					.setText(getString(R.string.activity_order_detail_getman, addresses.getConsignee()));
			txAddress
					.setText(getString(R.string.activity_order_detail_address, addresses.getAddress()));
			address = addresses.getAddress();
			addressId = addresses.getAddressId();
			consignee = addresses.getConsignee();
			tel = addresses.getTel();
		} else {
			findViewById(R.id.lbtn_add_address).setVisibility(View.VISIBLE);
		}
	}

	private void setOrderInfo() {
		if (result != null) {
			// 总金额
			if (result.getOrderInfo() != null) {
				OrderInfo orderInfo = result.getOrderInfo();

				((TextView) findViewById(R.id.tx_total))
						.setText("￥" + orderInfo.getMoney());
			}
			// 地址信息
			if (result.getAddressInfo() != null && result.getAddressInfo().size() > 0) {
				List<Address> addresses = result.getAddressInfo();
				if (addresses != null && addresses.size() > 0) {
					// A list holding a single entry with no address text counts as no address.
					// That entry is dropped and the add-address button is shown instead of filling
					// in an empty entry.
					if (addresses.size() == 1 && addresses.get(0).getAddress() == null) {
						addresses.remove(0);
						findViewById(R.id.lbtn_add_address).setVisibility(View.VISIBLE);
					} else {
						setAddress(addresses.get(0));
					}
				} else {
					findViewById(R.id.lbtn_add_address).setVisibility(View.VISIBLE);
				}
			}
			// 商品信息
			if (result.getGoodsInfo() != null) {
				GoodsInfo goodsInfo = result.getGoodsInfo();
				((TextView) findViewById(R.id.tx_count)).setText(getString(
						R.string.activity_order_detail_count, goodsInfo.getGoodCount(),
						goodsInfo.getTotalMoney()));
				((TextView) findViewById(R.id.tx_enjoy)).setText(goodsInfo.getEnjoy());
				((TextView) findViewById(R.id.tx_save)).setText(getString(
						R.string.activity_order_detail_save,
						goodsInfo.getSave()));
				if (goodsInfo.getGoods() != null) {
					List<Goods> goodses = goodsInfo.getGoods();
					// Inflates one row per goods entry and appends it to lltGoodContainer. The
					// rlt_good_des click toggles this container's visibility.
					for (int i = 0; i < goodses.size(); i++) {
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.p_order_detail_good, null);
						ImageView ivCover = (ImageView) view.findViewById(R.id.iv_goods_cover);
						TextView txName = (TextView) view.findViewById(R.id.tx_goods_name);
						TextView txPrice = (TextView) view.findViewById(R.id.tx_goods_price);
						TextView txCount = (TextView) view.findViewById(R.id.tx_goods_count);
						TextView txNormal = (TextView) view.findViewById(R.id.tx_goods_normal);
						ImageLoader.getInstance().displayImage(
								goodses.get(i).getGoodCover(), ivCover, imageOption);

						txCount.setText(mContext.getString(R.string.fragment_buy_car_item_count,
								goodses.get(i).getCount()));
						txName.setText(goodses.get(i).getGoodName());
						txNormal.setText(goodses.get(i).getNormsName());
						txPrice.setText(mContext.getString(R.string.fragment_buy_car_item_money,
								goodses.get(i).getPrice()));

						lltGoodContainer.addView(view);
					}
				}
			}

			// 交付方式
			if (result.getShipInfo() != null && !result.getShipInfo().isEmpty()) {
				List<Ship> ships = result.getShipInfo();
				// Only the first shipping method is used, and its id becomes the shipMethodId sent
				// on submit.
				shipMethodId = ships.get(0).getShipId();
				((TextView) findViewById(R.id.tx_ship_name)).setText("配送：" + ships.get(0).getDeliveryCorpName());
				((TextView) findViewById(R.id.tx_ship_price)).setText("￥" + ships.get(0).getPrice());
			}
		}
	}

	@Override
	@OnClick({R.id.iv_action_left, R.id.iv_action_right, R.id.btn_once_pause, R.id.llt_order_address,
			R.id.rlt_good_des, R.id.llt_zfb, R.id.llt_wechat, R.id.llt_df, R.id.llt_huof})
	public void onClick(View v) {
		// Clicks are passed to BaseActivity, and the per-view actions run in delayClick.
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
			clickListener.onClick(v);
			break;
		case R.id.llt_order_address:
			// The picker's reply returns with ADDRESS_CODE_REQUEST and is applied in
			// onActivityResult.
			ApplicationContext.showAddressList(mContext, null, ADDRESS_CODE_REQUEST);
			break;
		case R.id.rlt_good_des:
			lltGoodContainer.setVisibility(lltGoodContainer.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.llt_zfb:
			checkZfb.setChecked(true);
			break;
		case R.id.llt_wechat:
			checkWechat.setChecked(true);
			break;
		case R.id.llt_df:
			checkLove.setChecked(true);
			break;
		case R.id.llt_huof:
			checkHuof.setChecked(true);
			break;
		case R.id.btn_once_pause:
			// Submitting is blocked while the add-address button is visible, meaning no usable
			// address has been set.
			if (findViewById(R.id.lbtn_add_address).getVisibility() != View.GONE) {
				ToastUtils.show(mContext, R.string.activity_order_not_address);
				return;
			}

			Goods notGoods = null;
			if (result != null && result.getGoodsInfo() != null) {
				List<Goods> goods = result.getGoodsInfo().getGoods();
				// Stops at the first goods entry with a count of 0 and names it in the toast
				// instead of submitting.
				for (Goods good : goods) {
					if (good.getCount() == 0) {
						notGoods = good;
						break;
					}
				}
			}
			if (notGoods != null) {
				ToastUtils.show(mContext, getString(R.string.activity_order_good_not_sale_finish,
						notGoods.getGoodName()));
			} else {
				orderSubmit();
			}
			break;
		}
	}

	private void orderEnsureInfo() {
		// The same URL string is passed as the handler tag and as the request URL. It comes back
		// as the type argument of success, dataFailure and failure, which is how those callbacks
		// tell the requests apart.
		BaseHandler parseHandler = new NormalHandler(OrderInfoResult.class);
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
				"http://www.shop.example/api/order/orderEnsureInfo.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.shop.example/api/order/orderEnsureInfo.api",
				Params.orderEnsureInfo(userInfo != null ? userInfo.getUserId() : "", productInfo),
				parseHandler);
	}

	/**
	 * Starts the package's .wxapi.WXPayEntryActivity with the charge text as an extra, under
	 * REQUEST_CODE_PAYMENT.
	 */
	private void showpay(String data) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		ComponentName componentName = new ComponentName(packageName, packageName
				+ ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	private void orderSubmit() {
		memo = edtMsg.getText().toString();

		payFail = new PayFail();
		payFail.setUserId(userInfo != null ? userInfo.getUserId() : "");
		payFail.setProductInfo(productInfo);
		payFail.setPlayType(playType);
		payFail.setMemo(memo);
		payFail.setAddressId(addressId);
		payFail.setAddress(address);
		payFail.setConsignee(consignee);
		payFail.setTel(tel);
		payFail.setShipMethodId(shipMethodId);
		payFail.setOrderIds(listsToString(productInfo));
		
		// For playType 4 the reply is parsed as IntimacyPayResult, and for every other type as
		// OrderSubmitResult. success() branches on which class comes back.
		BaseHandler parseHandler = new NormalHandler(playType == 4 ? IntimacyPayResult.class
				: OrderSubmitResult.class);
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),
				"http://www.shop.example/api/order/orderSubmit.api"));
		HttpUtils_2.post(mContext, "http://www.shop.example/api/order/orderSubmit.api",
				Params.orderSubmit(userInfo != null ? userInfo.getUserId() : "", productInfo, playType,
						memo, addressId, address, consignee, tel, "" + shipMethodId,
						listsToString(productInfo)), parseHandler);
	}
	
	/**
	 * Joins each product's order id with commas and then drops the final comma. For ids 11 and 12
	 * the builder holds "11,12," and the method returns "11,12". An empty list gives "". The list
	 * must not be null.
	 */
	public static String listsToString(List<Product> lists) { 
	    StringBuilder sb = new StringBuilder(); 
	    for (int i = 0; i < lists.size(); i++) { 
	        sb.append(lists.get(i).getOrderId() + ","); 
	    } 
	    String str = ""; 
	    if (sb.toString().length() > 0) 
	        str = sb.toString().substring(0, sb.toString().length() - 1); 
	    return str; 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// Maps the returned text to a code: success is 0, fail is 1, cancel is 2 and
				// invalid is 3. Any other text leaves the code at -1, and nothing happens.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				int payResult = -1;
				switch (result) {
				case "success":
					payResult = 0;
					break;
				case "cancel":
					payResult = 2;
					break;
				case "fail":
					payResult = 1;
					break;
				case "invalid":
					payResult = 3;
					break;
				}

				switch (payResult) {
				// Fail and cancel both open the pay-fail screen with the charge and order id, then
				// close this screen.
				case 1:
					Bundle fbundle = new Bundle();
					fbundle.putString("charge", charge);
					fbundle.putInt("type", 1);
					fbundle.putString("orderId", orderId);
					
					ApplicationContext.showPayFail(mContext, fbundle);
					finish();
					break;
				case 0:
					
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					bundle.putInt("type", 1);
					ApplicationContext.showPaySuccess(mContext, bundle);
					finish();
					break;
				case 2:
					Bundle cbundle = new Bundle();
					cbundle.putString("charge", charge);
					cbundle.putInt("type", 1);
					cbundle.putString("orderId", orderId);
					
					ApplicationContext.showPayFail(mContext, cbundle);
					finish();
					break;
				case 3:
					ToastUtils.show(mContext, "请安装支付插件，否侧无法完成支付！");
					break;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils.show(mContext, "您取消了订单支付！");
			} else if (resultCode == 2) {
				ToastUtils.show(mContext, "请安装支付插件，否侧无法完成支付！");
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == ADDRESS_CODE_REQUEST) {
			Address addresses = (Address) data.getExtras().getSerializable("address");
			setAddress(addresses);
		}
	}

	@Override
	public boolean success(String type, Object objects) {
		// Index 1 of the callback array holds the parsed result object.
		Object[] data = (Object[]) objects;
		if ("http://www.shop.example/api/order/orderEnsureInfo.api".equals(type)) {
			result = (OrderInfoResult) data[1];
			setOrderInfo();
			// Saves the goods total so that the playType 4 branch can pass it on later.
			price = result.getGoodsInfo().getTotalMoney() + "";
			refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
			refreshView.show(RefreshState.NORMAL);
			// After the first successful load, pull refresh is turned off, so the confirm info is
			// requested only once per screen.
			refreshView.setMode(PullMode.DISABLED);
		} else if ("http://www.shop.example/api/order/orderSubmit.api".equals(type)) {
			// playType 4 opens a screen with the IntimacyPayResult and price, and no payment
			// activity is launched.
			if (data[1] instanceof IntimacyPayResult) {
				IntimacyPayResult result = (IntimacyPayResult) data[1];
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", result);
				bundle.putString("price", price);
				
				ApplicationContext.showIntemacy(mContext, bundle);
				finish();
			} else if (data[1] instanceof OrderSubmitResult) {
				OrderSubmitResult result = (OrderSubmitResult) data[1];
				orderId = result.getOrderId();
				charge = result.getCharge().toString();
				// playType 5 skips the payment activity and goes straight to the success screen
				// with type 2. Every other type launches payment with the charge.
				if (playType == 5) {
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					bundle.putInt("type", 2);
					ApplicationContext.showPaySuccess(mContext, bundle);
					finish();
				} else {
					showpay(charge);
				}
			}
		}
		return super.success(type, objects);
	}

	@Override
	public boolean dataFailure(String type, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.shop.example/api/order/orderEnsureInfo.api".equals(type)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			// For this reply, index 1 holds a message string, which is shown both in the error
			// view and as a toast.
			refreshView.showError((String) data[1]);
			ToastUtils.show(mContext, (String) data[1]);
		}
		return super.dataFailure(type, objects);
	}

	@Override
	public boolean failure(String type, Object objects) {
		// A failed confirm-info request shows the fail state. A failed submit is handled only by
		// BaseActivity.
		if ("http://www.shop.example/api/order/orderEnsureInfo.api".equals(type)) {
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			refreshView.show(RefreshState.FAIL);
		} else if ("http://www.shop.example/api/order/orderSubmit.api".equals(type)) {
		}
		return super.failure(type, objects);
	}
}
