/*
 * Part of the server stand-in (see StubServer): sign-in, lottery, red packets, coupons, user home feeds and follow lists, messages and notices.
 * Sign-in: once a day (the day is kept in the user's record as signDate), each one adds SIGN_EXP to curVal; at val the
 * grade goes up and the next level needs LEVEL_STEP more. Red packets and coupons are seeded from stubs/data/wallet.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;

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
}
