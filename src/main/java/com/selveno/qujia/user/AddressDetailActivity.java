/*
 * Creates or edits one shipping address: it fills the form from an incoming AddressInfo when
 * editing, lets the user pick a city in a separate screen, checks the fields in a fixed order and
 * posts either an add or an update request. The type field picks the mode, and both type and info
 * are filled from the intent by the bundle annotations and by initCreateValue. The area id sent to
 * the server comes either from the city screen's result (id) or from the tag that onCreate puts on
 * etCity. Any successful response sets RESULT_OK and closes the screen.
 */
package com.selveno.qujia.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.StringUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.AddressInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

@ContentView(R.layout.activity_address_detail)
public class AddressDetailActivity extends BaseActivity {
    @ViewInject(R.id.et_constact)
    EditText etConstact;
    @ViewInject(R.id.et_tel)
    EditText etTel;
    @ViewInject(R.id.et_detail_city)
    TextView etCity;
    @ViewInject(R.id.et_detail)
    EditText etDetail;
    //新增时为空
    @BundleValue(type = BundleType.SERIALIZABLE)
    private AddressInfo info;
    /**
     * 0 means add and 1 means edit; it picks the title and which request is sent.
     */
    @BundleValue(name = "address_type", type = BundleType.INTEGER)
    private int type = 0;
    @ViewInject(R.id.et_zipcode)
    EditText etZipcode;
    @ViewInject(R.id.iv_action_left)
    TextView tvBack;
    @ViewInject(R.id.tv_action_right)
    TextView tvRight;
    private UserInfo user = null;
    /**
     * city and id are set only by onActivityResult; id stays null until a city is picked in this
     * session.
     */
    private String city;
    private String id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right-hand icon is hidden because tvRight serves as the save button.
        findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
        tvBack.setText(type == 0 ? R.string.activity_address_detail_title_2 : R.string.activity_address_detail_title_1);
        tvRight.setText(R.string.activity_address_list_save);
        if (info != null) {
            etTel.setText(info.getRecTel());
            etDetail.setText(info.getDetail());
            etCity.setText(info.getAreaName());
            etConstact.setText(info.getRecName());
            // Keeps the existing area id on the view, so saving without choosing a new city still
            // sends it.
            etCity.setTag(info.getAreaId());
            etZipcode.setText(info.getRecZipCode());
        }
        // Without a logged-in user the screen closes, because both requests need the user id.
        Object objUser = ApplicationContext.getUserInfo(mContext);
        if (objUser != null && objUser instanceof UserInfo)
            user = (UserInfo) objUser;
        else
            finish();
    }

    /**
     * 地址添加
     */
    private void addRecAddress(AddressInfo addressInfo) {
        BaseHandler parseHandler = new BoolHandler();
        // The reply is parsed by BoolHandler, and success is reached through this activity via
        // INetProxy.
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "https://www.shopapp.example/api/user/addRecAddress.api"));
        HttpUtils_2.post(mContext, "https://www.shopapp.example/api/user/addRecAddress.api", Params.addRecAddress(user.getUserId(), addressInfo), parseHandler);
    }

    /**
     * 地址修改
     */
    private void updateAddr(AddressInfo addressInfo) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "https://www.shopapp.example/api/user/updateAddr.api"));
        HttpUtils_2.post(mContext, "https://www.shopapp.example/api/user/updateAddr.api", Params.updateAddr(user.getUserId(), addressInfo), parseHandler);
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        // A missing "type" extra gives 0, so the screen opens in add mode.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            // Only edit mode reads the "address" extra; in add mode info keeps whatever the bundle
            // annotation gave it.
            info = (AddressInfo) getIntent().getSerializableExtra("address");
        }
    }

    @OnClick({R.id.iv_action_left, R.id.tv_action_right, R.id.llt_select_city})
    @Override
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
            case R.id.llt_select_city:
                // Request code 1 is the one onActivityResult checks for.
                ApplicationContext.showSelectCity(mContext, 1);
                break;
            case R.id.tv_action_right:
                addORupdataRecAddress();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result leaves the city shown before unchanged.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            city = data.getStringExtra("city");
            id = data.getStringExtra("id");
            etCity.setText(city);
        }
    }

    private void addORupdataRecAddress() {
        String contact = etConstact.getText().toString();
        String tel = etTel.getText().toString();
        String cityName = etCity.getText().toString();
        String detail = etDetail.getText().toString();
        String zipcode = etZipcode.getText().toString();
        // If no city was picked, this falls back to the tag set in onCreate; in add mode there is
        // no tag, so id stays null and the city check below fails.
        if (id == null)
            id = (String) etCity.getTag();
        //判断收货人是否为空
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.show(mContext, R.string.activity_address_detail_constact_null);
        }
        //判断手机号码是否为空且合法
        else if (!StringUtils.isPhoneNumber(tel)) {
            ToastUtils.show(mContext, R.string.activity_address_detail_tel_null);
        }
        //判断城市是否为空
        else if (TextUtils.isEmpty(id)) {
            ToastUtils.show(mContext, R.string.activity_address_detail_select_city_null);
        }
        //判断详细地址是否为空
        else if (TextUtils.isEmpty(detail)) {
            ToastUtils.show(mContext, R.string.activity_address_detail_select_detail);
        }
        //判断邮编是否为空
        else if (TextUtils.isEmpty(zipcode)) {
            ToastUtils.show(mContext, R.string.activity_address_detail_select_zipcode);
        } else {
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.setRecName(contact);
            addressInfo.setRecTel(tel);
            addressInfo.setAreaName(cityName);
            addressInfo.setAreaId(id);
            addressInfo.setDetail(detail);
            addressInfo.setRecZipCode(zipcode);

            // Any type other than 0 sends an update and copies the address id from info, so edit
            // mode needs info to be set.
            if (type == 0)
                //添加地址
                addRecAddress(addressInfo);
            else {
                //修改地址
                addressInfo.setAddressId(info.getAddressId());
                updateAddr(addressInfo);
            }
        }
    }

    @Override
    public boolean success(String tag, Object obj) {
        // The RESULT_OK is what makes the list screen refresh.
        setResult(RESULT_OK);
        finish();
        return super.success(tag, obj);
    }
}
