/*
 * Builds signed Alipay order strings in two formats from a PayInfo or PayInfoV2 and the statics in
 * PayConfig. Each builder fills a parameter map, signs a key-sorted key=value string of it with
 * RsaSigner, adds the signature, and then turns the map into the final string with the same key
 * order. buildOrderParam quotes every value and URL-encodes only the signature; buildOrderParamV2
 * nests the order fields in a JSON biz_content and URL-encodes the values only in the final
 * string, not in the signed one. Both log and return null if any step throws.
 */
package com.brabefen.ali.pay.order;

import com.brabefen.ali.pay.config.PayConfig;
import com.brabefen.ali.pay.model.PayInfo;
import com.brabefen.ali.pay.model.PayInfoV2;
import com.brabefen.framework.util.DateParser;
import com.brabefen.framework.util.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * 订单工具
 */
public class OrderUtils {

	public OrderUtils() {
		super();
	}

	/**
	 * 生成订单号
	 */
	public static String generateOutTradeNo() {
		// The 17-digit millisecond timestamp, a dash and 14 random digits give a 32-character
		// order number.
		String dt = DateParser.format(new Date(), "yyyyMMddHHmmssSSS");

		String sn = dt + "-";
		Random r = new Random();
		for (int i = 0; i < 14; i++) {
			// Each pass appends one digit from 0 to 9, leading zeros included, so the tail is
			// always 14 characters.
			int n = r.nextInt(10);
			sn += n;
		}

		return sn;
	}

	/**
	 * 构建支付参数<br>
	 * SIGN_TYPE = "RSA"
	 * 
	 * @param orderSn
	 *            订单编号
	 * @param info
	 *            需要支付的信息
	 * @return 订单信息
	 */
	public static String buildOrderParam(String orderSn, PayInfo info) {

		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("service", "mobile.securitypay.pay");
			paramMap.put("partner", PayConfig.PARTNER_ID);
			paramMap.put("_input_charset", PayConfig.CHARSET);
			paramMap.put("notify_url", PayConfig.NOTIFY_URL);
			paramMap.put("app_id", PayConfig.APP_ID);
			paramMap.put("out_trade_no", orderSn);
			paramMap.put("subject", info.getName());
			paramMap.put("payment_type", "1");
			paramMap.put("seller_id", PayConfig.SELLER_ID);
			paramMap.put("total_fee", info.getTotal());
			paramMap.put("body", info.getDetail());
			paramMap.put("goods_type", info.getType());
			paramMap.put("rn_check", "F");
			paramMap.put("it_b_pay", "30m");

			// 生成签名
			String sign = RsaSigner.sign(buildSignContent(paramMap), PayConfig.RSA_PRIVATE);
			// Only the signature is URL-encoded; the other values stay raw inside their quotes.
			sign = URLEncoder.encode(sign, PayConfig.CHARSET);
			paramMap.put("sign", sign);

			// 设置签名类型
			final String SIGN_TYPE = "RSA";
			// sign_type is added after signing, so it is left out of the signed text but appears
			// in the returned string.
			paramMap.put("sign_type", SIGN_TYPE);

			// 构建支付信息
			String orderInfo = buildSignContent(paramMap);

			// Because buildSignContent is reused, the result is the signed text with sign and
			// sign_type inserted at their sorted places.
			return orderInfo;
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}

		return null;
	}

	/**
	 * 构建支付参数(V2)<br>
	 * SIGN_TYPE = "RSA"
	 * 
	 * @param orderSn
	 *            订单编号
	 * @param info
	 *            需要支付的信息
	 * @return 订单信息
	 */
	public static String buildOrderParamV2(String orderSn, PayInfoV2 info) {

		try {
			JSONObject bizContent = new JSONObject();
			bizContent.put("body", info.getDetail());
			bizContent.put("subject", info.getName());
			bizContent.put("out_trade_no", orderSn);
			// This format uses a 90m timeout, where the first format sends it_b_pay as 30m.
			bizContent.put("timeout_express", "90m");
			bizContent.put("total_amount", info.getTotal());
			bizContent.put("seller_id", PayConfig.SELLER_ID);
			bizContent.put("product_code", "QUICK_MSECURITY_PAY");// 销售产品码
			bizContent.put("goods_type", info.getType());// 商品的主类型
			// org.json's put removes a key whose value is null, so unset order fields are left out
			// of biz_content instead of being sent as null.
			bizContent.put("passback_params", info.getCustom());// 公用回传参数

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("app_id", PayConfig.APP_ID);
			paramMap.put("method", "alipay.trade.app.pay");
			paramMap.put("charset", PayConfig.CHARSET);
			paramMap.put("sign_type", "RSA");
			// The timestamp is put once, so the signed text and the final string carry the same
			// value.
			paramMap.put("timestamp", DateParser.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			paramMap.put("version", "1.0");
			paramMap.put("notify_url", PayConfig.NOTIFY_URL);
			paramMap.put("biz_content", bizContent.toString());

			// 构建签名
			String sign = RsaSigner.sign(buildQueryString(paramMap, false), PayConfig.RSA_PRIVATE);
			paramMap.put("sign", sign);

			// 构建支付信息
			String orderInfo = buildQueryString(paramMap, true);
			return orderInfo;
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}

		return null;
	}

	/**
	 * 构建签名原串
	 */
	private static String buildSignContent(Map<String, String> params) {
		Set<String> keys = params.keySet();
		List<String> keyList = new ArrayList<String>(keys);
		// Keys use String natural order, so uppercase letters sort before '_' and '_' before
		// lowercase letters.
		Collections.sort(keyList);

		StringBuilder content = new StringBuilder();
		for (int i = 0, n = keyList.size(); i < n; i++) {
			String key = keyList.get(i);
			String value = params.get(key);
			content.append(quoteKeyValue(key, value));
			// The & goes only between pairs, so the string never ends with one.
			if (i < (n - 1)) {
				content.append("&");
			}
		}

		return content.toString();
	}

	/**
	 * 构建请求参数串,按key排序<br>
	 * encode为true时对value编码
	 */
	private static String buildQueryString(Map<String, String> paramMap, boolean encode) {
		// Same ordering and joining as buildSignContent, but pairs are unquoted and values may be
		// URL-encoded.
		Set<String> keys = paramMap.keySet();
		List<String> keyList = new ArrayList<String>(keys);
		Collections.sort(keyList);

		StringBuilder content = new StringBuilder();
		for (int i = 0, n = keyList.size(); i < n; i++) {
			String key = keyList.get(i);
			String value = paramMap.get(key);
			content.append(toKeyValue(key, value, encode));
			if (i < (n - 1)) {
				content.append("&");
			}
		}

		return content.toString();
	}

	private static String quoteKeyValue(String key, String value) {
		// String concatenation turns a null value into the text null inside the quotes.
		return key + "=\"" + value + "\"";
	}

	/**
	 * 拼接key=value,encode为true时对value编码,编码失败时用原值
	 */
	private static String toKeyValue(String key, String value, boolean encode) {
		StringBuilder s = new StringBuilder();
		s.append(key);
		s.append("=");
		if (encode) {
			try {
				// URLEncoder does form encoding, so a space becomes + and characters such as { } :
				// = and " are percent-encoded.
				s.append(URLEncoder.encode(value, PayConfig.CHARSET));
			} catch (Exception e) {
				s.append(value);
			}
		} else {
			s.append(value);
		}

		return s.toString();
	}

}
