/*
 * Robolectric tests for the special detail screen, each opened by specialId against the stub
 * server and held until its result field is set. They check the header texts, the HTML body in the
 * web view, the recommended goods pager and its link to goods detail, and the share text. They
 * also check that like and praise add and remove the user's key on the server, and the extras
 * given to the comment screen.
 */
package com.selveno.qujia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.msg.CommentActivity;
import com.selveno.qujia.shop.GoodDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stub.server.StubServer;

/**
 * 专题详情：HTML 正文、推荐商品、喜欢、赞、评论入口
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialDetailActivityTest {

	private static SpecialDetailActivity open(String specialId) {
		// The stub server is fetched before the activity is built, since loading starts during
		// setup().
		Stand.server();
		SpecialDetailActivity activity = Robolectric.buildActivity(SpecialDetailActivity.class,
				new Intent().putExtra("specialId", specialId)).setup().get();
		// The views read by the tests are filled from the reply, so a non-null result marks the
		// load as done.
		Stand.waitFor(() -> activity.result != null);
		return activity;
	}

	private static String text(SpecialDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheArticleAndOpensARecommendedGoods() {
		SpecialDetailActivity activity = open("1");
		assertEquals("秋日家居好物", text(activity, R.id.tx_title));
		// The expected nickname is read from the server at run time, because it can differ from
		// the seed data.
		assertEquals(nickname("13800000001"), text(activity, R.id.tx_user_name));
		assertEquals("88℃", text(activity, R.id.tx_hot));
		assertTrue(text(activity, R.id.tx_time).startsWith("发表于2025-"));
		// The body goes through loadDataWithBaseURL, so the check searches the data of the last
		// such call.
		assertTrue(Shadows.shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("一只好杯子"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llt_for_recommand).getVisibility());
		// Special 1 has two recommended goods; special 2 has none and the row is GONE.
		assertEquals(2, activity.viewPager.getAdapter().getCount());
		activity.findViewById(R.id.lbtn_share).performClick();
		// The share intent that was started carries the special's title as its text.
		assertEquals("秋日家居好物", CommunityDetailActivityTest.shared().getStringExtra(Intent.EXTRA_TEXT));

		// Page 0 of the pager links to goods 1.
		activity.viewPager.getChildAt(0).performClick();
		Intent goods = Stand.nextStarted();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goodId"));
	}

	@Test
	public void withoutRecommendsThePagerIsHidden() {
		SpecialDetailActivity activity = open("2");
		assertEquals(View.GONE, activity.findViewById(R.id.llt_for_recommand).getVisibility());
	}

	@Test
	public void likeAndPraiseToggleOnTheServer() {
		// As this user, special 1 already counts as liked, so the heart starts selected.
		Stand.signIn("13800000002");
		SpecialDetailActivity activity = open("1");
		StubServer server = Stand.server();
		assertTrue(activity.ivLike.isSelected());
		activity.findViewById(R.id.lbtn_like).performClick();
		Stand.waitFor(() -> !activity.ivLike.isSelected());
		// Unliking removes the key 1/1/2 from the server's like set, and liking again puts it
		// back.
		assertFalse(server.community.likes.contains("1/1/2"));
		activity.findViewById(R.id.lbtn_like).performClick();
		Stand.waitFor(activity.ivLike::isSelected);
		assertTrue(server.community.likes.contains("1/1/2"));

		// Praise starts unselected and toggles the same key in the assists set, with the icon
		// following each reply.
		activity.findViewById(R.id.lbtn_praise).performClick();
		Stand.waitFor(activity.ivGood::isSelected);
		assertTrue(server.community.assists.contains("1/1/2"));
		activity.findViewById(R.id.lbtn_praise).performClick();
		Stand.waitFor(() -> !activity.ivGood.isSelected());
		assertFalse(server.community.assists.contains("1/1/2"));
	}

	@Test
	public void commentsOpenForTheSpecialAndItsAuthor() {
		SpecialDetailActivity activity = open("1");
		activity.findViewById(R.id.lbtn_comment).performClick();
		Intent comments = Stand.nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The specialId and userId extras carry the special's id and the author whose nickname the
		// header shows.
		assertEquals(2, comments.getIntExtra("type", 0));
		assertEquals("1", comments.getStringExtra("specialId"));
		assertEquals("1", comments.getStringExtra("userId"));
	}

	/** 用户现在的昵称（别的测试可能改过） */
	private static String nickname(String phone) {
		// Looks the account up by phone on the stub server and returns its current nickname.
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}
}
