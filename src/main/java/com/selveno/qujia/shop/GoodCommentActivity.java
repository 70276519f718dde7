/*
 * Form for commenting on one goods item: three seek-bar scores, a text and up to three attached
 * photos, posted with the order id. urls holds the picked photos (type 1) followed by a
 * placeholder (type 0); tapping the placeholder opens the photo picker, and each picked path is
 * inserted just before it. When the list grows past MAX_IMAGE_COUNT entries, the last entry (the
 * placeholder) is dropped, and deleting a photo puts it back. Submitting sends only the type-1
 * entries. success then opens the success screen under COMMENT_REQUEST, and its RESULT_OK closes
 * this form with RESULT_OK too. finish() deletes the photo files that were picked.
 */
package com.selveno.qujia.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.PublishTribeAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.Goods;
import com.selveno.qujia.common.model.ImageInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.views.CommentSeekBar;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

@ContentView(R.layout.activity_good_comment)
public class GoodCommentActivity extends BaseActivity implements CommentSeekBar.CommentBarActionListener, View.OnClickListener {
    @ViewInject(R.id.tx_name)
    TextView txName;
    @ViewInject(R.id.tx_price)
    TextView txPrice;
    @ViewInject(R.id.tx_count)
    TextView txCount;
    @ViewInject(R.id.gv_publibsh)
    GridView gvPublish;
    @ViewInject(R.id.iv_image)
    ImageView ivImage;
    @ViewInject(R.id.comment_seek_1)
    CommentSeekBar seekBar1;
    @ViewInject(R.id.comment_seek_2)
    CommentSeekBar seekBar2;
    @ViewInject(R.id.comment_seek_3)
    CommentSeekBar seekBar3;
    @ViewInject(R.id.comment_seek_text_1)
    TextView tvSeekText1;
    @ViewInject(R.id.comment_seek_text_2)
    TextView tvSeekText2;
    @ViewInject(R.id.comment_seek_text_3)
    TextView tvSeekText3;
    @ViewInject(R.id.et_content)
    EditText etContent;
    private PublishTribeAdapter ptAdapter = null;
    ArrayList<ImageInfo> urls = new ArrayList<ImageInfo>();
    /**
     * Matched in onActivityResult to add the path that the photo picker returns.
     */
    private final int PHOTO_SELECT_REQUEST = 1;//图片选取请求码
    /**
     * Request code for the success screen; its RESULT_OK makes this activity finish with
     * RESULT_OK.
     */
    private final int COMMENT_REQUEST = 100;//评论请求码
    /**
     * Caps the total size of urls, placeholder included: with 3 photos the placeholder is removed,
     * so at most 3 photos can be attached.
     */
    private int MAX_IMAGE_COUNT = 3;//可选择最大图片数量
    /**
     * Labels indexed directly by seek-bar progress, so each bar's progress must stay within this
     * array's bounds.
     */
    String[] grade;//分数等级
    private
    @BundleValue(type = BundleType.SERIALIZABLE)
    Goods goods;
    private
    @BundleValue(type = BundleType.BOOLEAN)
    boolean isSingle;//是否是单件商品评论

