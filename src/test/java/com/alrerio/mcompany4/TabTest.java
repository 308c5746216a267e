package com.alrerio.mcompany4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tab screen's bar, and Back twice to quit. */
@RunWith(RobolectricTestRunner.class)
public class TabTest {

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	@Test
	public void servicesAndMoreSwitchTheTabAndHomeLeavesForTheSlideshow() throws Exception {
		TabActivity tabs = AppHost.tabs();
		assertEquals("Channel", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.ControlBar_Services).performClick();
		assertEquals("Services", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.ControlBar_More).performClick();
		assertEquals("More", tabs.getTabHost().getCurrentTabTag());

		tabs.findViewById(R.id.ControlBar_HomePage).performClick();
		assertEquals(MainViewPagerActivity.class.getName(),
				AppHost.nextIntent().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void backTwiceQuitsEveryScreen() throws Exception {
		TabActivity tabs = AppHost.tabs();
		Activity channel = AppHost.startCurrentTab(tabs);
		Activity more = AppHost.tab(tabs, R.id.ControlBar_More);
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(more.getString(R.string.app_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(channel.isFinishing());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(channel.isFinishing());
		assertTrue(more.isFinishing());
	}

	@Test
	public void aClosedScreenLeavesTheScreensThatBackTwiceFinishes() throws Exception {
		ActivityController<MainWebKitActivity> page = Robolectric.buildActivity(
				MainWebKitActivity.class, new Intent().putExtra("url", "http://a.example/?p=1")).setup();
		assertTrue(BaseActivity.activityList.contains(page.get()));
		page.destroy();
		assertFalse(BaseActivity.activityList.contains(page.get()));
	}
}
