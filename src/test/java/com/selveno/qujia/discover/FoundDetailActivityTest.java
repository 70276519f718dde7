/*
 * Robolectric tests for the found detail screen, loaded from the stub server. Found 1 is shown to
 * the second user with its author, text, comment count, like state and add button. The 早餐 tag, the
 * comment entry and share each start an intent that is checked. An unknown id must end in the
 * refresh layout's error text with no author filled in.
 */
package com.selveno.qujia.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selveno.pull.PullRefreshLayout;
import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.community.CommunityDetailActivityTest;
import com.selveno.qujia.msg.CommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 发现详情：图片与标签、作者、喜欢，标签打开标签图片，评论
 */
@RunWith(RobolectricTestRunner.class)
public class FoundDetailActivityTest {

	private static FoundDetailActivity open(String foundId) {
		// The stub server is fetched before the activity is built, since loading starts during
		// setup().
		Stand.server();
		return Robolectric.buildActivity(FoundDetailActivity.class, new Intent().putExtra("foundId", foundId)).setup().get();
	}

	@Test
	public void showsTheFoundAndItsTagsLeadOn() {
		Stand.signIn("13800000002");
		FoundDetailActivity activity = open("1");
		// The name is filled only from the reply, so a non-empty name marks the load as done.
		Stand.waitFor(() -> activity.tvUsername.getText().length() > 0);
		assertEquals(nickname("13800000001"), activity.tvUsername.getText().toString());
		assertEquals("周末的早餐，配上新买的杯子。", activity.tvContent.getText().toString());
		assertEquals("1", activity.tvComment.getText().toString());
		assertTrue(activity.ivLike.isSelected());
		assertEquals(View.VISIBLE, activity.ivAdd.getVisibility());

		TextView tag = null;
		// Keeps the last child TextView whose text is 早餐; tag stays null if no child matches.
		for (int i = 0; i < activity.tagsView.getChildCount(); i++) {
			View child = activity.tagsView.getChildAt(i);
			tag = child instanceof TextView && "早餐".equals(((TextView) child).getText().toString()) ? (TextView) child : tag;
		}
		tag.performClick();
		Intent tagged = Stand.nextStarted();
		assertEquals(TagImageGridActivity.class.getName(), tagged.getComponent().getClassName());
		assertEquals("早餐", tagged.getStringExtra("key"));

		activity.findViewById(R.id.lbtn_comment).performClick();
		Intent comments = Stand.nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("foundId"));
		activity.findViewById(R.id.lbtn_share).performClick();
		// The share text includes the found's content.
		assertTrue(CommunityDetailActivityTest.shared().getStringExtra(Intent.EXTRA_TEXT).contains("周末的早餐，配上新买的杯子。"));
	}

	@Test
	public void anUnknownFoundShowsTheErrorState() {
		FoundDetailActivity activity = open("404");
		// stateText may return null before the state layer shows text, hence the null check before
		// startsWith.
		Stand.waitFor(() -> stateText(activity.refreshView) != null && stateText(activity.refreshView).startsWith("数据异常"));
		// With the error, no author was ever filled in.
		assertEquals(0, activity.tvUsername.getText().length());
	}

	/** 状态层上显示着的文字（加载中、暂无数据、数据异常…），没有时为 null */
	private static String stateText(PullRefreshLayout layout) {
		// Returns the first visible TextView among the state layout's direct children; nested
		// views are not searched.
		ViewGroup state = layout.getStateLayout();
		for (int i = 0; i < state.getChildCount(); i++) {
			View child = state.getChildAt(i);
			if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				return ((TextView) child).getText().toString();
			}
		}
		return null;
	}

	/** 用户现在的昵称（别的测试可能改过） */
	private static String nickname(String phone) {
		// Looks the account up by phone on the stub server and returns its current nickname.
		return Stand.server().account.user(phone).get("nickname").getAsString();
	}
}
