/*
 * Tests two-step registration. fill opens the form and enters a phone, a matching seven-character
 * password, a nickname and female sex; submit taps submit and returns the next screen started. A
 * new phone leads to SendCodeActivity, and one the stub server already knows leads to
 * MobileUsedActivity. On the code screen, the code is read from the server's last code for that
 * phone. The avatar test goes through gallery selection and cropping, then rebuilds the form from
 * the intent the photo screen starts.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.activity.PhotoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 注册：第一步检查手机号并发送验证码（可选头像），第二步填写短信验证码完成注册
 */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/** 填写注册资料 */
	private static RegistActivity fill(String phone) {
		Stand.server();
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone_number)).setText(phone);
		((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
		((EditText) activity.findViewById(R.id.et_ensure_pass)).setText("secret1");
		((EditText) activity.findViewById(R.id.et_nickname)).setText("新朋友");
		// Choosing this button is why the new account is checked for sex 1.
		activity.findViewById(R.id.rbtn_gril).performClick();
		return activity;
	}

	/** 填写注册资料并提交，返回应用打开的下一个界面 */
	private static Intent submit(String phone) {
		fill(phone).findViewById(R.id.btn_submit).performClick();
		return Stand.nextStarted();
	}

	@Test
	public void aPickedAvatarIsKeptWithTheFormAndUploaded() throws IOException {
		// The storage state is set to mounted before the photo screen runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		fill("13900000003").findViewById(R.id.iv_user_head).performClick();
		PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, Stand.nextStarted()).setup().get();
		select.findViewById(R.id.btn_gallery).performClick();
		File picture = new File(System.getProperty("java.io.tmpdir"), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40×40 PNG is written so the chosen picture is an image that can be decoded.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(select).receiveResult(Stand.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// After the gallery result, the photo screen starts a crop whose output location is in
		// EXTRA_OUTPUT. The test writes the picture there itself and then reports OK.
		Intent crop = Stand.nextStarted();
		Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		Shadows.shadowOf(select).receiveResult(crop, Activity.RESULT_OK, null);

		// The photo screen then starts the form again; a nickname that is still filled shows the
		// form's data was carried through.
		RegistActivity again = Robolectric.buildActivity(RegistActivity.class, Stand.nextStarted()).setup().get();
		assertEquals("新朋友", ((EditText) again.findViewById(R.id.et_nickname)).getText().toString());
		again.findViewById(R.id.btn_submit).performClick();
		SendCodeActivity second = Robolectric.buildActivity(SendCodeActivity.class, Stand.nextStarted()).setup().get();
		((EditText) second.findViewById(R.id.et_code)).setText(Stand.server().account.lastCode("13900000003"));
		second.findViewById(R.id.btn_submit).performClick();
		// This consumes the screen started after a successful code check.
		Stand.nextStarted();
		// A head value containing /files/upload shows the avatar was uploaded during registration.
		assertTrue(Stand.server().account.user("13900000003").get("head").getAsString().contains("/files/upload"));
	}

	@Test
	public void registersWithTheSmsCodeAndTheNewAccountCanLogIn() {
		// 13900000001 is not yet registered on the stub server, so submit leads to the code
		// screen.
		Intent sendCode = submit("13900000001");
		assertEquals(SendCodeActivity.class.getName(), sendCode.getComponent().getClassName());
		SendCodeActivity second = Robolectric.buildActivity(SendCodeActivity.class, sendCode).setup().get();
		((EditText) second.findViewById(R.id.et_code)).setText(Stand.server().account.lastCode("13900000001"));
		second.findViewById(R.id.btn_submit).performClick();
		assertEquals(RegistSuccessActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		assertEquals("新朋友", Stand.server().account.user("13900000001").get("nickname").getAsString());
		assertEquals(1, Stand.server().account.user("13900000001").get("sex").getAsInt());

		// Logging in with the phone and secret1 proves the password was saved with the account.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13900000001");
		((EditText) login.findViewById(R.id.et_pass)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Stand.waitFor(login::isFinishing);
	}

	@Test
	public void wrongCodeIsRefused() {
		// The wrong code in this test is any value other than the one the server issued.
		SendCodeActivity second = Robolectric.buildActivity(SendCodeActivity.class, submit("13900000002")).setup().get();
		((EditText) second.findViewById(R.id.et_code)).setText("000000x");
		second.findViewById(R.id.btn_submit).performClick();
		Stand.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	@Test
	public void aRegisteredPhoneLeadsToMobileUsedAndFromThereToLogIn() {
		// 13800000001 is already an account on the stub server.
		Intent used = submit("13800000001");
		assertEquals(MobileUsedActivity.class.getName(), used.getComponent().getClassName());
		MobileUsedActivity activity = Robolectric.buildActivity(MobileUsedActivity.class, used).setup().get();
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
	}

	@Test
	public void submitWaitsForAValidForm() {
		RegistActivity activity = fill("13900000004");
		Button submit = activity.findViewById(R.id.btn_submit);
		// The form as fill leaves it is valid.
		assertTrue(submit.isEnabled());
		((EditText) activity.findViewById(R.id.et_ensure_pass)).setText("secret2");
		assertFalse(submit.isEnabled());
		((EditText) activity.findViewById(R.id.et_ensure_pass)).setText("secret1");
		((EditText) activity.findViewById(R.id.et_nickname)).setText("");
		assertFalse(submit.isEnabled());
		((EditText) activity.findViewById(R.id.et_nickname)).setText("新朋友");
		((EditText) activity.findViewById(R.id.et_password)).setText("short");
		((EditText) activity.findViewById(R.id.et_ensure_pass)).setText("short");
		assertFalse(submit.isEnabled());
		assertTrue(activity.findViewById(R.id.et_password).isSelected());
	}
}
