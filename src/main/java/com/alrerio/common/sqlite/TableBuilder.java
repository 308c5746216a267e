package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converts between a cursor row and a bean of type T; build reads the current row without moving
 * the cursor.
 */
public abstract class TableBuilder<T> {
	/**
	 * 创建model
	 * @param cur
	 */
	public abstract T build(Cursor cur);
	
	/**
	 * 获取构件内容
	 * @param dbBean
	 */
	public abstract ContentValues deconstruct(T dbBean);
}
