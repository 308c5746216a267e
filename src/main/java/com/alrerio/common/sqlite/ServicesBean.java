/*
 * Holds one service entry, filled from an item's mode, title, icon and val elements.
 */
package com.alrerio.common.sqlite;

/**
 * One SERVICES row: a service from index_android.xml.
 */
public class ServicesBean {

	private int id;
	private String title;
	private String mode;
	/**
	 * The parser keeps val as one raw string, separators included, such as "A,1;B,2".
	 */
	private String val;
	private String icon;
	private String isshow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
}
