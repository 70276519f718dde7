/*
 * Extends BaseActivity with one receiver, registered in onCreate and removed in onDestroy, that
 * routes four broadcasts to overridable hooks. Login and logout reach onReload() through login()
 * and logout(). Status and cart-count broadcasts are delivered even while the screen is paused.
 */
package com.selveno.qujia.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.hickey.LogintStatusListener;

/**
 * 监听登录状态和状态变化广播的界面基类。
 * <p>
 * 界面存在期间接收：登录 / 退出登录（界面在前台时立即调用 login() / logout()，否则等下次 onResume），
 * sendReceiverMsg 发出的状态变化（onStatusChange，发送者自己也会收到），
 * 购物车数量变化 "com.selveno.qujia.user.carnum"（notifyCarNum）。
 */
public class LoginMonitorActivity extends BaseActivity implements LogintStatusListener {

	private BroadcastReceiver monitorReceiver;
	/** 是否在前台 */
	private boolean resumed = false;
	/** 不在前台时收到的登录状态广播，回到前台时处理 */
	private String pendingAction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		monitorReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_LOGIN.equals(action) || ACTION_LOGOUT.equals(action)) {
					if (resumed) {
						dispatchLoginStatus(action);
					} else {
						// A later broadcast replaces an earlier one, e.g. LOGOUT then LOGIN while
						// paused leaves only LOGIN to handle.
						pendingAction = action;
					}
				} else if (ACTION_STATUS.equals(action) && intent.getStringExtra("type") != null) {
					// type must be an OperateType constant name, as sendStatus writes it, because
					// valueOf throws IllegalArgumentException for any other name; a missing value
					// defaults to 0.
					onStatusChange(OperateType.valueOf(intent.getStringExtra("type")),
							intent.getStringExtra("id"), intent.getIntExtra("value", 0));
				} else if (ACTION_CAR_NUM.equals(action)) {
					notifyCarNum(intent.getIntExtra("carNum", 0));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOGIN);
		filter.addAction(ACTION_LOGOUT);
		filter.addAction(ACTION_STATUS);
		filter.addAction(ACTION_CAR_NUM);
		registerReceiver(monitorReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (pendingAction != null) {
			// Taken and cleared before dispatch, so the same action is handled at most once.
			String action = pendingAction;
			pendingAction = null;
			dispatchLoginStatus(action);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here on, login-state broadcasts are stored in pendingAction instead of being
		// handled.
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		if (monitorReceiver != null) {
			// Matches the registration in onCreate; the null check keeps a repeat call from
			// unregistering twice.
			unregisterReceiver(monitorReceiver);
			monitorReceiver = null;
		}
		super.onDestroy();
	}

	private void dispatchLoginStatus(String action) {
		if (ACTION_LOGIN.equals(action)) {
			login();
		} else {
			logout();
		}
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
	 * 其他界面（或本界面）发出的状态变化
	 *
	 * @param type  操作类型
	 * @param id    对象 id
	 * @param value 1/0 表示是否已操作，评论类为评论总数
	 */
	public void onStatusChange(OperateType type, String id, int value) {
	}

	/**
	 * 购物车商品数量变化
	 */
	public void notifyCarNum(int carNum) {
	}

	/**
	 * 向所有存活的监听界面（包括自己）发出状态变化
	 */
	public void sendReceiverMsg(OperateType type, String id, int value) {
		sendStatus(this, type, id, value);
	}

	/**
	 * 发出状态变化广播
	 */
	static void sendStatus(Context context, OperateType type, String id, int value) {
		Intent intent = new Intent(ACTION_STATUS);
		// Sent as the enum name so the receiver can rebuild it with OperateType.valueOf.
		intent.putExtra("type", type.name());
		intent.putExtra("id", id);
		intent.putExtra("value", value);
		context.sendBroadcast(intent);
	}
}
