/*
 * Owns the app's SQLite database: it creates five tables and implements Database by converting
 * beans to and from rows through the matching TableBuilder subclasses. Operations call
 * getWritableDatabase, store the handle in the shared db field, run a query, insert or delete, and
 * then close it. addToBaseInfo and the list forms of addToServices, addToHome and addToChannel
 * first delete all rows of their table, so they replace rather than append. Read methods walk a
 * cursor from the first row until it is past the end, either keeping the last bean built or
 * collecting one map per row.
 */
package com.alrerio.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库操作类
 */
public class DatabaseImpl extends SQLiteOpenHelper implements Database {

	/**
	 * File name passed to SQLiteOpenHelper; the constructor's name argument is not used in its
	 * place.
	 */
	public final static String DB_NAME = "ALRERIO_MCOMPANY"; 

	/**
	 * Schema version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade when it
	 * opens an existing database file.
	 */
	private static final int DB_VERSION = 1;
	
	/**
	 * Table names, shared by the CREATE and DROP statements and by the query, insert and delete
	 * calls below.
	 */
	public static final String TABLE_BASEINFO = "BASEINFO";
	public static final String TABLE_FAVORITE = "FAVORITE";
	public static final String TABLE_SERVICES = "SERVICES";
	public static final String TABLE_CHANNEL = "CHANNEL";
	public static final String TABLE_HOME = "HOME";
	/**
	 * Opened in the constructor and again by each method below, which closes it after use.
	 */
	private SQLiteDatabase db = null;


	/**
	 * Passes DB_NAME and DB_VERSION instead of the name and version arguments, so those two
	 * parameters have no effect. Calling getWritableDatabase here opens the file during
	 * construction, so SQLiteOpenHelper runs onCreate or onUpgrade immediately rather than on
	 * first use.
	 */
	public DatabaseImpl(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
		db = getWritableDatabase();
	}

