/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on com.sun.net.httpserver that
 * answers every path the app calls, whatever the host (the app reaches it through the http.proxyHost /
 * http.proxyPort setting). It keeps its state in memory, seeded from the data files in stubs/data, and
 * answers in the envelope {"code":0,"msg":"...","result":<payload>}. The port the app is pointed at is a
 * small proxy: it hands plain requests to the HTTP server and CONNECT tunnels (https) to an HTTPS server
 * with the same routes, whose self-signed certificate keytool makes at start (see keyStore()).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 服务器替身：按路径分发请求，数据保存在内存中
 */
public class StubServer {
	/** https 请求的主机（证书上的名称） */
	private static final String[] TLS_HOSTS = { "www.app-server.example", "www.shop.example", "www.shopapp.example" };
	/** 证书库的密码 */
	public static final String KEY_STORE_PASSWORD = "stubserver";
	/** 返回给客户端的文件地址前缀（任意主机都经由代理到达本服务器） */
	public static final String FILES = "http://www.shop.example/files/";

	/** 一个接口的处理 */
	public interface Route {
		JsonElement handle(Request request) throws Fail;
	}

	/** 业务失败：code 与提示信息 */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		public Fail(String msg) {
			this(1, msg);
		}
	}

	/** 上传的文件 */
	public static class Part {
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		Part(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	/** 一次请求：文本参数与文件 */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, List<Part>> files = new HashMap<>();

		Request(String path) {
			this.path = path;
		}

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** 第一个非空文件，没有时为 null */
		public Part file(String key) {
			for (Part part : fileList(key)) {
				return part;
			}
			return null;
		}

		/** 非空的文件（空文件表示“没有图片 / 不修改”） */
		public List<Part> fileList(String key) {
			List<Part> list = new ArrayList<>();
			List<Part> parts = files.get(key);
			if (parts != null) {
				for (Part part : parts) {
					if (part.data.length > 0) {
						list.add(part);
					}
				}
			}
			return list;
		}
	}

	final Gson gson = new Gson();
	final File dataDir;
	final Map<String, Route> routes = new HashMap<>();
	/** 上传的文件，按名称保存 */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/**
	 * 与用户有关的动态（评论、回复、点赞、赞），消息中心从这里读取。每条的字段：toUserId（收到的人）、
	 * fromUserId、kind（reply / assist / like）、type（0 帖子 / 1 专题 / 2 发现）、itemId、replyId、content、time
	 */
	final List<JsonObject> events = new ArrayList<>();
	/** 经 https（CONNECT 隧道）到达过的接口路径 */
	public final Set<String> securePaths = ConcurrentHashMap.newKeySet();
	private HttpServer server;
	private HttpsServer tls;
	private ServerSocket proxy;
	private File keyStore;
	private int uploadCount;

	public final AccountApi account;
	public final AddressApi address;
	public final ShopApi shop;
	public final OrderApi order;
	public final CommunityApi community;
	public final UserApi user;

	public StubServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.account = new AccountApi(this);
		this.address = new AddressApi(this);
		this.shop = new ShopApi(this);
		this.order = new OrderApi(this);
		this.community = new CommunityApi(this);
		this.user = new UserApi(this);
	}

	/** 在回环地址的空闲端口上启动，返回代理的端口 */
	public int start() throws IOException {
		ExecutorService executor = Executors.newCachedThreadPool();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		tls.setExecutor(executor);
		tls.createContext("/", this::serve);
		tls.start();
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		executor.execute(() -> {
			while (!proxy.isClosed()) {
				try {
					Socket client = proxy.accept();
					executor.execute(() -> tunnel(client, executor));
				} catch (IOException e) {
					// 代理已关闭
				}
			}
		});
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// 已关闭
		}
		server.stop(0);
		tls.stop(0);
	}

	/** 服务器证书所在的 PKCS12 证书库（客户端以它为信任库），密码 KEY_STORE_PASSWORD */
	public File keyStore() {
		return keyStore;
	}

	/** 用 JDK 的 keytool 生成自签名证书，做成 HTTPS 服务的 SSLContext */
	private SSLContext sslContext() throws IOException {
		keyStore = new File(Files.createTempDirectory("stub-server").toFile(), "server.p12");
		keyStore.deleteOnExit();
		keyStore.getParentFile().deleteOnExit();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + TLS_HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS), "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD)
				.redirectErrorStream(true).start();
		try {
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool: " + output);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				store.load(in, KEY_STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, KEY_STORE_PASSWORD.toCharArray());
			// 信任管理器显式给出：给 null 时提供者（Robolectric 下为 Conscrypt）会在此时定下并缓存默认信任库，
			// 早于客户端设置 javax.net.ssl.trustStore
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * 代理的一个连接：CONNECT 接到 HTTPS 服务（回答 200 后双向转发），其他请求原样转给 HTTP 服务
	 */
	private void tunnel(Socket client, ExecutorService executor) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
				head.write(b);
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket target = new Socket(InetAddress.getLoopbackAddress(),
					(connect ? tls.getAddress() : server.getAddress()).getPort())) {
				if (connect) {
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					target.getOutputStream().write(head.toByteArray());
				}
				executor.execute(() -> copy(in, target));
				copy(target.getInputStream(), c);
			}
		} catch (IOException e) {
			// 连接已断开
		}
	}

	/** 把 in 转发给 to，直到一方关闭；然后关闭 to 的输出 */
	private static void copy(InputStream in, Socket to) {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				to.getOutputStream().write(buffer, 0, n);
				to.getOutputStream().flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// 连接已断开
		}
	}

	void route(String path, Route route) {
		routes.put(path, route);
	}

	/** 读取 stubs/data 中的 JSON 数据文件 */
	JsonElement data(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	/** 记一条动态（见 events） */
	synchronized void event(JsonObject event) {
		event.addProperty("time", System.currentTimeMillis());
		events.add(event);
	}

	/** 分页：page 从 1 开始 */
	static JsonArray page(List<? extends JsonElement> all, int page, int pagesize) {
		JsonArray list = new JsonArray();
		int from = Math.max(0, (page - 1) * pagesize);
		for (int i = from; i < Math.min(all.size(), from + pagesize); i++) {
			list.add(all.get(i));
		}
		return list;
	}

	/** 写日志（短信验证码等写在这里） */
	void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	/** 保存上传的文件，返回其地址 */
	synchronized String saveUpload(Part part) {
		String name = "upload" + (++uploadCount) + extension(part.fileName);
		uploads.put(name, part.data);
		return FILES + name;
	}

	private static String extension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? ".png" : fileName.substring(dot);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			if (exchange instanceof HttpsExchange) {
				securePaths.add(path);
			}
			Request request = new Request(path);
			parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), request.params);
			}
			JsonObject reply = new JsonObject();
			Route route = routes.get(path);
			if (route == null) {
				reply.addProperty("code", 1);
				reply.addProperty("msg", "接口不存在：" + path);
			} else {
				try {
					JsonElement result;
					synchronized (this) {
						result = route.handle(request);
					}
					reply.addProperty("code", 0);
					reply.addProperty("msg", "成功");
					reply.add("result", result);
				} catch (Fail fail) {
					reply.addProperty("code", fail.code);
					reply.addProperty("msg", fail.getMessage());
				}
			}
			send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] data = uploads.get(name);
		File file = new File(new File(dataDir.getParentFile(), "images"), name);
		if (data == null && file.isFile() && !name.contains("..")) {
			data = Files.readAllBytes(file.toPath());
		}
		if (data == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseQuery(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** 解析 multipart/form-data：文本部分进 params，文件部分进 files */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headerStart);
			if (next < 0 || headerStart >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			String type = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (fileName == null && (type == null || type.startsWith("text/plain"))) {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				request.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(fileName, type, content));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		String marker = " " + key + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int from = i + marker.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
