package com.brabefen.mrstudio.model;

/**
 * One line of the live room's chat: key is the sender's name, label the text, and value an
 * optional JSON extra (a gift or a notice) that decides how the line is drawn.
 */
public class Option {

	private String key = "";
	private String label;
	private String value;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