	/**
	 * 数据初始化创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from the TableBuilder constants, so they match what build and
		// deconstruct use. id is an integer primary key, so an insert without an id gets a newly
		// generated rowid; every other column is varchar.
		String CREATE_TABLE_BASEINFO = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_BASEINFO + " (" + BaseInfoTableBuilder.COLUMN_ID
				+ " integer primary key," + BaseInfoTableBuilder.COLUMN_PRO_NAME
				+ " varchar," + BaseInfoTableBuilder.COLUMN_PRO_VERSION + " varchar,"
				+ BaseInfoTableBuilder.COLUMN_UPDATE_URL + " varchar,"
				+ BaseInfoTableBuilder.COLUMN_LOGO + " varchar,"
				+ BaseInfoTableBuilder.COLUMN_DATA_VERSION + " varchar,"
				+ BaseInfoTableBuilder.COLUMN_STYLE + " varchar,"
				+ BaseInfoTableBuilder.COLUMN_BUSSNAME + " varchar);";
		db.execSQL(CREATE_TABLE_BASEINFO);
		
		// FAVORITE has no unique constraint on url, so the same url can be stored more than once.
		String CREATE_TABLE_FAVORITE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FAVORITE + " (" + FavoriteTableBuilder.COLUMN_ID
				+ " integer primary key," + FavoriteTableBuilder.COLUMN_TITLE
				+ " varchar," + FavoriteTableBuilder.COLUMN_CONTENT + " varchar,"
				+ FavoriteTableBuilder.COLUMN_AUTHOR + " varchar,"
				+ FavoriteTableBuilder.COLUMN_ADDTIME + " varchar,"
				+ FavoriteTableBuilder.COLUMN_URL + " varchar);";
		db.execSQL(CREATE_TABLE_FAVORITE);
		
		String CREATE_TABLE_SERVICES = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_SERVICES + " (" + ServicesTableBuilder.COLUMN_ID
				+ " integer primary key," + ServicesTableBuilder.COLUMN_TITLE
				+ " varchar," + ServicesTableBuilder.COLUMN_MODE + " varchar,"
				+ ServicesTableBuilder.COLUMN_VAL + " varchar,"
				+ ServicesTableBuilder.COLUMN_ICON + " varchar,"
				+ ServicesTableBuilder.COLUMN_ISSHOW + " varchar);";
		db.execSQL(CREATE_TABLE_SERVICES);
		
		String CREATE_TABLE_CHANNEL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CHANNEL + " (" + ChannelTableBuilder.COLUMN_ID
				+ " integer primary key," + ChannelTableBuilder.COLUMN_CHANNEL_ID
				+ " varchar," + ChannelTableBuilder.COLUMN_TITLE + " varchar,"
				+ ChannelTableBuilder.COLUMN_MODE + " varchar,"
				+ ChannelTableBuilder.COLUMN_ICON + " varchar,"
				+ ChannelTableBuilder.COLUMN_URL + " varchar,"
				+ ChannelTableBuilder.COLUMN_ISSHOW + " varchar);";
		db.execSQL(CREATE_TABLE_CHANNEL);
		
		String CREATE_TABLE_HOME = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_HOME + " (" + HomeTableBuilder.COLUMN_ID
				+ " integer primary key," + HomeTableBuilder.COLUMN_TITLE
				+ " varchar," + HomeTableBuilder.COLUMN_URL + " varchar,"
				+ HomeTableBuilder.COLUMN_IMG + " varchar,"
				+ HomeTableBuilder.COLUMN_CHANNEL_ID + " varchar,"
				+ HomeTableBuilder.COLUMN_CONTENT_ID + " varchar,"
				+ HomeTableBuilder.COLUMN_MODE + " varchar,"
				+ HomeTableBuilder.COLUMN_ISSHOW + " varchar);";
		db.execSQL(CREATE_TABLE_HOME);
	}

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// needUpgrade(1) is true only when the stored version is below 1. In that case FAVORITE,
		// SERVICES, CHANNEL and HOME are dropped together with their data, while BASEINFO is kept.
		boolean updateOK = db.needUpgrade(1);
		if (updateOK){
			String DROP_TABLE_FAVORITE= "DROP TABLE IF EXISTS " + TABLE_FAVORITE;
			db.execSQL(DROP_TABLE_FAVORITE);
			String DROP_TABLE_SERVICES = "DROP TABLE IF EXISTS " + TABLE_SERVICES;
			db.execSQL(DROP_TABLE_SERVICES);
			String DROP_TABLE_CHANNEL = "DROP TABLE IF EXISTS " + TABLE_CHANNEL;
			db.execSQL(DROP_TABLE_CHANNEL);
			String DROP_TABLE_HOME = "DROP TABLE IF EXISTS " + TABLE_HOME;
			db.execSQL(DROP_TABLE_HOME);
		}
		// Runs whether or not tables were dropped; because every CREATE uses IF NOT EXISTS, only
		// the missing tables are recreated and existing ones stay as they are.
		onCreate(db);
	}

	/**
	 * 根据收藏网址,返回数据
	 */
	@Override
	public FavoriteBean getFavoriteByUrl(String url) {
		// Puts a fresh handle into the shared field, since the previous call closed the one stored
		// there.
		db = getWritableDatabase();
		String querySql = "url = ?";
		String[] selectionArgs = { url };
		FavoriteBean bean = null;
		// A null column list selects every column, which build needs to find all its indices; url
		// is bound as a selection argument rather than concatenated into the SQL.
		Cursor cur = db.query(TABLE_FAVORITE, null, querySql, selectionArgs, null, null, null);
		if(cur!=null) {
			// On an empty result moveToFirst leaves the cursor past the end, so the loop body
			// never runs and null is returned.
			cur.moveToFirst();
			// If several favorites share the url, each is built in turn and the last row the
			// cursor yields is returned.
			while(!(cur.isAfterLast())) {
				FavoriteTableBuilder tbBuilder = new FavoriteTableBuilder();
				bean = tbBuilder.build(cur);
				cur.moveToNext();
			}
			cur.close();
		}
		db.close();
		return bean;
	}

