/*
 * Part of the server stand-in (see StubServer): cart, orders, payment and goods reviews. Totals are computed
 * from the catalogue's norm prices. Payment goes through Ping++, which is an outside service: the stand-in
 * hands out a charge object of Ping++'s shape, and no payment ever reaches it (an order stays unpaid).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 购物车、订单、支付与商品评价。
 * 订单状态：4 待付款，3 待发货，2 待收货，0 待评价，1 已完成，5 已取消
 */
public class OrderApi {
	/** 订单列表页签（orderList 的 type）对应的状态：0 全部，1 待付款，2 待发货，3 待收货，4 待评价 */
	private static final int[] TAB_STATUS = { -1, 4, 3, 2, 0 };
	/** Ping++ 的支付渠道，按 payId（1 支付宝，2 微信，3 银联） */
	private static final String[] CHANNELS = { "", "alipay", "wx", "upacp" };
	/** 配送方式 */
	private static final JsonArray SHIPS = JsonParser.parseString(
			"[{\"shipId\":1,\"deliveryCorpName\":\"顺丰速运\",\"price\":\"10.00\"}]").getAsJsonArray();

	private final StubServer server;

	/** 商品评价（stubs/data/reviews.json 与用户发表的），先发表的在前；可修改的原表 */
	public final List<JsonObject> reviews = new ArrayList<>();
	/** 购物车，按 userId；每行 shopId、goodId、normsId、count，新加的在前 */
	final Map<String, List<JsonObject>> carts = new LinkedHashMap<>();
	/** 订单，按 orderId（stubs/data/orders.json 与提交的） */
	final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private int lastShopId = 0;
	private int lastOrderId = 1000;

	OrderApi(StubServer server) throws IOException {
		this.server = server;
		for (JsonElement element : server.data("reviews.json").getAsJsonArray()) {
			reviews.add(element.getAsJsonObject());
		}
		try {
			seed(server.data("orders.json").getAsJsonObject());
		} catch (StubServer.Fail e) {
			throw new IOException("orders.json: " + e.getMessage());
		}
		server.route("/api/shop/shopCarList.api", this::shopCarList);
		server.route("/api/shop/goodIntoCar.api", r -> {
			addToCart(user(r), r.get("normId"), r.getInt("count", 0));
			return null;
		});
		server.route("/api/shop/shopCarCount.api", this::shopCarCount);
		server.route("/api/shop/shopCarDel.api", r -> {
			List<String> ids = Arrays.asList(r.get("shopIds").split(","));
			cart(user(r)).removeIf(row -> ids.contains(row.get("shopId").getAsString()));
			return null;
		});
		server.route("/api/order/orderEnsureInfo.api", this::orderEnsureInfo);
		server.route("/api/order/orderSubmit.api", this::orderSubmit);
		server.route("/api/order/pay.api", r -> payResult(order(r.get("orderId"), null, 4)));
		server.route("/api/order/orderDetail.api", r -> view(order(r.get("orderId"), user(r), -1)));
		server.route("/api/order/orderList.api", this::orderList);
		server.route("/api/order/cancelOrder.api", this::cancelOrder);
		server.route("/api/order/orderDel.api", r -> {
			JsonObject order = order(r.get("orderId"), user(r), -1);
			int status = order.get("status").getAsInt();
			if (status != 0 && status != 1 && status != 5) {
				throw new StubServer.Fail("该订单不能删除");
			}
			order.addProperty("deleted", true);
			return null;
		});
		server.route("/api/order/orderEnsureSend.api", r -> {
			JsonObject order = order(r.get("orderId"), user(r), 2);
			order.addProperty("status", 0);
			order.addProperty("ensureTime", now());
			return null;
		});
		server.route("/api/product/orderEvaluate.api", this::orderEvaluate);
	}

