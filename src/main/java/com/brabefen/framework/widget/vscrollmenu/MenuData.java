/*
 * Holds one menu entry: an id, a title, a url, an arbitrary tag, an active flag and an optional
 * list of child entries, all exposed through plain getters and setters with no checks.
 */
package com.brabefen.framework.widget.vscrollmenu;

import java.util.ArrayList;

public class MenuData {

	public MenuData() {
	}
	
	private String id;
	private String title;
	private String url;
	private Object tag;
	private boolean active = true;// 默认可用
	/**
	 * Child entries; null until setDatas, which stores the given list itself rather than a copy,
	 * so later changes to that list show here.
	 */
	private ArrayList<MenuData> datas = null;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<MenuData> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<MenuData> datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		// The child list prints through its own toString, so nested entries are printed
		// recursively.
		return "Data [id=" + id + ", title=" + title + ", url=" + url
				+ ", tag=" + tag + ", active=" + active + ", datas=" + datas
				+ "]";
	}

}
