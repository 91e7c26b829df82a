/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the programmes: programme page, favourites, bookings, purchases, search, guides, history, city, adverts, shares.
 */
package com.brabefen.backend;

import static com.brabefen.backend.BackendStandIn.CODE_FAILED;
import static com.brabefen.backend.BackendStandIn.CODE_LOGIN_EXPIRED;
import static com.brabefen.backend.BackendStandIn.fail;
import static com.brabefen.backend.BackendStandIn.has;
import static com.brabefen.backend.BackendStandIn.isEmpty;
import static com.brabefen.backend.BackendStandIn.ok;
import static com.brabefen.backend.BackendStandIn.page;
import static com.brabefen.backend.BackendStandIn.programList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProgramRoutes {

	private final BackendStandIn backend;
	/** userId -> ids of the programmes the user keeps as favourites, newest first */
	final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	/** userId -> ids of the programmes the user booked */
	final Map<String, Set<String>> bookings = new HashMap<String, Set<String>>();
	/** The server-side history (seed key "history"): programmes opened (X9), oldest first, each
	 * with userId (empty for a guest), programId and, once left (X10), the position time. */
	private final JsonArray history;

	ProgramRoutes(BackendStandIn backend) {
		this.backend = backend;
		history = backend.data.getAsJsonArray("history");
		for (JsonElement e : backend.data.getAsJsonArray("guidePrograms")) {
			backend.programs.add(e.getAsJsonObject());
		}
		// The media server: each stream address answers the stream's description for the player.
		for (Map.Entry<String, JsonElement> e : backend.data.getAsJsonObject("media").entrySet()) {
			backend.routes.put(e.getKey(), p -> ok(e.getValue()));
		}
		backend.routes.put("/host/queryOneProgram", this::queryOneProgram);
		backend.routes.put("/program/queryProgramRecommend", this::recommend);
		backend.routes.put("/program/queryAdInfo", this::adInfo);
		backend.routes.put("/user/videoVisit", this::videoVisit);
		backend.routes.put("/user/videoEnd", this::videoEnd);
		backend.routes.put("/user/recordSharing", this::recordSharing);
		backend.routes.put("/user/hasProgramStored", this::hasStored);
		backend.routes.put("/user/storeSend", this::storeSend);
		backend.routes.put("/user/storeGet", this::storeGet);
		backend.routes.put("/program/getPrice", this::price);
		backend.routes.put("/user/payProgram", this::payProgram);
		backend.routes.put("/admin/queryHostTodayProgram", this::todayProgram);
		backend.routes.put("/user/hasProgramBooked", this::hasBooked);
		backend.routes.put("/user/bookProgram", this::book);
		backend.routes.put("/host/queryPrograms", this::hostPrograms);
		backend.routes.put("/homepage/hotword", p -> ok(backend.data.getAsJsonArray("hotWords")));
		backend.routes.put("/host/findHost", this::search);
	}

	JsonObject program(String programId) {
		for (JsonObject program : backend.programs) {
			if (has(program, "programId", programId)) {
				return program;
			}
		}
		return null;
	}

	private static void count(JsonObject program, String key) {
		program.addProperty(key, program.get(key).getAsInt() + 1);
	}

	// ---- programme page ----

	/** One programme; data null when there is no such programme. */
	private JsonObject queryOneProgram(Map<String, String> p) {
		JsonObject program = program(p.get("programId"));
		return ok(program == null ? JsonNull.INSTANCE : program);
	}

	/** The other programmes of the same class, most played first. */
	private JsonObject recommend(Map<String, String> p) {
		JsonObject self = program(p.get("programId"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : backend.programs) {
			if (self != null && program != self && has(program, "classId", self.get("classId").getAsString())) {
				list.add(program);
			}
		}
		list.sort(Comparator.comparingInt((JsonObject o) -> o.get("playCount").getAsInt()).reversed());
		return ok(programList(list));
	}

	/** The pre-roll advert of the programme; a failure code when it has none. */
	private JsonObject adInfo(Map<String, String> p) {
		JsonElement advert = backend.data.getAsJsonObject("adverts").get(String.valueOf(p.get("programId")));
		if (advert == null) {
			return fail(CODE_FAILED, "无广告");
		}
		JsonObject data = new JsonObject();
		data.add("advUrl", advert);
		return ok(data);
	}

	/** A programme was opened: one more play, and a history entry. */
	private JsonObject videoVisit(Map<String, String> p) {
		JsonObject program = program(p.get("programId"));
		if (program == null) {
			return fail(CODE_FAILED, "节目不存在");
		}
		count(program, "playCount");
		JsonObject entry = new JsonObject();
		entry.addProperty("userId", p.getOrDefault("userId", ""));
		entry.addProperty("programId", p.get("programId"));
		history.add(entry);
		return ok(new JsonPrimitive(""));
	}

	/** The viewer left the programme at the position: kept on the user's last entry of it. */
	private JsonObject videoEnd(Map<String, String> p) {
		for (int i = history.size() - 1; i >= 0; i--) {
			JsonObject entry = history.get(i).getAsJsonObject();
			if (has(entry, "programId", p.get("programId")) && has(entry, "userId", p.getOrDefault("userId", ""))) {
				entry.addProperty("time", Integer.parseInt(p.get("time")));
				return ok(new JsonPrimitive(""));
			}
		}
		return fail(CODE_FAILED, "没有观看记录");
	}

	private JsonObject recordSharing(Map<String, String> p) {
		JsonObject program = program(p.get("programId"));
		if (program == null) {
			return fail(CODE_FAILED, "节目不存在");
		}
		count(program, "shareCount");
		return ok(new JsonPrimitive(""));
	}

	// ---- follow (the toggle is BackendStandIn's followHost) ----



	// ---- favourites ----

	private JsonObject hasStored(Map<String, String> p) {
		Set<String> stored = favorites.get(p.get("userId"));
		return ok(new JsonPrimitive(stored != null && stored.contains(p.get("programId"))));
	}

	/** param "1" keeps the programme as a favourite of the session user, "0" removes it. */
	private JsonObject storeSend(Map<String, String> p) {
		String userId = backend.sessionUserId(p);
		if (userId == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		if (program(p.get("programId")) == null) {
			return fail(CODE_FAILED, "节目不存在");
		}
		favorites.putIfAbsent(userId, new LinkedHashSet<String>());
		Set<String> stored = favorites.get(userId);
		stored.remove(p.get("programId"));
		if ("1".equals(p.get("param"))) {
			Set<String> newest = new LinkedHashSet<String>();
			newest.add(p.get("programId"));
			newest.addAll(stored);
			favorites.put(userId, newest);
			return ok(new JsonPrimitive("收藏成功"));
		}
		return ok(new JsonPrimitive("取消收藏成功"));
	}

	/** The user's favourite programmes, newest first, under the key hostList as the reader has it. */
	private JsonObject storeGet(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String programId : favorites.getOrDefault(p.get("userId"), new LinkedHashSet<String>())) {
			list.add(program(programId));
		}
		JsonArray array = new JsonArray();
		for (JsonObject program : page(list, p)) {
			array.add(program);
		}
		JsonObject data = new JsonObject();
		data.add("hostList", array);
		return ok(data);
	}

	// ---- price and purchase ----

	/** The price of the programme and its promotion (promType 0 when it has none). */
	private JsonObject price(Map<String, String> p) {
		JsonObject program = program(p.get("programId"));
		if (program == null) {
			return fail(CODE_FAILED, "节目不存在");
		}
		JsonObject promotion = new JsonObject();
		promotion.addProperty("promId", "");
		promotion.addProperty("promType", 0);
		JsonElement offer = backend.data.getAsJsonObject("promotions").get(p.get("programId"));
		if (offer != null) {
			promotion = offer.getAsJsonObject().deepCopy();
		}
		promotion.add("programId", program.get("programId"));
		promotion.add("programName", program.get("programName"));
		promotion.addProperty("price", program.has("price") ? program.get("price").getAsString() : "0");
		return ok(promotion);
	}

	/** Pays the programme from the session user's balance: the promotion's price when promId names it. */
	private JsonObject payProgram(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		JsonObject promotion = price(p);
		if (promotion.get("code").getAsInt() != 0) {
			return promotion;
		}
		JsonObject offer = promotion.getAsJsonObject("data");
		String userId = user.get("userId").getAsString();
		backend.purchases.putIfAbsent(userId, new LinkedHashSet<String>());
		if (backend.purchases.get(userId).contains(p.get("programId"))) {
			return ok(new JsonPrimitive("已购买"));
		}
		boolean promoted = !isEmpty(p.get("promId")) && has(offer, "promId", p.get("promId"));
		double amount = Double.parseDouble(offer.get(promoted ? "promPrice" : "price").getAsString());
		if (!backend.debit(user, amount, "购买节目：" + offer.get("programName").getAsString())) {
			return fail(CODE_FAILED, "余额不足，请先充值");
		}
		backend.purchases.get(userId).add(p.get("programId"));
		return ok(new JsonPrimitive("购买成功"));
	}



	// ---- guides and booking ----

	/** The host's next programme that has not started yet, or null. */
	private JsonObject todayProgram(Map<String, String> p) {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
		JsonObject next = null;
		for (JsonObject program : backend.programs) {
			String start = program.get("startTime").getAsString();
			if (has(program, "hostId", p.get("hostId")) && start.compareTo(now) > 0
					&& (next == null || start.compareTo(next.get("startTime").getAsString()) < 0)) {
				next = program;
			}
		}
		return ok(next == null ? JsonNull.INSTANCE : next);
	}

	private JsonObject hasBooked(Map<String, String> p) {
		String userId = backend.sessionUserId(p);
		if (userId == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		return ok(new JsonPrimitive(bookings.getOrDefault(userId, new LinkedHashSet<String>()).contains(p.get("programId"))));
	}

	/** action "1" books the programme for the session user, any other action unbooks it. */
	private JsonObject book(Map<String, String> p) {
		String userId = backend.sessionUserId(p);
		if (userId == null) {
			return fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		if (program(p.get("programId")) == null) {
			return fail(CODE_FAILED, "节目不存在");
		}
		bookings.putIfAbsent(userId, new LinkedHashSet<String>());
		if ("1".equals(p.get("action"))) {
			bookings.get(userId).add(p.get("programId"));
		} else {
			bookings.get(userId).remove(p.get("programId"));
		}
		return ok(new JsonPrimitive(""));
	}

	// ---- lists ----

	/** A host's programmes of one type (and availability when asked), newest first, paged. */
	private JsonObject hostPrograms(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : backend.programs) {
			if (has(program, "hostId", p.get("hostId")) && (isEmpty(p.get("programType")) || has(program, "programType", p.get("programType")))
					&& (isEmpty(p.get("available")) || has(program, "available", p.get("available")))) {
				list.add(program);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> o.get("startTime").getAsString()).reversed());
		return ok(programList(page(list, p)));
	}

	/** Programmes whose name, summary or host name holds the keyword: sortBy "0" newest first, "1" most played first. */
	private JsonObject search(Map<String, String> p) {
		String keyword = p.getOrDefault("keyWord", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : backend.programs) {
			for (String key : new String[] {"programName", "summary", "hostName"}) {
				if (!keyword.isEmpty() && program.get(key).getAsString().contains(keyword)) {
					list.add(program);
					break;
				}
			}
		}
		if ("1".equals(p.get("sortBy"))) {
			list.sort(Comparator.comparingInt((JsonObject o) -> o.get("playCount").getAsInt()).reversed());
		} else {
			list.sort(Comparator.comparing((JsonObject o) -> o.get("startTime").getAsString()).reversed());
		}
		return ok(programList(page(list, p)));
	}
}
