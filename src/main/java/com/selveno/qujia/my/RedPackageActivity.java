/*
 * Lists the user's red packages in two tabs that share one list view, swapping between two
 * adapters and asking the server for the matching set each time a tab is picked. A request is
 * tagged with a key built from the plain address plus the isUsed number, and success() uses that
 * key to tell which adapter the reply refills. The default tab is loaded once in onCreate, so
 * onCreate must build both adapters before any tab change or reply can reach them.
 */
package com.selveno.qujia.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.RedPackageAdapter;
import com.selveno.qujia.common.base.BaseActivity;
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

/**
 * 红包
 * 
 */
@ContentView(R.layout.activity_red_package)
public class RedPackageActivity extends BaseActivity {

	@ViewInject(R.id.lv_red)
	ListView lvRedPackage;

	@ViewInject(R.id.llt_red_package)
	LinearLayout lltRedPackage;

	/**
	 * Backs the second tab, filled by replies for isUsed=2; created in onCreate before any reply
	 * can arrive.
	 */
	private RedPackageAdapter usedAdapter = null;
	/**
	 * Backs the default tab, filled by replies for isUsed=1, and is the adapter the list shows at
	 * start.
	 */
	private RedPackageAdapter usableAdapter = null;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; when no user info is stored, requests send an empty user id.
		userInfo = ApplicationContext.getUserInfo(this);
		((TextView) findViewById(R.id.iv_action_left))
				.setText(R.string.activity_redpackage_title);
		findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
		if (usableAdapter == null) {
			usedAdapter = new RedPackageAdapter(new ArrayList<>(),
					1);
		}
		if (usableAdapter == null) {
			usableAdapter = new RedPackageAdapter(
					new ArrayList<>(), 0);
			// Only the default tab's adapter is attached here; the other one is attached when its
			// tab is checked.
			lvRedPackage.setAdapter(usableAdapter);
		}

		userRedPackage(1);
	}

	private void userRedPackage(int isUsed) {
		BaseHandler parseHandler = new NormalHandler(UserRedPackageResult.class);
		// The number is appended only to this routing key, so isUsed=2 gives
		// "...userRedPackage.api2", which success() compares against; the request itself goes to
		// the plain address below.
		String url = "http://www.mall.example/api/userRedPackage.api" + isUsed;
		parseHandler.setHandler(new BaseNetHandler(this, url));
		HttpUtils_2.post(mContext,
				"http://www.mall.example/api/userRedPackage.api",
				Params.userRedPackage(userInfo == null ? "" : userInfo
						.getUserId(), isUsed), parseHandler);

	}

	@Override
	@OnClick(R.id.iv_action_left)
	public void onClick(View v) {
		// The base handling runs first, then the back button closes the screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			finish();
			break;

		default:
			break;
		}
	}

	@OnRadioGroupCheckedChange(R.id.rg_red_package)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_red_package_1:
			// The adapter is swapped before the request, so until the reply arrives the list shows
			// what this tab last held.
			lvRedPackage.setAdapter(usableAdapter);
			userRedPackage(1);
			break;
		case R.id.rbtn_red_package_2:
			lvRedPackage.setAdapter(usedAdapter);
			userRedPackage(2);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean success(String url, Object objects) {
		// Index 1 holds the parsed UserRedPackageResult whose packages replace the tab's current
		// contents.
		Object[] data = (Object[]) objects;
		// A reply for isUsed=1 fills the default tab, one for isUsed=2 the "used" tab; each shows
		// the empty-state layout when its list is empty.
		if ("http://www.mall.example/api/userRedPackage.api1".equals(url)) {
			// When the adapter's list is null, the reply is dropped and the empty-state layout
			// keeps its current visibility.
			if (usableAdapter.getList() != null) {
				usableAdapter.getList().clear();
				usableAdapter.getList()
						.addAll(((UserRedPackageResult) data[1]).getPackages());
				usableAdapter.notifyDataSetChanged();
				if (usableAdapter.getList().size() < 1) {
					lltRedPackage.setVisibility(View.VISIBLE);
				} else {
					lltRedPackage.setVisibility(View.GONE);
				}

			}
		} else if ("http://www.mall.example/api/userRedPackage.api2"
				.equals(url)) {
			if (usedAdapter.getList() != null) {
				usedAdapter.getList().clear();
				usedAdapter.getList()
						.addAll(((UserRedPackageResult) data[1]).getPackages());
				usedAdapter.notifyDataSetChanged();
				lltRedPackage.setVisibility(usedAdapter.getList().size() < 1 ? View.VISIBLE : View.GONE);
			}
		}
		// The base class still handles the reply after the tab is refreshed.
		return super.success(url, objects);
	}
}
