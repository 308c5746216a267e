/*
 * Maps rows of the BASEINFO table to BaseInfoBean objects and back. It uses the same column-name
 * constants that DatabaseImpl uses to create that table. build copies the row the cursor currently
 * points at into a new bean. deconstruct turns a bean into ContentValues for DatabaseImpl to
 * insert, and leaves out id so SQLite assigns the primary key.
 */
package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class BaseInfoTableBuilder extends TableBuilder<BaseInfoBean> {
	/**
	 * Name of the integer primary key column; build reads it, but deconstruct never writes it.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PRO_NAME = "pro_name";
	public static final String COLUMN_PRO_VERSION = "pro_version";
	public static final String COLUMN_UPDATE_URL = "update_url";
	public static final String COLUMN_LOGO = "logo";
	public static final String COLUMN_DATA_VERSION = "data_version";
	public static final String COLUMN_STYLE = "style";
	public static final String COLUMN_BUSSNAME = "bussname";
	@Override
	public BaseInfoBean build(Cursor cur) {
		// Indices are looked up by name, so the cursor must come from a query that selects these
		// columns; DatabaseImpl passes null as the column list, which selects all of them.
		int columnIndexId = cur.getColumnIndex(COLUMN_ID);
		int columnIndexProName = cur.getColumnIndex(COLUMN_PRO_NAME);
		int columnIndexProVersion = cur.getColumnIndex(COLUMN_PRO_VERSION);
		int columnIndexUrl = cur.getColumnIndex(COLUMN_UPDATE_URL);
		int columnIndexLogo = cur.getColumnIndex(COLUMN_LOGO);
		int columnIndexDataVersion = cur.getColumnIndex(COLUMN_DATA_VERSION);
		int columnIndexStyle = cur.getColumnIndex(COLUMN_STYLE);
		int columnIndexBussname = cur.getColumnIndex(COLUMN_BUSSNAME);
		
		BaseInfoBean baseInfo = new BaseInfoBean();
		baseInfo.setId(cur.getInt(columnIndexId));
		baseInfo.setProName(cur.getString(columnIndexProName));
		baseInfo.setProVersion(cur.getString(columnIndexProVersion));
		baseInfo.setUpdateUrl(cur.getString(columnIndexUrl));
		baseInfo.setLogo(cur.getString(columnIndexLogo));
		baseInfo.setDataVersion(cur.getString(columnIndexDataVersion));
		baseInfo.setStyle(cur.getString(columnIndexStyle));
		baseInfo.setBussname(cur.getString(columnIndexBussname));
		return baseInfo;
	}

	@Override
	public ContentValues deconstruct(BaseInfoBean baseInfo) {
		ContentValues values = new ContentValues();
		// Each field is put as a String, so a null getter result is stored as SQL NULL rather than
		// skipped.
		values.put(COLUMN_PRO_NAME, baseInfo.getProName());
		values.put(COLUMN_PRO_VERSION, baseInfo.getProVersion());
		values.put(COLUMN_UPDATE_URL, baseInfo.getUpdateUrl());
		values.put(COLUMN_LOGO, baseInfo.getLogo());
		values.put(COLUMN_DATA_VERSION, baseInfo.getDataVersion());
		values.put(COLUMN_STYLE, baseInfo.getStyle());
		values.put(COLUMN_BUSSNAME, baseInfo.getBussname());
		return values;
	}
}
