/*
 * Robolectric tests for writing a post in community 29. The first test signs in, opens the publish
 * screen and picks a picture by feeding back the photo picker's result. It then fills the title,
 * content and anonymous box and submits. Finally it reads the stub server's posts to check what
 * was saved, and removes that post again. The second test checks that an empty title is refused at
 * once with a toast, and a blank one only after the server answers, while the screen stays open.
 */
package com.selveno.qujia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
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
 * 写帖子：标题必填，内容、图片（最多 9 张）、匿名可选
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	/**
	 * Signs in before building, so the screen is created for a signed-in user; setup() takes it to
	 * resumed with communityId 29 in its intent.
	 */
	private static PublishActivity open() {
		Stand.signIn("13800000001");
		return Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("communityId", "29")).setup().get();
	}

	/** 新帖（家居社区里标题为 title 的） */
	private static JsonObject post(String title) {
		// Scans the stub server's posts and returns the first whose postName equals title, or null
		// when none matches.
		for (JsonObject post : Stand.server().community.posts.values()) {
			if (post.get("postName").getAsString().equals(title)) {
				return post;
			}
		}
		return null;
	}

	@Test
	public void publishesAnAnonymousPostWithAPicture() throws IOException {
		PublishActivity activity = open();
		// Item 0 of the grid opens the photo picker, which must be started with crop off; the
		// default passed is true, so a missing extra fails the check.
		activity.gvPublish.performItemClick(null, 0, 0);
		Intent select = Stand.nextStarted();
		assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
		assertFalse(select.getBooleanExtra("crop", true));
		File picture = File.createTempFile("post", ".png");
		// Copies the stub image into the temp file so the screen gets a real file to upload;
		// REPLACE_EXISTING is needed because createTempFile has already made the file.
		Files.copy(new File("stubs/images/post1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Shadows.shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
		// A count of 2 means the picked picture now sits next to the cell that was clicked.
		assertEquals(2, activity.gvPublish.getAdapter().getCount());

		((EditText) activity.findViewById(R.id.edt_title)).setText("阳台改造");
		((EditText) activity.findViewById(R.id.edt_content)).setText("种了一排多肉。");
		((CheckBox) activity.findViewById(R.id.checkAnonymous)).setChecked(true);
		activity.findViewById(R.id.tv_action_right).performClick();
		// Submitting is asynchronous, so the test waits until the activity is finishing before
		// reading its result code.
		Stand.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());

		StubServer server = Stand.server();
		JsonObject post = post("阳台改造");
		try {
			assertEquals("29", post.get("communityId").getAsString());
			// userId 1 is the account that open() signs in.
			assertEquals("1", post.get("userId").getAsString());
			assertEquals("种了一排多肉。", post.get("text").getAsString());
			assertTrue(post.get("isAnonymity").getAsBoolean());
			assertEquals(1, post.getAsJsonArray("images").size());
			// The saved image path is the server's upload path, so the picture was uploaded rather
			// than sent as the local temp path.
			assertTrue(post.getAsJsonArray("images").get(0).getAsString().contains("/files/upload"));
		} finally {
			// Removing the new post even when an assert fails keeps the community's posts
			// unchanged for other tests.
			server.community.posts.remove(post.get("postId").getAsString());
		}
	}

	@Test
	public void aTitleIsRequired() {
		PublishActivity activity = open();
		activity.findViewById(R.id.tv_action_right).performClick();
		// No wait is needed here: the empty title is refused on the spot.
		assertEquals(activity.getString(R.string.activity_publish_post_title_not_null), ShadowToast.getTextOfLatestToast());

		// 只有空格的标题由服务器拒绝
		((EditText) activity.findViewById(R.id.edt_title)).setText("   ");
		activity.findViewById(R.id.tv_action_right).performClick();
		Stand.waitFor(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal the screen is still open.
		assertFalse(activity.isFinishing());
	}
}
