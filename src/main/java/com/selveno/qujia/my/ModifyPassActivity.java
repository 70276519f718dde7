/*
 * Checks the old and new password fields locally and posts a change request. On success it updates
 * the locally stored user with the new password before closing. With no logged-in user the screen
 * closes at once, so userInfo is non-null everywhere after onCreate. newPass is kept in a field
 * because the success callback, which runs later, needs it.
 */
package com.selveno.qujia.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.io.File;

/**
 * 修改密码：原密码、新密码（6~20 位）、确认新密码
 */
@ContentView(R.layout.activity_modify_pass)
public class ModifyPassActivity extends BaseActivity {

	private static final String URL_MODIFY_PASS = "http://www.app-service.example/api/user/modifyPass.api";

	@ViewInject(R.id.edt_pass)
	EditText edtPass;
	@ViewInject(R.id.edt_newpass)
	EditText edtNewPass;
	@ViewInject(R.id.edt_surepass)
	EditText edtSurePass;

	private UserInfo userInfo;
	private String newPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = ApplicationContext.getUserInfo(mContext);
		if (userInfo == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_setting_item_modify);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		TextView tvRight = (TextView) findViewById(R.id.tv_action_right);
		tvRight.setText(R.string.activity_setting_title_right_finish);
		tvRight.setVisibility(View.VISIBLE);
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.tv_action_right })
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
		case R.id.tv_action_right:
			modifyPass();
			break;
		}
	}

	/**
	 * 检查输入后提交
	 */
	private void modifyPass() {
		String pass = edtPass.getText().toString().trim();
		newPass = edtNewPass.getText().toString().trim();
		String surePass = edtSurePass.getText().toString().trim();
		// The checks run in order and only the first failing one shows a message; all inputs are
		// trimmed, so spaces at either end are never part of a password.
		if (TextUtils.isEmpty(pass)) {
			ToastUtils.show(mContext, R.string.activity_modify_pass_old_pass_null);
		} else if (TextUtils.isEmpty(newPass)) {
			ToastUtils.show(mContext, R.string.activity_modify_pass_new_pass_null);
		} else if (newPass.length() < 6 || newPass.length() > 20) {
			// Reached for a trimmed new password of fewer than 6 or more than 20 characters, for
			// example one of 5.
			ToastUtils.show(mContext, R.string.activity_modify_pass_length_error);
		} else if (!newPass.equals(surePass)) {
			ToastUtils.show(mContext, R.string.activity_modify_pass_ensure_error);
		} else {
			BaseHandler handler = new BoolHandler();
			// success below matches the reply on URL_MODIFY_PASS, the id given to the handler
			// here.
			handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), URL_MODIFY_PASS));
			HttpUtils_2.post(mContext, URL_MODIFY_PASS, Params.modifyPass(userInfo.getUserId(), pass, newPass), handler);
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		if (URL_MODIFY_PASS.equals(url)) {
			// 本地保存的用户同步新密码
			userInfo.setPassword(newPass);
			// The stored user is removed through ApplicationContext, and the updated object is
			// then written to the file "userinfo" in the app's files directory. This only happens
			// on success, so a failed request leaves the saved password as it was.
			ApplicationContext.deleteUserInfo(mContext);
			SerializeUtils.writeObject(new File(getFilesDir(), "userinfo"), userInfo);
			ToastUtils.showSuccess(mContext, R.string.activity_modify_pass_success);
			finish();
		}
		// Other replies, and this one after the local update, still go on to the base class.
		return super.success(url, obj);
	}
}
