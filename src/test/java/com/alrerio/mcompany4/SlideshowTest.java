/*
 * Tests the home slideshow reached by AppHost.sync: one pager page and one dot per item in
 * indeximg.xml, images stored under SAVE_PATH_INDEX, and the tap that opens an item's article in
 * the tab screen. Other tests rewrite a copy of the feed before sync, to cover an empty item list,
 * an image that does not decode and a download cut off midway. One test deletes a stored image to
 * watch the progress text across page changes.
 */
package com.alrerio.mcompany4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerio.common.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The home slideshow, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	@Test
	public void onePageAndDotPerHomeItemTheImageDownloadedAndATapOpensItsArticle() throws Exception {
		final Activity slideshow = AppHost.sync();
		ViewPager pager = (ViewPager) slideshow.findViewById(R.id.MeViewPager);
		// The served indeximg.xml has two items, so there are two pages and two dots.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) slideshow.findViewById(R.id.MeViewGroup)).getChildCount());
		final ImageView image = (ImageView) slideshow.findViewById(R.id.MeImageView);
		AppHost.settle(() -> image.getDrawable() != null);
		// The first item's image is stored as home_1.png.
		assertTrue(new File(GlobalVariable.SAVE_PATH_INDEX, "home_1.png").isFile());

		// the page's tap opens its article once the image is stored: swipe away and back
		pager.setCurrentItem(1);
		ViewGroup dots = (ViewGroup) slideshow.findViewById(R.id.MeViewGroup);
		// Dot 1 gets the radio_sel background while page 1 shows.
		assertEquals(R.drawable.radio_sel,
				shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(0);
		// The current item is back at 0, so the image clicked belongs to the first item.
		image.performClick();
		Intent article = AppHost.nextIntent();
		assertEquals(MainTabActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://news.newsportal.example/news/library.html?id=101",
				article.getStringExtra("url"));
		assertEquals("City opens its new library", article.getStringExtra("title"));

		// the tab screen opens on that article in its Channel tab
		Activity channel = AppHost.startCurrentTab((TabActivity) AppHost.start(article));
		assertEquals("http://news.newsportal.example/news/library.html?id=101&fontsize=3",
				shadowOf((WebView) channel.findViewById(R.id.Channel_WebView)).getLastLoadedUrl());
		assertEquals("City opens its new library",
				((TextView) channel.findViewById(R.id.TitleBar_Title)).getText().toString());
	}

	@Test
	public void noHomeItemsOpensTheTabScreenAtOnce() throws Exception {
		// A reply with status 200 and no items.
		Files.write(new File(AppHost.feedCopy(), "v2/product/indeximg.xml").toPath(),
				"<root><ret>200</ret></root>".getBytes("UTF-8"));
		Activity slideshow = AppHost.sync();
		assertTrue(slideshow.isFinishing());
		Intent tabs = AppHost.nextIntent();
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		// The url extra "channel" opens the tab screen on the channel list, not an article.
		assertEquals("channel", tabs.getStringExtra("url"));
	}

	@Test
	public void anImageThatCannotBeDecodedShowsTheFailure() throws Exception {
		// Bytes that are not an image, so decoding fails after the download.
		Files.write(new File(AppHost.feedCopy(), "images/home_1.png").toPath(),
				"not an image".getBytes("UTF-8"));
		final Activity slideshow = AppHost.sync();
		final TextView progress = (TextView) slideshow.findViewById(R.id.TextView_Progress);
		final String fail = slideshow.getString(R.string.msg_img_loading_fail);
		assertNotNull(progress);
		assertTrue(AppHost.settle(() -> progress.getText().toString().equals(fail)));
	}

	@Test
	public void aDownloadThatBreaksOffShowsTheFailureAndKeepsNoPartOfTheImage() throws Exception {
		File part = new File(GlobalVariable.SAVE_PATH_INDEX, "home_1.png");
		boolean[] dropped = new boolean[1];
		// Every image url on the feed host is sent to the port that drops midway.
		int port = AppHost.dropsMidway(part, dropped);
		File indeximg = new File(AppHost.feedCopy(), "v2/product/indeximg.xml");
		Files.write(indeximg.toPath(), new String(Files.readAllBytes(indeximg.toPath()), "UTF-8")
				.replace("img.feedhost.example/", "img.feedhost.example:" + port + "/")
				.getBytes("UTF-8"));
		final Activity slideshow = AppHost.sync();
		final TextView progress = (TextView) slideshow.findViewById(R.id.TextView_Progress);
		final String fail = slideshow.getString(R.string.NetworkExption1);
		assertTrue(AppHost.settle(() -> dropped[0] && progress.getText().toString().equals(fail)));
		// No partial image is kept after the drop.
		assertFalse(part.exists());
	}

	@Test
	public void aPageLeftWhileItsImageDownloadsGetsItsOwnProgress() throws Exception {
		Activity slideshow = AppHost.sync();
		ViewPager pager = (ViewPager) slideshow.findViewById(R.id.MeViewPager);
		final ImageView image = (ImageView) slideshow.findViewById(R.id.MeImageView);
		AppHost.settle(() -> image.getDrawable() != null);
		final TextView progress = (TextView) slideshow.findViewById(R.id.TextView_Progress);

		// the first page downloads its image again, and the user swipes on at once
		new File(GlobalVariable.SAVE_PATH_INDEX, "home_1.png").delete();
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		// On coming back to the first page, the deleted image is downloaded again and the loading
		// text shows.
		assertEquals(slideshow.getString(R.string.msg_img_loading), progress.getText().toString());
		pager.setCurrentItem(1);
		// The user has left the page again, yet its progress text, found at the start, still
		// climbs to a value starting with 100%, so the download keeps updating that page's own
		// view.
		assertTrue(AppHost.settle(() -> progress.getText().toString().startsWith("100%")));
	}
}
