/*
 * Part of the server stand-in (see StubServer): sign-in, lottery, red packets, coupons, user home feeds and follow lists, messages and notices.
 * Sign-in: once a day (the day is kept in the user's record as signDate), each one adds SIGN_EXP to curVal; at val the
 * grade goes up and the next level needs LEVEL_STEP more. Red packets and coupons are seeded from stubs/data/wallet.json.
 * Messages are read from StubServer.events (seeded from stubs/data/messages.json, then added to by CommunityApi), notices
 * from the same file; the lottery gives THROWS_A_DAY throws a day per signed-in user, then code -2.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 用户：签到、摇一摇、红包、优惠券、个人主页、消息与通知
 */
public class UserApi {
	/** 每次签到得到的经验 */
	static final int SIGN_EXP = 10;
	/** 每升一级，下一级多要的经验 */
	static final int LEVEL_STEP = 100;

	private final StubServer server;
	/** 红包与优惠券：packages / coupons，每条有 userId、status（1 可用，2 已用 / 已过期）、name、money、expiry */
	private final JsonObject wallet;

	UserApi(StubServer server) throws IOException {
		this.server = server;
		wallet = server.data("wallet.json").getAsJsonObject();
		server.route("/api/user/getSignStatus.api", r -> {
			JsonObject result = new JsonObject();
			result.addProperty("isSign", signedToday(server.account.userById(r.get("userId"))));
			return result;
		});
		server.route("/api/user/userSign.api", this::userSign);
		server.route("/api/userRedPackage.api", r -> wallet("packages", r));
		server.route("/api/userCoupons.api", r -> wallet("coupons", r));

		JsonObject messages = server.data("messages.json").getAsJsonObject();
		for (JsonElement event : messages.getAsJsonArray("events")) {
			server.events.add(event.getAsJsonObject());
		}
		for (JsonElement notice : messages.getAsJsonArray("notices")) {
			notices.add(notice.getAsJsonObject());
		}
		server.route("/api/msg/msgReply.api", r -> messages(r, "reply"));
		server.route("/api/msg/msgAssist.api", r -> messages(r, "like", "assist"));
		server.route("/api/msg/systemNotice.api", this::systemNotice);
		server.route("/api/msg/delNotice.api", this::delNotice);
		server.route("/api/user/userArticleList.api", r -> list("articles",
				server.community.articlesOf(user(r.get("userId")), r.get("loginUser")), r));
		server.route("/api/user/userLikeList.api", r -> list("likes",
				server.community.likesOf(user(r.get("userId")), r.get("loginUser")), r));
		server.route("/api/user/userAttentionList.api", r -> follows("users", r.get("userId"), true, r));
		server.route("/api/user/userFansList.api", r -> follows("fans", r.get("userId"), false, r));
		server.route("/api/index/randomRecommand.api", this::randomRecommand);
	}

	private static boolean signedToday(JsonObject user) {
		return user.has("signDate") && LocalDate.now().toString().equals(user.get("signDate").getAsString());
	}

	private JsonElement userSign(StubServer.Request r) throws StubServer.Fail {
		JsonObject user = server.account.userById(r.get("userId"));
		if (signedToday(user)) {
			throw new StubServer.Fail("今天已经签到过了");
		}
		user.addProperty("signDate", LocalDate.now().toString());
		int curVal = user.get("curVal").getAsInt() + SIGN_EXP, val = user.get("val").getAsInt(), grade = user.get("grade").getAsInt();
		if (curVal >= val) {
			curVal -= val;
			val += LEVEL_STEP;
			grade++;
		}
		user.addProperty("curVal", curVal);
		user.addProperty("val", val);
		user.addProperty("grade", grade);
		JsonObject result = new JsonObject();
		result.addProperty("curVal", curVal);
		result.addProperty("val", val);
		result.addProperty("level", grade);
		return result;
	}

