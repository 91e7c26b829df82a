/*
 * Stand-in for the app's backend servers (service.example, studio-api.example, live.example, ...),
 * which can't be had here. One HTTP server on the JDK's com.sun.net.httpserver, on a free port,
 * working on in-memory state seeded from stubs/backend/seed.json. The app keeps its URLs and
 * reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=getPort()): requests come
 * in absolute form and are routed on their path, with repeated slashes collapsed.
 *
 * A route is one line in the constructor plus a method that answers with ok(...) or fail(...).
 */
package com.brabefen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendStandIn {

	/** Login expired: the client signs the user out. */
	public static final int CODE_LOGIN_EXPIRED = 99003;
	public static final int CODE_FAILED = 1;

	public static final Path SEED = Paths.get("stubs", "backend", "seed.json");

	interface Handler {
		JsonObject handle(Map<String, String> params) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> hosts = new LinkedHashMap<String, JsonObject>();
	private final JsonArray landingPages;
	/** token -> userId */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final AtomicInteger guests = new AtomicInteger();
	private final AtomicInteger nextUserId = new AtomicInteger(30001);

	public BackendStandIn() throws IOException {
		this(SEED);
	}

	public BackendStandIn(Path seed) throws IOException {
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			users.put(e.getAsJsonObject().get("userId").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("hosts")) {
			hosts.put(e.getAsJsonObject().get("hostId").getAsString(), e.getAsJsonObject());
		}
		landingPages = data.getAsJsonArray("landingPages");

		routes.put("/user/userLogin", this::userLogin);
		routes.put("/user/otherLogin", this::otherLogin);
		routes.put("/user/queryUser", this::queryUser);
		routes.put("/user/userMoney", this::userMoney);
		routes.put("/host/queryHost", this::queryHost);
		routes.put("/user/generateSig", this::generateSig);
		routes.put("/app/getAllLandingPages", p -> ok(landingPages));

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
	}

	public BackendStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Ends every session, as the server does when tokens time out. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		JsonObject answer;
		int status = 200;
		Handler handler = routes.get(path);
		if (handler == null) {
			status = 404;
			answer = fail(404, "no such path: " + path);
		} else {
			try {
				Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
				params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
				synchronized (this) {
					answer = handler.handle(params);
				}
			} catch (Exception e) {
				status = 500;
				answer = fail(500, String.valueOf(e));
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- envelopes ----

	static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("message", "success");
		o.add("data", data);
		return o;
	}

	static JsonObject fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		o.addProperty("data", "");
		return o;
	}

	/** The user of the session token, or null when the token is unknown or expired. */
	private JsonObject sessionUser(Map<String, String> params) {
		String userId = sessions.get(params.get("token"));
		return userId == null ? null : users.get(userId);
	}

	// ---- user ----

	private JsonObject userLogin(Map<String, String> p) {
		String name = p.get("userName");
		String passwd = p.get("passwd");
		for (JsonObject user : users.values()) {
			boolean named = has(user, "userName", name) || has(user, "mobile", name);
			if (named && passwd != null && user.has("passwd") && passwd.equalsIgnoreCase(user.get("passwd").getAsString())) {
				return ok(loginData(user));
			}
		}
		return fail(CODE_FAILED, "账号或密码错误");
	}

	private JsonObject otherLogin(Map<String, String> p) {
		String openId = p.get("openId");
		String loginType = p.get("loginType");
		if (isEmpty(openId) || isEmpty(loginType)) {
			return fail(CODE_FAILED, "第三方账号信息不全");
		}
		String key = loginType + ":" + openId;
		for (JsonObject user : users.values()) {
			if (has(user, "openId", key)) {
				return ok(loginData(user));
			}
		}
		JsonObject user = new JsonObject();
		String userId = String.valueOf(nextUserId.getAndIncrement());
		user.addProperty("userId", userId);
		user.addProperty("userName", "u" + userId);
		user.addProperty("openId", key);
		user.addProperty("mobile", "");
		user.addProperty("nickName", "");
		user.addProperty("userRole", 1);
		user.addProperty("level", 1);
		user.addProperty("point", 0);
		user.addProperty("money", "0");
		user.addProperty("silverAmount", 0);
		user.addProperty("isVip", 0);
		user.addProperty("roomId", 0);
		user.addProperty("liveProgramId", "");
		users.put(userId, user);
		return ok(loginData(user));
	}

	private JsonObject loginData(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user.get("userId").getAsString());
		JsonObject data = new JsonObject();
		for (String key : new String[] {"userId", "userName", "nickName", "mobile", "userRole", "roomId", "liveProgramId"}) {
			data.add(key, user.get(key));
		}
		data.addProperty("token", token);
		return data;
	}

	private JsonObject queryUser(Map<String, String> p) {
		JsonObject self = sessionUser(p);
		if (self == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		JsonObject user = users.get(isEmpty(p.get("userId")) ? self.get("userId").getAsString() : p.get("userId"));
		if (user == null) {
			return fail(CODE_FAILED, "用户不存在");
		}
		JsonObject data = new JsonObject();
		for (String key : new String[] {"userId", "userName", "nickName", "bigPic", "sex", "mobile", "email", "level", "isVip", "userRole"}) {
			data.add(key, user.get(key));
		}
		if (user == self) {
			data.addProperty("token", p.get("token"));
		}
		return ok(data);
	}

	private JsonObject userMoney(Map<String, String> p) {
		JsonObject user = sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		JsonObject data = new JsonObject();
		for (String key : new String[] {"point", "money", "level", "silverAmount"}) {
			data.add(key, user.get(key));
		}
		return ok(data);
	}

	private JsonObject generateSig(Map<String, String> p) throws Exception {
		String userId = p.get("userId");
		if (isEmpty(userId) || userId.trim().isEmpty()) {
			userId = "guest_" + guests.incrementAndGet();
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", userId);
		data.addProperty("sig", sign(userId));
		JsonObject answer = ok(data);
		// The Volley callers read code as a string and also get a success flag.
		answer.addProperty("code", "0");
		answer.addProperty("success", true);
		return answer;
	}

	/** An opaque signature of the identity for the live SDK's login. */
	private static String sign(String userId) throws Exception {
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest(("stand-in:" + userId).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ---- host ----

	private JsonObject queryHost(Map<String, String> p) {
		JsonObject host = hosts.get(p.get("hostId"));
		return host == null ? fail(CODE_FAILED, "主播不存在") : ok(host);
	}

	// ---- helpers ----

	private static boolean has(JsonObject o, String key, String value) {
		return value != null && o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
