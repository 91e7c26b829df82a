package com.brabefen.mrstudio.activity;

import android.webkit.WebSettings;

/**
 * H5 子页面：the pages that the mall and the home page open. Like theirs, the web view runs
 * JavaScript and tells the page it is this app through the user agent.
 */
public class WebActivity extends WebViewActivity {
    /**
     * Names the screen that opened the page (HomeFragment passes "HomeFragment").
     */
    public static final String EXTRA_FLAG = "flag";

    @Override
    protected void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + ";vstudio_android");
        settings.setJavaScriptEnabled(true);
    }
}
