package com.alrerio.mcompany4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.sqlite.FavoriteBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6, the channel list and article, with its cache of article pages. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	static final String HEADLINES = "http://news.newsportal.example/news/headlines.html?channel=1";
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
		AppHost.settle(() -> list.getAdapter() != null);
	}

	private void tapChannel(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String title() {
		return ((TextView) channel.findViewById(R.id.TitleBar_Title)).getText().toString();
	}

	@Test
	public void theListShowsTheChannelsATapLoadsTheArticleAtTheFontSizeAndBackReturns()
			throws Exception {
		// the font size chosen earlier on More
		RuntimeEnvironment.getApplication().getSharedPreferences("QUIT_NUM", 0)
				.edit().putInt("FontSize", 1).commit();
		openChannelTab();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Business", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.Item_ChannelName)).getText().toString());

		tapChannel(0);
		assertEquals(HEADLINES + "&fontsize=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("Headlines", title());
		ViewFlipper flipper = (ViewFlipper) channel.findViewById(R.id.Channel_ViewFlipper);
		assertEquals(1, flipper.getDisplayedChild());

		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(channel.getString(R.string.controlbar_channel), title());
	}

	/** The page as the WebView finishes it: its source handed to the JS bridge, then cached. */
	private void finishPage(String url) throws Exception {
		web.loadUrl(url);
		Object js = shadowOf(web).getJavascriptInterface("js");
		js.getClass().getMethod("ShowSource", String.class).invoke(js, "<head></head><p>" + url + "</p>");
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		final View progress = channel.findViewById(R.id.loading_process_dialog_progressBar);
		progress.setVisibility(View.VISIBLE);
		AppHost.settle(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void aNewsPageIsCachedAndShownFromTheCacheAPageOffTheNewsHostsIsNot() throws Exception {
		openChannelTab();
		finishPage(HEADLINES + "&fontsize=3");
		FavoriteBean cached = new DatabaseImpl(channel, null, null, 0)
				.getFavoriteByUrl(HEADLINES + "&fontsize=3");
		assertEquals("<head></head><p>" + HEADLINES + "&fontsize=3</p>", cached.getContent());

		tapChannel(0);
		assertEquals(cached.getContent(), shadowOf(web).getLastLoadDataWithBaseURL().data);

		String elsewhere = "http://img.feedhost.example/news.html?id=1";
		finishPage(elsewhere);
		assertNull(new DatabaseImpl(channel, null, null, 0).getFavoriteByUrl(elsewhere));
	}

	@Test
	public void thePagesShowImgOpensThePhotoViewer() throws Exception {
		openChannelTab();
		Object js = shadowOf(web).getJavascriptInterface("js");
		js.getClass().getMethod("ShowImg", String.class).invoke(js, "http://a.example/1.png;http://a.example/2.png");
		Intent photos = AppHost.nextIntent();
		assertNotNull(photos);
		assertEquals(MainPhotoActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("http://a.example/1.png;http://a.example/2.png", photos.getStringExtra("photos"));
	}
}
