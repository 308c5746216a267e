/*
 * Checks how each typed parse method of XmlPullFeedParser maps XML elements to bean fields. Each
 * feed is written to a temp file with a ret of 200 and an unknown element holding a cname, and is
 * read through its file URI. Items carry extra elements the beans lack, and fields come in varied
 * orders.
 */
package com.alrerio.common.network;

import static org.junit.Assert.assertEquals;

import com.alrerio.bean.QQShareBean;
import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.ChannelBean;
import com.alrerio.common.sqlite.HomeBean;
import com.alrerio.common.sqlite.ServicesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Each feed, read past an element that the parser does not know. */
@RunWith(RobolectricTestRunner.class)
public class XmlPullFeedParserTest {

	/**
	 * The unknown block comes before the body, so if its cname were read as an item, the item
	 * counts asserted below would be off by one.
	 */
	private static XmlPullFeedParser feed(String body) throws Exception {
		File file = File.createTempFile("feed", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ret>200</ret>"
				+ "<unknown><cname>not an item</cname></unknown>" + body + "</root>").getBytes("UTF-8"));
		// The parser gets a file: URI string in place of a feed url.
		return new XmlPullFeedParser(file.toURI().toString());
	}

	@Test
	public void channelsAndHomeItems() throws Exception {
		// The second item has only a cname; it still counts as an item, and its other fields stay
		// unset.
		List<ChannelBean> channels = feed("<item><channel_id>7</channel_id><cname>News</cname>"
				+ "<extra>x</extra><icon>http://i/7.png</icon><mode>1</mode><gourl>http://n/7?a=1</gourl>"
				+ "</item><item><cname>Sport</cname></item>").parseChannel();
		assertEquals(2, channels.size());
		assertEquals("7", channels.get(0).getChannelid());
		assertEquals("News", channels.get(0).getTitle());
		assertEquals("http://i/7.png", channels.get(0).getIcon());
		assertEquals("1", channels.get(0).getMode());
		assertEquals("http://n/7?a=1", channels.get(0).getUrl());
		assertEquals("Sport", channels.get(1).getTitle());

		// An empty extra element is skipped, and an empty gourl gives "" rather than null.
		List<HomeBean> home = feed("<item><channel_id>1</channel_id><content_id>9</content_id>"
				+ "<cname>Park</cname><extra/><img>http://i/p.png</img><mode>2</mode><gourl></gourl></item>")
				.parseHome();
		assertEquals(1, home.size());
		assertEquals("9", home.get(0).getContentid());
		assertEquals("Park", home.get(0).getTitle());
		assertEquals("http://i/p.png", home.get(0).getImg());
		assertEquals("", home.get(0).getUrl());
	}

	@Test
	public void baseInfoAndServices() throws Exception {
		// Base info is read from top-level elements, not from item, in any order; an unknown extra
		// element between them is skipped.
		BaseInfoBean info = feed("<name>N</name><data_version>3</data_version><extra>x</extra>"
				+ "<product_version>2.5</product_version><logo>http://i/l.png</logo><style>red</style>"
				+ "<bussname>B</bussname><update_url>http://d/a.apk</update_url>").parseBaseInfo();
		assertEquals("N", info.getProName());
		assertEquals("3", info.getDataVersion());
		assertEquals("2.5", info.getProVersion());
		assertEquals("red", info.getStyle());
		assertEquals("B", info.getBussname());
		assertEquals("http://d/a.apk", info.getUpdateUrl());

		// The type element is unknown to the bean, and val is kept whole.
		List<ServicesBean> services = feed("<item><mode>3</mode><title>Tel</title><type>x</type>"
				+ "<icon>i</icon><val>A,1;B,2</val></item>").parseServices();
		assertEquals(1, services.size());
		assertEquals("3", services.get(0).getMode());
		assertEquals("Tel", services.get(0).getTitle());
		assertEquals("A,1;B,2", services.get(0).getVal());
	}

	@Test
	public void shareTexts() throws Exception {
		// parseShareInfo returns only the content text.
		assertEquals("Read us", feed("<extra>x</extra><content>Read us</content>").parseShareInfo());
		QQShareBean share = feed("<title>T</title><url>http://u</url><extra>x</extra>"
				+ "<comment>C</comment><summary>S</summary><images>http://i</images>").parseQQShareInfo();
		assertEquals("T", share.getTitle());
		assertEquals("http://u", share.getUrl());
		assertEquals("C", share.getComment());
		assertEquals("S", share.getSummary());
		assertEquals("http://i", share.getImages());
	}
}
