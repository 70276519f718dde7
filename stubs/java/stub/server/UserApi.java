/*
 * Part of the server stand-in (see StubServer): sign-in, lottery, red packets, coupons, user home feeds and follow lists, messages and notices.
 */
package stub.server;

import java.io.IOException;

/**
 * 用户：签到、摇一摇、红包、优惠券、个人主页、消息与通知
 */
public class UserApi {
	private final StubServer server;

	UserApi(StubServer server) throws IOException {
		this.server = server;
	}
}
