/*
 * String keys for a service row's data map, plus slots for that row's title and icon views, kept
 * together as one row's view tag.
 */
package com.alrerio.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class Services_Holder {

	public static final String ITEM_MODE = "ITEM_MODE";
	public static final String ITEM_TITLE = "ITEM_TITLE";
	public static final String ITEM_ICON = "ITEM_ICON";
	public static final String ITEM_VAL = "ITEM_VAL";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String ITEM_ISSHOW = "ITEM_ISSHOW";

	public TextView item_title;
	public ImageView item_icon;

}
