package com.brabefen.umeng.social.constants;

/**
 * Payment configuration
 *
 */
public class PayConfig {

    /**
     * App ID
     */
    public static String appId;

    /**
     * 向微信平台申请的商户ID
     */
    public static String mchId;

    /**
     * Payment Key
     */
    public static String apiKey;

    /**
     * 支付成功回调地址
     */
    public static String notifyUrl;
}
