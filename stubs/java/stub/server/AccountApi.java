/*
 * Part of the server stand-in (see StubServer): version check, accounts, SMS codes, log-in, profile and
 * settings. SMS codes are generated per phone; the SMS gateway is an outside service, so each code is
 * written to the server's log ("SMS <phone> <code>") where a tester reads it.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 账号相关接口
 */
public class AccountApi {
	private final StubServer server;
	private final Random random = new Random();
	/** 用户，按手机号 */
	final Map<String, JsonObject> users = new LinkedHashMap<>();
	/** 发出的验证码，按手机号 */
	final Map<String, String> codes = new LinkedHashMap<>();
	/** 关注关系 "userId>friendId" */
	final java.util.Set<String> follows = new java.util.LinkedHashSet<>();
	/** 当前版本记录 */
	public JsonObject version;
	private int lastUserId;

	AccountApi(StubServer server) throws IOException {
		this.server = server;
		for (JsonElement element : server.data("users.json").getAsJsonArray()) {
			JsonObject user = element.getAsJsonObject();
			users.put(user.get("phone").getAsString(), user);
			lastUserId = Math.max(lastUserId, user.get("userId").getAsInt());
		}
		version = server.data("version.json").getAsJsonObject();
		server.route("/api/index/checkVersion.api", this::checkVersion);
		server.route("/api/user/login.api", this::login);
		server.route("/api/user/checkPhone.api", this::checkPhone);
		server.route("/api/code/sendCode.api", this::sendCode);
		server.route("/api/code/validateCode.api", r -> {
			checkCode(r.get("phone"), r.get("vcode"));
			return null;
		});
		server.route("/api/user/resetPass.api", this::resetPass);
		server.route("/api/user/regist.api", this::regist);
		server.route("/api/user/setUserInfo.api", this::setUserInfo);
		server.route("/api/user/getUserInfo.api", r -> {
			JsonObject result = userResult(userById(r.get("userId")));
			JsonObject user = result.getAsJsonObject("user");
			user.addProperty("isAttention", follows(r.get("loginUser"), r.get("userId")));
			// 文章数与喜欢数按社区的记录计算（与主页的两个列表一致）
			user.addProperty("articleCount", server.community.articlesOf(r.get("userId"), r.get("loginUser")).size());
			user.addProperty("likeCount", server.community.likesOf(r.get("userId"), r.get("loginUser")).size());
			return result;
		});
		server.route("/api/user/userAttention.api", this::userAttention);
		server.route("/api/user/modifyPass.api", this::modifyPass);
		server.route("/api/user/noticePush.api", r -> {
			userById(r.get("userId")).addProperty("noticePush", r.getInt("status", 1));
			return null;
		});
	}

	/** 发给手机号的最后一个验证码（短信网关是外部服务，测试从这里读取） */
	public String lastCode(String phone) {
		return codes.get(phone);
	}

	/** 按手机号取用户记录 */
	public JsonObject user(String phone) {
		return users.get(phone);
	}

	JsonObject userById(String userId) throws StubServer.Fail {
		for (JsonObject user : users.values()) {
			if (user.get("userId").getAsString().equals(userId)) {
				return user;
			}
		}
		throw new StubServer.Fail("用户不存在");
	}

	/** viewer 是否关注了 userId */
	public boolean follows(String viewer, String userId) {
		return follows.contains(viewer + ">" + userId);
	}

	/** 客户端看到的用户（不含密码），关注数与粉丝数按关注关系计算 */
	JsonObject view(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		copy.remove("noticePush");
		String id = user.get("userId").getAsString();
		int attention = 0, fans = 0;
		for (String pair : follows) {
			attention += pair.startsWith(id + ">") ? 1 : 0;
			fans += pair.endsWith(">" + id) ? 1 : 0;
		}
		copy.addProperty("attentionCount", attention);
		copy.addProperty("fansCount", fans);
		return copy;
	}

	/** 关注（type 1）或取消关注（type 0） */
	private JsonElement userAttention(StubServer.Request r) throws StubServer.Fail {
		String userId = userById(r.get("userId")).get("userId").getAsString();
		String friendId = userById(r.get("friendId")).get("userId").getAsString();
		if (userId.equals(friendId)) {
			throw new StubServer.Fail("不能关注自己");
		}
		if (r.getInt("type", 1) == 1) {
			follows.add(userId + ">" + friendId);
		} else {
			follows.remove(userId + ">" + friendId);
		}
		return null;
	}

	private JsonObject userResult(JsonObject user) {
		JsonObject result = new JsonObject();
		result.add("user", view(user));
		return result;
	}

