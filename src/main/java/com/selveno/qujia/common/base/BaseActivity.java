/*
 * Base for plain Activities, with static helpers (injectBundleValues, showPopWindow, onPopItem,
 * showRedPoint, toastDataFailure) that LoginMonitorFActivity and BaseFragment call directly to get
 * the same behaviour without inheriting this class. The setup order matters: extras land in
 * annotated fields before initCreateValue runs, and the red-point lookup comes after
 * InjectUtils.inject, since findViewById needs the injected layout. Network callbacks show a toast
 * on failure and return true.
 */
package com.selveno.qujia.common.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.utils.InjectUtils;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.INetCallback;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面基类。
 * <p>
 * onCreate 中依次：按 @BundleValue 从启动 Intent 的 extras 填充字段，调用 initCreateValue()，
 * 再注入布局、控件和事件（InjectUtils）。点击统一进入 onClick，再转给 delayClick。
 * 标题栏右侧按钮交给 clickListener：弹出 data 列出的菜单（默认 R.array.nor_pop_window：公告、消息），
 * 点击的条目先交给 otherPopItem，未处理时按默认打开公告 / 消息。
 * 标题栏有 iv_red_point 时，按当前用户的 hasNews / hasNotice 显示红点，收到 "com.selveno.qujia.user.looked" 广播时刷新。
 * <p>
 * 登录状态用广播通知：登录后 sendLogin()，退出登录（先 ApplicationContext.deleteUserInfo）后 sendLogout()，
 * 各 LoginMonitor 界面收到后调用 login() / logout()。
 */
public class BaseActivity extends Activity implements View.OnClickListener, INetCallback {
	private static final String TAG = "BaseActivity";

	/** 用户登录广播 */
	public static final String ACTION_LOGIN = "com.selveno.qujia.user.login";
	/** 用户退出登录广播 */
	public static final String ACTION_LOGOUT = "com.selveno.qujia.user.logout";
	/** 状态变化广播（extras: type = OperateType 名称, id, value） */
	public static final String ACTION_STATUS = "com.selveno.qujia.user.status";
	/** 购物车数量广播（extra: carNum） */
	public static final String ACTION_CAR_NUM = "com.selveno.qujia.user.carnum";
	/** 消息 / 公告已读状态变化广播 */
	public static final String ACTION_LOOKED = "com.selveno.qujia.user.looked";

