/*
 * Tests the community detail screen on the stub's communities 27 and 28. open builds the screen
 * and waits for lvDetail to get its adapter and more than one child, child 0 being the community
 * header. ids unwraps the post adapter from under the header adapter, and firstRow finds a view in
 * the first post row after the headers; the latest and essence lists are both read this way.
 */
package com.selveno.qujia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.common.adapter.CommunityDetailAdapter;
import com.selveno.qujia.common.model.Post;
import com.selveno.qujia.shop.Gestures;
import com.selveno.qujia.user.LoginRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/**
 * 社区详情：最新 / 精华帖子，喜欢、赞、关注作者、写帖子、分享
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {

	private static CommunityDetailActivity open(String communityId) {
		// Its return value is unused; the call is made before the screen is built.
		Stand.server();
		CommunityDetailActivity activity = Robolectric.buildActivity(CommunityDetailActivity.class,
				new Intent().putExtra("communityId", communityId)).setup().get();
		Stand.waitFor(() -> activity.lvDetail.getAdapter() != null && activity.lvDetail.getChildCount() > 1);
		return activity;
	}

	private static List<String> ids(ListView list) {
		// A ListView with headers wraps its adapter in HeaderViewListAdapter, so the cast holds
		// only while the list has a header or footer.
		List<String> ids = new ArrayList<>();
		((CommunityDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList()
				.forEach(post -> ids.add(post.getPostId()));
		return ids;
	}

	/** 最新列表第一行里的控件 */
	private static View firstRow(CommunityDetailActivity activity, int id) {
		// The index equals the header count, so the headers are skipped whatever their number.
		return activity.lvDetail.getChildAt(activity.lvDetail.getHeaderViewsCount()).findViewById(id);
	}

	@Test
	public void latestPostsComeNewestFirstUnderTheCommunityHeader() {
		CommunityDetailActivity activity = open("27");
		// Newest first: post ids fall from 104 to 101.
		assertEquals(List.of("104", "103", "102", "101"), ids(activity.lvDetail));
		assertEquals("校园", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("校园社区规则", ((TextView) activity.findViewById(R.id.tx_rules)).getText().toString());
		assertEquals("匿名用户", ((TextView) firstRow(activity, R.id.tv_item_username)).getText().toString());

		firstRow(activity, R.id.lbtn_comment).performClick();
		Intent detail = Stand.nextStarted();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("104", detail.getStringExtra("postId"));
	}

	@Test
	public void pullingUpLoadsTheNextTenPosts() {
		Map<String, JsonObject> posts = Stand.server().community.posts;
		JsonObject seed = posts.get("101");
		// Ten copies of post 101, each i time units older, so old1 is the newest copy. Worked
		// paging: 14 posts give a first page of 104, 103, 102, 101 and old1 to old6, and pulling
		// up loads old7 to old10.
		for (int i = 1; i <= 10; i++) {
			JsonObject post = seed.deepCopy();
			post.addProperty("postId", "old" + i);
			post.addProperty("time", seed.get("time").getAsLong() - i);
			posts.put("old" + i, post);
		}
		try {
			CommunityDetailActivity activity = open("27");
			assertEquals(10, ids(activity.lvDetail).size());
			Gestures.pullUp(activity.refreshView, activity.lvDetail);
			Stand.waitFor(() -> ids(activity.lvDetail).size() == 14);
			assertEquals(List.of("old7", "old8", "old9", "old10"), ids(activity.lvDetail).subList(10, 14));
		} finally {
			// Removing from keySet removes the seeded posts from the stub map, even when the test
			// fails.
			posts.keySet().removeIf(id -> id.startsWith("old"));
		}
	}

	@Test
	public void essenceTabListsOnlyEssencePosts() {
		CommunityDetailActivity activity = open("27");
		activity.findViewById(R.id.rbtn_essence).performClick();
		Stand.waitFor(() -> activity.lvEssence.getAdapter() != null);
		assertEquals(List.of("103", "101"), ids(activity.lvEssence));
		// The essence tab also moves the pager to page 1.
		assertEquals(1, activity.viewpage.getCurrentItem());
	}

	/** 最新和精华两页各有自己的社区头部 */
	@Test
	public void bothTabsShowTheCommunityHeaderInTheirOwnList() {
		CommunityDetailActivity activity = open("27");
		activity.findViewById(R.id.rbtn_essence).performClick();
		Stand.waitFor(() -> activity.lvEssence.getAdapter() != null && activity.lvEssence.getChildCount() > 1);
		View essence = activity.lvEssence.getChildAt(0);
		assertEquals("校园", ((TextView) essence.findViewById(R.id.tv_name)).getText().toString());
		// Each list's child 0 must be a header belonging to that list itself, so the two lists do
		// not share one header view.
		assertSame(activity.lvEssence, essence.getParent());
		assertSame(activity.lvDetail, activity.lvDetail.getChildAt(0).getParent());
	}

	@Test
	public void likeAndPraiseAreSavedAndShown() {
		Stand.signIn("13800000001");
		CommunityDetailActivity activity = open("27");
		StubServer server = Stand.server();

		firstRow(activity, R.id.lbtn_like).performClick();
		Stand.waitFor(() -> firstRow(activity, R.id.iv_like).isSelected());
		// The second click on the same row removes the entry the first one stored; praise below
		// works the same way.
		assertTrue(server.community.likes.contains("0/104/1"));
		firstRow(activity, R.id.lbtn_like).performClick();
		Stand.waitFor(() -> !firstRow(activity, R.id.iv_like).isSelected());
		assertFalse(server.community.likes.contains("0/104/1"));

		firstRow(activity, R.id.lbtn_praise).performClick();
		Stand.waitFor(() -> firstRow(activity, R.id.iv_good).isSelected());
		assertTrue(server.community.assists.contains("0/104/1"));
		firstRow(activity, R.id.lbtn_praise).performClick();
		Stand.waitFor(() -> !firstRow(activity, R.id.iv_good).isSelected());
		assertFalse(server.community.assists.contains("0/104/1"));
	}

	@Test
	public void followTheAuthorAndUnfollow() {
		Stand.signIn("13800000001");
		CommunityDetailActivity activity = open("28");
		StubServer server = Stand.server();
		firstRow(activity, R.id.iv_add).performClick();
		// The row's Post sits in the follow icon's tag, and its attention flag is what the wait
		// reads.
		Stand.waitFor(() -> ((Post) firstRow(activity, R.id.iv_add).getTag()).isAttention());
		assertTrue(server.account.follows("1", "2"));
		firstRow(activity, R.id.iv_add).performClick();
		Stand.waitFor(() -> !((Post) firstRow(activity, R.id.iv_add).getTag()).isAttention());
		assertFalse(server.account.follows("1", "2"));
	}

	@Test
	public void writingAPostNeedsALoginThenOpensTheEditorForThisCommunity() {
		CommunityDetailActivity guest = open("28");
		// Without a sign-in the publish icon starts LoginRegistActivity instead of the editor.
		guest.findViewById(R.id.iv_publish).performClick();
		assertEquals(LoginRegistActivity.class.getName(), Stand.nextStarted().getComponent().getClassName());

		Stand.signIn("13800000001");
		CommunityDetailActivity member = open("28");
		member.findViewById(R.id.iv_publish).performClick();
		Intent publish = Stand.nextStarted();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("28", publish.getStringExtra("communityId"));
	}

	@Test
	public void shareHandsThePostToTheSystemChooser() {
		CommunityDetailActivity activity = open("28");
		firstRow(activity, R.id.lbtn_share).performClick();
		Intent send = shared();
		assertEquals("周末开黑", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("周六晚上八点"));
	}

	/** 界面交给系统分享选择的 ACTION_SEND（其他界面的分享测试也用它） */
	public static Intent shared() {
		// Consumes the next started Intent, so it must follow the share click directly; the
		// ACTION_SEND sits inside the chooser's EXTRA_INTENT.
		Intent chooser = Stand.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}
}
