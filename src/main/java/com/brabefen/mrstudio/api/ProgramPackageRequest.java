/*
 * Fetches the gift packages returned for a user and program. fetch cancels the shared
 * HttpRequest's earlier call, then sends the fixed appId together with userId and programId. On
 * code 0 the BossResult's data.packageList is mapped element by element into GiftPackage objects
 * for onSuccess. Server codes go to onError unchanged, and parse or network failures become
 * ERROR_CODE with localized text.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ProgramPackageRequest {

    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public ProgramPackageRequest(final Context context) {
        task = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.debug(result);
                    BossResult bossResult = new BossResult(result);
                    int code = bossResult.getCode();
                    String message = bossResult.getMessage();
                    if (code == 0) {
                        // Unlike PaidPackageRequest, which reads data as the array itself, this
                        // reply nests the array under data.packageList.
                        JSONArray array = JsonUtils.optJSONArray(bossResult.getData(),"packageList", (JSONArray) null);
                        // An absent list gives null, and an empty list gives an empty ArrayList.
                        // For three elements, three GiftPackages are added in order.
                        if (array != null) {
                            List<GiftPackage> packageList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // A non-object element throws and is caught below, so onSuccess is
                                // skipped and no partial list escapes.
                                GiftPackage giftPackage = new GiftPackage(array.getJSONObject(i));
                                packageList.add(giftPackage);
                            }
                            onSuccess(packageList, message);
                        } else {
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
                // Auth expiry logs the user out without calling either callback.
                BaseApplication.getInstance().logout();

            }
        };
        task.setMethod(2);
        task.setUrl("http://api.example:8989/user/getUserProgramPackages");
    }

    public void fetch(String user_id, String program_id) {
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "com.brabefen.ahstudio");
        params.put("userId", user_id);
        params.put("programId", program_id);
        Logger.debug(params.toString());

        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    protected void onSuccess(List<GiftPackage> giftPackageList, String message) {

    }

    protected void onError(int code, String message) {

    }
}
