/*
 * Posts room info as a JSON body over a plain HTTP connection, but only while start has set a
 * context and stop has not cleared it. The context serves only as an on-off flag: send checks it
 * for null and does nothing else with it. Errors and non-200 replies are logged and not retried,
 * and send returns nothing, so a caller cannot tell whether the post went through.
 */
package com.brabefen.mrstudio.ilive.room;

import android.content.Context;

import com.brabefen.mrstudio.ilive.log.LiveLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Announces the host's room to the live server while the host's room is open (between start and
 * stop). send() blocks, so it is called off the main thread.
 */
public class RoomSignaling {
    private static final String TAG = "RoomSignaling";
    private static final RoomSignaling INSTANCE = new RoomSignaling();

    /**
     * volatile so a stop on one thread is seen by a send running on another.
     */
    private volatile Context context;

    public static RoomSignaling getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        this.context = context;
    }

    public void stop() {
        this.context = null;
    }

    public void send(String json) {
        if (context == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://live-api.example:8989/live/reportRoomInfo").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the content type.
            out.write(json.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LiveLogger.warn(TAG, "send->http " + code);
            }
        } catch (Exception e) {
            LiveLogger.warn(TAG, "send->failed:" + e);
        } finally {
            if (connection != null) {
                // Runs after failures too, so the connection is let go on every path.
                connection.disconnect();
            }
        }
    }
}
