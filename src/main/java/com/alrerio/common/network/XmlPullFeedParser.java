/*
 * Reads the app's XML feeds into beans with an Android pull parser. Each parse method opens a
 * fresh stream from the base class and walks the events until END_DOCUMENT or the end tag of root.
 * The list methods create their list on START_DOCUMENT, start a bean at each item start tag, fill
 * its fields from known child tags with nextText, and add the bean when the item closes.
 * parseBaseInfo and the two share methods instead fill one object from matching tags anywhere in
 * the document. Tag names match ignoring case, and unknown tags are skipped.
 */
package com.alrerio.common.network;

import android.util.Xml;

import com.alrerio.bean.QQShareBean;
import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.ChannelBean;
import com.alrerio.common.sqlite.HomeBean;
import com.alrerio.common.sqlite.ServicesBean;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullFeedParser extends BaseFeedParser {

	public XmlPullFeedParser(String feedUrl) {
		super(feedUrl);
	}

	public List<ChannelBean> parseChannel() throws Exception {
		List<ChannelBean> messages = null;
		ChannelBean currentMessage = null;
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect it from the document; the stream opens here, so a
		// connection failure surfaces as RuntimeException before any parsing.
		parser.setInput(this.getInputStream(), null);
		// getEventType starts at START_DOCUMENT, so the list is made in the first pass and a feed
		// without items yields an empty list, not null.
		int eventType = parser.getEventType();
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				messages = new ArrayList<ChannelBean>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(CHANNEL_ITEM)) {
					currentMessage = new ChannelBean();
				} else if (currentMessage != null) {
					if (name.equalsIgnoreCase(CHANNEL_CHANNEL_ID)) {
						// nextText returns the element's text and leaves the parser on that
						// element's end tag, which the next call to next steps past.
						currentMessage.setChannelid(parser.nextText());
					} else if (name.equalsIgnoreCase(CHANNEL_CNAME)) {
						currentMessage.setTitle(parser.nextText());
					} else if (name.equalsIgnoreCase(CHANNEL_ICON)) {
						currentMessage.setIcon(parser.nextText());
					} else if (name.equalsIgnoreCase(CHANNEL_MODE)) {
						currentMessage.setMode(parser.nextText());
					} else if (name.equalsIgnoreCase(CHANNEL_GOURL)) {
						currentMessage.setUrl(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(CHANNEL_ITEM)
						&& currentMessage != null) {
					messages.add(currentMessage);
					
				} else if (name.equalsIgnoreCase(ROOT)) {
					done = true;
				}
				break;
			}
			// The loop also stops at END_DOCUMENT, so a feed whose top element is not named root
			// still ends.
			eventType = parser.next();
		}
		return messages;
	}
	
	public List<HomeBean> parseHome() throws Exception {
		List<HomeBean> messages = null;
		HomeBean currentMessage = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(this.getInputStream(), null);
		int eventType = parser.getEventType();
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				messages = new ArrayList<HomeBean>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// Same walk as parseChannel with the home tag set; content_id and img are read
				// here, where the channel feed reads icon.
				if (name.equalsIgnoreCase(HOME_ITEM)) {
					currentMessage = new HomeBean();
				} else if (currentMessage != null) {
					if (name.equalsIgnoreCase(HOME_CHANNEL_ID)) {
						currentMessage.setChannelid(parser.nextText());
					} else if (name.equalsIgnoreCase(HOME_CONTENT_ID)) {
						currentMessage.setContentid(parser.nextText());
					} else if (name.equalsIgnoreCase(HOME_CNAME)) {
						currentMessage.setTitle(parser.nextText());
					} else if (name.equalsIgnoreCase(HOME_IMG)) {
						currentMessage.setImg(parser.nextText());
					} else if (name.equalsIgnoreCase(HOME_MODE)) {
						currentMessage.setMode(parser.nextText());
					} else if (name.equalsIgnoreCase(HOME_GOURL)) {
						currentMessage.setUrl(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(HOME_ITEM) && currentMessage != null) {
					messages.add(currentMessage);
				} else if (name.equalsIgnoreCase(ROOT)) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}
		return messages;
	}

	public BaseInfoBean parseBaseInfo() throws Exception {
		// The bean is created on START_DOCUMENT, so the result is non-null even when no field tag
		// appears.
		BaseInfoBean currentMessage = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(this.getInputStream(), null);
		int eventType = parser.getEventType();
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				currentMessage = new BaseInfoBean();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// With no item wrapper, a field tag anywhere fills the single bean, and a repeated
				// tag overwrites the earlier value.
				if (currentMessage != null) {
					if (name.equalsIgnoreCase(BASEINFO_NAME)) {
						currentMessage.setProName(parser.nextText());
					} else if (name.equalsIgnoreCase(BASEINFO_PRODUCT_VERSION)) {
						currentMessage.setProVersion(parser.nextText());
					} else if (name.equalsIgnoreCase(BASEINFO_UPDATE_URL)) {
						currentMessage.setUpdateUrl(parser.nextText());
					} else if (name.equalsIgnoreCase(BASEINFO_LOGO)) {
						currentMessage.setLogo(parser.nextText());
					} else if (name.equalsIgnoreCase(BASEINFO_DATA_VERSION)) {
						currentMessage.setDataVersion(parser.nextText());
					} else if (name.equalsIgnoreCase(BASEINFO_STYLE)) {
						currentMessage.setStyle(parser.nextText());
					} else if (name.equalsIgnoreCase(BASEINFO_BUSSNAME)) {
						currentMessage.setBussname(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(ROOT)) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}
		return currentMessage;
	}

	public List<ServicesBean> parseServices() throws Exception {
		List<ServicesBean> messages = null;
		ServicesBean currentMessage = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(this.getInputStream(), null);
		int eventType = parser.getEventType();
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				messages = new ArrayList<ServicesBean>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// Only mode, title, icon and val are read; other service tags, such as id or type,
				// are skipped.
				if (name.equalsIgnoreCase(SERVICES_ITEM)) {
					currentMessage = new ServicesBean();
				} else if (currentMessage != null) {
					if (name.equalsIgnoreCase(SERVICES_MODE)) {
						currentMessage.setMode(parser.nextText());
					} else if (name.equalsIgnoreCase(SERVICES_TITLE)) {
						currentMessage.setTitle(parser.nextText());
					} else if (name.equalsIgnoreCase(SERVICES_ICON)) {
						currentMessage.setIcon(parser.nextText());
					} else if (name.equalsIgnoreCase(SERVICES_VAL)) {
						currentMessage.setVal(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(SERVICES_ITEM)
						&& currentMessage != null) {
					// The bean built since the latest item start tag is added here; a new one is
					// made only at the next item start.
					messages.add(currentMessage);
				} else if (name.equalsIgnoreCase(ROOT)) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}
		return messages;
	}

	public String parseShareInfo() throws Exception {
		// Starts as an empty string, which is returned when no content tag appears; with several
		// content tags, the last one's text wins.
		String currentMessage = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(this.getInputStream(), null);
		int eventType = parser.getEventType();
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (currentMessage != null && name.equalsIgnoreCase(SHARE_CONTENT)) {
					currentMessage = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(ROOT)) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}
		return currentMessage;
	}

	public QQShareBean parseQQShareInfo() throws Exception {
		// Created up front, so the result is non-null; fields whose tags are missing stay unset.
		QQShareBean currentMessage = new QQShareBean();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(this.getInputStream(), null);
		int eventType = parser.getEventType();
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (currentMessage != null) {
					// These are separate if checks rather than else-if, but the tag names all
					// differ, so at most one matches per start tag.
					if (name.equalsIgnoreCase(QQ_TITLE)) {
						currentMessage.setTitle(parser.nextText());
					}
					if (name.equalsIgnoreCase(QQ_URL)) {
						currentMessage.setUrl(parser.nextText());
					}
					if (name.equalsIgnoreCase(QQ_COMMENT)) {
						currentMessage.setComment(parser.nextText());
					}
					if (name.equalsIgnoreCase(QQ_SUMMARY)) {
						currentMessage.setSummary(parser.nextText());
					}
					if (name.equalsIgnoreCase(QQ_IMAGES)) {
						currentMessage.setImages(parser.nextText());
					}
					if (name.equalsIgnoreCase(QQ_SOURCE)) {
						currentMessage.setSource(parser.nextText());
					}
					if (name.equalsIgnoreCase(QQ_SITE)) {
						currentMessage.setSite(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase(ROOT)) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}
		return currentMessage;
	}

	@Override
	public List<Message> parse() throws Exception {
		return null;
	}

}
