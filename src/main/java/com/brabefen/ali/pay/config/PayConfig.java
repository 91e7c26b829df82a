/*
 * Holds process-wide Alipay settings as mutable statics; all but CHARSET start null and have to be
 * assigned, as PayApplication does, before orders are built or signed.
 */
package com.brabefen.ali.pay.config;

public class PayConfig {

	/**
	 * 合作身份者id
	 */
	public static String PARTNER_ID = null;

	/**
	 * 收款支付宝帐号
	 */
	public static String SELLER_ID = null;

	/**
	 * 商户应用ID<br>
	 */
	public static String APP_ID = null;

	/**
	 * 商户网站通知URL
	 */
	public static String NOTIFY_URL = null;

	/**
	 * RSA私钥
	 */
	public static String RSA_PRIVATE = null;

	/**
	 * 字符编码
	 */
	public static String CHARSET = "UTF-8";

}
