/*
 * Shows the detail of one found post and lets the user like it, assist it, follow its author,
 * comment on it or share it. A pull-down refresh posts the detail request, and replies come back
 * through success, dataFailure and failure, each of which matches on the request URI. A detail
 * reply stores foundInfo and binds it to the views in setFoundDetail. A toggle reply passes the
 * inverted current flag to sendReceiverMsg, and onStatusChange writes incoming status changes into
 * foundInfo and the buttons. foundInfo stays null until a detail reply with a non-empty list
 * arrives, and isInit records whether any detail load has succeeded.
 */
package com.selveno.qujia.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.bdlibrary.annotation.bundle.BundleType;
import com.selveno.bdlibrary.annotation.bundle.BundleValue;
import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.base.LoginMonitorActivity;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.model.FoundInfo;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.FoundListResult;
import com.selveno.qujia.common.views.CircleImageView;
import com.example.TagImageView.tagview.TagInfo;
import com.example.TagImageView.tagview.TagsView;
import com.lidroid.xutils.annotation.ContentView;
import com.lidroid.xutils.annotation.ViewInject;
import com.lidroid.xutils.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@ContentView(R.layout.activity_found_detail)
public class FoundDetailActivity extends LoginMonitorActivity {

	/**
	 * Set in initCreateValue from the "foundId" extra. It is sent with the detail request and
	 * compared with the operateId of status changes.
	 */
	@BundleValue(type = BundleType.STRING)
	private String foundId;
	@ViewInject(R.id.refreshView)
	PullRefreshLayout refreshView;
	@ViewInject(R.id.tagImage)
	TagsView tagsView;
	@ViewInject(R.id.cirHead)
	CircleImageView ivHead;
	@ViewInject(R.id.iv_like)
	ImageView ivLike;
	@ViewInject(R.id.iv_good)
	ImageView ivGood;
	@ViewInject(R.id.iv_add)
	ImageView ivAdd;
	@ViewInject(R.id.iv_package)
	TextView tvPackage;
	@ViewInject(R.id.tv_username)
	TextView tvUsername;
	@ViewInject(R.id.tv_content)
	TextView tvContent;
	@ViewInject(R.id.tv_item_hot)
	TextView tvHot;
	@ViewInject(R.id.tv_item_comment)
	TextView tvComment;
	@ViewInject(R.id.tv_item_level)
	TextView tvGrade;

	/**
	 * Replaced on each successful detail reply; null before the first one.
	 */
	private FoundInfo foundInfo;

	/**
	 * Null when no user is logged in. onReload re-reads it, so like and follow state match the
	 * current user after a login.
	 */
	private UserInfo userInfo;

	private DisplayImageOptions headOption;
	private DisplayImageOptions imageOption;

	/**
	 * Request code for the comment screen; its reply is handled in onActivityResult.
	 */
	private final int COMMENT_REQUEST = 1;

	/**
	 * Once a detail load has succeeded, later failures only end the refresh and keep the shown
	 * content instead of replacing it with an error page.
	 */
	private boolean isInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userInfo = ApplicationContext.getUserInfo(mContext);
		headOption = ImageLoaderConfig
				.getOptions(R.drawable.icon_user_default_head);
		imageOption = ApplicationContext.options;

		((TextView) findViewById(R.id.iv_action_left))
				.setText(R.string.activity_found_detail_title);

