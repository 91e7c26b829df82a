package com.brabefen.umeng.social.sdk;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 第三方登录授权
 *
 */
public class AuthHelper {

    private Activity activity;

    private UMShareAPI shareApi;

    public AuthHelper(Activity activity) {
        this.activity = activity;
        shareApi = UMShareAPI.get(activity);
    }

    /**
     * 判断是否已经授权
     *
     * @param platform 平台
     * @return 返回是否已经授权
     */
    public boolean isAuthorized(SHARE_MEDIA platform) {
        return shareApi.isAuthorize(activity, platform);
    }

    /**
     * 跳转到第三方授权界面
     *
     * @param platform 平台
     * @param listener 授权监听器
     */
    public void authorize(SHARE_MEDIA platform, UMAuthListener listener) {
        shareApi.doOauthVerify(activity, platform, listener);
    }

    /**
     * 获取授权用户信息
     *
     * @param platform 平台
     * @param listener 授权监听器
     */
    public void getUserInfo(SHARE_MEDIA platform, UMAuthListener listener) {
        shareApi.getPlatformInfo(activity, platform, listener);
    }

    /**
     * 删除授权
     *
     * @param platform 平台
     * @param listener 授权监听器
     */
    public void deleteAuth(SHARE_MEDIA platform, UMAuthListener listener) {
        shareApi.deleteOauth(activity, platform, listener);
    }
}
