/*
 * Part of the server stand-in (see StubServer): communities, posts, specials, founds, comments, likes and assists, reports.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 社区：帖子、专题、发现、评论、喜欢与赞、举报（种子数据 stubs/data/community.json）
 * <p>
 * 条目的种类与 StubServer.events 的 type 相同：0 帖子，1 专题，2 发现。列表都是新的在前。
 * 评论与回复给条目作者、被回复的人各记一条动态（kind reply），喜欢 / 赞给作者记一条（kind like / assist），
 * 动态另有 itemUserId（条目作者）；自己对自己的不记。
 */
public class CommunityApi {
	public static final int POST = 0;
	public static final int SPECIAL = 1;
	public static final int FOUND = 2;

	private final StubServer server;
	/** 社区 */
	final List<JsonObject> communities = new ArrayList<>();
	/** 社区页的广告（Banner） */
	final JsonArray ads;
	/** 帖子：postId, communityId, userId, postName, text, images（地址）, status（非 0 为精华）, hot, isAnonymity, time */
	public final Map<String, JsonObject> posts = new LinkedHashMap<>();
	/** 专题：specialId, userId, title, cover, hot, time, html, recommends（商品 id） */
	public final Map<String, JsonObject> specials = new LinkedHashMap<>();
	/** 发现：foundId, type（0 发现 / 1 部落）, userId, des, hot, time, images[{image, point[标签]}] */
	public final Map<String, JsonObject> founds = new LinkedHashMap<>();
	/** 评论：replyId, type, itemId, userId, content, replyToId（被回复的评论，"" 为直接评论）, time */
	public final List<JsonObject> comments = new ArrayList<>();
	/** 喜欢与赞，"type/itemId/userId"，按操作先后 */
	public final Set<String> likes = new LinkedHashSet<>();
	public final Set<String> assists = new LinkedHashSet<>();
	/** 举报：userId, postId, reason, time */
	public final List<JsonObject> reports = new ArrayList<>();
	private int lastId = 1000;
	private long lastTime;

