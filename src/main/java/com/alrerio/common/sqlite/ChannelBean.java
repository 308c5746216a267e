/*
 * Holds one news channel; the parser maps channel_id to channelid, cname to title, gourl to url,
 * and icon and mode to their like-named fields.
 */
package com.alrerio.common.sqlite;

/**
 * One CHANNEL row: a news channel from channel.xml.
 */
public class ChannelBean {

	private int id;
	/**
	 * This is text, not a number, such as "7"; it stays null when the item has no channel_id.
	 */
	private String channelid;
	private String title;
	private String mode;
	private String icon;
	private String url;
	private String isshow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
}
