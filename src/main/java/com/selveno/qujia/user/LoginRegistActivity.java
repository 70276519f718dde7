/*
 * A login or register chooser. remark 0 means it was opened from the home flow. In that case the
 * "into" link is shown, the back arrow is hidden, and Back ends the whole process. Opening login
 * or register fades in a background layer, and the next onResume fades it out again. Each resume
 * also clears the QuJia/Images folder on external storage. A new intent carrying close=true (sent
 * after a successful login) finishes the screen, going to main first when remark is 0.
 */
package com.selveno.qujia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.StorageUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.io.File;

/**
 * 登录注册选择界面
 * 
 */
@ContentView(R.layout.activity_login_regist_select)
public class LoginRegistActivity extends BaseActivity {
	/** 标记 {0:首页切换过来 否则其他界面切换过来} */
	@BundleValue(type = BundleType.INTEGER)
	private int remark = 0;

	/** 说明 */
	@ViewInject(R.id.tv_into)
	TextView tvInfo;
	/** 返回键 */
	@ViewInject(R.id.iv_back)
	ImageView ivBack;

	/** 背景 */
	@ViewInject(R.id.view)
	View vBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The two views are mutually exclusive. remark 0 shows the info link, and any other value
		// shows the back arrow.
		this.tvInfo.setVisibility(this.remark == 0 ? View.VISIBLE : View.INVISIBLE);
		this.ivBack.setVisibility(this.remark != 0 ? View.VISIBLE : View.INVISIBLE);

		// Underlines the info link text through its Paint.
		this.tvInfo.getPaint().setUnderlineText(true);
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		Intent intent = getIntent();
		// A missing "remark" extra yields 0, so such an intent is treated as coming from home.
		this.remark = intent.getIntExtra("remark", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The layer is only visible after login or register was opened from here, so this fade-out
		// runs on the way back from those screens.
		if (this.vBackground.getVisibility() == View.VISIBLE) {
			this.vBackground.setVisibility(View.GONE);

			Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.anim_login_layer_alpha_out);
			this.vBackground.startAnimation(animation);
		}

		// The images folder is deleted only when external storage is mounted.
		if (StorageUtils.isMount()) {
			File folder = new File(StorageUtils.getStorageFile(), "QuJia/Images");
			FileUtils.deleteFolder(folder);
		}
	}

	@Override
	@OnClick({ R.id.btn_regist, R.id.btn_login, R.id.tv_into, R.id.iv_back })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_regist:
			ApplicationContext.showRegist(this.mContext, null);
			this.vBackground.setVisibility(View.VISIBLE);

			Animation animation1 = AnimationUtils.loadAnimation(this.mContext, R.anim.anim_login_layer_alpha_in);
			this.vBackground.startAnimation(animation1);
			break;
		case R.id.btn_login:
			ApplicationContext.showLogin(this.mContext);
			this.vBackground.setVisibility(View.VISIBLE);

			Animation animation2 = AnimationUtils.loadAnimation(this.mContext, R.anim.anim_login_layer_alpha_in);
			this.vBackground.startAnimation(animation2);
			break;
		case R.id.tv_into:
			ApplicationContext.showMain(this.mContext);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From the home flow there is nothing to go back to, so Back terminates the process; other
		// origins fall through to normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && remark == 0) {
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle datas = intent.getExtras();
		if (null != datas) {
			boolean close = datas.getBoolean("close", false);
			if (close) {
				// After login, remark 0 still needs the main screen opened before this screen
				// closes.
				if (remark == 0) {
					ApplicationContext.showMain(this.mContext);
				}
				finish();
			}
		}
	}
}
