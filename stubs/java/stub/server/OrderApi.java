/*
 * Part of the server stand-in (see StubServer): cart, orders, payment and goods reviews.
 */
package stub.server;

import java.io.IOException;

/**
 * 购物车、订单、支付与商品评价
 */
public class OrderApi {
	private final StubServer server;

	OrderApi(StubServer server) throws IOException {
		this.server = server;
	}
}
