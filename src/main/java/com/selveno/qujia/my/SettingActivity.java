/*
 * Builds the settings screen for a logged-in user and handles its rows in delayClick. The
 * push-notification checkbox is loaded from a per-user local flag. Each toggle posts the new
 * state; a successful reply saves it, and a failed one puts the box back without sending again.
 * The version check hands an offered update with a download URL to VersionManager. As its
 * listener, this activity goes back to the main screen when an update finishes or a forced one is
 * cancelled. Logout removes the stored user, sends status 3 to GetStatusService and closes.
 */
package com.selveno.qujia.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selveno.bdlibrary.model.VersionInfo;
import com.selveno.bdlibrary.utils.AppUtils;
import com.selveno.bdlibrary.utils.DialogUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.StorageUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.VersionManager;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.CheckVersionHandler;
import com.selveno.qujia.common.service.GetStatusService;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置：修改密码、消息推送开关、检查新版本、清除图片缓存、客服中心、关于、退出登录
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		VersionManager.VersionUpdateListener {

	private static final String URL_NOTICE_PUSH = "http://www.app-service.example/api/user/noticePush.api";
	private static final String URL_CHECK_VERSION = "http://www.app-service.example/api/index/checkVersion.api";

	@ViewInject(R.id.cbox_notice_set)
	CheckBox cboxNotice;
	@ViewInject(R.id.tv_des)
	TextView tvVersion;

	private UserInfo userInfo;
	/** 消息推送开关保存在本地的键 */
	private String noticeKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no stored user the screen closes at once, so the checkbox listener, which reads
		// userInfo, is never attached without one.
		userInfo = ApplicationContext.getUserInfo(mContext);
		if (userInfo == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_setting_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		tvVersion.setText(getString(R.string.activity_setting_item_version, AppUtils.getVersionName(mContext)));

		// The key embeds the user id, so each account keeps its own switch; a switch that was
		// never saved reads as on.
		noticeKey = "userconfig_" + userInfo.getUserId() + ".noticePush";
		cboxNotice.setChecked(LConfigUtils.getBoolean(mContext, noticeKey, true));
		// The listener is attached after the initial setChecked, so loading the saved state sends
		// no request.
		cboxNotice.setOnCheckedChangeListener(this);
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.llt_01, R.id.llt_02, R.id.tv_empty_cache, R.id.llt_online, R.id.llt_03,
			R.id.llt_setting_exit })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.llt_01:// 修改密码
			startActivity(new Intent(mContext, ModifyPassActivity.class));
			break;
		case R.id.llt_02:// 检查新版本
			checkVersion();
			break;
		case R.id.tv_empty_cache:// 清除图片缓存
			// Both the in-memory and on-disk image caches of the image loader are emptied before
			// the toast.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			ToastUtils.show(mContext, R.string.activity_setting_clear_success);
			break;
		case R.id.llt_online:// 客服中心
			startActivity(new Intent(mContext, ServiceCenterActivity.class));
			break;
		case R.id.llt_03:// 关于
			showAbout();
			break;
		case R.id.llt_setting_exit:// 退出登录
			DialogUtils.showConfirmNoTitle(mContext, getString(R.string.activity_setting_logout),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logout();
						}
					});
			break;
		}
	}

	/**
	 * 消息推送开关
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BaseHandler handler = new BoolHandler();
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), URL_NOTICE_PUSH));
		// The request carries 1 for on and 0 for off; the local flag is not changed until success.
		HttpUtils_2.post(mContext, URL_NOTICE_PUSH, Params.noticePush(userInfo.getUserId(), isChecked ? 1 : 0), handler);
	}

	/**
	 * 设置失败时开关恢复原状（不再发请求）
	 */
	private void restoreNotice() {
		// Detaching the listener while resetting keeps setChecked from firing onCheckedChanged and
		// sending another request.
		cboxNotice.setOnCheckedChangeListener(null);
		cboxNotice.setChecked(LConfigUtils.getBoolean(mContext, noticeKey, true));
		cboxNotice.setOnCheckedChangeListener(this);
	}

	private void checkVersion() {
		BaseHandler handler = new CheckVersionHandler();
		handler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), URL_CHECK_VERSION));
		HttpUtils_2.get(mContext, URL_CHECK_VERSION, Params.getCheckVersion(), handler);
	}

	/**
	 * 关于：版本号和版权
	 */
	private void showAbout() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_about, null);
		((TextView) view.findViewById(R.id.tv_des)).setText(getString(R.string.activity_about_version,
				AppUtils.getVersionName(mContext)));
		// A null listener on the positive button still closes the dialog.
		new AlertDialog.Builder(mContext).setView(view).setPositiveButton(R.string.btn_sure, null).show();
	}

	/**
	 * 退出登录：删除本地用户，停止轮询，通知各界面
	 */
	private void logout() {
		ApplicationContext.deleteUserInfo(mContext);
		Intent intent = new Intent(mContext, GetStatusService.class);
		intent.putExtra("status", 3);
		startService(intent);
		sendLogout();
		finish();
	}

	/**
	 * 强制更新被取消或已开始安装时退出应用（与启动页相同）
	 */
	private void exitApp() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		ApplicationContext.showMain(mContext, bundle);
		finish();
	}

	@Override
	public void updateCancel(boolean isForceup) {
		// Cancelling an optional update keeps the user on this screen; only a forced one leaves.
		if (isForceup) {
			exitApp();
		}
	}

	@Override
	public void updateFinish(boolean isForceup) {
		// Called for forced and optional updates alike.
		exitApp();
	}

	@Override
	public boolean success(String url, Object obj) {
		if (URL_NOTICE_PUSH.equals(url)) {
			// Saves the box's state as it is when the reply arrives.
			LConfigUtils.setBoolean(mContext, noticeKey, cboxNotice.isChecked());
		} else if (URL_CHECK_VERSION.equals(url)) {
			// The handler delivers an array whose second entry is the parsed VersionInfo.
			VersionInfo info = (VersionInfo) ((Object[]) obj)[1];
			info.setCurVersion(AppUtils.getVersionName(mContext));
			// Downloads go to a QuJia folder in shared storage when that storage is mounted,
			// otherwise to the app's cache directory.
			info.setDirPath(StorageUtils.isMount() ? StorageUtils.getStorageDirectory() + "/QuJia" : getCacheDir()
					.getAbsolutePath());
			if (!TextUtils.isEmpty(info.getNewVersion())) {
				LConfigUtils.setString(mContext, "appconfig.version", info.getNewVersion());
			}
			// Only a positive update value with a non-empty URL starts an update; anything else
			// reports that the app is up to date.
			if (info.getUpdate() > 0 && !TextUtils.isEmpty(info.getUrl())) {
				VersionManager manager = new VersionManager(mContext, info);
				manager.setOnVersionUpdateListener(this);
				manager.updateVersion();
			} else {
				ToastUtils.show(mContext, R.string.activity_setting_is_new_version);
			}
		}
		return super.success(url, obj);
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		if (URL_NOTICE_PUSH.equals(url)) {
			// Both data and network failures of the push request restore the saved state.
			restoreNotice();
		}
		return super.dataFailure(url, obj);
	}

	@Override
	public boolean failure(String url, Object obj) {
		if (URL_NOTICE_PUSH.equals(url)) {
			restoreNotice();
		}
		return super.failure(url, obj);
	}
}
