/*
 * Lists the user's shipping addresses in a pull-to-refresh view and lets the user pick one, switch
 * an edit mode, add an address, open one for editing, delete one or make one the default. onCreate
 * needs a logged-in user and then starts the first load; the first successful list response
 * creates the adapter, and each later response replaces its contents. Network callbacks are told
 * apart by comparing their tag with the endpoint strings. Tapping a row returns that address to
 * the caller as an Address, and finishing with an empty list returns a null "address" extra. A
 * successful add or edit in the detail screen triggers a reload.
 */
package com.selveno.qujia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.AddressAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Address;
import com.selveno.qujia.common.model.AddressInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.AddressListResult;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表
 */
@ContentView(R.layout.activity_address_list)
public class AddressListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    @ViewInject(R.id.lv_address)
    ListView lvAddress;
    //是否点击编辑
    @BundleValue(type = BundleType.BOOLEAN)
    private boolean isEdit = false;
    /**
     * Both request codes lead to the same reload in onActivityResult.
     */
    private final int ADD_ADDRESS_REQUEST_CODE = 1;
    private final int LOOK_DETAIL_REQUEST_CODE = 2;
    private AddressAdapter adapter = null;
    private UserInfo user = null;
    @ViewInject(R.id.refreshView)
    PullRefreshLayout refreshView;
    @ViewInject(R.id.iv_action_left)
    TextView tvBack;
    @ViewInject(R.id.tv_action_right)
    TextView tvRight;
    /**
     * Holds the address whose delete or set-default request was sent last; success reads it again
     * to know which entry to remove or mark.
     */
    private AddressInfo addressInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);

        tvBack.setText(R.string.activity_address_list_title);

        // The footer holds the add button; its click listener is set here on the inflated view
        // itself.
        View viewFotter = LayoutInflater.from(mContext).inflate(R.layout.p_address_footer, null, false);
        viewFotter.findViewById(R.id.llt_setting_exit).setOnClickListener(this);
        //添加底部视图
        lvAddress.addFooterView(viewFotter, null, false);

        tvRight.setText(isEdit ? R.string.activity_address_list_finish : R.string.activity_address_list_edit);

        lvAddress.setOnItemClickListener(this);
        Object objUser = ApplicationContext.getUserInfo(mContext);
        if (objUser != null && objUser instanceof UserInfo) {
            user = (UserInfo) objUser;
            // Only pull-down refresh is used, so onLoadMore does nothing.
            refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
                    addressList();
                }

                @Override
                public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {

                }
            });
            // Shows the loading state and starts the first load of the list.
            refreshView.show(RefreshState.LOADING);
            refreshView.doRefresh();
        } else
            finish();
    }

    /**
     * 获取地址列表(/api/user/addressList.api)
     */
    private void addressList() {
        BaseHandler parseHandler = new NormalHandler(AddressListResult.class);
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.shopapp.example/api/user/addressList.api"));
        HttpUtils_2.post(mContext, "http://www.shopapp.example/api/user/addressList.api", Params.addressList(user.getUserId()), parseHandler);
        parseHandler.setHandler(new BaseNetHandler(this, "http://www.shopapp.example/api/user/addressList.api"));
        HttpUtils_2.post(mContext, "http://www.shopapp.example/api/user/addressList.api", Params.addressList(user.getUserId()), parseHandler);
    }

    /**
     * 删除收货地址
     */
    private void delRecAddress(String addressId) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.shopapp.example/api/user/delRecAddress.api"));
        HttpUtils_2.post(mContext, "http://www.shopapp.example/api/user/delRecAddress.api", Params.delRecAddress(user.getUserId(), addressId), parseHandler);
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddr(String addressId) {
        BaseHandler parseHandler = new BoolHandler();
        parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this), "http://www.shopapp.example/api/user/setDefaultAddr.api"));
        HttpUtils_2.post(mContext, "http://www.shopapp.example/api/user/setDefaultAddr.api", Params.setDefaultAddr(user.getUserId(), addressId), parseHandler);
    }

    @OnClick({R.id.tv_action_right, R.id.iv_action_left, R.id.llt_setting_exit, R.id.iv_update})
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void finish() {
        // Only a loaded list with no items sets a null "address" result. If the adapter was never
        // created, the result set earlier (for example by onItemClick) is kept.
        if (adapter != null && adapter.getCount() <= 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", null);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 监听Back键按下事件
     * 注意:
     * super.onKeyDown(keyCode, event)是执行默认事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish so that the empty-list result above is still applied.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void delayClick(View view) {
        super.delayClick(view);
        switch (view.getId()) {
            case R.id.iv_action_left:
                finish();
                break;
            case R.id.tv_action_right://编辑或者完成
                // Before the first successful load there is no adapter, so the toggle is ignored.
                if (adapter != null) {
                    isEdit = !isEdit;
                    tvRight.setText(isEdit ? R.string.activity_address_list_finish : R.string.activity_address_list_edit);

                    adapter.setMode(isEdit ? 1 : 0);
                    adapter.notifyDataSetChanged();
                }
                break;
            // 跳转添加界面
            case R.id.llt_setting_exit:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                // type 0 opens the detail screen in add mode.
                ApplicationContext.showAddressDetail(mContext, bundle, ADD_ADDRESS_REQUEST_CODE);
                break;
            // 跳转查看界面
            case R.id.iv_update:
                // The row's AddressInfo is carried in the tag of the clicked view.
                AddressInfo addressInfo1 = (AddressInfo) view.getTag();
                bundle = new Bundle();
                bundle.putSerializable("address", addressInfo1);
                bundle.putInt("type", 1);
                ApplicationContext.showAddressDetail(mContext, bundle, LOOK_DETAIL_REQUEST_CODE);
                break;
            // 删除地址
            case R.id.iv_delete:
                // Stored in the field so that success can remove this exact object from the list.
                addressInfo = (AddressInfo) view.getTag();
                delRecAddress(addressInfo.getAddressId());
                break;

            // 设置默认地址
            case R.id.lltCheckButton:
                addressInfo = (AddressInfo) view.getTag();
                // A tag without an address is ignored.
                if (addressInfo != null)
                    setDefaultAddr(addressInfo.getAddressId());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK only after it saves, so a cancel does not reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOOK_DETAIL_REQUEST_CODE:
                case ADD_ADDRESS_REQUEST_CODE:
                    refreshView.doRefresh();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position is used directly as an index into the list; the footer is not selectable, so it
        // never reaches this point.
        AddressInfo info = adapter.getList().get(position);
        Address address = new Address();
        // The area name and the detail are joined with no separator; for example, area "A" and
        // detail "B" give "AB".
        address.setAddress(info.getAreaName() + info.getDetail());
        address.setAddressId(info.getAddressId());
        address.setConsignee(info.getRecName());
        address.setTel(info.getRecTel());

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean success(String tag, Object obj) {
        // Callbacks deliver an Object array; for the list request, element 1 holds the
        // AddressListResult.
        Object[] objects = (Object[]) obj;

        if ("http://www.shopapp.example/api/user/delRecAddress.api".equals(tag)) {
            ToastUtils.showSuccess(mContext, R.string.activity_address_list_delete_success);
            // Removes the instance that was captured when delete was tapped.
            adapter.getList().remove(addressInfo);
            adapter.notifyDataSetChanged();
        } else if ("http://www.shopapp.example/api/user/addressList.api".equals(tag)) {
            // The adapter is created lazily, so a null adapter means no load has succeeded yet;
            // dataFailure, failure and the edit toggle all rely on this.
            if (adapter == null) {
                adapter = new AddressAdapter(new ArrayList<AddressInfo>(), this);
                adapter.setMode(isEdit ? 1 : 0);
                lvAddress.setAdapter(adapter);
            }
            refreshView.refreshFinish(PullRefreshLayout.SUCCEED);

            refreshView.show(RefreshState.NORMAL);
            refreshView.setMode(PullMode.PULL_DOWN);
            List<AddressInfo> list = ((AddressListResult) objects[1]).getAddresses();
            // clear followed by addAll replaces the whole list with the server's copy.
            adapter.getList().clear();
            adapter.getList().addAll(list);
            adapter.notifyDataSetChanged();
        } else if ("http://www.shopapp.example/api/user/setDefaultAddr.api".equals(tag)) {
            // Marks the chosen address as default and clears the flag on the address the adapter
            // reports as the default.
            addressInfo.setIsDefault(true);
            adapter.getDefaultAddr().setIsDefault(false);
            adapter.notifyDataSetChanged();
            ToastUtils.show(mContext, R.string.activity_address_list_default_set_success);
        }
        return super.success(tag, obj);
    }

    @Override
    public boolean dataFailure(String tag, Object obj) {
        Object[] objects = (Object[]) obj;
        // A server-side error for the list carries its message in element 1; with no list loaded
        // yet it fills the error view, otherwise the current list stays, and the message is always
        // shown as a toast.
        if ("http://www.shopapp.example/api/user/addressList.api".equals(tag)) {
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
            if (adapter == null) {
                refreshView.showError((String) objects[1]);
                refreshView.setMode(PullMode.PULL_DOWN);
            } else {
                refreshView.show(RefreshState.NORMAL);
            }
            ToastUtils.show(mContext, (String) objects[1]);
        }
        return super.dataFailure(tag, obj);
    }

    @Override
    public boolean failure(String tag, Object obj) {
        // A request failure with no list loaded shows the fail state; if a list is already shown
        // it stays and a generic toast appears.
        if ("http://www.shopapp.example/api/user/addressList.api".equals(tag)) {
            refreshView.refreshFinish(PullRefreshLayout.FAIL);
            if (adapter == null) {
                refreshView.show(RefreshState.FAIL);
                refreshView.setMode(PullMode.PULL_DOWN);
            } else {
                refreshView.show(RefreshState.NORMAL);
                ToastUtils.show(mContext, R.string.loading_dialog_fail);
            }
        }

        return super.failure(tag, obj);
    }
}
