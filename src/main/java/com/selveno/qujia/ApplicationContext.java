/*
 * Keeps the process-wide Application context and default image options, reads and clears the saved
 * login user from a file in the app's files directory, turns order status codes into text, and
 * opens the app's screens. Every public screen opener funnels into one of three private helpers: a
 * plain start, a start for result from an Activity context, or a start for result from a Fragment.
 * Each helper copies the Bundle into the Intent extras when it isn't null. showShare is the
 * exception: it builds a plain-text share from a serialized model object and opens the system
 * chooser. getOrderStatus depends on onCreate having run, because it reads the static context.
 */
package com.selveno.qujia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selveno.bdlibrary.utils.ImageLoaderConfig;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.qujia.cart.IntimacyPayActivity;
import com.selveno.qujia.cart.MyOrderActivity;
import com.selveno.qujia.cart.OrderConfirmActivity;
import com.selveno.qujia.cart.PayFailActivity;
import com.selveno.qujia.cart.PaySuccessActivity;
import com.selveno.qujia.common.activity.PhotoSelectActivity;
import com.selveno.qujia.common.activity.ShowImageActivity;
import com.selveno.qujia.common.model.ArticleOrLike;
import com.selveno.qujia.common.model.FoundInfo;
import com.selveno.qujia.common.model.Post;
import com.selveno.qujia.common.model.UserInfo;
import com.selveno.qujia.common.result.PostDetailResult;
import com.selveno.qujia.common.result.SpecialDetailResult;
import com.selveno.qujia.community.CommunityDetailActivity;
import com.selveno.qujia.community.PostDetailActivity;
import com.selveno.qujia.community.PublishActivity;
import com.selveno.qujia.community.SpecialDetailActivity;
import com.selveno.qujia.discover.AddTagActivity;
import com.selveno.qujia.discover.FoundDetailActivity;
import com.selveno.qujia.discover.PublishTribeActivity;
import com.selveno.qujia.discover.TagImageGridActivity;
import com.selveno.qujia.lottery.LotteryActivity;
import com.selveno.qujia.lottery.RecommandActivity;
import com.selveno.qujia.main.CategoryActivity;
import com.selveno.qujia.main.HomeGuideActivity;
import com.selveno.qujia.main.LoadingGuidActivity;
import com.selveno.qujia.main.MainActivity;
import com.selveno.qujia.main.OnlineServiceActivity;
import com.selveno.qujia.main.SignActivity;
import com.selveno.qujia.msg.CommentActivity;
import com.selveno.qujia.msg.MessageActivity;
import com.selveno.qujia.msg.SystemNoticeActivity;
import com.selveno.qujia.my.CouponsActivity;
import com.selveno.qujia.my.RedPackageActivity;
import com.selveno.qujia.my.SettingActivity;
import com.selveno.qujia.search.SearchActivity;
import com.selveno.qujia.shop.BrandActivity;
import com.selveno.qujia.shop.CommentSuccessActivity;
import com.selveno.qujia.shop.GoodCommentActivity;
import com.selveno.qujia.shop.GoodDetailActivity;
import com.selveno.qujia.shop.GoodsCommentListActivity;
import com.selveno.qujia.shop.GoodsGridActivity;
import com.selveno.qujia.shop.LimitBuyActivity;
import com.selveno.qujia.user.AddressDetailActivity;
import com.selveno.qujia.user.AddressListActivity;
import com.selveno.qujia.user.CollectGoodActivity;
import com.selveno.qujia.user.FillModifyPassActivity;
import com.selveno.qujia.user.FoundPassActivity;
import com.selveno.qujia.user.LoginActivity;
import com.selveno.qujia.user.LoginRegistActivity;
import com.selveno.qujia.user.MobileUsedActivity;
import com.selveno.qujia.user.PersonInfoActivity;
import com.selveno.qujia.user.RegistActivity;
import com.selveno.qujia.user.SelectCityActivity;
import com.selveno.qujia.user.SendCodeActivity;
import com.selveno.qujia.user.UserHomeActivity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 应用入口：保存全局 Context、初始化图片加载，提供登录用户的读写和各界面的跳转。
 * <p>
 * show*(Context, Bundle) 以 Bundle 为 Intent 的 extras 打开界面（Bundle 可为 null）；
 * 带 int 的为 startActivityForResult（Context 须为 Activity）；
 * 带 Fragment 的由 Fragment 发起，结果回到该 Fragment 的 onActivityResult。
 * 非 Activity 的 Context 以 FLAG_ACTIVITY_NEW_TASK 启动。
 */