	private JsonElement checkVersion(StubServer.Request r) {
		JsonObject info = version.deepCopy();
		boolean newer = compare(version.get("newVersion").getAsString(), r.get("cVer")) > 0;
		boolean force = version.has("force") && version.get("force").getAsBoolean();
		info.addProperty("update", newer ? (force ? 3 : 2) : 0);
		if (!newer) {
			info.addProperty("url", "");
		}
		return info;
	}

	/** 比较版本号 1.2.10 与 1.2.9 */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonElement login(StubServer.Request r) throws StubServer.Fail {
		JsonObject user = users.get(r.get("phone"));
		if (user == null) {
			throw new StubServer.Fail("该手机号未注册");
		}
		if (!user.get("password").getAsString().equals(r.get("pass"))) {
			throw new StubServer.Fail("密码错误");
		}
		return userResult(user);
	}

	private JsonElement checkPhone(StubServer.Request r) throws StubServer.Fail {
		if (users.containsKey(r.get("phone"))) {
			throw new StubServer.Fail(-1, "该手机号已注册");
		}
		return null;
	}

	private JsonElement sendCode(StubServer.Request r) throws StubServer.Fail {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new StubServer.Fail("手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		server.log("SMS " + phone + " " + code);
		return null;
	}

	private void checkCode(String phone, String vcode) throws StubServer.Fail {
		if (vcode.isEmpty() || !vcode.equals(codes.get(phone))) {
			throw new StubServer.Fail("验证码错误");
		}
	}

	private static void checkPassword(String pass) throws StubServer.Fail {
		if (pass.length() < 6 || pass.length() > 20) {
			throw new StubServer.Fail("密码长度为6-20位");
		}
	}

	private JsonElement resetPass(StubServer.Request r) throws StubServer.Fail {
		JsonObject user = users.get(r.get("phone"));
		if (user == null) {
			throw new StubServer.Fail("该手机号未注册");
		}
		checkCode(r.get("phone"), r.get("vcode"));
		checkPassword(r.get("newpass"));
		user.addProperty("password", r.get("newpass"));
		codes.remove(r.get("phone"));
		return null;
	}

	private JsonElement regist(StubServer.Request r) throws StubServer.Fail {
		String phone = r.get("phone");
		if (users.containsKey(phone)) {
			throw new StubServer.Fail(-1, "该手机号已注册");
		}
		checkCode(phone, r.get("vcode"));
		checkPassword(r.get("pass"));
		if (r.get("nickname").trim().isEmpty()) {
			throw new StubServer.Fail("昵称不能为空");
		}
		JsonObject user = new JsonObject();
		user.addProperty("userId", String.valueOf(++lastUserId));
		user.addProperty("phone", phone);
		user.addProperty("password", r.get("pass"));
		user.addProperty("nickname", r.get("nickname"));
		user.addProperty("mood", r.get("mood"));
		user.addProperty("sex", r.getInt("sex", 0));
		StubServer.Part head = r.file("head");
		user.addProperty("head", head == null ? StubServer.FILES + "head.png" : server.saveUpload(head));
		for (String key : new String[] { "grade", "curVal", "articleCount", "likeCount", "attentionCount", "fansCount" }) {
			user.addProperty(key, 0);
		}
		user.addProperty("val", 100);
		user.addProperty("identity", 1);
		users.put(phone, user);
		codes.remove(phone);
		return userResult(user);
	}

	private JsonElement setUserInfo(StubServer.Request r) throws StubServer.Fail {
		JsonObject user = userById(r.get("userId"));
		if (r.params.containsKey("nickname")) {
			if (r.get("nickname").trim().isEmpty()) {
				throw new StubServer.Fail("昵称不能为空");
			}
			user.addProperty("nickname", r.get("nickname"));
		}
		if (r.params.containsKey("mood")) {
			user.addProperty("mood", r.get("mood"));
		}
		user.addProperty("sex", r.getInt("sex", user.get("sex").getAsInt()));
		StubServer.Part head = r.file("head");
		if (head != null) {
			user.addProperty("head", server.saveUpload(head));
		}
		return userResult(user);
	}

	private JsonElement modifyPass(StubServer.Request r) throws StubServer.Fail {
		JsonObject user = userById(r.get("userId"));
		if (!user.get("password").getAsString().equals(r.get("pass"))) {
			throw new StubServer.Fail("原密码错误");
		}
		checkPassword(r.get("newpass"));
		user.addProperty("password", r.get("newpass"));
		return null;
	}
}
