/*
 * Lists the goods of one order and lets the user pick one to comment on. The goods list and order
 * id come from the launching intent's extras, and onCreate puts them into a GoodsOfOrderAdapter.
 * Tapping a row that has not been commented on opens the publish-comment screen and remembers the
 * row index. When that screen returns RESULT_OK, the remembered row is marked as commented and the
 * list is redrawn. The activity also records that a comment was made, so finish() reports
 * RESULT_OK to whatever started this screen.
 */
package com.selveno.qujia.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.GoodsOfOrderAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.model.Goods;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;

import java.util.ArrayList;

@ContentView(R.layout.activity_comment_good_list)
public class CommentGoodListActivity extends BaseActivity {
    @ViewInject(R.id.list_goods)
    ListView listGoods;
    @BundleValue(type = BundleType.STRING)
    private String orderId;
    @BundleValue(type = BundleType.SERIALIZABLE)
    private ArrayList<Goods> goods;
    /**
     * Request code sent with the publish-comment screen; onActivityResult matches on it to know
     * the result came from that screen.
     */
    private final int PUBLISH_COMMENT_REQUEST = 100;
    /**
     * Index of the last tapped row, kept between onItemClick and onActivityResult so the right
     * item gets marked.
     */
    private int position = 0;
    /**
     * Becomes true after the first published comment and is never reset, so finish() returns
     * RESULT_OK even if several items were commented.
     */
    private boolean isComment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_comment_success_title);
        // Without goods no adapter is set, and onActivityResult's adapter check then skips the
        // update.
        if(goods != null){
            listGoods.setAdapter(new GoodsOfOrderAdapter(goods));
        }
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        // Each extra is read only when its key is present, so a missing key leaves the field as
        // the BundleValue injection left it.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("orderId")){
            orderId = getIntent().getExtras().getString("orderId");
        }
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("goods")){
            goods = (ArrayList<Goods>) getIntent().getExtras().getSerializable("goods");
        }

    }

    @OnClick({R.id.iv_action_left, R.id.iv_action_right})
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @OnItemClick(R.id.list_goods)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        Bundle bundle = new Bundle();
        bundle.putString("orderId",orderId);
        bundle.putSerializable("goods",goods.get(position));
        // An evaluate value of 0 opens the publisher; any other value only shows the
        // already-commented toast.
        if(goods.get(position).getEvaluate() == 0)
            ApplicationContext.showPublishComment(mContext,bundle,PUBLISH_COMMENT_REQUEST);
        else {
            ToastUtils.show(mContext, R.string.activity_comment_commented);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case PUBLISH_COMMENT_REQUEST:
                    isComment = true;
                    // Setting evaluate to 1 makes a later tap on the same row take the toast
                    // branch in onItemClick.
                    if(listGoods.getAdapter() != null &&((GoodsOfOrderAdapter)listGoods.getAdapter()).getList() != null){
                        ((GoodsOfOrderAdapter)listGoods.getAdapter()).getList().get(position).setEvaluate(1);
                        ((GoodsOfOrderAdapter)listGoods.getAdapter()).notifyDataSetChanged();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish() so the isComment result is still delivered.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void finish() {
        // If nothing was published, no result is set and the caller sees the default cancelled
        // result.
        if(isComment){
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void delayClick(View v) {
        super.delayClick(v);
        switch (v.getId()) {
            case R.id.iv_action_left:
                finish();
                break;
            case R.id.iv_action_right:
                // The right action is handed on to the clickListener inherited from BaseActivity.
                clickListener.onClick(v);
                break;
        }
    }
}
