/*
 * Taps each of the three entry buttons and checks the screen that each one starts.
 * Stand.nextStarted is called right after each tap, so every check reads the intent that tap
 * started. isFinishing is only checked after the last tap, which means the test says nothing about
 * whether register or login also close this screen.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 登录注册选择：注册、登录、不登录随便逛逛
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegistActivityTest {

	@Test
	public void opensRegisterLogInOrMainWithoutAnAccount() {
		LoginRegistActivity activity = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
		activity.findViewById(R.id.btn_regist).performClick();
		assertEquals(RegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.tv_into).performClick();
		assertEquals(MainActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
