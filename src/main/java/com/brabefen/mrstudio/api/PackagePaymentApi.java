/*
 * Posts a course-package payment for one user and package through a single reusable HttpRequest,
 * and reports the outcome through two empty hooks that a subclass overrides. payPackage cancels
 * any pending task, builds the form parameters and starts the request. The client's callbacks
 * parse the reply as a BossResult and call onSuccess when its code is 0, otherwise onError with
 * the server's code and message. Parse exceptions and transport failures both reach onError with
 * ERROR_CODE and a localized message, while an expired login logs the application out.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PackagePaymentApi {
    public static final int ERROR_CODE = -100; // 错误码
    private HttpRequest client;

    /** 课程包付费 */
    public PackagePaymentApi(final Context context) {
        client = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {

                try {
                    Logger.info(result);
                    BossResult objectResult = new BossResult(result);
                    int code = objectResult.getCode();
                    String message = objectResult.getMessage();
                    // Only code 0 counts as paid; every other value, including negative ones, is
                    // passed to onError unchanged.
                    if (code == 0) {
                        PackagePaymentApi.this.onSuccess(message);

                    } else {
                        PackagePaymentApi.this.onError(code, message);
                    }

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    PackagePaymentApi.this.onError(ERROR_CODE, context.getString(R.string.data_parse_error));
                }
            }

            @Override
            protected void onFailure(String error) {
                PackagePaymentApi.this.onError(ERROR_CODE, context.getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                // Neither hook is called here, so a subclass gets no callback when the session has
                // expired.
                BaseApplication.getInstance().logout();
            }
        };

        client.setMethod(2);
        client.setUrl("http://boss.example:8989/user/payPackage");
    }

    public void payPackage(String userId, String packageId) {
        // Every call reuses the same client, so the earlier pending task is cancelled before its
        // parameters are replaced.
        cancel();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", "YOUR_APP_ID");
        paramsMap.put("userId", userId);
        paramsMap.put("packageId", packageId);

        Logger.info(paramsMap.toString());
        client.setParams(paramsMap);
        client.executeAsync();
    }

    public void cancel() {
        client.cancelTask();
    }

    protected void onSuccess(String message) {

    }

    protected void onError(int errorCode, String errorMsg) {

    }
}
