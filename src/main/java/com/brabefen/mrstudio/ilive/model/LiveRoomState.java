package com.brabefen.mrstudio.ilive.model;

import com.brabefen.mrstudio.ilive.LiveConstants;

/**
 * The process-wide current live room: its host, room number, IM chat group and program. Screens
 * fill it before they open the room; the live screen resets it when it closes.
 */
public class LiveRoomState {

	private static String hostId;
	private static String hostName;
	private static String hostAvatar;
	private static int roomNum = (int) LiveConstants.NO_ROOM_ID;
	private static String chatRoomId;
	private static String programId;
	private static String coverUrl;
	private static String title;
	private static String summary;
	private static int members;
	private static int admires;
	private static int requestCount;
	private static int status;

	public static String getHostId() {
		return hostId;
	}

	public static void setHostId(String id) {
		hostId = id;
	}

	public static void setHostName(String name) {
		hostName = name;
	}

	public static void setHostAvatar(String avatar) {
		hostAvatar = avatar;
	}

	public static int getRoomNum() {
		return roomNum;
	}

	public static void setRoomNum(int num) {
		roomNum = num;
	}

	/** The room number as the request parameters carry it. */
	public static String getRoomId() {
		return String.valueOf(roomNum);
	}

	/** The IM group of the room; a viewer's room has the host id as its group. */
	public static String getChatRoomId() {
		return chatRoomId != null ? chatRoomId : hostId;
	}

	public static void setChatRoomId(String id) {
		chatRoomId = id;
	}

	public static String getProgramId() {
		return programId;
	}

	public static void setProgramId(String id) {
		programId = id;
	}

	/** The control role a host creates the room with. */
	public static String getHostRole() {
		return LiveConstants.LIVE_MASTER_ROLE;
	}

	public static String getCover() {
		return coverUrl;
	}

	public static void setCoverUrl(String url) {
		coverUrl = url;
	}

	public static void setTitle(String text) {
		title = text;
	}

	public static void setSummary(String text) {
		summary = text;
	}

	public static void setMembers(int count) {
		members = count;
	}

	public static void setAdmires(int count) {
		admires = count;
	}

	public static void setRequestCount(int count) {
		requestCount = count;
	}

	public static void setStatus(int value) {
		status = value;
	}
}
