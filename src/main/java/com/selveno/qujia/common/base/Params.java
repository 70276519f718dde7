/*
 * Builds the request parameter sets that the app's network calls send, one static factory per
 * server action, each returning a fresh BaseParams. Every factory except getCommonParams starts
 * from getCommonParams, which adds the shared client fields (app version, client type, OS version,
 * screen size and a persistent device id), then adds its own keys. Plain values go in through put,
 * and photos go in as files or streams. Lists of tags or products are serialized into a JSON
 * string under one key. The only state shared between calls is the device id kept in app
 * configuration; each factory owns and returns its own BaseParams.
 */
package com.selveno.qujia.common.base;

import android.os.Build;
import android.text.TextUtils;

import com.selveno.bdlibrary.utils.AppUtils;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.bdlibrary.utils.WindowUtils;
import com.selveno.qujia.ApplicationContext;
import com.selveno.qujia.common.model.AddressInfo;
import com.selveno.qujia.common.model.ImageInfo;
import com.selveno.qujia.common.model.Product;
import com.selveno.qujia.common.model.UserInfo;
import com.example.TagImageView.model.TagInfoModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parameter factories; it keeps no fields, so callers may call any
 * method in any order and mutate the returned object freely without affecting later requests.
 */
public class Params {
	/**
	 * Base set for every request: each call allocates a new BaseParams, so keys added by one
	 * caller never leak into another request's parameters.
	 */
	public static BaseParams getCommonParams(){
		BaseParams bp=new BaseParams();
		// The version name is read from the application context held in
		// ApplicationContext.mContext, which must already be set before any factory in this class
		// runs.
		bp.put("cVer", AppUtils.getVersionName(ApplicationContext.mContext));//版本号
		// The network key is written as the literal "wifi" on every request, whatever connection
		// the device actually has.
		bp.put("network", "wifi");
		bp.put("client", "android");
		bp.put("osVer", Build.VERSION.RELEASE);
		// Width and height are joined with an "x", so a 1080 by 1920 display yields the value
		// "1080x1920".
		bp.put("screen", WindowUtils.getWidth(ApplicationContext.mContext) +"x"+WindowUtils.getHeight(ApplicationContext.mContext));
		// The device id lives in app configuration under "appconfig.uuid", so the same value is
		// sent on every request across app restarts once it has been stored.
		String uuid=LConfigUtils.getString(ApplicationContext.mContext, "appconfig.uuid");
		// Both a missing (null) and an empty stored value count as "no id yet" and lead to a new
		// one being generated.
		if(uuid==null||"".equals(uuid)){
			// A random UUID is created once and saved right away, so the next call reads it back
			// instead of generating a different id.
			uuid=UUID.randomUUID().toString();
			LConfigUtils.setString(ApplicationContext.mContext, "appconfig.uuid",uuid );
		}
		bp.put("uuid",uuid);
		return bp;
	}
	/**
	 * 版本检测----参数
	 * @return
	 */
	public static BaseParams getCheckVersion(){
		// Version check needs only the shared client fields, so it returns the common set
		// unchanged.
		return getCommonParams();
	}
	/**
	 * 登陆
	 * @param phone
	 * @param pass
	 * @return
	 */
	public static BaseParams getLoginParams(String phone,String pass){
		// Phone and password go in as given; no trimming or validation happens here, so callers
		// must check the input first.
		BaseParams params = getCommonParams();
		params.put("phone", phone);
		params.put("pass", pass);
		return params;
	}
	
