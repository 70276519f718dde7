/*
 * Registration form dialog that collects phone, password with confirmation, nickname, optional
 * mood, sex and a head image, then starts verification. Each text field's watcher copies the
 * trimmed text into a matching field, marks invalid inputs as selected, and re-evaluates whether
 * the submit button is enabled. Submitting posts a phone check; its success posts a send-code
 * request, and that success passes the assembled UserInfo to the code-entry screen. Tapping the
 * head image hands the current values to the photo picker and closes. The isCancel flag marks
 * these hand-offs; without it, onDestroy deletes the head image file.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.StringUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.views.CircleImageView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.ImageLoader;

@ContentView(R.layout.activity_user_regist)
public class RegistActivity extends BaseDialogActivity {

	@ViewInject(R.id.et_phone_number)
	EditText etPhone;
	@ViewInject(R.id.et_password)
	EditText etPass;
	@ViewInject(R.id.et_ensure_pass)
	EditText etEnsure;
	@ViewInject(R.id.et_nickname)
	EditText etNickname;
	@ViewInject(R.id.group_sex)
	RadioGroup groupSex;
	@ViewInject(R.id.iv_user_head)
	CircleImageView ivHead;
	@ViewInject(R.id.btn_submit)
	Button btnSubmit;
	@ViewInject(R.id.et_mood)
	EditText etMood;
	@ViewInject(R.id.llt_container)
	LinearLayout lltContainer;

	/**
	 * Sex code: -1 means none chosen, 0 is the boy button and 1 the girl button, as mapped in
	 * onCheckedChanged.
	 */
	@BundleValue(type = BundleType.INTEGER)
	private int sex = -1;

	@BundleValue(type = BundleType.STRING)
	private String head = "";

	@BundleValue(type = BundleType.STRING)
	String phone = "", pass = "", ensure = "", nickname = "", mood = "";

	/**
	 * Set just before each finish that passes the form on to another screen, so onDestroy keeps
	 * the head image file.
	 */
	private boolean isCancel = false;

	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listeners are attached before initView, so the setText calls there run the watchers,
		// which re-read each field and update the submit button.
		addListener();
		initView();
	}

	private void initView() {
		etPhone.setText(phone);
		etNickname.setText(nickname);
		etPass.setText(pass);
		// The confirmation box is filled with the password itself, so restored values pass the
		// equality check in canSubmit.
		etEnsure.setText(pass);
		etMood.setText(mood);
		if (sex != -1)
			groupSex.check((sex == 0) ? R.id.rbtn_boy : R.id.rbtn_gril);
		else
			groupSex.clearCheck();

		if (head != null && !"".equals(head))
			ImageLoader.getInstance().displayImage("file://" + head, ivHead, ImageLoaderConfig.getOptions(R.drawable.btn_regist_camera));

	}

	@Override
	protected void onDestroy() {

		if (!isCancel) {
			if (head != null && FileUtils.exist(head)) {
				FileUtils.deleteFile(head);
			}
		}
		super.onDestroy();
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// When the intent carries a "userInfo" extra, its values replace the defaults and are
		// shown again by initView.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userInfo")) {
			userInfo = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
			head = userInfo.getHead();
			phone = userInfo.getPhone();
			nickname = userInfo.getNickname();
			pass = userInfo.getPassword();
			mood = userInfo.getMood();
			sex = userInfo.getSex();
		}
	}

	@OnRadioGroupCheckedChange(R.id.group_sex)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checkedId of -1 comes from clearCheck, and the isChecked test skips the callback for a
		// button being unchecked; both leave sex at -1.
		if (checkedId != -1 && ((RadioButton) findViewById(checkedId)).isChecked()) {
			sex = (checkedId == R.id.rbtn_boy) ? 0 : ((checkedId == R.id.rbtn_gril) ? 1 : -1);
			checkSubmit();
		} else {
			sex = -1;
		}
	}

	private void checkSubmit() {
		btnSubmit.setEnabled(canSubmit());
	}

	private boolean canSubmit() {
		// Mood is not required; the password must be 6 to 20 characters, so "abc12" (length 5)
		// keeps the button disabled even if every other rule passes.
		return StringUtils.isPhoneNumber(phone) && pass.length() >= 6 && pass.length() <= 20 && !TextUtils.isEmpty(nickname) && pass.equals(ensure) && sex != -1;
	}

	private void addListener() {
		// The number picks the field each watcher writes to: 0 phone, 1 password, 2 confirmation,
		// 3 nickname, 4 mood.
		etPhone.addTextChangedListener(new MyTextWatch(0));
		etPass.addTextChangedListener(new MyTextWatch(1));
		etEnsure.addTextChangedListener(new MyTextWatch(2));
		etNickname.addTextChangedListener(new MyTextWatch(3));
		etMood.addTextChangedListener(new MyTextWatch(4));
	}

	private void sendCode() {
		// Stored in the field rather than a local, because success forwards this object once the
		// code has been sent.
		userInfo = new UserInfo();
		userInfo.setPhone(phone);
		userInfo.setSex(sex);
		userInfo.setPassword(pass);
		userInfo.setHead(head);
		userInfo.setMood(mood);
		userInfo.setNickname(nickname);
		BaseHandler parseHandler = new BoolHandler();
		// The request URL also serves as the type key that start, success and the failure
		// callbacks compare against.
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.app-service.example/api/code/sendCode.api"));
		HttpUtils_2.post(mContext, "http://www.app-service.example/api/code/sendCode.api", Params.getSendCodeParams(phone, 1), parseHandler);
	}

	private void checkPhone() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.app-service.example/api/user/checkPhone.api"));
		HttpUtils_2.post(mContext, "http://www.app-service.example/api/user/checkPhone.api", Params.getCheckPhoneParams(phone), parseHandler);
	}

	@OnClick({ R.id.btn_submit, R.id.iv_user_head })
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			checkPhone();
			break;
		case R.id.iv_user_head:
			// This local shadows the userInfo field, so packing values for the photo picker leaves
			// the field unchanged.
			UserInfo userInfo = new UserInfo();
			userInfo.setPhone(phone);
			userInfo.setSex(sex);
			userInfo.setPassword(pass);
			userInfo.setHead(head);
			userInfo.setMood(mood);
			userInfo.setNickname(nickname);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putBoolean("crop", true);
			bundle.putInt("imageType", 0);
			bundle.putSerializable("userInfo", userInfo);
			ApplicationContext.showPhotoSelect(mContext, bundle);
			isCancel = true;
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = true;
		// While the loading container is shown, back cancels pending requests and hides it instead
		// of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && lltContainer.getVisibility() == View.VISIBLE) {
			HttpUtils_2.getClient().cancelRequests(mContext, true);
			lltContainer.setVisibility(View.GONE);
		} else {
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}

	@Override
	public boolean start(String type, Object objects) {
		// Only the phone check shows the loading container; it stays up through the send-code
		// request until a finish or a failure hides it.
		if ("http://www.app-service.example/api/user/checkPhone.api".equals(type)) {
			lltContainer.setVisibility(View.VISIBLE);
		}
		return super.start(type, objects);
	}

	@Override
	public boolean success(String type, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.app-service.example/api/user/checkPhone.api".equals(type)) {
			sendCode();
		} else if ("http://www.app-service.example/api/code/sendCode.api".equals(type)) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			ApplicationContext.showSendCode(mContext, bundle);
			isCancel = true;
			finish();
		}
		return super.success(type, objects);
	}

	@Override
	public boolean dataFailure(String type, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.app-service.example/api/user/checkPhone.api".equals(type)) {
			// A code of -1 opens the mobile-used screen and closes this one; any other code shows
			// the server message in data[1].
			if ((int) data[0] == -1) {
				ApplicationContext.showMobileUsed(mContext);
				isCancel = true;
				finish();
			} else
				ToastUtils.show(this, (String) data[1]);
		}else if("http://www.app-service.example/api/code/sendCode.api".equals(type)){
			ToastUtils.show(this, (String)data[1]);
		}
		// Runs for every data failure, so the loading container never stays up after an error
		// reply.
		lltContainer.setVisibility(View.GONE);
		return super.dataFailure(type, objects);
	}

	@Override
	public boolean failure(String type, Object objects) {
		ToastUtils.showWarn(mContext, R.string.loading_dialog_fail);
		lltContainer.setVisibility(View.GONE);
		return super.failure(type, objects);
	}

	/**
	 * One watcher per field, selected by its type number; they share the activity's fields.
	 */
	private class MyTextWatch implements TextWatcher {

		int type = 0;

		public MyTextWatch(int type) {
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (type) {
			case 0:
				phone = s.toString().trim();
				etPhone.setSelected(StringUtils.isPhoneNumber(phone) ? false : true);
				break;
			case 1:
				pass = s.toString().trim();
				// The confirmation is re-checked here as well, since whether it matches depends on
				// the password too.
				etPass.setSelected(((pass.length() < 6 || pass.length() > 20) ? true : false));
				etEnsure.setSelected(((pass.length() < 6 || pass.length() > 20 || !pass.equals(ensure)) ? true : false));
				break;
			case 2:
				ensure = s.toString().trim();
				etEnsure.setSelected((pass.length() < 6 || pass.length() > 20 || !pass.equals(ensure)) ? true : false);
				etPass.setSelected((pass.length() < 6 || pass.length() > 20) ? true : false);
				break;
			case 3:
				nickname = s.toString().trim();
				etNickname.setSelected(TextUtils.isEmpty(nickname));
				break;
			case 4:
				mood = s.toString().trim();
				break;
			}
			// Runs after every edit, including mood, which does not affect canSubmit.
			checkSubmit();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
