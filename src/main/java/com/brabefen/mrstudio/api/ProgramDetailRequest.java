/*
 * Loads one program by id. fetch cancels any prior call, sends programId and runs the HttpRequest
 * asynchronously. The reply is parsed into a BossResult, and its data object, when present,
 * becomes a Program for onSuccess. Server error codes pass through to onError. Parse exceptions
 * and transport failures are reported as ERROR_CODE with a localized message drawn from the
 * Context captured by the constructor.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;
import android.util.Log;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProgramDetailRequest {
    public static final int ERROR_CODE = -100;
    private HttpRequest task;

    public ProgramDetailRequest(final Context context) {
        task = new HttpRequest() {
            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.debug(result);
                    BossResult bossResult = new BossResult(result);
                    int code = bossResult.getCode();
                    String message = bossResult.getMessage();
                    if (code == 0) {
                        JSONObject data = bossResult.getData();
                            // Code 0 with no data object still counts as success and delivers a
                            // null Program, so callers must check for null.
                            if(data!=null){
                                Program program = new Program(data);
                                onSuccess(program, message);
                            } else{
                                onSuccess(null, message);
                            }

                    } else {
                        onError(code, message);
                    }
                } catch (Exception e) {
                    // Any exception from BossResult or the Program constructor ends here. The
                    // exception message is only logged, and the user-facing text is the generic
                    // parse error.
                    Logger.error(e.getMessage());
                    onError(ERROR_CODE, context.getString(R.string.data_parse_error));
                }
            }
            @Override
            protected void onFailure(String result) {
                Logger.error(result);
                // Network failures are written both to Logger and to the Android log before
                // onError runs.
                Log.i("dddd", "ProgramSelectOneTask: "+result);
                onError(ERROR_CODE, context.getString(R.string.network_error));
            }
            @Override
            protected void onAuthExpired() {
                BaseApplication.getInstance().logout();
            }
        };
        task.setMethod(2);
        task.setUrl("http://api.example:8989/host/queryOneProgram");
    }
    public void fetch(String programId) {
        cancel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("programId", programId);
        Logger.debug(params.toString());
        task.setParams(params);
        task.executeAsync();
    }

    public void cancel() {
        task.cancelTask();
    }

    protected void onSuccess(Program result, String message) {

    }

    protected void onError(int code, String message) {

    }
}
