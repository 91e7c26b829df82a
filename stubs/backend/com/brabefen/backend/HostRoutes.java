/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the hosts: host pages, fans, follows, rankings.
 */
package com.brabefen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class HostRoutes {

	private final BackendStandIn backend;

	HostRoutes(BackendStandIn backend) {
		this.backend = backend;
		// A host is live while one of its programmes says so (hostOnlineStatus 1).
		for (JsonObject program : backend.programs) {
			JsonObject host = backend.hosts.get(program.get("hostId").getAsString());
			if (host != null && program.has("hostOnlineStatus") && program.get("hostOnlineStatus").getAsInt() == 1) {
				host.addProperty("liveProgramStatus", 1);
			}
		}
		// The gifts given so far: hostId -> userId -> money.
		if (backend.data.has("contributions")) {
			for (Map.Entry<String, JsonElement> e : backend.data.getAsJsonObject("contributions").entrySet()) {
				Map<String, Double> givers = new HashMap<String, Double>();
				for (Map.Entry<String, JsonElement> g : e.getValue().getAsJsonObject().entrySet()) {
					givers.put(g.getKey(), g.getValue().getAsDouble());
				}
				backend.contributions.put(e.getKey(), givers);
			}
		}
		backend.routes.put("/user/hasHostFollowed", this::hasFollowed);
		backend.routes.put("/host/getHostFollowerCount", this::followerCount);
		backend.routes.put("/host/getHostFollowerList", this::followers);
		backend.routes.put("/admin/queryHostZoneProgram", this::zonePrograms);
		backend.routes.put("/report/liveRanking", this::liveRanking);
	}

	/** Whether the session user follows the host: data true or false. */
	private JsonObject hasFollowed(Map<String, String> p) {
		JsonObject self = backend.sessionUser(p);
		if (self == null) {
			return BackendStandIn.fail(BackendStandIn.CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		String userId = self.get("userId").getAsString();
		return BackendStandIn.ok(new JsonPrimitive(backend.follows.getOrDefault(userId, new LinkedHashSet<String>()).contains(p.get("hostId"))));
	}

	/** The host's fan count: data an int. */
	private JsonObject followerCount(Map<String, String> p) {
		JsonObject host = backend.hosts.get(p.get("hostId"));
		if (host == null) {
			return BackendStandIn.fail(BackendStandIn.CODE_FAILED, "主播不存在");
		}
		return BackendStandIn.ok(new JsonPrimitive(Integer.parseInt(host.get("fansCount").getAsString())));
	}

	/** The users who follow the host, most points first, paged: data.userList. */
	private JsonObject followers(Map<String, String> p) {
		String hostId = p.get("hostId");
		List<JsonObject> fans = new ArrayList<JsonObject>();
		for (Map.Entry<String, java.util.Set<String>> e : backend.follows.entrySet()) {
			if (e.getValue().contains(hostId) && backend.users.containsKey(e.getKey())) {
				fans.add(userEntry(backend.users.get(e.getKey()), hostId));
			}
		}
		fans.sort(Comparator.comparingInt((JsonObject o) -> o.has("point") ? o.get("point").getAsInt() : 0).reversed());
		return userList(BackendStandIn.page(fans, p));
	}

	/** The host's available programmes, newest first, paged: data.programList. */
	private JsonObject zonePrograms(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject program : backend.programs) {
			if (BackendStandIn.has(program, "hostId", p.get("hostId")) && program.get("available").getAsInt() == 1) {
				list.add(program);
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> o.get("startTime").getAsString()).reversed());
		return BackendStandIn.ok(BackendStandIn.programList(BackendStandIn.page(list, p)));
	}


	/**
	 * The users who gave the room's host gifts, most money first: data.userList, each with "consume".
	 * programId names the programme, or the host itself (the live room's fans dialog sends the host id).
	 * Every liveType ranks the same gifts: the stand-in keeps no dates for them.
	 */
	private JsonObject liveRanking(Map<String, String> p) {
		String hostId = p.get("programId");
		for (JsonObject program : backend.programs) {
			if (BackendStandIn.has(program, "programId", hostId)) {
				hostId = program.get("hostId").getAsString();
			}
		}
		List<JsonObject> ranking = new ArrayList<JsonObject>();
		for (String userId : backend.contributions.getOrDefault(hostId, new HashMap<String, Double>()).keySet()) {
			if (backend.users.containsKey(userId)) {
				ranking.add(userEntry(backend.users.get(userId), hostId));
			}
		}
		ranking.sort(Comparator.comparingDouble((JsonObject o) -> o.get("consume").getAsDouble()).reversed());
		return userList(BackendStandIn.page(ranking, p));
	}

	/** A user's public profile and wallet, with what the user gave the host in gifts. */
	private JsonObject userEntry(JsonObject user, String hostId) {
		JsonObject entry = new JsonObject();
		for (String key : new String[] {"userId", "userName", "nickName", "bigPic", "sex", "level", "isVip", "userRole", "point"}) {
			if (user.has(key)) {
				entry.add(key, user.get(key));
			}
		}
		double given = backend.contributions.getOrDefault(hostId, new HashMap<String, Double>()).getOrDefault(user.get("userId").getAsString(), 0.0);
		entry.addProperty("consume", String.format(java.util.Locale.US, "%.2f", given));
		return entry;
	}

	private static JsonObject userList(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject user : list) {
			array.add(user);
		}
		JsonObject data = new JsonObject();
		data.add("userList", array);
		return BackendStandIn.ok(data);
	}
}
