/*
 * Shows a web page under a title bar. onCreate reads the title and address from the intent, lets a
 * subclass configure the web view through initWebView, and then loads the address if one was
 * given. The back key walks the page history before closing the screen, and onDestroy destroys the
 * web view.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.widget.GeniusWebView;

/**
 * 网页界面：标题加一个网页。
 * The caller puts the title under EXTRA_TITLE and the address under EXTRA_URL.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Intent extra keys. A missing title leaves the title view empty, and a missing address loads
     * nothing.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    private ImageView backView = null;
    private TextView titleView = null;
    protected GeniusWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (GeniusWebView) findViewById(R.id.gwv_content);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // Runs before loadUrl, so subclass settings such as JavaScript are in place for the first
        // page.
        initWebView();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Settings applied before the page loads.
     */
    protected void initWebView() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web view's history first, and closes the screen only on the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the activity's own teardown and must not be used
        // afterwards.
        webView.destroy();
    }
}
