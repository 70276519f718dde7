/*
 * Checks the launch screen. It asks the stub server for the latest version, then, after a 2-second
 * delay, opens the first-run guide, the login chooser or the main screen, depending on the guide
 * flag and the login state. When a newer version is found, it shows a dialog instead. Accepting
 * starts the installer and finishes the screen; refusing a forced update closes it. The version
 * object is shared on the server, so it is reset after every test.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.Stand;
import com.selveno.qujia.user.LoginRegistActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * 启动：版本检测，2 秒后按是否首次运行、是否已登录进入下一个界面
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@After
	public void sameVersionAgain() {
		// Puts back the same, unforced version so later tests see no update dialog.
		Stand.server().account.version.addProperty("newVersion", "1.0");
		Stand.server().account.version.addProperty("force", false);
	}

	private static LoadingActivity start() {
		Stand.server();
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	private static String next(LoadingActivity activity) {
		// Advances the main looper's clock by 2 seconds so the delayed navigation runs.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return Stand.nextStarted().getComponent().getClassName();
	}

	@Test
	public void firstRunOpensTheGuide() {
		// With fresh preferences the guide flag is unset, so the guide opens.
		assertEquals(LoadingGuidActivity.class.getName(), next(start()));
	}

	@Test
	public void afterTheGuideOpensThePreLoginChooserOrMain() {
		// With the guide already seen, a guest goes to the login chooser and a signed-in user goes
		// to the main screen.
		LConfigUtils.setBoolean(RuntimeEnvironment.getApplication(), "config.first_guide", true);
		assertEquals(LoginRegistActivity.class.getName(), next(start()));
		Stand.signIn("13800000002");
		assertEquals(MainActivity.class.getName(), next(start()));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		// The version 9.9 is newer than 1.0, which brings up the update dialog.
		Stand.server().account.version.addProperty("newVersion", "9.9");
		LoadingActivity activity = start();
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = Stand.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The download is handed to the installer as a VIEW intent with the APK MIME type, and the
		// launch screen finishes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusingAForcedUpdateClosesTheApp() {
		Stand.server().account.version.addProperty("newVersion", "9.9");
		// A forced update offers no way forward without it, so refusing ends the activity.
		Stand.server().account.version.addProperty("force", true);
		LoadingActivity activity = start();
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Stand.waitFor(activity::isFinishing);
	}
}
