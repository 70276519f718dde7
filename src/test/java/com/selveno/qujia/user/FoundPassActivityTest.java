package com.selveno.qujia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 找回密码：发送验证码、校验验证码、设置新密码
 */
@RunWith(RobolectricTestRunner.class)
public class FoundPassActivityTest {

	private static FoundPassActivity open(String phone) {
		Stand.server();
		FoundPassActivity activity = Robolectric.buildActivity(FoundPassActivity.class,
				new Intent().putExtra("phone", phone)).setup().get();
		activity.findViewById(R.id.btn_send_code).performClick();
		Stand.waitFor(() -> Stand.server().account.lastCode(phone) != null);
		return activity;
	}

	@Test
	public void setsANewPasswordThatReplacesTheOldOne() {
		FoundPassActivity activity = open("13800000001");
		((EditText) activity.findViewById(R.id.et_code)).setText(Stand.server().account.lastCode("13800000001"));
		activity.findViewById(R.id.btn_submit).performClick();
		Intent fill = Stand.nextStarted();
		assertEquals(FillModifyPassActivity.class.getName(), fill.getComponent().getClassName());

		FillModifyPassActivity second = Robolectric.buildActivity(FillModifyPassActivity.class, fill).setup().get();
		((EditText) second.findViewById(R.id.et_newPass)).setText("654321");
		((EditText) second.findViewById(R.id.et_twoPass)).setText("654321");
		second.findViewById(R.id.btn_submit).performClick();
		Stand.waitFor(second::isFinishing);
		assertEquals("654321", Stand.server().account.user("13800000001").get("password").getAsString());
		Stand.server().account.user("13800000001").addProperty("password", "123456");
	}

	@Test
	public void aWrongCodeIsRefused() {
		FoundPassActivity activity = open("13800000002");
		((EditText) activity.findViewById(R.id.et_code)).setText("12345x");
		activity.findViewById(R.id.btn_submit).performClick();
		Stand.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
