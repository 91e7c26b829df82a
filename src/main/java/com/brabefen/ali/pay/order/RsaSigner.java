/*
 * Signs text with SHA1WithRSA using a Base64, PKCS#8-encoded RSA private key and returns the
 * signature as single-line Base64, or null if decoding, key parsing or signing throws.
 */
package com.brabefen.ali.pay.order;

import android.util.Base64;

import com.brabefen.ali.pay.config.PayConfig;
import com.brabefen.framework.util.Logger;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */
public class RsaSigner {

	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
	private static final String ALGORITHM = "RSA";

	/**
	 * 签名
	 * 
	 * @param content
	 *            签名原文
	 * @param privateKey
	 *            rsa private_key
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The full text to be signed and the resulting signature are both written to the debug
			// log.
			Logger.d(content);

			byte[] encodedKey = Base64.decode(privateKey, Base64.DEFAULT);
			// The key string has to be Base64 of a PKCS#8 key; any other form makes
			// generatePrivate throw, which ends in a null return.
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(encodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
			PrivateKey key = keyFactory.generatePrivate(pkcs8KeySpec);
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(key);
			// Bytes are taken in PayConfig.CHARSET, so non-ASCII text signs differently under any
			// other charset.
			signature.update(content.getBytes(PayConfig.CHARSET));

			// Base64.DEFAULT inserts line breaks, so they are stripped to yield one line that can
			// sit in a query string.
			String sign = Base64.encodeToString(signature.sign(), Base64.DEFAULT);
			sign = sign.trim();// 去空格
			sign = sign.replace("\n", "");// 去回车
			Logger.d(sign);

			return sign;
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}

		return null;
	}

}