	/**
	 * 添加收藏记录
	 */
	@Override
	public boolean addToFavorite(FavoriteBean favorite) {
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// deconstruct supplies no id key, so the new row receives a generated primary key.
		values.putAll(new FavoriteTableBuilder().deconstruct(favorite));
		long id = db.insert(TABLE_FAVORITE, null, values);
		db.close();
		// insert returns the new rowid, or -1 on failure; generated rowids start at 1, so id > 0
		// means the row was stored.
		return id > 0;

	}
	
	/**
	 * 根据ID删除收藏
	 * @param id
	 */
	@Override
	public boolean removeFromFavorite(int id) {
		db = getWritableDatabase();
		String removeSql = " id= ?";
		// The int is converted to text because delete takes its selection arguments as strings.
		String[] selectionArgs = { id + "" };
		int effectedNums = db.delete(TABLE_FAVORITE, removeSql, selectionArgs);
		db.close();
		// True when at least one row was deleted; an id that is not present deletes 0 rows and
		// returns false.
		return effectedNums > 0;
	}
	
	/**
	 * 根据地址删除收藏
	 * @param url
	 */
	@Override
	public boolean removeFromFavorite(String url) {
		db = getWritableDatabase();
		String removeSql = " url= ?";
		String[] selectionArgs = { url + "" };
		int effectedNums = db.delete(TABLE_FAVORITE, removeSql, selectionArgs);
		db.close();
		return effectedNums > 0;
	}
	
	/**
	 * 添加服务
	 */
	@Override
	public boolean addToServices(List<ServicesBean> servicesList) {
		db = getWritableDatabase();
		long total = 0;
		// All existing services are deleted before the loop, so afterwards the table holds only
		// the given list.
		db.delete(TABLE_SERVICES, null, null);
		for (int i = 0 ; i < servicesList.size(); i++) {
			ServicesBean services = servicesList.get(i);
			ContentValues values = new ContentValues();
			values.putAll(new ServicesTableBuilder().deconstruct(services));
			long id = db.insert(TABLE_SERVICES, null, values);
			// The returned row ids are summed. For example, inserts returning 1, 2 and 3 give a
			// total of 6 and the method returns true. An empty list leaves the total at 0 and
			// returns false, even though the table was cleared.
			total = total + id;
		}
		db.close();
		return total > 0;

	}
	
	/**
	 * 添加服务
	 */
	@Override
	public boolean addToServices(ServicesBean services) {
		// Appends one row without clearing the table, unlike the list overload.
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.putAll(new ServicesTableBuilder().deconstruct(services));
		long id = db.insert(TABLE_SERVICES, null, values);
		db.close();
		return id > 0;

	}

