/*
 * Lists four contact rows. Each row opens a chat URI through ACTION_VIEW when a given app package
 * is installed, and shows a toast otherwise. The left action view is relabelled as a back control
 * that closes the screen, and the right one forwards its tap to clickListener.
 */
package com.selveno.qujia.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.event.OnClick;

@ContentView(R.layout.activity_online_service)
public class OnlineServiceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left action view gets the online-service title, and tapping it finishes the activity
        // in delayClick.
        TextView tx = (TextView) findViewById(R.id.iv_action_left);
        tx.setText(R.string.activity_service_center_online);
    }

    @OnClick({ R.id.iv_action_left, R.id.iv_action_right,
            R.id.llt_service_01, R.id.llt_service_02, R.id.llt_service_03,
            R.id.llt_service_04})
    public void OnClick(View v) {
        super.onClick(v);
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.iv_action_left:
                finish();
                break;
            case R.id.iv_action_right:
                // clickListener is inherited, and the tap is forwarded to it unchanged.
                clickListener.onClick(v);
                break;
            case R.id.llt_service_01:
                // The four rows differ only in the uin inside the URI. The install check means
                // that a missing app shows a toast instead of reaching startActivity.
                if (isApkInstalled(mContext, "com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ToastUtils.show(mContext, "您未安装qq应用！");
                }
                break;
            case R.id.llt_service_02:
                if (isApkInstalled(mContext, "com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000002&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ToastUtils.show(mContext, "您未安装qq应用！");
                }
                break;
            case R.id.llt_service_03:
                if (isApkInstalled(mContext, "com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000003&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ToastUtils.show(mContext, "您未安装qq应用！");
                }
                break;
            case R.id.llt_service_04:
                if (isApkInstalled(mContext, "com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000004&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ToastUtils.show(mContext, "您未安装qq应用！");
                }
                break;

        }
    }

    /*
     * 判断应用是否安装
     */
    public static final boolean isApkInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            // Reaching the next line means the package manager resolved the name.
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but whose data was
            // kept, so those count as installed too.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