	CommunityApi(StubServer server) throws IOException {
		this.server = server;
		JsonObject data = server.data("community.json").getAsJsonObject();
		for (JsonElement element : data.getAsJsonArray("communities")) {
			communities.add(element.getAsJsonObject());
		}
		ads = data.getAsJsonArray("ads");
		for (JsonElement element : data.getAsJsonArray("posts")) {
			posts.put(element.getAsJsonObject().get("postId").getAsString(), element.getAsJsonObject());
		}
		for (JsonElement element : data.getAsJsonArray("specials")) {
			specials.put(element.getAsJsonObject().get("specialId").getAsString(), element.getAsJsonObject());
		}
		for (JsonElement element : data.getAsJsonArray("founds")) {
			founds.put(element.getAsJsonObject().get("foundId").getAsString(), element.getAsJsonObject());
		}
		for (JsonElement element : data.getAsJsonArray("comments")) {
			comments.add(element.getAsJsonObject());
		}
		for (String kind : new String[] { "likes", "assists" }) {
			for (JsonElement element : data.getAsJsonArray(kind)) {
				JsonObject mark = element.getAsJsonObject();
				(kind.equals("likes") ? likes : assists).add(mark.get("type").getAsInt() + "/"
						+ mark.get("itemId").getAsString() + "/" + mark.get("userId").getAsString());
			}
		}

		server.route("/api/community/communityList.api", r -> {
			JsonObject result = new JsonObject();
			JsonArray list = new JsonArray();
			communities.forEach(list::add);
			result.add("communities", list);
			result.add("ads", ads);
			return result;
		});
		server.route("/api/community/communityPostList.api", this::communityPostList);
		server.route("/api/community/communityLike.api", r -> mark(likes, "like", POST, r.get("postId"), r));
		server.route("/api/community/communityAssist.api", r -> mark(assists, "assist", POST, r.get("postId"), r));
		server.route("/api/community/communityPublish.api", this::communityPublish);
		server.route("/api/community/postDetail.api", this::postDetail);
		server.route("/api/community/postCommentList.api", r -> commentList(POST, r.get("postId"), r));
		server.route("/api/community/communityComment.api", r -> comment(POST, r.get("postId"), r));
		server.route("/api/community/communityReport.api", this::communityReport);

		server.route("/api/special/specialList.api", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject special : newestFirst(specials.values())) {
				list.add(specialView(special, ""));
			}
			return pageResult(list, "specials", r);
		});
		server.route("/api/special/specialDetail.api", this::specialDetail);
		server.route("/api/special/specialLike.api", r -> mark(likes, "like", SPECIAL, r.get("specialId"), r));
		server.route("/api/special/specialAssist.api", r -> mark(assists, "assist", SPECIAL, r.get("specialId"), r));
		server.route("/api/special/specialCommentList.api", r -> commentList(SPECIAL, r.get("specialId"), r));
		server.route("/api/special/specialComment.api", r -> comment(SPECIAL, r.get("specialId"), r));

		server.route("/api/found/getFounds.api", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject found : newestFirst(founds.values())) {
				if (found.get("type").getAsInt() == r.getInt("type", 0)) {
					list.add(foundView(found, r.get("userId")));
				}
			}
			return pageResult(list, "list", r);
		});
		server.route("/api/found/getFoundDetail.api", r -> {
			// 不存在的发现给空列表，客户端显示错误状态
			List<JsonObject> list = new ArrayList<>();
			JsonObject found = founds.get(r.get("foundId"));
			if (found != null) {
				list.add(foundView(found, r.get("userId")));
			}
			return pageResult(list, "list", r);
		});
		server.route("/api/found/foundLike.api", r -> mark(likes, "like", FOUND, r.get("foundId"), r));
		server.route("/api/found/foundAssist.api", r -> mark(assists, "assist", FOUND, r.get("foundId"), r));
		server.route("/api/found/foundCommentList.api", r -> commentList(FOUND, r.get("foundId"), r));
		server.route("/api/found/foundComment.api", r -> comment(FOUND, r.get("foundId"), r));
		server.route("/api/found/foundPublish.api", this::foundPublish);
		server.route("/api/found/tagImageList.api", this::tagImageList);
	}

	/**
	 * 用户发表的发现、帖子、专题（个人主页“文章”），新的在前；匿名帖只给作者本人看。
	 * 每条是 ArticleOrLike 的样子：type 1 发现 / 2 帖子 / 3 专题，isLike 等按 viewer 计算
	 */
	public List<JsonObject> articlesOf(String userId, String viewer) {
		List<JsonObject> list = new ArrayList<>();
		for (int type : new int[] { POST, SPECIAL, FOUND }) {
			for (JsonObject record : items(type).values()) {
				boolean hidden = type == POST && record.get("isAnonymity").getAsBoolean() && !userId.equals(viewer);
				if (record.get("userId").getAsString().equals(userId) && !hidden) {
					list.add(articleView(type, record, viewer));
				}
			}
		}
		return newestFirst(list);
	}

	/**
	 * 用户喜欢的发现、帖子、专题（个人主页“喜欢”），最近喜欢的在前，样子同 articlesOf
	 */
	public List<JsonObject> likesOf(String userId, String viewer) {
		List<String> keys = new ArrayList<>(likes);
		Collections.reverse(keys);
		List<JsonObject> list = new ArrayList<>();
		for (String key : keys) {
			String[] parts = key.split("/");
			JsonObject record = items(Integer.parseInt(parts[0])).get(parts[1]);
			if (parts[2].equals(userId) && record != null) {
				list.add(articleView(Integer.parseInt(parts[0]), record, viewer));
			}
		}
		return list;
	}

	private Map<String, JsonObject> items(int type) {
		return type == POST ? posts : type == SPECIAL ? specials : founds;
	}

	private JsonObject item(int type, String id) throws StubServer.Fail {
		JsonObject record = items(type).get(id);
		if (record == null) {
			throw new StubServer.Fail(type == POST ? "帖子不存在" : type == SPECIAL ? "专题不存在" : "发现不存在");
		}
		return record;
	}

	private JsonObject community(String communityId) throws StubServer.Fail {
		for (JsonObject community : communities) {
			if (community.get("communityId").getAsString().equals(communityId)) {
				return community;
			}
		}
		throw new StubServer.Fail("社区不存在");
	}

	private String newId() {
		return String.valueOf(++lastId);
	}

	/** 当前时间，比上一次给出的大，使新记录的先后确定 */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static List<JsonObject> newestFirst(Collection<JsonObject> records) {
		List<JsonObject> list = new ArrayList<>(records);
		list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return list;
	}

	private static JsonObject pageResult(List<JsonObject> list, String key, StubServer.Request r) {
		JsonObject result = new JsonObject();
		result.addProperty("total", list.size());
		result.add(key, StubServer.page(list, r.getInt("page", 1), r.getInt("pagesize", 20)));
		return result;
	}

	/** 作者的名字、头像、等级、性别 */
	private void author(JsonObject view, String userId) {
		view.addProperty("userId", userId);
		try {
			JsonObject user = server.account.view(server.account.userById(userId));
			view.addProperty("username", user.get("nickname").getAsString());
			view.addProperty("userHead", user.get("head").getAsString());
			view.addProperty("userGrade", user.get("grade").getAsInt());
			view.addProperty("userSex", user.get("sex").getAsInt());
		} catch (StubServer.Fail e) {
			// 作者已不存在：只留 userId
		}
	}

	/** viewer 的喜欢、赞、关注，以及评论数 */
	private void flags(JsonObject view, int type, String id, String authorId, String viewer) {
		String key = type + "/" + id + "/" + viewer;
		view.addProperty("isLike", likes.contains(key));
		view.addProperty("isAssist", assists.contains(key));
		view.addProperty("isAttention", server.account.follows(viewer, authorId));
		view.addProperty("commentCount", commentsOf(type, id).size());
	}

	private JsonObject postView(JsonObject post, String viewer) {
		JsonObject view = new JsonObject();
		String id = post.get("postId").getAsString();
		view.addProperty("postId", id);
		view.add("communityId", post.get("communityId"));
		author(view, post.get("userId").getAsString());
		view.add("postName", post.get("postName"));
		JsonObject content = new JsonObject();
		content.add("text", post.get("text"));
		JsonArray images = new JsonArray();
		for (JsonElement url : post.getAsJsonArray("images")) {
			JsonObject image = new JsonObject();
			image.add("image", url);
			images.add(image);
		}
		content.add("images", images);
		view.add("content", content);
		for (String key : new String[] { "status", "hot", "time", "isAnonymity" }) {
			view.add(key, post.get(key));
		}
		flags(view, POST, id, post.get("userId").getAsString(), viewer);
		return view;
	}

	private JsonObject specialView(JsonObject special, String viewer) {
		JsonObject view = new JsonObject();
		String id = special.get("specialId").getAsString();
		view.addProperty("specialId", id);
		author(view, special.get("userId").getAsString());
		for (String key : new String[] { "title", "cover", "hot", "time" }) {
			view.add(key, special.get(key));
		}
		flags(view, SPECIAL, id, special.get("userId").getAsString(), viewer);
		return view;
	}

	private JsonObject foundView(JsonObject found, String viewer) {
		JsonObject view = new JsonObject();
		String id = found.get("foundId").getAsString();
		view.addProperty("foundId", id);
		author(view, found.get("userId").getAsString());
		for (String key : new String[] { "des", "hot", "time", "images" }) {
			view.add(key, found.get(key).deepCopy());
		}
		flags(view, FOUND, id, found.get("userId").getAsString(), viewer);
		return view;
	}

	/** 个人主页的一条：type 1 发现 / 2 帖子 / 3 专题 */
	private JsonObject articleView(int type, JsonObject record, String viewer) {
		JsonObject view = type == POST ? postView(record, viewer)
				: type == SPECIAL ? specialView(record, viewer) : foundView(record, viewer);
		view.addProperty("type", type == FOUND ? 1 : type == POST ? 2 : 3);
		return view;
	}

	/** 喜欢（type 1）/ 取消喜欢（type 0），赞同样 */
	private JsonElement mark(Set<String> marks, String kind, int type, String id, StubServer.Request r)
			throws StubServer.Fail {
		JsonObject item = item(type, id);
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		String key = type + "/" + id + "/" + userId;
		if (r.getInt("type", 1) == 0) {
			marks.remove(key);
		} else if (marks.add(key)) {
			notify(event(kind, type, id, item, userId), item.get("userId").getAsString());
		}
		return null;
	}

	private static JsonObject event(String kind, int type, String itemId, JsonObject item, String fromUserId) {
		JsonObject event = new JsonObject();
		event.addProperty("fromUserId", fromUserId);
		event.addProperty("kind", kind);
		event.addProperty("type", type);
		event.addProperty("itemId", itemId);
		event.addProperty("itemUserId", item.get("userId").getAsString());
		return event;
	}

	/** 给 toUserId 记一条动态（不给自己记） */
	private void notify(JsonObject event, String toUserId) {
		if (!toUserId.equals(event.get("fromUserId").getAsString())) {
			JsonObject copy = event.deepCopy();
			copy.addProperty("toUserId", toUserId);
			server.event(copy);
		}
	}

	/** 一个条目的评论，新的在前 */
	private List<JsonObject> commentsOf(int type, String id) {
		List<JsonObject> list = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject comment = comments.get(i);
			if (comment.get("type").getAsInt() == type && comment.get("itemId").getAsString().equals(id)) {
				list.add(comment);
			}
		}
		return list;
	}

	private JsonObject findComment(String replyId) {
		for (JsonObject comment : comments) {
			if (comment.get("replyId").getAsString().equals(replyId)) {
				return comment;
			}
		}
		return null;
	}

	/** 客户端的 Reply：被回复的评论给出 replyUserId / replyUserName */
	private List<JsonObject> replies(int type, String id, String viewer) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject comment : commentsOf(type, id)) {
			JsonObject view = new JsonObject();
			view.add("replyId", comment.get("replyId"));
			author(view, comment.get("userId").getAsString());
			view.add("content", comment.get("content"));
			view.add("time", comment.get("time"));
			JsonObject replied = findComment(comment.get("replyToId").getAsString());
			if (replied != null) {
				JsonObject to = new JsonObject();
				author(to, replied.get("userId").getAsString());
				view.add("replyUserId", to.get("userId"));
				view.add("replyUserName", to.get("username"));
			}
			view.addProperty("isAttention", server.account.follows(viewer, comment.get("userId").getAsString()));
			list.add(view);
		}
		return list;
	}

	private JsonElement commentList(int type, String id, StubServer.Request r) throws StubServer.Fail {
		item(type, id);
		return pageResult(replies(type, id, r.get("userId")), "replys", r);
	}

	/** 评论一个条目，或回复其中一条评论（replyId） */
	private JsonElement comment(int type, String id, StubServer.Request r) throws StubServer.Fail {
		JsonObject item = item(type, id);
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw new StubServer.Fail("评论内容不能为空");
		}
		JsonObject replied = null;
		if (!r.get("replyId").isEmpty()) {
			replied = findComment(r.get("replyId"));
			if (replied == null || replied.get("type").getAsInt() != type || !replied.get("itemId").getAsString().equals(id)) {
				throw new StubServer.Fail("回复的评论不存在");
			}
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("replyId", newId());
		comment.addProperty("type", type);
		comment.addProperty("itemId", id);
		comment.addProperty("userId", userId);
		comment.addProperty("content", content);
		comment.addProperty("replyToId", replied == null ? "" : replied.get("replyId").getAsString());
		comment.addProperty("time", now());
		comments.add(comment);

		JsonObject event = event("reply", type, id, item, userId);
		event.add("replyId", comment.get("replyId"));
		event.addProperty("content", content);
		String authorId = item.get("userId").getAsString();
		notify(event, authorId);
		if (replied != null && !replied.get("userId").getAsString().equals(authorId)) {
			notify(event, replied.get("userId").getAsString());
		}
		return null;
	}

	private JsonElement communityPostList(StubServer.Request r) throws StubServer.Fail {
		JsonObject community = community(r.get("communityId"));
		boolean essence = r.getInt("type", 0) == 1;
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject post : newestFirst(posts.values())) {
			if (post.get("communityId").getAsString().equals(community.get("communityId").getAsString())
					&& (!essence || post.get("status").getAsInt() != 0)) {
				list.add(postView(post, r.get("userId")));
			}
		}
		JsonObject result = pageResult(list, "list", r);
		result.add("community", community);
		return result;
	}

	private JsonElement communityPublish(StubServer.Request r) throws StubServer.Fail {
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		String communityId = community(r.get("communityId")).get("communityId").getAsString();
		String title = r.get("title").trim();
		if (title.isEmpty()) {
			throw new StubServer.Fail("标题不能为空");
		}
		JsonArray images = new JsonArray();
		for (StubServer.Part part : r.fileList("images")) {
			images.add(server.saveUpload(part));
		}
		JsonObject post = new JsonObject();
		post.addProperty("postId", newId());
		post.addProperty("communityId", communityId);
		post.addProperty("userId", userId);
		post.addProperty("postName", title);
		post.addProperty("text", r.get("content"));
		post.add("images", images);
		post.addProperty("status", 0);
		post.addProperty("hot", r.getInt("hot", 0));
		post.addProperty("isAnonymity", "true".equals(r.get("isAnonymity")));
		post.addProperty("time", now());
		posts.put(post.get("postId").getAsString(), post);
		return null;
	}

	/** 帖子详情：内容的图片是地址列表，带赞的人和第一页评论 */
	private JsonElement postDetail(StubServer.Request r) throws StubServer.Fail {
		JsonObject post = item(POST, r.get("postId"));
		String id = post.get("postId").getAsString();
		JsonObject result = postView(post, r.get("userId"));
		JsonObject content = new JsonObject();
		content.add("text", post.get("text"));
		content.add("images", post.get("images"));
		JsonArray contents = new JsonArray();
		contents.add(content);
		result.add("contents", contents);
		List<String> keys = new ArrayList<>(assists);
		Collections.reverse(keys);
		JsonArray assistUsers = new JsonArray();
		for (String key : keys) {
			if (key.startsWith(POST + "/" + id + "/")) {
				JsonObject user = new JsonObject();
				author(user, key.substring(key.lastIndexOf('/') + 1));
				JsonObject assist = new JsonObject();
				assist.add("userId", user.get("userId"));
				assist.add("userHead", user.get("userHead"));
				assistUsers.add(assist);
			}
		}
		result.addProperty("assistCount", assistUsers.size());
		result.add("assists", assistUsers);
		List<JsonObject> replies = replies(POST, id, r.get("userId"));
		result.addProperty("replyCount", replies.size());
		if ("true".equals(r.get("withComment"))) {
			result.add("reply", StubServer.page(replies, 1, r.getInt("pagesize", 20)));
		}
		return result;
	}

	private JsonElement communityReport(StubServer.Request r) throws StubServer.Fail {
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		JsonObject report = new JsonObject();
		report.addProperty("userId", userId);
		report.add("postId", item(POST, r.get("postId")).get("postId"));
		report.addProperty("reason", r.getInt("reason", -1));
		report.addProperty("time", now());
		reports.add(report);
		return null;
	}

	/** 专题详情：时间是显示用的文字，内容是 HTML，推荐商品取自商品目录 */
	private JsonElement specialDetail(StubServer.Request r) throws StubServer.Fail {
		JsonObject special = item(SPECIAL, r.get("specialId"));
		JsonObject result = specialView(special, r.get("userId"));
		result.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(special.get("time").getAsLong())));
		JsonObject content = new JsonObject();
		content.addProperty("type", 0);
		content.add("content", special.get("html"));
		JsonArray contents = new JsonArray();
		contents.add(content);
		result.add("contents", contents);
		JsonArray recommends = new JsonArray();
		for (JsonElement goodId : special.getAsJsonArray("recommends")) {
			JsonObject recommend = new JsonObject();
			recommend.add("productid", goodId);
			recommend.add("image", server.shop.goods(goodId.getAsString()).get("goodCover"));
			recommends.add(recommend);
		}
		result.add("recommends", recommends);
		return result;
	}

	/** 发布部落图片：一张图（image）和它的标签（points，JSON 文字） */
	private JsonElement foundPublish(StubServer.Request r) throws StubServer.Fail {
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		StubServer.Part part = r.file("image");
		if (part == null) {
			throw new StubServer.Fail("请选择一张图片");
		}
		JsonArray points;
		try {
			points = r.get("points").isEmpty() ? new JsonArray() : JsonParser.parseString(r.get("points")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new StubServer.Fail("标签格式不正确");
		}
		JsonObject image = new JsonObject();
		image.addProperty("image", server.saveUpload(part));
		image.add("point", points);
		JsonArray images = new JsonArray();
		images.add(image);
		JsonObject found = new JsonObject();
		found.addProperty("foundId", newId());
		found.addProperty("type", 1);
		found.addProperty("userId", userId);
		found.addProperty("des", r.get("content"));
		found.addProperty("hot", 0);
		found.addProperty("time", now());
		found.add("images", images);
		founds.put(found.get("foundId").getAsString(), found);
		return null;
	}

	/** 带某个标签的发现图片 */
	private JsonElement tagImageList(StubServer.Request r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject found : newestFirst(founds.values())) {
			for (JsonElement image : found.getAsJsonArray("images")) {
				boolean tagged = false;
				for (JsonElement point : image.getAsJsonObject().getAsJsonArray("point")) {
					tagged |= point.getAsJsonObject().get("tagName").getAsString().equals(r.get("tag"));
				}
				if (tagged) {
					JsonObject view = new JsonObject();
					view.add("foundId", found.get("foundId"));
					view.add("image", image.getAsJsonObject().get("image"));
					list.add(view);
				}
			}
		}
		return pageResult(list, "list", r);
	}
}