		// A pull-down refetches the whole detail through getFoundDetail.
		refreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				getFoundDetail();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {

			}
		});

		tagsView.setImageScale(ImageView.ScaleType.FIT_CENTER);

		// Shows the loading state, then starts the first refresh, which issues the first detail
		// request.
		refreshView.show(RefreshState.LOADING);

		refreshView.doRefresh();

	}

	@Override
	public void initCreateValue() {
		super.initCreateValue();
		// Both checks are needed because getExtras can return null. When the key is absent,
		// foundId keeps its earlier value.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("foundId")) {
			foundId = getIntent().getExtras().getString("foundId");
		}
	}

	private void setFoundDetail() {

		tvUsername.setText(foundInfo.getUsername());

		// Only the first image of the post is shown, together with that image's tag points.
		if (foundInfo.getImages() != null && foundInfo.getImages().size() > 0) {
			// The back image's tag holds the URL loaded last. If a refresh returns the same URL,
			// the tag matches, displayImage is skipped and the image does not flicker, while the
			// tags below are still re-applied.
			Object tag = tagsView.getBackImage().getTag();
			if (tag == null
					|| !foundInfo.getImages().get(0).getImage()
							.equals(tag)) {
				ImageLoader.getInstance().displayImage(
						foundInfo.getImages() != null
								&& foundInfo.getImages().size() > 0 ? foundInfo
								.getImages().get(0).getImage() : "",
						tagsView.getBackImage(), imageOption);
			}
			tagsView.getBackImage().setTag(
					foundInfo.getImages().get(0).getImage());
			tagsView.setTagInfoModels(foundInfo.getImages().get(0).getPoint());
		} else {
			// A post with no images shows the default drawable.
			tagsView.getBackImage().setImageResource(
					R.drawable.img_default_image);
		}

		// The avatar is loaded when the view has no tag, or when the tag's head URL is non-null
		// and differs from the new one.
		Object tag = ivHead.getTag();
		if (tag == null
				|| (((FoundInfo) tag).getUserHead() != null && !((FoundInfo) tag)
						.getUserHead().equals(foundInfo.getUserHead()))) {
			ImageLoader.getInstance().displayImage(foundInfo.getUserHead(),
					ivHead, headOption);
		}

		tvPackage.setVisibility(View.GONE);
		ivLike.setSelected(foundInfo.isIsLike());
		ivGood.setSelected(foundInfo.isIsAssist());

		// The follow button is hidden on the user's own post. On other posts it shows only while
		// the author is not yet followed.
		if ((userInfo != null && userInfo.getUserId().equals(
				foundInfo.getUserId()))) {
			ivAdd.setVisibility(View.INVISIBLE);
		} else {
			ivAdd.setVisibility(foundInfo.isIsAttention() ? View.INVISIBLE
					: View.VISIBLE);
		}

		tvContent.setText(foundInfo.getDes());
		tvHot.setText(foundInfo.getHot() + "");
		// Counts above 99 are capped for display: 120 shows "99+", 42 shows "42".
		tvComment.setText(foundInfo.getCommentCount() > 99 ? "99+" : foundInfo
				.getCommentCount() + "");
		tvGrade.setText("Level " + foundInfo.getUserGrade());
		// A sex value of 1 puts the grade badge in its selected state, so the badge takes its
		// alternate style.
		tvGrade.setSelected(foundInfo.getUserSex() == 1 ? true : false);

		// Tapping a tag opens the tag image screen, keyed by the tag's bname.
		tagsView.setTagListener(new TagsView.TagClickListener() {

			@Override
			public void onTagClicked(View view, TagInfo tagInfo) {
				Bundle bundle = new Bundle();
				bundle.putString("key", tagInfo.bname);
				ApplicationContext.showTagImage(view.getContext(), bundle);
			}
		});
		// Clicks on the tag image reach delayClick's tagImage case, which calls setVisiable.
		tagsView.setOnClickListener(this);
	}

	private void getFoundDetail() {
		// NormalHandler parses the reply into a FoundListResult. BaseNetHandler routes the outcome
		// to this activity's success, dataFailure or failure, which identify the request by its
		// URI.
		BaseHandler parseHandler = new NormalHandler(FoundListResult.class);
		parseHandler
				.setHandler(new BaseNetHandler(
						this,
						"http://www.api-server.example/api/found/getFoundDetail.api"));
		// An anonymous user sends an empty user id, so the detail still loads without a login.
		HttpUtils_2.post(mContext,
				"http://www.api-server.example/api/found/getFoundDetail.api",
				Params.getFoundDetail(userInfo == null ? "" : userInfo
						.getUserId(), foundId), parseHandler);
	}

	/**
	 * Sends 0 to clear the like and 1 to set it, so when isLike is true the request sends 0.
	 * foundInfo itself is not changed here; it changes when onStatusChange receives the status.
	 * The caller checks that userInfo is non-null first.
	 */
	private void foundLike() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.api-server.example/api/found/foundLike.api"));
		HttpUtils_2.post(mContext,
				"http://www.api-server.example/api/found/foundLike.api",
				Params.foundLike(userInfo.getUserId(), foundInfo.getFoundId(),
						foundInfo.isIsLike() ? 0 : 1), parseHandler);
	}

	/**
	 * Toggles the assist flag the same way foundLike toggles the like flag: 0 clears, 1 sets.
	 */
	private void foundAssist() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.api-server.example/api/found/foundAssist.api"));
		HttpUtils_2.post(mContext,
				"http://www.api-server.example/api/found/foundAssist.api", Params
						.foundAssist(userInfo.getUserId(),
								foundInfo.getFoundId(),
								foundInfo.isIsAssist() ? 0 : 1), parseHandler);
	}

	/**
	 * Follows or unfollows the post's author: 1 when not following yet, 0 otherwise.
	 */
	private void addAttention() {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.api-server.example/api/user/userAttention.api"));
		HttpUtils_2
				.post(mContext,
						"http://www.api-server.example/api/user/userAttention.api",
						Params.userAttention(userInfo.getUserId(),
								foundInfo.getUserId(),
								foundInfo.isIsAttention() ? 0 : 1), parseHandler);
	}

	/**
	 * Bound by the xUtils OnClick annotation to these ids and passed to the inherited onClick. The
	 * per-id handling is in delayClick.
	 */
	@OnClick({ R.id.iv_action_left, R.id.iv_action_right, R.id.lbtn_share,
			R.id.lbtn_praise, R.id.lbtn_comment, R.id.lbtn_like,
			R.id.iv_add,R.id.cirHead })
	public void OnClick(View view) {
		super.onClick(view);
	}

	@Override
	public void delayClick(View view) {
		super.delayClick(view);
		switch (view.getId()) {
		case R.id.iv_action_left:
			finish();
			break;
		case R.id.iv_action_right:
			clickListener.onClick(view);
			break;
		case R.id.iv_add:
			// A user who is not logged in goes to the pre-login screen, and no request is sent.
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}
			addAttention();
			break;
		case R.id.lbtn_comment:
			// Type 1 marks the comment screen as being for a found post. It opens with
			// COMMENT_REQUEST so the new count can come back.
			Bundle cbundle = new Bundle();
			cbundle.putInt("type", 1);
			cbundle.putString("foundId", foundInfo.getFoundId());
			cbundle.putString("userId", foundInfo.getUserId());
			ApplicationContext.showComment(view.getContext(), cbundle,
					COMMENT_REQUEST);
			break;
		case R.id.lbtn_share:
			// Type 0 with the whole serialized FoundInfo tells the share screen what to share.
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putSerializable("object", foundInfo);
			ApplicationContext.showShare(mContext, bundle);
			break;
		case R.id.lbtn_like:
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}
			foundLike();
			break;
		case R.id.lbtn_praise:
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}
			foundAssist();
			break;
		case R.id.cirHead:
			Bundle hbundle = new Bundle();
			hbundle.putString("userId", foundInfo.getUserId());
			ApplicationContext.showUserHome(mContext, hbundle);
			break;
		// Reached through the listener set on tagsView in setFoundDetail.
		case R.id.tagImage:
			((TagsView) view).setVisiable();
			break;
		}
	}

	@Override
	public void onReload() {
		super.onReload();
		// Re-reads the user before refreshing, so the detail is refetched with the current user
		// id.
		userInfo = ApplicationContext.getUserInfo(mContext);
		refreshView.doRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case COMMENT_REQUEST:
				// -1 is the default when the "count" extra is missing; such a reply, or one that
				// arrives before the detail has loaded, is ignored.
				int count = data.getIntExtra("count", -1);
				if (count != -1 && foundInfo != null) {
					foundInfo.setCommentCount(count);
					tvComment.setText(count + "");
				}
				break;
			}
		}
	}

	@Override
	public boolean success(String requestURI, Object data) {
		// For every request the parsed result sits at index 1.
		final Object[] result = (Object[]) data;

		if ("http://www.api-server.example/api/found/getFoundDetail.api"
				.equals(requestURI)) {
			// Any detail reply ends the refresh and marks the screen initialized, even when the
			// list is empty.
			refreshView.refreshFinish(PullRefreshLayout.SUCCEED);
			refreshView.setMode(PullMode.PULL_DOWN);
			refreshView.show(RefreshState.NORMAL);
			isInit = true;

			FoundListResult bean = (FoundListResult) result[1];
			// An empty list means the post could not be returned, so the error state is shown.
			if (bean.getList().size() > 0) {
				foundInfo = bean.getList().get(0);
				setFoundDetail();
			} else {
				refreshView.show(RefreshState.ERROR);
			}
		} else if ("http://www.api-server.example/api/found/foundAssist.api"
				.equals(requestURI)) {
			// foundInfo still holds the flag from before the request, so the inverted value is the
			// new state: if isAssist was false, 1 is sent.
			boolean isAssist = foundInfo.isIsAssist();
			sendReceiverMsg(OperateType.FOUND_ASSIST, foundId, isAssist ? 0 : 1);
		} else if ("http://www.api-server.example/api/found/foundLike.api"
				.equals(requestURI)) {
			boolean isLike = foundInfo.isIsLike();
			sendReceiverMsg(OperateType.FOUND_LIKE, foundId, isLike ? 0 : 1);
		} else if ("http://www.api-server.example/api/user/userAttention.api"
				.equals(requestURI)) {
			boolean isAttention = foundInfo.isIsAttention();
			// The toast is chosen by the flag from before the request, so it reports the follow or
			// unfollow that was just done.
			ToastUtils.show(mContext, isAttention ? R.string.fragment_found_attention_fail
					: R.string.fragment_found_attention_success);
			sendReceiverMsg(OperateType.USER_ATTENTION, foundInfo.getUserId(),
					isAttention ? 0 : 1);
		}
		return super.success(requestURI, data);
	}

	@Override
	public boolean dataFailure(String requestURI, Object data) {
		// For a data failure, index 1 holds the server's message string, which may be empty.
		final Object[] result = (Object[]) data;

		if ("http://www.api-server.example/api/found/getFoundDetail.api"
				.equals(requestURI)) {
			if (!TextUtils.isEmpty((String) result[1])) {
				ToastUtils.show(mContext, (String) result[1]);
			}
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			// Before the first success there is no content, so the error page with the message
			// takes its place.
			if (!isInit) {
				refreshView.setMode(PullMode.PULL_DOWN);
				refreshView.showError((String) result[1]);
			}
		}
		return super.dataFailure(requestURI, data);
	}

	@Override
	public boolean failure(String requestURI, Object data) {
		if ("http://www.api-server.example/api/found/getFoundDetail.api"
				.equals(requestURI)) {
			// A transport failure carries no message, so only the generic fail state is shown, and
			// only before the first success.
			refreshView.refreshFinish(PullRefreshLayout.FAIL);
			if (!isInit) {
				refreshView.setMode(PullMode.PULL_DOWN);
				refreshView.show(RefreshState.FAIL);
			}
		}
		return super.failure(requestURI, data);
	}

	@Override
	public void onStatusChange(OperateType operateType, String operateId,
			int status) {
		super.onStatusChange(operateType, operateId, status);
		// A status of 1 sets the flag; any other value clears it.
		switch (operateType) {
		case FOUND_LIKE:
			if (foundId.equals(operateId) && foundInfo != null
					&& userInfo != null) {
				foundInfo.setIsLike(status == 1 ? true : false);
				ivLike.setSelected(foundInfo.isIsLike());
			}
			break;
		case FOUND_ASSIST:
			if (foundId.equals(operateId) && foundInfo != null
					&& userInfo != null) {
				foundInfo.setIsAssist(status == 1 ? true : false);
				ivGood.setSelected(foundInfo.isIsAssist());
			}
			break;
		case USER_ATTENTION:
			// A follow change is matched by the author's user id rather than foundId, so following
			// the author from any other screen updates this button too.
			if (foundInfo != null && userInfo != null
					&& foundInfo.getUserId().equals(operateId)) {
				foundInfo.setIsAttention(status == 1 ? true : false);
				ivAdd.setVisibility(foundInfo.isIsAttention() ? View.INVISIBLE
						: View.VISIBLE);
			}
			break;
		case FOUND_COMMENT:
			// For FOUND_COMMENT, status carries the new comment count instead of a flag.
			if (foundId.equals(operateId) && foundInfo != null) {
				foundInfo.setCommentCount(status);
				tvComment.setText(status > 99 ? "99+" : status + "");
			}
			break;
		default:
			break;
		}
	}
}
