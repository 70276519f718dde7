/*
 * Tests password recovery. open starts from the login screen's forgot-password button with a phone
 * already typed, then taps send code and waits until the stub server has a code for that phone.
 * One test enters that code and moves to FillModifyPassActivity, where it checks when submit is
 * enabled and that the new password is saved. The other test enters a wrong code and checks that
 * it is refused.
 */
package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 找回密码：从登录界面进入，发送验证码、校验验证码、设置新密码（6-20 位，两次一致）
 */
@RunWith(RobolectricTestRunner.class)
public class FoundPassActivityTest {

	/** 从登录界面的“忘记密码”进入，带上已输入的手机号 */
	private static FoundPassActivity open(String phone) {
		// The stub server is touched before any screen is built.
		Stand.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.btn_find_pass).performClick();
		FoundPassActivity activity = Robolectric.buildActivity(FoundPassActivity.class, Stand.nextStarted()).setup().get();
		activity.findViewById(R.id.btn_send_code).performClick();
		// lastCode stays null until the send-code request reaches the server.
		Stand.waitFor(() -> Stand.server().account.lastCode(phone) != null);
		return activity;
	}

	@Test
	public void setsANewPasswordThatReplacesTheOldOne() {
		FoundPassActivity activity = open("13800000001");
		((EditText) activity.findViewById(R.id.et_code)).setText(Stand.server().account.lastCode("13800000001"));
		activity.findViewById(R.id.btn_submit).performClick();
		Intent fill = Stand.nextStarted();
		// A correct code moves on to the screen for entering a new password.
		assertEquals(FillModifyPassActivity.class.getName(), fill.getComponent().getClassName());

		FillModifyPassActivity second = Robolectric.buildActivity(FillModifyPassActivity.class, fill).setup().get();
		Button submit = second.findViewById(R.id.btn_submit);
		((EditText) second.findViewById(R.id.et_newPass)).setText("65432");
		((EditText) second.findViewById(R.id.et_twoPass)).setText("65432");
		// "65432" is five characters, one short of the minimum, so submit stays disabled even
		// though both entries match.
		assertFalse(submit.isEnabled());
		((EditText) second.findViewById(R.id.et_newPass)).setText("654321");
		// The new password now has six characters, but the confirmation still has five, so the two
		// differ.
		assertFalse(submit.isEnabled());
		((EditText) second.findViewById(R.id.et_twoPass)).setText("654321");
		// Both entries are now six characters and identical, which is the first state that enables
		// submit.
		assertTrue(submit.isEnabled());
		second.findViewById(R.id.btn_submit).performClick();
		Stand.waitFor(second::isFinishing);
		assertEquals("654321", Stand.server().account.user("13800000001").get("password").getAsString());
		// The password goes back to 123456 so later tests can still log in with this account.
		Stand.server().account.user("13800000001").addProperty("password", "123456");
	}

	/** 倒计时期间输入验证码，不会让“获取验证码”重新可点；错误的验证码被拒绝 */
	@Test
	public void aWrongCodeIsRefused() {
		// This uses a different phone from the other test, so the two tests' codes never mix.
		FoundPassActivity activity = open("13800000002");
		Button sendCode = activity.findViewById(R.id.btn_send_code);
		// Sending a code starts the countdown, which disables the send button.
		Stand.waitFor(() -> !sendCode.isEnabled());
		((EditText) activity.findViewById(R.id.et_code)).setText("12345x");
		assertFalse(sendCode.isEnabled());
		activity.findViewById(R.id.btn_submit).performClick();
		// The refusal toast is awaited because it appears only after the server replies.
		Stand.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
