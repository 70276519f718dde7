/*
 * Shows a dialog-style screen where the user takes a photo or picks one from the gallery, then
 * turns it into a size-limited JPEG and delivers its path. onClick launches the camera or gallery,
 * and onActivityResult dispatches on the request code, sometimes chaining a system crop or the
 * photo editor SDK before dealImage scales and rotates the picture. Two fields carry the state
 * between these callbacks: uri holds the current source file and delUri the next output target,
 * and they are swapped and regenerated at each stage. dealImage calls finish on failure, so
 * callers check isFinishing before going on. type picks the window layout and where the result
 * goes: the registration user's head, or a "path" result extra.
 */
package com.selveno.qujia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.bdlibrary.utils.ImageUtils;
import com.selveno.bdlibrary.utils.StorageUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.BaseDialogActivity;
import com.selveno.qujia.common.model.UserInfo;
import com.example.TagImageView.utils.BitmapUtil;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;

import java.io.File;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 * 拍照、图库选择界面
 */
@ContentView(R.layout.activity_image_select)
public class PhotoSelectActivity extends BaseDialogActivity {

	/**
	 * 0：为注册认证，1：为帖子添加图片，2：为发现添加图片/上传头像
	 */
	@BundleValue(type = BundleType.INTEGER)
	private int type = 0;

	/** 裁剪 */
	@BundleValue(type = BundleType.BOOLEAN)
	private boolean crop = true;

	/** 注册用户信息 */
	@BundleValue(type = BundleType.SERIALIZABLE)
	private UserInfo user;

	@ViewInject(R.id.llt_dialog)
	LinearLayout lltDialog;

	/** 图库请求码 */
	private final int PHOTO_SELECT_REQUEST = 0;

	/** 拍照请求码 */
	private final int CAMERA__REQUEST = 1;

	/** 裁剪是调用系统裁切标识 */
	private final int CAMERA_CROP_REQUEST = 2;

	/** 相机或图库的原图 */
	private Uri uri = null;

	/** 裁剪后图片 */
	private Uri delUri = null;

	/** 生成图片最大宽度 */
	@BundleValue(type = BundleType.INTEGER)
	private int maxWidth = 0;

	/** 注册头像 默认最大宽高 */
	private int headDefaultWidth = 100;

	/** 帖子 默认最大宽高 */
	private int postDefaultWidth = 1024;

	/** 发现 默认最大宽高 */
	private int foundDefaultWidth = 1024;

	/** 选择图片的类型 0:注册头像 1:帖子/圈子图标/局部头像 2:发现 */
	@BundleValue(type = BundleType.INTEGER)
	private int imageType = 0;

