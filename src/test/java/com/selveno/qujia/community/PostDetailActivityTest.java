/*
 * Tests the post detail screen on stub posts 102, 103, 201 and 202. open waits for the reply count
 * text, and comments unwraps the comment adapter from under the header adapter. Tests that add
 * comments record the stub list's size and trim back to it in finally, since that list is shared
 * with other tests.
 */
package com.selveno.qujia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.CommentAdapter;
import com.selveno.qujia.common.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stub.server.StubServer;

/**
 * 帖子详情：帖子与第一页评论、加载更多、评论与回复、赞、举报
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

	private static PostDetailActivity open(String postId) {
		Stand.server();
		PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("postId", postId)).setup().get();
		// The null check covers the time before the view exists.
		Stand.waitFor(() -> activity.findViewById(R.id.tv_reply_count) != null
				&& ((TextView) activity.findViewById(R.id.tv_reply_count)).getText().length() > 0);
		return activity;
	}

	private static List<Reply> comments(PostDetailActivity activity) {
		return ((CommentAdapter) ((HeaderViewListAdapter) activity.listComment.getAdapter()).getWrappedAdapter()).getList();
	}

	private static String text(PostDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePostWithItsPicturesAndFirstComments() {
		PostDetailActivity activity = open("102");
		assertEquals("开学第一天", text(activity, R.id.tv_title));
		assertEquals("新学期新气象，宿舍楼下的桂花开了。", text(activity, R.id.tv_item_content));
		assertEquals(nickname("13800000002"), text(activity, R.id.tv_item_username));
		// The post is shown with two pictures.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.lltImages)).getChildCount());
		assertEquals("全部回复（2）", text(activity, R.id.tv_reply_count));
		assertEquals("谢谢学长", comments(activity).get(0).getContent());
		assertEquals(nickname("13800000001"), comments(activity).get(0).getReplyUserName());
		assertEquals(View.GONE, activity.findViewById(R.id.llt_nopost).getVisibility());
		activity.findViewById(R.id.iv_action_right2).performClick();
		// Share text is the title, a newline, then the content.
		assertEquals("开学第一天\n新学期新气象，宿舍楼下的桂花开了。", CommunityDetailActivityTest.shared().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreCommentsLoadPageByPage() throws Exception {
		List<JsonObject> all = Stand.server().community.comments;
		int before = all.size();
		// 25 copies of the first stored comment, moved to post 201 and numbered 0 to 24 in adding
		// order. Worked paging: the first page of 20 starts with 第24条, and loading more brings the
		// total to 25 with 第0条 last; these counts hold only while post 201 has no other comments.
		for (int i = 0; i < 25; i++) {
			JsonObject comment = all.get(0).deepCopy();
			comment.addProperty("replyId", "p201-" + i);
			comment.addProperty("itemId", "201");
			comment.addProperty("content", "第" + i + "条");
			all.add(comment);
		}
		try {
			PostDetailActivity activity = open("201");
			assertEquals(20, comments(activity).size());
			assertEquals("第24条", comments(activity).get(0).getContent());
			// 上拉到底：PullRefreshLayout 交给 onLoadMore
			Field listener = PullRefreshLayout.class.getDeclaredField("listener");
			// The listener is a private field read by reflection, so renaming it in
			// PullRefreshLayout fails this test with NoSuchFieldException.
			listener.setAccessible(true);
			((PullRefreshLayout.OnRefreshListener) listener.get(activity.refreshView)).onLoadMore(activity.refreshView);
			Stand.waitFor(() -> comments(activity).size() == 25);
			assertEquals("第0条", comments(activity).get(24).getContent());
		} finally {
			all.subList(before, all.size()).clear();
		}
	}

	@Test
	public void commentThenReplyToAComment() {
		Stand.signIn("13800000001");
		PostDetailActivity activity = open("102");
		StubServer server = Stand.server();
		int before = server.community.comments.size();
		try {
			activity.findViewById(R.id.iv_comment).performClick();
			// The comment icon brings up the input bar.
			assertEquals(View.VISIBLE, activity.lltTop.getVisibility());
			activity.edtContent.setText("桂花真香");
			activity.findViewById(R.id.tx_send).performClick();
			// Sending moves the list from 2 to 3 comments, with the new one on top and the count
			// text following.
			Stand.waitFor(() -> comments(activity).size() == 3);
			assertEquals("桂花真香", comments(activity).get(0).getContent());
			assertEquals("全部回复（3）", text(activity, R.id.tv_reply_count));

			// 点别人的评论：回复他
			activity.listComment.performItemClick(null, 2, 0);
			assertEquals("@" + nickname("13800000002"), activity.edtContent.getHint().toString());
			activity.edtContent.setText("不客气");
			activity.findViewById(R.id.tx_send).performClick();
			Stand.waitFor(() -> comments(activity).size() == 4);
			assertEquals(nickname("13800000002"), comments(activity).get(0).getReplyUserName());
			// The newest stored comment is the reply, written by user 1 to user 2.
			JsonObject reply = server.community.comments.get(server.community.comments.size() - 1);
			assertEquals("2", reply.get("replyToId").getAsString());
			assertEquals("1", reply.get("userId").getAsString());
		} finally {
			server.community.comments.subList(before, server.community.comments.size()).clear();
		}
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		Stand.signIn("13800000001");
		PostDetailActivity activity = open("102");
		activity.findViewById(R.id.iv_comment).performClick();
		// Sending with an empty input shows a toast and leaves the list at its 2 comments.
		activity.findViewById(R.id.tx_send).performClick();
		assertEquals(activity.getString(R.string.activity_post_detail_comment_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(2, comments(activity).size());
	}

	@Test
	public void praiseAddsTheUsersAvatarAndCounts() {
		Stand.signIn("13800000001");
		PostDetailActivity activity = open("103");
		StubServer server = Stand.server();
		assertEquals("1", text(activity, R.id.tx_assist));
		// The avatar count is taken before the click, since the post may already show others.
		int avatars = ((LinearLayout) activity.findViewById(R.id.llt_assists)).getChildCount();
		activity.findViewById(R.id.tx_assist).performClick();
		Stand.waitFor(() -> "2".equals(text(activity, R.id.tx_assist)));
		assertTrue(server.community.assists.contains("0/103/1"));
		assertEquals(avatars + 1, ((LinearLayout) activity.findViewById(R.id.llt_assists)).getChildCount());
		// A second click takes the count back to 1 and drops the stub entry.
		activity.findViewById(R.id.tx_assist).performClick();
		Stand.waitFor(() -> "1".equals(text(activity, R.id.tx_assist)));
		assertTrue(!server.community.assists.contains("0/103/1"));
	}

	/** 右上角菜单第 3 项（举报）→ 原因列表 → 确定 */
	private static void report(PostDetailActivity activity, int reason) {
		activity.findViewById(R.id.iv_action_right).performClick();
		ListView menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.myList);
		// Item position 2 is the third menu entry.
		menu.performItemClick(null, 2, 0);
		// Read again because the reason window is now the newest popup.
		PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Reason n clicks grid position n - 1; 0 clicks none.
		if (reason > 0) {
			GridView reasons = window.getContentView().findViewById(R.id.lv_report);
			reasons.performItemClick(null, reason - 1, 0);
		}
		window.getContentView().findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void reportSendsTheChosenReasonOrMinusOne() {
		Stand.signIn("13800000002");
		PostDetailActivity activity = open("202");
		StubServer server = Stand.server();
		int before = server.community.reports.size();
		// Reason 2 clicks grid position 1 and is stored as 2, with the signed-in user 2.
		report(activity, 2);
		Stand.waitFor(() -> server.community.reports.size() == before + 1);
		Stand.waitFor(() -> activity.getString(R.string.activity_post_detail_report_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject sent = server.community.reports.get(before);
		assertEquals("202", sent.get("postId").getAsString());
		assertEquals(2, sent.get("reason").getAsInt());
		assertEquals("2", sent.get("userId").getAsString());

		// Confirming with no reason chosen sends -1.
		report(activity, 0);
		Stand.waitFor(() -> server.community.reports.size() == before + 2);
		assertEquals(-1, server.community.reports.get(before + 1).get("reason").getAsInt());
	}

	/** 用户现在的昵称（别的测试可能改过） */
	private static String nickname(String phone) {
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}
}
