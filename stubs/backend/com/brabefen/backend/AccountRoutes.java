/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the account: register, SMS codes, passwords, phone binding, profile and avatar, messages.
 */
package com.brabefen.backend;

import static com.brabefen.backend.BackendStandIn.CODE_FAILED;
import static com.brabefen.backend.BackendStandIn.CODE_LOGIN_EXPIRED;
import static com.brabefen.backend.BackendStandIn.fail;
import static com.brabefen.backend.BackendStandIn.has;
import static com.brabefen.backend.BackendStandIn.isEmpty;
import static com.brabefen.backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class AccountRoutes {

	private final BackendStandIn backend;
	/** phone + ":" + SMS type -> { code, expires (ms) } */
	private final Map<String, long[]> smsCodes = new HashMap<String, long[]>();
	/** file name -> bytes of an uploaded image, served back by GET under /upload/files/ */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final AtomicInteger nextUserId = new AtomicInteger(40001);
	private final SecureRandom random = new SecureRandom();

	AccountRoutes(BackendStandIn backend) {
		this.backend = backend;
		for (JsonElement e : backend.data.getAsJsonArray("messages")) {
			messages.add(e.getAsJsonObject());
		}
		backend.routes.put("/sms/sendsms", this::sendSms);
		backend.routes.put("/user/userReg", this::register);
		backend.routes.put("/user/userReset", this::resetPassword);
		backend.routes.put("/user/userPasswordEdit", this::changePassword);
		backend.routes.put("/user/modifyMobile", this::modifyMobile);
		backend.routes.put("/user/userEdit", this::editUser);
		backend.routes.put("/user/list-msg", this::messages);
		backend.routes.put("/oauth2.0/me", this::qqMe);
		backend.exchanges.put("/upload/image", this::upload);
		backend.exchanges.put("/upload/files/", this::file);
	}

	// ---- SMS codes ----

	/** Makes a six-digit code for the phone and type, valid expiry minutes, and "sends" it: prints it on the console. */
	private JsonObject sendSms(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String type = p.get("type");
		if (isEmpty(phone) || isEmpty(type)) {
			return fail(CODE_FAILED, "手机号不能为空");
		}
		boolean registered = userByMobile(phone) != null;
		if ("1".equals(type) && registered) {
			return fail(CODE_FAILED, "该手机号已注册");
		}
		if ("2".equals(type) && !registered) {
			return fail(CODE_FAILED, "该手机号未注册");
		}
		int minutes = Integer.parseInt(p.getOrDefault("expiry", "5"));
		long code = 100000 + random.nextInt(900000);
		smsCodes.put(phone + ":" + type, new long[] {code, System.currentTimeMillis() + minutes * 60000L});
		System.out.println("[backend stand-in] SMS to " + phone + " (type " + type + "): code " + code + ", valid " + minutes + " min");
		return ok(new JsonPrimitive(UUID.randomUUID().toString()));
	}

	/** Null when the code is the one sent to the phone for the type and still valid (it is then used up), else the refusal. */
	private String checkCode(String phone, String type, String code) {
		long[] sent = smsCodes.get(phone + ":" + type);
		if (sent == null || !String.valueOf(sent[0]).equals(code)) {
			return "验证码错误";
		}
		smsCodes.remove(phone + ":" + type);
		return System.currentTimeMillis() > sent[1] ? "验证码已过期" : null;
	}

	// ---- account ----

	private JsonObject register(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (isEmpty(mobile) || isEmpty(p.get("passwd"))) {
			return fail(CODE_FAILED, "手机号和密码不能为空");
		}
		if (userByMobile(mobile) != null) {
			return fail(CODE_FAILED, "该手机号已注册");
		}
		String refused = checkCode(mobile, "1", p.get("verifyCode"));
		if (refused != null) {
			return fail(CODE_FAILED, refused);
		}
		String userId = String.valueOf(nextUserId.getAndIncrement());
		JsonObject user = new JsonObject();
		user.addProperty("userId", userId);
		user.addProperty("userName", p.getOrDefault("userName", mobile));
		user.addProperty("mobile", mobile);
		user.addProperty("passwd", p.get("passwd"));
		user.addProperty("nickName", p.getOrDefault("nickName", ""));
		user.addProperty("sex", Integer.parseInt(p.getOrDefault("sex", "1")));
		user.addProperty("bigPic", "");
		user.addProperty("email", "");
		for (String key : new String[] {"userRole", "level"}) {
			user.addProperty(key, 1);
		}
		for (String key : new String[] {"point", "silverAmount", "isVip", "roomId"}) {
			user.addProperty(key, 0);
		}
		user.addProperty("money", "0");
		user.addProperty("liveProgramId", "");
		backend.users.put(userId, user);
		return ok(new JsonPrimitive(userId));
	}

	private JsonObject resetPassword(Map<String, String> p) {
		String phone = isEmpty(p.get("mobile")) ? p.get("userName") : p.get("mobile");
		JsonObject user = phone == null ? null : userByMobile(phone);
		if (user == null) {
			return fail(CODE_FAILED, "该手机号未注册");
		}
		if (isEmpty(p.get("password"))) {
			return fail(CODE_FAILED, "密码不能为空");
		}
		String refused = checkCode(phone, "2", p.get("verifyCode"));
		if (refused != null) {
			return fail(CODE_FAILED, refused);
		}
		user.addProperty("passwd", p.get("password"));
		return ok(new JsonPrimitive(""));
	}

	private JsonObject changePassword(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		if (!samePassword(user, p.get("oldPasswd"))) {
			return fail(CODE_FAILED, "原密码错误");
		}
		if (isEmpty(p.get("passwd"))) {
			return fail(CODE_FAILED, "新密码不能为空");
		}
		user.addProperty("passwd", p.get("passwd"));
		return ok(new JsonPrimitive(""));
	}

	/** Binds or changes the session user's phone; an account without a password takes the one given. */
	private JsonObject modifyMobile(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		String mobile = p.get("mobile");
		JsonObject owner = isEmpty(mobile) ? null : userByMobile(mobile);
		if (owner != null && owner != user) {
			return fail(CODE_FAILED, "该手机号已被其他账号绑定");
		}
		boolean hasPassword = user.has("passwd") && !isEmpty(user.get("passwd").getAsString());
		if (isEmpty(p.get("password")) || (hasPassword && !samePassword(user, p.get("password")))) {
			return fail(CODE_FAILED, "密码错误");
		}
		String refused = checkCode(mobile, "4", p.get("verifyCode"));
		if (refused != null) {
			return fail(CODE_FAILED, refused);
		}
		user.addProperty("mobile", mobile);
		user.addProperty("passwd", p.get("password"));
		return ok(new JsonPrimitive(""));
	}

	/** The session user's profile fields that were sent; the phone changes only through modifyMobile. */
	private JsonObject editUser(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		if (!isEmpty(p.get("userId")) && !has(user, "userId", p.get("userId"))) {
			return fail(CODE_FAILED, "只能修改自己的资料");
		}
		for (String key : new String[] {"nickName", "bigPic", "email"}) {
			if (!isEmpty(p.get(key))) {
				user.addProperty(key, p.get(key));
			}
		}
		if (!isEmpty(p.get("sex"))) {
			user.addProperty("sex", Integer.parseInt(p.get("sex")));
		}
		return ok(new JsonPrimitive(""));
	}

	private static boolean samePassword(JsonObject user, String passwd) {
		return passwd != null && user.has("passwd") && passwd.equalsIgnoreCase(user.get("passwd").getAsString());
	}

	private JsonObject userByMobile(String mobile) {
		for (JsonObject user : backend.users.values()) {
			if (has(user, "mobile", mobile)) {
				return user;
			}
		}
		return null;
	}

	// ---- messages ----

	/** The session user's messages, newest first, page pa_no (1-based) of pa_si. */
	private JsonObject messages(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject message : messages) {
			if (has(message, "userCode", user.get("userId").getAsString())) {
				mine.add(message);
			}
		}
		mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("atime").getAsLong()).reversed());
		Map<String, String> paging = new HashMap<String, String>();
		paging.put("startPage", p.getOrDefault("pa_no", "1"));
		paging.put("pageSize", p.getOrDefault("pa_si", "10"));
		JsonArray list = new JsonArray();
		for (JsonObject message : BackendStandIn.page(mine, paging)) {
			list.add(message);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return ok(data);
	}

	// ---- QQ sign-in (graph.qq.com, reached through the test side's https routing) ----

	/** The QQ user of an access token: its openid and unionid, derived from the token; an error without one. */
	private JsonObject qqMe(Map<String, String> p) throws Exception {
		JsonObject answer = new JsonObject();
		String token = p.get("access_token");
		if (isEmpty(token)) {
			answer.addProperty("error", 100016);
			answer.addProperty("error_description", "access token check failed");
			return answer;
		}
		// The openid comes from a hash of the access token, so each new token for the same QQ
		// account gives a new openid. QQ's own service instead keeps one openid per account and
		// app, whatever token is shown. client_id is also a fixed value here rather than the app's
		// own id.
		byte[] digest = MessageDigest.getInstance("MD5").digest(token.getBytes(StandardCharsets.UTF_8));
		StringBuilder id = new StringBuilder();
		for (byte b : digest) {
			id.append(String.format("%02X", b));
		}
		answer.addProperty("client_id", "stand-in");
		answer.addProperty("openid", id.toString());
		answer.addProperty("unionid", "UID_" + id);
		return answer;
	}

	// ---- images ----

	/** Keeps the file part of a multipart upload and answers with the URL that serves it back. */
	private void upload(HttpExchange exchange) throws IOException {
		byte[] body = BackendStandIn.readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		JsonObject answer;
		if (name < 0) {
			answer = fail(CODE_FAILED, "没有上传文件");
		} else {
			String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
			int start = text.indexOf("\r\n\r\n", name) + 4;
			int end = text.indexOf(boundary, start);
			if (text.startsWith("\r\n", end - 2)) {
				end -= 2;
			}
			String stored = UUID.randomUUID().toString().replace("-", "") + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
			files.put(stored, java.util.Arrays.copyOfRange(body, start, end));
			answer = ok(new JsonPrimitive("http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/files/" + stored));
		}
		send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] bytes = files.get(path.substring(path.lastIndexOf('/') + 1));
		if (bytes == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/octet-stream", bytes);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
