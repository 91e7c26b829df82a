/*
 * Asks the server for the list of live rooms and turns each object in the reply's data array into
 * a RoomEntry. Each call reports once through the callback, passing the reply's code and message
 * as a LiveHeartbeat.Result. On a network error the list is null rather than empty, so callers
 * have to check it.
 */
package com.brabefen.mrstudio.ilive.room;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.mrstudio.ilive.model.RoomEntry;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the list of live rooms (for moving on to the next room) and hands it to the callback on
 * the main thread.
 */
public class LivePresenter {
    private final LiveRoomCallback callback;

    public LivePresenter(LiveRoomCallback callback) {
        this.callback = callback;
    }

    public void fetchRoomList() {
        // The request carries no parameters; the map is sent empty.
        Map<String, String> params = new HashMap<>();
        NetworkUtils.addToQueue(
                new AppJsonRequest("http://live-api.example:8989/live/roomList", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The code is passed along unchecked, so a reply with a failing code still
                        // comes with whatever rooms its data holds.
                        LiveHeartbeat.Result result = new LiveHeartbeat.Result(jsonObject);
                        ArrayList<RoomEntry> rooms = new ArrayList<RoomEntry>();
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A missing data array gives an empty list, and entries that are not
                        // objects are skipped: for example, [{...}, 5, null] yields one room.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject room = data.optJSONObject(i);
                            if (room != null) {
                                rooms.add(new RoomEntry(room));
                            }
                        }
                        callback.onRoomListResult(result, rooms);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // getMessage may be null, and the concatenation turns that into the text
                        // "null" rather than a null message.
                        callback.onRoomListResult(new LiveHeartbeat.Result(-1, "" + volleyError.getMessage()), null);
                    }
                }, params), "roomList");
    }
}
