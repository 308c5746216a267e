package com.alrerio.mcompany4;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.alrerio.common.util.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric, its host, as a phone would, from the launcher icon to
 * the tab screen, printing each screen's texts and writing its screenshot under target/screens.
 * Graphics are native (robolectric.properties). Run by name (README); surefire's default test
 * names leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	/**
	 * Numbers the screenshots in the order taken, so the "%02d" prefix sorts the files in the
	 * order the screens appeared.
	 */
	private int shots = 0;

	@Test
	public void start() throws Exception {
		AppHost.freshProcess();
		Activity splash = AppHost.splash();
		show("splash", splash.getWindow().getDecorView());
		AppHost.pass(Duration.ofSeconds(3));

		Activity home = AppHost.next();
		// Only the slideshow path has an update dialog to pass before the tab screen.
		if (home instanceof MainViewPagerActivity) {
			final Activity slideshow = home;
			// Waits for the image progress to hide and the dialog to appear, so one screenshot
			// shows the loaded slideshow and the next shows the dialog.
			AppHost.settle(() -> !slideshow.findViewById(R.id.TextView_Progress).isShown()
					&& ShadowDialog.getLatestDialog() != null);
			show("home slideshow", slideshow.getWindow().getDecorView());
			Dialog update = ShadowDialog.getLatestDialog();
			show("update dialog", update.getWindow().getDecorView());
			// the person cancels the update and pulls the drawer open
			home = AppHost.openDrawer(slideshow);
		}
		show("tab screen", home.getWindow().getDecorView());
		final Activity channel = AppHost.startCurrentTab((TabActivity) home);
		final ListView list = (ListView) channel.findViewById(R.id.Channel_ListView);
		AppHost.settle(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// the channel icons download into SAVE_PATH_CHANNEL
		AppHost.settle(() -> new File(GlobalVariable.SAVE_PATH_CHANNEL, "channel_3.png").exists()
				&& ShadowLooper.shadowMainLooper().isIdle());
		show("tab screen: " + channel.getClass().getSimpleName(), channel.getWindow().getDecorView());
	}

	private void show(String name, View root) throws Exception {
		// Measures and lays the tree out at its current size, so the texts and drawing reflect
		// views changed since the last layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("== " + name + " ==");
		for (String text : AppHost.texts(root)) {
			System.out.println("   " + text);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// Runs of other characters become one underscore: the fourth shot, "tab screen", is
		// written as "04-tab_screen.png".
		File file = new File(dir, String.format("%02d-%s.png", ++shots,
				name.replaceAll("[^A-Za-z0-9]+", "_")));
		// Bitmap.createBitmap throws on a zero width or height, so a view never laid out still
		// gets a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file);
	}
}
