/*
 * Fetches a room link sign for a user id and room number on a background thread through
 * LiveHelper. It hands the result to the RoomListener's onLinkRoomRequest on the UI thread. Only
 * one request runs at a time, because requestSign is ignored while signTask is set. onPostExecute
 * clears signTask so the next call can start a fresh task.
 */
package com.brabefen.mrstudio.api;

import android.os.AsyncTask;
import android.util.Log;

import com.brabefen.mrstudio.ilive.helper.LiveHelper;
import com.brabefen.mrstudio.ilive.room2.RoomListener;

/**
 * 房间连麦签名帮助类
 */
public class LinkSignHelper {

    private static String LOG_TAG = "GetLinkSignHelper";

    private SignTask signTask = null;
    private RoomListener listener;
    public LinkSignHelper(RoomListener listener) {
        this.listener = listener;
    }

    public void requestSign(String id,String roomNum) {
        // A call made while a request is pending is dropped, not queued.
        if (signTask == null) {
            signTask = new SignTask();
            signTask.execute(id,roomNum);
        }
    }

    class SignTask extends AsyncTask<String, Void, String> {

        String id;
        String roomNum;
        @Override
        protected String doInBackground(String... params) {
            // The arguments are kept on the task so onPostExecute can pass the same pair to the
            // listener.
            id = params[0];
            roomNum = params[1];
            return LiveHelper.getInstance().getLinkSign(id, roomNum);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null){
                Log.i("dddd","  GetLinkSignHelper:  id: "+id + "  roomnum: "+roomNum);
            }
            listener.onLinkRoomRequest(id, roomNum, result);
            // Cleared after the callback so the next requestSign creates a new task, because an
            // AsyncTask cannot be executed twice.
            signTask = null;
        }
    }
}
