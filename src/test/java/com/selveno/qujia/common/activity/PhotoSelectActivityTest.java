/*
 * Tests the picture picker: the gallery button starts ACTION_PICK and the test answers with a file
 * URI. With crop off the file's path comes straight back; with crop on, imageType 1 goes through
 * the system CROP action and imageType 2 through PGEditActivity, the test playing each outside
 * screen. Unreadable pictures and other formats finish the screen without a path.
 */
package com.selveno.qujia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import us.pinguo.edit.sdk.PGEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择图片：从相册取 jpg/png，经系统裁剪或图片编辑后把路径交回调用者；其他格式被拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

	private static PhotoSelectActivity pick(File file) {
		// Storage is reported mounted before the screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
				new Intent().putExtra("type", 1).putExtra("crop", false).putExtra("imageType", 1)).setup().get();
		activity.findViewById(R.id.btn_gallery).performClick();
		Intent gallery = Stand.nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked file comes back as the data of the pick Intent's result.
		Shadows.shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return activity;
	}

	private static File image(String name) throws IOException {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		// The content is a 40 × 30 PNG whatever the name, so "picked.gif" differs from
		// "picked.png" only by its extension.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void aPickedPngComesBackAsAPath() throws IOException {
		PhotoSelectActivity activity = pick(image("picked.png"));
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The returned path must name an existing file.
		assertTrue(new File(shadow.getResultIntent().getStringExtra("path")).isFile());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPictureIsCroppedByTheSystem() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
				new Intent().putExtra("type", 1).putExtra("crop", true).putExtra("imageType", 1)).setup().get();
		activity.findViewById(R.id.btn_gallery).performClick();
		Shadows.shadowOf(activity).receiveResult(Stand.nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image("shot.png"))));
		Intent crop = Stand.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The test plays the cropper: it writes a picture to the EXTRA_OUTPUT URI and then returns
		// RESULT_OK with no data Intent.
		copy(image("cropped.png"), (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Shadows.shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(new File(Shadows.shadowOf(activity).getResultIntent().getStringExtra("path")).isFile());
	}

	@Test
	public void aFoundPictureGoesThroughTheEditor() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
				new Intent().putExtra("type", 1).putExtra("crop", true).putExtra("imageType", 2)).setup().get();
		activity.findViewById(R.id.btn_gallery).performClick();
		Shadows.shadowOf(activity).receiveResult(Stand.nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image("found.png"))));
		Intent edit = Stand.nextStarted();
		// The editor is really built and set up; its result code and Intent are forwarded
		// unchanged.
		ActivityController<PGEditActivity> editor = Robolectric.buildActivity(PGEditActivity.class, edit).setup();
		ShadowActivity shadow = Shadows.shadowOf(editor.get());
		Shadows.shadowOf(activity).receiveResult(edit, shadow.getResultCode(), shadow.getResultIntent());
		assertTrue(new File(Shadows.shadowOf(activity).getResultIntent().getStringExtra("path")).isFile());
	}

	private static void copy(File from, Uri to) throws IOException {
		// Treats the URI's path as a file path, which holds for file: URIs.
		java.nio.file.Files.copy(from.toPath(), new File(to.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** 打不开的图片：界面关闭，不交回路径 */
	@Test
	public void aPictureThatCannotBeReadClosesWithoutAPath() throws IOException {
		// By default Robolectric decodes any bytes into a placeholder bitmap; turning that off
		// makes the text bytes below fail to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File file = new File(System.getProperty("java.io.tmpdir"), "broken.jpg");
		// The .jpg name keeps the file past the format check, so the closing comes from the failed
		// read.
		java.nio.file.Files.write(file.toPath(), "not a picture".getBytes());
		PhotoSelectActivity activity = pick(file);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
	}

	@Test
	public void otherFormatsAreRefused() throws IOException {
		PhotoSelectActivity activity = pick(image("picked.gif"));
		// The refusal is shown as a toast before the screen finishes.
		assertEquals(activity.getString(R.string.activity_image_select_file_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
