package com.brabefen.mrstudio.model;

/**
 * One recharge as it goes from the payment to the recharge record: key is the order number, label
 * the user id, name the amount, value the coins, note the pay channel and extra the remark.
 */
public class Details {

	private String key;
	private String label;
	private String name;
	private String value;
	private String note;
	private String extra;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
