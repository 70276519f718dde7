/*
 * Shows a service page whose call row opens the phone dialer with a number read from string
 * resources; the screen closes on any touch that reaches the activity itself.
 */
package com.selveno.qujia.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.event.OnClick;

/**
 * 客服中心
 * 
 */
@ContentView(R.layout.activity_service_center)
public class ServiceCenterActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	@OnClick({ R.id.rlt_qq, R.id.rlt_call })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rlt_call:
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
			// placing the call.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("tel://"
					+ getString(R.string.activity_service_center_tel)));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the child views do not consume ends the screen before the base touch handling
		// runs.
		finish();
		return super.onTouchEvent(event);
	}

}
