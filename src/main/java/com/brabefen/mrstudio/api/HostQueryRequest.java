/*
 * Loads a host by id, like the plain host query, but also records the host's id in shared
 * live-room and session state before notifying onLoaded. The reply is a BossResult: code 0 builds
 * a Host from data, and any other code goes to onFailed unchanged. Parse errors and network
 * failures report FAILURE_CODE with a localized string, and an expired session logs the app out.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HostQueryRequest {

    public static final int FAILURE_CODE = -100;

    private HttpRequest request;

    public HostQueryRequest(final Context context) {

        request = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {

                try {
                    Logger.debug(result);

                    BossResult bossResult = new BossResult(result);
                    int code = bossResult.getCode();
                    String message = bossResult.getMessage();

                    if (code == 0) {
                        JSONObject jsonData = bossResult.getData();
                        // Both stores happen before onLoaded, so a hook reading LiveRoomState or
                        // UserSession already sees the new id, and the same host id serves as the
                        // chat room id. If Host construction throws, neither store runs.
                        Host host = new Host(jsonData);
                        // 保存聊天室
                        LiveRoomState.setChatRoomId(host.getId());
                        // 保存主播Id
                        UserSession.getInstance().setHostId(host.getId());

                        // An exception from an overriding onLoaded is caught below and reported as
                        // a parse error, even though the ids were already saved.
                        onLoaded(host, message);
                    } else {
                        onFailed(code, message);
                    }

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    onFailed(FAILURE_CODE, context
                            .getString(R.string.data_parse_error));
                }
            }

            @Override
            protected void onFailure(String errorMessage) {
                onFailed(FAILURE_CODE, context
                        .getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                // 账号登出后
                BaseApplication.getInstance().logout();
            }
        };

        request.setMethod(2);
        request.setUrl("http://api.example:8989/host/queryHost");

    }

    public void queryHost(String hostId) {

        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("hostId", hostId);

        Logger.debug(params.toString());

        request.setParams(params);
        request.executeAsync();
    }

    public void cancel() {
        request.cancelTask();
    }

    protected void onLoaded(Host host, String message) {
    }

    protected void onFailed(int code, String message) {
    }

}
