/*
 * Sends an advertisement report (ad URL, app code, program id and time range) and forwards the
 * parsed Result with a success flag. The class is abstract but has no abstract methods, so callers
 * create a subclass to receive onAdvReportResult.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;

public abstract class AdvReportRequest extends HttpTask {
    public AdvReportRequest(String advUrl, String appCode, String programId, String startTime, String endTime) {
        setUrl("http://api.example:8989//adv/report");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", appCode);

        params.put("programId", programId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("advUrl", advUrl);
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        Result result1 = new Result(result);
        // Success means a code of exactly 0. The Result is passed in both branches, so the
        // override can read its details either way.
        if (result1.getCode() == 0) {
            onAdvReportResult(true, result1);
        } else {
            onAdvReportResult(false, result1);
        }
    }

    protected void onAdvReportResult(boolean success, Result result) {

    }
}
