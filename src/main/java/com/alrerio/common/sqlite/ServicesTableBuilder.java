/*
 * Converts SERVICES rows into ServicesBean objects and beans into ContentValues. DatabaseImpl
 * creates the table from these constants, calls build while walking query cursors and passes
 * deconstruct's output to insert. id is never written, so the primary key is generated.
 */
package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class ServicesTableBuilder extends TableBuilder<ServicesBean> {
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MODE = "mode";
	/**
	 * val is the only column specific to services; getServicesList exposes it under the ITEM_VAL
	 * key.
	 */
	public static final String COLUMN_VAL = "val";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_ISSHOW = "isshow";
	@Override
	public ServicesBean build(Cursor cur) {
		int columnIndexId = cur.getColumnIndex(COLUMN_ID);
		int columnIndexTitle = cur.getColumnIndex(COLUMN_TITLE);
		int columnIndexMode = cur.getColumnIndex(COLUMN_MODE);
		int columnIndexVal = cur.getColumnIndex(COLUMN_VAL);
		int columnIndexIcon = cur.getColumnIndex(COLUMN_ICON);
		int columnIndexIsShow = cur.getColumnIndex(COLUMN_ISSHOW);
		
		ServicesBean services = new ServicesBean();
		// build reads the row the cursor already points at and does not move the cursor; advancing
		// it is left to the caller's loop.
		services.setId(cur.getInt(columnIndexId));
		services.setTitle(cur.getString(columnIndexTitle));
		services.setVal(cur.getString(columnIndexVal));
		services.setIcon(cur.getString(columnIndexIcon));
		services.setIsshow(cur.getString(columnIndexIsShow));
		services.setMode(cur.getString(columnIndexMode));
		return services;
	}

	@Override
	public ContentValues deconstruct(ServicesBean services) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, services.getTitle());
		values.put(COLUMN_ISSHOW, services.getIsshow());
		values.put(COLUMN_MODE, services.getMode());
		values.put(COLUMN_VAL, services.getVal());
		values.put(COLUMN_ICON, services.getIcon());
		return values;
	}

}
