/*
 * Tests CommentActivity against the stub server's shared comment list, for specials (type 2 with
 * specialId) and founds (type 1 with foundId). open builds the screen and waits until the list has
 * an adapter. comments unwraps the header wrapper to the CommentAdapter's data. restore truncates
 * the server list back to the size recorded before a test posted. The tests cover replying to a
 * comment, posting and returning the count, refusing empty text, sending guests to login, and
 * closing when no item id is given.
 */
package com.selveno.qujia.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.CommentAdapter;
import com.selveno.qujia.common.model.Reply;
import com.selveno.qujia.user.LoginRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/**
 * 发现 / 专题的评论：列表、评论、回复，返回评论数
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	private static CommentActivity open(Intent intent) {
		// The stub server is obtained before the screen is built and starts loading.
		Stand.server();
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// The adapter is only set once the first load has run, so the test waits for it instead of
		// reading the list at once.
		Stand.waitFor(() -> activity.listComment.getAdapter() != null);
		return activity;
	}

	private static List<Reply> comments(CommentActivity activity) {
		// listComment carries header views, so getAdapter returns a HeaderViewListAdapter around
		// the CommentAdapter.
		return ((CommentAdapter) ((HeaderViewListAdapter) activity.listComment.getAdapter()).getWrappedAdapter()).getList();
	}

	/** 删掉测试加上的评论 */
	private static void restore(int size) {
		List<JsonObject> all = Stand.server().community.comments;
		// Drops everything appended after index size. For example, with 5 seeded comments and one
		// post, only index 5 is cleared.
		all.subList(size, all.size()).clear();
	}

	@Test
	public void replyToASpecialComment() {
		Stand.signIn("13800000001");
		CommentActivity activity = open(new Intent().putExtra("type", 2).putExtra("specialId", "1").putExtra("userId", "1"));
		StubServer server = Stand.server();
		// Recorded before posting, so the new comment lands at index before in the server list.
		int before = server.community.comments.size();
		try {
			assertEquals("卫衣已下单", comments(activity).get(0).getContent());
			// Clicking row 0 picks that comment as the reply target, which the screen shows as an
			// "@nickname" hint.
			activity.listComment.performItemClick(null, 0, 0);
			assertEquals("@" + nickname("13800000002"), activity.edtContent.getHint().toString());
			activity.edtContent.setText("穿着舒服吗？");
			activity.findViewById(R.id.tx_send).performClick();
			// The list grows from the one seeded comment to 2, and the new reply is shown first.
			Stand.waitFor(() -> comments(activity).size() == 2);
			assertEquals("穿着舒服吗？", comments(activity).get(0).getContent());
			JsonObject sent = server.community.comments.get(before);
			// type 1 with replyToId "4" stores the post as an answer to the clicked comment, not
			// as a new top-level comment.
			assertEquals(1, sent.get("type").getAsInt());
			assertEquals("4", sent.get("replyToId").getAsString());
		} finally {
			restore(before);
		}
	}

	@Test
	public void commentOnAFoundAndReturnTheCount() {
		Stand.signIn("13800000001");
		CommentActivity activity = open(new Intent().putExtra("type", 1).putExtra("foundId", "2").putExtra("userId", "2"));
		int before = Stand.server().community.comments.size();
		try {
			// Found 2 starts with no comments, so after one post the returned count must be 1.
			assertEquals(0, comments(activity).size());
			activity.findViewById(R.id.iv_comment).performClick();
			activity.edtContent.setText("看起来好吃");
			activity.findViewById(R.id.tx_send).performClick();
			Stand.waitFor(() -> comments(activity).size() == 1);
			// finish() lets the shadow expose the result: RESULT_OK with a "count" extra.
			activity.finish();
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
			assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("count", -1));
		} finally {
			restore(before);
		}
	}

	@Test
	public void emptyTextIsRefusedAndGuestsMustLogIn() {
		// No signIn here, so the comment button starts the login screen instead of opening the
		// input.
		CommentActivity guest = open(new Intent().putExtra("type", 1).putExtra("foundId", "1"));
		guest.findViewById(R.id.iv_comment).performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());

		Stand.signIn("13800000001");
		CommentActivity activity = open(new Intent().putExtra("type", 1).putExtra("foundId", "1"));
		activity.findViewById(R.id.iv_comment).performClick();
		// Sending with an empty input only raises a toast; the assertion is immediate, with no
		// wait.
		activity.findViewById(R.id.tx_send).performClick();
		assertEquals(activity.getString(R.string.activity_comment_content_is_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheItemsIdTheScreenCloses() {
		Stand.server();
		// A type 2 intent without specialId makes the screen finish itself during setup.
		assertTrue(Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("type", 2)).setup().get().isFinishing());
	}

	/** 用户现在的昵称（别的测试可能改过） */
	private static String nickname(String phone) {
		// Read from the server each time because the nickname is not fixed across tests.
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}
}
