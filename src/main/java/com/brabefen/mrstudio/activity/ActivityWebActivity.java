/*
 * Shows a web page for an Activity2 object passed in through the intent extra named by extraKey.
 * The screen is titled with the object's title and its link URL is loaded into a GeniusWebView.
 * onCreate inflates the layout, then initViews wires back handling, the title, the page load and
 * the share button in that order, all reading the shared webInfo field. The hardware back key
 * walks back through the web view's history and leaves the screen only when there is none. The
 * share button builds a UMWeb from webInfo and opens the Umeng share panel, whose outcomes are
 * reported as toasts.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.framework.widget.GeniusWebView;
import com.brabefen.mrstudio.model.Activity2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ActivityWebActivity extends BaseActivity {
    private ImageView backView = null;
    private TextView titleView = null;
    private GeniusWebView webView = null;
    private Activity2 webInfo;

    private TextView shareView;

    /**
     * Intent extra key under which the calling screen puts a serializable Activity2; initViews
     * casts it and immediately reads its title and link, so the caller must supply one.
     */
    public static String extraKey = "avtivity";

    /**
     * Thumbnail for the latest share, rebuilt from webInfo's image URL on every share click.
     */
    UMImage shareMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_web);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the Umeng share API as well, so shares completed in
        // another app can report back to the share listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (GeniusWebView) findViewById(R.id.gwv_content);
        shareView = (TextView) findViewById(R.id.tv_share);
        // 前一个界面传入的活动对象
        webInfo = (Activity2) getIntent().getSerializableExtra(extraKey);

        // These steps all run after webInfo is read above, since the title and page load read it
        // directly.
        bindBackListener();
        setTitleText(webInfo.getTitle());
        loadWeb(webInfo.getLinkUrl());
        bindShare();
    }

    /**
     * 设置标题
     *
     * @param info
     *            标题
     */
    private void setTitleText(String info) {
        titleView.setText(info);
    }

    /**
     * 载入详情页
     */
    private void loadWeb(String uri) {
        webView.loadUrl(webInfo.getLinkUrl());
    }

    /**
     * 设置后退按钮点击监听
     */
    private void bindBackListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true while the page has history; otherwise the
        // default handling applies and the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the base teardown, so nothing may use it once onDestroy
        // has run.
        webView.destroy();
    }

    private void bindShare() {
        // One listener serves every share panel opened from this screen; onStart does nothing and
        // the other three outcomes each show a short toast.
        final UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(getApplicationContext(), " 分享完成", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(getApplicationContext(), " 分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(getApplicationContext(), " 分享取消", Toast.LENGTH_SHORT).show();
            }
        };
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The local named title holds the description and goes to setDescription, while
                // sharedTitle is the value passed to setTitle.
                String title = webInfo.getDescription();
                String sharedTitle = webInfo.getTitle();
                String url = webInfo.getImageUrl();
                if (StringUtils.isEmpty(url)) {
                }
                shareMedia = new UMImage(ActivityWebActivity.this,url);
                // Appends mark=1 as an extra query parameter after trimming, joining with "&" when
                // a query exists: "page?a=2" becomes "page?a=2&mark=1", and "page" becomes
                // "page?mark=1".
                String shareUrl = webInfo.getLinkUrl().trim();
                if (shareUrl.contains("?")) {
                    shareUrl += "&mark=1";
                } else {
                    shareUrl += "?mark=1";
                }
                //定制面板item
                SHARE_MEDIA[] mediaList = new SHARE_MEDIA[]{
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE};
                // The panel offers only the five platforms in mediaList, in that order.
                UMWeb umeng_minMedia = new UMWeb(shareUrl);
                umeng_minMedia.setTitle(sharedTitle);
                umeng_minMedia.setThumb(shareMedia);
                umeng_minMedia.setDescription(title);
                // Opens the share panel; the chosen platform's outcome arrives at umShareListener.
                new ShareAction(ActivityWebActivity.this).withMedia(umeng_minMedia).setDisplayList(mediaList).setCallback(umShareListener).open();
            }
        });

    }

}
