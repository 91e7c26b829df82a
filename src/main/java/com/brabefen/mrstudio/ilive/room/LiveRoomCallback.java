package com.brabefen.mrstudio.ilive.room;

import com.brabefen.mrstudio.ilive.model.RoomEntry;

import java.util.ArrayList;

/**
 * Hears the live-room list that LivePresenter loads.
 */
public interface LiveRoomCallback {

    void onRoomListResult(LiveHeartbeat.Result result, ArrayList<RoomEntry> rooms);
}
