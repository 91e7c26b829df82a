/*
 * Sends a user id, a program id and a boolean flag in one request. send cancels the previous call
 * and maps the boolean to "1" or "0" under "param", alongside userId and programId (taken from
 * regisUser_id). It then starts the shared HttpRequest. The BossResult reply gives onSuccess with
 * the server message on code 0, and onError with the server code otherwise. A parse or network
 * failure gives ERROR_CODE with localized text.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class StoreSendRequest {

    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public StoreSendRequest(final Context context) {
        task = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.debug(result);
                    BossResult bossResult = new BossResult(result);
                    int code = bossResult.getCode();
                    String message = bossResult.getMessage();
                    if (code == 0) {
                        onSuccess(message);
                    } else {
                        onError(code, message);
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
        task.setUrl("http://api.example:8989/user/storeSend");
    }

    public void send(String user_id, String regisUser_id, boolean param) {


        String state;
        // The single task is reused, so any running call is cancelled before new parameters are
        // set.
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user_id);
        params.put("programId", regisUser_id);
        // true becomes "1" and false becomes "0". state only holds that string before it goes into
        // the map.
        if (param) {

            state = "1";
            params.put("param", state);
        } else {
            state = "0";
            params.put("param", state);
        }

        Logger.debug(params.toString());

        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    protected void onSuccess(String message) {

    }

    /**
     * Empty by default; override it, and onSuccess above, to receive results.
     */
    protected void onError(int code, String message) {
    }

}
