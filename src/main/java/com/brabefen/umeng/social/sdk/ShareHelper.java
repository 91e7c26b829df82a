package com.brabefen.umeng.social.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享
 *
 */
public class ShareHelper {

    //分享 Action
    private ShareAction shareAction;

    //分享媒体
    private UMWeb shareMedia;

    //分享平台列表 , 默认配置如下
    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    private Activity activity;

    /**
     * 新建一个新的帮助器
     *
     * @param activity 用于展现分享的目标界面
     * @param url      默认的分享页面, 可以为空
     */
    public ShareHelper(Activity activity, String url) {
        this.activity = activity;
        shareMedia = new UMWeb(url);
        shareAction = new ShareAction(activity);
        shareAction.setDisplayList(platforms);
    }

    /**
     * 分享内容
     */
    public void share() {
        shareAction.withMedia(shareMedia);
        shareAction.open();
    }

    /**
     * 设置分享监听器
     *
     * @param listener 分享监听器
     */
    public void setShareListener(UMShareListener listener) {
        shareAction.setCallback(listener);
    }

    /**
     * 修改标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        shareMedia.setTitle(title);
    }

    /**
     * 修改内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        shareMedia.setDescription(content);
    }

    /**
     * 修改图片
     *
     * @param imageUrl 图片 URL 地址
     */
    public void setImageUrl(String imageUrl) {
        shareMedia.setThumb(new UMImage(activity, imageUrl));
    }

    /**
     * 修改图片
     *
     * @param drawable 图片资源
     */
    public void setImageResource(int drawable) {
        shareMedia.setThumb(new UMImage(activity, drawable));
    }

    /**
     * 修改图片
     *
     * @param image Bitmap 图片
     */
    public void setImage(Bitmap image) {
        shareMedia.setThumb(new UMImage(activity, image));
    }
}
