/*
 * Runs a sample of the share and WeChat login helpers as soon as the activity is created. onCreate
 * inflates the layout, opens the share panel, then starts the WeChat authorization flow. That flow
 * reads the saved authorization state once. If the user is already authorized, it requests their
 * profile and then removes the authorization. If not, it starts a new authorization.
 * onActivityResult forwards successful results to UMShareAPI, which receives the results of the
 * share and auth screens launched here.
 */
package com.brabefen.umeng.social.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brabefen.umeng.social.SocialResources;
import com.brabefen.umeng.social.sdk.AuthHelper;
import com.brabefen.umeng.social.sdk.ShareHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class DemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id comes from SocialResources rather than R, so the same code resolves
        // whichever layout that class points to.
        setContentView(SocialResources.LayoutIds.activity_demo);

        //测试
        shareContent();
        // This call follows shareContent() without waiting for it, so the share panel and the
        // WeChat authorization both start in the same onCreate.
        authorizeWeixin();

        setupExtras();
    }


    private void authorizeWeixin() {
        AuthHelper authHelper = new AuthHelper(this);
        // The flag is read once, before any request is made, and reused at the later check. The
        // deleteAuth decision therefore reflects the state before getUserInfo or authorize ran.
        boolean authorized = authHelper.isAuthorized(SHARE_MEDIA.WEIXIN); //判断是否已授权
        if (authorized) {
            // 已授权
            authHelper.getUserInfo(SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                // Every callback is empty, so the profile map delivered to onComplete is
                // discarded.
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });
        } else {
            // 未授权, 获取授权
            authHelper.authorize(SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }

            });
        }

        // deleteAuth is issued right after getUserInfo, without waiting for that request's
        // onComplete.
        if (authorized) {
            authHelper.deleteAuth(SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });  // 解除授权
        }
    }

    /**
     * 测试分享
     */
    private void shareContent() {
        // An empty url gives the UMWeb an empty target page; only title, description and thumbnail
        // are filled in below.
        ShareHelper shareHelper = new ShareHelper(this, "");
        shareHelper.setTitle("{title}");
        shareHelper.setContent("{content}");
        shareHelper.setImageUrl("{imageUrl}");
        shareHelper.setShareListener(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        });
        // share() attaches the media and opens the panel, so all setters above must run before
        // this call.
        shareHelper.share();
    }

    private void setupExtras() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handed to UMShareAPI; any other resultCode is dropped here
        // and never reaches the SDK callbacks.
        if (resultCode == RESULT_OK) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
}
