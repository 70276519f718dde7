/*
 * Tests the system notice screen for guests and signed-in users, against the stub server's notice
 * list and its set of deleted entries. open builds the screen and waits for the list adapter, and
 * notices unwraps it to the NoticeAdapter data. delete long-presses a row and confirms the dialog.
 * The guest test appends 20 old notices to force a second page, then checks the order and the
 * login prompt on delete. The signed-in test deletes one notice, checks the list shrinks before
 * the refresh, and checks that the deletion applies only to that user. Each test undoes its server
 * changes in finally.
 */
package com.selveno.qujia.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import com.google.gson.JsonObject;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.NoticeAdapter;
import com.selveno.qujia.common.model.Notice;
import com.selveno.qujia.shop.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

/**
 * 系统通知（右上角菜单“公告”，不带参数，未登录也能打开）：新的在前，上拉加载更多；长按确认后删除（只对自己）
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeActivityTest {

	private static SystemNoticeActivity open() {
		Stand.server();
		SystemNoticeActivity activity = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
		Stand.waitFor(() -> activity.lvNotice.getAdapter() != null);
		return activity;
	}

	private static List<Notice> notices(SystemNoticeActivity activity) {
		return ((NoticeAdapter) ((HeaderViewListAdapter) activity.lvNotice.getAdapter()).getWrappedAdapter()).getList();
	}

	/** 长按第 i 条并在确认框点“确定” */
	private static void delete(SystemNoticeActivity activity, int i) {
		activity.lvNotice.getOnItemLongClickListener().onItemLongClick(activity.lvNotice, activity.lvNotice.getChildAt(i), i, i);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void guestsSeeTheNoticesNewestFirstAndLoadMoreButCannotDelete() {
		List<JsonObject> all = Stand.server().user.notices;
		// seed is the count before the 20 extra notices; afterwards there are seed + 20 and a
		// second page is needed.
		int seed = all.size();
		try {
			for (int i = 1; i <= 20; i++) {
				JsonObject notice = new JsonObject();
				notice.addProperty("noticeId", "t" + i);
				notice.addProperty("title", "旧通知" + i);
				notice.addProperty("content", "");
				// Each time is one less than the last, so notice 1 is newest and 20 oldest. After
				// the seeded ones, the last row, at seed + 19, is "旧通知20".
				notice.addProperty("time", 1700000000000L - i);
				all.add(notice);
			}
			SystemNoticeActivity activity = open();
			// The first page stops at 20 rows, though more exist.
			assertEquals(20, notices(activity).size());
			assertEquals("系统维护通知", notices(activity).get(0).getTitle());
			// Pulling up loads the next page, which must bring in every remaining notice.
			Gestures.pullUp(activity.noticeRefreshView, activity.lvNotice);
			Stand.waitFor(() -> notices(activity).size() == seed + 20);
			assertEquals("旧通知20", notices(activity).get(seed + 19).getTitle());

			delete(activity, 0);
			// A guest can long-press and confirm, but the delete ends in a login prompt.
			Stand.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			all.subList(seed, all.size()).clear();
		}
	}

	@Test
	public void aSignedInUserDeletesANoticeForHimselfOnly() throws InterruptedException {
		Stand.signIn("13800000002");
		// Set before opening, so the test can check that the screen clears user 2's notice flag.
		LConfigUtils.setBoolean(RuntimeEnvironment.getApplication(), "userconfig_2.hasNotice", true);
		Set<String> deleted = Stand.server().user.deletedNotices;
		try {
			SystemNoticeActivity activity = open();
			assertFalse(LConfigUtils.getBoolean(activity, "userconfig_2.hasNotice"));
			// Opening the screen sends a broadcast whose first intent carries type 1.
			Intent looked = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
			assertEquals(1, looked.getIntExtra("type", 0));

			delete(activity, 0);
			// 删除的回答一到，列表就知道少了一行，不等随后刷新的回答
			ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
			// Runs main-looper tasks one at a time, sleeping when idle, for up to 1500 rounds.
			// This catches the moment the delete answer has removed the row, before the refresh
			// answer replaces the list.
			for (int i = 0; i < 1500 && notices(activity).size() != 2; i++) {
				if (looper.isIdle()) Thread.sleep(20); else looper.runOneTask();
			}
			// The ListView's count matching the adapter's shows that the list was notified of the
			// removal.
			assertEquals(activity.lvNotice.getAdapter().getCount(), activity.lvNotice.getCount());
			Stand.waitFor(() -> notices(activity).size() == 2 && !"系统维护通知".equals(notices(activity).get(0).getTitle()));
			// The server's deleted set gains the entry "2/3".
			assertTrue(deleted.contains("2/3"));
			// After logging out, the reopened screen shows all 3 notices, so the deletion held
			// only for user 2.
			ApplicationContext.deleteUserInfo(activity);
			assertEquals(3, notices(open()).size());
		} finally {
			// Cleared so other tests see every notice again.
			deleted.clear();
		}
	}
}
