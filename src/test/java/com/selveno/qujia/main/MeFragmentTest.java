/*
 * Checks the me tab for a signed-in user by hosting MeFragment alone in a plain FragmentActivity.
 * The shop menu on the left page maps each row to the screen it opens. The service row opens a
 * popup with an online-chat choice and a call choice. The second tab shows the user's own home,
 * with the nickname and article count taken from the stub server.
 */
package com.selveno.qujia.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selveno.qujia.R;
import com.selveno.qujia.Stand;
import com.selveno.qujia.cart.MyOrderActivity;
import com.selveno.qujia.my.CouponsActivity;
import com.selveno.qujia.my.RedPackageActivity;
import com.selveno.qujia.user.CollectGoodActivity;
import com.selveno.qujia.user.PersonInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * “我”标签页（登录后）：左页是商城菜单（订单、资料、收藏、优惠券、红包、客服），右页是自己的主页
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	/** 像 MainActivity 一样把“我”页放进界面 */
	private static View open() {
		Stand.signIn("13800000001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MeFragment me = new MeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commit();
		// Runs the commit at once so the fragment's view exists before the test waits on it.
		host.getSupportFragmentManager().executePendingTransactions();
		Stand.waitFor(() -> me.getView().findViewById(R.id.llt_me_left_01) != null);
		return me.getView();
	}

	private static String started() {
		return Stand.nextStarted().getComponent().getClassName();
	}

	@Test
	public void theShopMenuOpensEachScreen() {
		View me = open();
		// Pairs each menu view id with the activity it should open, and the loop clicks through
		// them in order.
		Object[][] menu = { { R.id.llt_me_left_01, MyOrderActivity.class }, { R.id.llt_into_person, PersonInfoActivity.class },
				{ R.id.llt_me_left_02, CollectGoodActivity.class }, { R.id.llt_me_left_03, CouponsActivity.class },
				{ R.id.llt_me_left_04, RedPackageActivity.class } };
		for (Object[] item : menu) {
			me.findViewById((Integer) item[0]).performClick();
			assertEquals(((Class<?>) item[1]).getName(), started());
		}
		me.findViewById(R.id.llt_me_left_05).performClick();
		// The service row opens a popup, and its content view is taken from the latest popup
		// window.
		View service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		service.findViewById(R.id.tx_online).performClick();
		assertEquals(OnlineServiceActivity.class.getName(), started());
		// The popup is opened again before the call row is clicked.
		me.findViewById(R.id.llt_me_left_05).performClick();
		service.findViewById(R.id.rlt_call).performClick();
		Intent call = Stand.nextStarted();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		// The call is a VIEW intent on a tel: URI built from the service-center number string.
		assertEquals("tel:" + me.getContext().getString(R.string.activity_service_center_tel), call.getDataString());
	}

	@Test
	public void theSecondTabIsMyOwnHome() {
		View me = open();
		me.findViewById(R.id.rbtn_me_2).performClick();
		// The home page loads asynchronously, so the test waits until the username view exists and
		// is not empty.
		Stand.waitFor(() -> me.findViewById(R.id.tv_username) != null && ((TextView) me.findViewById(R.id.tv_username)).length() > 0);
		assertEquals(Stand.server().account.user("13800000001").get("nickname").getAsString(),
				((TextView) me.findViewById(R.id.tv_username)).getText().toString());
		// The follow button is hidden on the user's own home.
		assertEquals(View.INVISIBLE, me.findViewById(R.id.iv_community_add).getVisibility());
		// The expected count comes from the server's article list, so the label reads "动态"
		// followed by that number.
		int articles = Stand.server().community.articlesOf("1", "1").size();
		Stand.waitFor(() -> ((TextView) me.findViewById(R.id.rbtn_user_community_1)).getText().toString().equals("动态 " + articles));
	}
}
