/*
 * Registration-complete dialog whose confirm button and back key both open the pre-login screen
 * with a "close" flag set to true, then finish this activity.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.event.OnClick;

@ContentView(R.layout.activity_regist_success)
public class RegistSuccessActivity extends BaseDialogActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@OnClick(R.id.btn_confirm)
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			closeWindow();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = true;
		// Back is consumed here, returning true, so it never reaches the base class.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			closeWindow();
		}else 
			key = super.onKeyDown(keyCode, event);
		return key;
	}
	
	private void closeWindow(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("close", true);
		ApplicationContext.showPreLogin(mContext, bundle);
		finish();
	}

}
