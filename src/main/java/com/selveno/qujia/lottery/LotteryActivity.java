/*
 * Plays a launch animation of a plane image while requesting a random recommendation, and opens
 * the result screen only after both have finished. `onAnimationStart` resets two flags,
 * `isAnimationEnd` and `isRequestEnd`. `onAnimationEnd` and the network callbacks set them and
 * post message 2, which acts only once both are true. A per-user daily counter stored with
 * `LConfigUtils` limits draws: at `LOTTERY_MAX_COUNT`, a type-3 `Shake` is shown after one second
 * and no request is sent. Message 1 carries a `Shake` to `ApplicationContext.showRecommend`.
 */
package com.selveno.qujia.lottery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.TimeUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Shake;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.ShakeRsult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

@ContentView(R.layout.activity_lottery)
public class LotteryActivity extends BaseActivity implements Animation.AnimationListener{

	@ViewInject ( R.id.btn_launch )
	Button btnLaunch;
	@ViewInject ( R.id.iv_plane )
	ImageView ivPlane;
	@ViewInject ( R.id.iv_duang )
	ImageView ivDuang;
	
	/**动画*/
	Animation animation;

	/**
	 * Daily draw limit per user; the counter rises by one on each successful request.
	 */
	private final int LOTTERY_MAX_COUNT = 4;
	private UserInfo user= null;

	/**
	 * The result appears only when both flags are true, whichever of the animation and the request
	 * finishes first.
	 */
	private boolean isAnimationEnd = false;
	private boolean isRequestEnd = false;
	/**扔投壶的返回信息*/
	private Shake getShake;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		user = ApplicationContext.getUserInfo(mContext);
		
