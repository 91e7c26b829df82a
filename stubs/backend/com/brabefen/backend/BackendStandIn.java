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
import com.google.gson.JsonPrimitive;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** Path prefix -> handler of the whole exchange, for bodies and answers that are not forms and JSON (files). */
	final Map<String, com.sun.net.httpserver.HttpHandler> exchanges = new HashMap<String, com.sun.net.httpserver.HttpHandler>();
	/** The seed data file as read, for the route groups' own keys. */
	final JsonObject data;

	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> hosts = new LinkedHashMap<String, JsonObject>();
	private final JsonArray landingPages;
	final List<JsonObject> programs = new ArrayList<JsonObject>();
	private final JsonArray regions;
	private final JsonObject ipCities;
	private final JsonArray sliders;
	private final JsonArray activities;
	private final JsonArray forbiddenWords;
	private final JsonObject version;
	/** userId -> ids of the hosts the user follows */
	final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** userId -> ids of the programmes the user paid for, one by one or with a package */
	final Map<String, Set<String>> purchases = new HashMap<String, Set<String>>();
	/** Every change of a balance, oldest first: userId, amount (signed), title, time */
	final List<JsonObject> records = new ArrayList<JsonObject>();
	/** hostId -> (userId -> money the user gave the host in gifts) */
	final Map<String, Map<String, Double>> contributions = new HashMap<String, Map<String, Double>>();
	/** Address of the client of the request being handled (handlers run one at a time). */
	private String remoteAddress;
	/** token -> userId */
	final Map<String, String> sessions = new HashMap<String, String>();
	private final AtomicInteger guests = new AtomicInteger();
	/** path -> how many requests it got */
	private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
	private final AtomicInteger nextUserId = new AtomicInteger(30001);

	public BackendStandIn() throws IOException {
		this(SEED);
	}

	public BackendStandIn(Path seed) throws IOException {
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
		for (JsonElement e : data.getAsJsonArray("programs")) {
			programs.add(e.getAsJsonObject());
		}
		regions = data.getAsJsonArray("regions");
		ipCities = data.getAsJsonObject("ipCities");
		sliders = data.getAsJsonArray("sliders");
		activities = data.getAsJsonArray("activities");
		forbiddenWords = data.getAsJsonArray("forbiddenWords");
		version = data.getAsJsonObject("version");
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("follows").entrySet()) {
			Set<String> hostIds = new LinkedHashSet<String>();
			for (JsonElement hostId : e.getValue().getAsJsonArray()) {
				hostIds.add(hostId.getAsString());
			}
			follows.put(e.getKey(), hostIds);
		}

		routes.put("/user/userLogin", this::userLogin);
		routes.put("/user/otherLogin", this::otherLogin);
		routes.put("/user/queryUser", this::queryUser);
		routes.put("/user/userMoney", this::userMoney);
		routes.put("/host/queryHost", this::queryHost);
		routes.put("/user/generateSig", this::generateSig);
		routes.put("/app/getAllLandingPages", p -> ok(landingPages));
		routes.put("/user/logout", this::logout);
		routes.put("/AppVersionControl/Service/Version/Check", this::checkVersion);
		routes.put("/common/queryForbinddenWords", p -> ok(forbiddenWords));
		routes.put("/homepage/getRegionInfo", p -> ok(regions));
		routes.put("/location/getIpLocation", this::ipLocation);
		routes.put("/jgl/web/mobile/app/getHBSliders", p -> jgl(sliders));
		routes.put("/user/hitShowRecommendation", this::recommendations);
		routes.put("/program/getMorePrograms", this::morePrograms);
		routes.put("/app/getAllActivities", p -> ok(activities));
		routes.put("/host/getUserFollowedHostList", this::followedHosts);
		routes.put("/host/followHost", this::followHost);
		new AccountRoutes(this);
		new ProgramRoutes(this);
		new WalletRoutes(this);
		new HostRoutes(this);
		new LiveRoutes(this);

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

	/** How many requests the path got so far. */
	public synchronized int requests(String path) {
		return requestCounts.getOrDefault(path, 0);
	}

	/** Ends every session, as the server does when tokens time out. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		for (Map.Entry<String, com.sun.net.httpserver.HttpHandler> e : exchanges.entrySet()) {
			if (path.startsWith(e.getKey())) {
				e.getValue().handle(exchange);
				return;
			}
		}
		JsonObject answer;
		int status = 200;
		synchronized (this) {
			requestCounts.merge(path, 1, Integer::sum);
		}
		Handler handler = routes.get(path);
		if (handler == null) {
			status = 404;
			answer = fail(404, "no such path: " + path);
		} else {
			try {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] body = readAll(exchange.getRequestBody());
				Map<String, String> params = parseForm(new String(body, StandardCharsets.UTF_8));
				if (type != null && type.startsWith("application/json")) {
					// a JSON object body: its top-level values as params
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
						params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
					}
				}
				params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
				synchronized (this) {
					remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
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

	/** The "code 1" envelope of the jgl paths: data is the JSON text of the value. */
	static JsonObject jgl(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1);
		o.addProperty("message", "success");
		o.addProperty("data", data.toString());
		return o;
	}

	/** The user of the session token, or null when the token is unknown or expired. */
	JsonObject sessionUser(Map<String, String> params) {
		String userId = sessions.get(params.get("token"));
		return userId == null ? null : users.get(userId);
	}

	/** The id of the session token's user, or null when the token is unknown or expired. */
	String sessionUserId(Map<String, String> params) {
		return sessions.get(params.get("token"));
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

	/** Ends the session of the token, or every session of the userId (the My tab sends only that). */
	private JsonObject logout(Map<String, String> p) {
		sessions.remove(p.get("token"));
		sessions.values().removeIf(userId -> userId.equals(p.get("userId")));
		return ok(new JsonPrimitive(""));
	}

	// ---- app ----

	/** Code 0 with the newer version when the client's versionCode is below the latest one. */
	private JsonObject checkVersion(Map<String, String> p) {
		int versionCode = Integer.parseInt(p.get("versionCode"));
		if (versionCode >= version.get("versionCode").getAsInt()) {
			return fail(CODE_FAILED, "已是最新版本");
		}
		JsonObject data = new JsonObject();
		data.add("downloadUrl", version.get("downloadUrl"));
		data.add("force", version.get("force"));
		return ok(data);
	}

	/** The city of the caller's address; data is JSON text, as the reader expects. */
	private JsonObject ipLocation(Map<String, String> p) {
		JsonElement city = ipCities.get(remoteAddress);
		if (city == null) {
			return fail(CODE_FAILED, "无法定位");
		}
		JsonObject info = new JsonObject();
		info.add("city", city);
		JsonObject data = new JsonObject();
		data.add("addressInfo", info);
		return ok(new JsonPrimitive(data.toString()));
	}

	// ---- programs ----

	/** Recommended programmes of the caller's region (all regions without locationId), most played first. */
	private JsonObject recommendations(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : programs) {
			boolean inRegion = isEmpty(p.get("locationId")) || has(program, "regionId", p.get("locationId"));
			if (program.get("recommend").getAsInt() == 1 && inRegion) {
				list.add(program);
			}
		}
		list.sort(Comparator.comparingInt((JsonObject o) -> o.get("playCount").getAsInt()).reversed());
		return ok(programList(page(list, p)));
	}

	/** The programmes of one class: sortBy "0" most played first, "1" newest first. */
	private JsonObject morePrograms(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : programs) {
			if (has(program, "classId", p.get("classId"))) {
				list.add(program);
			}
		}
		if ("1".equals(p.get("sortBy"))) {
			list.sort(Comparator.comparing((JsonObject o) -> o.get("startTime").getAsString()).reversed());
		} else {
			list.sort(Comparator.comparingInt((JsonObject o) -> o.get("playCount").getAsInt()).reversed());
		}
		return ok(programList(page(list, p)));
	}

	/** One page of the list: startPage is 1-based; past the end the page is empty. */
	static List<JsonObject> page(List<JsonObject> list, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
		int from = (Integer.parseInt(p.getOrDefault("startPage", "1")) - 1) * size;
		return from >= list.size() ? new ArrayList<JsonObject>() : list.subList(Math.max(from, 0), Math.min(from + size, list.size()));
	}

	static JsonObject programList(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject program : list) {
			array.add(program);
		}
		JsonObject data = new JsonObject();
		data.add("programList", array);
		return data;
	}

	// ---- host ----

	/** The hosts a user follows (the session user when no userId is sent). */
	private JsonObject followedHosts(Map<String, String> p) {
		JsonObject self = sessionUser(p);
		if (self == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		String userId = isEmpty(p.get("userId")) ? self.get("userId").getAsString() : p.get("userId");
		JsonArray list = new JsonArray();
		for (String hostId : follows.getOrDefault(userId, new LinkedHashSet<String>())) {
			if (hosts.containsKey(hostId)) {
				list.add(hosts.get(hostId));
			}
		}
		JsonObject data = new JsonObject();
		data.add("hostList", list);
		return ok(data);
	}

	/** The session user follows the host; action "0" or "2" unfollows (the callers differ), "1" or none follows. */
	private JsonObject followHost(Map<String, String> p) {
		JsonObject self = sessionUser(p);
		if (self == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		JsonObject host = hosts.get(p.get("hostId"));
		if (host == null) {
			return fail(CODE_FAILED, "主播不存在");
		}
		String userId = self.get("userId").getAsString();
		follows.putIfAbsent(userId, new LinkedHashSet<String>());
		boolean follow = !"0".equals(p.get("action")) && !"2".equals(p.get("action"));
		boolean changed = follow ? follows.get(userId).add(p.get("hostId")) : follows.get(userId).remove(p.get("hostId"));
		if (changed) {
			int fans = Integer.parseInt(host.get("fansCount").getAsString()) + (follow ? 1 : -1);
			host.addProperty("fansCount", String.valueOf(fans));
			host.addProperty("focusedCount", fans);
		}
		JsonObject answer = ok(new JsonPrimitive(""));
		answer.addProperty("message", follow ? "关注成功" : "取消关注成功");
		return answer;
	}


	private JsonObject queryHost(Map<String, String> p) {
		JsonObject host = hosts.get(p.get("hostId"));
		return host == null ? fail(CODE_FAILED, "主播不存在") : ok(host);
	}

	// ---- balance ----

	/** Takes the amount from the user's balance and records it; false, and nothing taken, when it is too small. */
	boolean debit(JsonObject user, double amount, String title) {
		if (balance(user) < amount) {
			return false;
		}
		credit(user, -amount, title);
		return true;
	}

	/** Adds the amount (negative to take) to the user's balance and records it. */
	void credit(JsonObject user, double amount, String title) {
		user.addProperty("money", String.format(java.util.Locale.US, "%.2f", balance(user) + amount));
		JsonObject record = new JsonObject();
		record.add("userId", user.get("userId"));
		record.addProperty("amount", amount);
		record.addProperty("title", title);
		record.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
		records.add(record);
	}

	static double balance(JsonObject user) {
		return Double.parseDouble(user.get("money").getAsString());
	}

	// ---- helpers ----

	static boolean has(JsonObject o, String key, String value) {
		return value != null && o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString());
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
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
