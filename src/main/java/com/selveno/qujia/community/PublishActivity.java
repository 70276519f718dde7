/*
 * Lets the user write a post with a title, body, anonymous flag and up to nine pictures, then
 * submits it. The list `urls` feeds the grid adapter. It holds the chosen pictures (type 1)
 * followed by a type-0 "add" cell, which is the only cell that opens the picker. Picker results
 * come back through onActivityResult, which inserts new pictures before that cell. Deletes come
 * back through delayClick, which puts the cell back. Submitting sends only the type-1 entries, a
 * successful reply closes the screen with RESULT_OK, and every finish clears the local picture
 * folder.
 */
package com.selveno.qujia.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.StorageUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.PublishTribeAdapter;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.model.ImageInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;

import java.io.File;
import java.util.ArrayList;

@ContentView(R.layout.activity_publish_post)
public class PublishActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.iv_action_left)
	TextView tvBack;//返回
	@ViewInject(R.id.tv_action_right)
	TextView tvPublish;//提交
	@ViewInject(R.id.edt_title)
	EditText edtTitle; //标题
	@ViewInject(R.id.edt_content)
	EditText edtContent;//贴子内容
	@ViewInject(R.id.gv_publibsh)
	GridView gvPublish; 
	@ViewInject(R.id.checkAnonymous)
	CheckBox checkAnonymous; //匿名发表
	
	private PublishTribeAdapter ptAdapter = null;
	/**
	 * Shared with ptAdapter by reference, so every change here must be followed by
	 * notifyDataSetChanged; the type-0 entry, when present, is always last.
	 */
	ArrayList<ImageInfo> urls = new ArrayList<ImageInfo>();
	private UserInfo user = null;
	
	private final int PHOTO_SELECT_REQUEST = 1;
	/**
	 * Counts grid entries including the add cell, not just pictures.
	 */
	private int MAX_IMAGE_COUNT = 9; //最大可选择的图片数量
	/**
	 * Kept as a field so the very same instance can be found with contains and re-added after a
	 * delete.
	 */
	private ImageInfo defaultInfo = null;
	
	@BundleValue(type=BundleType.STRING)
	private String communityId; //部落ID
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = ApplicationContext.getUserInfo(mContext);
		tvPublish.setVisibility(View.VISIBLE);
		tvPublish.setText(R.string.activity_publish_post_submit);
		tvBack.setText(R.string.activity_publish_post_back);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		
		// 类型0为“添加图片”占位项
		defaultInfo = new ImageInfo(0, null);
		urls.add(defaultInfo);
		
		// The activity is passed as the adapter's click listener, so the delete buttons inside
		// grid cells reach delayClick with their ImageInfo as the view tag.
		ptAdapter = new PublishTribeAdapter(this,urls,this);
		gvPublish.setAdapter(ptAdapter);
	}
	
	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// communityId stays null when the extra is absent and is passed to the request as is.
		if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("communityId")){
			communityId = getIntent().getExtras().getString("communityId");
		}
	}

	@Override
	public boolean success(String type, Object objects) {
		// Only the publish request is issued from this screen, so any success means the post was
		// accepted.
		ToastUtils.showSuccess(mContext, R.string.activity_publish_post_success);
		this.setResult(RESULT_OK);
		this.finish();
		return super.success(type, objects);
	}
	
	@OnClick(value={R.id.iv_action_left,R.id.tv_action_right})
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		/*
		 * 返回
		 */
		case R.id.iv_action_left:
			finish();
			break;
		/*
		 * 发表帖子
		 */
		case R.id.tv_action_right:
			communityPublish();
			break;
		/*
		 * 删除图片
		 */
		case R.id.iv_delete:
			 // Removes the picture from the grid and also deletes its file from disk.
			 ImageInfo info = (ImageInfo) v.getTag();
             urls.remove(info);
             FileUtils.deleteFile(new File(info.getPath()));
             // With nine pictures the add cell was dropped, so removing one (9 -> 8 entries) must
             // add it back at the end.
             if(!urls.contains(defaultInfo)) {
            	 urls.add(defaultInfo);
             }
             
             changeGridLayout(urls.size());
             ptAdapter.notifyDataSetChanged();
			break;
		}
		
	}
	
	/**
	 * 发表帖子
	 */
	private void communityPublish(){
		String title = edtTitle.getText().toString();
		String content = edtContent.getText().toString();
		boolean isAnonymity = checkAnonymous.isChecked();
		// Only the title is required; an empty body is sent as an empty string.
		if(TextUtils.isEmpty(title)){
			ToastUtils.show(mContext, R.string.activity_publish_post_title_not_null);
		}else{
			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
			// Skips the type-0 add cell so only real pictures are uploaded.
			for (ImageInfo info : urls) {
				if(info.getType() == 1) {
					images.add(info);
				}
			}
			
			BaseHandler parseHandler = new BoolHandler();
			// The handler is keyed by the request address, which is the type value that success
			// later receives.
			parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext, this),"http://www.app.example/api/community/communityPublish.api"));
			HttpUtils_2.post(mContext, "http://www.app.example/api/community/communityPublish.api", 
					Params.communityPublish(user.getUserId(),communityId, title, content, images,isAnonymity), 
					parseHandler);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
				case PHOTO_SELECT_REQUEST:
					if(data!=null&&data.getExtras().containsKey("path")){
						// Inserting at size-1 keeps the add cell last; it exists here because the
						// picker is only reachable by tapping it.
						urls.add(urls.size()-1, new ImageInfo(1, data.getStringExtra("path")));
					}
					// Example: add cell plus 8 pictures is 9 entries; a ninth picture makes 10, so
					// the last entry, the add cell, is removed and no more can be picked.
					if(urls.size()>MAX_IMAGE_COUNT) {
						urls.remove(urls.size()-1);
					}
					
					changeGridLayout(urls.size());
					ptAdapter.notifyDataSetChanged();
					break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close, including after a successful post and on back, so picked picture
		// files in that folder do not outlive the screen.
		if(StorageUtils.isMount()) {
			File file = new File(StorageUtils.getStorageFile(),"QuJia/Images");
			FileUtils.deleteFolder(file);
		}
	}
	
	@OnItemClick(R.id.gv_publibsh)
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ImageInfo info = ptAdapter.getItem(position);
		// Tapping an existing picture does nothing; only the add cell opens the picker.
		if(info.getType() == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("type",1);
			bundle.putBoolean("crop",false);
			bundle.putInt("imageType", 1);
			ApplicationContext.showPhotoSelect(mContext, bundle, PHOTO_SELECT_REQUEST);
		}
	}
	
	/**
	 * One entry (just the add cell) gives a single column with weight 1 and width 0; two or more
	 * give three columns at full width with weight 3. The params object is edited in place, and
	 * callers follow with notifyDataSetChanged.
	 */
	private void changeGridLayout(int size) {
		gvPublish.setNumColumns(size<=1?1:3);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gvPublish.getLayoutParams();
        if (size<=1) {
        	layoutParams.weight = 1;
        	layoutParams.width = 0;
		} else {
			layoutParams.weight = 3;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}
}
