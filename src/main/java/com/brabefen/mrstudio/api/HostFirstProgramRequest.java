/*
 * Loads a host's program list and hands back only its first entry. fetch sends hostId with a fixed
 * first page of 20, type "2" and available "1". The reply's data.programList is read, and element
 * 0 becomes a Program. Server errors pass their own code to onError, while parse errors and
 * transport failures use ERROR_CODE with a localized message.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 获取主播节目列表中的第一个节目
 */

public class HostFirstProgramRequest {

    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public HostFirstProgramRequest(final Context context) {
        task = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.debug(result);
                    BossResult bossResult = new BossResult(result);
                    int code = bossResult.getCode();
                    String message = bossResult.getMessage();
                    if (code == 0) {
                        // A missing data or programList yields null here instead of throwing, so a
                        // reply with no list still counts as success.
                        JSONArray array = JsonUtils.optJSONArray(bossResult.getData(), "programList", (JSONArray) null);
                        // For a list of three programs only index 0 is built. An empty or absent
                        // list gives onSuccess(null, message), so callers must handle a null
                        // program.
                        if(array!=null && array.length() > 0){
                            // A non-object element throws a JSONException and is reported as
                            // data_parse_error.
                            Program program = new Program(array.getJSONObject(0));
                            onSuccess(program, message);
                        } else{
                            onSuccess(null, message);
                        }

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
        task.setUrl("http://api.example:8989/host/queryPrograms");
    }

    public void fetch(String user_id) {
        // The single task is reused, so any call still in progress is cancelled first.
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("hostId", user_id);
        params.put("programType", "2");
        params.put("available", "1");
        params.put("startPage", "1");
        params.put("pageSize","20");
        Logger.debug(params.toString());

        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    protected void onSuccess(Program  program, String message) {

    }

    protected void onError(int code, String message) {

    }
}
