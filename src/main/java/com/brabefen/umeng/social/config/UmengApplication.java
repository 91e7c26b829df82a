package com.brabefen.umeng.social.config;

import android.app.Application;

import com.brabefen.umeng.social.constants.PayConfig;
import com.umeng.socialize.PlatformConfig;

/**
 * Umeng Application
 */
public class UmengApplication extends Application {

    /**
     * 根据友盟社交分享平台实际分配的信息填写
     */
    public UmengApplication() {
        // 微信平台分配的 ID 和 密钥
        PlatformConfig.setWeixin("{id}", "{secret}");
        // QQ 平台分配的 ID 和 密钥
        PlatformConfig.setQQZone("{id}", "{key}");
        // 新浪微博平台分配的 key 和 密钥 和 回调地址
        PlatformConfig.setSinaWeibo("{key}", "{secret}", "{}");
        // 支付 Key
        PayConfig.apiKey = "{key}";
        // App ID
        PayConfig.appId = "{app_id}";
        // 向微信平台申请的商户ID
        PayConfig.mchId = "{mch_id}";
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
