/*
 * Parses an Alipay payment result into a status code, result text and memo, either from a
 * semicolon-separated string of name={value} parts or from a map of the same names.
 */
package com.brabefen.ali.pay.model;

import com.brabefen.framework.util.StringUtils;

import java.util.Map;

/**
 * 支付结果
 */
public class PayResult {

	/** 支付结果状态码 */
	private int resultStatus = 0;
	/** 支付结果 */
	private String result = null;
	/** 信息 */
	private String memo = null;

	/**
	 * Parts are matched by prefix, with resultStatus tested before result because it also starts
	 * with result; unknown parts are ignored and a missing resultStatus leaves 0. Example:
	 * resultStatus={9000};result={ok};memo={done} gives 9000, ok and done.
	 */
	public PayResult(String resultString) {
		// 遍历resultString,存入对应字段
		String[] array = resultString.split(";");
		for (String s : array) {
			if (s.startsWith("resultStatus")) {
				resultStatus = Integer.parseInt(extractValue(s, "resultStatus"));
			} else if (s.startsWith("result")) {
				result = extractValue(s, "result");
			} else if (s.startsWith("memo")) {
				memo = extractValue(s, "memo");
			}
		}
	}

	public PayResult(Map<String, String> resultMap) {
		// A missing or non-numeric resultStatus makes Integer.parseInt throw, so this constructor
		// fails instead of defaulting to 0.
		resultStatus = Integer.parseInt(resultMap.get("resultStatus"));

		result = resultMap.get("result");
		// Empty result or memo values are stored as null.
		if (StringUtils.isEmpty(result)) {
			result = null;
		}

		memo = resultMap.get("memo");
		if (StringUtils.isEmpty(memo)) {
			memo = null;
		}
	}

	/**
	 * Takes the text after the first field={ up to the last } in the part. For
	 * resultStatus={9000}, pos1 is 0 + 14 = 14 and pos2 is 18, giving 9000.
	 */
	private String extractValue(String source, String field) {
		String prefix = field + "={";
		int pos1 = source.indexOf(prefix) + prefix.length();
		int pos2 = source.lastIndexOf("}");
		return source.substring(pos1, pos2);
	}

	public int getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "PayResult [code=" + resultStatus + ", data=" + result + ", message=" + memo + "]";
	}

}
