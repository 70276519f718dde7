/*
 * Runs the news-polling service for user 1 and checks that a new reply by user 2 raises the stored
 * reply total by one, sets hasNews and broadcasts the looked action with type 3. Totals and the
 * flag live under "userconfig_1." keys read through LConfigUtils, where -1 marks a missing value.
 */
package com.selveno.qujia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.Orders;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * 新消息轮询（登录后主页以 status=1、userId 启动）：回复总数变多时记下 hasNews 并发广播，标题栏的红点随之显示
 */
@RunWith(RobolectricTestRunner.class)
public class GetStatusServiceTest {

	@Test
	public void aNewReplyToMeRaisesTheNewsFlag() {
		Application app = RuntimeEnvironment.getApplication();
		List<JsonObject> comments = Stand.server().community.comments;
		int before = comments.size();
		ServiceController<GetStatusService> service = Robolectric.buildService(GetStatusService.class,
				new Intent().putExtra("status", 1).putExtra("userId", "1")).create().startCommand(0, 1);
		try {
			// Both totals above zero show that a first poll has stored its counts.
			Stand.waitFor(() -> LConfigUtils.getInt(app, "userconfig_1.replyTotal", -1) > 0
					&& LConfigUtils.getInt(app, "userconfig_1.noticeTotal", -1) > 0);
			int total = LConfigUtils.getInt(app, "userconfig_1.replyTotal", -1);
			// 用户已看过消息
			LConfigUtils.setBoolean(app, "userconfig_1.hasNews", false);
			// Flag and broadcast list are reset so that get(0) below sees only what the new reply
			// causes.
			Shadows.shadowOf(app).clearBroadcastIntents();

			JsonObject reply = Orders.post("/api/found/foundComment.api", "userId", "2", "foundId", "1", "content", "早餐在哪买的？");
			assertEquals(0, reply.get("code").getAsInt());
			// Gestures.idle is given 60 * 1000 = 60000 ms before the wait for the higher total.
			Gestures.idle(60 * 1000);
			Stand.waitFor(() -> LConfigUtils.getInt(app, "userconfig_1.replyTotal", -1) == total + 1);
			assertTrue(LConfigUtils.getBoolean(app, "userconfig_1.hasNews"));
			Intent looked = Shadows.shadowOf(app).getBroadcastIntents().get(0);
			assertEquals("com.selveno.qujia.user.looked", looked.getAction());
			assertEquals(3, looked.getIntExtra("type", 0));
		} finally {
			// Status 3 with start id 2 goes to the same service, and the comments added here are
			// trimmed from the shared stub list, even when an assertion failed.
			service.withIntent(new Intent().putExtra("status", 3)).startCommand(0, 2);
			comments.subList(before, comments.size()).clear();
		}
	}
}
