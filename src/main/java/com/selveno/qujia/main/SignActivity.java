/*
 * Shows the user's level, progress value and a sign button, and posts a sign request for the
 * current user when the button is tapped. The sign state comes from the launching intent. On a
 * successful response, the returned level and values overwrite the cached UserInfo, which is saved
 * to a userinfo file before the screen is redrawn with the button disabled. Any touch that reaches
 * the activity itself closes it with no transition.
 */
package com.selveno.qujia.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.SginResult;
import com.selveno.qujia.common.views.NumberProgressBar;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.io.File;

@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity {
	/**
	 * Set from the "sign" extra in initCreateValue; true means already signed and disables the
	 * button.
	 */
	@BundleValue(type = BundleType.BOOLEAN)
	private boolean isSgin;
	
	@ViewInject(R.id.llt_sign)
	LinearLayout lltSign;
	@ViewInject(R.id.iv_sign)
	ImageView ivSign;
	@ViewInject(R.id.tv_sign)
	TextView tvSign;
	@ViewInject(R.id.numberbar2)
	NumberProgressBar numberbar;
	@ViewInject(R.id.tx_level)
	TextView txLevel;
	@ViewInject(R.id.tx_scale)
	TextView txScale;
	private UserInfo userInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A logged-in user is required, because setSginInfo reads userInfo without a null check.
		userInfo = ApplicationContext.getUserInfo(mContext);
		setSginInfo();
	}
	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// Without extras the user is treated as already signed; with extras but no "sign" key,
		// getBoolean yields false.
		isSgin = getIntent().getExtras() == null? true:getIntent().getExtras().getBoolean("sign");
	}
	private void setSginInfo() {
		txLevel.setText(" lv." + userInfo.getGrade() + " ");
		if(userInfo.getVal() == 0) {
			numberbar.setProgress(0);
		} else {
			// Integer percentage: curVal 30 and val 120 give 3000/120 = 25. The zero check above
			// keeps val from being a divisor of zero.
			numberbar.setProgress(userInfo.getCurVal()*100/userInfo.getVal());
		}
		txScale.setText(userInfo.getCurVal() + "/" + userInfo.getVal());
		setSignStatus(isSgin);
	}
	@Override
	@OnClick(R.id.llt_sign)
	public void onClick(View view){
		super.onClick(view);
	}
	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.llt_sign:
			userSign();
			break;
		}
	}
	private void userSign() {
		BaseHandler parseHandler = new NormalHandler(SginResult.class);
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,this), "http://www.app.example/api/user/userSign.api"));
		HttpUtils_2.post(mContext, "http://www.app.example/api/user/userSign.api", Params.userSignParams(userInfo.getUserId()), parseHandler);
		
	}
	public void setSignStatus(boolean isSgin) {
		// Each widget is enabled only while unsigned, so a signed user cannot send the request
		// again from this screen; the label switches between the signable and signed strings.
		lltSign.setEnabled(!isSgin);
		ivSign.setEnabled(!isSgin);
		tvSign.setEnabled(!isSgin);
		tvSign.setText(!isSgin ? R.string.activity_home_signable:R.string.activity_home_signed);
	}
	@Override
	public void finish() {
	    super.finish();
		overridePendingTransition(0, 0);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view closes the screen.
		finish();
		return super.onTouchEvent(event);
	}
	@Override
	public boolean success(String tag, Object event) {
		// event is an array whose index 1 holds the parsed SginResult; the tag matches the URL
		// passed to BaseNetHandler in userSign.
		Object[] objs = (Object[]) event;
		if("http://www.app.example/api/user/userSign.api".equals(tag)) {
			SginResult results = (SginResult) objs[1];
			isSgin = true;
			userInfo.setCurVal(results.getCurVal());
			userInfo.setGrade(results.getLevel());
			userInfo.setVal(results.getVal());
			// The old stored record is deleted, then the updated object is serialized to a file
			// named userinfo in the app's files directory before the view is redrawn.
			ApplicationContext.deleteUserInfo(mContext);
			SerializeUtils.writeObject(new File(getFilesDir(), "userinfo"), userInfo);
			setSginInfo();
		}
		return super.success(tag, event);
	}

}