public class ApplicationContext extends Application {
	/** 全局 Context（Application） */
	public static Context mContext;
	/** 内容图片的默认显示参数 */
	public static DisplayImageOptions options;

	/** 登录用户的保存文件名（files 目录下） */
	private static final String USER_FILE = "userinfo";

	@Override
	public void onCreate() {
		super.onCreate();
		// The static context is set first so static helpers such as getOrderStatus can resolve
		// resources; before onCreate runs, both mContext and options are null.
		mContext = this;
		ImageLoaderConfig.init(this);
		// Built once per process here and shared through the static field instead of being rebuilt
		// by each caller.
		options = ImageLoaderConfig.getOptions(R.drawable.img_default_image, R.drawable.img_default_image,
				R.drawable.img_default_image_fail);
	}

	/**
	 * 当前登录用户，未登录时为 null
	 */
	public static UserInfo getUserInfo(Context context) {
		// The deserialized result is checked with instanceof, so a null result or an object of
		// another type both come back as null, the same value that means no logged-in user.
		Object user = SerializeUtils.readObject(new File(context.getFilesDir(), USER_FILE));
		return user instanceof UserInfo ? (UserInfo) user : null;
	}

	/**
	 * 删除保存的登录用户
	 */
	public static void deleteUserInfo(Context context) {
		File file = new File(context.getFilesDir(), USER_FILE);
		// The exists check skips the delete call when no user file was ever saved.
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 按宽度和高宽比算出图片高度（px）
	 */
	public static int getImageHeight(int width, float ratio) {
		// The cast truncates the product toward zero: width 720 with ratio 1.5f gives 1080, and
		// width 100 with ratio 0.333f gives 33.3, stored as 33.
		return (int) (width * ratio);
	}

	/**
	 * 订单状态文字：4 待付款，3 待发货，2 待收货，0 待评价，1 已完成，5 已取消
	 */
	public static String getOrderStatus(int status) {
		int resId;
		switch (status) {
		case 4:
			resId = R.string.activity_order_wait_pay;
			break;
		case 3:
			resId = R.string.activity_order_wait_deliver;
			break;
		case 2:
			resId = R.string.activity_order_wait_receive;
			break;
		case 0:
			resId = R.string.activity_order_wait_comment;
			break;
		case 1:
			resId = R.string.activity_order_ensure_success;
			break;
		case 5:
			resId = R.string.activity_order_cancel_success;
			break;
		default:
			// Only the six codes 0 to 5 map to a string resource; any other code, such as -1 or 6,
			// returns an empty string without touching mContext.
			return "";
		}
		// Resolved through the static Application context, so calling this before onCreate has set
		// mContext throws a NullPointerException.
		return mContext.getString(resId);
	}

	/**
	 * Plain start with no result expected; a null bundle leaves the Intent without extras.
	 */
	private static void show(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a Context that is not an Activity, such as the Application
		// held in mContext, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Start for result. The context must be an Activity, because the cast throws
	 * ClassCastException for any other Context. The result returns to that Activity's
	 * onActivityResult with the given requestCode.
	 */
	private static void show(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private static void show(Fragment fragment, Class<?> cls, Bundle bundle, int requestCode) {
		// The fragment must be attached so that getActivity supplies the Context the Intent needs.
		Intent intent = new Intent(fragment.getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting through the fragment rather than its Activity routes the result to the
		// fragment's own onActivityResult with this requestCode.
		fragment.startActivityForResult(intent, requestCode);
	}

	/** 添加标签（image_path），返回 infos */
	public static void showAddTag(Context context, Bundle bundle, int requestCode) {
		show(context, AddTagActivity.class, bundle, requestCode);
	}

	/** 新增 / 修改收货地址 */
	public static void showAddressDetail(Context context, Bundle bundle, int requestCode) {
		show(context, AddressDetailActivity.class, bundle, requestCode);
	}

	/** 收货地址列表，返回 address */
	public static void showAddressList(Context context, Bundle bundle, int requestCode) {
		show(context, AddressListActivity.class, bundle, requestCode);
	}

	/** 品牌列表 */
	public static void showBrand(Context context) {
		show(context, BrandActivity.class, null);
	}

	/** 分类 */
	public static void showCategory(Context context, Bundle bundle) {
		show(context, CategoryActivity.class, bundle);
	}

	/** 收藏的商品 */
	public static void showCollectGood(Context context, Bundle bundle) {
		show(context, CollectGoodActivity.class, bundle);
	}

	/** 评论列表 */
	public static void showComment(Context context, Bundle bundle) {
		show(context, CommentActivity.class, bundle);
	}

	/** 评论列表，返回评论数 */
	public static void showComment(Context context, Bundle bundle, int requestCode) {
		show(context, CommentActivity.class, bundle, requestCode);
	}

	/** 评论列表，结果回到 Fragment */
	public static void showComment(Fragment fragment, Bundle bundle, int requestCode) {
		// The overload is chosen by the first argument's type: a Fragment caller gets the comment
		// count back in the fragment, and an Activity caller uses the overload above.
		show(fragment, CommentActivity.class, bundle, requestCode);
	}

	/** 商品评价成功 */
	public static void showCommentSuccess(Context context, Bundle bundle, int requestCode) {
		show(context, CommentSuccessActivity.class, bundle, requestCode);
	}

	/** 社区详情 */
	public static void showCommunityDetail(Context context, Bundle bundle) {
		show(context, CommunityDetailActivity.class, bundle);
	}

	/** 优惠券 */
	public static void showCoupons(Context context) {
		show(context, CouponsActivity.class, null);
	}

	/** 找回密码：填写新密码 */
	public static void showFillPass(Context context, Bundle bundle) {
		show(context, FillModifyPassActivity.class, bundle);
	}

	/** 发现详情 */
	public static void showFoundDetail(Context context, Bundle bundle) {
		show(context, FoundDetailActivity.class, bundle);
	}

	/** 找回密码：验证手机 */
	public static void showFoundPass(Context context, Bundle bundle) {
		show(context, FoundPassActivity.class, bundle);
	}

	/** 商品详情 */
	public static void showGoodDetail(Context context, Bundle bundle) {
		show(context, GoodDetailActivity.class, bundle);
	}

	/** 商品评价列表 */
	public static void showGoodsCommentList(Context context, Bundle bundle) {
		show(context, GoodsCommentListActivity.class, bundle);
	}

	/** 商品列表 */
	public static void showGoodsList(Context context, Bundle bundle) {
		show(context, GoodsGridActivity.class, bundle);
	}

	/** 首页引导 */
	public static void showGuide(Context context) {
		show(context, HomeGuideActivity.class, null);
	}

	/** 查看大图（imgUrls, position） */
	public static void showImages(Context context, Bundle bundle) {
		show(context, ShowImageActivity.class, bundle);
	}

	/** 亲密付 */
	public static void showIntemacy(Context context, Bundle bundle) {
		show(context, IntimacyPayActivity.class, bundle);
	}

	/** 限时抢购 */
	public static void showLimitBuy(Context context, Bundle bundle) {
		show(context, LimitBuyActivity.class, bundle);
	}

	/** 首次启动引导 */
	public static void showLoadingGuide(Context context) {
		show(context, LoadingGuidActivity.class, null);
	}

	/** 登录 */
	public static void showLogin(Context context) {
		show(context, LoginActivity.class, null);
	}

	/** 摇一摇抽奖 */
	public static void showLottery(Context context) {
		show(context, LotteryActivity.class, null);
	}

	/** 主页 */
	public static void showMain(Context context) {
		show(context, MainActivity.class, null);
	}

	/** 主页（type、currentTag） */
	public static void showMain(Context context, Bundle bundle) {
		show(context, MainActivity.class, bundle);
	}

	/** 手机号已注册 */
	public static void showMobileUsed(Context context) {
		show(context, MobileUsedActivity.class, null);
	}

	/** 消息 */
	public static void showMsg(Context context) {
		show(context, MessageActivity.class, null);
	}

	/** 系统公告 */
	public static void showNotice(Context context, Bundle bundle) {
		show(context, SystemNoticeActivity.class, bundle);
	}

	/** 在线客服 */
	public static void showOnlineService(Context context) {
		show(context, OnlineServiceActivity.class, null);
	}

	/** 我的订单 */
	public static void showOrder(Context context, Bundle bundle) {
		show(context, MyOrderActivity.class, bundle);
	}

	/** 确认订单（productInfo） */
	public static void showOrderConfirm(Context context, Bundle bundle) {
		show(context, OrderConfirmActivity.class, bundle);
	}

	/** 支付失败 */
	public static void showPayFail(Context context, Bundle bundle) {
		show(context, PayFailActivity.class, bundle);
	}

	/** 支付失败，返回结果 */
	public static void showPayFail(Context context, Bundle bundle, int requestCode) {
		show(context, PayFailActivity.class, bundle, requestCode);
	}

	/** 支付成功 */
	public static void showPaySuccess(Context context, Bundle bundle) {
		show(context, PaySuccessActivity.class, bundle);
	}

	/** 支付成功，返回结果 */
	public static void showPaySuccess(Context context, Bundle bundle, int requestCode) {
		show(context, PaySuccessActivity.class, bundle, requestCode);
	}

	/** 选择图片 */
	public static void showPhotoSelect(Context context, Bundle bundle) {
		show(context, PhotoSelectActivity.class, bundle);
	}

	/** 选择图片，返回结果 */
	public static void showPhotoSelect(Context context, Bundle bundle, int requestCode) {
		show(context, PhotoSelectActivity.class, bundle, requestCode);
	}

	/** 帖子详情 */
	public static void showPostDetail(Context context, Bundle bundle) {
		show(context, PostDetailActivity.class, bundle);
	}

	/** 帖子详情，结果回到 Fragment */
	public static void showPostDetail(Fragment fragment, Bundle bundle, int requestCode) {
		show(fragment, PostDetailActivity.class, bundle, requestCode);
	}

	/** 登录注册选择：从其他界面打开（remark = 1，返回键只关闭本界面） */
	public static void showPreLogin(Context context) {
		Bundle bundle = new Bundle();
		// remark 1 tells the login screen it was opened from another screen; the overload below
		// lets callers pass remark and close themselves.
		bundle.putInt("remark", 1);
		show(context, LoginRegistActivity.class, bundle);
	}

	/** 登录注册选择（remark：0 或缺省为启动时进入；close：登录后关闭） */
	public static void showPreLogin(Context context, Bundle bundle) {
		show(context, LoginRegistActivity.class, bundle);
	}

	/** 商品评价（goods、orderId、isSingle） */
	public static void showPublishComment(Context context, Bundle bundle, int requestCode) {
		show(context, GoodCommentActivity.class, bundle, requestCode);
	}

	/** 发帖 */
	public static void showPublishCommunity(Context context, Bundle bundle, int requestCode) {
		show(context, PublishActivity.class, bundle, requestCode);
	}

	/** 摇一摇推荐 */
	public static void showRecommend(Context context, Bundle bundle) {
		show(context, RecommandActivity.class, bundle);
	}

	/** 我的红包 */
	public static void showRedPackage(Context context) {
		show(context, RedPackageActivity.class, null);
	}

	/** 注册 */
	public static void showRegist(Context context, Bundle bundle) {
		show(context, RegistActivity.class, bundle);
	}

	/** 搜索 */
	public static void showSearch(Context context, Bundle bundle) {
		show(context, SearchActivity.class, bundle);
	}

	/** 选择地区，返回结果 */
	public static void showSelectCity(Context context, int requestCode) {
		// No extras are passed, and as with every requestCode overload taking a Context, the
		// context must be an Activity.
		show(context, SelectCityActivity.class, null, requestCode);
	}

	/** 注册：发送验证码（userInfo） */
	public static void showSendCode(Context context, Bundle bundle) {
		show(context, SendCodeActivity.class, bundle);
	}

	/** 设置 */
	public static void showSetting(Context context) {
		show(context, SettingActivity.class, null);
	}

	/**
	 * 分享：按 type 取 object 的标题和内容（0 发现，2 帖子详情，3 个人主页动态，4 帖子，5 专题），
	 * 交给系统的分享选择
	 */
	public static void showShare(Context context, Bundle bundle) {
		if (bundle == null) {
			// Without a bundle there is no object to share, so nothing is opened and no chooser
			// appears.
			return;
		}
		// The runtime type of the object decides which fields become title, text and image; a
		// missing or unrecognised object leaves all three null, and the share then carries only
		// the app name as subject.
		Serializable object = bundle.getSerializable("object");
		String title = null;
		String text = null;
		String image = null;
		if (object instanceof FoundInfo) {
			FoundInfo info = (FoundInfo) object;
			title = info.getUsername();
			text = info.getDes();
			image = firstImage(info.getImages());
		} else if (object instanceof PostDetailResult) {
			PostDetailResult result = (PostDetailResult) object;
			title = result.getPostName();
			// Only the first content entry is shared; a null or empty contents list leaves the
			// text null.
			if (result.getContents() != null && !result.getContents().isEmpty()) {
				text = result.getContents().get(0).getText();
			}
		} else if (object instanceof ArticleOrLike) {
			ArticleOrLike info = (ArticleOrLike) object;
			// Type 1 is read the same way as a FoundInfo, with user name, description and first
			// image. Type 2 is read like a post, with name and single content text. Any other
			// value uses the title and description.
			switch (info.getType()) {
			case 1:
				title = info.getUsername();
				text = info.getDes();
				image = firstImage(info.getImages());
				break;
			case 2:
				title = info.getPostName();
				text = info.getContent() == null ? null : info.getContent().getText();
				break;
			default:
				title = info.getTitle();
				text = info.getDes();
				break;
			}
		} else if (object instanceof Post) {
			Post post = (Post) object;
			title = post.getPostName();
			// A post without content still shares its name; the text part stays null and is
			// dropped from the join below.
			text = post.getContent() == null ? null : post.getContent().getText();
		} else if (object instanceof SpecialDetailResult) {
			// Only the title is taken for this type, so text and image stay null.
			title = ((SpecialDetailResult) object).getTitle();
		}
		// Non-empty parts are joined in the order title, text, image, with a newline only between
		// parts. Title "A", empty text and image "u" give "A\nu". All three empty gives an empty
		// string.
		StringBuilder content = new StringBuilder();
		for (String part : new String[] { title, text, image }) {
			if (!TextUtils.isEmpty(part)) {
				if (content.length() > 0) {
					content.append('\n');
				}
				content.append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The subject falls back to the app name when there is no title, so the chooser always
		// receives a non-empty subject.
		send.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
		send.putExtra(Intent.EXTRA_TEXT, content.toString());
		// The chooser, not the inner send intent, is the one started, so the new-task flag is put
		// on the chooser when the context is not an Activity.
		Intent chooser = Intent.createChooser(send, context.getString(R.string.umeng_socialize_share));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static String firstImage(List<FoundInfo.ImagesEntity> images) {
		// Null and empty lists both give null; otherwise the result is the first entry's image
		// string, which showShare drops from the join if it is itself empty.
		return images == null || images.isEmpty() ? null : images.get(0).getImage();
	}

	/** 签到（sign） */
	public static void showSign(Context context, Bundle bundle) {
		show(context, SignActivity.class, bundle);
	}

	/** 专题详情 */
	public static void showSpecialDetail(Context context, Bundle bundle) {
		show(context, SpecialDetailActivity.class, bundle);
	}

	/** 标签图片列表（key） */
	public static void showTagImage(Context context, Bundle bundle) {
		show(context, TagImageGridActivity.class, bundle);
	}

	/** 发布发现，结果回到 Fragment */
	public static void showTribePublish(Fragment fragment, Bundle bundle, int requestCode) {
		show(fragment, PublishTribeActivity.class, bundle, requestCode);
	}

	/** 用户主页（userId） */
	public static void showUserHome(Context context, Bundle bundle) {
		show(context, UserHomeActivity.class, bundle);
	}

	/** 个人资料 */
	public static void showUserRes(Context context, Bundle bundle) {
		show(context, PersonInfoActivity.class, bundle);
	}
}
