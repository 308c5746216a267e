/*
 * Opens the photo viewer the way an article does, by calling ShowImg on the Channel WebView's js
 * bridge with two image urls joined by ';'. The test then pages to the second photo, waits for it
 * to load and saves it. The saved file must match the served image byte for byte.
 */
package com.alrerio.mcompany4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.alrerio.common.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The photo viewer that an article's ShowImg opens. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	@Test
	public void theArticlesPhotosArePagesAndSaveWritesTheShownOne() throws Exception {
		Activity channel = AppHost.startCurrentTab(AppHost.tabs());
		Object js = shadowOf((WebView) channel.findViewById(R.id.Channel_WebView))
				.getJavascriptInterface("js");
		js.getClass().getMethod("ShowImg", String.class).invoke(js,
				"http://img.feedhost.example/images/photo_1.png;http://img.feedhost.example/images/photo_2.png");
		final Activity photos = AppHost.next();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.MeViewPager);
		// Two urls joined by ';' give two pages.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// The progress text of the second page goes GONE once its image is loaded, so Save is
		// pressed with an image shown.
		final View progress = pager.getChildAt(1).findViewById(R.id.TextView_Progress);
		AppHost.settle(() -> progress.getVisibility() == View.GONE);

		photos.findViewById(R.id.TitleBar_Save).performClick();
		assertEquals(photos.getString(R.string.msg_img_save_success), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(AppHost.FEED, "images/photo_2.png").toPath()),
				Files.readAllBytes(new File(GlobalVariable.SAVE_PATH_PHOTO, "photo_2.png").toPath()));
	}
}
