/*
 * Repeats the logic of BaseActivity and LoginMonitorActivity for a FragmentActivity, calling
 * BaseActivity's static helpers for extras injection, the popup menu, the red point and the
 * failure toasts. One receiver, registered in onCreate and removed in onDestroy, handles login,
 * logout, status and read-state broadcasts. Login-state changes received while paused wait in
 * pendingAction until onResume. Each login-state dispatch ends by repainting the red point for the
 * new user.
 */
package com.selveno.qujia.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lidroid.xutils.utils.InjectUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.hickey.LogintStatusListener;
import com.selveno.qujia.common.net.INetCallback;

/**
 * 承载 Fragment 的登录监听界面基类（support FragmentActivity）：
 * 与 BaseActivity 相同的创建流程、点击分发、网络回调和右上角菜单，
 * 与 LoginMonitorActivity 相同的登录状态与状态变化广播处理。
 * 所承载的 LoginMonitorFragment 由子类转发 login() / logout() / onStatusChange()。
 */
public class LoginMonitorFActivity extends FragmentActivity implements View.OnClickListener, INetCallback,
		LogintStatusListener {

	/** 当前界面 */
	protected Context mContext;
	/** 右上角弹出菜单的条目，为空时用 R.array.nor_pop_window */
	protected String[] data;
	/** 标题栏右侧按钮的点击处理：弹出菜单 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Loaded on the first click and kept, so a subclass can set data before that click.
			if (data == null) {
				data = getResources().getStringArray(R.array.nor_pop_window);
			}
			// Closing an open menu first means at most one popup is referenced by popWindow.
			dismissPopWindow();
			popWindow = BaseActivity.showPopWindow(LoginMonitorFActivity.this, v, data,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							dismissPopWindow();
							// v is the button that opened the menu, letting a subclass handle
							// several menu buttons differently.
							if (!otherPopItem(v, position)) {
								BaseActivity.onPopItem(mContext, position);
							}
						}
					});
		}
	};

	/**
	 * The menu currently shown, or null; dismissPopWindow clears it.
	 */
	private PopupWindow popWindow;
	private BroadcastReceiver monitorReceiver;
	/** 是否在前台 */
	private boolean resumed = false;
	/** 不在前台时收到的登录状态广播，回到前台时处理 */
	private String pendingAction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Same order as BaseActivity.onCreate: extras into fields, then initCreateValue, then
		// layout and view injection.
		BaseActivity.injectBundleValues(this);
		initCreateValue();
		InjectUtils.inject(this);
		// Called even when the layout has no iv_red_point; showRedPoint then returns without
		// effect.
		BaseActivity.showRedPoint(this);
		monitorReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BaseActivity.ACTION_LOGIN.equals(action) || BaseActivity.ACTION_LOGOUT.equals(action)) {
					if (resumed) {
						dispatchLoginStatus(action);
					} else {
						// A later broadcast replaces an earlier one, so only the most recent login
						// state is handled on resume.
						pendingAction = action;
					}
				} else if (BaseActivity.ACTION_STATUS.equals(action) && intent.getStringExtra("type") != null) {
					// type must be an OperateType constant name, because valueOf throws for any
					// other; a missing value defaults to 0.
					onStatusChange(OperateType.valueOf(intent.getStringExtra("type")),
							intent.getStringExtra("id"), intent.getIntExtra("value", 0));
				} else if (BaseActivity.ACTION_LOOKED.equals(action)) {
					// Read-state changes only repaint the red point and reach no overridable hook.
					BaseActivity.showRedPoint(LoginMonitorFActivity.this);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseActivity.ACTION_LOGIN);
		filter.addAction(BaseActivity.ACTION_LOGOUT);
		filter.addAction(BaseActivity.ACTION_STATUS);
		filter.addAction(BaseActivity.ACTION_LOOKED);
		registerReceiver(monitorReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Cleared before dispatch so the stored action runs once.
		if (pendingAction != null) {
			String action = pendingAction;
			pendingAction = null;
			dispatchLoginStatus(action);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		// Closes the menu before the window goes away, then drops the receiver registered in
		// onCreate.
		dismissPopWindow();
		if (monitorReceiver != null) {
			unregisterReceiver(monitorReceiver);
			monitorReceiver = null;
		}
		super.onDestroy();
	}

	private void dispatchLoginStatus(String action) {
		if (BaseActivity.ACTION_LOGIN.equals(action)) {
			login();
		} else {
			logout();
		}
		// Runs after login() or logout(), so the point reflects the new user's flags, or is hidden
		// when no user is found.
		BaseActivity.showRedPoint(this);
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
	 * 用户登录：重新加载
	 */
	@Override
	public void login() {
		onReload();
	}

	/**
	 * 用户退出登录：重新加载
	 */
	@Override
	public void logout() {
		onReload();
	}

	/**
	 * 登录状态变化后重新读取用户并加载数据
	 */
	public void onReload() {
	}

	/**
	 * 其他界面发出的状态变化
	 *
	 * @param type  操作类型
	 * @param id    对象 id
	 * @param value 1/0 表示是否已操作，评论类为评论总数
	 */
	public void onStatusChange(OperateType type, String id, int value) {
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
		// Shows the server's message only when obj has the Object[]{code, msg} shape.
		BaseActivity.toastDataFailure(this, obj);
		return true;
	}

	@Override
	public boolean failure(String url, Object obj) {
		// Transport-level failure: shows a generic message, since there is no server text.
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
}
