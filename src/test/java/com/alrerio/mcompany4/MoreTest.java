/*
 * Tests the More tab of the tab screen: the font-size choice and where it is stored, the share
 * text, fetches that fail, and QQ sign-in with the user record it posts to the feed server. setUp
 * starts a fresh process and opens the More tab before each test, so every test begins on that
 * activity.
 */
package com.alrerio.mcompany4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alrerio.common.util.MD5;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;

import feedserver.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The More page, and QQ sign-in from it. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private Activity more;

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcess();
		// The tab is chosen by its control-bar button id.
		more = AppHost.tab(AppHost.tabs(), R.id.ControlBar_More);
	}

	@Test
	public void fontSizeIsStoredShareSendsTheShareTextAndTheDeveloperIsNamed() throws Exception {
		assertEquals(more.getString(R.string.app_developers) + "Alrerio Media",
				((Button) more.findViewById(R.id.More_Name)).getText().toString());

		more.findViewById(R.id.More_FontSet).performClick();
		more.findViewById(R.id.textsize_big).performClick();
		// The big size is 1, kept both in BaseActivity.FONT_SIZE and in the QUIT_NUM preferences,
		// the value ChannelTest sees as &fontsize=1.
		assertEquals(1, BaseActivity.FONT_SIZE);
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("QUIT_NUM", 0)
				.getInt("FontSize", 0));

		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// other keys, such as volume, go on to the system
		assertFalse(more.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		more.findViewById(R.id.More_Share).performClick();
		final Intent[] chooser = new Intent[1];
		// Sharing first fetches the share text, so the chooser is read inside the wait, and the
		// array carries it out of the lambda.
		AppHost.settle(() -> (chooser[0] = AppHost.nextIntent()) != null);
		// The send intent rides inside the chooser's EXTRA_INTENT.
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Read Alrerio News on your phone: http://img.feedhost.example/download/mcompany4_2.0.apk",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void qqSignInPostsTheUserAndShowsTheAvatarInPlaceOfTheButton() throws Exception {
		// The count is taken before the click, so the wait below ends only on a post made after
		// it.
		final int before = AppHost.feed().posts().size();
		more.findViewById(R.id.login).performClick();
		Activity signIn = AppHost.next();
		assertEquals(TAuthView.class, signIn.getClass());
		final View head = more.findViewById(R.id.head);
		// The avatar view becomes visible, and the login button is gone in its place.
		AppHost.settle(() -> head.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, more.findViewById(R.id.login).getVisibility());

		// the share, and the post of the user, as the signed-in user
		assertTrue(AppHost.settle(() -> TencentOpenAPI.shares.size() == 1));
		assertEquals("Alrerio News", TencentOpenAPI.shares.get(0).getString("title"));
		AppHost.settle(() -> AppHost.feed().posts().size() > before);
		List<FeedServer.Post> posts = AppHost.feed().posts();
		// The newest post is taken as the sign-in's.
		FeedServer.Post post = posts.get(posts.size() - 1);
		assertEquals("/v1/user/save_user.xml", post.path);
		Map<String, String> user = post.fields;
		// verify is the MD5 of the leading constant, openid, figureurl, then "11", "1" and
		// "android" in that order; changing the order or any field changes the hash.
		assertEquals(MD5.toMD5("YOUR_VERIFY_SALT" + user.get("openid") + user.get("figureurl")
				+ "11" + "1" + "android"), user.get("verify"));
		assertTrue(user.get("figureurl").startsWith("http://qzapp.qlogo.example/"));
	}

	@Test
	public void shareAndCheckVersionWhoseFetchFailsCloseTheirDialogAndSaySo() throws Exception {
		File feed = AppHost.feedCopy();
		// Deleting both files in the copy makes the share fetch and the version fetch both fail.
		Files.delete(new File(feed, "v2/product/share_mess.xml").toPath());
		Files.delete(new File(feed, "v2/product/baseinfo.xml").toPath());
		final String failed = more.getString(R.string.NetworkExption);
		for (int button : new int[] {R.id.More_Share, R.id.More_CheckVersion}) {
			// Reset so the previous button's toast cannot end this button's wait.
			ShadowToast.reset();
			more.findViewById(button).performClick();
			// The dialog shown by the click is taken at once, so it can be checked as closed after
			// the failure.
			final Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(AppHost.settle(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(progress.isShowing());
		}
	}
}