	/**
	 * 注册参数
	 * @param userInfo
	 * @param vcode
	 * @return
	 */
	public static BaseParams getRegistParams(UserInfo userInfo, String vcode) {
		// Registration sends the profile fields read from UserInfo plus the verification code; a
		// null userInfo would fail on the first getter.
		BaseParams params = getCommonParams();
		params.put("phone", userInfo.getPhone());
		params.put("pass", userInfo.getPassword());
		params.put("nickname", userInfo.getNickname());
		params.put("mood", userInfo.getMood());
		params.put("sex",userInfo.getSex());
		params.put("vcode", vcode);
		// The "head" part is always added, either as the chosen photo or as an empty placeholder,
		// so the server receives the field in both cases.
		try {
			if (!TextUtils.isEmpty(userInfo.getHead())) {
				// A non-empty head value is used as a local file path and sent as a multipart
				// file; this put can throw FileNotFoundException, which is caught below.
				params.put("head", new File(userInfo.getHead()),"multipart/form-data");
			} else {
				// With no photo chosen, an empty byte stream with an empty file name stands in for
				// the head upload.
				params.put("head", new ByteArrayInputStream( "".getBytes()),"","multipart/form-data");
			}
		} catch (FileNotFoundException e) {
			// If the photo file cannot be opened, the stack trace is printed and the other
			// parameters are still returned without the head part.
			e.printStackTrace();
		}
		return params;
	}
	/**
	 * 获取验证码
	 * @param phone
	 * @param type
	 * @return
	 */
	public static BaseParams getSendCodeParams(String phone, int type) {
		BaseParams params = getCommonParams();
		params.put("phone", phone);
		// The integer type is passed through unchanged; its meaning is decided by the caller and
		// the server.
		params.put("type", type);
		return params;
	}
	/**
	 * 检测手机号码是否已注册
	 * @param phone
	 * @return
	 */
	public static BaseParams getCheckPhoneParams(String phone) {
		BaseParams params = getCommonParams();
		params.put("phone", phone);
		return params;
	}
	/**
	 * 检测验证码是否正确
	 * @param phone
	 * @param vcode
	 * @return
	 */
	public static BaseParams getValidateCodeParams(String phone, String vcode) {
		BaseParams params = getCommonParams();
		params.put("phone", phone);
		params.put("vcode", vcode);
		return params;
	}
	/**
	 * 重置密码
	 * @param phone
	 * @param newPass
	 * @param vcode
	 * @return
	 */
	public static BaseParams getResetPassParams(String phone, String newPass,String vcode) {
		BaseParams params = getCommonParams();
		params.put("phone", phone);
		params.put("vcode", vcode);
		// The new password goes out under "newpass", while login sends the current one under
		// "pass".
		params.put("newpass", newPass);
		return params;
	}
	/**
	 * 判断是否签到
	 * @param userId
	 * @return
	 */
	public static BaseParams getUserSignStatus(String userId) {
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		return params;
	}
	/**
	 * 签到
	 * @param userId
	 * @return
	 */
	public static BaseParams userSignParams(String userId) {
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		return params;
	}

	/**
	 * 关注 取消关注
	 *
	 * @param userId
	 * @param friendId
	 * @param type
	 * @return
	 */

	public static BaseParams userAttention(String userId, String friendId, int type) {
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		params.put("friendId", friendId);
		// The same method serves both follow and unfollow; the integer type chosen by the caller
		// decides which.
		params.put("type", type);
		return params;
	}
	/**
	 * 忘记密码重置
	 * @param phone
	 * @param code
	 * @param newpass
	 * @return
	 */
	public static BaseParams resetPass(String phone, String code, String newpass) {
		// Builds the same keys as getResetPassParams (phone, vcode, newpass), only with a
		// different parameter order in the signature.
		BaseParams params = getCommonParams();
		params.put("phone", phone);
		params.put("vcode", code);
		params.put("newpass",newpass);
		return params;
	}
	/**
	 * 个人中心获取首页轮播图
	 * @param userId
	 * @return
	 */
	public static BaseParams userLoop(String userId) {
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		return params;
	}