	/**
	 * 返回服务
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getServicesList() {
		db = getWritableDatabase();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Sorted by id ascending, so the list follows primary key order.
		Cursor cur = db.query(TABLE_SERVICES, null, null, null, null, null, ServicesTableBuilder.COLUMN_ID + " ASC");
		if(cur!=null) {
			cur.moveToFirst();
			while(!(cur.isAfterLast())) {
				ServicesTableBuilder tbBuilder = new ServicesTableBuilder();
				ServicesBean item = tbBuilder.build(cur);
				// The bean itself is not returned; callers reach its values only through these
				// ITEM_ keys, so renaming a key changes what they receive.
				HashMap<String, Object> listItemBean = new HashMap<String, Object>();
				listItemBean.put("ITEM_ID", item.getId());
				listItemBean.put("ITEM_TITLE", item.getTitle());
				listItemBean.put("ITEM_ISSHOW", item.getIsshow());
				listItemBean.put("ITEM_MODE", item.getMode());
				listItemBean.put("ITEM_ICON", item.getIcon());
				listItemBean.put("ITEM_VAL", item.getVal());
				listItem.add(listItemBean);
				cur.moveToNext();
			}
			cur.close();
		}
		db.close();
		return listItem;
	}
	
	/**
	 * 返回频道
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getChannelList() {
		db = getWritableDatabase();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Same cursor-to-map pattern as getServicesList, with ITEM_URL and ITEM_CHANNEL_ID in
		// place of ITEM_VAL.
		Cursor cur = db.query(TABLE_CHANNEL, null, null, null, null, null, ChannelTableBuilder.COLUMN_ID + " ASC");
		if(cur!=null) {
			cur.moveToFirst();
			while(!(cur.isAfterLast())) {
				ChannelTableBuilder tbBuilder = new ChannelTableBuilder();
				ChannelBean item = tbBuilder.build(cur);
				HashMap<String, Object> listItemBean = new HashMap<String, Object>();
				listItemBean.put("ITEM_ID", item.getId());
				listItemBean.put("ITEM_TITLE", item.getTitle());
				listItemBean.put("ITEM_ISSHOW", item.getIsshow());
				listItemBean.put("ITEM_URL", item.getUrl());
				listItemBean.put("ITEM_ICON", item.getIcon());
				listItemBean.put("ITEM_MODE", item.getMode());
				listItemBean.put("ITEM_CHANNEL_ID", item.getChannelid());
				listItem.add(listItemBean);
				cur.moveToNext();
			}
			cur.close();
		}
		db.close();
		return listItem;
	}
	
	/**
	 * 返回首页
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getHomeList() {
		db = getWritableDatabase();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Same pattern again, mapping all eight HOME columns including ITEM_IMG and
		// ITEM_CONTENT_ID.
		Cursor cur = db.query(TABLE_HOME, null, null, null, null, null, HomeTableBuilder.COLUMN_ID + " ASC");
		if(cur!=null) {
			cur.moveToFirst();
			while(!(cur.isAfterLast())) {
				HomeTableBuilder tbBuilder = new HomeTableBuilder();
				HomeBean item = tbBuilder.build(cur);
				HashMap<String, Object> listItemBean = new HashMap<String, Object>();
				listItemBean.put("ITEM_ID", item.getId());
				listItemBean.put("ITEM_TITLE", item.getTitle());
				listItemBean.put("ITEM_ISSHOW", item.getIsshow());
				listItemBean.put("ITEM_URL", item.getUrl());
				listItemBean.put("ITEM_IMG", item.getImg());
				listItemBean.put("ITEM_CHANNEL_ID", item.getChannelid());
				listItemBean.put("ITEM_MODE", item.getMode());
				listItemBean.put("ITEM_CONTENT_ID", item.getContentid());
				listItem.add(listItemBean);
				cur.moveToNext();
			}
			cur.close();
		}
		db.close();
		return listItem;
	}
	
	
	/**
	 * 添加首页滑动图片
	 */
	@Override
	public boolean addToHome(HomeBean home) {
		db = getWritableDatabase();
		// A bean with a null or empty img is not inserted, and the method still returns true.
		if (home.getImg() == null || home.getImg().equals("")){
			return true;
		}else {
			ContentValues values = new ContentValues();
			values.putAll(new HomeTableBuilder().deconstruct(home));
			long id = db.insert(TABLE_HOME, null, values);
			db.close();
			return id > 0;
		}
	}
	
	/**
	 * 添加首页滑动图片
	 */
	@Override
	public boolean addToHome(List<HomeBean> homeList) {
		db = getWritableDatabase();
		long ids = 0;
		// HOME is cleared first, even if every item is later skipped for having no img.
		db.delete(TABLE_HOME, null,  null);
		for (int i = 0; i < homeList.size(); i++) {
			HomeBean home = homeList.get(i);
			if (home.getImg() == null || home.getImg().equals("")){
				continue;
			}
			ContentValues values = new ContentValues();
			values.putAll(new HomeTableBuilder().deconstruct(home));
			long id = db.insert(TABLE_HOME, null, values);
			ids = ids + id;
		}
		db.close();
		// If every item was skipped, ids stays 0 and the result is false, leaving HOME empty.
		return ids > 0;
	}
	
