/*
 * Second step of sign-up. It shows the phone number from the passed UserInfo, starts a 60-second
 * resend countdown at once, and enables submit only while the code field is non-empty. Resend,
 * register and "edit phone" are all handled in delayClick. Network callbacks show an overlay while
 * a request runs and hide it on any outcome; back while it is shown cancels the requests. On
 * destroy, the avatar file named in UserInfo is deleted unless the user went back to edit their
 * details, in which case the file is handed back with the UserInfo.
 */
package com.selveno.qujia.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

/**
 * 注册第二步：填写短信验证码并提交注册
 * <p>
 * 由 RegistActivity 在验证码发出后打开（extra "userInfo"），注册成功后转到 RegistSuccessActivity。
 */
@ContentView(R.layout.activity_regist_send_code)
public class SendCodeActivity extends BaseDialogActivity {

	private static final String URL_SEND_CODE = "http://www.app-service.example/api/code/sendCode.api";
	private static final String URL_REGIST = "http://www.app-service.example/api/user/regist.api";

	@ViewInject(R.id.tv_txt)
	TextView tvTxt;
	@ViewInject(R.id.et_code)
	EditText etCode;
	@ViewInject(R.id.btn_send_code)
	Button btnSendCode;
	@ViewInject(R.id.btn_submit)
	Button btnSubmit;
	@ViewInject(R.id.llt_container)
	LinearLayout lltContainer;

	private UserInfo userInfo;
	/**
	 * Holds the trimmed text of the code field. It is kept in step by the TextWatcher, so regist
	 * sends exactly what enabled the submit button.
	 */
	private String code = "";

	/**
	 * 返回修改资料时为 true：头像文件还要交回注册页，不能删除
	 */
	private boolean isCancel = false;

	/**
	 * Seconds left before resend is allowed. It goes back to 60 when the countdown ends, so the
	 * next startCountdown begins from 60 again.
	 */
	private int countdown = 60;
	private Handler handler = new Handler();
	/**
	 * Runs once per second on the main thread. Starting at 60, it shows 60, 59, ... down to 0. On
	 * the tick that shows 0 the counter drops to -1, so in the same run the counter resets, the
	 * button is enabled and its text becomes the resend label. That is about 60 seconds after the
	 * start.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnSendCode.setText(getString(R.string.activity_send_code_again_send_time, countdown + ""));
			countdown--;
			if (countdown < 0) {
				countdown = 60;
				btnSendCode.setEnabled(true);
				btnSendCode.setText(R.string.activity_send_code_again_send);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userInfo is only set by initCreateValue when the "userInfo" extra is present. Without it
		// the screen closes at once, because the text and both requests read the phone number.
		if (userInfo == null) {
			finish();
			return;
		}
		tvTxt.setText(getString(R.string.activity_send_code_text, userInfo.getPhone()));
		etCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only input counts as empty, so the submit button stays disabled for
				// it.
				code = s.toString().trim();
				btnSubmit.setEnabled(!TextUtils.isEmpty(code));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Starts disabled because the field is empty on entry and the watcher has not fired yet.
		btnSubmit.setEnabled(false);
		// 验证码在上一页已经发出，进入即开始倒计时
		startCountdown();
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userInfo")) {
			userInfo = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
		}
	}

	private void startCountdown() {
		// Disabled for the duration, so a resend cannot be requested again while the countdown
		// runs.
		btnSendCode.setEnabled(false);
		// Removing a pending tick before posting keeps a restart from running two countdowns at
		// once, which would count down twice per second.
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}

	/**
	 * 重新发送验证码
	 */
	private void sendCode() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(this, URL_SEND_CODE));
		// The countdown is not restarted here; it restarts only in success, so a failed resend
		// leaves the button as it was. The argument 1 is passed through to the request parameters
		// as given.
		HttpUtils_2.post(mContext, URL_SEND_CODE, Params.getSendCodeParams(userInfo.getPhone(), 1), parseHandler);
	}

	/**
	 * 注册
	 */
	private void regist() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(this, URL_REGIST));
		// Sends the whole UserInfo together with the typed code in a single registration request.
		HttpUtils_2.post(mContext, URL_REGIST, Params.getRegistParams(userInfo, code), parseHandler);
	}

	@OnClick({ R.id.btn_submit, R.id.btn_send_code, R.id.btn_edit_phone })
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			// Checked again because a click can arrive while the code field is empty.
			if (!TextUtils.isEmpty(code)) {
				regist();
			}
			break;
		case R.id.btn_send_code:
			sendCode();
			break;
		case R.id.btn_edit_phone:
			// 回到注册页修改手机号等资料
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			ApplicationContext.showRegist(mContext, bundle);
			// Set before finish so that onDestroy keeps the avatar file, which the sign-up screen
			// receives again inside this UserInfo.
			isCancel = true;
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so the runnable cannot touch btnSendCode after the activity is gone.
		handler.removeCallbacks(runnable);
		// After a successful registration, a back press or any other exit, the local avatar file
		// is removed. Only the edit-phone path keeps it.
		if (!isCancel && userInfo != null) {
			String head = userInfo.getHead();
			if (head != null && FileUtils.exist(head)) {
				FileUtils.deleteFile(head);
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The overlay is visible only while a request runs. Back then cancels this context's
		// requests and hides the overlay instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && lltContainer.getVisibility() == View.VISIBLE) {
			HttpUtils_2.getClient().cancelRequests(mContext, true);
			lltContainer.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean start(String url, Object obj) {
		// Every request started from this screen shows the blocking overlay; each of the three
		// outcome callbacks hides it again.
		lltContainer.setVisibility(View.VISIBLE);
		return super.start(url, obj);
	}

	@Override
	public boolean success(String url, Object obj) {
		lltContainer.setVisibility(View.GONE);
		if (URL_SEND_CODE.equals(url)) {
			// A successful resend starts a fresh 60-second countdown and puts the cursor in the
			// code field.
			startCountdown();
			etCode.requestFocus();
		} else if (URL_REGIST.equals(url)) {
			// Registration success replaces this screen with the success screen, and finish lets
			// onDestroy delete the avatar file.
			startActivity(new Intent(mContext, RegistSuccessActivity.class));
			finish();
		}
		return super.success(url, obj);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		lltContainer.setVisibility(View.GONE);
		return super.dataFailure(url, obj);
	}

	@Override
	public boolean failure(String url, Object obj) {
		lltContainer.setVisibility(View.GONE);
		return super.failure(url, obj);
	}
}
