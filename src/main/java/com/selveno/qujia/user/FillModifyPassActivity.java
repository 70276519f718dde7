/*
 * Lets the user enter and confirm a new password once the previous screen has supplied a phone
 * number and verification code. initCreateValue takes phone and code from the intent and closes
 * the screen if either is missing. Two watchers keep pass and ensurePass in sync with the fields
 * and enable submit only for a valid matching pair. Submitting posts the reset request: its start
 * callback shows the loading container, the back key can cancel it, and success opens the
 * pre-login screen.
 */
package com.selveno.qujia.user;

import android.os.Bundle;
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
 * 填写新密码
 */
@ContentView(R.layout.activity_fill_modify_pass)
public class FillModifyPassActivity extends BaseDialogActivity {
    @ViewInject(R.id.llt_container)
    LinearLayout lltContainer;
    @BundleValue(type = BundleType.STRING)
    private String phone = "";//手机号
    @BundleValue(type = BundleType.STRING)
    private String code = "";//验证码
    @BundleValue(type = BundleType.STRING)
    private String pass = "";//新密码
    @BundleValue(type = BundleType.STRING)
    private String ensurePass = "";//确认密码
    @ViewInject(R.id.et_newPass)
    EditText etPass;
    @ViewInject(R.id.et_twoPass)
    EditText etEnsure;
    @ViewInject(R.id.btn_submit)
    Button btnSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watchers are attached before the fields are filled, so setText below runs them and
        // sets the button and field states from any initial values.
        etPass.addTextChangedListener(new TextChangeWatcher(0));
        etEnsure.addTextChangedListener(new TextChangeWatcher(1));
        etPass.setText(pass);
        etEnsure.setText(ensurePass);
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        // The reset request needs both values. An empty or missing one ends the activity at once.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            finish();
        }
    }

    private void modifyPass() {
        BaseHandler handler = new BoolHandler();
        handler.setHandler(new BaseNetHandler(this,
                "http://www.shop.example/api/user/resetPass.api"));
        // Sends ensurePass as the new password. Submit is only enabled when it equals pass.
        HttpUtils_2.post(mContext,
                "http://www.shop.example/api/user/resetPass.api",
                Params.getResetPassParams(phone, ensurePass, code),
                handler);
    }

    @OnClick({R.id.btn_submit})
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                modifyPass();
                break;
        }
    }

    /**
     * 键盘点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 进入取消当前页面的请求
        if (keyCode == KeyEvent.KEYCODE_BACK // 是否点击返回键
                && lltContainer.getVisibility() == View.VISIBLE) {
            // Back while loading cancels this context's requests and hides the overlay, and
            // returning true keeps the activity open. Otherwise back behaves normally.
            HttpUtils_2.getClient().cancelRequests(mContext, true);
            lltContainer.setVisibility(View.GONE);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean start(String url, Object obj) {
        // Shown for every request this activity starts. dataFailure and failure hide it again.
        lltContainer.setVisibility(View.VISIBLE);
        return super.start(url, obj);
    }

    @Override
    public boolean success(String url, Object obj) {
        Object[] data = (Object[]) obj;
        if ("http://www.shop.example/api/user/resetPass.api".equals(url)) {//修改密码成功
            Bundle bundle = new Bundle();
            bundle.putBoolean("close", false);
            ApplicationContext.showPreLogin(mContext, bundle);
            ToastUtils.showSuccess(mContext, R.string.activity_find_pass_success);
            finish();
        }
        return super.success(url, data);
    }

    @Override
    public boolean dataFailure(String url, Object obj) {
        Object[] data = (Object[]) obj;
        // data[1] is taken to be the server's message text.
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
         * 0 for the new-password field, 1 for the confirm field.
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
                    pass = s.toString().trim();
                    // The selected state marks an invalid field. The password must be 6 to 20
                    // characters after trimming.
                    etPass.setSelected(pass.length() < 6 || pass.length() > 20);
                    // Checked again here because editing the first field can make an unchanged
                    // confirmation match or stop matching.
                    etEnsure.setSelected(pass.length() < 6 || pass.length() > 20 || !pass.equals(ensurePass));
                    break;
                case 1:
                    ensurePass = s.toString().trim();
                    etEnsure.setSelected(pass.length() < 6 || pass.length() > 20 || !pass.equals(ensurePass));
                    etPass.setSelected(pass.length() < 6 || pass.length() > 20);
                    break;
            }
            // Example: pass "abc123" and ensurePass "abc123" give length 6 and a match, so submit
            // is enabled. Changing the confirmation to "abc12" disables submit and marks the
            // confirm field.
            boolean enable = pass.length() >= 6 && pass.length() <= 20 && pass.equals(ensurePass);
            btnSubmit.setEnabled(enable);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
