/*
 * Tests the message screen's two lists, replies to the signed-in user and likes of their content,
 * against the stub server. open signs in user 1, raises the stored hasNews flag, builds the screen
 * and waits for the reply list's adapter. items unwraps either list to its MsgReplyAdapter or
 * MsgGoodAdapter data. Rows are located by content with indexOf, click performs an item click and
 * returns the next started intent, and assertNewestFirst checks time order. One test follows
 * replies into posts, founds and specials and answers one; the other follows likes and a liker's
 * avatar.
 */
package com.selveno.qujia.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.MsgGoodAdapter;
import com.selveno.qujia.common.adapter.MsgReplyAdapter;
import com.selveno.qujia.common.model.MsgReply;
import com.selveno.qujia.community.PostDetailActivity;
import com.selveno.qujia.community.SpecialDetailActivity;
import com.selveno.qujia.discover.FoundDetailActivity;
import com.selveno.qujia.user.UserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * 消息（右上角菜单“消息”，不带参数）：回复我的、赞我的，新的在前；点一条打开它的内容并可回复；点头像打开对方主页
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	private static MessageActivity open() {
		Stand.signIn("13800000001");
		// The flag is set before opening, so the test can check that the screen clears it.
		LConfigUtils.setBoolean(RuntimeEnvironment.getApplication(), "userconfig_1.hasNews", true);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		Stand.waitFor(() -> activity.lvReply.getAdapter() != null);
		return activity;
	}

	private static List<MsgReply> items(ListView list) {
		Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The reply list uses MsgReplyAdapter and the likes list MsgGoodAdapter; any other adapter
		// fails the cast.
		return adapter instanceof MsgReplyAdapter ? ((MsgReplyAdapter) adapter).getList() : ((MsgGoodAdapter) adapter).getList();
	}

	/** 内容为 content 的那一条的位置（别的测试可能加了消息，不按固定位置找） */
	private static int indexOf(List<MsgReply> items, String content) {
		for (int i = 0; i < items.size(); i++) {
			if (content.equals(items.get(i).getContent())) {
				return i;
			}
		}
		// A missing message fails the test and names the content it looked for.
		throw new AssertionError("no message " + content);
	}

	/** 点第 i 条，返回打开的界面 */
	private static Intent click(ListView list, int i) {
		// The view is passed as null, with position and id both i.
		list.performItemClick(null, i, i);
		return Stand.nextStarted();
	}

	private static void assertNewestFirst(List<MsgReply> items) {
		for (int i = 1; i < items.size(); i++) {
			// Times must not increase down the list; equal neighbours pass.
			assertTrue(items.get(i - 1).getTime() >= items.get(i).getTime());
		}
	}

	@Test
	public void repliesToMeOpenTheirItemAndAnswerTheReply() {
		MessageActivity activity = open();
		// Opening the screen has cleared user 1's hasNews flag.
		assertFalse(LConfigUtils.getBoolean(activity, "userconfig_1.hasNews"));
		List<MsgReply> replies = items(activity.lvReply);
		assertNewestFirst(replies);
		// The child at the message's index is read as that row's view; its name must be the
		// replier's current nickname.
		TextView name = activity.lvReply.getChildAt(indexOf(replies, "杯子好看！")).findViewById(R.id.tx_name);
		assertEquals(nickname("13800000002"), name.getText().toString());

		Intent post = click(activity.lvReply, indexOf(replies, "谢谢学长"));
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("102", post.getStringExtra("postId"));
		// The reply travels as a Serializable extra; replyId "2" is the comment answered below.
		assertEquals("2", ((MsgReply) post.getSerializableExtra("reply")).getReplyId());
		Intent found = click(activity.lvReply, indexOf(replies, "杯子好看！"));
		assertEquals(CommentActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("1", found.getStringExtra("foundId"));

		// 帖子的回复：打开帖子，回复框已 @ 对方，发出的是对那条评论的回复
		List<JsonObject> comments = Stand.server().community.comments;
		// before marks where the new comment will be appended; finally truncates back to it.
		int before = comments.size();
		try {
			PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, post).setup().get();
			// tv_reply_count appearing is taken as the sign that the post detail has loaded.
			Stand.waitFor(() -> detail.findViewById(R.id.tv_reply_count) != null);
			EditText input = detail.findViewById(R.id.edt_content);
			assertEquals("@" + nickname("13800000002"), input.getHint().toString());
			input.setText("不客气");
			detail.findViewById(R.id.tx_send).performClick();
			Stand.waitFor(() -> comments.size() == before + 1);
			// A reply under a post is stored with type 0, whereas a reply under a special comment
			// was stored with type 1.
			assertEquals(0, comments.get(before).get("type").getAsInt());
			assertEquals("2", comments.get(before).get("replyToId").getAsString());
		} finally {
			comments.subList(before, comments.size()).clear();
		}
		// A reply on a special opens CommentActivity with type 2.
		Intent special = click(activity.lvReply, indexOf(replies, "卫衣已下单"));
		assertEquals(CommentActivity.class.getName(), special.getComponent().getClassName());
		assertEquals(2, special.getIntExtra("type", 0));
	}

	@Test
	public void likesOfMyContentOpenTheLikedItemOrTheLiker() {
		MessageActivity activity = open();
		// rbtn_msg_3 switches to the likes list, whose adapter arrives asynchronously.
		activity.findViewById(R.id.rbtn_msg_3).performClick();
		Stand.waitFor(() -> activity.lvGood.getAdapter() != null);
		List<MsgReply> likes = items(activity.lvGood);
		assertNewestFirst(likes);
		// Looked up once so the same index serves both the row click and the avatar click.
		int found = indexOf(likes, "周末的早餐，配上新买的杯子。");

		Intent post = click(activity.lvGood, indexOf(likes, "图书馆的好去处"));
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("103", post.getStringExtra("postId"));
		// Unlike a reply message, a liked post opens without a "reply" extra.
		assertFalse(post.hasExtra("reply"));
		Intent special = click(activity.lvGood, indexOf(likes, "秋日家居好物"));
		assertEquals(SpecialDetailActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("1", special.getStringExtra("specialId"));
		assertEquals(FoundDetailActivity.class.getName(), click(activity.lvGood, found).getComponent().getClassName());

		// The avatar inside the row opens the liker's home instead of the liked item.
		activity.lvGood.getChildAt(found).findViewById(R.id.iv_head).performClick();
		Intent home = Stand.nextStarted();
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("2", home.getStringExtra("userId"));
	}

	/** 用户现在的昵称（别的测试可能改过） */
	private static String nickname(String phone) {
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}
}
