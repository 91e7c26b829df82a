/*
 * Carries one V2 order's product type, name, price, description and a custom value for
 * OrderUtils.buildOrderParamV2, which puts them into the biz_content JSON as goods_type, subject,
 * total_amount, body and passback_params.
 */
package com.brabefen.ali.pay.model;

/**
 * 订单信息(V2)
 */
public class PayInfoV2 {

	/**
	 * 产品类型
	 */
	public static String TYPE_DEFAULT = "0";
	public static String TYPE_ALTERNATE = "1";

	private String type = null;

	/**
	 * 产品名
	 */
	private String name = null;

	/**
	 * 交易价格
	 */
	private String total = null;

	/**
	 * 产品描述
	 */
	private String detail = null;

	/**
	 * 用户自定义
	 */
	private String custom = null;

	public PayInfoV2() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		// The price stays text and is sent unchanged as total_amount.
		this.total = total;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCustom() {
		return custom;
	}

	/**
	 * The custom value travels as passback_params inside biz_content.
	 */
	public void setCustom(String custom) {
		this.custom = custom;
	}

	@Override
	public String toString() {
		return "PayInfoV2 [type=" + type + ", name=" + name + ", total=" + total + ", detail=" + detail + ", custom=" + custom + "]";
	}

}
