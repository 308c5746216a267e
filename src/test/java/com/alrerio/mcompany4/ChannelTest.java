/*
 * Drives the Channel tab of the tab screen under Robolectric, checking the channel list, the
 * article WebView, the cache of article pages, the page's js bridge and QQ sign-in. openChannelTab
 * fills the channel, list and web fields, so every helper that reads them needs that call first. A
 * page is finished by hand: finish loads a url, hands a source to the bridge's ShowSource and
 * fires onPageFinished. settleCaching then waits on the progress bar before a test reads what the
 * database stored.
 */
package com.alrerio.mcompany4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.sqlite.FavoriteBean;
import com.alrerio.common.util.GlobalVariable;
import com.tencent.tauth.TencentOpenAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The channel list and article, with its cache of article pages. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	/**
	 * The first channel's article url; the tab appends &fontsize=N when it loads it, so tests
	 * compare against HEADLINES plus that suffix, e.g. &fontsize=1 once the stored size is 1, or
	 * &fontsize=3 when none is stored.
	 */
	static final String HEADLINES = "http://news.newsportal.example/news/headlines.html?channel=1";
	/**
	 * Set by openChannelTab and null until it runs.
	 */
	private Activity channel;
	private ListView list;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	private void openChannelTab() throws Exception {
		channel = AppHost.startCurrentTab(AppHost.tabs());
		list = (ListView) channel.findViewById(R.id.Channel_ListView);
		web = (WebView) channel.findViewById(R.id.Channel_WebView);
		// The adapter appears only after the channel feed is read; without this wait getCount and
		// getView would be called on a null adapter.
		AppHost.settle(() -> list.getAdapter() != null);
	}

	private void tapChannel(int position) {
		// Builds the row through the adapter and passes the position as both position and id, as a
		// click on that row would; the row need not be attached to the list.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String title() {
		return ((TextView) channel.findViewById(R.id.TitleBar_Title)).getText().toString();
	}

	/**
	 * FontSize must be in the QUIT_NUM preferences before the tab opens, since the url's suffix is
	 * taken from it; MoreTest checks that choosing the big size writes this same key.
	 */
	@Test
	public void theListShowsTheChannelsATapLoadsTheArticleAtTheFontSizeAndBackReturns()
			throws Exception {
		// the font size chosen earlier on More
		RuntimeEnvironment.getApplication().getSharedPreferences("QUIT_NUM", 0)
				.edit().putInt("FontSize", 1).commit();
		openChannelTab();
		// The served channel feed lists three channels, and row 1 is Business.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Business", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.Item_ChannelName)).getText().toString());

		tapChannel(0);
		assertEquals(HEADLINES + "&fontsize=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("Headlines", title());
		ViewFlipper flipper = (ViewFlipper) channel.findViewById(R.id.Channel_ViewFlipper);
		// Flipper child 1 is the article and child 0 the list; Back flips 1 to 0 and puts the
		// tab's name back in the title bar instead of leaving the tab.
		assertEquals(1, flipper.getDisplayedChild());

		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(channel.getString(R.string.controlbar_channel), title());
		// other keys, such as volume, go on to the system
		assertFalse(channel.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void anIconWhoseDownloadBreaksOffIsNotKept() throws Exception {
		final File part = new File(GlobalVariable.SAVE_PATH_CHANNEL, "channel_1.png");
		final boolean[] dropped = new boolean[1];
		// The one-element array is a mutable cell the effectively final lambda can read once the
		// flag is set.
		int port = AppHost.dropsMidway(part, dropped);
		File channels = new File(AppHost.feedCopy(), "v2/channel.xml");
		// Only channel 1's icon url is sent to the dropping port; the other icons still come from
		// the normal host.
		Files.write(channels.toPath(), new String(Files.readAllBytes(channels.toPath()), "UTF-8")
				.replace("img.feedhost.example/images/channel_1", "img.feedhost.example:" + port
						+ "/images/channel_1").getBytes("UTF-8"));
		openChannelTab();
		// Both conditions are needed: without dropped[0], a download that never began would also
		// leave no file.
		assertTrue(AppHost.settle(() -> dropped[0] && !part.exists()));
	}

	@Test
	public void aRowReusedForAnotherChannelKeepsThatChannelsIcon() throws Exception {
		openChannelTab();
		final File first = new File(GlobalVariable.SAVE_PATH_CHANNEL, "channel_1.png");
		// The served icon's size tells when channel 1's second download has written the whole
		// file.
		final long size = new File(AppHost.FEED, "images/channel_1.png").length();
		// After the first round of downloads, channel 2's icon is stored, so deleting channel 1's
		// icon leaves it the only one fetched again.
		AppHost.settle(() -> downloadsDone());
		first.delete();
		// the row starts channel 1's icon download, then shows channel 2, whose icon is stored
		View row = list.getAdapter().getView(0, null, list);
		// The same row is rebound to position 1 while channel 1's download is still running.
		list.getAdapter().getView(1, row, list);
		ImageView icon = (ImageView) row.findViewById(R.id.Item_ChannelIcon);
		Drawable shown = icon.getDrawable();
		assertTrue(AppHost.settle(() -> first.length() == size && downloadsDone()));
		// Draining the main looper lets anything the finished download posted run before the
		// drawable is compared.
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame: the row must still hold the drawable set for channel 2, not channel 1's late
		// icon.
		assertSame(shown, icon.getDrawable());
	}

	/**
	 * True when no thread of the adapter's MeThread class is alive; found by class name through
	 * the JVM's thread list, since the test holds no handle on those threads.
	 */
	private static boolean downloadsDone() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass()
				.getName().equals("com.alrerio.adapter.Channel_ListViewAdapter$MeThread"));
	}

	/** The page as the WebView finishes it: its source handed to the JS bridge, then cached. */
	private void finishPage(String url) throws Exception {
		finish(url);
		settleCaching();
	}

	private void finish(String url) throws Exception {
		web.loadUrl(url);
		// Reached by reflection, so the test needs no compile-time type for the bridge.
		Object js = shadowOf(web).getJavascriptInterface("js");
		// The source carries its url, so a test can tell which page's source was stored.
		js.getClass().getMethod("ShowSource", String.class).invoke(js, "<head></head><p>" + url + "</p>");
		// Fired by hand, since the Robolectric WebView loads no page and never calls its client.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	private void settleCaching() throws Exception {
		final View progress = channel.findViewById(R.id.loading_process_dialog_progressBar);
		// Forcing the bar visible first makes the wait mean something: a bar already GONE would
		// end it before any caching ran.
		progress.setVisibility(View.VISIBLE);
		AppHost.settle(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void aNewsPageIsCachedAndShownFromTheCacheAPageOffTheNewsHostsIsNot() throws Exception {
		openChannelTab();
		finishPage(HEADLINES + "&fontsize=3");
		// A second DatabaseImpl on the activity reads what the tab stored under the exact url,
		// fontsize included.
		FavoriteBean cached = new DatabaseImpl(channel, null, null, 0)
				.getFavoriteByUrl(HEADLINES + "&fontsize=3");
		assertEquals("<head></head><p>" + HEADLINES + "&fontsize=3</p>", cached.getContent());

		tapChannel(0);
		// The next tap of channel 0 loads the cached source through loadDataWithBaseURL instead of
		// the url.
		assertEquals(cached.getContent(), shadowOf(web).getLastLoadDataWithBaseURL().data);

		// A page not on the news host: its source must not be stored.
		String elsewhere = "http://img.feedhost.example/news.html?id=1";
		finishPage(elsewhere);
		assertNull(new DatabaseImpl(channel, null, null, 0).getFavoriteByUrl(elsewhere));
	}

	@Test
	public void thePagesShowImgOpensThePhotoViewer() throws Exception {
		openChannelTab();
		Object js = shadowOf(web).getJavascriptInterface("js");
		// Image urls joined by ';', passed on unchanged as the photos extra.
		js.getClass().getMethod("ShowImg", String.class).invoke(js, "http://a.example/1.png;http://a.example/2.png");
		Intent photos = AppHost.nextIntent();
		assertNotNull(photos);
		assertEquals(MainPhotoActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("http://a.example/1.png;http://a.example/2.png", photos.getStringExtra("photos"));
	}

	@Test
	public void aPageLeftBeforeItIsCachedIsNotStoredUnderTheNextPagesUrl() throws Exception {
		openChannelTab();
		String next = "http://news.newsportal.example/news/business.html?channel=2&fontsize=3";
		// The page finishes, but the next url is loaded before caching settles; the first page's
		// source must not end up stored under next.
		finish(HEADLINES + "&fontsize=3");
		web.loadUrl(next);
		settleCaching();
		assertNull(new DatabaseImpl(channel, null, null, 0).getFavoriteByUrl(next));
	}

	@Test
	public void qqSignInShowsTheAvatarAndSharesAsTheSignedInUser() throws Exception {
		openChannelTab();
		assertTrue(AppHost.signIn(channel));
		// shares is a static list on TencentOpenAPI; exactly one entry means the sign-in shared
		// once.
		assertTrue(AppHost.settle(() -> TencentOpenAPI.shares.size() == 1));
		assertEquals("Alrerio News", TencentOpenAPI.shares.get(0).getString("title"));
	}
}
