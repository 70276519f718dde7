/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, then submits the code for checking. Watchers keep phone and code in sync with
 * the fields and decide when both buttons are enabled. Sending a code starts a once-a-second
 * countdown on the send button, driven by a Handler and a runnable that share the countdown field.
 * A validated code passes phone and code on to the fill-password screen and closes this one. start
 * shows a loading container, which the failure callbacks and the back key hide.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.StringUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

/**
 * 找回密码页面
 */
@ContentView(R.layout.activity_find_pass)
public class FoundPassActivity extends BaseDialogActivity {
    @ViewInject(R.id.llt_container)
    LinearLayout lltContainer;
    @BundleValue(type = BundleType.STRING)
    private String       phone = "";
    @BundleValue(type = BundleType.STRING)
    private String code = "";
    @ViewInject(R.id.et_phone)
    EditText    etPhone;
    @ViewInject(R.id.et_code)
    EditText etCode;
    @ViewInject(R.id.btn_submit)
    Button btnSubmit;
    @ViewInject(R.id.btn_send_code)
    Button btnSendCode;//获取验证码
    /**
     * 60 means idle; any other value means a countdown is running, and the watcher keeps the send
     * button disabled.
     */
    private int countdown = 60;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btnSendCode.setText(getString(R.string.activity_find_pass_again_code,countdown + ""));
            countdown--;
            if (countdown < 0) {
                countdown = 60;
                btnSendCode.setEnabled(true);
                // Removes any pending post of this runnable so the countdown stops.
                handler.removeCallbacks(this);
                btnSendCode.setText(getString(R.string.activity_find_pass_again));
            } else {
                // Reposts itself every second until the reset branch stops it.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etPhone.addTextChangedListener(new TextChangeWatcher(0));
        etCode.addTextChangedListener(new TextChangeWatcher(1));
        // The watchers are already attached, so these calls run them and set the button states
        // from the initial values.
        etPhone.setText(phone);
        etCode.setText(code);
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        phone = getIntent().getStringExtra("phone");
        // A missing extra becomes an empty string, so the field and the request params never
        // receive null.
        phone = phone == null? "" : phone;
    }

    private void sendCode() {
        BaseHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(this,
                "http://www.shop.example/api/code/sendCode.api"));
        HttpUtils_2.post(mContext,
                "http://www.shop.example/api/code/sendCode.api",
                Params.getSendCodeParams(phone, 1),
                handler);
    }

    private void getValidateCode() {
        BaseHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(this,
                "http://www.shop.example/api/code/validateCode.api"));
        // Checks the typed code against the number. On success the same pair is handed on to the
        // next screen.
        HttpUtils_2.post(mContext,
                "http://www.shop.example/api/code/validateCode.api",
                Params.getValidateCodeParams(phone, code),
                handler);
    }

    @OnClick({R.id.btn_submit, R.id.btn_send_code})
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                getValidateCode();
                break;
            case R.id.btn_send_code:
                sendCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so the runnable does not touch the button after the activity
        // is destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * 键盘点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 进入取消当前页面的请求
        if (keyCode == KeyEvent.KEYCODE_BACK // 是否点击返回键
                && lltContainer.getVisibility() == View.VISIBLE) {
            // Back during a request cancels this context's requests, hides the overlay and
            // consumes the key.
            HttpUtils_2.getClient().cancelRequests(mContext, true);
            lltContainer.setVisibility(View.GONE);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean start(String url, Object obj) {
        lltContainer.setVisibility(View.VISIBLE);
        return super.start(url, obj);
    }

    @Override
    public boolean success(String url, Object obj) {
        Object[] data = (Object[]) obj;
        if ("http://www.shop.example/api/code/sendCode.api".equals(url)) {//验证码发送成功
            // Disabled here and enabled again only by the runnable when the countdown ends.
            btnSendCode.setEnabled(false);
            // Clears any tick already queued before posting a new one. Without this, two copies
            // could run and count down twice per second.
            handler.removeCallbacksAndMessages(null);
            handler.post(runnable);
            etCode.requestFocus();
            lltContainer.setVisibility(View.GONE);
        }else if("http://www.shop.example/api/code/validateCode.api".equals(url)){//验证成功，转到填写新密码页面
            Bundle bundle = new Bundle();
            // Uses the same keys that FillModifyPassActivity reads in initCreateValue.
            bundle.putString("phone",phone);
            bundle.putString("code",code);
            ApplicationContext.showFillPass(mContext,bundle);
            finish();
        }
        return super.success(url, data);
    }

    @Override
    public boolean dataFailure(String url, Object obj) {
        Object[] data = (Object[]) obj;
        // data[1] is shown as the server's message.
        ToastUtils.show(this, (String) data[1]);
        lltContainer.setVisibility(View.GONE);
        return super.dataFailure(url, obj);
    }

    @Override
    public boolean failure(String url, Object obj) {
        ToastUtils.showWarn(mContext, R.string.loading_dialog_fail);
        lltContainer.setVisibility(View.GONE);
        return super.failure(url, obj);
    }

    private class TextChangeWatcher implements TextWatcher {
        /**
         * 0 for the phone field, 1 for the code field.
         */
        private final int type;

        public TextChangeWatcher(int type) {
            super();
            this.type = type;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            switch (type) {
                case 0:
                    phone = s.toString().trim();
                    // The phone field is marked selected while its text is not a valid number.
                    etPhone.setSelected(!StringUtils.isPhoneNumber(phone));
                    break;
                case 1:
                    code = s.toString().trim();
                    break;
            }
            boolean enable = StringUtils.isPhoneNumber(phone) && !TextUtils.isEmpty(code);
            btnSubmit.setEnabled(enable);
            // Send stays disabled during a countdown even if the number changes, since countdown
            // equals 60 only when idle.
            btnSendCode.setEnabled(StringUtils.isPhoneNumber(phone) && countdown == 60);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
