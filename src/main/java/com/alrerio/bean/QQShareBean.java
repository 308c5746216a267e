package com.alrerio.bean;

/**
 * The QQ share content read from share_qq.xml.
 */
public class QQShareBean {

	/**
	 * Each field stays null until the parser sets it.
	 */
	private String title;
	private String url;
	private String comment;
	private String summary;
	private String images;
	/**
	 * source and site can be set but have no getters, so nothing reads them back through this
	 * bean.
	 */
	private String source;
	private String site;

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
