package com.brabefen.mrstudio.api;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.util.DeviceUtils;
import com.brabefen.framework.util.HashUtil;
import com.brabefen.framework.util.Logger;
import com.tencent.android.tpush.XGPushConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest {
    /**
     * Held for the device id, the push token and the error strings, which are all read after
     * construction.
     */
    private Context context;

    public LoginRequest(final Context context) {
        this.context = context;
        request = new HttpRequest() {
            @Override
            protected void onStringResult(String content) {
                try {
                    // Raw replies go to FileLogger here, not to Logger as in the other requests.
                    FileLogger.debug(content);
                    BossResult result = new BossResult(content);
                    int code = result.getCode();
                    String message = result.getMessage();

                    if (code == 0) {
                        JSONObject data = result.getData();
                        onLoginSuccess(data, message);
                    } else {
                        onError(code, message);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    onError(ERROR_CODE, LoginRequest.this.context.getString(R.string.data_parse_error));
                }
            }

            @Override
            protected void onFailure(String message) {
                Logger.error(message);
                onError(ERROR_CODE, LoginRequest.this.context.getString(R.string.network_error));
            }
        };

        request.setMethod(2);
    }

    public void login(Login login) {
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        int type = login.getType();
        // Type 0 is account/password login, any other type is a third-party login
        if (type == 0) {
            request.setUrl("http://service.example:8989/user/userLogin");
            params.put("userName", login.getAccount());
            // The password goes through HashUtil.md5 before it is placed in the parameters.
            params.put("passwd", HashUtil.md5(login.getPassword()));
        } else {
            request.setUrl("http://service.example:8989/user/otherLogin");
            params.put("openId", login.getAccount());
            // The login type is sent as text, so type 2 becomes "2".
            params.put("loginType", "" + type);
        }
        params.put("device", getDeviceId(context));
        params.put("appId", "com.example.app");
        params.put("deviceType", "0");
        // The push token is fetched at call time from XGPushConfig.
        params.put("deviceToken", XGPushConfig.getToken(context));

        request.setParams(params);
        request.executeAsync();
    }

    public void cancel() {
        request.cancelTask();
    }

    protected void onLoginSuccess(JSONObject data, String message) {
    }

    protected void onError(int code, String message) {
    }

    private HttpRequest request;

    /**
     * Prefers the id from DeviceUtils and falls back to the system ANDROID_ID only when that
     * returns null; an empty string is kept as is.
     */
    public String getDeviceId(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = DeviceUtils.getDeviceId(ctx, "", true);

        if (deviceId == null) {
            deviceId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    public static final int ERROR_CODE = -100;
}