    /**
     * The single placeholder instance; the code finds it by identity in urls when checking whether
     * it is still there.
     */
    private ImageInfo defaultInfo = null;
    private UserInfo user = null;
    private
    @BundleValue(type = BundleType.STRING)
    String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化页面内容
        UserInfo objUser = ApplicationContext.getUserInfo(mContext);
        // Without a logged-in user the form is closed at once, because orderEvaluate needs the
        // user id.
        if (objUser != null && objUser instanceof UserInfo) {
            user = objUser;
            if (goods != null) {
                ImageLoader.getInstance().displayImage(goods.getGoodCover(), ivImage, ImageLoaderConfig.getRadiusOptions(getResources().getDimensionPixelSize(R.dimen.corners_size), R.drawable.img_comments_head));
                txPrice.setText("￥" + goods.getPrice());
                txName.setText(goods.getGoodName());
            }
            grade = getResources().getStringArray(R.array.activity_good_comment_grade);
            seekBar1.setSeekListener(this);
            seekBar2.setSeekListener(this);
            seekBar3.setSeekListener(this);
            // Starts the photo counter at 0, since only the placeholder is in the grid.
            txCount.setText(mContext.getString(R.string.activity_good_comment_select_pic, 0));
            ((TextView) findViewById(R.id.iv_action_left)).setText(R.string.activity_good_comment_title);
            findViewById(R.id.iv_action_right2).setVisibility(View.VISIBLE);

            // 添加图片的占位项
            defaultInfo = new ImageInfo(0, null);
            // The placeholder is the only entry at first, so the grid shows just the add tile.
            urls.add(defaultInfo);
            ptAdapter = new PublishTribeAdapter(this, urls, this);
            gvPublish.setAdapter(ptAdapter);
        } else {
            finish();
        }
    }

    @Override
    public void initCreateValue() {
        super.initCreateValue();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("orderId")) {
            orderId = getIntent().getExtras().getString("orderId");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("goods")) {
            goods = (Goods) getIntent().getExtras().getSerializable("goods");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isSingle")) {
            isSingle = getIntent().getExtras().getBoolean("isSingle");
        }

    }

    /**
     * iv_delete is not among these ids; the activity is also given to PublishTribeAdapter as its
     * click listener.
     */
    @OnClick({R.id.iv_action_left, R.id.iv_action_right2, R.id.tv_submit})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_action_left:
              finish();
                break;
            case R.id.iv_action_right2:
                Bundle bundle = new Bundle();
                // Opens the main screen with type 3 in its bundle.
                bundle.putInt("type",3);
                ApplicationContext.showMain(mContext,bundle);
                break;
            case R.id.tv_submit:
                orderEvaluate();
                break;
            case R.id.iv_delete:
                ImageInfo info = (ImageInfo) v.getTag();
                // The file is deleted at once, so finish() does not have to clean it up later.
                urls.remove(info);
                FileUtils.deleteFile(new File(info.getPath()));
                // Restores the add tile if the list had reached the cap. For example, deleting A
                // from [A,B,C] gives [B,C] and then [B,C,placeholder], and the counter shows 2.
                if (!urls.contains(defaultInfo)) {
                    urls.add(defaultInfo);
                }
                changeGridLayout(urls.size());
                // The placeholder is always present at this point, so size minus one is the photo
                // count.
                txCount.setText(mContext.getString(R.string.activity_good_comment_select_pic, urls.size() - 1));
                ptAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * 提交评论
     */
    private void orderEvaluate() {
        String content = etContent.getText().toString();
        // An empty text only shows an error, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showError(mContext, R.string.activity_good_comment_content_null);
        } else {
            ArrayList<ImageInfo> images = new ArrayList<>();
            // The placeholder (type 0) is left out, so only picked photos are posted.
            for (ImageInfo info : urls) {
                if (info.getType() == 1) {
                    images.add(info);
                }
            }

            // A BoolHandler parses the reply, and the BaseNetHandler wrapper passes it back to
            // this activity along with the API address.
            BaseHandler parseHandler = new BoolHandler();
            parseHandler.setHandler(new BaseNetHandler(GoodCommentActivity.this, "http://www.shopapp.example/api/product/orderEvaluate.api"));
            HttpUtils_2.post(mContext, "http://www.shopapp.example/api/product/orderEvaluate.api", Params.orderEvaluate(user.getUserId(), goods.getGoodId(),
                    orderId, seekBar1.getProgress(), seekBar2.getProgress(), seekBar3.getProgress(), content, images), parseHandler);
        }

    }

    @Override
    public void changeProgress(View view, int progress) {
        switch (view.getId()) {
            case R.id.comment_seek_1:
                // For example, progress 2 shows "2.0" on the first line and grade[2] on the
                // second.
                tvSeekText1.setText((float) progress + "\n" + grade[progress]);
                break;
            case R.id.comment_seek_2:
                tvSeekText2.setText((float) progress + "\n" + grade[progress]);
                break;
            case R.id.comment_seek_3:
                tvSeekText3.setText((float) progress + "\n" + grade[progress]);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PHOTO_SELECT_REQUEST:
                    if (data != null && data.getExtras().containsKey("path")) {
                        // Inserting at size-1 keeps the placeholder last. For example,
                        // [placeholder] becomes [A, placeholder].
                        urls.add(urls.size() - 1, new ImageInfo(1, data.getStringExtra("path")));
                    }
                    // Adding a third photo gives [A,B,C,placeholder], which has size 4 and exceeds
                    // 3, so the placeholder is dropped and the list becomes [A,B,C].
                    if (urls.size() > MAX_IMAGE_COUNT) {
                        urls.remove(urls.size() - 1);
                    }
                    // Recalculates the grid's column count and width for the new size.
                    changeGridLayout(urls.size());
                    // Counts the picked images only, not the add slot.
                    txCount.setText(mContext.getString(R.string.activity_good_comment_select_pic, urls.size() - (urls.contains(defaultInfo) ? 1 : 0)));
                    ptAdapter.notifyDataSetChanged();
                    break;
                case COMMENT_REQUEST:
                   // The success screen returned OK, so this form closes and reports OK to its own
                   // caller.
                   setResult(RESULT_OK);
                    finish();
                    break;

            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit, including after a successful post, and removes the picked photo
        // files that are still listed.
        for(ImageInfo imageInfo :urls){
            if (imageInfo.getType() == 1){
                FileUtils.deleteFile(imageInfo.getPath());
            }
        }
    }

    /**
     * 选择要添加的图片
     */
    @OnItemClick(R.id.gv_publibsh)
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ImageInfo info = ptAdapter.getItem(position);
        // Only the placeholder tile reacts; tapping a picked photo does nothing here.
        if (info.getType() == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            // Asks the photo picker for a cropped image.
            bundle.putBoolean("crop", true);
            bundle.putInt("imageType", 0);
            ApplicationContext.showPhotoSelect(mContext, bundle, PHOTO_SELECT_REQUEST);
        }
    }

    private void changeGridLayout(int size) {
        // Only the placeholder, or nothing, gives one narrow column with weight 1 and width 0;
        // once any photo is present the grid gets 3 columns, weight 3 and full width.
        gvPublish.setNumColumns(size <= 1 ? 1 : 3);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gvPublish.getLayoutParams();
        if (size <= 1) {
            layoutParams.weight = 1;
            layoutParams.width = 0;
        } else {
            layoutParams.weight = 3;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public boolean success(String type, Object objects) {
        Bundle bundle = new Bundle();
        // The goods id lets the success screen open this goods' comment list, and isSingle decides
        // whether its continue button is shown.
        bundle.putString("goodId",goods.getGoodId());
        bundle.putBoolean("isSingle",isSingle);
        ApplicationContext.showCommentSuccess(mContext,bundle,COMMENT_REQUEST);
        return super.success(type, objects);
    }
}
