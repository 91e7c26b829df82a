/*
 * Reports a program's start and end time for an app code and forwards the parsed Result with a
 * success flag to onProgramReportResult. The class is abstract but has no abstract methods, so it
 * is used through a subclass.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public abstract class ProgramReportRequest extends HttpTask {
    public ProgramReportRequest(String appCode, String programId, String startTime, String endTime) {
        setUrl("http://api.example:8989//program/report");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", appCode);
        params.put("programId", programId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // extraInfo is always sent, with an empty value.
        params.put("extraInfo", "");
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        Result result1 = new Result(result);
        // Only code 0 counts as success. The Result is passed either way.
        if (result1.getCode() == 0) {
            onProgramReportResult(true, result1);
        } else {
            onProgramReportResult(false, result1);
        }
    }

    protected void onProgramReportResult(boolean success, Result result) {
    }
}
