/*
 * Submits edits to a program. submit copies the Program's fields into a string map and sends it
 * through one HttpRequest built in the constructor. The reply is parsed with BossResult: code 0
 * calls onSuccess with the server message, and any other code calls onError with that code. Parse
 * exceptions and transport failures both become onError with ERROR_CODE and a localized string
 * from the given Context, so callers override only the two protected callbacks.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class EditProgramRequest {

    /**
     * Code reported for local parse and network failures. The message text, not the code, tells
     * these two apart.
     */
    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public EditProgramRequest(final Context context) {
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
                Logger.error(result);
                onError(ERROR_CODE, context.getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                // The auth-expired hook logs out through the application singleton and calls
                // neither callback.
                BaseApplication.getInstance().logout();

            }
        };

        task.setMethod(2);
        task.setUrl("http://api.example:8989/host/editProgram");
    }


    public void submit(Program program) {
        // Cancels the earlier call before the shared task gets new parameters.
        cancel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("programId", program.getProgramId());
        params.put("programName", program.getProgramName());
        params.put("hostId", program.getHostId());
        params.put("summary", program.getSummary());
        params.put("coverUrl", program.getCoverUrl());
        // programType and available are sent as fixed "2" and "1" whatever the Program holds.
        // Below, fee maps the boolean to "1" or "0".
        params.put("programType", "2");
        params.put("resourceUrl", program.getResourceUrl());
        params.put("classId", program.getClassId());
        params.put("available", "1");
        if (program.isFee()) {
            params.put("fee", "1");
        } else {
            params.put("fee", "0");
        }
        params.put("startTime", program.getStartTime());
        params.put("endTime", program.getEndTime());

        Logger.debug(params.toString());

        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    protected void onSuccess(String message) {

    }

    protected void onError(int code, String message) {

    }

}
