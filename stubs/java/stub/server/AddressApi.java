/*
 * Part of the server stand-in (see StubServer): addresses and the area tree. Addresses are seeded from
 * stubs/data/addresses.json, the province / city / district tree from stubs/data/areas.json; an address's
 * areaName is the names on the path to its areaId, joined as the area picker joins them.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址与地区
 */
public class AddressApi {
	private final StubServer server;
	/** 收货地址，按用户 id（字段同 AddressInfo，另有 userId） */
	private final Map<String, List<JsonObject>> addresses = new HashMap<>();
	/** 地区，按 id（数据文件中的顺序） */
	private final Map<String, JsonObject> areas = new LinkedHashMap<>();
	/** 上级地区 id，按 id（省的上级为 "0"） */
	private final Map<String, String> parents = new LinkedHashMap<>();
	private int lastAddressId;

	AddressApi(StubServer server) throws IOException {
		this.server = server;
		addAreas("0", server.data("areas.json").getAsJsonArray());
		for (JsonElement element : server.data("addresses.json").getAsJsonArray()) {
			JsonObject address = element.getAsJsonObject();
			address.addProperty("areaName", areaName(address.get("areaId").getAsString()));
			addresses(address.get("userId").getAsString()).add(address);
			lastAddressId = Math.max(lastAddressId, address.get("addressId").getAsInt());
		}
		server.route("/api/user/addressList.api", r -> {
			JsonObject result = new JsonObject();
			JsonArray list = new JsonArray();
			addresses(r.get("userId")).forEach(list::add);
			result.add("addresses", list);
			return result;
		});
		server.route("/api/user/addRecAddress.api", this::addRecAddress);
		server.route("/api/user/updateAddr.api", r -> {
			fill(address(r.get("userId"), r.get("addressId")), r);
			return null;
		});
		server.route("/api/user/delRecAddress.api", r -> {
			addresses(r.get("userId")).remove(address(r.get("userId"), r.get("addressId")));
			return null;
		});
		server.route("/api/user/setDefaultAddr.api", r -> {
			JsonObject chosen = address(r.get("userId"), r.get("addressId"));
			for (JsonObject address : addresses(r.get("userId"))) {
				address.addProperty("isDefault", address == chosen);
			}
			return null;
		});
		server.route("/api/shop/getAreaInfo.api", r -> {
			JsonArray list = new JsonArray();
			String parentId = r.get("parentId").isEmpty() ? "0" : r.get("parentId");
			for (JsonObject area : areas.values()) {
				if (parentId.equals(parents.get(area.get("id").getAsString()))) {
					list.add(area);
				}
			}
			JsonObject result = new JsonObject();
			result.add("areas", list);
			return result;
		});
	}

	/** 用户的收货地址：服务器中的列表本身 */
	public List<JsonObject> addresses(String userId) {
		return addresses.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** 用户的默认收货地址，没有时为 null */
	public JsonObject defaultAddress(String userId) {
		for (JsonObject address : addresses(userId)) {
			if (address.get("isDefault").getAsBoolean()) {
				return address;
			}
		}
		return null;
	}

	/** 用户的一条收货地址 */
	JsonObject address(String userId, String addressId) throws StubServer.Fail {
		for (JsonObject address : addresses(userId)) {
			if (address.get("addressId").getAsString().equals(addressId)) {
				return address;
			}
		}
		throw new StubServer.Fail("地址不存在");
	}

	/** 所在地区的完整名称：省市区逐级相连 */
	String areaName(String areaId) {
		StringBuilder name = new StringBuilder();
		for (String id = areaId; areas.containsKey(id); id = parents.get(id)) {
			name.insert(0, areas.get(id).get("name").getAsString());
		}
		return name.toString();
	}

	private void addAreas(String parentId, JsonArray list) {
		for (JsonElement element : list) {
			JsonObject area = element.getAsJsonObject();
			String id = area.get("id").getAsString();
			if (area.has("children")) {
				addAreas(id, area.remove("children").getAsJsonArray());
			}
			areas.put(id, area);
			parents.put(id, parentId);
		}
	}

	private JsonElement addRecAddress(StubServer.Request r) throws StubServer.Fail {
		server.account.userById(r.get("userId"));
		JsonObject address = new JsonObject();
		address.addProperty("addressId", String.valueOf(lastAddressId + 1));
		address.addProperty("userId", r.get("userId"));
		fill(address, r);
		// 第一个地址即为默认地址
		address.addProperty("isDefault", addresses(r.get("userId")).isEmpty());
		lastAddressId++;
		addresses(r.get("userId")).add(address);
		return null;
	}

	/** 检查并写入收货人、电话、邮编、地区与详细地址 */
	private void fill(JsonObject address, StubServer.Request r) throws StubServer.Fail {
		if (r.get("recName").trim().isEmpty()) {
			throw new StubServer.Fail("请填写收货人姓名");
		}
		if (!r.get("recTel").matches("1\\d{10}")) {
			throw new StubServer.Fail("请填写正确的手机号码");
		}
		if (!areas.containsKey(r.get("areaId"))) {
			throw new StubServer.Fail("请选择所在地区");
		}
		if (r.get("detail").trim().isEmpty()) {
			throw new StubServer.Fail("请填写详细地址");
		}
		if (r.get("recZipCode").trim().isEmpty()) {
			throw new StubServer.Fail("请填写邮政编码");
		}
		for (String key : new String[] { "recName", "recTel", "recZipCode", "areaId", "detail" }) {
			address.addProperty(key, r.get(key));
		}
		address.addProperty("areaName", areaName(r.get("areaId")));
	}
}
