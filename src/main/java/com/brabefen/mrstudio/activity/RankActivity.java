/*
 * The ranking screen shows a fixed web page in a WebView with JavaScript on and a user agent
 * ending in ";vstudio_android". It exposes a JsBridge to the page under the name "MR". The page
 * can call getUserInfo to get a JSON string with the session's user id, token, region and role, a
 * device id, the push token, a fixed app code and the device type "2".
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.util.DeviceUtils;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜界面
 */
public class RankActivity extends BaseActivity {
    /**
     * This fixed page is loaded once when the screen is created.
     */
    private static final String RANK_URL = "https://rank.example/h5/user/index.html#/userRank";
    // ui
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initViews();
    }
    /**
     * 初始化UI
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        bindBack();
        WebView webView = (WebView) findViewById(R.id.wv);
        WebSettings settings = webView.getSettings();
        String agent = settings.getUserAgentString();
        // The suffix is added to the default user agent rather than replacing it, so the page can
        // tell it runs inside this app.
        settings.setUserAgentString(agent + ";vstudio_android");
        settings.setJavaScriptEnabled(true);
        // The bridge is registered before loadUrl, so it already exists when the page's scripts
        // run.
        webView.addJavascriptInterface(new JsBridge(), "MR");
        webView.loadUrl(RANK_URL);
    }
    /**
     * 绑定返回事件
     */
    private void bindBack() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public class JsBridge {// js信息接收器

        // ----------------------------js call android---------------------------------
        @JavascriptInterface
        public void toastMessage() {
        }

        @JavascriptInterface
        public String getUserInfo() {
            // The device id comes from DeviceUtils, called with an empty string and true.
            String device = DeviceUtils.getDeviceId(RankActivity.this, "", true);

            JSONObject params = new JSONObject();
            // If a put throws, the keys added before it stay in the object, and a partial JSON
            // string is still returned.
            try {

                params.put("appCode", "com.example.app");
                params.put("userId", UserSession.getInstance().getUserId());
                params.put("token", UserSession.getInstance().getToken());
                params.put("regionId", UserSession.getInstance().getRegionId());
                params.put("device", device);
                params.put("deviceToken", XGPushConfig.getToken(RankActivity.this));//token
                // The device type is sent as the string "2", not as a number.
                params.put("deviceType", "2");
                params.put("userRole", UserSession.getInstance().getUserRole());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params.toString();

        }


    }
}
