/*
 * Shows the user's coupons in two tabs that share one list adapter. Checking a radio button sets
 * type to its index in the group plus one, clears the rows and the empty view, and posts a
 * request. success fills the adapter only if the reply's id matches the current type, then shows
 * the empty view when no rows came back. Rows reuse UserRedPackageResult.PackagesEntity and show
 * amount, name and expiry.
 */
package com.selveno.qujia.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.UserRedPackageResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 * <p>
 * 两个页签：可用（userCoupons type 1）和已过期（type 2）。
 */
@ContentView(R.layout.activity_coupons)
public class CouponsActivity extends BaseActivity {

	private static final String URL_USER_COUPONS = "http://www.mall.example/api/userCoupons.api";

	@ViewInject(R.id.group_coupons)
	RadioGroup groupCoupons;
	@ViewInject(R.id.list)
	ListView lvCoupons;
	@ViewInject(R.id.llt_empty_container)
	LinearLayout lltEmpty;

	private UserInfo userInfo;
	/** 1 可用，2 已过期 */
	private int type = 1;
	private CouponsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userInfo may be null here; the request then sends an empty user id.
		userInfo = ApplicationContext.getUserInfo(mContext);
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_coupons_title);
		findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
		adapter = new CouponsAdapter();
		lvCoupons.setAdapter(adapter);
		lltEmpty.setVisibility(View.GONE);
		// 选中"可用"页签，由 onCheckedChanged 加载
		((RadioButton) groupCoupons.getChildAt(0)).setChecked(true);
	}

	/**
	 * 优惠券列表；回调标识带上 type，切换页签后旧页签的返回被忽略
	 */
	private void userCoupons() {
		BaseHandler handler = new NormalHandler(CouponsResult.class);
		// The handler id is the URL with the type appended, so each tab's replies carry their own
		// id, while the request itself goes to the plain URL.
		handler.setHandler(new BaseNetHandler(this, URL_USER_COUPONS + type));
		HttpUtils_2.post(mContext, URL_USER_COUPONS,
				Params.userCoupons(userInfo == null ? "" : userInfo.getUserId(), type), handler);
	}

	@OnRadioGroupCheckedChange(R.id.group_coupons)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View checked = group.findViewById(checkedId);
		// Returns early when no view has the checked id, as for -1 after the group is cleared, or
		// when the found button is not checked.
		if (checked == null || !((RadioButton) checked).isChecked()) {
			return;
		}
		// The first button gives 1 and the second gives 2, matching the type field.
		type = group.indexOfChild(checked) + 1;
		// Old rows are dropped before loading, so the previous tab's coupons are not shown while
		// the new tab waits for its reply.
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		lltEmpty.setVisibility(View.GONE);
		userCoupons();
	}

	@Override
	@OnClick(R.id.iv_action_left)
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		if (v.getId() == R.id.iv_action_left) {
			finish();
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		// A reply tagged with a type other than the current one goes on to the base class without
		// touching the list.
		if ((URL_USER_COUPONS + type).equals(url)) {
			// The handler delivers an array whose second entry is the parsed result.
			CouponsResult result = (CouponsResult) ((Object[]) obj)[1];
			adapter.list.clear();
			// A null coupon list is treated like an empty one and leaves the empty view showing.
			if (result.getCoupons() != null) {
				adapter.list.addAll(result.getCoupons());
			}
			adapter.notifyDataSetChanged();
			lltEmpty.setVisibility(adapter.list.size() < 1 ? View.VISIBLE : View.GONE);
		}
		return super.success(url, obj);
	}

	/**
	 * 优惠券列表结果；每张券与红包同样是 名称 / 金额 / 有效期 / 状态
	 */
	public static class CouponsResult extends BaseResult {
		/** 优惠券 */
		private List<UserRedPackageResult.PackagesEntity> coupons;

		public List<UserRedPackageResult.PackagesEntity> getCoupons() {
			return coupons;
		}
	}

	/**
	 * 优惠券行：金额、名称、有效期
	 */
	private class CouponsAdapter extends BaseAdapter {
		final List<UserRedPackageResult.PackagesEntity> list = new ArrayList<UserRedPackageResult.PackagesEntity>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is; every text field is overwritten below, so no
				// old values remain.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.p_coupons_item, parent, false);
			}
			UserRedPackageResult.PackagesEntity coupon = list.get(position);
			((TextView) convertView.findViewById(R.id.tx_money)).setText(getString(R.string.fragment_buy_car_item_money, coupon.getMoney()));
			((TextView) convertView.findViewById(R.id.tx_name)).setText(coupon.getName());
			((TextView) convertView.findViewById(R.id.tx_time)).setText(coupon.getExpiry());
			return convertView;
		}
	}
}
