/*
 * Declares the storage operations for favorites, services, channels, home items and base info,
 * which DatabaseImpl carries out over SQLite. The list getters return one map per row, keyed by
 * ITEM_ names, rather than beans.
 */
package com.alrerio.common.sqlite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库操作类
 */
public interface Database {
	/**
	 * In DatabaseImpl this returns null when no favorite row has the given url.
	 */
	public FavoriteBean getFavoriteByUrl(String url);
	public boolean addToFavorite(FavoriteBean favorite);
	public boolean removeFromFavorite(int id);
	public boolean removeFromFavorite(String url);
	
	/**
	 * In DatabaseImpl the list form replaces every stored service, while the single-bean form
	 * appends one row.
	 */
	public boolean addToServices(List<ServicesBean> servicesList);
	public boolean addToServices(ServicesBean services);
	public ArrayList<HashMap<String, Object>> getServicesList();
	
	public ArrayList<HashMap<String, Object>> getChannelList();
	
	public ArrayList<HashMap<String, Object>> getHomeList();
	
	public boolean addToHome(HomeBean home);
	public boolean addToHome(List<HomeBean> home);
	
	public boolean addToChannel(ChannelBean channel);
	public boolean addToChannel(List<ChannelBean> channel);
	
	public boolean addToBaseInfo(BaseInfoBean value);
	public BaseInfoBean getBaseInfo();
	
	public boolean emptyChannel();
	public boolean emptyHome();
	public boolean emptyBaseInfo();
	public boolean emptyFavorite();
}