		// Loaded once and reused on every launch; this activity listens to it to drive the flags.
		animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_place_fly);
		animation.setAnimationListener(this);
		
	}

	@Override
	@OnClick({ R.id.btn_launch,R.id.iv_action_left })
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public void delayClick(View view) {
		super.delayClick(view);
		switch (view.getId()) {
		case R.id.iv_action_left:
			finish();
			break;

		case R.id.btn_launch:
			// Clearing first lets a repeated launch restart the animation; the button stays
			// disabled until message 2 or 3 enables it again.
			ivPlane.clearAnimation();
			ivPlane.startAnimation(animation);
			btnLaunch.setEnabled(false);
			if(user!=null){
				String curDate=TimeUtils.getCurrentTimeInString("yyyyMMdd");
				// The stored date and count use keys that include the user id, so each user has a
				// separate daily counter.
				String date = LConfigUtils.getString(mContext, "appconfig.lotteryDate_"+user.getUserId());
				int count = LConfigUtils.getInt(mContext, "appconfig.lotteryCount_"+user.getUserId());
				
				/*	
				 *	不是同一天，重置次数后请求；
				 *	同一天且已达到一天最大抽奖数，那么不进行请求
				 */
				if(!date.equals(curDate)){
					// On a new day, the count is reset to 0 and today's date is stored, then the
					// request goes ahead.
					LConfigUtils.setInt(mContext, "appconfig.lotteryCount_"+user.getUserId(),0);
					LConfigUtils.setString(mContext, "appconfig.lotteryDate_"+user.getUserId(),curDate);
				}else if(count>=LOTTERY_MAX_COUNT){
					// Limit reached (for example, a stored count of 4 on the same day, and 4 >=
					// 4): a local type-3 result is sent as message 3 after 1000 ms, and the
					// `break` skips the request while the animation already started keeps playing.
					Shake shake = new Shake();
					shake.setType(3);
					
					Message msg = Message.obtain();
					msg.obj = shake;
					msg.what = 3;
					handler.sendMessageDelayed(msg,1000);
					
					break;
				}
			}
			// With no user, no limit is checked and the request is always sent.
			randomRecommand();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the starting look, so the plane is visible again when returning from the result
		// screen.
		ivPlane.setVisibility(View.VISIBLE);
		ivDuang.setVisibility(View.GONE);
	}
	
	private void randomRecommand() {
		BaseHandler handler = new NormalHandler(ShakeRsult.class);
		handler.setHandler(new BaseNetHandler(this,"http://api.example/api/index/randomRecommand.api"));
		HttpUtils_2.post(mContext, "http://api.example/api/index/randomRecommand.api", Params.randomRecommand(user!=null?user.getUserId():""), handler);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		// Resets both flags at the start of each run.
		ivPlane.setSelected(true);
		isRequestEnd=false;
		isAnimationEnd=false;
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimationEnd = true;
		// Shows the result if the request has already finished; otherwise the request callback's
		// own message 2 will.
		handler.sendEmptyMessage(2);
	}
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Passed under "shake", the extra that `RecommandActivity` reads.
				Shake shake=(Shake)msg.obj;
				Bundle bundle=new Bundle();
				bundle.putSerializable("shake", shake);
				ApplicationContext.showRecommend(mContext, bundle);
				break;
			case 2:
				// If only one of the two events has happened, nothing is done and the later
				// event's message 2 completes the flow.
				if(isAnimationEnd&&isRequestEnd){
					ivPlane.setVisibility(View.GONE);
					ivPlane.clearAnimation();
					btnLaunch.setEnabled(true);
					ivPlane.setSelected(false);
					ivDuang.setVisibility(View.VISIBLE);
					// A null result (failure) puts the plane back instead of opening the result
					// screen.
					if(getShake!=null){
						Message message=new Message();
						message.what=1;
						message.obj=getShake;
						handler.sendMessage(message);
					}else{
						ivPlane.setVisibility(View.VISIBLE);
						ivDuang.setVisibility(View.GONE);
					}
				}
				break;
			case 3:
				//一天的抽奖达到上限后，直接显示结果
				
				ivPlane.setVisibility(View.GONE);
				ivPlane.clearAnimation();
				btnLaunch.setEnabled(true);
				ivPlane.setSelected(false);
				ivDuang.setVisibility(View.VISIBLE);
				// Resets the views as message 2 does, then forwards the prepared type-3 `Shake` as
				// message 1.
				Message message = Message.obtain();
				message.what = 1;
				message.obj = msg.obj;
				handler.sendMessage(message);
				break;
			}
		}
	};
	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	
	@Override
	public boolean success(String method, Object object) {
		Object[] data=(Object[])object;
		if("http://api.example/api/index/randomRecommand.api".equals(method)){
			
			if(user!=null){
				// Counts a draw only after a successful response, and only for a logged-in user.
				int count = LConfigUtils.getInt(mContext, "appconfig.lotteryCount_"+user.getUserId()) + 1;				
				LConfigUtils.setInt(mContext, "appconfig.lotteryCount_"+user.getUserId(), count);
			}
			
			isRequestEnd=true;
			// `data[1]` holds the parsed `ShakeRsult`.
			getShake=((ShakeRsult)data[1]).getShake();
			handler.sendEmptyMessage(2);
		}
		return super.success(method, object);
	}
	@Override
	public boolean dataFailure(String method, Object object) {
		Object[] data=(Object[])object;
		// A status of -2 in `data[0]` is shown as a type-3 result, the same as reaching the daily
		// limit, and the counter does not change.
		if((Integer)data[0]==-2){
			Shake shake=new Shake();
			shake.setType(3);
			isRequestEnd=true;
			getShake=shake;
			handler.sendEmptyMessage(2);
		}else{
			// For any other status, the result is null, so the plane reappears and the server
			// message is shown as a toast.
			isRequestEnd=true;
			getShake=null;
			handler.sendEmptyMessage(2);
			ToastUtils.show(mContext, (String)data[1]);
		}
		return super.dataFailure(method, object);
	}
	@Override
	public boolean failure(final String method, Object object) {
		// A network failure resets the screen the same way a null result does.
		isRequestEnd=true;
		getShake=null;
		handler.sendEmptyMessage(2);
		ToastUtils.show(mContext, R.string.loading_dialog_fail);
		return super.failure(method, object);
	}
}
