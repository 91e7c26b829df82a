/*
 * Volley POST request that sends a form-parameter map and delivers the reply body as a JSONObject.
 * The constructor sets a retry policy and adds the app code to the parameter map, plus the token
 * when the user session has one. getParams returns that map as the form body. parseNetworkResponse
 * decodes the bytes with the response charset and parses JSON, turning either failure into a
 * ParseError for the error listener. Parsed objects go through deliverResponse to notifyListener
 * and on to the success listener.
 */
package com.brabefen.mrstudio.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brabefen.mrstudio.ilive.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonRequest extends Request<JSONObject> {

    private static final int TIMEOUT_MS = 10000; // Hold for 10 seconds
    private static final int MAX_RETRIES = 2; // Retry for 2 times
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public AppJsonRequest(String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListner, Map<String, String> params) {
        super(Method.POST, url, errorListner);
        // With Volley's default backoff multiplier of 1 the timeout doubles on each retry, giving
        // up to three attempts that time out after 10, 20 and 40 seconds.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        this.setRetryPolicy(defaultRetryPolicy);
        this.listener = listener;
        // These entries are written into the caller's own map, so the map passed in already holds
        // them after construction.
        params.put("appCode", "YOUR_APP_ID");
        if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            params.put("token", UserSession.getInstance().getToken());
        }
        this.params = params;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        notifyListener(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {

            // parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));

        }
        return result;
    }

    /**
     * deliverResponse always routes through this method, so a subclass can override it to change
     * how parsed objects reach the listener.
     */
    protected void notifyListener(JSONObject response) {
        listener.onResponse(response);
    }
}
