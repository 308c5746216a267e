/*
 * Converts between CHANNEL table rows and ChannelBean objects. build copies the current cursor row
 * into a new bean, and deconstruct turns a bean into ContentValues for DatabaseImpl's insert
 * calls, leaving out id so the primary key is assigned on insert.
 */
package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class ChannelTableBuilder extends TableBuilder<ChannelBean> {
	public static final String COLUMN_ID = "id";
	/**
	 * Text identifier column, kept separate from the row's integer id; HomeTableBuilder declares
	 * its own constant with the same column name.
	 */
	public static final String COLUMN_CHANNEL_ID = "channelid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_ISSHOW = "isshow";
	@Override
	public ChannelBean build(Cursor cur) {
		// Only column indices are resolved here; the cursor must already sit on a valid row, which
		// DatabaseImpl ensures by calling build inside its isAfterLast loop.
		int columnIndexId = cur.getColumnIndex(COLUMN_ID);
		int columnIndexTitle = cur.getColumnIndex(COLUMN_TITLE);
		int columnIndexUrl = cur.getColumnIndex(COLUMN_URL);
		int columnIndexIsShow = cur.getColumnIndex(COLUMN_ISSHOW);
		int columnIndexChannelId = cur.getColumnIndex(COLUMN_CHANNEL_ID);
		int columnIndexMode = cur.getColumnIndex(COLUMN_MODE);
		int columnIndexIcon = cur.getColumnIndex(COLUMN_ICON);
		
		ChannelBean channel = new ChannelBean();
		channel.setId(cur.getInt(columnIndexId));
		channel.setTitle(cur.getString(columnIndexTitle));
		channel.setIsshow(cur.getString(columnIndexIsShow));
		channel.setUrl(cur.getString(columnIndexUrl));
		channel.setChannelid(cur.getString(columnIndexChannelId));
		channel.setMode(cur.getString(columnIndexMode));
		channel.setIcon(cur.getString(columnIndexIcon));
		return channel;
	}

	@Override
	public ContentValues deconstruct(ChannelBean channel) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, channel.getTitle());
		values.put(COLUMN_ISSHOW, channel.getIsshow());
		values.put(COLUMN_URL, channel.getUrl());
		values.put(COLUMN_CHANNEL_ID, channel.getChannelid());
		values.put(COLUMN_MODE, channel.getMode());
		values.put(COLUMN_ICON, channel.getIcon());
		return values;
	}

}
