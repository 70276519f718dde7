/*
 * Builds order fixtures through the stub server's HTTP API instead of through screens: post sends
 * a form-encoded request and parses the JSON reply, submit and received create orders for user 2
 * on top of it, stock and restore save and put back store counts of goods 1 to 6, and pay plays
 * the payment screen an activity launched and hands its result back.
 */
package com.selveno.qujia.cart;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selveno.qujia.Stand;
import com.selveno.qujia.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单测试的准备：经服务器接口建自己的购物车行和订单，记下并恢复库存，替支付界面把结果交回
 */
public final class Orders {
	private Orders() {
	}

	/** 直接调用服务器接口（经代理），返回整个应答 */
	public static JsonObject post(String path, String... keysAndValues) {
		// Its return value is unused; the call is made before any request is sent.
		Stand.server();
		try {
			StringBuilder body = new StringBuilder();
			// Arguments come in key, value pairs, so an odd count fails with
			// ArrayIndexOutOfBoundsException. Only values are URL-encoded: ("orderId", "1005")
			// gives "orderId=1005".
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http://www.shop.example" + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				// The reply must be a JSON object, otherwise getAsJsonObject throws.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			// Rethrown as AssertionError so callers need no throws clause and the test fails.
			throw new AssertionError(e);
		}
	}

	/** 用户 2 以 payId 下单（productInfo 如 [{"productId":"101","num":1}]），返回订单 id */
	public static String submit(int payId, String productInfo) {
		JsonObject reply = post("/api/order/orderSubmit.api", "userId", "2", "payId", String.valueOf(payId), "memo", "",
				"addressId", "9", "address", "北京市朝阳区建国路1号", "consignee", "买家", "tel", "13800000002",
				"shipMethodId", "1", "productInfo", productInfo, "orderIds", "null");
		return reply.getAsJsonObject("result").get("orderId").getAsString();
	}

	/** 用户 2 已收货（待评价）的订单 */
	public static String received(String productInfo) throws Exception {
		String orderId = submit(5, productInfo);
		// Shipped in the stub, then confirmed by user 2 through orderEnsureSend.
		Stand.server().order.ship(orderId);
		post("/api/order/orderEnsureSend.api", "userId", "2", "orderId", orderId);
		return orderId;
	}

	/** 各规格的库存 */
	public static Map<String, Integer> stock() throws Exception {
		Map<String, Integer> stock = new HashMap<>();
		// Only goods 1 to 6 are covered; stores of other goods are not saved or restored.
		for (int good = 1; good <= 6; good++) {
			for (JsonElement norm : Stand.server().shop.goods(String.valueOf(good)).getAsJsonArray("norms")) {
				stock.put(good + ":" + norm.getAsJsonObject().get("normaId").getAsString(), norm.getAsJsonObject().get("store").getAsInt());
			}
		}
		return stock;
	}

	/** 恢复 stock() 记下的库存 */
	public static void restore(Map<String, Integer> stock) throws Exception {
		for (Map.Entry<String, Integer> entry : stock.entrySet()) {
			// Splits the "good:normaId" key back into its two parts.
			String[] key = entry.getKey().split(":");
			Stand.server().shop.norm(key[0], key[1]).addProperty("store", entry.getValue());
		}
	}

	/** 像系统一样运行界面启动的支付界面（替身），把它的结果交回给界面 */
	public static void pay(Activity activity) {
		Intent intent = Stand.nextStarted();
		ShadowActivity payment = Shadows.shadowOf(Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get());
		Shadows.shadowOf(activity).receiveResult(intent, payment.getResultCode(), payment.getResultIntent());
	}
}
