/*
 * Tests the Services tab, whose services come from the served index_android.xml. Each service's
 * view takes its icon's id, so tap finds a service by its icon. Telephone, website, email,
 * microblog and map give intents or dialogs that are checked here, and online contact and map open
 * a WebView page whose url gets the font-size suffix. Some tests rewrite a copy of the feed before
 * open(), so the tab reads the changed values.
 */
package com.alrerio.mcompany4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.tauth.TencentOpenAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The services drawn by mode, and the web page that online contact opens. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Activity services;

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	/** From the launcher to the Services tab. */
	private void open() throws Exception {
		services = AppHost.tab(AppHost.tabs(), R.id.ControlBar_Services);
	}

	/** The service drawn as that icon (its view takes the icon's id). */
	private void tap(int icon) {
		// findViewById returns null when no service in the feed has that icon, and performClick
		// then throws a NullPointerException.
		services.findViewById(icon).performClick();
	}

	@Test
	public void telephoneDialsFromItsDialogWebsiteBrowsesAndEmailSends() throws Exception {
		open();
		// The label under the service that sits third.
		assertEquals("Telephone", ((TextView) services.findViewById(R.id.three_txt)).getText().toString());
		tap(R.drawable.icon_tel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup numbers = (ViewGroup) dialog.findViewById(R.id.dialog_center);
		// Child 0 of the dialog's list is the hotline row.
		TextView hotline = (TextView) numbers.getChildAt(0);
		assertEquals("Hotline", hotline.getText().toString());
		hotline.performClick();
		Intent call = AppHost.nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		tap(R.drawable.icon_website);
		Intent browse = AppHost.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.alrerio.example", browse.getDataString());

		tap(R.drawable.icon_email);
		Intent chooser = AppHost.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"service@alrerio.example"},
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void onlineContactOpensTheWebPageAtTheFontSizeAndBackCloses() throws Exception {
		open();
		tap(R.drawable.icon_onlincontact);
		Activity page = AppHost.next();
		assertEquals("Online contact",
				((TextView) page.findViewById(R.id.TitleBar_Title)).getText().toString());
		// With no stored font size the page url gets &fontsize=3.
		assertEquals("http://news.newsportal.example/contact.html?from=app&fontsize=3",
				shadowOf((WebView) page.findViewById(R.id.WebKit)).getLastLoadedUrl());
		// other keys, such as volume, go on to the system
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back finishes the page instead of going back in the WebView.
		assertTrue(page.isFinishing());
	}

	@Test
	public void mapWithSeveralPlacesListsThemAndOpensTheMapOfTheOneTapped() throws Exception {
		File feed = new File(AppHost.feedCopy(), "v2/service/index_android.xml");
		// Two places joined by ';' replace the single coordinate pair.
		Files.write(feed.toPath(), new String(Files.readAllBytes(feed.toPath()), "UTF-8")
				.replace("<val>39.9042,116.4074</val>", "<val>31.2304,121.4737;39.9042,116.4074</val>")
				.getBytes("UTF-8"));
		open();
		tap(R.drawable.icon_map);
		ViewGroup places = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center);
		// One text per place, in feed order.
		assertEquals(Arrays.asList("31.2304,121.4737", "39.9042,116.4074"), AppHost.texts(places));
		// Child 2 is clicked only once it has a height; it opens the map of the second place,
		// 39.9042,116.4074.
		assertTrue(AppHost.settle(() -> places.getChildAt(2).getHeight() > 0));
		places.getChildAt(2).performClick();
		Activity map = AppHost.next();
		assertEquals(MainWebKitActivity.class, map.getClass());
		// The map url also gets the font-size suffix, &fontsize=3.
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=39.9042,116.4074&fontsize=3",
				shadowOf((WebView) map.findViewById(R.id.WebKit)).getLastLoadedUrl());
	}

	@Test
	public void websiteAndMicroblogAddressesWithASecureSchemeKeepIt() throws Exception {
		File feed = new File(AppHost.feedCopy(), "v2/service/index_android.xml");
		Files.write(feed.toPath(), new String(Files.readAllBytes(feed.toPath()), "UTF-8")
				.replace("<val>www.alrerio.example</val>", "<val>https://www.alrerio.example</val>")
				.replace("Tencent,http://", "Tencent,https://").getBytes("UTF-8"));
		open();
		tap(R.drawable.icon_website);
		assertEquals("https://www.alrerio.example", AppHost.nextIntent().getDataString());
		tap(R.drawable.icon_microblog);
		ViewGroup links = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center);
		// Child 2 of the microblog dialog is the Tencent link.
		links.getChildAt(2).performClick();
		assertEquals("https://t.qq.example/alrerio", AppHost.nextIntent().getDataString());
	}

	@Test
	public void qqSignInShowsTheAvatarAndSharesAsTheSignedInUser() throws Exception {
		open();
		assertTrue(AppHost.signIn(services));
		assertTrue(AppHost.settle(() -> TencentOpenAPI.shares.size() == 1));
		assertEquals("Alrerio News", TencentOpenAPI.shares.get(0).getString("title"));
	}
}
