/*
 * Uploads a batch of message records for one host as a JSON array in a form field, and reports
 * success or failure through empty hooks that a subclass overrides. uploadRecords serializes the
 * records, cancels any earlier task on the shared HttpRequest and posts hostId and data. The reply
 * is parsed as an ObjectResult2, whose code 1 means success. Other codes reach onError unchanged,
 * while parse exceptions and transport failures reach onError with ERROR_CODE and a localized
 * message.
 */
package com.brabefen.mrstudio.api;

import android.content.Context;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.MessageRecord;
import com.brabefen.mrstudio.model.ObjectResult2;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordUploadApi {
    public static final int ERROR_CODE = -100; // 错误码
    private HttpRequest client;

    /** 上传消息记录*/
    public RecordUploadApi(final Context context) {
        client = new HttpRequest() {

            @Override
            protected void onStringResult(String result) {
                try {
                    Logger.info(result);
                    ObjectResult2 objectResult = new ObjectResult2(result);
                    int code = objectResult.getCode();
                    String message = objectResult.getMessage();
                    // Success here is code 1, unlike the BossResult replies of the package APIs,
                    // where it is 0.
                    if (code == 1) {
                        RecordUploadApi.this.onSuccess(message);

                    } else {
                        RecordUploadApi.this.onError(code, message);
                    }

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    RecordUploadApi.this.onError(ERROR_CODE, context.getString(R.string.data_parse_error));
                }
            }

            @Override
            protected void onFailure(String error) {
                Logger.error(error);
                RecordUploadApi.this.onError(ERROR_CODE, context.getString(R.string.network_error));
            }

            @Override
            protected void onAuthExpired() {
                BaseApplication.getInstance().logout();
            }
        };

        client.setMethod(2);
        client.setUrl("http://record.example/jgl/IMTransitPoint/Record.aspx");
    }

    public void uploadRecords(String hostId, List<MessageRecord> records) {
        cancel();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("hostId", hostId);

        JSONArray array = new JSONArray();
        // Records whose toJson returns null are skipped; an empty list, or one where every record
        // is skipped, still posts data as [].
        for (MessageRecord record : records) {
            JSONObject obj = record.toJson();
            if (obj != null) {
                array.put(obj);
            }
        }
        // The whole array travels as one string form field, e.g. two records give
        // data=[{...},{...}].
        paramsMap.put("data", array.toString());

        Logger.info(paramsMap.toString());
        client.setParams(paramsMap);
        client.executeAsync();
    }

    protected void onSuccess(String message) {

    }

    protected void onError(int errorCode, String errorMsg) {

    }

    public void cancel() {
        client.cancelTask();
    }
}
