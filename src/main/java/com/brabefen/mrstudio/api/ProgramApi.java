/*
 * Fetches the program list of one course package and hands it to subclass hooks. fetchPackageInfo
 * cancels the pending task on the shared HttpRequest, posts appId and packageId, and starts the
 * request; onStringResult then parses the reply as a BossResult. On code 0 each element of the
 * data's programList array becomes a Program passed to onProgramList, and any other code goes to
 * onError with the server's code and message. Parse exceptions and network failures call onError
 * with ERROR_CODE, and an expired login logs the application out.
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

public class ProgramApi {
    public static final int ERROR_CODE = -100; // 错误码
    private HttpRequest client;

    /** 获取课程列表 */
    public ProgramApi(final Context context) {
        client = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {

                try {
                    Logger.info(result);
                    BossResult objectResult = new BossResult(result);
                    int code = objectResult.getCode();
                    String message = objectResult.getMessage();
                    if (code == 0) {
                        // A missing programList key yields null rather than an exception, which
                        // the next branch tells apart from an empty array.
                        JSONArray packageList = JsonUtils.getJsonArray(objectResult.getData(), "programList", (JSONArray) null);
                        if (packageList != null) {
                            List<Program> programList = new ArrayList<Program>();
                            // If any element fails getJSONObject or the Program constructor, the
                            // exception lands in the catch below, so the partial list is dropped
                            // and onError reports a parse error instead.
                            for (int i = 0; i < packageList.length(); i++) {
                                programList.add(new Program(packageList.getJSONObject(i)));
                            }
                            ProgramApi.this.onProgramList(programList, message);
                        } else {
                            // Callers of onProgramList must handle null, meaning the reply had no
                            // array, as distinct from an empty list, meaning an array with zero
                            // entries.
                            ProgramApi.this.onProgramList(null, message);
                        }

                    } else {
                        ProgramApi.this.onError(code, message);
                    }

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    ProgramApi.this.onError(ERROR_CODE, context.getString(R.string.data_parse_error));
                }
            }

            @Override
            protected void onFailure(String error) {
                ProgramApi.this.onError(ERROR_CODE, context.getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                BaseApplication.getInstance().logout();
            }
        };

        client.setMethod(2);
        client.setUrl("http://boss.example:8989/product/getPackageInfo");
    }

    public void fetchPackageInfo(String packageId) {
        // The client is shared by all calls, so an earlier pending fetch is cancelled before its
        // parameters are overwritten.
        cancel();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", "YOUR_APP_ID");
        paramsMap.put("packageId", packageId);

        Logger.info(paramsMap.toString());
        client.setParams(paramsMap);
        client.executeAsync();
    }

    public void cancel() {
        client.cancelTask();
    }

    protected void onProgramList(List<Program> programList, String message) {

    }

    protected void onError(int errorCode, String errorMsg) {

    }
}
