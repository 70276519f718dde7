/*
 * Tests the login screen against stub-server accounts. open touches the server and builds the
 * screen, and type fills the phone and password. The tests cover a successful login that stores
 * the user, a wrong password that shows the server's message and stores nothing, and the login
 * button's enable rule for phone and password length.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录：服务器检查手机号与密码，用户保存后以登录状态继续
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity open() {
		Stand.server();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity activity, String phone, String pass) {
		((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.et_pass)).setText(pass);
	}

	@Test
	public void logsInAndStoresTheUser() {
		LoginActivity activity = open();
		type(activity, "13800000002", "abcdef");
		activity.findViewById(R.id.btn_login).performClick();
		Stand.waitFor(activity::isFinishing);
		// The stored user holds the nickname from the server and the password that was typed.
		assertEquals("买买买", ApplicationContext.getUserInfo(activity).getNickname());
		assertEquals("abcdef", ApplicationContext.getUserInfo(activity).getPassword());
		// 账号与密码经 https 发出
		assertTrue(Stand.server().securePaths.contains("/api/user/login.api"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity activity = open();
		type(activity, "13800000002", "wrong-pass");
		activity.findViewById(R.id.btn_login).performClick();
		// The toast comes after the server reply, so the test waits for any toast before checking
		// its text.
		Stand.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// No user is stored after a failed login.
		assertNull(ApplicationContext.getUserInfo(activity));
	}

	@Test
	public void buttonStaysDisabledForABadPhoneOrPasswordLength() {
		LoginActivity activity = open();
		Button login = activity.findViewById(R.id.btn_login);
		// A 10-digit phone keeps the button disabled.
		type(activity, "1380000000", "abcdef");
		assertFalse(login.isEnabled());
		// Five and 21 characters are both refused, so passwords must be 6 to 20 characters long.
		type(activity, "13800000002", "abcde");
		assertFalse(login.isEnabled());
		type(activity, "13800000002", "abcdefghijklmnopqrstu");
		assertFalse(login.isEnabled());
		type(activity, "13800000002", "abcdef");
		assertTrue(login.isEnabled());
	}
}
