/*
 * Lets a logged-in user publish a post with one image, tag points on it and optional text. Adding
 * an image goes through two screens in order: the photo picker returns a path, which opens the tag
 * editor, and the editor's result adds the image. urls holds the images to upload, while cacheUrls
 * backs the grid and ends with a placeholder while there is still room. Publishing posts urls, the
 * text and tagInfos; on success the activity returns RESULT_OK. finish deletes the image folder on
 * mounted storage.
 */
package com.selveno.qujia.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.SerializeUtils;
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
import com.example.TagImageView.model.TagInfoModel;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.lidroid.xutils.event.OnItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_publish_tribe)
public class PublishTribeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_content)
	EditText etContent;
	@ViewInject(R.id.gv_publibsh)
	GridView gvPublish;

	/**
	 * Read from the "type" extra in initCreateValue, with 1 as the default.
	 */
	@BundleValue(type = BundleType.INTEGER)
	int type = 1;

	private final int PHOTO_SELECT_REQUEST = 1;
	private final int TAG_ADD_REQUEST = 2;

	// 图片适配器
	private PublishTribeAdapter ptAdapter = null;

	// 保存需要上传的图片资源
	List<ImageInfo> urls = new ArrayList<ImageInfo>();
	/**
	 * Grid items: the added images, followed by defaultInfo while fewer than MAX_IMAGE_COUNT
	 * images are present.
	 */
	List<ImageInfo> cacheUrls = new ArrayList<ImageInfo>();
	/**
	 * Tags from the most recent tag editor reply; each reply replaces the list.
	 */
	List<TagInfoModel> tagInfos;

	/**
	 * Path returned by the photo picker. This path goes into urls, while the path returned by the
	 * tag editor goes into the grid.
	 */
	private String currentPath = null;
	private UserInfo userInfo = null;

	/**
	 * With a limit of 1, adding one image removes the placeholder, so no further image can be
	 * picked.
	 */
	private int MAX_IMAGE_COUNT = 1;

	private ImageInfo defaultInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initValue();
	}

	private void initValue() {
		((TextView) findViewById(R.id.iv_action_left))
				.setText(R.string.activity_publish_tribe_title);
		findViewById(R.id.iv_action_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_action_right))
				.setText(R.string.activity_publish_tribe_right);
		findViewById(R.id.tv_action_right).setVisibility(View.VISIBLE);

		// Type 0 with no path marks the add-image placeholder; only items of this type open the
		// picker.
		defaultInfo = new ImageInfo(0, null);
		cacheUrls.add(defaultInfo);

		if (ptAdapter == null) {
			ptAdapter = new PublishTribeAdapter(PublishTribeActivity.this,
					cacheUrls, this);
			gvPublish.setAdapter(ptAdapter);
		}

		// The user is read from the serialized "userinfo" file. Without it the screen closes,
		// since publishing needs a user id.
		Object objUser = SerializeUtils.readObject(new File(getFilesDir(),
				"userinfo"));

		if (objUser != null && objUser instanceof UserInfo) {
			userInfo = (UserInfo) objUser;
		} else {
			finish();
		}
	}

	/**
	 * 发布
	 */
	private void foundPublish() {
		String content = etContent.getText().toString();
		// At least one image is required; the text may be empty.
		if (urls.size() <= 0) {
			ToastUtils.show(mContext,
					R.string.activity_publish_tribe_image_count);
		} else {
			BaseHandler parseHandler = new BoolHandler();
			parseHandler
					.setHandler(new BaseNetHandler(
							new INetProxy(mContext, this),
							"http://www.api-server.example/api/found/foundPublish.api"));
			HttpUtils_2.post(mContext,
					"http://www.api-server.example/api/found/foundPublish.api", Params
							.foundPublish(userInfo.getUserId(), urls, content,
									tagInfos), parseHandler);
		}
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		type = getIntent().getIntExtra("type", 1);
	}

	@OnItemClick(R.id.gv_publibsh)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageInfo info = ptAdapter.getItem(position);
		// Taps on images already added do nothing.
		if (info.getType() == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putBoolean("crop", true);
			bundle.putInt("imageType", 2);
			ApplicationContext.showPhotoSelect(mContext, bundle,
					PHOTO_SELECT_REQUEST);
		}
	}

	@Override
	@OnClick({ R.id.iv_action_left, R.id.tv_action_right })
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void delayClick(View view) {
		super.delayClick(view);
		switch (view.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.tv_action_right:
			foundPublish();
			break;
		case R.id.iv_delete:
			// The delete button's tag holds its ImageInfo. Its index in cacheUrls selects the
			// entry in urls, because both lists are appended in the same order. The files behind
			// both entries are deleted, and the placeholder is restored.
			ImageInfo info = (ImageInfo) view.getTag();
			int position = cacheUrls.indexOf(info);
			cacheUrls.remove(info);
			FileUtils.deleteFile(new File(info.getPath()));
			info = urls.remove(position);
			FileUtils.deleteFile(new File(info.getPath()));
			if (!cacheUrls.contains(defaultInfo)) {
				cacheUrls.add(defaultInfo);
			}
			ptAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SELECT_REQUEST:
				if (data != null && data.getExtras().containsKey("path")) {
					currentPath = data.getStringExtra("path");
				}

				// The picked path goes straight to the tag editor, whose reply adds the image.
				Bundle bundle = new Bundle();
				bundle.putString("image_path", data.getStringExtra("path"));
				ApplicationContext.showAddTag(mContext,
						bundle, TAG_ADD_REQUEST);
				break;
			case TAG_ADD_REQUEST:
				if (data != null && data.getExtras().containsKey("image_path")
						&& data.getExtras().containsKey("infos")) {
					tagInfos = (List<TagInfoModel>) data.getExtras()
							.getSerializable("infos");
					String path = data.getExtras().getString("image_path");
					if (path != null && FileUtils.exist(path)) {
						urls.add(new ImageInfo(1, currentPath));
						ImageInfo info = new ImageInfo(1, path);
						// Inserts the image before the last entry, the placeholder. From
						// [placeholder], size 1, the image goes in at index 0, giving [image,
						// placeholder]; size 2 is above the limit of 1, so the placeholder is
						// removed, leaving [image].
						cacheUrls.add(cacheUrls.size() - 1, info);

						// 达到照片上限时令其消失
						if (cacheUrls.size() > MAX_IMAGE_COUNT) {
							cacheUrls.remove(cacheUrls.size() - 1);
						}
						ptAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case TAG_ADD_REQUEST:
				// Cancelling the tag editor deletes the picked file, since that image is never
				// added.
				if (!TextUtils.isEmpty(currentPath)
						&& FileUtils.exist(currentPath)) {
					FileUtils.deleteFile(currentPath);
				}
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The folder is cleared only when external storage is mounted.
		if (StorageUtils.isMount()) {
			File file = new File(StorageUtils.getStorageFile(),
					"QuJia/Images");
			FileUtils.deleteFolder(file);
		}
	}

	@Override
	public boolean success(String requestURI, Object data) {
		// Publish is the only request sent from this screen, so any success means the post was
		// created.
		ToastUtils.showSuccess(mContext,
				R.string.activity_publish_post_success);
		setResult(Activity.RESULT_OK);
		finish();
		return super.success(requestURI, data);
	}
}
