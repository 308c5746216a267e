/*
 * String keys for the maps that describe a home item; unlike Channel_Holder it has no view fields
 * and uses ITEM_CONTENT_ID and ITEM_IMG.
 */
package com.alrerio.adapter;

public class Home_Holder {

	public static final String ITEM_CHANNEL_ID = "ITEM_CHANNEL_ID";
	public static final String ITEM_CONTENT_ID = "ITEM_CONTENT_ID";
	public static final String ITEM_TITLE = "ITEM_TITLE";
	public static final String ITEM_IMG = "ITEM_IMG";
	public static final String ITEM_MODE = "ITEM_MODE";
	public static final String ITEM_URL = "ITEM_URL";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String ITEM_ISSHOW = "ITEM_ISSHOW";

}
