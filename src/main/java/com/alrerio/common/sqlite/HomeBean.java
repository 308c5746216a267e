/*
 * Holds one home slideshow entry; the parser maps content_id to contentid, cname to title, gourl
 * to url, and img, channel_id and mode to their like-named fields.
 */
package com.alrerio.common.sqlite;

/**
 * One HOME row: a home slideshow image from indeximg.xml.
 */
public class HomeBean {

	private int id;
	private String title;
	private String url;
	/**
	 * The store skips any entry whose img is null or empty, so only entries with an image become
	 * rows.
	 */
	private String img;
	private String channelid;
	/**
	 * Comes from content_id, such as "9"; an empty gourl gives url the value "" rather than null.
	 */
	private String contentid;
	private String mode;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
}
