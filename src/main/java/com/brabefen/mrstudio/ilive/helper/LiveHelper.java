package com.brabefen.mrstudio.ilive.helper;

import com.brabefen.mrstudio.ilive.VideoChatApi;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.util.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signature for linking this host's room with another host's room, waiting for the
 * answer (VideoChatApi.getLinkSig), so it is called off the main thread.
 */
public class LiveHelper {
    private static final LiveHelper INSTANCE = new LiveHelper();

    public static LiveHelper getInstance() {
        return INSTANCE;
    }

    /** Answers the link signature for the host id and room number, or null when there is none. */
    public String getLinkSign(String id, String roomNum) {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] sign = new String[1];
        VideoChatApi.getLinkSig(UserSession.getInstance().getUserId(), "" + UserSession.getInstance().getMyRoomNum(),
                id, roomNum, new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject rootJson = new JSONObject(response);
                            if ("0".equals(rootJson.optString("code"))) {
                                sign[0] = rootJson.optString("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        done.countDown();
                    }

                    @Override
                    public void onCancel(String reason) {
                        done.countDown();
                    }
                });
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sign[0];
    }
}
