/*
 * A profile screen that shows the stored user read-only until the right action switches it into
 * edit mode. A second tap saves nickname, sex, mood and any newly picked head image through
 * setUserInfo. A new head is picked through the photo-select screen and held as a local path in
 * head. Leaving while editing compares the fields with the stored user and asks whether to save or
 * discard if anything changed. A successful save writes the server's user to the "userinfo" file
 * and closes. Every finish() also clears the QuJia/Images folder.
 */
package com.selveno.qujia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.DialogUtils;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.bdlibrary.utils.StorageUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.LoginResult;
import com.selveno.qujia.common.views.CircleImageView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 个人资料界面
 * 
 */
@ContentView(R.layout.activity_user_res)
public class PersonInfoActivity extends BaseActivity {
	/** 用户信息 */
	private UserInfo user = null;
	/** 是否编辑 {是-true, 否-false} */
	@BundleValue(type = BundleType.BOOLEAN)
	private boolean isEdit = false;
	/** 头像 */
	private String head = null;
	/** 照片选择请求项 */
	private final int PHOTO_SELECT_REQUEST = 1;

	/** 头像 */
	@ViewInject(R.id.head)
	CircleImageView ivHead;
	/** 昵称 */
	@ViewInject(R.id.et_nickname)
	EditText etNickname;
	/** 签名 */
	@ViewInject(R.id.et_sign)
	EditText etSign;
	/** 男 */
	@ViewInject(R.id.rbtn_boy)
	RadioButton rbtnBoy;
	/** 女 */
	@ViewInject(R.id.rbtn_gril)
	RadioButton rbtnGirl;
	/** 修改/编辑 */
	@ViewInject(R.id.tv_action_right)
	TextView tvSave;
	/** 性别 */
	@ViewInject(R.id.group_sex)
	RadioGroup group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no stored user there is nothing to show, so the screen closes at once.
		this.user = ApplicationContext.getUserInfo(mContext);
		if (user == null) {
			finish();
		} else {
			etNickname.setText(user.getNickname());
			etSign.setText(user.getMood());

			ImageLoader.getInstance().displayImage(user.getHead(), ivHead, ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head));
			// Sex 0 checks the boy button, and any other value checks the girl button.
			group.check(user.getSex() == 0 ? R.id.rbtn_boy : R.id.rbtn_gril);

