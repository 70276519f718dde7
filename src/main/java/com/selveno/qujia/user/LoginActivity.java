/*
 * A login dialog that is prefilled from bundle values, checks both fields as the user types, and
 * enables the login button only when the username is a phone number and the password is 6 to 20
 * characters. Login posts the trimmed credentials. A loading overlay is shown from start() until a
 * failure callback hides it. On success it tells the login/register screen to close, serializes
 * the returned user to the "userinfo" file and finishes. While the overlay is visible, Back
 * cancels the request instead of leaving.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.bdlibrary.utils.StringUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.LoginResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.io.File;

/**
 * 用户登录界面
 * 
 */
@ContentView(R.layout.activity_user_login)
public class LoginActivity extends BaseDialogActivity {
	/** 用户名(可为手机号) */
	@BundleValue(type = BundleType.STRING)
	String username = "";
	/** 用户密码 */
	@BundleValue(type = BundleType.STRING)
	String pass = "";

	/** 手机号码 */
	@ViewInject(R.id.et_phone)
	EditText etPhone;
	/** 密码 */
	@ViewInject(R.id.et_pass)
	EditText etPass;

	/** 登录按钮 */
	@ViewInject(R.id.btn_login)
	Button btnLogin;

	/** 加载中遮罩 */
	@ViewInject(R.id.llt_container)
	LinearLayout lltContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Watcher type 0 feeds username and type 1 feeds pass. They are attached before the
		// setText calls below so that the prefilled values are also validated and can enable the
		// button.
		etPhone.addTextChangedListener(new TextChangeWatcher(0));
		etPass.addTextChangedListener(new TextChangeWatcher(1));

		// setText fires onTextChanged, so username and pass are re-derived from the field text
		// (trimmed) rather than kept as passed in.
		etPhone.setText(this.username);
		etPass.setText(this.pass);
	}

	/**
	 * 请求登录
	 */
	private void requestLogin() {
		BaseHandler handler = new NormalHandler(LoginResult.class);
		// success() recognises the login by comparing against this exact URL string, so the string
		// here and there must stay identical.
		handler.setHandler(new BaseNetHandler(this, "https://www.app-server.example/api/user/login.api"));
		// Sends the username and pass fields kept by the watcher, which are trimmed copies of the
		// field text.
		HttpUtils_2.post(mContext, "https://www.app-server.example/api/user/login.api", Params.getLoginParams(username, pass), handler);
	}

	@Override
	@OnClick({ R.id.btn_login, R.id.btn_find_pass })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			requestLogin();
			break;
		case R.id.btn_find_pass:
			Bundle bundle = new Bundle();
			// The number is forwarded only when it passes the phone check; otherwise the
			// find-password screen gets an empty bundle.
			if (StringUtils.isPhoneNumber(this.username)) {
				bundle.putString("phone", this.username);
			}

			ApplicationContext.showFoundPass(this.mContext, bundle);
			finish();
			break;
		}
	}

	/** 文本监听器 */
	private class TextChangeWatcher implements TextWatcher {
		/** 监听类型 */
		private final int type;

		/**
		 * 构造函数
		 * 
		 * @param type 监听组件类型
		 */
		public TextChangeWatcher(int type) {
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the field this watcher belongs to is re-read; the other value keeps what its
			// own watcher last stored.
			switch (this.type) {
			case 0:
				username = s.toString().trim();
				// The selected state flags an invalid value on the field.
				etPhone.setSelected(!StringUtils.isPhoneNumber(username));
				break;
			case 1:
				pass = s.toString().trim();
				// Flags lengths outside 6 to 20. For example "abc" (3) is flagged, "abcdef" (6) is
				// not.
				etPass.setSelected(pass.length() < 6 || pass.length() > 20);
				break;
			}

			// Both values are rechecked after every edit, so the button reflects both fields. A
			// valid phone with a 5-character password leaves it disabled.
			boolean phoneLegal = StringUtils.isPhoneNumber(username);
			boolean passLegal = pass.length() >= 6 && pass.length() <= 20;
			btnLogin.setEnabled(phoneLegal && passLegal);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The overlay is visible only while a request is running. Back then cancels this context's
		// requests, hides the overlay and consumes the key instead of closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.lltContainer.getVisibility() == View.VISIBLE) {
			HttpUtils_2.getClient().cancelRequests(this.mContext, true);
			this.lltContainer.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean start(String url, Object obj) {
		this.lltContainer.setVisibility(View.VISIBLE);
		return super.start(url, obj);
	}

	@Override
	public boolean success(String url, Object obj) {
		// The callback payload is an Object[] whose index 1 holds the parsed result.
		Object[] objects = (Object[]) obj;
		if ("https://www.app-server.example/api/user/login.api".equals(url)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("close", true);
			// LoginRegistActivity.onNewIntent reads "close" and finishes itself, first opening the
			// main screen if it was reached from home.
			ApplicationContext.showPreLogin(this.mContext, bundle);

			LoginResult result = (LoginResult) objects[1];
			UserInfo user = result.getUser();
			user.setPassword(this.etPass.getText().toString());

			// PersonInfoActivity writes to the same internal file after a profile update.
			File file = new File(getFilesDir(), "userinfo");
			SerializeUtils.writeObject(file, user);
			sendLogin();
			finish();
		}
		return super.success(url, obj);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		// For a data failure, index 1 holds the message to show.
		String msg = (String) ((Object[]) obj)[1];
		ToastUtils.show(this, msg);
		this.lltContainer.setVisibility(View.GONE);
		return super.dataFailure(url, obj);
	}

	@Override
	public boolean failure(String url, Object obj) {
		ToastUtils.showWarn(mContext, R.string.loading_dialog_fail);
		this.lltContainer.setVisibility(View.GONE);
		return super.failure(url, obj);
	}
}
