/*
 * Tests profile editing for the account 13800000002. edit signs in, opens the screen and taps the
 * right action to enter edit mode; the same button saves later. One test changes the nickname,
 * signature, sex and avatar, then checks both the server record and the locally stored user. The
 * other test clears the nickname to check the required-field toast.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selveno.bdlibrary.utils.FileUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人资料：昵称、签名、性别与头像经 setUserInfo 保存；昵称必填
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

	private static PersonInfoActivity edit() {
		Stand.signIn("13800000002");
		PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// The first tap on the right action enables editing, and a second tap saves.
		activity.findViewById(R.id.tv_action_right).performClick();
		return activity;
	}

	@Test
	public void savesNicknameSignatureSexAndAvatar() throws IOException {
		PersonInfoActivity activity = edit();
		((EditText) activity.findViewById(R.id.et_nickname)).setText("改过的昵称");
		((EditText) activity.findViewById(R.id.et_sign)).setText("新签名");
		// rbtn_gril stores sex 1 on the server.
		activity.findViewById(R.id.rbtn_gril).performClick();
		activity.findViewById(R.id.head).performClick();
		Intent select = Stand.nextStarted();
		File photo = new File(activity.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(FileUtils.class.getResourceAsStream("/stub/server/StubServer.class").readAllBytes());
		}
		// The head click's request is answered with the file's path in the "path" extra.
		Shadows.shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		activity.findViewById(R.id.tv_action_right).performClick();
		Stand.waitFor(activity::isFinishing);

		assertEquals("改过的昵称", Stand.server().account.user("13800000002").get("nickname").getAsString());
		// The signature is saved in the server's mood field.
		assertEquals("新签名", Stand.server().account.user("13800000002").get("mood").getAsString());
		assertEquals(1, Stand.server().account.user("13800000002").get("sex").getAsInt());
		// This only checks that the head value is no longer the earlier URL.
		assertNotEquals("http://www.shop.example/files/head.png", Stand.server().account.user("13800000002").get("head").getAsString());
		// The stored user is updated as well, not just the server.
		assertEquals("改过的昵称", ApplicationContext.getUserInfo(activity).getNickname());
	}

	@Test
	public void nicknameIsRequired() {
		PersonInfoActivity activity = edit();
		((EditText) activity.findViewById(R.id.et_nickname)).setText("");
		activity.findViewById(R.id.tv_action_right).performClick();
		// An empty nickname is caught on the screen itself: the toast appears and the screen stays
		// open.
		assertEquals(activity.getString(R.string.activity_user_res_nickname_cannot_null), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
