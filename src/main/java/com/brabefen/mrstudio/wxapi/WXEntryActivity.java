/*
 * Routes WeChat callbacks to the inherited Umeng callback activity unchanged.
 */
package com.brabefen.mrstudio.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
