/*
 * Holds one saved article page. The store finds and removes favorites by url, or removes them by
 * id.
 */
package com.alrerio.common.sqlite;

/**
 * One FAVORITE row: an article page cached by its url.
 */
public class FavoriteBean {

	/**
	 * This is the row id that removeFromFavorite(int) takes; the first row of an empty table gets
	 * 1.
	 */
	private int id;
	private String title;
	private String content;
	private String author;
	private String addtime;
	/**
	 * This is the key that getFavoriteByUrl and removeFromFavorite(String) match on.
	 */
	private String url;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
