/*
 * Holds one row of the product's base information. The feed parser fills it from top-level
 * elements: name goes to proName, product_version to proVersion, data_version to dataVersion, and
 * update_url, logo, style and bussname to their like-named fields.
 */
package com.alrerio.common.sqlite;

/**
 * One BASEINFO row: the product's base information from baseinfo.xml.
 */
public class BaseInfoBean {

	private int id;
	/**
	 * Comes from the feed's name element, as the parser test shows.
	 */
	private String proName;
	private String proVersion;
	private String updateUrl;
	private String logo;
	private String dataVersion;
	private String style;
	private String bussname;

	public void setId(int id) {
		this.id = id;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProVersion() {
		return proVersion;
	}

	public void setProVersion(String proVersion) {
		this.proVersion = proVersion;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getBussname() {
		return bussname;
	}

	public void setBussname(String bussname) {
		this.bussname = bussname;
	}
}
