/*
 * Shows one user's community profile: a header with the profile details above four pull-to-refresh
 * lists (articles, likes, followed users and fans), each paged 20 rows at a time by its own
 * request. Loading starts with the first list's refresh, which fetches the profile and then chains
 * the first article page; each other tab loads on its first selection. All replies return through
 * success, failure and dataFailure, which dispatch on the request key to update adapters, page
 * counters and refresh modes. Like, assist and follow actions keep their target in currInfo or
 * currUser so the reply handler can broadcast the new state, and onStatusChange applies such
 * changes to every loaded row.
 */
package com.selveno.qujia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.pull.PullMode;
import com.selveno.pull.PullRefreshLayout;
import com.selveno.pull.RefreshState;
import com.selveno.pull.RefreshStateLayout;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.R;
import com.selveno.qujia.common.adapter.HomeUserAdapter;
import com.selveno.qujia.common.adapter.WordAdapter;
import com.selveno.qujia.common.base.BaseParams;
import com.selveno.qujia.common.base.LoginMonitorFragment;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.hickey.LogintStatusListener;
import com.selveno.qujia.common.model.ArticleOrLike;
import com.selveno.qujia.common.model.User;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetProxy;
import com.selveno.qujia.common.net.handler.BoolHandler;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.LoginResult;
import com.selveno.qujia.common.result.UserArticleOrLikeResult;
import com.selveno.qujia.common.result.UserAttentionResult;
import com.selveno.qujia.common.result.UserFansResult;
import com.selveno.qujia.common.views.CircleImageView;
import com.selveno.qujia.common.views.NotMoreListView;
import com.example.TagImageView.tagview.TagsView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, item-click, login-status and tab-change listener, so all four lists,
 * the header controls and the adapters it builds report back to this one instance.
 */
