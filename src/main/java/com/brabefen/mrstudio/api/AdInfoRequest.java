/*
 * Fetches an advertisement image URL for a program id through one reusable HttpRequest set up in
 * the constructor. fetchAdInfo cancels any earlier call, sets programId and starts the request
 * asynchronously. The anonymous HttpRequest parses the reply and routes it to onSuccess or
 * onError, which callers override.
 */
package com.brabefen.mrstudio.api;

import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.framework.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdInfoRequest {


  private HttpRequest task;

  public AdInfoRequest() {
    task = new HttpRequest() {

      @Override
      protected void onStringResult(String result) {
        try {
          Logger.debug(result);
          JSONObject json = new JSONObject(result);

          String code = json.getString("code");
          String message = json.optString("message");
          // Code "0" means success. A non-numeric code makes Integer.valueOf throw, and the catch
          // below passes that to onFailure.
          if (Integer.valueOf(code) == 0 ) {
            // When data is absent, object is null and the next call throws, so that reply also
            // ends in onFailure.
            JSONObject object = json.optJSONObject("data");
            String img_url = object.optString("advUrl");
            onSuccess(img_url, message);
          } else {
            onError(Integer.valueOf(code), message);
          }

        } catch (Exception e) {
          onFailure(e.getMessage());
        }
      }

      @Override
      protected void onFailure(String result) {
        try {
          Logger.error(result);
          // The failure text is first read as JSON with code and message. Anything else is
          // reported as -100 with the raw text as message.
          JSONObject json = new JSONObject(result);

          int code = json.getInt("code");
          String message = json.optString("message");
          onError(code, message);
        } catch (Exception e) {
          onError(-100, result);
        }
      }

      @Override
      protected void onAuthExpired() {
        BaseApplication.getInstance().logout();

      }
    };
    task.setMethod(2);
    task.setUrl("http://api.example:8989/program/queryAdInfo");
  }

  public void fetchAdInfo(String appId) {
    cancel();

    Map<String, String> params = new HashMap<>();
    params.put("programId", appId);


    Logger.debug(params.toString());

    task.setParams(params);
    task.executeAsync();
  }

  public void cancel() {
    task.cancelTask();
  }

  protected void onSuccess(String img_url, String message) {

  }

  protected void onError(int code, String message) {

  }

}