	/** 当前界面 */
	protected Context mContext;
	/** 右上角弹出菜单的条目，为空时用 R.array.nor_pop_window */
	protected String[] data;
	/** 标题栏右侧按钮的点击处理：弹出菜单 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Loaded on the first click and kept, so a subclass can set data any time before that
			// click.
			if (data == null) {
				data = getResources().getStringArray(R.array.nor_pop_window);
			}
			// Closing an open menu first means at most one popup is referenced by popWindow.
			dismissPopWindow();
			popWindow = showPopWindow(BaseActivity.this, v, data, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismissPopWindow();
					// v is the title-bar button that opened the menu, so a subclass can tell
					// several menu buttons apart.
					if (!otherPopItem(v, position)) {
						onPopItem(mContext, position);
					}
				}
			});
		}
	};

	/**
	 * The menu currently shown, or null; dismissPopWindow clears it.
	 */
	private PopupWindow popWindow;
	/** 红点刷新广播，标题栏没有红点时为 null */
	private BroadcastReceiver lookedReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		injectBundleValues(this);
		initCreateValue();
		InjectUtils.inject(this);
		// Screens without iv_red_point register no receiver, and lookedReceiver stays null.
		if (findViewById(R.id.iv_red_point) != null) {
			// Drawn once now, then again on each ACTION_LOOKED broadcast.
			showRedPoint(this);
			lookedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					showRedPoint(BaseActivity.this);
				}
			};
			registerReceiver(lookedReceiver, new IntentFilter(ACTION_LOOKED));
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the popup from outliving the activity window it is attached to.
		dismissPopWindow();
		if (lookedReceiver != null) {
			// Matches the registerReceiver in onCreate; setting it to null makes any repeat call
			// skip the unregister.
			unregisterReceiver(lookedReceiver);
			lookedReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 注入前调用：@BundleValue 字段已填充，子类在此读取其余启动参数
	 */
	public void initCreateValue() {
	}

	@Override
	public void onClick(View v) {
		delayClick(v);
	}

	/**
	 * 点击处理，子类按控件 id 分发
	 */
	public void delayClick(View v) {
	}

	/**
	 * 右上角菜单的条目点击，先于默认处理调用
	 *
	 * @return true 表示已处理，不再做默认处理
	 */
	protected boolean otherPopItem(View view, int position) {
		return false;
	}

	/**
	 * 通知各界面用户已登录（用户信息已写入 files/userinfo 之后调用）
	 */
	public void sendLogin() {
		sendBroadcast(new Intent(ACTION_LOGIN));
	}

	/**
	 * 通知各界面用户已退出登录（ApplicationContext.deleteUserInfo 之后调用）
	 */
	public void sendLogout() {
		sendBroadcast(new Intent(ACTION_LOGOUT));
	}

	@Override
	public boolean start(String url, Object obj) {
		return false;
	}

	@Override
	public boolean success(String url, Object obj) {
		return true;
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		// obj is expected as Object[]{code, msg}; toastDataFailure shows nothing for any other
		// shape.
		toastDataFailure(this, obj);
		return true;
	}

	@Override
	public boolean failure(String url, Object obj) {
		// Transport-level failure: a generic message, since there is no server text to show.
		ToastUtils.show(this, R.string.loading_dialog_fail);
		return true;
	}

	private void dismissPopWindow() {
		if (popWindow != null) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
			popWindow = null;
		}
	}

	/**
	 * 按 @BundleValue 把启动 Intent 的 extras 写入界面的字段（字段名或注解的 name 为键）；
	 * 没有该键或类型不符时保留字段原值
	 */
	static void injectBundleValues(Activity activity) {
		// With no Intent or no extras, every annotated field keeps its initial value.
		Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
		if (extras == null) {
			return;
		}
		// Walks from the concrete class up the superclass chain, so annotated fields in
		// intermediate app base classes are filled too. The walk stops at the first class in
		// android.* or java.*.
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : c.getDeclaredFields()) {
				BundleValue bundleValue = field.getAnnotation(BundleValue.class);
				if (bundleValue == null) {
					continue;
				}
				// A name() of length 0 falls back to the field name, e.g. a field orderId with no
				// name reads the extras key "orderId".
				String key = bundleValue.name().length() > 0 ? bundleValue.name() : field.getName();
				// Presence is decided by containsKey, not by a null check, so a key that is mapped
				// to null is still processed.
				if (!extras.containsKey(key)) {
					continue;
				}
				Object value = extras.get(key);
				boolean fit;
				switch (bundleValue.type()) {
				case STRING:
					// A null value fits only STRING and SERIALIZABLE; INTEGER and BOOLEAN need an
					// actual boxed value, so a Long extra for an INTEGER field is skipped.
					fit = value == null || value instanceof String;
					break;
				case INTEGER:
					fit = value instanceof Integer;
					break;
				case BOOLEAN:
					fit = value instanceof Boolean;
					break;
				case SERIALIZABLE:
					fit = value == null || value instanceof Serializable;
					break;
				default:
					// Any other declared type never matches, so such fields are left untouched.
					fit = false;
					break;
				}
				if (!fit) {
					continue;
				}
				try {
					// setAccessible lets private fields be written. If the value still does not
					// suit the field's Java type, the IllegalArgumentException is logged and the
					// field keeps its value.
					field.setAccessible(true);
					field.set(activity, value);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					Log.w(TAG, "bundle value " + key + " not set", e);
				}
			}
		}
	}

	/**
	 * 在 anchor 下方弹出菜单，条目布局 p_pop_window_right_item（android.R.id.text1）
	 */
	static PopupWindow showPopWindow(Activity activity, View anchor, String[] items,
			AdapterView.OnItemClickListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.p_pop_window_right, null);
		ListView listView = (ListView) view.findViewById(R.id.myList);
		// Each item becomes a one-entry map under "name", which SimpleAdapter binds to
		// android.R.id.text1.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String item : items) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", item);
			rows.add(row);
		}
		listView.setAdapter(new SimpleAdapter(activity, rows, R.layout.p_pop_window_right_item,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
		listView.setOnItemClickListener(listener);
		// The menu width is two fifths of the screen width, e.g. a 1080 px screen gives 432 px.
		int width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 5;
		// The last argument makes the window focusable, so it receives touches and the back key.
		PopupWindow window = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background keeps the layout's own look while giving the window a
		// background for outside-touch dismissal.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
		return window;
	}

	/**
	 * 右上角菜单的默认处理：0 公告，1 消息（未登录时打开登录）
	 */
	static void onPopItem(Context context, int position) {
		// Positions above 1 do nothing here, so a menu with extra entries needs otherPopItem to
		// handle them.
		switch (position) {
		case 0:
			ApplicationContext.showNotice(context, null);
			break;
		case 1:
			// The message screen requires a signed-in user; with a null user, the pre-login screen
			// opens instead.
			if (ApplicationContext.getUserInfo(context) == null) {
				ApplicationContext.showPreLogin(context);
			} else {
				ApplicationContext.showMsg(context);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 标题栏红点：当前用户有未读回复或公告时显示
	 */
	static void showRedPoint(Activity activity) {
		View point = activity.findViewById(R.id.iv_red_point);
		if (point == null) {
			return;
		}
		UserInfo user = ApplicationContext.getUserInfo(activity);
		boolean has = false;
		if (user != null) {
			// Flags are stored per user under keys such as userconfig_42.hasNews, so each account
			// shows its own state; with no user, the point is hidden.
			String prefix = "userconfig_" + user.getUserId();
			has = LConfigUtils.getBoolean(activity, prefix + ".hasNews")
					|| LConfigUtils.getBoolean(activity, prefix + ".hasNotice");
		}
		point.setVisibility(has ? View.VISIBLE : View.GONE);
	}

	/**
	 * 提示服务端返回的消息（Object[]{code, msg}）
	 */
	static void toastDataFailure(Context context, Object obj) {
		// Requires an array of at least two elements whose second is a String: {500, "busy"} shows
		// "busy", while {500} or {500, null} shows nothing.
		if (obj instanceof Object[] && ((Object[]) obj).length > 1 && ((Object[]) obj)[1] instanceof String) {
			ToastUtils.show(context, (String) ((Object[]) obj)[1]);
		}
	}
}