	/** 用户的红包或优惠券，type 1 可用，2 已用 / 已过期 */
	private JsonElement wallet(String kind, StubServer.Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement element : wallet.getAsJsonArray(kind)) {
			JsonObject item = element.getAsJsonObject();
			if (item.get("userId").getAsString().equals(r.get("userId")) && item.get("status").getAsInt() == r.getInt("type", 1)) {
				list.add(item);
			}
		}
		JsonObject result = new JsonObject();
		result.add(kind, list);
		return result;
	}

	// ---- 消息、通知、个人主页列表、摇一摇 ----

	/** 摇一摇：每个登录用户每天的次数 */
	static final int THROWS_A_DAY = 4;
	/** 系统通知：noticeId, title, content, time */
	public final List<JsonObject> notices = new ArrayList<>();
	/** 用户删除的通知 "userId/noticeId" */
	public final Set<String> deletedNotices = new HashSet<>();
	/** 摇一摇次数，按 "userId/日期" */
	public final Map<String, Integer> lotteryThrows = new HashMap<>();
	private final Random random = new Random();

	/** 存在的用户的 id */
	private String user(String userId) throws StubServer.Fail {
		return server.account.userById(userId).get("userId").getAsString();
	}

	/** 分页结果：total 与这一页（key） */
	private static JsonObject list(String key, List<JsonObject> all, StubServer.Request r) {
		JsonObject result = new JsonObject();
		result.addProperty("total", all.size());
		result.add(key, StubServer.page(all, r.getInt("page", 1), r.getInt("pagesize", 20)));
		return result;
	}

	/** 客户端送来的 time（毫秒）之前的记录，新的在前；没有 time 时不限 */
	private static List<JsonObject> before(List<JsonObject> records, StubServer.Request r) {
		long time;
		try {
			time = Long.parseLong(r.get("time").trim());
		} catch (NumberFormatException e) {
			time = Long.MAX_VALUE;
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject record : records) {
			if (record.get("time").getAsLong() <= time) {
				list.add(record);
			}
		}
		list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return list;
	}

	/** 给用户的动态（kinds 之一），每条是客户端的 MsgReply */
	private JsonElement messages(StubServer.Request r, String... kinds) throws StubServer.Fail {
		String userId = user(r.get("userId"));
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject event : server.events) {
			if (event.get("toUserId").getAsString().equals(userId) && List.of(kinds).contains(event.get("kind").getAsString())) {
				mine.add(event);
			}
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject event : before(mine, r)) {
			JsonObject msg = new JsonObject();
			int type = event.get("type").getAsInt();
			msg.addProperty("type", type);
			msg.add("item_id", event.get("itemId"));
			msg.add("item_main_user", event.get("itemUserId"));
			msg.add("replyId", event.get("replyId"));
			msg.add("replyUserId", event.get("fromUserId"));
			try {
				JsonObject from = server.account.userById(event.get("fromUserId").getAsString());
				msg.add("replyUserName", from.get("nickname"));
				msg.add("replyUserHead", from.get("head"));
			} catch (StubServer.Fail e) {
				// 发出的人已不存在：只留 id
			}
			// 回复给出回复的内容，喜欢 / 赞给出被赞内容的标题
			msg.addProperty("content", event.has("content") ? event.get("content").getAsString() : summary(type, event.get("itemId").getAsString()));
			msg.add("time", event.get("time"));
			list.add(msg);
		}
		return list("list", list, r);
	}

	/** 条目的标题：帖子名、专题标题或发现的描述 */
	private String summary(int type, String itemId) {
		JsonObject item = (type == CommunityApi.POST ? server.community.posts
				: type == CommunityApi.SPECIAL ? server.community.specials : server.community.founds).get(itemId);
		String key = type == CommunityApi.POST ? "postName" : type == CommunityApi.SPECIAL ? "title" : "des";
		return item == null ? "" : item.get(key).getAsString();
	}

	/** 系统通知，未登录时看全部，登录后不含自己删除的 */
	private JsonElement systemNotice(StubServer.Request r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject notice : notices) {
			if (!deletedNotices.contains(r.get("userId") + "/" + notice.get("noticeId").getAsString())) {
				list.add(notice);
			}
		}
		return list("notices", before(list, r), r);
	}

	/** 删除一条通知（只对这个用户） */
	private JsonElement delNotice(StubServer.Request r) throws StubServer.Fail {
		if (r.get("userId").isEmpty()) {
			throw new StubServer.Fail("请先登录");
		}
		String userId = user(r.get("userId"));
		for (JsonObject notice : notices) {
			if (notice.get("noticeId").getAsString().equals(r.get("noticeId"))) {
				deletedNotices.add(userId + "/" + r.get("noticeId"));
				return null;
			}
		}
		throw new StubServer.Fail("通知不存在");
	}

	/** 关注的人（following）或粉丝，最近关注的在前；isAttention 是 loginUser 是否关注了他 */
	private JsonElement follows(String key, String userId, boolean following, StubServer.Request r) throws StubServer.Fail {
		String id = user(userId);
		List<String> pairs = new ArrayList<>(server.account.follows);
		Collections.reverse(pairs);
		List<JsonObject> users = new ArrayList<>();
		for (String pair : pairs) {
			String[] ids = pair.split(">");
			if (ids[following ? 0 : 1].equals(id)) {
				JsonObject other = server.account.userById(ids[following ? 1 : 0]);
				JsonObject user = new JsonObject();
				for (String field : new String[] { "userId", "nickname", "head", "mood", "grade", "sex" }) {
					user.add(field, other.get(field));
				}
				user.addProperty("isAttention", server.account.follows(r.get("loginUser"), other.get("userId").getAsString()));
				users.add(user);
			}
		}
		return list(key, users, r);
	}

	/** 摇一摇：随机一件商品（type 1）或一个帖子（type 2）；登录用户每天 THROWS_A_DAY 次，之后 code -2 */
	private JsonElement randomRecommand(StubServer.Request r) throws StubServer.Fail {
		if (!r.get("userId").isEmpty()) {
			String key = user(r.get("userId")) + "/" + LocalDate.now();
			int count = lotteryThrows.getOrDefault(key, 0);
			if (count >= THROWS_A_DAY) {
				throw new StubServer.Fail(-2, "今天的次数已经用完了，明天再来吧");
			}
			lotteryThrows.put(key, count + 1);
		}
		List<JsonObject> goods = new ArrayList<>(server.shop.goods.values());
		List<JsonObject> posts = new ArrayList<>(server.community.posts.values());
		int pick = random.nextInt(goods.size() + posts.size());
		JsonObject shake = new JsonObject();
		if (pick < goods.size()) {
			JsonObject good = goods.get(pick);
			shake.addProperty("type", 1);
			shake.add("shakeId", good.get("goodId"));
			shake.add("name", good.get("goodName"));
			shake.add("image", good.get("goodCover"));
		} else {
			JsonObject post = posts.get(pick - goods.size());
			JsonArray images = post.getAsJsonArray("images");
			shake.addProperty("type", 2);
			shake.add("shakeId", post.get("postId"));
			shake.add("name", post.get("postName"));
			shake.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : StubServer.FILES + "head.png");
		}
		JsonObject result = new JsonObject();
		result.add("shake", shake);
		return result;
	}
}