	/**
	 * 添加频道
	 */
	@Override
	public boolean addToChannel(ChannelBean channel) {
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.putAll(new ChannelTableBuilder().deconstruct(channel));
		long id = db.insert(TABLE_CHANNEL, null, values);
		db.close();
		return id > 0;
	}
	
	/**
	 * 添加频道
	 */
	@Override
	public boolean addToChannel(List<ChannelBean> channelList) {
		db = getWritableDatabase();
		// Clears CHANNEL first, so the given list replaces the stored channels.
		db.delete(TABLE_CHANNEL, null,  null);
		long total = 0;
		for (int i = 0 ; i < channelList.size(); i++) {
			ChannelBean channel = channelList.get(i);
			ContentValues values = new ContentValues();
			values.putAll(new ChannelTableBuilder().deconstruct(channel));
			long id = db.insert(TABLE_CHANNEL, null, values);
			total = total + id;
		}
		db.close();
		// As in addToServices, the result is whether the sum of the returned row ids is positive,
		// so an empty list returns false after the table has been cleared.
		return total > 0;
	}

	/**
	 * 添加应用信息
	 */
	@Override
	public boolean addToBaseInfo(BaseInfoBean infoValue) {
		db = getWritableDatabase();
		// BASEINFO is emptied before the insert, so this call leaves at most one row in it.
		db.delete(TABLE_BASEINFO, null,  null);
		ContentValues values = new ContentValues();
		values.putAll(new BaseInfoTableBuilder().deconstruct(infoValue));
		long id = db.insert(TABLE_BASEINFO, null, values);
		db.close();
		return id > 0;
		
	}
	/**
	 * 清空频道
	 */
	@Override
	public boolean emptyChannel() {
		db = getWritableDatabase();
		// A null where clause deletes every row and returns the number deleted, so a table that
		// was already empty gives false.
		int effectedNums = db.delete(TABLE_CHANNEL, null,  null);
		db.close();
		return effectedNums > 0;
		
	}
	/**
	 * 清空首页
	 */
	@Override
	public boolean emptyHome() {
		db = getWritableDatabase();
		int effectedNums = db.delete(TABLE_HOME, null,  null);
		db.close();
		return effectedNums > 0;
		
	}
	/**
	 * 清空应用信息
	 */
	@Override
	public boolean emptyBaseInfo() {
		db = getWritableDatabase();
		int effectedNums = db.delete(TABLE_BASEINFO, null,  null);
		db.close();
		return effectedNums > 0;
		
	}
	/**
	 * 清空收藏
	 */
	@Override
	public boolean emptyFavorite() {
		db = getWritableDatabase();
		int effectedNums = db.delete(TABLE_FAVORITE, null,  null);
		db.close();
		return effectedNums > 0;
		
	}
	/**
	 * 返回应用信息
	 */
	@Override
	public BaseInfoBean getBaseInfo() {
		db = getWritableDatabase();
		BaseInfoBean bean = null;
		// Rows are ordered by id and the loop keeps the last bean built, so with several rows the
		// highest id is returned; an empty table returns null.
		Cursor cur = db.query(TABLE_BASEINFO, null, null, null, null, null, BaseInfoTableBuilder.COLUMN_ID);
		if(cur!=null) {
			cur.moveToFirst();
			while(!(cur.isAfterLast())) {
				BaseInfoTableBuilder tbBuilder = new BaseInfoTableBuilder();
				bean = tbBuilder.build(cur);
				cur.moveToNext();
			}
			cur.close();
		}
		db.close();
		return bean;
	}
}
