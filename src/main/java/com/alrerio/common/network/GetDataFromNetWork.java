/*
 * Fetches app data from one XML API. Each method builds a URL from DOMAIN, an endpoint path and
 * the shared BaseActivity.product_id, then passes it to a new XmlPullFeedParser and returns what
 * the matching parse method builds. The calls block on the network on the calling thread.
 * Connection and parse failures propagate to the caller, some as RuntimeException.
 */
package com.alrerio.common.network;

import com.alrerio.bean.QQShareBean;
import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.ChannelBean;
import com.alrerio.common.sqlite.HomeBean;
import com.alrerio.common.sqlite.ServicesBean;
import com.alrerio.common.util.Utils;
import com.alrerio.mcompany4.BaseActivity;

import java.util.List;

public class GetDataFromNetWork {

	public static final String DOMAIN = "http://api.feedhost.example/v2";

	public List<ChannelBean> getChannelList() throws Exception {
		String url = DOMAIN + "/channel.xml" + "?product_id="
				+ BaseActivity.product_id;
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		List<ChannelBean> list = xml.parseChannel();
		return list;
	}

	public List<HomeBean> getHomeList(int width, int height) throws Exception {
		// The screen size is sent as a comma pair, e.g. getHomeList(480, 800) adds "&wh=480,800".
		String url = DOMAIN + "/product/indeximg.xml" + "?product_id="
				+ BaseActivity.product_id + "&wh=" + width + "," + height;
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		List<HomeBean> list = xml.parseHome();
		return list;
	}

	public BaseInfoBean getBaseInfo() throws Exception {
		String url = DOMAIN + "/product/baseinfo.xml"
				+ "?data_version=1&os=android&product_id="
				+ BaseActivity.product_id;
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		BaseInfoBean baseInfoBean = xml.parseBaseInfo();
		return baseInfoBean;
	}
	
	public BaseInfoBean getBaseInfo(String imei) throws Exception {
		// Like getBaseInfo() but also sends the given imei as mid and the value of Utils.getDate
		// as mtime.
		String url = DOMAIN + "/product/baseinfo.xml"
				+ "?data_version=1&os=android&product_id="
				+ BaseActivity.product_id + "&mid=" + imei + "&mtime="
				+ Utils.getDate();
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		BaseInfoBean baseInfoBean = xml.parseBaseInfo();
		return baseInfoBean;
	}

	public List<ServicesBean> getServicesList() throws Exception {
		String url = DOMAIN + "/service/index_android.xml"
				+ "?product_id=" + BaseActivity.product_id;
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		List<ServicesBean> list = xml.parseServices();
		return list;
	}

	public String getShareInfo() throws Exception {
		String url = DOMAIN + "/product/share_mess.xml" + "?product_id="
				+ BaseActivity.product_id;
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		// Gets an empty string when the feed has no content tag.
		String shareInfo = xml.parseShareInfo();
		return shareInfo;
	}

	public QQShareBean getQQShareInfo() throws Exception {
		String url = DOMAIN + "/product/share_qq.xml" + "?os=android&product_id="
				+ BaseActivity.product_id;
		XmlPullFeedParser xml = new XmlPullFeedParser(url);
		QQShareBean b = xml.parseQQShareInfo();
		return b;
	}
}
