package com.selveno.qujia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择图片：从相册取 jpg/png，缩放后把路径交回调用者；其他格式被拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

	private static PhotoSelectActivity pick(File file) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
				new Intent().putExtra("type", 1).putExtra("crop", false).putExtra("imageType", 1)).setup().get();
		activity.findViewById(R.id.btn_gallery).performClick();
		Intent gallery = Stand.nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Shadows.shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return activity;
	}

	private static File image(String name) throws IOException {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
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
		assertTrue(new File(shadow.getResultIntent().getStringExtra("path")).isFile());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherFormatsAreRefused() throws IOException {
		PhotoSelectActivity activity = pick(image("picked.gif"));
		assertEquals(activity.getString(R.string.activity_image_select_file_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
