/*
 * Reads one room-list entry from JSON once, at construction; all fields are final, so an entry
 * does not change afterwards.
 */
package com.brabefen.mrstudio.ilive.model;

import org.json.JSONObject;

/**
 * One live room of the room list: its host and its room info.
 */
public class RoomEntry {
    private final String hostId;
    private final Info info;

    public RoomEntry(JSONObject json) {
        hostId = json.optString("hostId");
        info = new Info(json.optJSONObject("info"));
    }

    public String getHostId() {
        return hostId;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private final int roomNum;
        private final int memberSize;
        private final int thumbUp;

        Info(JSONObject json) {
            // A missing info object or roomNum gives -1, so callers can tell a missing number from
            // room 0; missing counts give 0.
            roomNum = json == null ? -1 : json.optInt("roomNum", -1);
            memberSize = json == null ? 0 : json.optInt("memberSize");
            thumbUp = json == null ? 0 : json.optInt("thumbUp");
        }

        public int getRoomNum() {
            return roomNum;
        }

        public int getMemberSize() {
            return memberSize;
        }

        public int getThumbUp() {
            return thumbUp;
        }
    }
}
