package com.alrerio.mcompany4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;

import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The update check and download, and More's check when there is no newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	@Test
	public void aNewerVersionOffersTheApkAndDownloadHandsItToTheInstaller() throws Exception {
		Activity slideshow = AppHost.sync();
		AppHost.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(slideshow.getString(R.string.dialog_update_content),
				org.robolectric.Shadows.shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		final File apk = new File(GlobalVariable.SAVE_PATH, "mcompany4_2.0.apk");
		AppHost.settle(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertArrayEquals(Files.readAllBytes(new File(AppHost.FEED, "download/mcompany4_2.0.apk")
				.toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = AppHost.nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void moreWithNoNewerVersionShowsNoUpdate() throws Exception {
		TabActivity tabs = AppHost.tabs();
		BaseInfoBean stored = new DatabaseImpl(tabs, null, null, 0).getBaseInfo();
		stored.setProVersion("2.0");
		new DatabaseImpl(tabs, null, null, 0).addToBaseInfo(stored);
		Activity more = AppHost.tab(tabs, R.id.ControlBar_More);
		more.findViewById(R.id.More_CheckVersion).performClick();
		AppHost.settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_sure) != null);
		Dialog noUpdate = ShadowDialog.getLatestDialog();
		assertTrue(noUpdate.isShowing());
		noUpdate.findViewById(R.id.dialog_update_sure).performClick();
		assertTrue(!noUpdate.isShowing());
	}
}
