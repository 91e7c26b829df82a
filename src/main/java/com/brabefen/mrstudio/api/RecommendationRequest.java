package com.brabefen.mrstudio.api;

import android.content.Context;
import android.content.SharedPreferences;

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
import org.json.JSONObject;

public class RecommendationRequest {
    public static final int ERROR_CODE = -100;
    private Context context = null;
    private HttpRequest request = null;

    public RecommendationRequest(final Context context) {
        this.context = context;
        request = new HttpRequest() {
            @Override
            protected void onStringResult(String content) {
                try {
                    Logger.info(content);
                    BossResult result = new BossResult(content);
                    int code = result.getCode();
                    String message = result.getMessage();

                    if (code == 0) {
                        // A missing programList yields null here, so onRecommendations then
                        // receives a null list; an empty array yields an empty list.
                        JSONArray programList = JsonUtils.getJsonArray(result.getData(), "programList", (JSONArray) null);
                        List<Program> list = null;
                        if (programList != null) {
                            list = new ArrayList<Program>();
                            for (int i = 0; i < programList.length(); i++) {
                                JSONObject data = programList.getJSONObject(i);
                                // If any entry is not an object or Program construction throws,
                                // the whole page is dropped and the parse-error branch runs.
                                list.add(new Program(data));
                            }
                        }

                        onRecommendations(list, message);
                    } else {
                        onError(code, message);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    onError(ERROR_CODE, RecommendationRequest.this.context.getString(R.string.data_parse_error));
                }
            }

            @Override
            protected void onFailure(String message) {
                onError(ERROR_CODE, RecommendationRequest.this.context.getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                BaseApplication.getInstance().logout();
            }
        };

        request.setMethod(2);
        request.setUrl("http://portal.example:8090/user/hitShowRecommendation");
    }

    /**
     * The page number is sent as text with a fixed page size of 10, so loadRecommendations(2)
     * sends startPage "2" and pageSize "10".
     */
    public void loadRecommendations(int startPage) {
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", "com.example.app");
        params.put("startPage", "" + startPage);
        params.put("pageSize", "10");
        params.put("locationId", getLocationId());

        Logger.info(params.toString());
        request.setParams(params);
        request.executeAsync();
    }

    /**
     * Reads id from the private "city" preferences; if no city was ever saved, this is null and
     * that null goes into the parameter map.
     */
    private String getLocationId() {
        SharedPreferences sp = this.context.getSharedPreferences("city", Context.MODE_PRIVATE);
        return sp.getString("id", null);
    }

    public void cancel() {
        request.cancelTask();
    }

    protected void onRecommendations(List<Program> programs, String message) {
    }

    protected void onError(int code, String message) {
    }
}
