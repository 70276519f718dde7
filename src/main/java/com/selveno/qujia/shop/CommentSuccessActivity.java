/*
 * Confirmation screen shown after a goods comment has been posted, with buttons to go home, view
 * the goods' comments, or go back. The goods id and the isSingle flag come from intent extras.
 * When isSingle is true, the button for commenting on more goods is hidden. The back key, the left
 * action and that button all set RESULT_OK before finishing, so the screen that started this one
 * can close as well.
 */
package com.selveno.qujia.shop;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseActivity;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

@ContentView(R.layout.activity_comment_success)
public class CommentSuccessActivity extends BaseActivity {
    @BundleValue(type = BundleType.STRING)
    private String goodId;
    @ViewInject(R.id.tx_catch)
    Button btnCatch;
    @BundleValue(type = BundleType.BOOLEAN)
    private boolean isSingle;//是否是单件商品评论（如果是单件 则隐藏继续评论按钮）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_comment_success_title);
        // The right action has no use here; INVISIBLE hides it but keeps its space in the title
        // bar.
        findViewById(R.id.iv_action_right).setVisibility(View.INVISIBLE);
        // A single-goods comment has nothing left to comment on, so the continue button is removed
        // from the layout.
        if(isSingle) {
            btnCatch.setVisibility(View.GONE);
        }else {
            btnCatch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("goodId")) {
            goodId = getIntent().getExtras().getString("goodId");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isSingle")) {
            isSingle = getIntent().getExtras().getBoolean("isSingle");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // RESULT_OK is set before finish() so the caller can close itself too.
            setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_action_left, R.id.btn_back_home, R.id.btn_look_comments, R.id.tx_catch})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_action_left:
                setResult(RESULT_OK);
                finish();
                break;
            // Going home does not finish this activity, so it stays in the back stack.
            case R.id.btn_back_home:
                ApplicationContext.showMain(mContext);
                break;
            case R.id.btn_look_comments:
                // The comment list is opened for the same goods id this screen received.
                Bundle bundle = new Bundle();
                bundle.putString("goodId", goodId);
                ApplicationContext.showGoodsCommentList(mContext,bundle);
                break;
            // Continuing to comment ends this screen the same way as going back, so the caller
            // decides what comes next.
            case R.id.tx_catch:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
