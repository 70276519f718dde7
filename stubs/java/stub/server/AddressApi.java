/*
 * Part of the server stand-in (see StubServer): addresses and the area tree.
 */
package stub.server;

import java.io.IOException;

/**
 * 收货地址与地区
 */
public class AddressApi {
	private final StubServer server;

	AddressApi(StubServer server) throws IOException {
		this.server = server;
	}
}
