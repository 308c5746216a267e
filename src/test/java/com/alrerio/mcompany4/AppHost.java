package com.alrerio.mcompany4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alrerio.common.util.GlobalVariable;

import com.parse.PushService;
import com.tencent.tauth.TencentOpenAPI;

import feedserver.FeedServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The host's part, as a phone does it: a fresh app process with an SD card mounted, the feed
 * stand-in of stubs/ on 127.0.0.1:80, the main looper run while the worker threads answer, and the
 * activities that the app asks for started. Shared by the start (AppLauncher) and the tests.
 */
public class AppHost {
	public static final File SDCARD = new File("target/sdcard");
	public static final File FEED = new File("stubs/feed");
	/**
	 * The device id that the TelephonyManager reports after freshProcess.
	 */
	public static final String IMEI = "358240051111110";
	private static FeedServer feed;

	/** Starts the feed stand-in once for this JVM. */
	public static FeedServer feed() throws Exception {
		// One server for the JVM; binding port 80 needs the right to use a low port. The shutdown
		// hook stops it when the JVM exits.
		if (feed == null) {
			feed = new FeedServer(FEED);
			feed.start(80);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					feed.stop();
				}
			});
		}
		return feed;
	}

	/**
	 * A newly started app process: an empty SD card mounted and the static state as the app's
	 * classes first set it.
	 */
	public static void freshProcess() throws Exception {
		// Children go first in deleteAll, so every run starts with an empty card.
		deleteAll(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		new File(GlobalVariable.SAVE_PATH).mkdirs();
		// Statics outlive a test in the same JVM, so each is set back to the value the app's
		// classes start with.
		GlobalVariable.STYLE = "";
		GlobalVariable.CHECK_UPDATE = true;
		BaseActivity.activityList.clear();
		BaseActivity.FONT_SIZE = 3;
		BaseActivity.BACK_URL = "";
		BaseActivity.isBack = 0;
		BaseActivity.QQ_HEAD = null;
		// first is private and static, hence reflection with a null target.
		Field first = MainTabActivity.class.getDeclaredField("first");
		first.setAccessible(true);
		first.setBoolean(null, false);
		PushService.subscriptions = new LinkedHashMap<String, Class<?>>();
		TencentOpenAPI.shares.clear();
		// Serving FEED again undoes a feedCopy left by an earlier test.
		feed().serve(FEED);
	}

	/** Serves a copy of the sample content, for a test to change; returns the copy's folder. */
	public static File feedCopy() throws Exception {
		final Path copy = Files.createTempDirectory("feed");
		try (Stream<Path> paths = Files.walk(FEED.toPath())) {
			// walk yields a folder before its contents, so createDirectories runs before any copy
			// into it.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = copy.resolve(FEED.toPath().relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		feed().serve(copy.toFile());
		return copy.toFile();
	}

	/**
	 * A host on this machine whose downloads break off midway: each answer has the first bytes of
	 * a longer body; once the app has stored some of them in file, the connection is reset.
	 * Returns its port; dropped[0] turns true at the first reset.
	 */
	public static int dropsMidway(final File file, final boolean[] dropped) throws Exception {
		// Port 0 takes any free port, bound to loopback only.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread host = new Thread() {
			@Override
			public void run() {
				while (true) {
					try (Socket socket = server.accept()) {
						BufferedReader request = new BufferedReader(
								new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
						// The headers end at the first empty line.
						while (!request.readLine().isEmpty()) {
							// the request's headers
						}
						OutputStream out = socket.getOutputStream();
						// The body promises 100000 bytes but sends 4096, so the client keeps
						// waiting for more.
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("ISO-8859-1"));
						out.write(new byte[4096]);
						out.flush();
						// Waits until the app has written to file, so the drop falls midway
						// through a download.
						while (file.length() == 0) {
							Thread.sleep(10);
						}
						// SO_LINGER 0 makes close send a reset instead of a normal end, so the
						// client sees an error, not end of stream.
						socket.setSoLinger(true, 0);
						dropped[0] = true;
					} catch (Exception e) {
						// the next connection
					}
				}
			}
		};
		// Daemon, so this thread does not keep the JVM alive.
		host.setDaemon(true);
		host.start();
		return server.getLocalPort();
	}

	/** Taps the launcher icon and waits until the splash shows its sync's outcome. */
	public static Activity splash() throws Exception {
		final Activity splash = launch();
		final TextView info = (TextView) splash.findViewById(R.id.MainSplashActivity_Info);
		// The info text leaves the check-network message once the sync has an outcome.
		settle(() -> !info.getText().equals(splash.getString(R.string.msg_check_network)));
		return splash;
	}

	/** Taps the launcher icon and runs the splash's sync; returns the activity it opens. */
	public static Activity sync() throws Exception {
		splash();
		// Runs the splash's posts that are delayed up to 3 s.
		pass(Duration.ofSeconds(3));
		return next();
	}

	/** From the launcher to the tab screen: the update dialog cancelled, the drawer pulled open. */
	public static TabActivity tabs() throws Exception {
		return openDrawer(sync());
	}

	/** On the slideshow: the update dialog cancelled, the drawer pulled open to the tab screen. */
	public static TabActivity openDrawer(Activity slideshow) throws Exception {
		// Waits for the update dialog, then taps its cancel button.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
				.performClick();
		((SlidingDrawer) slideshow.findViewById(R.id.slidingdrawer)).open();
		return (TabActivity) next();
	}

	/** Presses a button of the tab screen's bar and starts the tab it shows. */
	public static Activity tab(TabActivity tabs, int button) throws Exception {
		tabs.findViewById(button).performClick();
		return startCurrentTab(tabs);
	}

	/**
	 * Children are deleted first, since File.delete fails on a folder that is not empty.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Taps a page's QQ login and plays the user who signs in; true once the avatar shows. */
	public static boolean signIn(Activity page) throws Exception {
		page.findViewById(R.id.login).performClick();
		// Starts the login screen that the tap asked for.
		next();
		final View head = page.findViewById(R.id.head);
		return settle(() -> head.getVisibility() == View.VISIBLE);
	}

	/** Taps the launcher icon: starts the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the activity of an intent of this app, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, as a started activity goes through them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next intent that the app asked to start, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next activity of this app that the app asked for; null when there is none. */
	public static Activity next() throws Exception {
		Intent intent;
		// Intents for other packages, e.g. a browser or the installer, are dropped until one of
		// this app's is found.
		while ((intent = nextIntent()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName()
					.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				return start(intent);
			}
		}
		return null;
	}

	/** Starts the current tab's content, which Robolectric's TabHost only records. */
	public static Activity startCurrentTab(TabActivity tabs) throws Exception {
		// Robolectric's TabHost only records the tab's intent, so it is started here.
		return start(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Runs the main looper while the worker threads work, until done holds (10 s at most). */
	public static boolean settle(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// idle() runs what the worker threads' handlers posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			// Gives the worker threads time before the next check.
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the given time pass on the main looper, for the app's delayed posts. */
	public static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The texts that a person sees on the screen. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped with all its children; empty texts are skipped too.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
