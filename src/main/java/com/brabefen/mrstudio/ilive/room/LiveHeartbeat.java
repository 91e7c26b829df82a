/*
 * Sends a heartbeat for the room number held in LiveRoomState as one queued Volley request per
 * call and keeps the server's latest answer. Repeating it on a timer is up to the caller. A
 * failing answer or a network error is only logged. Result also serves LivePresenter as the common
 * code-and-message reply.
 */
package com.brabefen.mrstudio.ilive.room;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.mrstudio.ilive.log.LiveLogger;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the live server, every few seconds while the user is in a room, that the user is still
 * there and in which role (0 viewer, 1 host, 2 viewer on mic).
 */
public class LiveHeartbeat {
    private static final String TAG = "LiveHeartbeat";
    private static final LiveHeartbeat INSTANCE = new LiveHeartbeat();

    /**
     * volatile so a read from another thread sees the latest answer; null until the first answer
     * arrives.
     */
    private volatile Result lastResult;

    public static LiveHeartbeat getInstance() {
        return INSTANCE;
    }

    public void sendHeartbeat(int role) {
        Map<String, String> params = new HashMap<>();
        // The room number is read at send time, so a heartbeat carries whatever value
        // LiveRoomState holds at that moment.
        params.put("roomNum", "" + LiveRoomState.getRoomNum());
        params.put("role", "" + role);
        // The tag groups these requests in the Volley queue, where they can be cancelled together
        // by tag.
        NetworkUtils.addToQueue(
                new AppJsonRequest("http://live-api.example:8989/live/heartbeat", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        lastResult = new Result(jsonObject);
                        if (lastResult.getCode() != 0) {
                            LiveLogger.warn(TAG, "heartbeat->" + lastResult.getCode() + "|" + lastResult.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LiveLogger.warn(TAG, "heartbeat->failed:" + volleyError);
                    }
                }, params), "heartbeat");
    }

    /**
     * The server's answer: code 0 is success, otherwise the message says why.
     */
    public static class Result {
        private final int code;
        private final String message;

        public Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public Result(JSONObject json) {
            // A missing code becomes -1, so a malformed reply counts as a failure rather than a
            // success.
            this(json.optInt("code", -1), json.optString("message"));
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
