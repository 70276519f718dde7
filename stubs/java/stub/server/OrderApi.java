/*
 * Part of the server stand-in (see StubServer): cart, orders, payment and goods reviews.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车、订单、支付与商品评价
 */
public class OrderApi {
	private final StubServer server;

	/** 商品评价（stubs/data/reviews.json 与用户发表的） */
	final List<JsonObject> reviews = new ArrayList<>();

	OrderApi(StubServer server) throws IOException {
		this.server = server;
		for (JsonElement element : server.data("reviews.json").getAsJsonArray()) {
			reviews.add(element.getAsJsonObject());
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
}
