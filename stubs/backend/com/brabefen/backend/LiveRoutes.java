/*
 * Part of the backend stand-in (see BackendStandIn): the routes and state of the live rooms: rooms, members and roles, mutes, kicks, video chat, gifts, online count.
 */
package com.brabefen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class LiveRoutes {

	/** Viewer, host and admin, as the room's member list carries them. */
	static final int VIEWER = 0, HOST = 1, ADMIN = 3;

	/** One live room: its programme, its members with their roles, the muted and kicked users and the video-chat queue. */
	static class Room {
		final JsonObject program;
		final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
		final Set<String> muted = new LinkedHashSet<String>();
		final Set<String> kicked = new LinkedHashSet<String>();
		/** applicants waiting for the host's answer, oldest first */
		final List<String> queue = new ArrayList<String>();
		/** applicants the host accepted, linked until they hang up */
		final Set<String> linked = new LinkedHashSet<String>();

		Room(JsonObject program) {
			this.program = program;
		}
	}

	private final BackendStandIn backend;
	/** roomNum -> room */
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private final JsonArray gifts;

	LiveRoutes(BackendStandIn backend) {
		this.backend = backend;
		this.gifts = backend.data.getAsJsonArray("gifts");
		for (JsonObject program : backend.programs) {
			if (program.get("liveRoomId").getAsInt() > 0) {
				rooms.put(program.get("liveRoomId").getAsString(), new Room(program));
			}
		}
		backend.routes.put("/host/login", this::hostLogin);
		backend.routes.put("/live/heartbeat", this::heartbeat);
		backend.routes.put("/live/reportMember", this::reportMember);
		backend.routes.put("/live/getMemberList", this::memberList);
		backend.routes.put("/live/verifyUserPrivilege", this::verifyPrivilege);
		backend.routes.put("/user/getLiveOnlineNum", this::onlineNum);
		backend.routes.put("/live/roomList", this::roomList);
		backend.routes.put("/live/reportRoomInfo", this::reportRoomInfo);
		backend.routes.put("/live/muteAll", p -> muteAll(p, 1));
		backend.routes.put("/live/unMuteAll", p -> muteAll(p, 0));
		backend.routes.put("/live/muteMember", this::muteMember);
		backend.routes.put("/live/kickOut", this::kickOut);
		backend.routes.put("/live/adjustRole", this::adjustRole);
		backend.routes.put("/gift/getAvailableGifts", p -> BackendStandIn.ok(gifts));
		backend.routes.put("/gift/giftSend", this::giftSend);
		backend.routes.put("/videoChat/startToPlay", this::startToPlay);
		backend.routes.put("/videoChat/pullVideoChatList", this::videoChatList);
		backend.routes.put("/videoChat/launchChat", this::launchChat);
		backend.routes.put("/videoChat/getLinkSig", this::linkSig);
		backend.routes.put("/videoChat/finishPublish", this::finishPublish);
		backend.routes.put("/videoChat/disconnectChat", this::disconnectChat);
		backend.routes.put("/host/getVideoChatFollowedList", this::followedLiveHosts);
	}

	/** The E3 envelope of the Volley callers: code as a string, plus a success flag. */
	private static JsonObject e3(JsonElement data) {
		JsonObject answer = BackendStandIn.ok(data);
		answer.addProperty("code", "0");
		answer.addProperty("success", true);
		return answer;
	}

	private static JsonObject e3Fail(int code, String message) {
		JsonObject answer = BackendStandIn.fail(code, message);
		answer.addProperty("code", String.valueOf(code));
		answer.addProperty("success", false);
		return answer;
	}

	private Room room(String roomNum) {
		return roomNum == null ? null : rooms.get(roomNum);
	}

	private Room roomOfProgram(String programId) {
		for (Room room : rooms.values()) {
			if (BackendStandIn.has(room.program, "programId", programId)) {
				return room;
			}
		}
		return null;
	}

	/** The host's programme goes on or off the air. */
	private void setLive(Room room, boolean live) {
		room.program.addProperty("hostOnlineStatus", live ? 1 : 0);
		JsonObject host = backend.hosts.get(room.program.get("hostId").getAsString());
		if (host != null) {
			host.addProperty("liveProgramStatus", live ? 1 : 0);
		}
		if (live) {
			room.members.put(room.program.get("hostId").getAsString(), HOST);
		} else {
			room.members.remove(room.program.get("hostId").getAsString());
		}
	}

	private void join(Room room, String userId, int role) {
		if (userId != null && !room.kicked.contains(userId)) {
			Integer held = room.members.get(userId);
			room.members.put(userId, held != null && held == ADMIN ? ADMIN : role);
		}
	}

	// ---- host ----

	/** U18: the broadcaster login (hostName/password, or hostnm/passwd on the other host). */
	private JsonObject hostLogin(Map<String, String> p) {
		String name = p.containsKey("hostName") ? p.get("hostName") : p.get("hostnm");
		String password = p.containsKey("password") ? p.get("password") : p.get("passwd");
		for (JsonObject user : backend.users.values()) {
			boolean named = BackendStandIn.has(user, "userName", name) || BackendStandIn.has(user, "mobile", name);
			if (named && user.get("userRole").getAsInt() == 2 && password != null
					&& password.equalsIgnoreCase(user.get("passwd").getAsString())) {
				String token = UUID.randomUUID().toString().replace("-", "");
				backend.sessions.put(token, user.get("userId").getAsString());
				JsonObject data = new JsonObject();
				data.add("hostId", user.get("userId"));
				data.addProperty("hostToken", token);
				data.addProperty("epgToken", token);
				data.add("liveProgramId", user.get("liveProgramId"));
				return e3(data);
			}
		}
		return e3Fail(BackendStandIn.CODE_FAILED, "主播账号或密码错误");
	}

	// ---- room presence ----

	/** Every few seconds from each member: role 1 keeps the host's programme on the air, others keep the member in the room. */
	private JsonObject heartbeat(Map<String, String> p) {
		Room room = room(p.get("roomNum"));
		if (room == null) {
			return e3Fail(BackendStandIn.CODE_FAILED, "房间不存在");
		}
		if ("1".equals(p.get("role"))) {
			setLive(room, true);
		} else {
			join(room, backend.sessionUserId(p), VIEWER);
		}
		return e3(new JsonPrimitive(""));
	}

	/** operateType 1: the member is in the room; 2: the member left (the host leaving ends the programme's air). */
	private JsonObject reportMember(Map<String, String> p) {
		Room room = room(p.get("roomNum"));
		String userId = p.get("userId");
		if (room == null || BackendStandIn.isEmpty(userId)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "房间不存在");
		}
		boolean host = BackendStandIn.has(room.program, "hostId", userId);
		if ("2".equals(p.get("operateType"))) {
			if (host) {
				setLive(room, false);
			} else {
				room.members.remove(userId);
			}
		} else if (host) {
			setLive(room, true);
		} else {
			join(room, userId, VIEWER);
		}
		return e3(new JsonPrimitive(""));
	}

	private JsonObject memberList(Map<String, String> p) {
		Room room = room(p.get("roomNum"));
		if (room == null) {
			return e3Fail(BackendStandIn.CODE_FAILED, "房间不存在");
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Integer> e : room.members.entrySet()) {
			JsonObject user = backend.users.get(e.getKey());
			JsonObject member = new JsonObject();
			member.addProperty("uid", e.getKey());
			member.addProperty("role", e.getValue());
			member.addProperty("isMute", room.muted.contains(e.getKey()) ? 1 : 0);
			member.addProperty("videoType", room.linked.contains(e.getKey()) ? 1 : 0);
			member.addProperty("isVip", user == null ? 0 : user.get("isVip").getAsInt());
			member.addProperty("status", 1);
			member.addProperty("nickName", user == null ? e.getKey() : user.get("nickName").getAsString());
			member.addProperty("bigPic", user == null ? "" : user.get("bigPic").getAsString());
			member.addProperty("modifyTime", "");
			member.addProperty("level", user == null ? "1" : user.get("level").getAsString());
			list.add(member);
		}
		return e3(list);
	}

	/**
	 * L6/L7: may the session user watch the programme? 0 yes, 12001 no such programme, 10004 kicked
	 * (the room's black list), 14009 a paid programme not bought, 12010 in but muted.
	 */
	private JsonObject verifyPrivilege(Map<String, String> p) {
		JsonObject program = null;
		for (JsonObject o : backend.programs) {
			if (BackendStandIn.has(o, "programId", p.get("programId"))) {
				program = o;
			}
		}
		if (program == null) {
			return e3Fail(12001, "节目不存在");
		}
		String userId = backend.sessionUserId(p);
		Room room = roomOfProgram(p.get("programId"));
		if (room != null && userId != null && room.kicked.contains(userId)) {
			return e3Fail(10004, "你已被列入房间黑名单");
		}
		boolean bought = userId != null && backend.purchases.getOrDefault(userId, new LinkedHashSet<String>()).contains(p.get("programId"));
		if (program.get("fee").getAsInt() == 1 && !bought && !BackendStandIn.has(program, "hostId", userId)) {
			return e3Fail(14009, "付费节目，请先购买");
		}
		if (room != null && userId != null && !BackendStandIn.has(program, "hostId", userId)) {
			join(room, userId, VIEWER);
			if (room.muted.contains(userId)) {
				return e3Fail(12010, "你已被禁言");
			}
		}
		return e3(new JsonPrimitive(""));
	}

	/** L18: the viewers in the programme's room (the host not counted). */
	private JsonObject onlineNum(Map<String, String> p) {
		Room room = roomOfProgram(p.get("programId"));
		int count = 0;
		if (room != null) {
			for (int role : room.members.values()) {
				count += role == HOST ? 0 : 1;
			}
		}
		return BackendStandIn.ok(new JsonPrimitive(count));
	}

	/** The rooms on the air, for moving on to the next one: hostId and info.roomNum/memberSize/thumbUp. */
	private JsonObject roomList(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Room> e : rooms.entrySet()) {
			JsonObject program = e.getValue().program;
			if (program.has("hostOnlineStatus") && program.get("hostOnlineStatus").getAsInt() == 1) {
				JsonObject info = new JsonObject();
				info.addProperty("roomNum", Integer.parseInt(e.getKey()));
				info.addProperty("memberSize", e.getValue().members.size());
				info.addProperty("thumbUp", 0);
				JsonObject entry = new JsonObject();
				entry.add("hostId", program.get("hostId"));
				entry.add("info", info);
				list.add(entry);
			}
		}
		return e3(list);
	}

	/** The host announces its open room (JSON body: token, roomnum, uid, name, type, cover): title and cover, on the air. */
	private JsonObject reportRoomInfo(Map<String, String> p) {
		Room room = room(p.get("roomnum"));
		if (room == null || !BackendStandIn.has(room.program, "hostId", p.get("uid"))) {
			return e3Fail(BackendStandIn.CODE_FAILED, "房间不存在");
		}
		if (!BackendStandIn.isEmpty(p.get("name"))) {
			room.program.addProperty("programName", p.get("name"));
		}
		if (!BackendStandIn.isEmpty(p.get("cover"))) {
			room.program.addProperty("coverUrl", p.get("cover"));
		}
		setLive(room, true);
		return e3(new JsonPrimitive(""));
	}

	// ---- room management ----

	/** L15/L16: the whole room muted or not (the programme's isAllShutUp). */
	private JsonObject muteAll(Map<String, String> p, int state) {
		Room room = roomOfProgram(p.get("programId"));
		if (room == null) {
			return BackendStandIn.fail(BackendStandIn.CODE_FAILED, "节目不存在");
		}
		room.program.addProperty("isAllShutUp", state);
		return BackendStandIn.ok(new JsonPrimitive(""));
	}

	/** The caller may manage the room: its host or an admin. */
	private static boolean manages(Room room, String uid) {
		Integer role = uid == null ? null : room.members.get(uid);
		return BackendStandIn.has(room.program, "hostId", uid) || (role != null && role == ADMIN);
	}

	/** L12: the member is muted, or speaks again when already muted. */
	private JsonObject muteMember(Map<String, String> p) {
		Room room = room(p.get("roomNum"));
		String uid = p.get("muteUid");
		if (room == null || BackendStandIn.isEmpty(uid)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "房间不存在");
		}
		if (!manages(room, p.get("currentUid"))) {
			return e3Fail(BackendStandIn.CODE_FAILED, "没有权限");
		}
		if (!room.muted.add(uid)) {
			room.muted.remove(uid);
		}
		return e3(new JsonPrimitive(room.muted.contains(uid) ? 1 : 0));
	}

	/** L11: the member leaves the room and goes on its black list. */
	private JsonObject kickOut(Map<String, String> p) {
		Room room = room(p.get("roomNum"));
		String uid = p.get("kickOutUserId");
		if (room == null || BackendStandIn.isEmpty(uid) || BackendStandIn.has(room.program, "hostId", uid)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "不能踢出该成员");
		}
		room.members.remove(uid);
		room.queue.remove(uid);
		room.kicked.add(uid);
		return e3(new JsonPrimitive(""));
	}

	/** L13: the host makes a member admin (3) or viewer (0). */
	private JsonObject adjustRole(Map<String, String> p) {
		Room room = room(p.get("roomNum"));
		String uid = p.get("adjustUid");
		String role = p.get("adjustRole");
		if (room == null || !room.members.containsKey(uid) || !("0".equals(role) || "3".equals(role))) {
			return e3Fail(BackendStandIn.CODE_FAILED, "成员不在房间中");
		}
		if (!BackendStandIn.has(room.program, "hostId", p.get("currentUid"))) {
			return e3Fail(BackendStandIn.CODE_FAILED, "只有主播可以设置管理员");
		}
		room.members.put(uid, Integer.parseInt(role));
		return e3(new JsonPrimitive(""));
	}

	// ---- gifts ----

	/** L20: the sender pays price x count from the balance; the money counts for the host's rankings. */
	private JsonObject giftSend(Map<String, String> p) {
		JsonObject user = backend.sessionUser(p);
		if (user == null) {
			return BackendStandIn.fail(BackendStandIn.CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		JsonObject gift = null;
		for (JsonElement e : gifts) {
			if (BackendStandIn.has(e.getAsJsonObject(), "id", p.get("giftId"))) {
				gift = e.getAsJsonObject();
			}
		}
		JsonObject host = backend.hosts.get(p.get("hostId"));
		int count = Integer.parseInt(p.getOrDefault("giftNum", "1"));
		if (gift == null || host == null || count <= 0) {
			return BackendStandIn.fail(BackendStandIn.CODE_FAILED, "礼物或主播不存在");
		}
		if (user.get("level").getAsInt() < gift.get("minUserLevel").getAsInt()) {
			return BackendStandIn.fail(BackendStandIn.CODE_FAILED, "等级不足，无法赠送该礼物");
		}
		double amount = Double.parseDouble(gift.get("price").getAsString()) * count;
		if (!backend.debit(user, amount, "赠送礼物：" + gift.get("name").getAsString() + "×" + count)) {
			return BackendStandIn.fail(BackendStandIn.CODE_FAILED, "余额不足，请先充值");
		}
		String userId = user.get("userId").getAsString();
		backend.contributions.computeIfAbsent(p.get("hostId"), k -> new LinkedHashMap<String, Double>()).merge(userId, amount, Double::sum);
		double got = Double.parseDouble(host.get("getGiftMoney").getAsString()) + amount;
		host.addProperty("getGiftMoney", String.format(java.util.Locale.US, "%.2f", got));
		return BackendStandIn.ok(new JsonPrimitive(""));
	}

	// ---- video chat (link mic) ----

	/** L22: the user applies to link with the host of the room. */
	private JsonObject startToPlay(Map<String, String> p) {
		Room room = room(p.get("roomId"));
		String userId = p.get("userId");
		if (room == null || !BackendStandIn.has(room.program, "hostId", p.get("tvUserId")) || BackendStandIn.isEmpty(userId)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "主播不在直播中");
		}
		if (room.kicked.contains(userId)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "你已被列入房间黑名单");
		}
		if (room.queue.contains(userId) || room.linked.contains(userId)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "已在连麦队列中");
		}
		room.queue.add(userId);
		return e3(new JsonPrimitive(""));
	}

	/** L23: the applicants waiting in the room's queue. */
	private JsonObject videoChatList(Map<String, String> p) {
		Room room = room(p.get("roomId"));
		JsonArray list = new JsonArray();
		if (room != null && BackendStandIn.has(room.program, "hostId", p.get("tvUserId"))) {
			for (String userId : room.queue) {
				JsonObject user = backend.users.get(userId);
				JsonObject member = new JsonObject();
				member.addProperty("userId", userId);
				member.addProperty("userCode", userId);
				member.addProperty("userName", user == null ? userId : user.get("userName").getAsString());
				member.addProperty("nickName", user == null ? userId : user.get("nickName").getAsString());
				member.addProperty("realName", user == null ? "" : user.get("nickName").getAsString());
				member.addProperty("bigPic", user == null ? "" : user.get("bigPic").getAsString());
				list.add(member);
			}
		}
		return e3(list);
	}

	/** L24: the host answers an applicant, y accepts (linked) or n refuses; either way it leaves the queue. */
	private JsonObject launchChat(Map<String, String> p) {
		Room room = room(p.get("roomId"));
		String userId = p.get("userId");
		if (room == null || !room.queue.remove(userId)) {
			return e3Fail(BackendStandIn.CODE_FAILED, "该用户不在连麦队列中");
		}
		if ("y".equals(p.get("reply"))) {
			room.linked.add(userId);
		}
		return e3(new JsonPrimitive(p.get("reply")));
	}

	/** L25: the signature for linking the two rooms (opaque to the client). */
	private JsonObject linkSig(Map<String, String> p) throws Exception {
		if (room(p.get("sourceRoomId")) == null && room(p.get("connedRoomId")) == null) {
			return e3Fail(BackendStandIn.CODE_FAILED, "房间不存在");
		}
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest((p.get("sourceCode") + ":" + p.get("sourceRoomId") + ">" + p.get("connedCode") + ":" + p.get("connedRoomId")).getBytes("UTF-8"));
		StringBuilder sig = new StringBuilder();
		for (byte b : digest) {
			sig.append(String.format("%02x", b));
		}
		return e3(new JsonPrimitive(sig.toString()));
	}

	/** L26: a linked member has started publishing: the room's linked members. */
	private JsonObject finishPublish(Map<String, String> p) {
		Room room = room(p.get("roomId"));
		JsonArray list = new JsonArray();
		if (room != null && !BackendStandIn.isEmpty(p.get("userId"))) {
			room.linked.add(p.get("userId"));
			for (String userId : room.linked) {
				list.add(userId);
			}
		}
		return e3(list);
	}

	/** L27: the user hangs up (the host hanging up ends every link of the room). */
	private JsonObject disconnectChat(Map<String, String> p) {
		String userId = p.get("userId");
		for (Room room : rooms.values()) {
			if (BackendStandIn.has(room.program, "hostId", p.get("tvUserId"))) {
				if (BackendStandIn.has(room.program, "hostId", userId)) {
					room.linked.clear();
					room.queue.clear();
				} else {
					room.linked.remove(userId);
					room.queue.remove(userId);
				}
			}
		}
		return e3(new JsonPrimitive(""));
	}

	/** L28: the hosts the session user follows, each with its room, for linking with another live host. */
	private JsonObject followedLiveHosts(Map<String, String> p) {
		String userId = backend.sessionUserId(p);
		JsonArray list = new JsonArray();
		for (String hostId : backend.follows.getOrDefault(userId, new LinkedHashSet<String>())) {
			if (backend.hosts.containsKey(hostId)) {
				list.add(backend.hosts.get(hostId));
			}
		}
		return e3(list);
	}
}