	/**
	 * 用户喜欢列表
	 * @param page
	 * @param userId
	 * @return
	 */
	public static BaseParams userLIkeList(String loginUser,String userId,int page,int pagesize){
		// The list factories here pair the viewer (loginUser) with the profile being viewed
		// (userId), plus 1-based or 0-based paging as the caller decides; this class does not
		// check page or pagesize.
		BaseParams params = getCommonParams();
		params.put("loginUser",loginUser);
		params.put("userId", userId);
		params.put("page", page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 用户关注列表
	 * @param page
	 * @param userId
	 * @return
	 */
	public static BaseParams userAttentionList(String loginUser,String userId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("loginUser",loginUser);
		params.put("userId", userId);
		params.put("page", page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 用户粉丝列表
	 * @param page
	 * @param userId
	 * @return
	 */
	public static BaseParams userFansList(String loginUser,String userId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("loginUser",loginUser);
		params.put("userId", userId);
		params.put("page", page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 用户详细信息
	 * @param loginUser
	 * @param userId
	 * @return
	 */
	public static BaseParams getUserInfo(String loginUser,String userId){
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		params.put("loginUser", loginUser);
		return params;
	}
	/**
	 * 用户发表的文章列表
	 * @param page
	 * @param userId
	 * @return
	 */
	public static BaseParams  userArticleList(String loginUser,String userId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("loginUser",loginUser);
		params.put("userId", userId);
		params.put("page", page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 修改
	 * @param userInfo
	 * @return
	 */

	public static BaseParams setUserInfo(UserInfo userInfo) {
		// Profile update sends id, phone and sex every time, while nickname and mood are optional.
		BaseParams params = getCommonParams();
		params.put("userId",userInfo.getUserId());
		params.put("phone",userInfo.getPhone());
		params.put("sex", userInfo.getSex());
		// A null nickname is left out entirely, so the request carries no nickname key rather than
		// an empty one.
		if (userInfo.getNickname() != null) {
			params.put("nickname", userInfo.getNickname());
		}
		// Mood follows the same rule: only added when not null, so an empty string is still sent
		// as an empty value.
		if (userInfo.getMood() != null) {//判断签名是否为空
			params.put("mood", userInfo.getMood());
		}
		try {
			// Head photo handling mirrors registration: a non-empty path becomes a file part,
			// otherwise an empty stream is sent.
			if (!TextUtils.isEmpty(userInfo.getHead())) {
				params.put("head", new File(userInfo.getHead()),"multipart/form-data");
			} else {
				params.put("head", new ByteArrayInputStream( "".getBytes()),"","multipart/form-data");
			}
		} catch (FileNotFoundException e) {
			// A missing photo file only prints the stack trace; the returned params then lack the
			// head part.
			e.printStackTrace();
		}
		return params;
	}
	/**
	 * 用户红包列表
	 * @param userId
	 * @param type
	 * @return
	 */
	public static BaseParams userRedPackage(String userId,int type){
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		params.put("type", type);
		return params;
	}
	/**
	 * 用户优惠券列表
	 * @param userId
	 * @param type
	 * @return
	 */
	public static BaseParams userCoupons(String userId,int type){
		BaseParams params = getCommonParams();
		params.put("userId", userId);
		params.put("type", type);
		return params;
	}
	/**
	 * 添加收货地址
	 * @param addressInfo
	 * @return
	 */
	public static BaseParams addRecAddress(String userId, AddressInfo addressInfo) {
		// Adding an address sends every AddressInfo field except the address id, which updateAddr
		// adds to target an existing entry.
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("recName",addressInfo.getRecName());
		params.put("recZipCode",addressInfo.getRecZipCode());
		params.put("recTel",addressInfo.getRecTel());
		// areaId carries the chosen region from the linked province, city and district picker that
		// getAreaInfo feeds.
		params.put("areaId", addressInfo.getAreaId());//地址
		params.put("detail", addressInfo.getDetail());
		return params;
	 }
	/**
	 * 删除地址
	 * @param userId
	 * @param addressId
	 * @return
	 */
	public static BaseParams delRecAddress(String userId, String addressId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("addressId",addressId);
		return params;
	}
	/**
	 * 设置默认地址
	 * @param userId
	 * @param addressId
	 * @return
	 */
	public static BaseParams setDefaultAddr(String userId, String addressId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("addressId",addressId);
		return params;
	}

	/**
	 * 省市区联动
	 * @param parentid
	 * @return
	 */
	public static BaseParams getAreaInfo(String parentid){
		BaseParams params = getCommonParams();
		// The caller's parentid is sent under the capitalised key "parentId".
		params.put("parentId",parentid);
		return params;
	}
	/**
	 * 更新地址
	 * @param userId
	 * @param addressInfo
	 * @return
	 */
	  public static BaseParams updateAddr(String userId,AddressInfo addressInfo){
		  BaseParams params = getCommonParams();
		  params.put("userId",userId);
		  // Same fields as addRecAddress plus addressId, which picks the record being changed.
		  params.put("addressId",addressInfo.getAddressId());
		  params.put("recName",addressInfo.getRecName());
		  params.put("recZipCode",addressInfo.getRecZipCode());
		  params.put("recTel",addressInfo.getRecTel());
		  params.put("areaId", addressInfo.getAreaId());//地址
		  params.put("detail", addressInfo.getDetail());
		  return params;
	  }
	/**
	 * 获取地址列表
	 * @param userId
	 * @return
	 */
	public static BaseParams addressList(String userId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		return params;
	}
	/**
	 * 主页随机推荐
	 * @param userId
	 * @return
	 */
	public static BaseParams randomRecommand(String userId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		return params;
	}
	/**
	 * 限量抢购模块
	 * @return
	 */
	public static BaseParams getLimitModule(){
		// The limited-sale module, its list, the community list, categories, brands and home
		// banner all need only the shared client fields.
		return getCommonParams();
	}
	/**
	 * 限量抢购列表
	 * @return
	 */
	public static BaseParams limitBuyList(){
		return getCommonParams();
	}
	/**
	 * 获取限时抢购商品
	 * @param limitId
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams getLimitGoods(String limitId,int page,int pagesize){
		BaseParams params = getCommonParams();
		// limitId picks one flash-sale session, and page and pagesize select the slice of its
		// goods.
		params.put("limitId",limitId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		return params;
	}

	/**
	 * 热门搜索
	 * @param userId
	 * @return
	 */
	public static BaseParams searchHot(String userId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		return params;
	}
	/**
	 * 阅读专题详情
	 * @param userId
	 * @param specialId
	 * @return
	 */
	public static BaseParams specialDetail(String userId,String specialId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("specialId",specialId);
		return params;
	}
	/**
	 * 专题列表
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams specialList(int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("page",page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 获取帖子栏目
	 * @return
	 */
	public static BaseParams communityList(){
		return getCommonParams();
	}
	/**
	 * 专题评论
	 * @param userId
	 * @param specialId
	 * @param content
	 * @param replyId
	 * @return
	 */
	public static BaseParams specialComment(String userId,String specialId,String content,String replyId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("specialId",specialId);
		params.put("content",content);
		// replyId names the comment being answered; it is sent as given, including null.
		params.put("replyId",replyId);
		return params;
	}
	/**
	 * 评论列表
	 * @param userId
	 * @param specialId
	 * @return
	 */
	public static BaseParams specialCommentList(String userId,String specialId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("specialId",specialId);
		params.put("page", page);
		params.put("pagesize", pagesize);
		return params;
	}
	/**
	 * 专题点赞
	 * @param userId
	 * @param specialId
	 * @param type
	 * @return
	 */
	public static BaseParams specialLike(String userId,String specialId,int type){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("specialId",specialId);
		params.put("type", type);
		return params;
	}
	/**
	 * 专题分享
	 * @param userId
	 * @param specialId
	 * @param plat
	 * @return
	 */
	public static BaseParams specialShare(String userId,String specialId,int plat){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("specialId",specialId);
		params.put("plat", plat);
		return params;
	}
	/**
	 * Builds the same three keys as specialLike (userId, specialId, type), so the two differ only
	 * by the endpoint they are used with.
	 */
	public static BaseParams specialAssist(String userId,String specialId,int type){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("specialId",specialId);
		params.put("type", type);
		return params;
	}
    /**
     * hot is the number added to the topic's heat value; the factory passes it through without
     * bounds checks.
     */
    public static BaseParams specialAddHot(String userId,String specialId,int hot){
	    BaseParams params = getCommonParams();
	    params.put("userId",userId);
	    params.put("specialId",specialId);
	    params.put("hot", hot);
	    return params;
    }
	/**
	 * 帖子列表
	 * @param communityId
	 * @param type
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams communityPostList(String userId,String communityId,int type,int page, int pagesize){
		// Post list filters by community and by the integer type, then pages with page and
		// pagesize.
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("communityId",communityId);
		params.put("type",type);
		params.put("page",page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 评论帖子
	 * @param userId
	 * @param postId
	 * @param content
	 * @param replyId
	 * @return
	 */
	public static BaseParams communityComment(String userId,String postId,String content,String replyId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("postId",postId);
		params.put("content", content);
		params.put("replyId", replyId);
		return params;
	}
	/**
	 * 帖子评论列表
	 * @param userId
	 * @param postId
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams postCommentList(String userId,String postId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("postId",postId);
		params.put("page",page);
		params.put("pagesize", pagesize);
		return params;
	}
	/**
	 * 帖子分享
	 * @param userId
	 * @param communityId
	 * @param plat
	 * @return
	 */
	public static BaseParams communityShare(String userId,String communityId,int plat){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("communityId",communityId);
		params.put("plat", plat);
		return params;
	}
	/**
	 * 帖子点赞
	 * @param userId
	 * @param postId
	 * @param type
	 * @return
	 */
	public static BaseParams communityLike(String userId,String postId,int type){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("postId",postId);
		params.put("type", type);
		return params;
	}
	/**
	 * 点赞
	 * @param postId
	 * @return
	 */
	public static BaseParams communityAssist(String userId,String postId,int type){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("postId",postId);
		params.put("type",type);
        return params;
	}
	
	/**
	 * 发布帖子
	 * @param userId
	 * @param communityId
	 * @param title
	 * @param content
	 * @param images
	 * @return
	 */
	public static BaseParams communityPublish(String userId,String communityId,String title,String content,List<ImageInfo>images,boolean isAnonymity){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("communityId",communityId);
		// New posts always start with hot set to 0; the caller cannot choose it.
		params.put("hot",0);
		params.put("title", title);
		params.put("content", content);
		// The anonymous flag goes in as a boolean value, not as a 0 or 1 integer.
		params.put("isAnonymity", isAnonymity);
		// images must not be null here, since size() is called on it straight away.
		int size=images.size();
		// When at least one image is chosen, each ImageInfo path is wrapped in a File and the
		// array is put under the single key "images".
		if (images.size()>0){
			File[] file=new File[size];
			for (int i=0;i<size;i++){
				file[i]=new File(images.get(i).getPath());
				try {
					params.put("images",file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}else {
			// With no images an empty stream is put under "images" so the field is still present
			// in the request.
			params.put("images", new ByteArrayInputStream( "".getBytes()));
		}
		return params;
	}
	/**
	 * 举报帖子
	 * @param userId
	 * @param postId
	 * @param reason
	 * @return
	 */
	public static BaseParams communityReport(String userId,String postId,int reason){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("postId",postId);
		params.put("reason",reason);
		return params;
	}
	/**
	 * 帖子详情
	 * @param userId
	 * @param postId
	 * @param withComment
	 * @param pagesize
	 * @return
	 */
	public static BaseParams postDetail(String userId,String postId,boolean withComment,int pagesize){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("postId",postId);
		// withComment asks the server to include comments with the detail; pagesize then bounds
		// how many come back.
		params.put("withComment", withComment);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 获取商品分类
	 * @return
	 */
	public static BaseParams getCate(){
		return getCommonParams();
	}
	/**
	 * 推送通知设置
	 * @param userId
	 * @param status
	 * @return
	 */
	public static BaseParams noticePush(String userId,int status){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("status",status);
		return params;
	}
	/**
	 * 商品列表
	 * @param page
	 * @param pagesize
	 * @param sort
	 * @return
	 */
	public static BaseParams goodList(int page,int pagesize,int sort,String brandId,String cateId,String key){
		// Product search combines paging, a sort code and three optional filters (brand, category,
		// keyword); each is sent even when null or empty.
		BaseParams params = getCommonParams();
		params.put("page",page);
		params.put("pagesize",pagesize);
		params.put("sort",sort);
		params.put("brandId",brandId);
		params.put("cateId",cateId);
		params.put("key",key);
		return params;
	}
	/**
	 * 商品详情
	 * @param userId
	 * @param goodId
	 * @return
	 */
	public static BaseParams goodDetail(String userId,String goodId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("goodId",goodId);
		return params;
	}
	/**
	 * 图文详情
	 * @param goodId
	 * @return
	 */
	public static BaseParams goodImageTextDetail(String goodId){
		BaseParams params = getCommonParams();
		params.put("goodId",goodId);
		return params;
	}
	/**
	 * 相关推荐
	 * @param goodId
	 * @return
	 */
	public static BaseParams goodRecommand(String userId,String goodId){
		BaseParams params = getCommonParams();
		params.put("goodId",goodId);
		params.put("userId",userId);
		return params;
	}
	/**
	 * 商品评论列表
	 * @param goodId
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams goodCommentList(String goodId, int page, int pagesize){
		BaseParams params = getCommonParams();
		params.put("goodId",goodId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		return  params;
	}
	/**
	 * 品牌列表
	 * @return
	 */
	public static BaseParams getBrandList(){
		return getCommonParams();
	}
	/**
	 * 商品收藏
	 * @param goodId
	 * @param status
	 * @return
	 */
	public static BaseParams goodCollect(String userId,String goodId,int status){
		BaseParams params = getCommonParams();
		params.put("goodId",goodId);
		params.put("userId",userId);
		// The collect/uncollect flag arrives as status but is sent under the key "type".
		params.put("type",status);
		return params;
	}
	/**
	 * 获取收藏商品
	 * @param userId
	 * @return
	 */
	public static BaseParams getCollectgood(String userId, int page, int pagesize){
		BaseParams params = getCommonParams();
		params.put("page",page);
		params.put("userId",userId);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 订单评论
	 * @param goodId
	 * @param orderId
	 * @return
	 */
	public static BaseParams orderEvaluate(String userId, String goodId, String orderId, int goodsScore, int serviceScore, int logisticsScore, String text, List<ImageInfo>images){
		// Order review sends ids, three separate scores and the text, then the photos as in
		// communityPublish.
		BaseParams params = getCommonParams();
		params.put("goodId",goodId);
		params.put("userId",userId);
		params.put("orderId", orderId);
		// goodsScore is sent under the key "goodScore", with no range check on any of the three
		// scores.
		params.put("goodScore", goodsScore);
		params.put("serviceScore", serviceScore);
		params.put("logisticsScore", logisticsScore);
		params.put("text", text);
		// As in communityPublish, images must be a non-null list; an empty list leads to the
		// empty-stream branch below.
		int size=images.size();
		if (images.size()>0){
			File[] file=new File[size];
			for (int i=0;i<size;i++){
				file[i]=new File(images.get(i).getPath());
				try {
					params.put("images",file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}else {
			// No photos means an empty stream under "images" so the review request keeps the
			// field.
			params.put("images", new ByteArrayInputStream( "".getBytes()));
		}
		return params;
	}
	/**
	 * Category lookup filtered only by a keyword.
	 */
	public static BaseParams goodSortCate(String key){
		BaseParams params = getCommonParams();
		params.put("key",key);
		return params;
	}
	/**
	 *首页轮播图
	 * @return
	 */
	public static BaseParams getHomeBanner(){
		return getCommonParams();
	}
	/**
	 * 首页活动模块
	 * @param userId
	 * @return
	 */
	public static BaseParams getActionModule(String userId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		return params;

	}
	/**
	 * 购物车列表
	 * @param userId
	 * @return
	 */
	public static BaseParams shopCarList(String userId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		return params;
	}
	/**
	 * 删除购物车
	 * @param userId
	 * @param shopId
	 * @return
	 */
	public static BaseParams shopCarDel(String userId,String shopId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		// One id string goes out under the plural key "shopIds", so a caller removing several
		// items must join them into that string first.
		params.put("shopIds",shopId);
		return params;
	}
	/**
	 * 修改购物车数量
	 * @param userId
	 * @param shopId
	 * @param num
	 * @return
	 */
	public static BaseParams shopCarCount(String userId,String shopId,String goodId,int num){
		// Changing a cart line sends both the cart entry id and the goods id along with the new
		// count.
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("shopId",shopId);
		params.put("goodId",goodId);
		params.put("count",num);
		return params;
	}
	/**
	 * 加入购物车
	 * @param userId
	 * @param goodId
	 * @param normId
	 * @param num
	 * @return
	 */
	public static BaseParams goodIntoCar(String userId, String goodId, String normId, int num){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		// normId selects the product variant; count is the quantity to add, not checked for zero
		// or negative values.
		params.put("normId",normId);
		params.put("goodId",goodId);
		params.put("count",num);
		return params;
	}
	/**
	 * 发现模块
	 * @param userId
	 * @return
	 */
	public static BaseParams getFounds(String userId ,int page,int pagesize,int type){
		// Discovery feed uses the same paging pair plus a type filter chosen by the caller.
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		params.put("type",type);
		return params;
	}
	/**
	 * 获取发现详情
	 * @param userId
	 * @param foundId
	 * @return
	 */
	public static BaseParams getFoundDetail(String userId ,String foundId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("foundId",foundId);
		return params;
	}
	/**
	 * 发现分享
	 * @param userId
	 * @param foundId
	 * @param plat
	 * @return
	 */
	public static BaseParams foundShare(String userId,String foundId,int plat){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("foundId",foundId);
		params.put("plat", plat);
		return params;
	}
	/**
	 * 发现点赞
	 * @param userId
	 * @param foundId
	 * @param type
	 * @return
	 */
	public static BaseParams foundLike(String userId,String foundId,int type){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("foundId",foundId);
		params.put("type", type);
		return params;

	}
	/**
	 * 点赞
	 * @param userId
	 * @param foundId
	 * @param type
	 * @return
	 */
	public static BaseParams foundAssist(String userId,String foundId,int type){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("foundId",foundId);
		params.put("type",type);
		return params;
	}
    /**
     * 发现发表
     * @param userId
     * @param images
     * @param content
     * @param pointPosition
     * @return
     */
	public static BaseParams foundPublish(String userId,List<ImageInfo>images,String content,List<TagInfoModel> pointPosition){
		// Publishing a discovery item sends text, a JSON list of image tags and at most one image.
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("content",content);
		// Each tag becomes an object with tagName, tagX, tagY and type, so two tags give a
		// two-element JSON array string.
		JSONArray jsonArray=new JSONArray();
		for (int i=0;i<pointPosition.size();i++){
			JSONObject jsonObject=new JSONObject();
			// If building one tag object throws, that tag is skipped and the loop goes on, because
			// the array append comes after the puts inside the same try.
			try {
				jsonObject.put("tagName",pointPosition.get(i).getTagName());
				jsonObject.put("tagX",pointPosition.get(i).getTagX());
				jsonObject.put("tagY",pointPosition.get(i).getTagY());
				jsonObject.put("type",pointPosition.get(i).getType());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The tags go out as a JSON string; an empty tag list sends "[]".
		params.put("points",jsonArray.toString());
		// Unlike the other upload factories, a null images list is allowed here and falls through
		// to the empty placeholder.
		try {
			//有图片时上传第一张图片
			if (images!=null&&images.size()>0) {
				// Only the first image is uploaded; any further entries in images are ignored.
				params.put("image", new File(images.get(0).getPath()),"multipart/form-data");
			} else {
				// An empty stream with an empty file name keeps the "image" field present when no
				// image was picked.
				params.put("image", new ByteArrayInputStream( "".getBytes()),"","multipart/form-data");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return params;

	}
	/**
	 * 发现评论
	 * @param userId
	 * @param foundId
	 * @param content
	 * @return
	 */
	public static BaseParams foundComment(String userId,String foundId,String content,String replyId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("foundId",foundId);
		params.put("content", content);
		params.put("replyId", replyId);
		return params;
	}
	/**
	 * 发现评论列表
	 * @param userId
	 * @param foundId
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams foundCommentList(String userId,String foundId,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("foundId",foundId);
		params.put("page",page);
		params.put("pagesize", pagesize);
		return params;
	}
	/**
	 * 订单列表
	 * @param userId
	 * @param type
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static BaseParams orderList(String userId,int type,int page,int pagesize){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("type",type);
		params.put("page",page);
		params.put("pagesize", pagesize);
		return params;
	}
	/**
	 * 删除订单
	 * @param userId
	 * @param orderId
	 * @return
	 */
	public static BaseParams orderDel(String userId,String orderId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("orderId",orderId);
		return params;
	}
	/**
	 * 取消订单
	 * @param orderId
	 * @return
	 */
	public static BaseParams cancelOrder(String orderId){
		BaseParams params = getCommonParams();
		params.put("orderId",orderId);
		return params;
	}
	/**
	 * 确定发货
	 * @param userId
	 * @param orderId
	 * @return
	 */
	public static BaseParams orderEnsureSend(String userId,String orderId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("orderId",orderId);
		return params;
	}
	public static BaseParams orderDetail(String userId,String orderId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("orderId",orderId);
		return params;
	}
	/**
	 * The goods array is handed to put as a whole, leaving its encoding to BaseParams.
	 */
	public static BaseParams orderCreate(String userId,String []goods){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("goods",goods);
		return params;
	}
	/**
	 * Order confirmation sends the products as a JSON string of productId and num pairs.
	 */
	public static BaseParams orderEnsureInfo(String userId,List<Product> products){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		//生成JSON格式
		JSONArray jsonArray=new JSONArray();
		// The try wraps the whole loop, so one JSONException stops the loop: with three products
		// and a failure on the second, only the first is sent.
		try
		{
		for (int i=0;i<products.size();i++){
			JSONObject jsonObject=new JSONObject();
				jsonObject.put("productId",products.get(i).getProductId());
				jsonObject.put("num",products.get(i).getNum());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty product list still sends productInfo as "[]".
		params.put("productInfo",jsonArray.toString());
		return params;
	}
	/**
	 * Submitting an order gathers payment, memo, the address id and text, consignee, phone and
	 * shipping method, plus the products JSON and orderIds.
	 */
	public static BaseParams orderSubmit(String userId,List<Product> products,int payid,String memo,String addressId
			,String address,String consignee,String tel,String shipMethodId,String orderIds){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		// The payid argument is sent under the key "payId".
		params.put("payId",payid);
		params.put("memo",memo);
		params.put("addressId",addressId);
		params.put("address",address);
		params.put("consignee",consignee);
		params.put("tel",tel);
		params.put("shipMethodId",shipMethodId);
		//生成JSON格式
		JSONArray jsonArray=new JSONArray();
		// Same product serialization as orderEnsureInfo, with the same early stop if a
		// JSONException occurs partway.
		try
		{
			for (int i=0;i<products.size();i++){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("productId",products.get(i).getProductId());
				jsonObject.put("num",products.get(i).getNum());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("productInfo",jsonArray.toString());
		// orderIds is added after productInfo; it is sent as given, including null.
		params.put("orderIds",orderIds);
		return params;

	}
	public static BaseParams pay(String orderId){
		BaseParams params = getCommonParams();
		params.put("orderId",orderId);
		return params;
	}
	/**
	 * The message lists (system notices, replies, private messages, likes) share this shape:
	 * paging plus a long time value passed straight through.
	 */
	public static BaseParams systemNotice(String userId,int page,int pagesize,long time){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		// time is a long; the factory does not convert it, so the caller decides its unit and
		// meaning.
		params.put("time", time);
		return params;
	}
	public static BaseParams delNotice(String userId,String noticeId){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("noticeId",noticeId);
		return params;
	}
	public static BaseParams msgReply(String userId,int page,int pagesize,long time){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		params.put("time",time);
		return params;
	}
	public static BaseParams msgPrivate(String userId,int page,int pagesize,long time){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		params.put("time",time);
		return params;
	}
	public static BaseParams msgAssist(String userId,int page,int pagesize,long time){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		params.put("time",time);
		return params;
	}
	/**
	 * Tag image list pages through images for one tag string, scoped to the given user.
	 */
	public static BaseParams tagImageList(String userId,int page,int pagesize,String tag){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("page",page);
		params.put("pagesize",pagesize);
		params.put("tag", tag);
		return params;
	}
	/**
	 * Password change sends the current password under "pass", the same key login uses, and the
	 * new one under "newpass".
	 */
	public static BaseParams modifyPass(String userId,String oldpass,String newpass){
		BaseParams params = getCommonParams();
		params.put("userId",userId);
		params.put("pass",oldpass);
		params.put("newpass",newpass);
		return params;
	}
   }