			tvSave.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_action_right).setVisibility(View.GONE);
			((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_user_res_title);
			// Starts in the edit state supplied by the bundle, false by default.
			initStatus(isEdit);
		}
	}

	/**
	 * 根据是否修改状态初始化
	 * 
	 * @param isEdit 是否编辑 {是-true, 否-false}
	 */
	private void initStatus(boolean isEdit) {
		// The RadioGroup and each RadioButton are disabled separately, because disabling a
		// ViewGroup does not disable its children.
		etNickname.setEnabled(isEdit);
		group.setEnabled(isEdit);
		etSign.setEnabled(isEdit);
		rbtnBoy.setEnabled(isEdit);
		rbtnGirl.setEnabled(isEdit);
		tvSave.setText(isEdit ? R.string.activity_user_res_save : R.string.activity_user_res_edit);
	}

	/**
	 * 修改信息
	 */
	private void setUserInfo() {
		BaseHandler handler = new NormalHandler(LoginResult.class);
		// success() matches this exact URL string, so both places must use the same value.
		handler.setHandler(new BaseNetHandler(new INetProxy(this.mContext, this), "http://www.app-server.example/api/user/setUserInfo.api"));
		HttpUtils_2.post(this.mContext, "http://www.app-server.example/api/user/setUserInfo.api", Params.setUserInfo(user), handler);
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.tv_action_right, R.id.head })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			check();
			break;
		case R.id.tv_action_right:
			if (!isEdit) { // 修改数据
				// isEdit is false in this branch, so this always switches it to true.
				isEdit = isEdit ? false : true;
				initStatus(isEdit);
			} else { // 保存数据
				String nicname = etNickname.getText().toString();
				// Sex uses the same mapping as onCreate: 0 when boy is checked, otherwise 1.
				int sex = rbtnBoy.isChecked() ? 0 : 1;
				String mood = etSign.getText().toString();

				// Only an exactly empty nickname is rejected; text is not trimmed, so a nickname
				// of spaces passes.
				if ("".equals(nicname)) {
					ToastUtils.show(this.mContext, R.string.activity_user_res_nickname_cannot_null);
					return;
				}

				user.setSex(sex);
				user.setMood(mood);
				user.setNickname(nicname);
				// head is still null unless a photo was picked, so in that case null is set.
				user.setHead(head);
				setUserInfo();
			}
			break;
		case R.id.head:
			if (isEdit) { // 修改头像
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putBoolean("crop", true);
				bundle.putInt("imageType", 0);
				// The chosen image comes back in onActivityResult under PHOTO_SELECT_REQUEST.
				ApplicationContext.showPhotoSelect(this.mContext, bundle, PHOTO_SELECT_REQUEST);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, Back goes through the change check and the key is consumed. Outside edit
		// mode the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
			check();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();

		// This runs on every close, including after a successful save, and deletes QuJia/Images
		// only when storage is mounted.
		if (StorageUtils.isMount()) {
			File folder = new File(StorageUtils.getStorageFile(), "QuJia/Images");
			FileUtils.deleteFolder(folder);
		}
	}

	/**
	 * 检查是否修改过信息
	 */
	private void check() {

		if (!isEdit) {
			finish();
		} else {
			// The check treats a stored null nickname or mood as matching an empty field. For
			// example, a stored null nickname with an empty field counts as unchanged.
			String nicname = etNickname.getText().toString();
			int sex = rbtnBoy.isChecked() ? 0 : 1;
			String mood = etSign.getText().toString();

			// 昵称未改
			if ((user.getNickname() != null && nicname.equals(user.getNickname()) || user.getNickname() == null && "".equals(nicname))
					// 性别未改
					&& sex == user.getSex()
					// 签名未改
					&& (user.getMood() != null && mood.equals(user.getMood()) || user.getMood() == null && "".equals(mood))
					// 头像未改
					&& head == null) {
				// Nothing differs and no new head was picked, so the screen closes without asking.
				finish();
			} else {
				DialogUtils.showConfirm(this.mContext, getString(R.string.loading_dialog_title), getString(R.string.activity_user_res_update_tip),
				// 更新
						getString(R.string.activity_user_res_save_update), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The fields are read again when the dialog button is pressed; the
								// rest repeats the save path from delayClick, including the
								// empty-nickname check.
								String nicname = etNickname.getText().toString();
								int sex = rbtnBoy.isChecked() ? 0 : 1;
								String mood = etSign.getText().toString();

								if ("".equals(nicname)) {
									ToastUtils.show(mContext, R.string.activity_user_res_nickname_cannot_null);
									return;
								}

								user.setSex(sex);
								user.setMood(mood);
								user.setNickname(nicname);
								user.setHead(head);
								setUserInfo();
							}
						},
						// 放弃
						getString(R.string.activity_user_res_forget), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Discarding returns RESULT_OK without sending anything.
								setResult(RESULT_OK);
								finish();
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SELECT_REQUEST: {
				// head only changes when the result carries a "path" extra; otherwise the previous
				// choice stays.
				if (null != data && data.getExtras().containsKey("path")) {
					this.head = data.getStringExtra("path");
					ImageLoader.getInstance().displayImage("file://" + this.head, ivHead, ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head));
				}
			}
				break;
			}
		}
	}

	@Override
	public boolean success(String url, Object obj) {
		Object[] objects = (Object[]) obj;
		if ("http://www.app-server.example/api/user/setUserInfo.api".equals(url)) {
			LoginResult result = (LoginResult) objects[1];
			UserInfo updatedUser = result.getUser();
			File file = new File(getFilesDir(), "userinfo");
			SerializeUtils.writeObject(file, updatedUser);
			// The in-memory user is replaced by the server's copy, matching what was just written
			// to the file.
			user = updatedUser;
			isEdit = false;
			initStatus(isEdit);
			ToastUtils.show(this.mContext, R.string.activity_user_res_upload_success);
			// Leaves edit mode and then closes the screen, which also clears the image folder.
			finish();
		}
		return super.success(url, obj);
	}
}