	/** 购物车与订单的初始数据（stubs/data/orders.json；订单按其商品计算，不扣库存） */
	private void seed(JsonObject seed) throws StubServer.Fail {
		for (Map.Entry<String, JsonElement> cart : seed.getAsJsonObject("carts").entrySet()) {
			for (JsonElement row : cart.getValue().getAsJsonArray()) {
				JsonObject r = row.getAsJsonObject();
				addToCart(cart.getKey(), r.get("normsId").getAsString(), r.get("count").getAsInt());
			}
		}
		for (JsonElement element : seed.getAsJsonArray("orders")) {
			JsonObject o = element.getAsJsonObject();
			JsonObject order = newOrder(o.get("userId").getAsString(), o.getAsJsonArray("productInfo"),
					o.get("payId").getAsInt(), o.get("memo").getAsString(), o.getAsJsonObject("address"));
			order.addProperty("status", o.get("status").getAsInt());
			order.addProperty("successTime", o.get("successTime").getAsString());
			if (o.has("evaluated")) {
				for (JsonElement good : order.getAsJsonObject("goodsInfo").getAsJsonArray("goods")) {
					good.getAsJsonObject().addProperty("evaluate", 1);
				}
			}
		}
	}

	/** 一个商品的评价，新的在前 */
	public List<JsonObject> reviews(String goodId) {
		List<JsonObject> list = new ArrayList<>();
		for (int i = reviews.size() - 1; i >= 0; i--) {
			if (reviews.get(i).get("goodId").getAsString().equals(goodId)) {
				list.add(reviews.get(i));
			}
		}
		return list;
	}

