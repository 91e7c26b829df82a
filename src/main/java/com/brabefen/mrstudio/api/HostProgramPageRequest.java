/*
 * Queries one page of a host's programs. fetch turns the five arguments into string parameters,
 * with page size sent under "length", and cancels the shared HttpRequest's previous call before
 * starting it. On code 0 the reply's data.programList is converted item by item into Program
 * objects and delivered to onSuccess. Other codes reach onError unchanged, and parse or network
 * failures become ERROR_CODE with a localized message from the Context.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 分页查询主播的节目列表
 */

public class HostProgramPageRequest {

    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public HostProgramPageRequest(final Context context) {
        task = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.debug(result);
                    BossResult bossResult = new BossResult(result);
                    int code = bossResult.getCode();
                    String message = bossResult.getMessage();
                    if (code == 0) {
                        JSONArray array = JsonUtils.optJSONArray(bossResult.getData(), "programList", (JSONArray) null);
                        // An absent list gives onSuccess(null, ...), but a present empty list
                        // gives an empty ArrayList, so callers see two shapes of "no programs".
                        if(array!=null){
                            List<Program> programs = new ArrayList<>();
                            // One bad element aborts the whole page: the exception skips onSuccess
                            // and reports data_parse_error, so no partial list is delivered.
                            for (int i = 0; i < array.length(); i++) {
                                Program program = new Program(array.getJSONObject(i));
                                programs.add(program);
                            }
                            onSuccess(programs, message);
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

    public void fetch(String user_id, int type, int available, int start_page, int page_size) {
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("hostId", user_id);
        // Integers are turned into strings by concatenation. For example, type 2, start_page 1 and
        // page_size 10 become "2", "1" and "10".
        params.put("programType", "" + type);
        params.put("available", "" + available);
        params.put("startPage", "" + start_page);
        params.put("length", "" + page_size);
        Logger.debug(params.toString());

        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    protected void onSuccess(List<Program> result, String message) {

    }

    protected void onError(int code, String message) {

    }
}
