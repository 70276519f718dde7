/*
 * Robolectric test of the whole path for publishing one tribe picture as the second user.
 * Submitting with no picture is refused, and the photo picker's result then starts the tag editor.
 * A tap on the image plus a tag from the tag picker come back as the editor's result, and
 * submitting with text finishes the screen. The new found is then looked up on the stub server by
 * its text, checked for type, user, uploaded image and tag position, and removed.
 */
package com.selveno.qujia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.activity.PhotoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stub.server.StubServer;

/**
 * 发布部落图片：选一张图（编辑）→ 在图上加标签 → 写几句 → 发布
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTribeActivityTest {

	@Test
	public void publishesOnePictureWithItsTags() throws IOException {
		Stand.signIn("13800000002");
		PublishTribeActivity publish = Robolectric.buildActivity(PublishTribeActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		// With no picture yet, submitting only toasts the image-count message.
		publish.findViewById(R.id.tv_action_right).performClick();
		assertEquals(publish.getString(R.string.activity_publish_tribe_image_count), ShadowToast.getTextOfLatestToast());

		publish.gvPublish.performItemClick(null, 0, 0);
		Intent select = Stand.nextStarted();
		assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
		// imageType equals the type 2 the publish screen was opened with.
		assertEquals(2, select.getIntExtra("imageType", 0));
		File picture = File.createTempFile("tribe", ".png");
		Files.copy(new File("stubs/images/found3.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Shadows.shadowOf(publish).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));

		// 加标签：点图片左边中间，选一个标签
		Intent addTagIntent = Stand.nextStarted();
		// Robolectric does not run started activities, so the tag editor is built by hand from the
		// intent that receiving the picture started.
		AddTagActivity addTag = Robolectric.buildActivity(AddTagActivity.class, addTagIntent).setup().get();
		// Width stays 0 until layout has run, and the touch below is placed by that width.
		Stand.waitFor(() -> addTag.tagsView.getWidth() > 0);
		// The down event at a quarter of the width and half the height marks where the tag goes;
		// the click that follows opens the tag picker.
		addTag.tagsView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				addTag.tagsView.getWidth() / 4f, addTag.tagsView.getHeight() / 2f, 0));
		addTag.tagsView.performClick();
		Intent tagSelect = Stand.nextStarted();
		assertEquals(TagSelectActivity.class.getName(), tagSelect.getComponent().getClassName());
		Shadows.shadowOf(addTag).receiveResult(tagSelect, Activity.RESULT_OK, new Intent().putExtra("tag", "阳光"));
		addTag.findViewById(R.id.tv_action_right).performClick();
		// The editor's result intent is fed back as the answer to the intent that started it,
		// which is how the tagged picture reaches the publish grid.
		Shadows.shadowOf(publish).receiveResult(addTagIntent, Activity.RESULT_OK, Shadows.shadowOf(addTag).getResultIntent());
		assertEquals(1, publish.gvPublish.getAdapter().getCount());

		((EditText) publish.findViewById(R.id.et_content)).setText("午后的阳光");
		publish.findViewById(R.id.tv_action_right).performClick();
		Stand.waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(publish).getResultCode());

		StubServer server = Stand.server();
		JsonObject found = null;
		// Keeps the last found whose des equals the typed text; found stays null if none matches.
		for (JsonObject each : server.community.founds.values()) {
			found = "午后的阳光".equals(each.get("des").getAsString()) ? each : found;
		}
		try {
			// The saved type is 1 although this screen was opened with type 2.
			assertEquals(1, found.get("type").getAsInt());
			assertEquals("2", found.get("userId").getAsString());
			JsonObject image = found.getAsJsonArray("images").get(0).getAsJsonObject();
			assertTrue(image.get("image").getAsString().contains("/files/upload"));
			JsonObject tag = image.getAsJsonArray("point").get(0).getAsJsonObject();
			assertEquals("阳光", tag.get("tagName").getAsString());
			// Tag positions are stored as fractions of the tag view, so the tap at width/4 and
			// height/2 reads 0.25 and 0.5, within 0.01.
			assertEquals(0.25, tag.get("tagX").getAsDouble(), 0.01);
			assertEquals(0.5, tag.get("tagY").getAsDouble(), 0.01);
		} finally {
			// The new found is removed even when an assert fails, so other tests see the seed
			// data.
			server.community.founds.remove(found.get("foundId").getAsString());
		}
	}
}
