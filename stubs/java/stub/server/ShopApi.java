/*
 * Part of the server stand-in (see StubServer): catalogue, home modules, limited sales, search, brands and collections.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商城：商品、首页、搜索、收藏
 */
public class ShopApi {
	private final StubServer server;
	/** 商品目录（stubs/data/goods.json），按 goodId */
	final Map<String, JsonObject> goods = new LinkedHashMap<>();

	ShopApi(StubServer server) throws IOException {
		this.server = server;
		for (JsonElement element : server.data("goods.json").getAsJsonArray()) {
			goods.put(element.getAsJsonObject().get("goodId").getAsString(), element.getAsJsonObject());
		}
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
}
