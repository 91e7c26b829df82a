/*
 * Client for the video chat HTTP endpoints. Every method fills a string map of parameters, wraps
 * it with a target URL in an AppJsonRequest and hands it to NetworkUtils.addToQueue under a name.
 * The call returns at once, and the outcome arrives later through the supplied ResultCallback: a
 * response is passed on as its JSON text to onSuccess, and a Volley error as its message to
 * onCancel. Several methods read the host and room ids from LiveRoomState and the current user
 * from UserSession, so those must be set before the call.
 */
package com.brabefen.mrstudio.ilive;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoChatApi {

    public static void startPlay(final ResultCallback callback  ){
        // HashMap accepts null values, so an unset LiveRoomState or UserSession id goes into the
        // map as null rather than failing here.
        Map<String,String> params = new HashMap<>();
        params.put("tvUserId", LiveRoomState.getHostId());
        params.put("roomId", LiveRoomState.getRoomId());
        params.put("userId", UserSession.getInstance().getUserId());
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/startToPlay", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The callback gets the JSON as text, not as an object, so callers parse it again.
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // VolleyError.getMessage() can be null, so onCancel must cope with a null
                // argument.
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        // This name is also used by startPlayWithIds for the same endpoint.
        NetworkUtils.addToQueue(request,"startToPlay");
    }
    /**
     * Same endpoint and handling as startPlay, except that the caller supplies the host and room
     * ids instead of LiveRoomState; the user id still comes from UserSession.
     */
    public static void startPlayWithIds(String tvUserId,String roomId, final ResultCallback callback  ){
        Map<String,String> params = new HashMap<>();
        params.put("tvUserId", tvUserId);
        params.put("roomId", roomId);
        params.put("userId", UserSession.getInstance().getUserId());
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/startToPlay", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        NetworkUtils.addToQueue(request,"startToPlay");
    }
    public static void pullVideoChatList(final ResultCallback callback  ){
        Map<String,String> params = new HashMap<>();
        // Only the host and room ids are sent; no user id goes with this request.
        params.put("tvUserId", LiveRoomState.getHostId());
        params.put("roomId", LiveRoomState.getRoomId());
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/pullVideoChatList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        NetworkUtils.addToQueue(request,"pullVideoChatList");
    }

    /**
     * 获取关注列表
     */
    public static void getFollowedList(final ResultCallback callback) {
        // The map stays empty, so the request carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989//host/getVideoChatFollowedList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        NetworkUtils.addToQueue(request, "getVideoChatFollowedList");
    }

    /**
     * 发起视频列表用户
     */
    public static void launchChat(String userId,String result, final ResultCallback callback) {
        // Host and room come from LiveRoomState, but the user id is taken from the argument rather
        // than UserSession, and result is sent unchanged as the reply parameter.
        Map<String, String> params = new HashMap<>();
        params.put("tvUserId", LiveRoomState.getHostId());
        params.put("roomId", LiveRoomState.getRoomId());
        params.put("userId", userId);
        params.put("reply", result);
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/launchChat", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        NetworkUtils.addToQueue(request, "launchChat");
    }

    /**
     * 获取房间用户sign
     */
    public static void getLinkSig(final String userId, String roomId, final String tvUserId, String tvRoomId, final ResultCallback callback) {
        // Arguments are renamed on the wire: userId becomes sourceCode, roomId sourceRoomId,
        // tvUserId connedCode and tvRoomId connedRoomId, so the argument order must match this
        // mapping.
        Map<String, String> params = new HashMap<>();
        params.put("sourceCode", userId);
        params.put("sourceRoomId", roomId);
        params.put("connedCode", tvUserId);
        params.put("connedRoomId", tvRoomId);
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/getLinkSig", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        NetworkUtils.addToQueue(request, "getLinkSig");
    }

    public static void finishPublish(String userId, final ResultCallback callback) {
        // The user id is passed in by the caller, while host and room still come from
        // LiveRoomState.
        Map<String, String> params = new HashMap<>();
        params.put("tvUserId", LiveRoomState.getHostId());
        params.put("roomId", LiveRoomState.getRoomId());
        params.put("userId", userId);
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/finishPublish", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Both outcomes are also written to the Android log under the tag dddd before the
                // callback runs.
                Log.i("dddd", "finishpublish:    " + jsonObject.toString());
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("dddd", "finishpublish " + volleyError.getMessage());
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        // The queue name is all lower case, unlike the endpoint path finishPublish.
        NetworkUtils.addToQueue(request, "finishpublish");
    }

    public static void disconnectChat(final ResultCallback callback ) {
        // Only the host id and the current user id are sent; no room id goes with this request.
        Map<String, String> params = new HashMap<>();
        params.put("tvUserId", LiveRoomState.getHostId());
        params.put("userId", UserSession.getInstance().getUserId());
        AppJsonRequest request = new AppJsonRequest("http://videochat.example:8989/videoChat/disconnectChat", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onSuccess(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onCancel(volleyError.getMessage());
            }
        }, params);
        // The queue name is all lower case, unlike the endpoint path disconnectChat.
        NetworkUtils.addToQueue(request, "disconnectchat");
    }
}
