/*
 * Shows the signed-in user's avatar and two count labels, and routes taps on six rows to screens
 * opened through ApplicationContext or to a bottom popup for contacting service. The user record
 * is re-read from ApplicationContext in initView, onResume and when the page becomes visible, but
 * only initView and onResume redraw the avatar. The popup is built on first use and kept in
 * popupWindow. While it shows, the host window is dimmed to half alpha, and its dismiss listener
 * restores full alpha.
 */
package com.selveno.qujia.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseFragment;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.views.CircleImageView;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MeShopCenterFragment extends BaseFragment {

    CircleImageView ivHead_shop;
	TextView txFavorableCount;
	TextView txPackageCount;
	
	private DisplayImageOptions headOption;
	private PopupWindow popupWindow;
	/**
	 * Null when ApplicationContext returns no user; the avatar calls then pass an empty string
	 * instead of dereferencing it.
	 */
	private UserInfo userInfo = null;
	@Override
	public int getViewLayout() {
		return R.layout.p_viewpage_me_left;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across view recreation, and a View may have only one parent, so it
        // is detached from its previous container before being returned again; otherwise adding it
        // to the new container would throw.
        if(null != contentView){
   		 ViewGroup parent = (ViewGroup)contentView.getParent();
			if(parent != null) {
				parent.removeView(contentView);
			}
		}
		        
        // 填充布局 
        super.onCreateView(inflater, container, savedInstanceState);  
        return contentView;
	}

    @Override
    public void onResume() {
        super.onResume();
        userInfo = ApplicationContext.getUserInfo(mContext);
    	// Redraws the avatar on each resume so that a head changed on another screen shows on
    	// return.
    	ImageLoader.getInstance().displayImage(userInfo == null? "":userInfo.getHead(), ivHead_shop, headOption);

    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// Only refreshes the cached record and does not redraw. mContext may still be null here
    	// because the hint can be set before the fragment's view exists.
    	if(isVisibleToUser) {
    		if(mContext != null) {
    			userInfo = ApplicationContext.getUserInfo(mContext);
    		}
    	}
    }
	@Override
	protected void initView(ViewGroup parent) {
		super.initView(parent);
		userInfo = ApplicationContext.getUserInfo(mContext);
		headOption = ImageLoaderConfig.getOptions(R.drawable.icon_user_default_head);
    	ivHead_shop = (CircleImageView)parent.findViewById(R.id.cirHead_shop);
    	txFavorableCount = (TextView) parent.findViewById(R.id.tx_favorable_count);
    	txPackageCount = (TextView) parent.findViewById(R.id.tx_package_count);
    	// Counts start at zero; the argument 0 fills the format placeholder of each string
    	// resource.
    	txFavorableCount.setText(mContext.getString(R.string.fragment_me_favorable_count,0));
    	txPackageCount.setText(mContext.getString(R.string.fragment_me_red_package_count,0));
    	ImageLoader.getInstance().displayImage(userInfo == null? "":userInfo.getHead(), ivHead_shop, headOption);
	}

	@Override
	@OnClick({R.id.llt_me_left_01, R.id.llt_into_person, R.id.llt_me_left_02, R.id.llt_me_left_03, R.id.llt_me_left_04, R.id.llt_me_left_05})
	public void onClick(View v) {
		super.onClick(v);
	}


	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
			case R.id.llt_me_left_01: // 全部订单
				ApplicationContext.showOrder(mContext,null);
				break;
			case R.id.llt_into_person: // 个人资料
				ApplicationContext.showUserRes(mContext,null);
				break;
			case R.id.llt_me_left_02: // 收藏/关注
				ApplicationContext.showCollectGood(mContext,null);
				break;
			case R.id.llt_me_left_03: // 优惠券
				ApplicationContext.showCoupons(mContext);
				break;
			case R.id.llt_me_left_04: // 我的红包
				ApplicationContext.showRedPackage(mContext);
				break;
			case R.id.llt_me_left_05: // 客服中心
				// The popup is opened only when it does not exist yet or is not showing, so
				// repeated taps do not show it a second time.
				if(popupWindow == null || !popupWindow.isShowing()) {
					showServiceCenter(mContext, v);
				}
				break;
		}
	}
	
	
	 public void showServiceCenter(Context context , View v) {
		 
		 // The popup and its listeners are created once and reused; later calls go straight to
		 // showing it.
		 if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.p_report_popwindow, null);
			// The shared layout's confirm and cancel buttons are hidden with INVISIBLE rather than
			// GONE, so they keep their space.
			view.findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.btn_sure).setVisibility(View.INVISIBLE);
			TextView title = (TextView) view.findViewById(R.id.tx_name);
			title.setText("客服中心");
			TextView txOnline = (TextView) view.findViewById(R.id.tx_online);
			LinearLayout lltOnline = (LinearLayout) view.findViewById(R.id.llt_online);
			lltOnline.setVisibility(View.VISIBLE);
			txOnline.setVisibility(View.VISIBLE);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			txOnline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});
			LinearLayout rltCall = (LinearLayout) view.findViewById(R.id.rlt_call);
			rltCall.setVisibility(View.VISIBLE);
			rltCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_VIEW on a tel: URI built from the string resource opens the dialer
					// with the number filled in rather than placing the call.
					Intent mIntent = new Intent(
							Intent.ACTION_VIEW);
					mIntent.setData(Uri
							.parse("tel:" + getString(R.string.activity_service_center_tel)));
					startActivity(mIntent);
					popupWindow.dismiss();

				}
			});
			// Replaces the dismiss-only listener set on txOnline above, so a tap opens online
			// service and then closes the popup.
			txOnline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApplicationContext.showOnlineService(mContext);
					popupWindow.dismiss();
				}
			});
			popupWindow.setAnimationStyle(R.style.popWindow_anim_style);//设置动画
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
			// Focusable plus outside-touchable lets a tap outside the popup or the back key
			// dismiss it, which fires the listener below.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
			// 添加pop窗口关闭事件
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);//弹出框消失时恢复屏幕不透明
				}
			});
			// This BitmapDrawable replaces the translucent color set above as the popup
			// background.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Shown full width at the bottom of the window that holds v, then the activity behind it
		// is dimmed to 0.5 until dismiss resets it to 1.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);//设置屏幕透明度
		popupWindow.update();
	}
	
	//设置屏幕透明度
	public void backgroundAlpha(float bgAlpha)
	{
	    // Changes the alpha of the host activity's whole window, so the fragment must be attached;
	    // getActivity() is used without a check.
	    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	    lp.alpha = bgAlpha; //0.0-1.0
	    getActivity().getWindow().setAttributes(lp);
	}
}
