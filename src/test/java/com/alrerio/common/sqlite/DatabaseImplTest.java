/*
 * Checks the SQLite store against Robolectric's application. Each call uses a new DatabaseImpl,
 * and the last test also reuses one.
 */
package com.alrerio.common.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The SQLite store that the sync fills and the screens read. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseImplTest {

	/** One DatabaseImpl a call, as the app uses them: each closes the database after use. */
	private Database db() {
		return new DatabaseImpl(RuntimeEnvironment.getApplication(), null, null, 0);
	}

	/**
	 * These helpers set only the fields a test looks at; the rest stay null.
	 */
	private static ChannelBean channel(String title) {
		ChannelBean bean = new ChannelBean();
		bean.setTitle(title);
		return bean;
	}

	private static ServicesBean service(String title) {
		ServicesBean bean = new ServicesBean();
		bean.setTitle(title);
		return bean;
	}

	private static HomeBean home(String title, String img) {
		HomeBean bean = new HomeBean();
		bean.setTitle(title);
		bean.setImg(img);
		return bean;
	}

	@Test
	public void theListSettersReplaceRatherThanAppend() {
		// Two channels and then one leave a single row, "c", because each list call replaces the
		// table's contents.
		db().addToChannel(Arrays.asList(channel("a"), channel("b")));
		db().addToChannel(Arrays.asList(channel("c")));
		assertEquals(1, db().getChannelList().size());
		// List rows are maps, and the title is under the key "ITEM_TITLE".
		assertEquals("c", db().getChannelList().get(0).get("ITEM_TITLE"));

		db().addToServices(Arrays.asList(service("a"), service("b")));
		db().addToServices(Arrays.asList(service("c")));
		assertEquals(1, db().getServicesList().size());

		db().addToHome(Arrays.asList(home("a", "http://x/a.png"), home("b", "http://x/b.png")));
		db().addToHome(Arrays.asList(home("c", "http://x/c.png")));
		assertEquals(1, db().getHomeList().size());
	}

	@Test
	public void homeItemsWithoutAnImageAreSkipped() {
		// Of "", a url and null, only "b" is stored and the call returns true. A list with no
		// image returns false and still empties the table, which leaves 0 rows.
		assertTrue(db().addToHome(Arrays.asList(home("a", ""), home("b", "http://x/b.png"),
				home("c", null))));
		assertEquals(1, db().getHomeList().size());
		assertEquals("b", db().getHomeList().get(0).get("ITEM_TITLE"));
		assertFalse(db().addToHome(Arrays.asList(home("d", ""))));
		assertEquals(0, db().getHomeList().size());
	}

	@Test
	public void favoritesAreFoundAndRemovedByUrlAndById() {
		FavoriteBean page = new FavoriteBean();
		page.setUrl("http://news/1");
		page.setContent("<p>one</p>");
		assertTrue(db().addToFavorite(page));
		assertEquals("<p>one</p>", db().getFavoriteByUrl("http://news/1").getContent());
		// An unknown url gives null.
		assertNull(db().getFavoriteByUrl("http://news/2"));

		assertTrue(db().removeFromFavorite("http://news/1"));
		assertNull(db().getFavoriteByUrl("http://news/1"));
		// Removing a url a second time returns false.
		assertFalse(db().removeFromFavorite("http://news/1"));

		db().addToFavorite(page);
		// the first row of an empty table gets id 1
		assertTrue(db().removeFromFavorite(1));
		assertNull(db().getFavoriteByUrl("http://news/1"));
	}

	@Test
	public void oneDatabaseImplServesMoreThanOneCall() {
		// One instance is used for two calls, so a call must leave it usable.
		Database db = db();
		db.addToChannel(Arrays.asList(channel("a")));
		assertEquals(1, db.getChannelList().size());
	}
}
