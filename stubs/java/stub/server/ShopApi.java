/*
 * Part of the server stand-in (see StubServer): catalogue, home modules, limited sales, search, brands and collections.
 * Goods come from stubs/data/goods.json; categories, brands, home banners and modules, limited-sale slots, hot
 * keywords and the seed collections from stubs/data/shop.json. Slot times there are minutes from the server's start.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城：商品、首页、搜索、收藏
 */
public class ShopApi {
	private final StubServer server;
	/** 商品目录（stubs/data/goods.json），按 goodId */
	final Map<String, JsonObject> goods = new LinkedHashMap<>();
	/** 首页、分类、品牌、抢购场次、热词（stubs/data/shop.json）；可修改的原表 */
	public final JsonObject shop;
	/** 分类 id 到它的上级分类 id */
	private final Map<String, String> parents = new HashMap<>();
	/** 抢购场次：limitId、startTime、endTime、tip 与商品 id（goods） */
	private final List<JsonObject> limits = new ArrayList<>();
	/** 收藏：用户 id 到商品 id，新的在前 */
	final Map<String, List<String>> collections = new HashMap<>();

	ShopApi(StubServer server) throws IOException {
		this.server = server;
		for (JsonElement element : server.data("goods.json").getAsJsonArray()) {
			goods.put(element.getAsJsonObject().get("goodId").getAsString(), element.getAsJsonObject());
		}
		shop = server.data("shop.json").getAsJsonObject();
		indexCategories(shop.getAsJsonArray("categories"), null);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		for (JsonElement element : shop.getAsJsonArray("limits")) {
			JsonObject slot = element.getAsJsonObject().deepCopy();
			slot.addProperty("startTime", format.format(new Date(now + slot.remove("start").getAsLong() * 60000)));
			slot.addProperty("endTime", format.format(new Date(now + slot.remove("end").getAsLong() * 60000)));
			limits.add(slot);
		}
		for (Map.Entry<String, JsonElement> entry : shop.getAsJsonObject("collections").entrySet()) {
			List<String> ids = new ArrayList<>();
			entry.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
			collections.put(entry.getKey(), ids);
		}

		server.route("/api/index/getHomeBanner.api", r -> result("banners", shop.get("banners")));
		server.route("/api/index/getLimitModule.api", this::limitModule);
		server.route("/api/index/getActionModule.api", this::actionModule);
		server.route("/api/index/limitBuyList.api", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject slot : limits) {
				JsonObject item = slot.deepCopy();
				item.remove("goods");
				list.add(item);
			}
			return result("limit", list);
		});
		server.route("/api/index/getLimitGoods.api", this::limitGoods);
		server.route("/api/index/searchHot.api", r -> shop.get("hot"));
		server.route("/api/product/getCate.api", r -> result("category", shop.get("categories")));
		server.route("/api/product/getBrandList.api", r -> result("brands", shop.get("brands")));
		server.route("/api/product/goodList.api", this::goodList);
		server.route("/api/product/keySearch.api", this::goodList);
		server.route("/api/product/goodSortCate.api", this::goodSortCate);
		server.route("/api/product/goodDetail.api", this::goodDetail);
		server.route("/api/product/goodImageTextDetail.api", r -> goods(r.get("goodId")).get("html"));
		server.route("/api/product/goodRecommand.api", this::goodRecommand);
		server.route("/api/product/goodCollect.api", this::goodCollect);
		server.route("/api/product/getCollectgood.api", this::collectList);
		server.route("/api/product/goodCommentList.api", this::commentList);
	}

	/** 商品记录 */
	public JsonObject goods(String goodId) throws StubServer.Fail {
		JsonObject record = goods.get(goodId);
		if (record == null) {
			throw new StubServer.Fail("商品不存在");
		}
		return record;
	}

	/** 商品的一个规格（SKU） */
	public JsonObject norm(String goodId, String normaId) throws StubServer.Fail {
		for (JsonElement norm : goods(goodId).getAsJsonArray("norms")) {
			if (norm.getAsJsonObject().get("normaId").getAsString().equals(normaId)) {
				return norm.getAsJsonObject();
			}
		}
		throw new StubServer.Fail("规格不存在");
	}

	/** 用户是否收藏了商品 */
	public boolean collects(String userId, String goodId) {
		return collections.getOrDefault(userId, new ArrayList<>()).contains(goodId);
	}

	private static JsonObject result(String key, JsonElement value) {
		JsonObject result = new JsonObject();
		result.add(key, value);
		return result;
	}

	private void indexCategories(JsonArray list, String parent) {
		if (list == null) {
			return;
		}
		for (JsonElement element : list) {
			String id = element.getAsJsonObject().get("cateId").getAsString();
			if (parent != null) {
				parents.put(id, parent);
			}
			indexCategories(element.getAsJsonObject().getAsJsonArray("children"), id);
		}
	}

	/** 列表里的商品：id、名称、封面、价格、原价 */
	private JsonObject brief(JsonObject good) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "goodId", "goodName", "goodCover", "price", "oldPrice" }) {
			item.add(key, good.get(key));
		}
		return item;
	}

	private JsonObject page(List<JsonObject> all, StubServer.Request r, int pagesize) {
		List<JsonObject> briefs = new ArrayList<>();
		for (JsonObject good : all) {
			briefs.add(brief(good));
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", all.size());
		result.add("goods", StubServer.page(briefs, r.getInt("page", 1), r.getInt("pagesize", pagesize)));
		return result;
	}

	/** 当前进行中的场次（没有时为第一场） */
	private JsonObject currentLimit() {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (JsonObject slot : limits) {
			if (slot.get("startTime").getAsString().compareTo(now) <= 0 && slot.get("endTime").getAsString().compareTo(now) > 0) {
				return slot;
			}
		}
		return limits.get(0);
	}

	private JsonElement limitModule(StubServer.Request r) throws StubServer.Fail {
		JsonObject slot = currentLimit();
		JsonObject limit = new JsonObject();
		limit.add("limitId", slot.get("limitId"));
		limit.add("goodImage", goods(slot.getAsJsonArray("goods").get(0).getAsString()).get("goodCover"));
		try {
			long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(slot.get("endTime").getAsString()).getTime();
			limit.addProperty("countdown", Math.max(0, (end - System.currentTimeMillis()) / 1000));
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		JsonObject result = result("limit", limit);
		result.add("action", shop.get("limitActions"));
		return result;
	}

	/** 首页模块；推荐用户（layout 3）带上用户资料与当前用户是否已关注 */
	private JsonElement actionModule(StubServer.Request r) throws StubServer.Fail {
		JsonArray modules = shop.getAsJsonArray("modules").deepCopy();
		for (JsonElement module : modules) {
			JsonArray users = module.getAsJsonObject().getAsJsonArray("users");
			if (users == null) {
				continue;
			}
			for (JsonElement element : users) {
				JsonObject item = element.getAsJsonObject();
				JsonObject user = server.account.userById(item.get("userId").getAsString());
				item.add("username", user.get("nickname"));
				item.add("head", user.get("head"));
				item.add("mood", user.get("mood"));
				item.add("level", user.get("grade"));
				item.addProperty("isAttention", server.account.follows(r.get("userId"), item.get("userId").getAsString()));
			}
		}
		return result("data", modules);
	}

	private JsonElement limitGoods(StubServer.Request r) throws StubServer.Fail {
		for (JsonObject slot : limits) {
			if (slot.get("limitId").getAsString().equals(r.get("limitId"))) {
				List<JsonObject> list = new ArrayList<>();
				for (JsonElement id : slot.getAsJsonArray("goods")) {
					list.add(goods(id.getAsString()));
				}
				return page(list, r, 10);
			}
		}
		throw new StubServer.Fail("场次不存在");
	}

	/** 分类 cateId 是否为商品分类本身或其上级 */
	private boolean inCategory(JsonObject good, String cateId) {
		for (String id = good.get("cateId").getAsString(); id != null; id = parents.get(id)) {
			if (id.equals(cateId)) {
				return true;
			}
		}
		return false;
	}

	/** 名称或关键字含 key 的商品（key 为空时全部） */
	private List<JsonObject> matching(String key) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject good : goods.values()) {
			if (key.isEmpty() || good.get("goodName").getAsString().contains(key) || good.get("keywords").getAsString().contains(key)) {
				list.add(good);
			}
		}
		return list;
	}

	/** 商品列表：按关键字、品牌、分类筛选；sort 0 默认，1 销量，3 价格从高到低，4 价格从低到高 */
	private JsonElement goodList(StubServer.Request r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject good : matching(r.get("key").trim())) {
			if ((r.get("brandId").isEmpty() || r.get("brandId").equals(good.get("brandId").getAsString()))
					&& (r.get("cateId").isEmpty() || inCategory(good, r.get("cateId")))) {
				list.add(good);
			}
		}
		Comparator<JsonObject> price = Comparator.comparingDouble(g -> Double.parseDouble(g.get("price").getAsString()));
		switch (r.getInt("sort", 0)) {
		case 1:
			list.sort(Comparator.comparingInt((JsonObject g) -> g.get("buyerCount").getAsInt()).reversed());
			break;
		case 3:
			list.sort(price.reversed());
			break;
		case 4:
			list.sort(price);
			break;
		default:
			break;
		}
		return page(list, r, 20);
	}

	/** 筛选条件：关键字命中的商品所属的品牌与（末级）分类 */
	private JsonElement goodSortCate(StubServer.Request r) {
		List<JsonObject> list = matching(r.get("key").trim());
		JsonArray brands = new JsonArray();
		for (JsonElement element : shop.getAsJsonArray("brands")) {
			String id = element.getAsJsonObject().get("brandId").getAsString();
			if (list.stream().anyMatch(g -> g.get("brandId").getAsString().equals(id))) {
				JsonObject brand = new JsonObject();
				brand.addProperty("brandId", id);
				brand.add("name", element.getAsJsonObject().get("name"));
				brands.add(brand);
			}
		}
		JsonArray cates = new JsonArray();
		for (JsonElement top : shop.getAsJsonArray("categories")) {
			for (JsonElement second : top.getAsJsonObject().getAsJsonArray("children")) {
				for (JsonElement leaf : second.getAsJsonObject().getAsJsonArray("children")) {
					String id = leaf.getAsJsonObject().get("cateId").getAsString();
					if (list.stream().anyMatch(g -> g.get("cateId").getAsString().equals(id))) {
						JsonObject cate = new JsonObject();
						cate.addProperty("cateId", id);
						cate.add("name", leaf.getAsJsonObject().get("name"));
						cates.add(cate);
					}
				}
			}
		}
		JsonObject result = result("brand", brands);
		result.add("cate", cates);
		return result;
	}

	private JsonElement goodDetail(StubServer.Request r) throws StubServer.Fail {
		JsonObject good = goods(r.get("goodId"));
		List<JsonObject> reviews = server.order.reviews(good.get("goodId").getAsString());
		JsonObject result = new JsonObject();
		result.add("name", good.get("goodName"));
		result.add("newPrice", good.get("price"));
		result.add("oldPrice", good.get("oldPrice"));
		result.add("packet", good.get("packet"));
		result.add("buyerCount", good.get("buyerCount"));
		result.addProperty("commentCount", reviews.size());
		result.add("images", good.get("images"));
		result.add("norms", good.get("norms"));
		JsonArray comments = new JsonArray();
		for (int i = 0; i < Math.min(2, reviews.size()); i++) {
			comments.add(reviews.get(i));
		}
		result.add("comments", comments);
		result.addProperty("isCollect", collects(r.get("userId"), good.get("goodId").getAsString()));
		return result;
	}

	/** 推荐：同一大类或同一品牌的其他商品，最多 6 个 */
	private JsonElement goodRecommand(StubServer.Request r) throws StubServer.Fail {
		JsonObject good = goods(r.get("goodId"));
		String top = good.get("cateId").getAsString();
		while (parents.containsKey(top)) {
			top = parents.get(top);
		}
		JsonArray list = new JsonArray();
		for (JsonObject other : goods.values()) {
			if (other != good && list.size() < 6
					&& (inCategory(other, top) || other.get("brandId").equals(good.get("brandId")))) {
				list.add(brief(other));
			}
		}
		return result("goods", list);
	}

	/** 收藏（type 0）或取消收藏（type 1） */
	private JsonElement goodCollect(StubServer.Request r) throws StubServer.Fail {
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		String goodId = goods(r.get("goodId")).get("goodId").getAsString();
		List<String> list = collections.computeIfAbsent(userId, k -> new ArrayList<>());
		list.remove(goodId);
		if (r.getInt("type", 0) == 0) {
			list.add(0, goodId);
		}
		return null;
	}

	private JsonElement collectList(StubServer.Request r) throws StubServer.Fail {
		if (r.get("userId").isEmpty()) {
			throw new StubServer.Fail("请先登录");
		}
		String userId = server.account.userById(r.get("userId")).get("userId").getAsString();
		List<JsonObject> list = new ArrayList<>();
		for (String id : collections.getOrDefault(userId, new ArrayList<>())) {
			list.add(goods(id));
		}
		return page(list, r, 20);
	}

	/** 商品评价（来自订单模块）与各项平均分 */
	private JsonElement commentList(StubServer.Request r) throws StubServer.Fail {
		List<JsonObject> reviews = server.order.reviews(goods(r.get("goodId")).get("goodId").getAsString());
		double good = 0, service = 0, logistics = 0;
		for (JsonObject review : reviews) {
			good += review.get("goodScore").getAsDouble();
			service += review.get("serviceScore").getAsDouble();
			logistics += review.get("logisticsScore").getAsDouble();
		}
		int n = Math.max(1, reviews.size());
		JsonObject result = new JsonObject();
		result.addProperty("total", reviews.size());
		result.addProperty("goodSynthesize", good / n);
		result.addProperty("serviceSynthesize", service / n);
		result.addProperty("logisticsSynthesize", logistics / n);
		result.addProperty("synthesize", (good + service + logistics) / 3 / n);
		result.add("comments", StubServer.page(reviews, r.getInt("page", 1), r.getInt("pagesize", 20)));
		return result;
	}
}
