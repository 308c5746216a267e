/*
 * Maps HOME rows to HomeBean objects and back. build copies eight columns from the current cursor
 * row, reading id as an int and the rest as strings. deconstruct produces the seven non-id columns
 * that DatabaseImpl.addToHome inserts; addToHome has already skipped beans without an img.
 */
package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class HomeTableBuilder extends TableBuilder<HomeBean> {
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	/**
	 * This is the field addToHome checks: beans with a null or empty img are never inserted, so
	 * stored rows carry a non-empty value here.
	 */
	public static final String COLUMN_IMG = "img";
	/**
	 * Uses the same column name as ChannelTableBuilder.COLUMN_CHANNEL_ID, but the two are separate
	 * constants, so renaming one does not rename the other.
	 */
	public static final String COLUMN_CHANNEL_ID = "channelid";
	public static final String COLUMN_CONTENT_ID = "contentid";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_ISSHOW = "isshow";
	@Override
	public HomeBean build(Cursor cur) {
		int columnIndexId = cur.getColumnIndex(COLUMN_ID);
		int columnIndexTitle = cur.getColumnIndex(COLUMN_TITLE);
		int columnIndexUrl = cur.getColumnIndex(COLUMN_URL);
		int columnIndexImg = cur.getColumnIndex(COLUMN_IMG);
		int columnIndexChannelId = cur.getColumnIndex(COLUMN_CHANNEL_ID);
		int columnIndexMode = cur.getColumnIndex(COLUMN_MODE);
		int columnIndexContentId = cur.getColumnIndex(COLUMN_CONTENT_ID);
		int columnIndexIsShow = cur.getColumnIndex(COLUMN_ISSHOW);
		
		HomeBean home = new HomeBean();
		// id is read with getInt because it is the integer primary key; all other fields are read
		// as text.
		home.setId(cur.getInt(columnIndexId));
		home.setTitle(cur.getString(columnIndexTitle));
		home.setIsshow(cur.getString(columnIndexIsShow));
		home.setUrl(cur.getString(columnIndexUrl));
		home.setImg(cur.getString(columnIndexImg));
		home.setChannelid(cur.getString(columnIndexChannelId));
		home.setMode(cur.getString(columnIndexMode));
		home.setContentid(cur.getString(columnIndexContentId));
		return home;
	}

	@Override
	public ContentValues deconstruct(HomeBean home) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, home.getTitle());
		values.put(COLUMN_ISSHOW, home.getIsshow());
		values.put(COLUMN_URL, home.getUrl());
		values.put(COLUMN_IMG, home.getImg());
		values.put(COLUMN_CHANNEL_ID, home.getChannelid());
		values.put(COLUMN_CONTENT_ID, home.getContentid());
		values.put(COLUMN_MODE, home.getMode());
		return values;
	}

}
