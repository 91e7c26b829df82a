// Stand-in for the Umeng social SDK's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
// registry serves: the base of the app's wxapi.WXEntryActivity, which WeChat starts after a share or
// sign-in.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
