/*
 * Shows the shop web page in a WebView with JavaScript on and a bridge object named MR that the
 * page can call. Through it the page can read session and device details as a JSON string, open
 * another page in WebActivity, or start LoginActivity for a result. A successful login reloads the
 * page. onDestroy detaches and tears down the WebView.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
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
 * 商城
 */
public class ShopMallActivity extends BaseActivity {
	
	/**
	 * 首页URL
     */
	 private static final String HOME_URL = "http://mall.station.example/h5/shop/index.html#/shop";
	
	/**
	 * 登录请求码
     */
	private static final int REQUEST_LOGIN = 2006;
	
	/**
	 * 商城WebView
     */
	private WebView webView;
	
	/**
	 * 返回
     */
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which would otherwise make the window reject the
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.wv);
		WebSettings settings = webView.getSettings();
		// A marker appended to the default user agent lets the page tell that it runs inside this
		// app.
		String agent = settings.getUserAgentString()+";vstudio_android";
		settings.setUserAgentString(agent);
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(), "MR");
		webView.loadUrl(HOME_URL);

	}
	
	/**
	 * 处理登录回调
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK) {
			return;
		}
		// Only a successful login reloads the page, so it can read fresh user info; other codes
		// are ignored.
		switch (requestCode) {
		case REQUEST_LOGIN:
			webView.reload();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before it is stopped and destroyed. Any error
		// thrown by destroy is swallowed so teardown finishes.
		ViewParent parent = webView.getParent();
        if(parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        try {
            webView.destroy();
        }catch (Throwable ex) {
        	
        }
    }

	public class JsBridge {

		@JavascriptInterface
	    public String getUserInfo(){
			// The WebView calls bridge methods on a background thread, not the UI thread. Fields
			// are put one by one; if one throws, the fields already added are still returned.
			String device = DeviceUtils.getDeviceId(ShopMallActivity.this, "", true);
			JSONObject object = new JSONObject();
			try{
				object.put("appCode", "com.brabefen.ahstudio");//应用的包名
				object.put("userId", UserSession.getInstance().getUserId());//用户ID
				object.put("token", UserSession.getInstance().getToken());//TOKEN
				object.put("regionId", UserSession.getInstance().getRegionId());//用户的区域ID
				object.put("device", device);//设备信息
				object.put("deviceToken", XGPushConfig.getToken(ShopMallActivity.this));
				object.put("deviceType", "2");
			}catch (JSONException e) {
				e.printStackTrace();
			}
	        return object.toString();
	    }


		@JavascriptInterface
	    public void jumpWebActivity(String title, String url){
			Intent intent = new Intent(ShopMallActivity.this, WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_URL, url);
			intent.putExtra(WebActivity.EXTRA_TITLE, title);
			startActivity(intent);
	    }
		
		@JavascriptInterface
		public void jslogin() {
			Intent intent = new Intent(ShopMallActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}
}
