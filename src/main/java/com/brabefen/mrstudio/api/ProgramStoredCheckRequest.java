/*
 * Asks whether the server reports a program as stored for a user. check cancels the shared
 * HttpRequest's earlier call, then sends userId and programId, the latter taken from the
 * regisUser_id argument. The reply is read with org.json: code 0 delivers data as a boolean, and
 * other codes go to onError. Parse or transport failures report ERROR_CODE with localized text.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProgramStoredCheckRequest {

    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public ProgramStoredCheckRequest(final Context context) {
        task = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.debug(result);
                    JSONObject json = new JSONObject(result);

                    // The code is parsed from text. A missing code becomes "", Integer.valueOf
                    // then throws, and the reply ends in data_parse_error.
                    if (Integer.valueOf(json.optString("code")) == 0) {
                        // optBoolean yields false when data is absent or not a boolean, so a
                        // malformed success still reads as not stored.
                        boolean hasStored = json.optBoolean("data");
                        String message = json.optString("message");
                        onSuccess(hasStored,message);
                    } else {
                        onError(Integer.valueOf(json.optString("code")),json.optString("message"));
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    onError(ERROR_CODE, context.getString(R.string.data_parse_error));

                }
            }

            @Override
            protected void onFailure(String result) {
                onError(ERROR_CODE, context.getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                BaseApplication.getInstance().logout();

            }
        };
        task.setMethod(2);
        task.setUrl("http://api.example:8989/user/hasProgramStored");
    }

    public void check(String user_id, String regisUser_id) {
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user_id);
        params.put("programId", regisUser_id);

        Logger.debug(params.toString());

        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    /**
     * The first parameter, named cancel, receives the data flag read from the reply.
     */
    protected void onSuccess(boolean cancel,String message) {

    }

    protected void onError(int code, String message) {

    }

}
