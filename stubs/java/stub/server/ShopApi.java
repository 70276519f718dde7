/*
 * Part of the server stand-in (see StubServer): catalogue, home modules, search, collections, reviews, cart and orders.
 */
package stub.server;

import java.io.IOException;

/**
 * 商城：商品、首页、搜索、收藏、评价、购物车与订单
 */
public class ShopApi {
	private final StubServer server;

	ShopApi(StubServer server) throws IOException {
		this.server = server;
	}
}
