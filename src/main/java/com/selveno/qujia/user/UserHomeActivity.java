/*
 * Hosts a UserMainFragment for the user named by the "userId" extra and closes at once when that
 * extra is empty. The fragment is created with userId, create=true and the passed isAttention flag
 * only when the container does not already hold one. Login, logout and status-change notifications
 * received by this activity are passed on to it after the base handling.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.LoginMonitorFActivity;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.main.UserMainFragment;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.event.OnClick;

/**
 * 用户主页：承载 UserMainFragment（参数 userId，create=true 即打开就加载）
 * <p>
 * extras：userId（主页的用户），isAttention（是否已关注，原样交给 fragment）。
 * 登录状态和操作状态的变化像 MainActivity 一样转给 fragment。
 */
@ContentView(R.layout.activity_user_home)
public class UserHomeActivity extends LoginMonitorFActivity {

	/**
	 * Stays null when the screen closes for lack of a userId, which is why each forwarding method
	 * checks it.
	 */
	private UserMainFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("userId");
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_user_home_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);

		// After recreation the FragmentManager has already restored the fragment into the
		// container. Looking it up first avoids adding a second copy and keeps the restored
		// arguments.
		fragment = (UserMainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment == null) {
			fragment = new UserMainFragment();
			Bundle args = new Bundle();
			args.putString("userId", userId);
			args.putBoolean("create", true);
			// Defaults to false when the caller does not say whether the user is already followed.
			args.putBoolean("isAttention", getIntent().getBooleanExtra("isAttention", false));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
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
	public void login() {
		super.login();
		if (fragment != null) {
			fragment.login();
		}
	}

	@Override
	public void logout() {
		super.logout();
		if (fragment != null) {
			fragment.logout();
		}
	}

	@Override
	public void onStatusChange(OperateType type, String operateId, int value) {
		super.onStatusChange(type, operateId, value);
		if (fragment != null) {
			fragment.onStatusChange(type, operateId, value);
		}
	}
}
