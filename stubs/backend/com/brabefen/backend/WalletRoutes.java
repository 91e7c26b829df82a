/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the wallet: recharge orders, recharge cards, bills, packages.
 * No payment service is reached: an order is credited only when the client records it as paid (R2), which the app
 * does only after the Alipay or WeChat stand-in answered paid; a card credits its seeded value once.
 */
package com.brabefen.backend;

import static com.brabefen.backend.BackendStandIn.CODE_FAILED;
import static com.brabefen.backend.BackendStandIn.CODE_LOGIN_EXPIRED;
import static com.brabefen.backend.BackendStandIn.fail;
import static com.brabefen.backend.BackendStandIn.isEmpty;
import static com.brabefen.backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class WalletRoutes {

	private static final String EXPIRED = "登录已过期，请重新登录";

	private final BackendStandIn backend;
	/** tradeNo -> order: userId, payChannel, amount, remark, paid */
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	/** cardId -> card: cardPasswd, money, and once used userId and orderNo */
	private final Map<String, JsonObject> cards = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> packages = new LinkedHashMap<String, JsonObject>();
	/** userId -> ids of the packages the user bought */
	private final Map<String, Set<String>> paidPackages = new HashMap<String, Set<String>>();
	private final JsonObject wechat;
	private final AtomicInteger nextOrder = new AtomicInteger(1);

	WalletRoutes(BackendStandIn backend) {
		this.backend = backend;
		for (JsonElement e : backend.data.getAsJsonArray("cards")) {
			cards.put(e.getAsJsonObject().get("cardId").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : backend.data.getAsJsonArray("packages")) {
			packages.put(e.getAsJsonObject().get("packageId").getAsString(), e.getAsJsonObject());
		}
		wechat = backend.data.getAsJsonObject("wechatPay");
		backend.routes.put("/payment/recharge", this::recharge);
		backend.routes.put("/pay/recordUserRecharge", this::recordRecharge);
		backend.routes.put("/user/useCard", this::useCard);
		backend.routes.put("/user/getCardInfo", this::cardInfo);
		backend.routes.put("/user/accountRecords", this::accountRecords);
		backend.routes.put("/user/getUserPaidPackage", this::paidPackages);
		backend.routes.put("/user/getUserProgramPackages", this::programPackages);
		backend.routes.put("/product/getPackageInfo", this::packageInfo);
		backend.routes.put("/user/payPackage", this::payPackage);
	}

	// ---- recharge ----

	/** R1: a pending order of the session user; channel 2 Alipay, 3 WeChat, 5 a redeemed card (already paid by it). */
	private JsonObject recharge(Map<String, String> p) throws Exception {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, EXPIRED);
		}
		String channel = p.get("payChannel");
		double amount;
		try {
			amount = Double.parseDouble(p.get("num"));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (amount <= 0 || !("2".equals(channel) || "3".equals(channel) || "5".equals(channel))) {
			return fail(CODE_FAILED, "充值参数错误");
		}
		String tradeNo = String.format(Locale.US, "R%tY%<tm%<td%06d", new java.util.Date(), nextOrder.getAndIncrement());
		JsonObject order = new JsonObject();
		order.add("userId", user.get("userId"));
		order.addProperty("payChannel", channel);
		order.addProperty("amount", amount);
		order.addProperty("remark", p.getOrDefault("remark", ""));
		order.addProperty("paid", "5".equals(channel));
		orders.put(tradeNo, order);

		String num = String.format(Locale.US, "%.2f", amount);
		JsonObject data = new JsonObject();
		data.addProperty("tradeNo", tradeNo);
		if ("2".equals(channel)) {
			data.addProperty("payInfo", "out_trade_no=\"" + tradeNo + "\"&subject=\"" + order.get("remark").getAsString()
					+ "\"&total_fee=\"" + num + "\"&sign=\"" + md5(tradeNo + num) + "\"");
		} else if ("3".equals(channel)) {
			JsonObject pay = new JsonObject();
			pay.add("appId", wechat.get("appId"));
			pay.add("mchId", wechat.get("mchId"));
			pay.addProperty("nonceStr", md5(tradeNo + "nonce").substring(0, 16));
			pay.addProperty("preId", "wx" + tradeNo);
			pay.addProperty("packageKey", "Sign=WXPay");
			pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			pay.addProperty("sign", md5("appid=" + wechat.get("appId").getAsString() + "&noncestr=" + pay.get("nonceStr").getAsString()
					+ "&package=Sign=WXPay&partnerid=" + wechat.get("mchId").getAsString() + "&prepayid=" + pay.get("preId").getAsString()
					+ "&timestamp=" + pay.get("timestamp").getAsString()));
			data.addProperty("payInfo", pay.toString());
		} else {
			data.addProperty("payInfo", "{}");
		}
		return ok(data);
	}

	/** R2: the client reports an order paid; its own amount is credited once. */
	private JsonObject recordRecharge(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, EXPIRED);
		}
		JsonObject order = orders.get(p.get("orderNo"));
		if (order == null || !order.get("userId").equals(user.get("userId"))) {
			return fail(CODE_FAILED, "订单不存在");
		}
		if (order.get("paid").getAsBoolean()) {
			return fail(CODE_FAILED, "订单已入账");
		}
		order.addProperty("paid", true);
		String title = isEmpty(p.get("remark")) ? order.get("remark").getAsString() : p.get("remark");
		backend.credit(user, order.get("amount").getAsDouble(), title);
		return ok(new JsonPrimitive(""));
	}

	// ---- cards ----

	/** R3: redeems a card for the session user: its value is credited and the card is used up. */
	private JsonObject useCard(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, EXPIRED);
		}
		JsonObject card = cards.get(p.get("cardId"));
		if (card == null || !card.get("cardPasswd").getAsString().equals(p.get("cardPasswd"))) {
			return fail(CODE_FAILED, "卡号或密码错误");
		}
		if (card.has("userId")) {
			return fail(CODE_FAILED, "该充值卡已被使用");
		}
		card.add("userId", user.get("userId"));
		card.addProperty("orderNo", p.getOrDefault("orderNo", ""));
		backend.credit(user, Double.parseDouble(card.get("money").getAsString()), "充值卡充值");
		JsonObject answer = ok(new JsonPrimitive(""));
		answer.addProperty("message", "充值成功，" + card.get("money").getAsString() + "M豆已到账");
		return answer;
	}

	/** R4: who used the card, its value and the order of its use. */
	private JsonObject cardInfo(Map<String, String> p) {
		JsonObject card = cards.get(p.get("cardId"));
		if (card == null) {
			return fail(CODE_FAILED, "充值卡不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", card.has("userId") ? card.get("userId").getAsString() : "");
		data.add("money", card.get("money"));
		data.addProperty("orderNo", card.has("orderNo") ? card.get("orderNo").getAsString() : "");
		return ok(data);
	}

	// ---- bills ----

	/** R5: the session user's balance changes, newest first, paged by pageIndex (1-based) and pageSize. */
	private JsonObject accountRecords(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, EXPIRED);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject record : backend.records) {
			if (record.get("userId").equals(user.get("userId"))) {
				JsonObject bill = new JsonObject();
				bill.addProperty("id", backend.records.indexOf(record) + 1);
				bill.addProperty("amount", String.format(Locale.US, "%+.2f", record.get("amount").getAsDouble()));
				bill.add("remark", record.get("title"));
				bill.add("createTime", record.get("time"));
				list.add(bill);
			}
		}
		Collections.reverse(list);
		Map<String, String> paging = new HashMap<String, String>(p);
		paging.put("startPage", p.getOrDefault("pageIndex", "1"));
		JsonArray array = new JsonArray();
		for (JsonObject bill : BackendStandIn.page(list, paging)) {
			array.add(bill);
		}
		JsonObject data = new JsonObject();
		data.add("data", array);
		return ok(data);
	}

	// ---- packages ----

	/** A package as the app reads it, paid (1) or not (0) for the user. */
	private JsonObject packageOf(JsonObject pack, String userId) {
		JsonObject o = new JsonObject();
		for (String key : new String[] {"packageId", "packageTitle", "about", "bigPic", "payMoney"}) {
			o.add(key, pack.get(key));
		}
		boolean paid = paidPackages.getOrDefault(userId, Collections.<String>emptySet()).contains(pack.get("packageId").getAsString());
		o.addProperty("paid", paid ? 1 : 0);
		return o;
	}

	/** R6: the packages the user bought. */
	private JsonObject paidPackages(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (String packageId : paidPackages.getOrDefault(p.get("userId"), Collections.<String>emptySet())) {
			list.add(packageOf(packages.get(packageId), p.get("userId")));
		}
		return ok(list);
	}

	/** R7: the packages that hold the programme, paid or not for the user. */
	private JsonObject programPackages(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonObject pack : packages.values()) {
			if (pack.getAsJsonArray("programIds").contains(new JsonPrimitive(p.getOrDefault("programId", "")))) {
				list.add(packageOf(pack, p.get("userId")));
			}
		}
		JsonObject data = new JsonObject();
		data.add("packageList", list);
		return ok(data);
	}

	/** R8: the programmes of a package. */
	private JsonObject packageInfo(Map<String, String> p) {
		JsonObject pack = packages.get(p.get("packageId"));
		if (pack == null) {
			return fail(CODE_FAILED, "套餐不存在");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : backend.programs) {
			if (pack.getAsJsonArray("programIds").contains(program.get("programId"))) {
				list.add(program);
			}
		}
		return ok(BackendStandIn.programList(list));
	}

	/** R9: the session user buys a package from the balance; its programmes count as paid for. */
	private JsonObject payPackage(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, EXPIRED);
		}
		JsonObject pack = packages.get(p.get("packageId"));
		if (pack == null) {
			return fail(CODE_FAILED, "套餐不存在");
		}
		String userId = user.get("userId").getAsString();
		paidPackages.putIfAbsent(userId, new LinkedHashSet<String>());
		if (paidPackages.get(userId).contains(p.get("packageId"))) {
			return fail(CODE_FAILED, "已购买该套餐");
		}
		if (!backend.debit(user, Double.parseDouble(pack.get("payMoney").getAsString()), "购买套餐：" + pack.get("packageTitle").getAsString())) {
			return fail(CODE_FAILED, "余额不足，请先充值");
		}
		paidPackages.get(userId).add(p.get("packageId"));
		backend.purchases.putIfAbsent(userId, new LinkedHashSet<String>());
		for (JsonElement programId : pack.getAsJsonArray("programIds")) {
			backend.purchases.get(userId).add(programId.getAsString());
		}
		JsonObject answer = ok(new JsonPrimitive(""));
		answer.addProperty("message", "购买成功");
		return answer;
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
