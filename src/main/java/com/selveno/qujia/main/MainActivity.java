/*
 * Hosts the bottom tab bar: a RadioGroup picks one of five tab fragments. Each fragment is created
 * on its first selection, kept in a map keyed by tag, and swapped into one container by hide and
 * show in a single transaction. The cart and "me" tabs need a signed-in user; without one, the
 * previous tab's button is checked again and the login screen opens. Login, logout, reload and
 * status-change callbacks are passed to every cached fragment. A background status service is
 * started while a user is known and stopped on logout, finish and destroy.
 */
package com.selveno.qujia.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.LoginMonitorFActivity;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.GetSginResult;
import com.selveno.qujia.common.service.GetStatusService;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 标签页主页面
 */
@ContentView(R.layout.activity_main_main)
public class MainActivity extends LoginMonitorFActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	private FragmentManager manager;
	/**
	 * Cache of created tab fragments keyed by the tag constants below; a tab is only instantiated
	 * when it is first selected, and stays here until it is explicitly removed.
	 */
	private HashMap<String, LoginMonitorFragment> fragments = new HashMap<String, LoginMonitorFragment>();
	private final String SHOP_TAG = "shop";
	private final String FIND_TAG = "found";
	private final String AREA_TAG = "area";
	private final String BUY_CAR_TAG = "buy_car";
	private final String MY_TAG = "me";
	@ViewInject(R.id.iv_action_left)
	TextView tvLeft;
	@ViewInject(R.id.tv_action_title)
	TextView tvTitle;
	/**
	 * Tag of the tab now in the container; set by show and null before the first tab has been
	 * shown.
	 */
	private String currentTag = null;
	private PopupWindow window = null;
	/**
	 * Back-key double-press flag: it stays true for 2500 ms after the first back press, and a
	 * second press in that window finishes the activity.
	 */
	private boolean isExit = false;
	private Handler handler = new Handler();
	/**
	 * Radio id checked again in onCreate and updated after each tab switch; the early returns for
	 * login-required tabs skip the update.
	 */
	private int currentSelectId = R.id.tv_main_shop;
	/**
	 * Signed-in user cached at creation, login and reload; null routes the sign button to login
	 * and makes startLoopService do nothing.
	 */
	private UserInfo userInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getSupportFragmentManager();
		// setBounds is required because setCompoundDrawables uses the drawable's existing bounds
		// and would draw nothing without them.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_action_sign_top);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tvLeft.setText(" ");
		tvLeft.setCompoundDrawables(drawable, null, null, null);
		tvTitle.setText(R.string.activity_home_title);
		tvTitle.setVisibility(View.VISIBLE);
		userInfo = ApplicationContext.getUserInfo(this);
		LogUtils.e("------currentTag=-----" + currentTag);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_group);
		group.setOnCheckedChangeListener(this);
		// Checking the remembered button fires onCheckedChanged through the listener registered
		// just above, which builds and shows the first tab, so the listener has to be set first.
		RadioButton btn = (RadioButton) findViewById(currentSelectId);
		btn.setChecked(true);
		data = this.getResources().getStringArray(R.array.nor_pop_window);
		// The guide screen is shown while the config.guide flag is not true; this method only
		// reads the flag.
		if(!LConfigUtils.getBoolean(mContext, "config.guide")){
			ApplicationContext.showGuide(mContext);
		}
		startLoopService();
	}

	/**
	 * Removes every cached fragment in one transaction but leaves the map intact;
	 * commitAllowingStateLoss lets it run from onDestroy after state has been saved, where commit
	 * would throw IllegalStateException.
	 */
	public void removeAllFragment() {
		FragmentTransaction ft = manager.beginTransaction();
		Iterator<String> keys = fragments.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Fragment fragent = fragments.get(key);
			ft.remove(fragent);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		// The service stop and fragment removal run before super.onDestroy, and clearing the map
		// afterwards leaves later fan-out loops with nothing to reach.
		this.cancelService();
		removeAllFragment();
		fragments.clear();
		LogUtils.e("------MainActivity--------onDestory------");
		super.onDestroy();
	}

	/**
	 * Posts the user's id to the sign-status endpoint; NormalHandler parses the reply as
	 * GetSginResult, with this activity passed as the callback, and success matches the same URL
	 * to open the sign screen. userInfo must be non-null; delayClick checks that first.
	 */
	private void getSignStatus() {
		BaseHandler handler = new NormalHandler(GetSginResult.class);
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://shop.example/api/user/getSignStatus.api"));
		HttpUtils_2.post(mContext, "http://shop.example/api/user/getSignStatus.api", Params.getUserSignStatus(userInfo.getUserId()), handler);
	}

	@Override
	@OnClick({ R.id.iv_action_right, R.id.iv_action_left })
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The left title button means sign-in on the shop tab (or login when nobody is signed in) and
	 * settings on the me tab; on other tabs it is invisible and does nothing here. The right
	 * button goes to the inherited clickListener.
	 */
	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			if (SHOP_TAG.equals(currentTag)) {
				if (userInfo != null) {
					getSignStatus();
				} else {
					startLogin();
				}
			} else if(MY_TAG.equals(currentTag)){
				ApplicationContext.showSetting(mContext);
			}
			break;
		case R.id.iv_action_right:
			clickListener.onClick(v);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Commands arriving with a new intent: type 1, when a currentTag extra is present,
		// switches to the cart if that extra names it and reloads any cached cart; 2 closes the
		// app; 3 always switches to the cart and reloads it; -1 and other values do nothing.
		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case 1:
			if(intent.getExtras()!=null&&intent.getExtras().containsKey("currentTag")){
				String lastTag = intent.getExtras().getString("currentTag");
				if (lastTag != null && lastTag.equals(BUY_CAR_TAG)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_buy_car);
					btn.setChecked(true);
				}
				if (fragments.containsKey(BUY_CAR_TAG)) {
					BuyCarFragment fragment = (BuyCarFragment) fragments.get(BUY_CAR_TAG);
					fragment.reload();
				}
			}
			break;
		case 2:
			finish();
			break;
		case 3:
			// Checking the cart button runs onCheckedChanged, which for a signed-out user checks
			// the previous tab's button again and opens login instead.
			if (!BUY_CAR_TAG.equals(currentTag)) {
				RadioButton btn = (RadioButton) findViewById(R.id.tv_main_buy_car);
				btn.setChecked(true);
			}
			if (fragments.containsKey(BUY_CAR_TAG)) {
				BuyCarFragment fragment = (BuyCarFragment) fragments.get(BUY_CAR_TAG);
				fragment.reload();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens pre-login with remark 1 and close true as extras for the login screen.
	 */
	private void startLogin() {
		Bundle loginBundle = new Bundle();
		loginBundle.putInt("remark", 1);
		loginBundle.putBoolean("close", true);
		ApplicationContext.showPreLogin(mContext, loginBundle);
	}

	/**
	 * Switches the container to the fragment under tag, which must already be in the map. The old
	 * tab is hidden and its visibility hint cleared. The new tab is added only once, which isAdded
	 * guards. Its hint is set only while the activity is resumed; onReload sets the hint for
	 * currentTag. The commit is asynchronous, but currentTag changes at once.
	 */
	private void show(String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		LoginMonitorFragment fragment = fragments.get(tag);
		if (currentTag != null && fragments.containsKey(currentTag)) {
			ft.hide(fragments.get(currentTag));
			fragments.get(currentTag).setUserVisibleHint(false);
		}
		if (!fragment.isAdded()) {
			ft.add(R.id.fragment_container, fragment, tag);
		}

		if (isVisiable) {
			fragment.setUserVisibleHint(true);
		}
		ft.show(fragment);
		ft.commit();
		currentTag = tag;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Read fresh on every switch rather than from the cached field, so a login done on another
		// screen takes effect at once.
		UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
		LoginMonitorFragment fragment = null;
		switch (checkedId) {
		case R.id.tv_main_shop:
			if (!fragments.containsKey(SHOP_TAG)) {
				fragment = new ShopFragment();
				fragments.put(SHOP_TAG, fragment);
			}
			tvTitle.setText(R.string.activity_home_title);
			tvLeft.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.btn_action_sign_top);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tvLeft.setText(" ");
			tvLeft.setCompoundDrawables(drawable, null, null, null);
			show(SHOP_TAG);
			break;
		case R.id.tv_main_find:
			if (!fragments.containsKey(FIND_TAG)) {
				fragment = new FoundFragment();
				fragments.put(FIND_TAG, fragment);
			}
			tvTitle.setText(R.string.fragment_found_title);
			tvLeft.setVisibility(View.INVISIBLE);
			show(FIND_TAG);
			break;
		case R.id.tv_main_area:
			if (!fragments.containsKey(AREA_TAG)) {
				fragment = new CommunityFragment();
				fragments.put(AREA_TAG, fragment);
			}
			tvTitle.setText(R.string.fragment_community_title);
			tvLeft.setVisibility(View.INVISIBLE);
			show(AREA_TAG);
			break;
		case R.id.tv_main_buy_car:
			// Signed-out path for the cart: any cached cart fragment is dropped, the current tab's
			// button is checked again (re-entering this method for that tab), and login opens.
			// Example: on the find tab with no user, tapping cart checks tv_main_find again and
			// the find tab stays shown.
			if (userInfo == null) {
				if (fragments.containsKey(BUY_CAR_TAG)) {
					fragment = fragments.remove(BUY_CAR_TAG);
					FragmentTransaction ft = manager.beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				}
				if (SHOP_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_shop);
					btn.setChecked(true);
				} else if (FIND_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_find);
					btn.setChecked(true);
				} else if (AREA_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_area);
					btn.setChecked(true);
				} else if (MY_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_me);
					btn.setChecked(true);
				}
				startLogin();
				return;
			}
			if (!fragments.containsKey(BUY_CAR_TAG)) {
				fragment = new BuyCarFragment();
				fragments.put(BUY_CAR_TAG, fragment);
			}
			tvTitle.setText(R.string.fragment_buy_car_title);
			tvLeft.setVisibility(View.INVISIBLE);
			show(BUY_CAR_TAG);
			break;
		case R.id.tv_main_me:
			// Same signed-out handling as the cart, mirrored for the me tab, with the cart among
			// the tabs that can be restored.
			if (userInfo == null) {
				if (fragments.containsKey(MY_TAG)) {
					fragment = fragments.remove(MY_TAG);
					FragmentTransaction ft = manager.beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				}
				if (SHOP_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_shop);
					btn.setChecked(true);
				} else if (FIND_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_find);
					btn.setChecked(true);
				} else if (AREA_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_area);
					btn.setChecked(true);
				} else if (BUY_CAR_TAG.equals(currentTag)) {
					RadioButton btn = (RadioButton) findViewById(R.id.tv_main_buy_car);
					btn.setChecked(true);
				}
				startLogin();
				return;
			}
			if (!fragments.containsKey(MY_TAG)) {
				fragment = new MeFragment();
				fragments.put(MY_TAG, fragment);
			}
			tvTitle.setText(R.string.fragment_me_title);
			tvLeft.setVisibility(View.VISIBLE);
			// The me tab swaps the left icon to the settings drawable, matching delayClick's
			// settings action for MY_TAG.
			Drawable sdrawable = getResources().getDrawable(R.drawable.btn_setting);
			sdrawable.setBounds(0, 0, sdrawable.getIntrinsicWidth(), sdrawable.getIntrinsicHeight());
			tvLeft.setText(" ");
			tvLeft.setCompoundDrawables(sdrawable, null, null, null);
			show(MY_TAG);
			break;
		default:
			break;
		}
		// Reached by every branch without an early return, including ids this switch does not
		// handle.
		currentSelectId = checkedId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				finish();
			} else {
				ToastUtils.show(mContext, R.string.exit_tip);
				isExit = true;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2500);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	

	@Override
	public void finish() {
		this.cancelService();
		super.finish();
		System.exit(0);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup, when this class holds one, is dismissed and cleared before acting; position 0
		// opens notices, 1 opens messages or login when no user is signed in.
		switch (parent.getId()) {
		case R.id.myList:
			if (window != null) {
				window.dismiss();
				window = null;
			}
			switch (position) {
			case 0://公告
				ApplicationContext.showNotice(mContext, null);
				break;
			case 1://消息
				UserInfo info = ApplicationContext.getUserInfo(mContext);
				if (info == null) {
					ApplicationContext.showPreLogin(mContext);
				} else {
					ApplicationContext.showMsg(mContext);
				}
				break;
			default:
				break;
			}
			break;

		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisiable = true;
	}

	/**
	 * True between onResume and onPause; show reads it to decide whether a newly shown tab gets
	 * setUserVisibleHint(true).
	 */
	private boolean isVisiable = true;
	@Override
	protected void onPause() {
		super.onPause();
		isVisiable = false;
	}

	@Override
	public void login() {
		super.login();
		Iterator<String> keys = fragments.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			LoginMonitorFragment fragment = fragments.get(key);
			fragment.login();
		}
		userInfo = ApplicationContext.getUserInfo(mContext);
		startLoopService();
	}

	@Override
	public void logout() {
		super.logout();
		Iterator<String> keys = fragments.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			LoginMonitorFragment fragment = fragments.get(key);
			fragment.logout();
		}
		cancelService();
		Intent looked = new Intent(BaseActivity.ACTION_LOOKED);
		looked.putExtra("type", 0);
		sendBroadcast(looked);
	}
	
	/**
	 * Starts GetStatusService with status 1 and the user id only when a user is known;
	 * cancelService sends status 3 to the same service, which tells the two requests apart by that
	 * extra.
	 */
	private void startLoopService(){
		if(userInfo!=null){
			Intent intent = new Intent(mContext, GetStatusService.class);
			intent.putExtra("status", 1);
			intent.putExtra("userId", userInfo.getUserId());
			startService(intent);
		}
	}
	
	private void cancelService(){
		Intent intent = new Intent(mContext, GetStatusService.class);
		intent.putExtra("status", 3);
		startService(intent);
	}

	@Override
	public void onReload() {
		super.onReload();
		userInfo = ApplicationContext.getUserInfo(mContext);
		if (fragments.containsKey(MY_TAG)) {
			LoginMonitorFragment fragment = fragments.remove(MY_TAG);
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(fragment);
			// pages of the "me" view pager are tagged by the pager adapter
			String tag = "android:switcher:" + R.id.viewpage + ":";
			// Either lookup may return null, so each removal is guarded and the transaction still
			// commits the me fragment's removal.
			Fragment fragment2 = this.getSupportFragmentManager().findFragmentByTag(tag + "0");
			Fragment fragment3 = this.getSupportFragmentManager().findFragmentByTag(tag + "1");
			if (fragment2 != null) {
				ft.remove(fragment2);
			}
			if (fragment3 != null) {
				ft.remove(fragment3);
			}
			ft.commitAllowingStateLoss();
			if(MY_TAG.equals(currentTag)){
				RadioButton btn = (RadioButton) this.findViewById(R.id.tv_main_shop);
				btn.setChecked(true);
			}
		}
		
		if (fragments.containsKey(BUY_CAR_TAG)) {
			LoginMonitorFragment fragment = fragments.remove(BUY_CAR_TAG);
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
			if(BUY_CAR_TAG.equals(currentTag)){
				RadioButton btn = (RadioButton) this.findViewById(R.id.tv_main_shop);
				btn.setChecked(true);
			}
		}
		
		if(currentTag!=null&&fragments.containsKey(currentTag)){
			fragments.get(currentTag).setUserVisibleHint(true);
		}		
	}

	@Override
	public boolean success(String url, Object data) {
		Object[] obj = (Object[]) data;
		if ("http://shop.example/api/user/getSignStatus.api".equals(url)) {
			GetSginResult result = (GetSginResult) obj[1];
			boolean isSign = result.isSign();
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("sign", isSign);
			ApplicationContext.showSign(mContext, bundle1);
			((Activity)mContext).overridePendingTransition(0, 0);
		} 
		return super.success(url, data);
	}
	
	@Override
	public void onStatusChange(OperateType type, String operateId, int value) {
		super.onStatusChange(type, operateId, value);
		Iterator<String> keys = fragments.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			LoginMonitorFragment fragment = fragments.get(key);
			fragment.onStatusChange(type, operateId, value);
		}
	}
	
	
	
}
