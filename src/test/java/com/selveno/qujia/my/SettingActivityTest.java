/*
 * Tests the settings screen as user 2: logging out after confirming, changing the password through
 * ModifyPassActivity, and the push switch. It also covers the version check, cache clearing, the
 * about dialog and the service centre entry. open signs in and builds the screen, and the tests
 * then check the stub server's record for the user or the toasts and intents the screen produces.
 */
package com.selveno.qujia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 设置：退出登录、修改密码、消息推送开关、检查新版本、清除缓存、关于
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static SettingActivity open() {
		Stand.signIn("13800000002");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void logOutForgetsTheUserAndTellsTheScreens() {
		SettingActivity activity = open();
		activity.findViewById(R.id.llt_setting_exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Finishing marks that the logout has completed; then the stored user info is gone and a
		// logout broadcast is among the sent intents.
		Stand.waitFor(activity::isFinishing);
		assertNull(ApplicationContext.getUserInfo(activity));
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(intent -> "com.selveno.qujia.user.logout".equals(intent.getAction())));
	}

	@Test
	public void modifyPasswordChecksTheOldOne() {
		open().findViewById(R.id.llt_01).performClick();
		// The settings row starts ModifyPassActivity, which is built from that started intent.
		ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class, Stand.nextStarted()).setup().get();
		((EditText) modify.findViewById(R.id.edt_pass)).setText("not-it");
		((EditText) modify.findViewById(R.id.edt_newpass)).setText("qwerty");
		((EditText) modify.findViewById(R.id.edt_surepass)).setText("qwerty");
		modify.findViewById(R.id.tv_action_right).performClick();
		// A wrong old password is refused with a toast, and the screen stays open.
		Stand.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());

		((EditText) modify.findViewById(R.id.edt_pass)).setText("abcdef");
		((EditText) modify.findViewById(R.id.edt_surepass)).setText("qwertz");
		modify.findViewById(R.id.tv_action_right).performClick();
		// A mismatched confirmation is checked without a wait, so it is refused before any
		// request.
		assertEquals(modify.getString(R.string.activity_modify_pass_ensure_error), ShadowToast.getTextOfLatestToast());
		((EditText) modify.findViewById(R.id.edt_surepass)).setText("qwerty");
		modify.findViewById(R.id.tv_action_right).performClick();
		// Once the server accepts, the screen finishes and the stored password becomes qwerty.
		Stand.waitFor(modify::isFinishing);
		assertEquals("qwerty", Stand.server().account.user("13800000002").get("password").getAsString());
		// Puts abcdef back, the old password this test types as correct.
		Stand.server().account.user("13800000002").addProperty("password", "abcdef");
	}

	@Test
	public void noticeSwitchIsSavedOnTheServer() {
		SettingActivity activity = open();
		CheckBox notice = activity.findViewById(R.id.cbox_notice_set);
		// The switch starts checked, so one click turns push off.
		assertTrue(notice.isChecked());
		notice.performClick();
		// The test waits for the field to appear on the server, then expects it to hold 0.
		Stand.waitFor(() -> Stand.server().account.user("13800000002").has("noticePush"));
		assertEquals(0, Stand.server().account.user("13800000002").get("noticePush").getAsInt());
	}

	@Test
	public void versionCacheAboutAndServiceCentre() {
		SettingActivity activity = open();
		activity.findViewById(R.id.llt_02).performClick();
		// The version check is asynchronous and ends in the "already newest" toast.
		Stand.waitFor(() -> activity.getString(R.string.activity_setting_is_new_version).equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.tv_empty_cache).performClick();
		// Clearing the cache shows its toast at once, with no wait.
		assertEquals(activity.getString(R.string.activity_setting_clear_success), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.llt_03).performClick();
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The about dialog shows the version text.
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_des)).getText().toString());
		activity.findViewById(R.id.llt_online).performClick();
		assertEquals(ServiceCenterActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
	}
}