	private int from = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册界面与图片选择中背景不同
		if (type == 1) {
			lltDialog.setBackgroundColor(Color.WHITE);
		} else {
			lltDialog.setBackgroundResource(R.drawable.bg_photo_select);
		}
	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// type decides whether a UserInfo is read at all; only type 0 carries one back to
		// registration in finish.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0)
			user = (UserInfo) getIntent().getSerializableExtra("userInfo");
		imageType = getIntent().getIntExtra("imageType", 0);
		crop = getIntent().getBooleanExtra("crop", true);
		// The default depends on imageType: 0 gives 100, 1 gives 1024, and any other value gives
		// 1024. An explicit "maxWidth" extra overrides all of them.
		maxWidth = getIntent().getIntExtra(
				"maxWidth",
				imageType == 0 ? headDefaultWidth
						: imageType == 1 ? postDefaultWidth : foundDefaultWidth);
	}

	@Override
	@OnClick({ R.id.btn_camera, R.id.btn_gallery, R.id.btn_cancel })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_camera:
			// 清除图片缓存
			if (uri != null && FileUtils.exist(uri.getPath())) {
				FileUtils.deleteFile(uri.getPath());
			}
			uri = generateUri();
			// generateUri returns null when storage is not mounted, so the screen stays open with
			// a toast.
			if (uri == null) {
				ToastUtils.show(mContext, R.string.common_sdcard_not_mount);
				return;
			}
			// The camera writes its full image into uri, and onActivityResult reads it from there.
			invokeSystemCamera(mContext, uri, CAMERA__REQUEST,
					WindowUtils.getWidth(mContext),
					WindowUtils.getHeight(mContext));
			break;
		case R.id.btn_gallery:
			// 清除图片缓存
			if (uri != null && FileUtils.exist(uri.getPath())) {
				FileUtils.deleteFile(uri.getPath());
			}
			// For the gallery, uri is only the copy destination; the picked file is copied into it
			// later.
			uri = generateUri();
			if (uri == null) {
				ToastUtils.show(mContext, R.string.common_sdcard_not_mount);
				return;
			}
			invokeSystemGallery(mContext, PHOTO_SELECT_REQUEST);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds QuJia/Images/<currentTimeMillis>.jpg under the storage root and creates its folder,
	 * but not the file itself.
	 */
	public Uri generateUri() {
		Uri uri = null;
		if (StorageUtils.isMount()) {
			File file = new File(StorageUtils.getStorageFile(), "QuJia/Images/"
					+ System.currentTimeMillis() + ".jpg");
			FileUtils.createFolder(file.getParentFile());
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	@Override
	public void finish() {
		super.finish();
		// 当为注册界面，且拍照中退出打开上次注册界面；当用户关闭/home跳转到其他界面
		if (user != null && type == 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", user);
			ApplicationContext.showRegist(mContext, bundle);
		}
	}

	@Override
	public boolean exitEffect() {
		// The exit animation matches the entry style: the login exit for registration, pop-down
		// otherwise.
		overridePendingTransition(0, type == 0 ? R.anim.anim_login_exit
				: R.anim.pop_down_out);
		return true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.windowAnimations = type == 0 ? R.style.dialog_animation
				: R.style.popWindow_anim_style;
		// Registration is centred and inset by the margin on both sides. For example, a 1080 px
		// screen with a 40 px margin gives 1000 px. Other types span the full width at the bottom.
		lp.width = WindowUtils.getWidth(mContext)
				- (type == 0 ? mContext.getResources().getDimensionPixelSize(
						R.dimen.activity_regist_shape_margin) * 2 : 0);
		lp.gravity = type == 0 ? Gravity.CENTER : Gravity.BOTTOM;
		lp.dimAmount = 0.5F;
		// dimAmount only takes effect with FLAG_DIM_BEHIND, and this code adds that flag only for
		// type 1.
		if (type == 1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		w.setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera leaves an empty or partial target file, so it is removed here.
		if (requestCode == CAMERA__REQUEST && resultCode == RESULT_CANCELED
				&& uri != null && FileUtils.exist(uri.getPath())) {
			FileUtils.deleteFile(uri.getPath());
		}
		// 执行成功
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SELECT_REQUEST:
				// uri must exist from onClick as the copy destination; without picked data the
				// screen closes with the not-exist toast.
				if (uri != null && data != null && data.getData() != null) {
					delUri = generateUri();
					Uri uri_cache = data.getData();
					String filePath = null;
					// 获取图片路径
					if ("content".equalsIgnoreCase(uri_cache.getScheme())) {
						String[] projection = { MediaStore.Images.Media.DATA };
						try (Cursor cursor = getContentResolver().query(
									uri_cache, projection, null, null, null)) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (cursor.moveToFirst()) {
								filePath = cursor.getString(column_index);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("file".equalsIgnoreCase(uri_cache.getScheme())) {
						filePath = uri_cache.getPath();
					}
					if (filePath != null && FileUtils.exist(filePath)) {
						// Only exact .jpg/.JPG/.png/.PNG endings pass; a mixed-case ".Jpg" is
						// rejected.
						if (filePath.endsWith(".jpg")
								|| filePath.endsWith(".JPG")
								|| filePath.endsWith(".png")
								|| filePath.endsWith(".PNG")) {
							// 图片格式合格
							FileUtils.deleteFile(uri.getPath());
							// Work continues on this private copy, so the crop and edit steps
							// write into app files rather than the gallery's original.
							FileUtils.createFile(uri.getPath());
							boolean success = FileUtils.copyFile(filePath,
									uri.getPath());
							if (success) {
								if (crop) {
									from = 1;
									// For imageType 2, the image is scaled first into delUri. That
									// result then becomes uri, and a fresh delUri receives the
									// editor output.
									if (imageType == 2) { // 发现界面贴图片跳图片编辑
										dealImage(uri.getPath(),
												delUri.getPath());
										if (isFinishing()) {
											break;
										}
										uri = delUri;
										delUri = generateUri();
										PGEditSDK.instance().startEdit(
												PhotoSelectActivity.this,
												PGEditActivity.class,
												uri.getPath(), delUri.getPath());
									} else {
										// The system crop writes into delUri and returns with
										// CAMERA_CROP_REQUEST.
										invokeSystemCrop(mContext, uri, delUri,
												CAMERA_CROP_REQUEST);
									}
								} else {
									dealImage(uri.getPath(), delUri.getPath());
									cropFinish();
								}
							} else {
								ToastUtils
										.show(mContext,
												R.string.common_sdcard_not_mount_or);
								finish();
							}
						} else {
							ToastUtils
									.show(mContext,
											R.string.activity_image_select_file_error);
							finish();
						}
					} else {
						ToastUtils
								.show(mContext,
										R.string.activity_image_select_file_not_exist);
						finish();
					}
				} else {
					ToastUtils.show(mContext,
							R.string.activity_image_select_file_not_exist);
					finish();
				}
				break;
			case CAMERA__REQUEST:
				// 可裁剪时调用系统裁剪
				delUri = generateUri();
				if (uri != null && FileUtils.exist(uri.getPath())
						&& delUri != null) {
					if (crop) {
						from = 0;
						if (imageType == 2) {
							dealImage(uri.getPath(), delUri.getPath());
							if (isFinishing()) {
								break;
							}
							uri = delUri;
							delUri = generateUri();
							PGEditSDK.instance().startEdit(
									PhotoSelectActivity.this,
									PGEditActivity.class, uri.getPath(),
									delUri.getPath());
						} else {
							invokeSystemCrop(mContext, uri, delUri,
									CAMERA_CROP_REQUEST);
						}
					} else {
						dealImage(uri.getPath(), delUri.getPath());
						cropFinish();
					}
				} else {
					finish();
				}
				break;
			case CAMERA_CROP_REQUEST:
				// The cropped file becomes the source, and dealImage writes the scaled version to
				// a new delUri, which cropFinish returns.
				if (delUri != null && FileUtils.exist(delUri.getPath())) {
					// 压缩并传输完成
					uri = delUri;
					delUri = generateUri();
					dealImage(uri.getPath(), delUri.getPath());
					cropFinish();
				}
				break;
			case 50016: // 发现界面贴图片 启动图片编辑后
				// For imageType 2 the picture was already scaled before editing, so the editor
				// output in delUri is used as is. Other types are rescaled first.
				PGEditSDK.instance().handleEditResult(data);
				if (delUri != null) {
					if (imageType != 2) {
						uri = delUri;
						delUri = generateUri();
						dealImage(uri.getPath(), delUri.getPath());
					}
					cropFinish();
				}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED
				|| (requestCode == 50016 && resultCode == 1)) {
			finish();
		} else if (requestCode == 50016
				&& resultCode == 2 && uri != null && FileUtils.exist(uri.getPath())) {
			// Result code 2 falls back to the unedited file in uri. For imageType 2 that file is
			// already scaled, so it is used directly.
			if (imageType != 2) {
				delUri = generateUri();
				dealImage(uri.getPath(), delUri.getPath());
			} else {
				// 图片编辑失败，就把图片用起来
				delUri = uri;
			}
			cropFinish();
		}
	}

	/**
	 * 说明：图片处理完成，注册时设置头像，否则返回图片路径 <br / >
	 */
	private void cropFinish() {
		// dealImage closed the screen: no picture to hand back
		if (isFinishing()) {
			return;
		}
		// 注册界面
		if (type == 0) {
			// On registration the path is kept on user, and finish passes it to the reopened
			// registration screen.
			user.setHead(delUri.getPath());
		}
		// 其他界面返回图片路径
		else {
			Intent intent = new Intent();
			// The caller reads the processed image path from the "path" extra.
			intent.putExtra("path", delUri.getPath());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 调用系统照相机 <br / >
	 * 
	 * @param context
	 * @param uri
	 * @param requestCode
	 */
	public static void invokeSystemCamera(Context context, Uri uri,
			int requestCode, int width, int height) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to uri rather than return a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("orientation", 0);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("outputFormat", "JPEG");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动系统图库 <br / >
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void invokeSystemGallery(Context context, int requestCode) {
		// ACTION_PICK on the external images URI; the chosen item comes back in the result data.
		Intent getAlbum = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getAlbum.setType("image/*");
		((Activity) context).startActivityForResult(getAlbum, requestCode);
	}

	/**
	 * 调用系统裁切工具 <br / >
	 * 
	 * @param context
	 * @param uri
	 * @param outUri
	 * @param requestCode
	 */
	public static void invokeSystemCrop(Context context, Uri uri, Uri outUri,
			int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The crop is fixed at 1:1. With return-data false, the result is written to outUri rather
		// than returned in the Intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private void dealImage(String filePath, String saveFile) {
		// A null bitmap at any step closes the screen without writing saveFile.
		Bitmap bitmap = ImageUtils.scaleBigBitmap(filePath, maxWidth);
		// A picture that cannot be decoded closes the screen; the callers then stop (isFinishing).
		if (bitmap == null) {
			finish();
			return;
		}
		// 修正图片的旋转角度
		int degree = BitmapUtil.readPictureDegree(filePath);
		// Applies the file's stored rotation so the saved image is upright.
		bitmap = BitmapUtil.rotate(bitmap, degree);
		if (bitmap == null) {
			finish();
			return;
		}

		// Shrinks the bitmap only when a side is still over the limit. For example, maxWidth 100
		// with a 400x300 bitmap is scaled because 400 > 100.
		if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxWidth) {
			bitmap = ImageUtils.scaleSmallBitmap(bitmap, maxWidth);
		}
		if (bitmap == null) {
			finish();
			return;
		}
		// Saves at quality 85, then recycles the bitmap to free its memory at once.
		ImageUtils.saveImage(saveFile, bitmap, 85);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
