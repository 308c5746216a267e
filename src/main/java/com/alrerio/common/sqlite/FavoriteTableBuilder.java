/*
 * Translates between FAVORITE rows and FavoriteBean objects for DatabaseImpl. build reads all six
 * columns from the cursor's current row, and deconstruct writes every field except id, which the
 * table assigns on insert.
 */
package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class FavoriteTableBuilder extends TableBuilder<FavoriteBean> {
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_AUTHOR = "author";
	/**
	 * addtime is a varchar column and is carried as a String in both directions, with no date
	 * parsing.
	 */
	public static final String COLUMN_ADDTIME = "addtime";
	@Override
	public FavoriteBean build(Cursor cur) {
		int columnIndexId = cur.getColumnIndex(COLUMN_ID);
		int columnIndexTitle = cur.getColumnIndex(COLUMN_TITLE);
		// url is the column that getFavoriteByUrl and removeFromFavorite(String) match on.
		int columnIndexUrl = cur.getColumnIndex(COLUMN_URL);
		int columnIndexContent = cur.getColumnIndex(COLUMN_CONTENT);
		int columnIndexAuthor = cur.getColumnIndex(COLUMN_AUTHOR);
		int columnIndexAddttime = cur.getColumnIndex(COLUMN_ADDTIME);
		
		FavoriteBean favorite = new FavoriteBean();
		favorite.setId(cur.getInt(columnIndexId));
		favorite.setTitle(cur.getString(columnIndexTitle));
		favorite.setUrl(cur.getString(columnIndexUrl));
		favorite.setContent(cur.getString(columnIndexContent));
		favorite.setAuthor(cur.getString(columnIndexAuthor));
		favorite.setAddtime(cur.getString(columnIndexAddttime));
		return favorite;
	}

	@Override
	public ContentValues deconstruct(FavoriteBean favorite) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, favorite.getTitle());
		values.put(COLUMN_URL, favorite.getUrl());
		values.put(COLUMN_CONTENT, favorite.getContent());
		values.put(COLUMN_AUTHOR, favorite.getAuthor());
		values.put(COLUMN_ADDTIME, favorite.getAddtime());
		return values;
	}
}