public class UserMainFragment extends LoginMonitorFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, LogintStatusListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code for the comment and post-detail screens opened from a row's comment button;
	 * onActivityResult reads the returned comment count under it.
	 */
	private final int COMMONT_REQUEST_CODE = 1;
	/**
	 * The signed-in viewer, or null when nobody is logged in. A null viewer makes the action
	 * handlers open the login prompt and makes the list requests send an empty viewer id.
	 */
	private UserInfo userInfo;
	private HomeUserAdapter attentionAdapter;
	private HomeUserAdapter fansAdapter;
	private NotMoreListView lvItem1;
	private NotMoreListView lvItem2;
	private NotMoreListView lvItem3;
	private NotMoreListView lvItem4;
	private PullRefreshLayout layout1;
	private PullRefreshLayout layout2;
	private PullRefreshLayout layout3;
	private PullRefreshLayout layout4;
	/**
	 * Image options for the header avatar, using the default head drawable as placeholder.
	 */
	private DisplayImageOptions headOption;
	/**
	 * Status view built over the header's empty-cache view; because the header is shared, this one
	 * view reports the state of whichever tab is visible.
	 */
	private RefreshStateLayout rsItem1;
	/**
	 * Set by login and logout so the reload waits until onResume or setUserVisibleHint, instead of
	 * running while the page may not be shown.
	 */
	private boolean isRefresh = false;
	/**
	 * Each list keeps a current page and the last page that loaded. The current page is bumped
	 * before a load-more request and rolled back to the old value if it fails: page 2 loaded, a
	 * pull-up makes it 3, and a failure restores 2.
	 */
	private int article_page = 1;
	private int old_article_page = 1;
	private int like_page = 1;
	private int old_like_page = 1;
	private int attention_page = 1;
	private int old_attention_page = 1;
	private int fans_page = 1;
	private int old_fans_page = 1;
	/**
	 * Rows asked for per page; a reply with fewer rows than this is treated as the last page.
	 */
	private int pagesize = 20;
	/**
	 * Whether each tab has already started its first load; once set, selecting the tab again only
	 * shows its stored state instead of reloading.
	 */
	private boolean articleInit = false;
	private boolean likeInit = false;
	private boolean attentionInit = false;
	private boolean fansInit = false;
	/**
	 * Id of the profile being shown, read from the fragment arguments; it differs from the viewer
	 * id in userInfo except on the viewer's own profile.
	 */
	private String userId;
	/**
	 * Adapters for the article and like tabs. Each stays null until that tab's first successful
	 * reply creates it, and initAllData sets it back to null.
	 */
	private WordAdapter wordAdapter;
	private WordAdapter likeAdapter;
	private RadioGroup group_user_community;
	/**
	 * Holds the four refresh layouts as children; showUserTag shows one child by index, and
	 * onCheckedChanged maps the four tabs to indices 0 to 3.
	 */
	FrameLayout communityContainer;
	/**
	 * Row item whose like, assist, comment or follow action is awaiting a reply; success reads its
	 * state from before the request to pick the toast and the broadcast value.
	 */
	private ArticleOrLike currInfo;
	/**
	 * User row whose follow toggle is awaiting a reply; read only by the success branch for the
	 * User-based follow request.
	 */
	private User currUser;
	/**
	 * Header area around the status view; showStatus hides it when the visible tab is in the
	 * NORMAL state.
	 */
	private LinearLayout llt_empty_container;
	/**
	 * From the create argument, default true. When true the page loads as soon as its views exist
	 * and applies pending reloads in onResume; when false, loading and reloads wait for
	 * setUserVisibleHint to report the page as visible.
	 */
	private boolean isCreateLoading = true;

	@Override
	public int getViewLayout() {
		return R.layout.p_user_community;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The viewer is read before any view or request needs it; onReload reads it again after a
		// login change.
		userInfo = ApplicationContext.getUserInfo(mContext);
	}

	/**
	 * Acts only for lazily created pages (create false). It first applies a pending login or
	 * logout reload, then starts the profile load if it has not completed; before initView runs
	 * layout1 is null and nothing starts here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isCreateLoading) {
			if (isRefresh) {
				onReload();
				isRefresh = false;
			}

			// isInitUserInfo stays false until the profile reply arrives, so each time the page
			// becomes visible without a profile the load is tried again. After onReload it is
			// false too, which is what restarts loading for lazy pages.
			if (!isInitUserInfo) {
				if (layout1 != null) {
					layout1.show(RefreshState.LOADING);
					layout1.doRefresh();
				}

			}
		}
	}

	/**
	 * Eagerly created pages apply a pending login or logout reload here; lazily created pages do
	 * it in setUserVisibleHint instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isCreateLoading && isRefresh) {
			onReload();
			isRefresh = false;
		}
	}

	@Override
	public void login() {
		// Only marks the data as stale; the reload runs later from onResume or setUserVisibleHint.
		isRefresh = true;
	}

	@Override
	public void logout() {
		isRefresh = true;
	}

	/**
	 * Re-reads the viewer and pushes the new viewer id into any existing adapters, then wipes
	 * every tab through initAllData. Eagerly created pages restart the profile load at once; lazy
	 * pages restart it when next shown, since isInitUserInfo is now false.
	 */
	@Override
	public void onReload() {
		userInfo = ApplicationContext.getUserInfo(mContext);
		if (wordAdapter != null) {
			wordAdapter.setMainUserId(userInfo == null ? null : userInfo
					.getUserId());
		}

		if (likeAdapter != null) {
			likeAdapter.setMainUserId(userInfo == null ? null : userInfo
					.getUserId());
		}

		if (attentionAdapter != null) {
			attentionAdapter.setMainUser(userInfo == null ? null : userInfo
					.getUserId());
		}

		if (fansAdapter != null) {
			fansAdapter.setMainUser(userInfo == null ? null : userInfo
					.getUserId());
		}

		initAllData();

		if (layout1 != null && isCreateLoading) {
			layout1.show(RefreshState.LOADING);
			layout1.doRefresh();
		}
	}

	@Override
	public boolean monitor() {
		return false;
	}

	/**
	 * Returns the page to its first-open state: first tab checked, every page counter back to 1,
	 * adapters emptied and dropped, each tab marked as not yet loaded, and each list given a fresh
	 * empty adapter. The first tab is checked before the flags are cleared, so any
	 * onCheckedChanged call this causes still sees the old flags.
	 */
	private void initAllData() {
		// head1 exists only once the user info has loaded.
		if (head1 != null) {
			((RadioButton) head1.findViewById(R.id.rbtn_user_community_1))
					.setChecked(true);
		}
		// Clearing this makes the next pull on the first tab fetch the profile again rather than
		// an article page.
		isInitUserInfo = false;
		like_page = 1;
		article_page = 1;
		attention_page = 1;
		fans_page = 1;
		old_article_page = 1;
		old_attention_page = 1;
		old_fans_page = 1;
		old_like_page = 1;

		if (wordAdapter != null) {
			wordAdapter.getList().clear();
		}
		if (likeAdapter != null) {
			likeAdapter.getList().clear();
		}
		if (attentionAdapter != null) {
			attentionAdapter.getList().clear();
		}
		if (fansAdapter != null) {
			fansAdapter.getList().clear();
		}

		// With the fields null, the next successful reply for each tab builds a new adapter; until
		// then the lists show the unnamed empty adapters set by initAdapter.
		wordAdapter = null;
		likeAdapter = null;
		attentionAdapter = null;
		fansAdapter = null;
		articleInit = false;
		likeInit = false;
		fansInit = false;
		attentionInit = false;

		initAdapter();

		// Leaves only the first tab's list visible, matching the checked tab.
		showUserTag(0);
	}

	/**
	 * The fragment keeps contentView when its view is destroyed and recreated. An Android view can
	 * have only one parent, so it is detached from its previous container before being returned
	 * again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be set by the caller: the fragment relies on the userId entry, and
		// create defaults to true when absent.
		userId = getArguments().getString("userId");
		isCreateLoading = getArguments().getBoolean("create", true);
		if (contentView != null) {
			ViewGroup p = (ViewGroup) contentView.getParent();
			if (p != null) {
				p.removeView(contentView);
			}
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	@Override
	protected void initView(ViewGroup parent) {
		super.initView(parent);
		headOption = ImageLoaderConfig
				.getOptions(R.drawable.icon_user_default_head);
		communityContainer = (FrameLayout) parent
				.findViewById(R.id.user_community_container);
		lvItem1 = (NotMoreListView) parent
				.findViewById(R.id.lv_user_community_item_1);
		layout1 = (PullRefreshLayout) parent
				.findViewById(R.id.user_community_refresh_view_1);
		layout1.setMode(PullMode.PULL_DOWN);

		lvItem2 = (NotMoreListView) parent
				.findViewById(R.id.lv_user_community_item_2);
		layout2 = (PullRefreshLayout) parent
				.findViewById(R.id.user_community_refresh_view_2);
		layout2.setMode(PullMode.PULL_DOWN);

		lvItem3 = (NotMoreListView) parent
				.findViewById(R.id.lv_user_community_item_3);
		layout3 = (PullRefreshLayout) parent
				.findViewById(R.id.user_community_refresh_view_3);
		layout3.setMode(PullMode.PULL_DOWN);

		lvItem4 = (NotMoreListView) parent
				.findViewById(R.id.lv_user_community_item_4);
		layout4 = (PullRefreshLayout) parent
				.findViewById(R.id.user_community_refresh_view_4);
		layout4.setMode(PullMode.PULL_DOWN);

		setOnRefreshListener();
		// Eagerly created pages begin loading right away; because the profile is not loaded yet,
		// this refresh on layout1 fetches it first.
		if (isCreateLoading) {
			layout1.show(RefreshState.LOADING);
			layout1.doRefresh();
		}
	}

	/**
	 * Gives every list an empty adapter that no field refers to. The adapter fields stay null
	 * until a reply creates the real one, which is how onCheckedChanged and the failure handlers
	 * tell whether a tab has ever loaded.
	 */
	private void initAdapter() {
		lvItem1.setAdapter(new WordAdapter(new ArrayList<ArticleOrLike>(),
				this, userInfo == null ? null : userInfo.getUserId()));
		lvItem2.setAdapter(new WordAdapter(new ArrayList<ArticleOrLike>(),
				this, userInfo == null ? null : userInfo.getUserId()));
		lvItem3.setAdapter(new WordAdapter(new ArrayList<ArticleOrLike>(),
				this, userInfo == null ? null : userInfo.getUserId()));
		lvItem4.setAdapter(new WordAdapter(new ArrayList<ArticleOrLike>(),
				this, userInfo == null ? null : userInfo.getUserId()));

	}

	/**
	 * Header inflated from the first profile reply and added to all four lists, so its controls
	 * and status view are shared by every tab and list row positions start after it.
	 */
	View head1 = null;

	/**
	 * Inflates and registers the header on the first call only, then refills its fields from the
	 * given profile on every call. The tab labels get the counts held in the profile; each list
	 * reply later overwrites its own label with that reply's total.
	 */
	public void setListHeader(UserInfo userInfo) {
		if (head1 == null) {
			head1 = LayoutInflater.from(mContext).inflate(
					R.layout.p_user_community_head, null, false);
			group_user_community = (RadioGroup) head1
					.findViewById(R.id.group_user_community);
			group_user_community.setOnCheckedChangeListener(this);
			lvItem1.addHeaderView(head1, null, false);
			// The single status view sits inside the shared header, so every tab reports through
			// rsItem1.
			rsItem1 = new RefreshStateLayout(mContext,
					head1.findViewById(R.id.tv_empty_cache));
			llt_empty_container = (LinearLayout) head1
					.findViewById(R.id.llt_empty_container);
			lvItem2.addHeaderView(head1, null, false);
			lvItem3.addHeaderView(head1, null, false);
			lvItem4.addHeaderView(head1, null, false);
		}

		CircleImageView ivHead = (CircleImageView) head1
				.findViewById(R.id.cirHead);
		TextView tvUsername = (TextView) head1.findViewById(R.id.tv_username);
		TextView tvUser3d = (TextView) head1.findViewById(R.id.tv_user_3d);
		TextView tvUserHeight = (TextView) head1
				.findViewById(R.id.tv_user_height);
		TextView tvUserSigninfo = (TextView) head1
				.findViewById(R.id.tv_user_signinfo);
		TextView tvGrade = (TextView) head1.findViewById(R.id.tv_item_level);
		ImageView ivAdd = (ImageView) head1.findViewById(R.id.iv_community_add);
		ivAdd.setOnClickListener(this);

		TextView rbtn1 = (TextView) head1
				.findViewById(R.id.rbtn_user_community_1);
		TextView rbtn2 = (TextView) head1
				.findViewById(R.id.rbtn_user_community_2);
		TextView rbtn3 = (TextView) head1
				.findViewById(R.id.rbtn_user_community_3);
		TextView rbtn4 = (TextView) head1
				.findViewById(R.id.rbtn_user_community_4);

		rbtn1.setText(getString(R.string.fragment_user_community_word,
				userInfo.getArticleCount()));
		rbtn2.setText(getString(R.string.fragment_user_community_like,
				userInfo.getLikeCount()));
		rbtn4.setText(getString(R.string.fragment_user_community_fans,
				userInfo.getFansCount()));
		rbtn3.setText(getString(R.string.fragment_user_community_attention,
				userInfo.getAttentionCount()));

		ImageLoader.getInstance().displayImage(
				userInfo == null ? "" : userInfo.getHead(), ivHead, headOption);
		tvUsername.setText(userInfo.getNickname());
		// Body measurements and height are filled and shown only when getIdentity() returns 2;
		// otherwise these views keep the visibility set in the layout.
		if (userInfo.getIdentity() == 2){
			tvUser3d.setText(userInfo.getBwh());
			tvUserHeight.setText(mContext.getString(R.string.fragment_user_community_height, userInfo.getHeight(), userInfo.getWeight()));
			tvUser3d.setVisibility(View.VISIBLE);
			tvUserHeight.setVisibility(View.VISIBLE);
		}
		// The follow button is hidden on the viewer's own profile. With nobody logged in the
		// comparison is against null, which is false, so the button stays visible and a tap opens
		// the login prompt.
		ivAdd.setVisibility(userId.equals(this.userInfo == null ? null : this.userInfo
				.getUserId()) ? View.INVISIBLE : View.VISIBLE);
		ivAdd.setImageResource(userInfo.isAttention() ? R.drawable.ic_cancel
				: R.drawable.btn_add_attention);
		// The tag keeps the current follow state as a Boolean; delayClick sends it with the follow
		// request, and success and onStatusChange read or update it.
		ivAdd.setTag(userInfo.isAttention());
		tvUserSigninfo.setText(userInfo.getMood());
		tvGrade.setText("Level " + userInfo.getGrade());
		tvGrade.setSelected(userInfo.getSex() == 1);
	}

	/**
	 * False until the profile reply has built the header; it decides whether a pull on the first
	 * tab fetches the profile or the first article page.
	 */
	private boolean isInitUserInfo = false;

	/**
	 * Each tab pairs a pull-down that resets its page to 1 with a pull-up that advances it by one.
	 * The page is advanced before the request and restored by failure or dataFailure when the
	 * request does not succeed.
	 */
	private void setOnRefreshListener() {
		layout1.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				// Until the profile has loaded, a pull on the first tab requests it; success then
				// chains article page 1.
				if (!isInitUserInfo) {
					getUserInfo();
				} else {
					article_page = 1;
					userArticleList();
				}
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				article_page++;
				userArticleList();
			}
		});

		layout2.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				like_page = 1;
				userLikeList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				like_page++;
				userLikeList();
			}
		});

		layout3.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				attention_page = 1;
				userAttentionList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				attention_page++;
				userAttentionList();
			}
		});

		layout4.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullRefreshLayout pullToRefreshLayout) {
				fans_page = 1;
				userFansList();
			}

			@Override
			public void onLoadMore(PullRefreshLayout pullToRefreshLayout) {
				fans_page++;
				userFansList();
			}
		});

		lvItem1.setOnItemClickListener(this);
		lvItem2.setOnItemClickListener(this);
		lvItem3.setOnItemClickListener(this);
		lvItem4.setOnItemClickListener(this);
	}

	/**
	 * Switches the visible list and scrolls it to the top, then either starts the tab's first load
	 * or, when the tab has already started, shows the state its adapter recorded from the last
	 * reply.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_user_community_1://个人主页 动态
			showUserTag(0);
			lvItem1.setSelection(0);
			if (!articleInit) {
				articleInit = true;
				layout1.doRefresh();
			}else{
				// The adapter is made by the first successful load; until then the tab shows the
				// failed state, and pulling down loads it again.
				showStatus(wordAdapter == null ? RefreshState.FAIL : wordAdapter.getState());
			}
			break;

		case R.id.rbtn_user_community_2:
			showUserTag(1);
			lvItem2.setSelection(0);
			if (!likeInit) {
				likeInit = true;
				layout2.doRefresh();
			}else{
				showStatus(likeAdapter == null ? RefreshState.FAIL : likeAdapter.getState());
			}

			break;

		case R.id.rbtn_user_community_3:
			showUserTag(2);
			lvItem3.setSelection(0);
			if (!attentionInit) {
				attentionInit = true;
				layout3.doRefresh();
			}else{
				showStatus(attentionAdapter == null ? RefreshState.FAIL : attentionAdapter.getState());
			}
			break;

		case R.id.rbtn_user_community_4:
			showUserTag(3);
			lvItem4.setSelection(0);
			if (!fansInit) {
				fansInit = true;
				layout4.doRefresh();
			}else{
				showStatus(fansAdapter == null ? RefreshState.FAIL : fansAdapter.getState());
			}

			break;
		}
	}

	/**
	 * Hides the header's empty-area container for NORMAL and shows it for any other state, then
	 * hands the state to the shared status view.
	 */
	public void showStatus(RefreshState state) {
		llt_empty_container
				.setVisibility(state == RefreshState.NORMAL ? View.GONE
						: View.VISIBLE);
		rsItem1.show(state);
	}

	/**
	 * Requests the profile of userId as seen by the viewer, with an empty viewer id when logged
	 * out. The reply is parsed as a LoginResult, and the key given to BaseNetHandler is the same
	 * string that success, failure and dataFailure compare against.
	 */
	public void getUserInfo() {
		BaseHandler parseHandler = new NormalHandler(LoginResult.class);
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.community-app.example/api/user/getUserInfo.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/user/getUserInfo.api",
				Params.getUserInfo(userInfo == null ? "" : userInfo.getUserId(),
						userId), parseHandler);
	}

	/**
	 * Requests article_page of the shown user's articles, pagesize rows at a time; a null userId
	 * is sent as an empty string.
	 */
	private void userArticleList() {
		BaseHandler parseHandler = new NormalHandler(
				UserArticleOrLikeResult.class);
		parseHandler
				.setHandler(new BaseNetHandler(this, "http://www.community-app.example/api/user/userArticleList.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/user/userArticleList.api",
				Params.userArticleList(
						userInfo == null ? "" : userInfo.getUserId(),
						userId == null ? "" : userId, article_page, pagesize),
				parseHandler);
	}

	/**
	 * Same pattern as userArticleList for the likes tab, paged by like_page.
	 */
	private void userLikeList() {
		BaseHandler parseHandler = new NormalHandler(
				UserArticleOrLikeResult.class);
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.community-app.example/api/user/userLikeList.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/user/userLikeList.api",
				Params.userLIkeList(
						userInfo == null ? "" : userInfo.getUserId(),
						userId == null ? "" : userId, like_page, pagesize),
				parseHandler);
	}

	/**
	 * Same pattern for the followed-users tab, parsed as a UserAttentionResult and paged by
	 * attention_page.
	 */
	private void userAttentionList() {
		BaseHandler parseHandler = new NormalHandler(UserAttentionResult.class);
		parseHandler.setHandler(new BaseNetHandler(this,
				"http://www.community-app.example/api/user/userAttentionList.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/user/userAttentionList.api",
				Params.userAttentionList(
						userInfo == null ? "" : userInfo.getUserId(),
						userId == null ? "" : userId, attention_page, pagesize),
				parseHandler);
	}

	/**
	 * Same pattern for the fans tab, parsed as a UserFansResult and paged by fans_page.
	 */
	private void userFansList() {
		BaseHandler parseHandler = new NormalHandler(UserFansResult.class);
		parseHandler.setHandler(new BaseNetHandler(this,
				"http://www.community-app.example/api/user/userFansList.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/user/userFansList.api",
				Params.userFansList(
						userInfo == null ? "" : userInfo.getUserId(),
						userId == null ? "" : userId, fans_page, pagesize),
				parseHandler);
	}

	/**
	 * The last argument toggles the like: 0 when the item is already liked and 1 when not, so
	 * isLike() true sends 0. userInfo must be non-null; delayClick checks this before calling.
	 */
	private void foundLike(ArticleOrLike info) {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.community-app.example/api/found/foundLike.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/found/foundLike.api",
				Params.foundLike(userInfo.getUserId(), info.getFoundId(),
						info.isLike() ? 0 : 1), parseHandler);
	}

	/**
	 * Same toggle rule for assist: isAssist() true sends 0, false sends 1; requires a logged-in
	 * viewer.
	 */
	private void foundAssist(ArticleOrLike info) {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.community-app.example/api/found/foundAssist.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/found/foundAssist.api",
				Params.foundAssist(userInfo.getUserId(), info.getFoundId(),
						info.isAssist() ? 0 : 1), parseHandler);
	}

	/**
	 * Same toggle rule for posts, keyed by the post id instead of the found id.
	 */
	private void communityLike(ArticleOrLike post) {
		int type = post.isLike() ? 0 : 1;
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.community-app.example/api/community/communityLike.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/community/communityLike.api",
				Params.communityLike(userInfo.getUserId(), post.getPostId(),
						type), parseHandler);
	}
	/**
	 * Assist toggle for posts: 0 when already assisted, 1 otherwise, keyed by post id.
	 */
	private void communityAssist(ArticleOrLike post) {
		int type = post.isAssist() ? 0 : 1;
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(this, "http://www.community-app.example/api/community/communityAssist.api"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/community/communityAssist.api",
				Params.communityAssist(userInfo.getUserId(), post.getPostId(),
						type), parseHandler);
	}

	/**
	 * Follows or unfollows by id, sending 0 when isAttention is true and 1 otherwise. The handler
	 * key ends in 0 while the request goes to the shared follow address, so success can tell this
	 * call from the User-based overload, whose key ends in 1.
	 */
	private void addAttention(String addUserId, boolean isAttention) {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.community-app.example/api/user/userAttention.api0"));
		BaseParams params = Params.userAttention(userInfo.getUserId(),
				addUserId == null ? "" : addUserId, isAttention ? 0 : 1);

		HttpUtils_2.post(mContext, "http://www.community-app.example/api/user/userAttention.api", params, parseHandler);
	}

	/**
	 * Follow toggle for a row in the followed-users or fans list; the reply is handled under the
	 * key ending in 1, which reads currUser.
	 */
	private void addAttention(User info) {
		BaseHandler parseHandler = new BoolHandler();
		parseHandler.setHandler(new BaseNetHandler(new INetProxy(mContext,
				this), "http://www.community-app.example/api/user/userAttention.api1"));
		HttpUtils_2.post(
				mContext,
				"http://www.community-app.example/api/user/userAttention.api",
				Params.userAttention(userInfo.getUserId(),
						info != null ? info.getUserId() : "",
						info.isAttention() ? 0 : 1), parseHandler);
	}

	/**
	 * Shows the container child whose index equals position and hides the rest; position 2, for
	 * example, leaves only the child at index 2 visible.
	 */
	private void showUserTag(int position) {
		int count = communityContainer.getChildCount();
		for (int x = 0; x < count; x++) {
			View child = communityContainer.getChildAt(x);
			child.setVisibility(x == position ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only forwards to the base class; the view-specific actions are in delayClick.
		super.onClick(v);
	}

	@Override
	public void delayClick(View v) {
		super.delayClick(v);
		switch (v.getId()) {
		case R.id.iv_add:
			// Both targets are cleared before the login check, so a reply to an earlier action is
			// not matched to a stale item.
			currUser = null;
			currInfo = null;
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}

			ArticleOrLike info = (ArticleOrLike) v.getTag();
			currInfo = info;
			v.clearAnimation();
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
					R.anim.anim_add_user));
			addAttention(info.getUserId(), info.isAttention());
			break;

		case R.id.lbtn_comment:
			final ArticleOrLike ainfo = (ArticleOrLike) v.getTag();
			currInfo = ainfo;
			// Type 1 items open the comment screen with their found id and author; type 2 items
			// open post detail; other types open nothing. Both screens return under
			// COMMONT_REQUEST_CODE.
			if (ainfo.getType() == 1) {
				Bundle cbundle = new Bundle();
				cbundle.putInt("type", 1);
				cbundle.putString("foundId", ainfo.getFoundId());
				cbundle.putString("userId", ainfo.getUserId());
				ApplicationContext.showComment(this, cbundle,
						COMMONT_REQUEST_CODE);
			} else if (ainfo.getType() == 2) {
				Bundle bundle = new Bundle();
				bundle.putString("postId", ainfo.getPostId());
				ApplicationContext.showPostDetail(this, bundle,
						COMMONT_REQUEST_CODE);
			}
			break;

		case R.id.lbtn_share:
			ArticleOrLike info6 = (ArticleOrLike) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			bundle.putSerializable("object", info6);
			ApplicationContext.showShare(mContext, bundle);
			break;

		// Type 1 items use the found like request; every other type goes to the post like request.
		case R.id.lbtn_like:
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}
			ArticleOrLike info4 = (ArticleOrLike) v.getTag();
			currInfo = info4;
			if (info4.getType() == 1) {
				foundLike(info4);
			} else {
				communityLike(info4);
			}
			break;

		case R.id.lbtn_praise:
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}
			ArticleOrLike info5 = (ArticleOrLike) v.getTag();
			currInfo = info5;
			if (info5.getType() == 1) {
				foundAssist(info5);
			} else {
				communityAssist(info5);
			}
			break;

		// Anonymous authors have no profile to open, so the tap is ignored.
		case R.id.cirHead:
			ArticleOrLike info2 = (ArticleOrLike) v.getTag();
			if (info2.isAnonymity()) {
				return;
			}
			Bundle bundle2 = new Bundle();
			bundle2.putString("userId", info2.getUserId());
			ApplicationContext.showUserHome(v.getContext(), bundle2);
			break;

		case R.id.llt_content:
			ArticleOrLike cinfo = (ArticleOrLike) v.getTag();
			Bundle bundle1 = new Bundle();
			bundle1.putString("postId", cinfo.getPostId());
			ApplicationContext.showPostDetail(v.getContext(), bundle1);
			break;

		case R.id.tagImage:
			((TagsView) v).setVisiable();
			break;

		case R.id.iv_community_add:
			currUser = null;
			currInfo = null;
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}
			v.clearAnimation();
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
					R.anim.anim_add_user));
			// The tag is null before setListHeader has run; then the click only plays the
			// animation and sends nothing.
			if (v.getTag() != null) {
				boolean isAttention = (Boolean) v.getTag();
				// The profile's own id is sent with the header's stored state; success finds
				// currInfo null and so reads the header tag.
				addAttention(userId, isAttention);
			}

			break;

		case R.id.head_attention:
			User info3 = (User) v.getTag();
			Bundle bundle3 = new Bundle();
			bundle3.putString("userId", info3.getUserId());
			ApplicationContext.showUserHome(v.getContext(), bundle3);
			break;

		case R.id.iv_no_add:
			currUser = null;
			currInfo = null;
			if (userInfo == null) {
				ApplicationContext.showPreLogin(mContext);
				return;
			}

			User info7 = (User) v.getTag();
			currUser = info7;
			v.clearAnimation();
			v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
					R.anim.anim_add_user));
			// The animation starts before the request; the result arrives later in the success
			// branch for the key ending in 1.
			addAttention(info7);

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case COMMONT_REQUEST_CODE:
				if (currInfo != null) {
					int count = data.getIntExtra("count", -1);
					if (count != -1) {
						currInfo.setCommentCount(count);
						if (wordAdapter != null) {
							List<ArticleOrLike> list = wordAdapter.getList();
							for (ArticleOrLike single : list) {
								if (single.getType() == currInfo.getType()) {
									switch (single.getType()) {
									case 1:
										if (single
												.getFoundId()
												.equals(currInfo
														.getFoundId())) {
											single.setCommentCount(count);
										}
										break;

									case 3:
										if (single.getSpecialId().equals(
												currInfo.getSpecialId())) {
											single.setCommentCount(count);
										}
										break;

									case 2:
										if (single
												.getPostId()
												.equals(currInfo.getPostId())) {
											single.setCommentCount(count);
										}
										break;
									}
								}
							}
							wordAdapter.notifyDataSetChanged();
						}
						if (likeAdapter != null) {
							List<ArticleOrLike> list = likeAdapter.getList();
							for (ArticleOrLike single : list) {
								if (single.getType() == currInfo.getType()) {
									switch (single.getType()) {
									case 1:
										if (single
												.getFoundId()
												.equals(currInfo
														.getFoundId())) {
											single.setCommentCount(count);
										}
										break;

									case 2:
										if (single
												.getPostId()
												.equals(currInfo.getPostId())) {
											single.setCommentCount(count);
										}
										break;

									case 3:
										if (single.getSpecialId().equals(
												currInfo.getSpecialId())) {
											single.setCommentCount(count);
										}
										break;
									}
								}
							}
							likeAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean success(String type, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.community-app.example/api/user/getUserInfo.api".equals(type)) {
			// The profile reply builds the header, resets the lists to empty adapters, marks the
			// article tab as started and chains article page 1, so selecting the first tab later
			// does not start a second load.
			LoginResult result = (LoginResult) data[1];
			setListHeader(result.getUser());
			initAdapter();
			articleInit = true;
			isInitUserInfo = true;
			article_page = 1;
			userArticleList();

		} else if ("http://www.community-app.example/api/user/userLikeList.api".equals(type)) {
			layout2.refreshFinish(PullRefreshLayout.SUCCEED);
			// Remembering the page that succeeded lets failure roll back to it after a later
			// load-more.
			old_like_page = like_page;
			if (likeAdapter == null) {
				likeAdapter = new WordAdapter(new ArrayList<ArticleOrLike>(),
						this, userInfo == null ? null : userInfo.getUserId());
				lvItem2.setAdapter(likeAdapter);
			}

			UserArticleOrLikeResult result = (UserArticleOrLikeResult) data[1];
			int total = result.getTotal();

			// Page 1 replaces the list contents; later pages append to them.
			if (like_page == 1) {
				likeAdapter.getList().clear();
			}
			if (likeAdapter.getList() != null) {
				likeAdapter.getList().addAll(result.getLikes());
			}
			likeAdapter.notifyDataSetChanged();

			if (likeAdapter.getCount() == 0) {
				layout2.setMode(PullMode.PULL_DOWN);
				likeAdapter.setState(RefreshState.EMPTY);
				lvItem2.hideFooter();
			} else {
				// More pages are assumed only when fewer rows than total are shown and the last
				// reply filled a whole page. With total 45: after page 2, 40 < 45 and 20 rows keep
				// pull-up on; page 3 brings 45 rows, so the tab returns to pull-down only and
				// shows the footer.
				if (likeAdapter.getCount() < total
						&& result.getLikes().size() >= pagesize) {
					lvItem2.hideFooter();
					layout2.setMode(PullMode.ALL);
					likeAdapter.setState(RefreshState.NORMAL);
				} else {
					layout2.setMode(PullMode.PULL_DOWN);
					lvItem2.showFooter();
					likeAdapter.setState(RefreshState.NORMAL);
				}
			}
			// After the status is shown, the tab label is rewritten with the server's total.
			showStatus(likeAdapter.getState());
			((TextView) head1.findViewById(R.id.rbtn_user_community_2))
					.setText(getString(R.string.fragment_user_community_like,
							total));
		} else if ("http://www.community-app.example/api/user/userArticleList.api".equals(type)) {
			// Clears the page-level loading view that initView or a reload put on layout1.
			layout1.show(RefreshState.NORMAL);
			layout1.refreshFinish(PullRefreshLayout.SUCCEED);
			old_article_page = article_page;
			if (wordAdapter == null) {
				wordAdapter = new WordAdapter(new ArrayList<ArticleOrLike>(),
						this, userInfo == null ? null : userInfo.getUserId());
				lvItem1.setAdapter(wordAdapter);
			}

			// Articles use the same result class as likes but are read through getArticles.
			int total = ((UserArticleOrLikeResult) data[1]).getTotal();
			List<ArticleOrLike> articles = ((UserArticleOrLikeResult) data[1])
					.getArticles();

			if (article_page == 1) {
				wordAdapter.getList().clear();
			}
			if (articles != null) {
				wordAdapter.getList().addAll(articles);
			}

			if (wordAdapter.getCount() == 0) {
				layout1.setMode(PullMode.PULL_DOWN);
				wordAdapter.setState(RefreshState.EMPTY);
				lvItem1.hideFooter();
			} else {
				// Same more-pages rule as the likes tab.
				if (wordAdapter.getCount() < total
						&& articles.size() >= pagesize) {
					layout1.setMode(PullMode.ALL);
					lvItem1.hideFooter();
					wordAdapter.setState(RefreshState.NORMAL);
				} else {
					layout1.setMode(PullMode.PULL_DOWN);
					lvItem1.showFooter();
					wordAdapter.setState(RefreshState.NORMAL);
				}
			}
			showStatus(wordAdapter.getState());
			wordAdapter.notifyDataSetChanged();
			((TextView) head1.findViewById(R.id.rbtn_user_community_1))
					.setText(getString(R.string.fragment_user_community_word,
							total));
		} else if ("http://www.community-app.example/api/user/userAttentionList.api".equals(type)) {
			layout3.refreshFinish(PullRefreshLayout.SUCCEED);
			// Remembers the page that succeeded so a failed load-more can roll back to it.
			old_attention_page = attention_page;

			if (attentionAdapter == null) {
				attentionAdapter = new HomeUserAdapter(new ArrayList<User>(),
						userInfo == null ? null : userInfo.getUserId(), this);
				lvItem3.setAdapter(attentionAdapter);
			}
			int total = ((UserAttentionResult) data[1]).getTotal();

			if (attention_page == 1) {
				attentionAdapter.getList().clear();
			}
			List<User> list = ((UserAttentionResult) data[1]).getUsers();

			if (list != null) {
				attentionAdapter.getList().addAll(list);
			}
			attentionAdapter.notifyDataSetChanged();

			if (attentionAdapter.getCount() == 0) {
				layout3.setMode(PullMode.PULL_DOWN);
				lvItem3.hideFooter();
				attentionAdapter.setState(RefreshState.EMPTY);
			} else {
				// Same more-pages rule, applied to the followed-users list.
				if (attentionAdapter.getCount() < total && list.size() >= pagesize) {
					layout3.setMode(PullMode.ALL);
					lvItem3.hideFooter();
					attentionAdapter.setState(RefreshState.NORMAL);
				} else {
					layout3.setMode(PullMode.PULL_DOWN);
					lvItem3.showFooter();
					attentionAdapter.setState(RefreshState.NORMAL);
				}
			}
			showStatus(attentionAdapter.getState());
			((TextView) head1.findViewById(R.id.rbtn_user_community_3))
					.setText(getString(
							R.string.fragment_user_community_attention, total));
		} else if ("http://www.community-app.example/api/user/userFansList.api".equals(type)) {
			layout4.refreshFinish(PullRefreshLayout.SUCCEED);
			// Remembers the page that succeeded so a failed load-more can roll back to it.
			old_fans_page = fans_page;
			if (fansAdapter == null) {
				fansAdapter = new HomeUserAdapter(new ArrayList<User>(),
						userInfo == null ? null : userInfo.getUserId(), this);
				lvItem4.setAdapter(fansAdapter);
			}

			int total = ((UserFansResult) data[1]).getTotal();

			if (fans_page == 1) {
				fansAdapter.getList().clear();
			}
			List<User> fans = ((UserFansResult) data[1]).getFans();

			if (fans != null) {
				fansAdapter.getList().addAll(fans);
			}

			fansAdapter.notifyDataSetChanged();
			if (fansAdapter.getCount() == 0) {
				layout4.setMode(PullMode.PULL_DOWN);
				fansAdapter.setState(RefreshState.EMPTY);
				lvItem4.hideFooter();
			} else {
				// Same more-pages rule, applied to the fans list.
				if (fansAdapter.getCount() < total
						&& fans.size() >= pagesize) {
					layout4.setMode(PullMode.ALL);
					lvItem4.hideFooter();
					fansAdapter.setState(RefreshState.NORMAL);
				} else {
					layout4.setMode(PullMode.PULL_DOWN);
					lvItem4.showFooter();
					fansAdapter.setState(RefreshState.NORMAL);
				}
			}
			showStatus(fansAdapter.getState());
			((TextView) head1.findViewById(R.id.rbtn_user_community_4))
					.setText(getString(R.string.fragment_user_community_fans,
							total));

		} else if ("http://www.community-app.example/api/user/userAttention.api1".equals(type)) {
			// Without a pending User the reply goes straight to the base class.
			if (currUser == null) {
				return super.success(type, objects);
			}
			// currUser still holds the state from before the request, so attention true means an
			// unfollow and broadcasts 0, while false broadcasts 1.
			boolean attention = currUser.isAttention();
			ToastUtils
					.show(mContext,
							attention ? R.string.fragment_found_attention_fail
									: R.string.fragment_found_attention_success);
			sendReceiverMsg(OperateType.USER_ATTENTION, currUser.getUserId(),
					attention ? 0 : 1);
		} else if ("http://www.community-app.example/api/user/userAttention.api0".equals(type)) {
			// With currInfo set the follow came from a list row; otherwise it came from the header
			// button, whose Boolean tag holds the state from before the request.
			if (currInfo != null) {
				boolean addHomeAttention = currInfo.isAttention();
				sendReceiverMsg(OperateType.USER_ATTENTION,
						currInfo.getUserId(), addHomeAttention ? 0 : 1);

				ToastUtils
						.show(mContext,
								addHomeAttention ? R.string.fragment_found_attention_fail
										: R.string.fragment_found_attention_success);
			} else {
				boolean addHomeAttention = false;
				if (head1 != null
						&& head1.findViewById(R.id.iv_community_add).getTag() != null) {
					addHomeAttention = (Boolean) head1.findViewById(
							R.id.iv_community_add).getTag();
				}
				sendReceiverMsg(OperateType.USER_ATTENTION, userId,
						addHomeAttention ? 0 : 1);
				ToastUtils
						.show(mContext,
								addHomeAttention ? R.string.fragment_found_attention_fail
										: R.string.fragment_found_attention_success);
			}
		} else if ("http://www.community-app.example/api/found/foundAssist.api".equals(type)) {
			// Toggle replies broadcast the opposite of the item's state before the request;
			// isAssist() false, for example, broadcasts 1.
			if (currInfo != null) {
				boolean assist = currInfo.isAssist();
				sendReceiverMsg(OperateType.FOUND_ASSIST, currInfo.getFoundId(),
						assist ? 0 : 1);
			}

		} else if ("http://www.community-app.example/api/found/foundLike.api".equals(type)) {
			if (currInfo != null) {
				boolean like = currInfo.isLike();
				sendReceiverMsg(OperateType.FOUND_LIKE, currInfo.getFoundId(),
						like ? 0 : 1);
			}
		} else if ("http://www.community-app.example/api/community/communityAssist.api".equals(type)) {
			if (currInfo != null) {
				boolean assist = currInfo.isAssist();
				sendReceiverMsg(OperateType.POST_ASSIST, currInfo.getPostId(),
						assist ? 0 : 1);
			}

		} else if ("http://www.community-app.example/api/community/communityLike.api".equals(type)) {
			if (currInfo != null) {
				boolean like = currInfo.isLike();
				sendReceiverMsg(OperateType.POST_LIKE, currInfo.getPostId(),
						like ? 0 : 1);
			}
		}

		return super.success(type, objects);
	}

	@Override
	public boolean failure(String type, Object objects) {
		if ("http://www.community-app.example/api/user/getUserInfo.api".equals(type)) {
			// isInitUserInfo stays false, so the next pull on the first tab asks for the profile
			// again.
			layout1.show(RefreshState.FAIL);
			layout1.refreshFinish(PullRefreshLayout.FAIL);
		} else if ("http://www.community-app.example/api/user/userArticleList.api".equals(type)) {
			layout1.refreshFinish(PullRefreshLayout.FAIL);
			article_page = old_article_page;
			// For the first tab the status view's parent is made visible before FAIL is shown.
			if (wordAdapter != null && article_page == 1) {
				((View)rsItem1.getMainView().getParent()).setVisibility(View.VISIBLE);
				wordAdapter.setState(RefreshState.FAIL);
				showStatus(wordAdapter.getState());
			}
		} else if ("http://www.community-app.example/api/user/userLikeList.api".equals(type)) {
			layout2.refreshFinish(PullRefreshLayout.FAIL);
			like_page = old_like_page;
			if (likeAdapter != null && like_page == 1) {
				likeAdapter.setState(RefreshState.FAIL);
				showStatus(likeAdapter.getState());
			}
		} else if ("http://www.community-app.example/api/user/userAttentionList.api".equals(type)) {
			layout3.refreshFinish(PullRefreshLayout.FAIL);
			attention_page = old_attention_page;
			if (attentionAdapter != null && attention_page == 1) {
				attentionAdapter.setState(RefreshState.FAIL);
				showStatus(attentionAdapter.getState());
			}
		} else if ("http://www.community-app.example/api/user/userFansList.api".equals(type)) {
			layout4.refreshFinish(PullRefreshLayout.FAIL);
			fans_page = old_fans_page;
			if (fansAdapter != null && fans_page == 1) {
				fansAdapter.setState(RefreshState.FAIL);
				showStatus(fansAdapter.getState());
			}
		}

		return super.failure(type, objects);
	}

	@Override
	public boolean dataFailure(String type, Object objects) {
		Object[] data = (Object[]) objects;
		if ("http://www.community-app.example/api/user/getUserInfo.api".equals(type)) {
			ToastUtils.show(mContext, (String) data[1]);
			layout1.showError((String) data[1]);
			layout1.refreshFinish(PullRefreshLayout.FAIL);
		} else if ("http://www.community-app.example/api/user/userArticleList.api".equals(type)) {
			layout1.refreshFinish(PullRefreshLayout.FAIL);
			article_page = old_article_page;
			if (wordAdapter != null && article_page == 1) {
				wordAdapter.setState(RefreshState.ERROR);
				showStatus(wordAdapter.getState());
				ToastUtils.show(mContext, (String) data[1]);
			}
		} else if ("http://www.community-app.example/api/user/userLikeList.api".equals(type)) {
			like_page = old_like_page;
			layout2.refreshFinish(PullRefreshLayout.FAIL);
			if (likeAdapter != null && like_page == 1) {
				likeAdapter.setState(RefreshState.ERROR);
				showStatus(likeAdapter.getState());
				ToastUtils.show(mContext, (String) data[1]);
			}
		} else if ("http://www.community-app.example/api/user/userAttentionList.api".equals(type)) {
			layout3.refreshFinish(PullRefreshLayout.FAIL);
			attention_page = old_attention_page;
			if (attentionAdapter != null && attention_page == 1) {
				attentionAdapter.setState(RefreshState.ERROR);
				showStatus(attentionAdapter.getState());
				ToastUtils.show(mContext, (String) data[1]);
			}
		} else if ("http://www.community-app.example/api/user/userFansList.api".equals(type)) {
			layout4.refreshFinish(PullRefreshLayout.FAIL);
			fans_page = old_fans_page;
			if (fansAdapter != null && fans_page == 1) {
				fansAdapter.setState(RefreshState.ERROR);
				showStatus(fansAdapter.getState());
				ToastUtils.show(mContext, (String) data[1]);
			}

		}

		return super.dataFailure(type, objects);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_user_community_item_1:
			ArticleOrLike cinfo = wordAdapter.getList().get(position - 1);
			if (cinfo.getType() == 2) {
				Bundle bundle1 = new Bundle();
				bundle1.putString("postId", cinfo.getPostId());
				ApplicationContext.showPostDetail(mContext, bundle1);
			} else if (cinfo.getType() == 3) {
				Bundle bundle = new Bundle();
				bundle.putString("specialId", cinfo.getSpecialId());
				ApplicationContext.showSpecialDetail(mContext, bundle);
			}
			break;

		case R.id.lv_user_community_item_2:
			ArticleOrLike cinfo2 = likeAdapter.getList().get(position - 1);
			if (cinfo2.getType() == 2) {
				Bundle bundle1 = new Bundle();
				bundle1.putString("postId", cinfo2.getPostId());
				ApplicationContext.showPostDetail(mContext, bundle1);
			} else if (cinfo2.getType() == 3) {
				Bundle bundle = new Bundle();
				bundle.putString("specialId", cinfo2.getSpecialId());
				ApplicationContext.showSpecialDetail(mContext, bundle);
			}
			break;
		}
	}

	@Override
	public void onStatusChange(OperateType type, String operateId, int value) {
		super.onStatusChange(type, operateId, value);
		switch (type) {
		case FOUND_LIKE:
			if (wordAdapter != null) {
				List<ArticleOrLike> list = wordAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getFoundId())
							&& single.getType() == 1) {
						single.setLike(value == 1);
					}
				}
				wordAdapter.notifyDataSetChanged();
			}
			if (likeAdapter != null) {
				List<ArticleOrLike> list = likeAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getFoundId())
							&& single.getType() == 1) {
						single.setLike(value == 1);
					}
				}
				likeAdapter.notifyDataSetChanged();
			}
			break;

		case FOUND_ASSIST:
			if (wordAdapter != null) {
				List<ArticleOrLike> list = wordAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getFoundId())
							&& single.getType() == 1) {
						single.setAssist(value == 1);
					}
				}
				wordAdapter.notifyDataSetChanged();
			}
			if (likeAdapter != null) {
				List<ArticleOrLike> list = likeAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getFoundId())
							&& single.getType() == 1) {
						single.setAssist(value == 1);
					}
				}
				likeAdapter.notifyDataSetChanged();
			}
			break;

		case USER_ATTENTION:
			// Follow changes are applied only once the header exists; the header button changes
			// only when the affected user is the profile shown.
			if (head1 != null) {
				if (operateId.equals(userId)) {
					ImageView ivAdd = (ImageView) head1
							.findViewById(R.id.iv_community_add);
					ivAdd.setImageResource(value == 1 ? R.drawable.ic_cancel
							: R.drawable.btn_add_attention);
					// Keeping the tag in step makes the next header tap send the correct toggle.
					ivAdd.setTag(value == 1);
				}

				if (wordAdapter != null) {
					List<ArticleOrLike> list = wordAdapter.getList();
					for (ArticleOrLike single : list) {
						if (operateId.equals(single.getUserId())) {
							single.setAttention(value == 1);
						}
					}
					wordAdapter.notifyDataSetChanged();
				}

				if (likeAdapter != null) {
					List<ArticleOrLike> list = likeAdapter.getList();
					for (ArticleOrLike single : list) {
						if (operateId.equals(single.getUserId())) {
							single.setAttention(value == 1);
						}
					}
					likeAdapter.notifyDataSetChanged();
				}

				if (attentionAdapter != null) {
					List<User> list = attentionAdapter.getList();
					for (User single : list) {
						if (operateId.equals(single.getUserId())) {
							single.setAttention(value == 1);
						}
					}
					attentionAdapter.notifyDataSetChanged();
				}

				if (fansAdapter != null) {
					List<User> list = fansAdapter.getList();
					for (User single : list) {
						if (operateId.equals(single.getUserId())) {
							single.setAttention(value == 1);
						}
					}
					fansAdapter.notifyDataSetChanged();
				}
			}

			break;
		case POST_ASSIST:
			if (wordAdapter != null) {
				List<ArticleOrLike> list = wordAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getPostId())
							&& single.getType() == 2) {
						single.setAssist(value == 1);
					}
				}
				wordAdapter.notifyDataSetChanged();
			}

			if (likeAdapter != null) {
				List<ArticleOrLike> list = likeAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getPostId())
							&& single.getType() == 2) {
						single.setAssist(value == 1);
					}
				}
				likeAdapter.notifyDataSetChanged();
			}
			break;

		case POST_LIKE:
			if (wordAdapter != null) {
				List<ArticleOrLike> list = wordAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getPostId())
							&& single.getType() == 2) {
						single.setLike(value == 1);
					}
				}
				wordAdapter.notifyDataSetChanged();
			}

			if (likeAdapter != null) {
				List<ArticleOrLike> list = likeAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getPostId())
							&& single.getType() == 2) {
						single.setLike(value == 1);
					}
				}
				likeAdapter.notifyDataSetChanged();
			}
			break;

		case POST_COMMENT:
			if (wordAdapter != null) {
				List<ArticleOrLike> list = wordAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getPostId())
							&& single.getType() == 2) {
						single.setCommentCount(value);
					}
				}
				wordAdapter.notifyDataSetChanged();
			}

			if (likeAdapter != null) {
				List<ArticleOrLike> list = likeAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getPostId())
							&& single.getType() == 2) {
						single.setCommentCount(value);
					}
				}
				likeAdapter.notifyDataSetChanged();
			}

			break;

		case FOUND_COMMENT:
			if (wordAdapter != null) {
				List<ArticleOrLike> list = wordAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getFoundId())
							&& single.getType() == 1) {
						single.setCommentCount(value);
					}
				}
				wordAdapter.notifyDataSetChanged();
			}

			if (likeAdapter != null) {
				List<ArticleOrLike> list = likeAdapter.getList();
				for (ArticleOrLike single : list) {
					if (operateId.equals(single.getFoundId())
							&& single.getType() == 1) {
						single.setCommentCount(value);
					}
				}
				likeAdapter.notifyDataSetChanged();
			}

			break;
		}
	}
}
