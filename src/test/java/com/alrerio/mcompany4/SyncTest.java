package com.alrerio.mcompany4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.ChannelBean;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;
import com.parse.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Start and sync, with push registration, and the sync's rules. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
	}

	private DatabaseImpl db() {
		return new DatabaseImpl(app, null, null, 0);
	}

	private static String titles(List<HashMap<String, Object>> list) {
		StringBuilder titles = new StringBuilder();
		for (HashMap<String, Object> item : list) {
			titles.append(item.get("ITEM_TITLE")).append(';');
		}
		return titles.toString();
	}

	@Test
	public void firstRunStoresTheFeedSubscribesAndOpensTheSlideshowAfterTheDelay() throws Exception {
		Activity splash = AppHost.launch();
		assertEquals(app.getString(R.string.msg_check_network),
				((TextView) splash.findViewById(R.id.MainSplashActivity_Info)).getText().toString());
		AppHost.settle(() -> GlobalVariable.STYLE.length() > 0);
		AppHost.pass(Duration.ofMillis(2900));
		assertNull(AppHost.nextIntent());
		AppHost.pass(Duration.ofMillis(100));

		assertEquals(MainViewPagerActivity.class.getName(),
				AppHost.nextIntent().getComponent().getClassName());
		assertEquals("gray", GlobalVariable.STYLE);
		assertEquals(MainSplashActivity.class, PushService.subscriptions.get("alrerio"));
		assertEquals("Alrerio Media", db().getBaseInfo().getBussname());
		assertEquals("Headlines;Business;Photos;", titles(db().getChannelList()));
		assertEquals("City opens its new library;Spring in the park;", titles(db().getHomeList()));
		assertEquals(6, db().getServicesList().size());
	}

	@Test
	public void aFailingPushRegistrationDoesNotStopTheSync() throws Exception {
		PushService.subscriptions = Collections.emptyMap();
		assertEquals(MainViewPagerActivity.class, AppHost.sync().getClass());
		assertEquals(3, db().getChannelList().size());
	}

	/** A later run: base info stored at the given data version, one old channel. */
	private void storeEarlierRun(String dataVersion) {
		app.getSharedPreferences("QUIT_NUM", 0).edit().putBoolean("IS_FIRST_APP", false).commit();
		BaseInfoBean info = new BaseInfoBean();
		info.setDataVersion(dataVersion);
		info.setProVersion("1.0");
		info.setStyle("red");
		db().addToBaseInfo(info);
		ChannelBean old = new ChannelBean();
		old.setTitle("Old");
		db().addToChannel(Arrays.asList(old));
	}

	@Test
	public void anEqualDataVersionKeepsTheStoredChannelsAHigherOneReplacesThem() throws Exception {
		storeEarlierRun("1");
		AppHost.sync();
		assertEquals("Old;", titles(db().getChannelList()));

		AppHost.freshProcess();
		storeEarlierRun("0");
		AppHost.sync();
		assertEquals("Headlines;Business;Photos;", titles(db().getChannelList()));
		assertEquals("1", db().getBaseInfo().getDataVersion());
	}

	private void offline() {
		for (NetworkInfo network : ((ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	@Test
	public void offlineWithStoredDataGoesOnWithTheStoredStyle() throws Exception {
		storeEarlierRun("1");
		offline();
		assertEquals(MainViewPagerActivity.class, AppHost.sync().getClass());
		assertEquals(app.getString(R.string.NetworkExption2), ShadowToast.getTextOfLatestToast());
		assertEquals("red", GlobalVariable.STYLE);
	}

	@Test
	public void aFeedFileThatTheServerLacksShowsTheErrorAndOpensNothing() throws Exception {
		Files.delete(new File(AppHost.feedCopy(), "v2/service/index_android.xml").toPath());
		Activity splash = AppHost.splash();
		TextView info = (TextView) splash.findViewById(R.id.MainSplashActivity_Info);
		AppHost.pass(Duration.ofSeconds(5));
		assertEquals(app.getString(R.string.msg_exceptipn), info.getText().toString());
		assertNull(AppHost.nextIntent());

		// the next launch, with the file served again, syncs all again
		AppHost.feed().serve(AppHost.FEED);
		AppHost.sync();
		assertEquals(6, db().getServicesList().size());
	}

	@Test
	public void aScreenThatTheProcessIsRestartedIntoLoadsTheStoredStyle() throws Exception {
		storeEarlierRun("1");
		AppHost.start(new Intent(app, MainViewPagerActivity.class));
		assertEquals("red", GlobalVariable.STYLE);
	}

	@Test
	public void aStyleOutsideGrayWhiteAndRedBecomesGray() throws Exception {
		File baseinfo = new File(AppHost.feedCopy(), "v2/product/baseinfo.xml");
		Files.write(baseinfo.toPath(), new String(Files.readAllBytes(baseinfo.toPath()), "UTF-8")
				.replace("<style>gray</style>", "<style>blue</style>").getBytes("UTF-8"));
		AppHost.sync();
		assertEquals("gray", GlobalVariable.STYLE);

		// a later run offline goes on with the style stored, which the tab screen takes for gray
		offline();
		assertNotNull(AppHost.openDrawer(AppHost.sync()).findViewById(R.id.main_radio));
		assertEquals("gray", GlobalVariable.STYLE);
	}
}
