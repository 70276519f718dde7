/*
 * A dialog shown when a phone number is already in use. Cancel just closes it, and login opens the
 * login screen and then closes this one.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.view.View;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.event.OnClick;

/**
 * 手机被占领提示界面
 * 
 */
@ContentView(R.layout.activity_mobile_used)
public class MobileUsedActivity extends BaseDialogActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@OnClick({ R.id.btn_cancel, R.id.btn_login })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_login:
			ApplicationContext.showLogin(this.mContext);
			finish();
			break;
		}
	}
}