	/** 用户的购物车（可修改的原表） */
	public List<JsonObject> cart(String userId) {
		return carts.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** 订单记录，没有时为 null */
	public JsonObject order(String orderId) {
		return orders.get(orderId);
	}

	/** 商家发货：待发货的订单变为待收货 */
	public void ship(String orderId) throws StubServer.Fail {
		order(orderId, null, 3).addProperty("status", 2);
	}

	private String user(StubServer.Request r) throws StubServer.Fail {
		return server.account.userById(r.get("userId")).get("userId").getAsString();
	}

	/** 按规格 id 找商品与规格：[goods, norm] */
	private JsonObject[] find(String normsId) throws StubServer.Fail {
		for (JsonObject goods : server.shop.goods.values()) {
			for (JsonElement norm : goods.getAsJsonArray("norms")) {
				if (norm.getAsJsonObject().get("normaId").getAsString().equals(normsId)) {
					return new JsonObject[] { goods, norm.getAsJsonObject() };
				}
			}
		}
		throw new StubServer.Fail("规格不存在");
	}

	/** 加入购物车，同一规格合并；数量不超过库存 */
	private void addToCart(String userId, String normsId, int count) throws StubServer.Fail {
		JsonObject[] found = find(normsId);
		if (count < 1) {
			throw new StubServer.Fail("数量至少为1");
		}
		List<JsonObject> cart = cart(userId);
		JsonObject row = null;
		for (JsonObject r : cart) {
			if (r.get("normsId").getAsString().equals(normsId)) {
				row = r;
			}
		}
		int total = count + (row == null ? 0 : row.get("count").getAsInt());
		if (total > found[1].get("store").getAsInt()) {
			throw new StubServer.Fail("库存不足");
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("shopId", String.valueOf(++lastShopId));
			row.addProperty("goodId", found[0].get("goodId").getAsString());
			row.addProperty("normsId", normsId);
			cart.add(0, row);
		}
		row.addProperty("count", total);
	}

	private JsonElement shopCarList(StubServer.Request r) throws StubServer.Fail {
		List<JsonObject> view = new ArrayList<>();
		for (JsonObject row : cart(user(r))) {
			JsonObject[] found = find(row.get("normsId").getAsString());
			JsonObject copy = row.deepCopy();
			copy.add("goodName", found[0].get("goodName"));
			copy.add("goodCover", found[0].get("goodCover"));
			copy.add("normsName", found[1].get("normaName"));
			copy.addProperty("goodPrice", found[1].get("price").getAsFloat());
			copy.add("store", found[1].get("store"));
			view.add(copy);
		}
		if (view.isEmpty()) {
			throw new StubServer.Fail(-2, "购物车是空的");
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", view.size());
		result.add("goods", StubServer.page(view, r.getInt("page", 1), r.getInt("pagesize", 50)));
		return result;
	}

	private JsonElement shopCarCount(StubServer.Request r) throws StubServer.Fail {
		for (JsonObject row : cart(user(r))) {
			if (row.get("shopId").getAsString().equals(r.get("shopId"))) {
				int count = r.getInt("count", 0);
				if (count < 1) {
					throw new StubServer.Fail("数量至少为1");
				}
				if (count > find(row.get("normsId").getAsString())[1].get("store").getAsInt()) {
					throw new StubServer.Fail("库存不足");
				}
				row.addProperty("count", count);
				return null;
			}
		}
		throw new StubServer.Fail("购物车中没有该商品");
	}

	/** 商品汇总：每行的单价来自规格，库存不够的行 count 为 0（不能下单）；满减与运费 */
	private JsonObject goodsInfo(JsonArray products) throws StubServer.Fail {
		if (products.size() == 0) {
			throw new StubServer.Fail("请选择商品");
		}
		JsonArray goods = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		String packet = "";
		for (JsonElement p : products) {
			JsonObject[] found = find(p.getAsJsonObject().get("productId").getAsString());
			int num = p.getAsJsonObject().get("num").getAsInt();
			if (num < 1) {
				throw new StubServer.Fail("数量至少为1");
			}
			BigDecimal price = found[1].get("price").getAsBigDecimal();
			JsonObject line = new JsonObject();
			line.add("goodId", found[0].get("goodId"));
			line.add("normsId", found[1].get("normaId"));
			line.add("goodName", found[0].get("goodName"));
			line.add("goodCover", found[0].get("goodCover"));
			line.add("normsName", found[1].get("normaName"));
			line.addProperty("price", money(price));
			line.addProperty("count", num <= found[1].get("store").getAsInt() ? num : 0);
			line.addProperty("evaluate", 0);
			goods.add(line);
			total = total.add(price.multiply(BigDecimal.valueOf(num)));
			count += num;
			if (packet.isEmpty() && found[0].has("packet")) {
				packet = found[0].get("packet").getAsString();
			}
		}
		// 满减：如“满99减10”
		BigDecimal save = BigDecimal.ZERO;
		Matcher m = Pattern.compile("满(\\d+)减(\\d+)").matcher(packet);
		if (m.find() && total.compareTo(new BigDecimal(m.group(1))) >= 0) {
			save = new BigDecimal(m.group(2));
		} else {
			packet = "";
		}
		BigDecimal freight = SHIPS.get(0).getAsJsonObject().get("price").getAsBigDecimal();
		JsonObject info = new JsonObject();
		info.addProperty("goodCount", count);
		info.addProperty("totalMoney", money(total));
		info.addProperty("goodFreight", money(freight));
		info.addProperty("moneyContain", money(total.subtract(save).add(freight)));
		info.addProperty("enjoy", packet);
		info.addProperty("save", money(save));
		info.add("goods", goods);
		return info;
	}

	private JsonElement orderEnsureInfo(StubServer.Request r) throws StubServer.Fail {
		JsonObject goodsInfo = goodsInfo(products(r));
		JsonObject orderInfo = new JsonObject();
		orderInfo.add("money", goodsInfo.get("moneyContain"));
		orderInfo.add("freight", goodsInfo.get("goodFreight"));
		JsonObject address = defaultAddress(user(r));
		JsonArray addressInfo = new JsonArray();
		// 没有地址时是一个空元素（address 为 null）
		addressInfo.add(address == null ? new JsonObject() : address);
		JsonObject result = new JsonObject();
		result.add("orderInfo", orderInfo);
		result.add("goodsInfo", goodsInfo);
		result.add("addressInfo", addressInfo);
		result.add("shipInfo", SHIPS);
		return result;
	}

	/**
	 * 用户的默认收货地址（订单里的形式 addressId、address、consignee、tel），没有时为 null
	 */
	private JsonObject defaultAddress(String userId) {
		JsonObject stored = server.address.defaultAddress(userId);
		if (stored == null) {
			return null;
		}
		JsonObject address = new JsonObject();
		address.add("addressId", stored.get("addressId"));
		address.addProperty("address", stored.get("areaName").getAsString() + stored.get("detail").getAsString());
		address.add("consignee", stored.get("recName"));
		address.add("tel", stored.get("recTel"));
		return address;
	}

	private static JsonArray products(StubServer.Request r) throws StubServer.Fail {
		try {
			return JsonParser.parseString(r.get("productInfo")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new StubServer.Fail("商品信息有误");
		}
	}

	/** 建一个订单（状态：货到付款 3，其余 4），记下地址快照与商品 */
	private JsonObject newOrder(String userId, JsonArray products, int payId, String memo, JsonObject address)
			throws StubServer.Fail {
		JsonObject goodsInfo = goodsInfo(products);
		JsonObject order = new JsonObject();
		String orderId = String.valueOf(++lastOrderId);
		order.addProperty("orderId", orderId);
		order.addProperty("orderNumber", "QJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderId);
		order.addProperty("userId", userId);
		order.addProperty("status", payId == 5 ? 3 : 4);
		order.addProperty("payId", payId);
		order.add("money", goodsInfo.get("moneyContain"));
		order.add("freight", goodsInfo.get("goodFreight"));
		order.addProperty("msg", memo);
		order.addProperty("successTime", now());
		order.addProperty("ensureTime", "");
		order.add("address", address);
		order.add("goodsInfo", goodsInfo);
		orders.put(orderId, order);
		return order;
	}

	private JsonElement orderSubmit(StubServer.Request r) throws StubServer.Fail {
		String userId = user(r);
		if (r.get("address").trim().isEmpty() || r.get("consignee").trim().isEmpty()) {
			throw new StubServer.Fail("请选择收货地址");
		}
		int payId = r.getInt("payId", 1);
		if (payId < 1 || payId > 5) {
			throw new StubServer.Fail("请选择支付方式");
		}
		JsonArray products = products(r);
		for (JsonElement line : goodsInfo(products).getAsJsonArray("goods")) {
			if (line.getAsJsonObject().get("count").getAsInt() == 0) {
				throw new StubServer.Fail(line.getAsJsonObject().get("goodName").getAsString() + " 库存不足");
			}
		}
		JsonObject address = new JsonObject();
		for (String key : new String[] { "addressId", "address", "consignee", "tel" }) {
			address.addProperty(key, r.get(key));
		}
		JsonObject order = newOrder(userId, products, payId, r.get("memo"), address);
		for (JsonElement p : products) {
			JsonObject norm = find(p.getAsJsonObject().get("productId").getAsString())[1];
			norm.addProperty("store", norm.get("store").getAsInt() - p.getAsJsonObject().get("num").getAsInt());
		}
		// 从购物车结算的行（orderIds 为购物车行 id，立即购买时为 "null"）
		List<String> shopIds = Arrays.asList(r.get("orderIds").split(","));
		cart(userId).removeIf(row -> shopIds.contains(row.get("shopId").getAsString()));
		if (payId == 4) {
			JsonObject result = new JsonObject();
			result.add("orderId", order.get("orderId"));
			result.addProperty("url", "http://www.shop.example/pay/friend?orderNumber=" + order.get("orderNumber").getAsString());
			return result;
		}
		return payResult(order);
	}

	/** 订单 id 与 Ping++ charge（货到付款不需要支付，charge 为空对象） */
	private JsonObject payResult(JsonObject order) {
		int payId = order.get("payId").getAsInt();
		JsonObject charge = new JsonObject();
		if (payId != 5) {
			String orderNumber = order.get("orderNumber").getAsString();
			charge.addProperty("id", "ch_" + orderNumber + "_" + System.nanoTime() % 100000);
			charge.addProperty("object", "charge");
			charge.addProperty("livemode", false);
			charge.addProperty("paid", false);
			charge.addProperty("channel", payId < CHANNELS.length ? CHANNELS[payId] : "alipay");
			charge.addProperty("order_no", orderNumber);
			charge.addProperty("amount", order.get("money").getAsBigDecimal().movePointRight(2).intValue());
			charge.addProperty("currency", "cny");
			charge.addProperty("subject", "趣家订单 " + orderNumber);
			// The credential object is left empty here, whereas a charge created by Ping++
			// carries, under credential, the chosen channel's payment parameters that the client
			// SDK needs to start the payment.
			charge.add("credential", new JsonObject());
		}
		JsonObject result = new JsonObject();
		result.add("orderId", order.get("orderId"));
		result.add("charge", charge);
		return result;
	}

	/**
	 * 按 id 取订单
	 *
	 * @param userId 不为 null 时必须是该用户的订单
	 * @param status 不为 -1 时订单必须处于该状态
	 */
	private JsonObject order(String orderId, String userId, int status) throws StubServer.Fail {
		JsonObject order = orders.get(orderId);
		if (order == null || order.has("deleted") || userId != null && !userId.equals(order.get("userId").getAsString())) {
			throw new StubServer.Fail("订单不存在");
		}
		if (status != -1 && order.get("status").getAsInt() != status) {
			throw new StubServer.Fail("订单状态已改变，请刷新");
		}
		return order;
	}

	/** 客户端看到的订单（OrderInfoResult 的形式） */
	private JsonObject view(JsonObject order) {
		JsonObject orderInfo = new JsonObject();
		for (String key : new String[] { "orderId", "orderNumber", "status", "money", "freight", "msg", "successTime", "ensureTime" }) {
			orderInfo.add(key, order.get(key));
		}
		JsonObject view = new JsonObject();
		view.add("orderInfo", orderInfo);
		view.add("goodsInfo", order.get("goodsInfo").deepCopy());
		JsonArray address = new JsonArray();
		address.add(order.get("address").deepCopy());
		view.add("addressInfo", address);
		view.add("shipInfo", SHIPS);
		return view;
	}

	private JsonElement orderList(StubServer.Request r) throws StubServer.Fail {
		String userId = user(r);
		int type = r.getInt("type", 0);
		int status = type >= 0 && type < TAB_STATUS.length ? TAB_STATUS[type] : -1;
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject order : orders.values()) {
			if (order.get("userId").getAsString().equals(userId) && !order.has("deleted")
					&& (status == -1 || order.get("status").getAsInt() == status)) {
				list.add(0, view(order));
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", list.size());
		result.add("orders", StubServer.page(list, r.getInt("page", 1), r.getInt("pagesize", 10)));
		return result;
	}

	/** 取消未付款的订单，库存退回 */
	private JsonElement cancelOrder(StubServer.Request r) throws StubServer.Fail {
		JsonObject order = order(r.get("orderId"), null, 4);
		order.addProperty("status", 5);
		for (JsonElement line : order.getAsJsonObject("goodsInfo").getAsJsonArray("goods")) {
			JsonObject norm = find(line.getAsJsonObject().get("normsId").getAsString())[1];
			norm.addProperty("store", norm.get("store").getAsInt() + line.getAsJsonObject().get("count").getAsInt());
		}
		return null;
	}

	/** 评价待评价订单里的一件商品；全部评价后订单完成 */
	private JsonElement orderEvaluate(StubServer.Request r) throws StubServer.Fail {
		JsonObject user = server.account.userById(r.get("userId"));
		if (r.get("text").trim().isEmpty()) {
			throw new StubServer.Fail("请填写评价内容");
		}
		JsonObject review = new JsonObject();
		for (String key : new String[] { "goodScore", "serviceScore", "logisticsScore" }) {
			int score = r.getInt(key, -1);
			if (score < 0 || score > 5) {
				throw new StubServer.Fail("评分应为0-5分");
			}
			review.addProperty(key, score);
		}
		JsonObject order = order(r.get("orderId"), user.get("userId").getAsString(), 0);
		JsonObject line = null;
		boolean all = true;
		for (JsonElement good : order.getAsJsonObject("goodsInfo").getAsJsonArray("goods")) {
			JsonObject g = good.getAsJsonObject();
			if (line == null && g.get("goodId").getAsString().equals(r.get("goodId")) && g.get("evaluate").getAsInt() == 0) {
				line = g;
			} else {
				all &= g.get("evaluate").getAsInt() != 0;
			}
		}
		if (line == null) {
			throw new StubServer.Fail("该商品已评价");
		}
		line.addProperty("evaluate", 1);
		if (all) {
			order.addProperty("status", 1);
		}
		review.add("goodId", line.get("goodId"));
		review.add("orderId", order.get("orderId"));
		review.add("userId", user.get("userId"));
		review.add("commentMan", user.get("nickname"));
		review.addProperty("commentTime", System.currentTimeMillis());
		review.addProperty("text", r.get("text"));
		review.add("normsName", line.get("normsName"));
		JsonArray images = new JsonArray();
		for (StubServer.Part part : r.fileList("images")) {
			images.add(server.saveUpload(part));
		}
		review.add("images", images);
		reviews.add(review);
		return null;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
