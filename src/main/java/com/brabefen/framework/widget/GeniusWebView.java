/*
 * Configures a WebView the same way from every constructor: JavaScript and DOM storage on, no
 * caching, no vertical scrollbar and no overscroll. Link navigation goes through handleUrl, which
 * sends email, phone and image links to other apps via startViewer, and JavaScript alerts become
 * short toasts. Downloads and long-pressed images are opened with ACTION_VIEW. A page that asks
 * for a new window gets a temporary child WebView whose first navigation is loaded in this view
 * instead.
 */
package com.brabefen.framework.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class GeniusWebView extends WebView {
	public GeniusWebView(Context context) {
		super(context);
		init();
	}

	public GeniusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GeniusWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public GeniusWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		init();
	}

	private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return handleJsAlert(view, url, message, result);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // sendToTarget hands the child WebView to the requesting page, which then starts
                // loading the new window's content in it.
                WebView newWebView = new WebView(getContext());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The child's first navigation is loaded in this view, and the child is
                        // then removed and destroyed, so no second window stays on screen.
                        loadUrl(url);
                        removeView(newWebView);
                        newWebView.destroy();
                        return true;
                    }
                });
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // The download URL is handed to whichever app can view it; the user agent, MIME
                // type and length are not used.
                Uri source = Uri.parse(url);
                Intent viewer = new Intent(Intent.ACTION_VIEW, source);
                startViewer(viewer);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HitTestResult result = getHitTestResult();
                // Only plain images are opened, but every long press is consumed, so the default
                // long-press handling does not run.
                if(result.getType() == HitTestResult.IMAGE_TYPE) {
                    Uri source = Uri.parse(result.getExtra());
                    Intent viewer = new Intent(Intent.ACTION_VIEW, source);
                    startViewer(viewer);
                }
                return true;
            }
        });
	}

    private void startViewer(Intent intent) {
        // Exceptions other than ActivityNotFoundException still propagate to the caller.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app can open this link
        }
    }

    /**
     * Decides from the hit-test type of the last touch as well as from the URL. Returning true
     * stops the WebView from loading url itself; returning false lets it load.
     */
    public boolean handleUrl(WebView view, String url) {
        boolean handled = true;
        int type = view.getHitTestResult().getType();
        Uri uri = null;
        if(type == WebView.HitTestResult.EMAIL_TYPE) {
            uri = Uri.parse(url);
            Intent email = new Intent(Intent.ACTION_SENDTO, uri);
            startViewer(email);
        } else if(type == WebView.HitTestResult.PHONE_TYPE) {
            uri = Uri.parse(url);
            Intent phone = new Intent(Intent.ACTION_DIAL, uri);
            startViewer(phone);
        } else if(type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            uri = Uri.parse(url);
            Intent image = new Intent(Intent.ACTION_VIEW, uri);
            startViewer(image);
        } else if(type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            // A plain link is left for the WebView to load unless it uses the tel: or mailto:
            // scheme, which opens the dialer or an email app instead.
            if(url.startsWith("tel:")) {
                uri = Uri.parse(url);
                Intent phone = new Intent(Intent.ACTION_DIAL, uri);
                startViewer(phone);
            } else if(url.startsWith("mailto:")) {
                uri = Uri.parse(url);
                Intent email = new Intent(Intent.ACTION_SENDTO, uri);
                startViewer(email);
            } else {
                handled = false;
            }
        } else {
            // tel: and mailto: links are consumed without opening anything
            if(!url.startsWith("tel:") && !url.startsWith("mailto:")) {
                handled = false;
            }
        }
        return handled;
    }

    public boolean handleJsAlert(WebView view, String url, String message, JsResult result) {
        // Shows the message as a toast and cancels the JavaScript result, so the page's alert call
        // returns without any dialog.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        result.cancel();
        return true;
    }
}
