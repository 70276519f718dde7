/*
 * Runs the startup splash screen: after a two-second delay it opens the first-run guide, the main
 * screen or the pre-login screen, and then closes itself. When a network is present it also asks
 * the server for version information in parallel. An offered update cancels the delayed start and
 * hands control to VersionManager, whose callbacks either resume startup or end the process. The
 * isEnable flag makes navigation happen at most once and stops a late version response from
 * starting an update after navigation has already occurred.
 */
package com.selveno.qujia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selveno.bdlibrary.model.VersionInfo;
import com.selveno.bdlibrary.utils.AppUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.NetworkUtils;
import com.selveno.bdlibrary.utils.StorageUtils;
import com.selveno.bdlibrary.utils.VersionManager;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.CheckVersionHandler;

public class LoadingActivity extends BaseActivity implements VersionManager.VersionUpdateListener {

    public final int START_APP = 0;
    public boolean isEnable = false;
    /**
     * The only message is START_APP, sent either by the startup delay or by a declined optional
     * update.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_APP:
                    // Guards against a second START_APP, e.g. one sent by updateCancel after the
                    // delayed message has already fired.
                    if (!isEnable) {
                        isEnable = true;
                        // "config.first_guide" is set by LoadingGuidActivity, so the guide appears
                        // only until it has been completed or backed out of once.
                        boolean isGuide = LConfigUtils.getBoolean(mContext, "config.first_guide", false);
                        if (isGuide) {
                            UserInfo userInfo = ApplicationContext.getUserInfo(mContext);
                            if (userInfo != null) {
                                ApplicationContext.showMain(mContext);
                            } else {
                                ApplicationContext.showPreLogin(mContext, null);
                            }
                        } else {
                            ApplicationContext.showLoadingGuide(mContext);
                        }
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows back presses so the splash cannot be dismissed before it routes.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_loading);

        // Without a network, no version check is made and only the delayed start runs.
        if (NetworkUtils.getNetworkState(mContext) != NetworkUtils.NETWORK_NONE) {
            BaseHandler parseHandler = new CheckVersionHandler();
            parseHandler.setHandler(new BaseNetHandler(this, "http://www.app-service.example/api/index/checkVersion.api"));
            HttpUtils_2.get(mContext, "http://www.app-service.example/api/index/checkVersion.api", Params.getCheckVersion(), parseHandler);
        }
        handler.sendEmptyMessageDelayed(START_APP, 2000);
    }

    @Override
    public boolean success(String url, Object objects) {
        Object[] data = (Object[]) objects;
        if ("http://www.app-service.example/api/index/checkVersion.api".equals(url)) {
            // If navigation has already happened, the version result is ignored.
            if (isEnable) return super.success(url, objects);
            // For this URL, the parsed result arrives as an array whose second element is the
            // VersionInfo.
            VersionInfo info = (VersionInfo) data[1];
            info.setCurVersion(AppUtils.getVersionName(mContext));
            // Downloads go to a "QuJia" folder on external storage when it is mounted, otherwise
            // to the app cache directory.
            info.setDirPath(StorageUtils.isMount() ? StorageUtils.getStorageDirectory() + "/QuJia" : getCacheDir().getAbsolutePath());
            if (info.getUpdate() > 0 && !info.getUrl().equals("")) {
                // Cancels the pending start, so that from now on navigation depends on the update
                // callbacks.
                handler.removeMessages(START_APP);
                VersionManager manager = new VersionManager(mContext, info);
                manager.setOnVersionUpdateListener(this);
                manager.updateVersion();
            }
            // The reported newest version is stored even when no update is offered.
            if (!TextUtils.isEmpty(info.getNewVersion())) {
                LConfigUtils.setString(mContext, "appconfig.version", info.getNewVersion());
            }
        }
        return super.success(url, objects);
    }

    @Override
    public void updateCancel(boolean isForceup) {
        // Declining a forced update ends the app, while declining an optional one starts it at
        // once.
        if (isForceup) {
            exit();
        } else {
            handler.sendEmptyMessage(START_APP);
        }
    }

    @Override
    public void updateFinish(boolean isForceup) {
        exit();
    }

    private void exit() {
        // Finishes first, then kills the process one second later through the same handler.
        finish();
        handler.postDelayed(new Runnable() {
            public void run() {
                System.exit(0);
            }
        }, 1000);
    }

}
