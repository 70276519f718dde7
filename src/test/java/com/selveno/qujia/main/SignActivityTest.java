/*
 * Drives the daily sign-in screen under Robolectric against the stub server. openFromHome builds
 * the main screen, clicks its top-left action, skips started intents until it reaches the one for
 * SignActivity, and builds the sign-in screen from that intent. The single test seeds the account
 * with 95 points, signs in, and checks that signing moves it to level 2 with 5/200. It then checks
 * that a second opening and a stale screen are both refused. The finally block puts the account's
 * changed fields back so other tests see the seeded user.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 每日签到：首页左上角查询今天是否已签到并打开签到层（extra sign），签到后等级与经验更新；一天只能签一次
 */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

	/** 在首页（商城页签）点左上角签到，返回首页打开的签到层 */
	private static SignActivity openFromHome() {
		// setup() runs the full lifecycle, so the home screen's views exist before the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_action_left).performClick();
		Intent sign;
		// The click can start other screens first, so started intents are drained until the one
		// naming SignActivity turns up.
		do {
			sign = Stand.nextStarted();
		} while (!SignActivity.class.getName().equals(sign.getComponent().getClassName()));
		return Robolectric.buildActivity(SignActivity.class, sign).setup().get();
	}

	private static String text(SignActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signsInOnceADayAndLevelsUp() {
		// The test writes to this object and later reads the points back from it, so it acts as
		// the server's own record for the account.
		JsonObject user = Stand.server().account.user("13800000002");
		// The snapshot is taken before 95 is written, so finally restores the seeded values and
		// not the test's.
		JsonObject before = user.deepCopy();
		// Starting at 95 of 100, one sign-in crosses the threshold: the award is 10 (95 + 10 =
		// 105), 100 of it is used up, and 5 carries into level 2, whose cap is 200.
		user.addProperty("curVal", 95);
		Stand.signIn("13800000002");
		LConfigUtils.setBoolean(RuntimeEnvironment.getApplication(), "config.guide", true);
		try {
			SignActivity activity = openFromHome();
			assertTrue(activity.findViewById(R.id.llt_sign).isEnabled());
			assertEquals(activity.getString(R.string.activity_home_signable), text(activity, R.id.tv_sign));
			assertEquals("95/100", text(activity, R.id.tx_scale));

			activity.findViewById(R.id.llt_sign).performClick();
			// The sign request is asynchronous; the button becoming disabled marks that the answer
			// has arrived.
			Stand.waitFor(() -> !activity.findViewById(R.id.llt_sign).isEnabled());
			assertEquals(activity.getString(R.string.activity_home_signed), text(activity, R.id.tv_sign));
			assertEquals(" lv.2 ", text(activity, R.id.tx_level));
			assertEquals("5/200", text(activity, R.id.tx_scale));
			assertEquals(2, ApplicationContext.getUserInfo(activity).getGrade());
			assertEquals(5, user.get("curVal").getAsInt());

			SignActivity again = openFromHome();
			assertFalse(again.findViewById(R.id.llt_sign).isEnabled());
			assertEquals(again.getString(R.string.activity_home_signed), text(again, R.id.tv_sign));

			// 已签到的签到层（例如今天早先打开的）再点一次：服务器拒绝
			SignActivity stale = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("sign", false)).setup().get();
			stale.findViewById(R.id.llt_sign).performClick();
			Stand.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
			// The refused request must leave the points at 5.
			assertEquals(5, user.get("curVal").getAsInt());
		} finally {
			// signDate is removed rather than restored, so the next run can sign in again.
			for (String key : new String[] { "curVal", "val", "grade" }) {
				user.add(key, before.get(key));
			}
			user.remove("signDate");
		}
	}
}
