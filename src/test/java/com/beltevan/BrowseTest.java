/*
 * Drives the browsing screens (SeeAll, Genre, FreeComics, Publisher and PublisherListing) in
 * Robolectric against the test store server. Each test waits for numbered tile views to appear,
 * then checks their text and the intents their clicks start. Cover tiles are looked up by view ids
 * from 1001 in list order, and a first page ends at 1009. The helpers are static because
 * ComicDetailsTest reuses them: answer and onReply swap the store server for one canned reply, and
 * the failure helpers take a list's end through offline, server-down and error-status cases before
 * paging resumes. The store server is started before each test and stopped after it.
 */
package com.beltevan;

import static com.beltevan.TestSupport.find;
import static com.beltevan.TestSupport.popup;
import static com.beltevan.TestSupport.scrollAgain;
import static com.beltevan.TestSupport.scrollToEnd;
import static com.beltevan.TestSupport.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevan.server.StoreServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Browsing: category and genre grids, free comics, publishers and genres. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void stopServer() {
		TestSupport.stopServer();
	}

	/**
	 * Passes TestSupport.waitUntil a condition that holds once the activity has a view with this
	 * id; tests use it to know that a page of tiles has been built.
	 */
	static void waitForView(final Activity a, final int id) {
		TestSupport.waitUntil("view " + id, new TestSupport.Condition() {
			public boolean holds() {
				return a.findViewById(id) != null;
			}
		});
	}

	/** Whether the tile of the cover with this id shows the text. */
	static boolean tileShows(Activity a, int coverId, String text) {
		// Searches the cover's parent rather than the cover itself, since the name, publisher and
		// price texts sit beside the cover in its tile.
		return find((View) a.findViewById(coverId).getParent(), text) != null;
	}

	/**
	 * Sets the network country on Robolectric's telephony shadow. Tests set "in" before expecting
	 * "Rs." prices, and set "" to check a volume outside India.
	 */
	static void setCountry(String iso) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkCountryIso(iso);
	}

	/**
	 * Returns the intent the click started, or null if it started none, taken from the shadow's
	 * queue so the next call sees only later starts.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Stops the store server and answers every request with this reply until the returned server stops. */
	static HttpServer answer(final String reply) throws Exception {
		// Stopping the store server first means that, until the caller starts it again, the
		// handler below is the one answering.
		TestSupport.stopServer();
		// Binds loopback port 80 with the default backlog.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The request body is read and dropped, so every path and method gets the same
				// reply.
				ex.getRequestBody().readAllBytes();
				// The length is counted in UTF-8 bytes, which matches the fixed Content-Length
				// that sendResponseHeaders declares.
				byte[] body = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				// Closing the body stream ends the exchange.
				out.close();
			}
		});
		s.start();
		return s;
	}

	/** A volume whose cover and image are "" (the store sends null), in the keys every grid reads. */
	static final String NO_COVER = "{\"id\":{\"$id\":\"t5\"},\"name\":\"Hero 5\",\"thumbnail\":\"\",\"image\":\"\",\"price\":\"2\","
			+ "\"special_price\":\"-1\",\"publisher\":\"Alpha Comics\",\"genre\":\"Action\",\"volumes\":{\"t5\":\"Hero 5\"}}";

	/** Starts the screen while every request gets this reply, and waits for the tile of this cover. */
	static Activity onReply(String reply, Class<? extends Activity> c, Intent start, int cover) throws Exception {
		// The finally stops the canned server once the tile appears or the wait fails, and the
		// store server is left stopped.
		HttpServer s = answer(reply);
		try {
			Activity a = Robolectric.buildActivity(c, start).setup().get();
			waitForView(a, cover);
			return a;
		} finally {
			s.stop(0);
		}
	}

	/**
	 * Holds once no "Loading..." text remains under mainPageLayout; that is the row these lists
	 * show while a page is being asked for.
	 */
	static void waitForNoLoading(final Activity a) {
		TestSupport.waitUntil("the loading text to go", new TestSupport.Condition() {
			public boolean holds() {
				return find(a.findViewById(R.id.mainPageLayout), "Loading...") == null;
			}
		});
	}

	@Test
	public void categoryGridPagesAndOpensAVolume() throws Exception {
		// Opens category k1's grid, and the reply supplies the heading "New".
		Intent start = new Intent().putExtra("categoryId", "k1").putExtra("urlToHit", 0);
		Activity a = Robolectric.buildActivity(SeeAll.class, start).setup().get();
		waitForView(a, 1009);
		assertEquals("New", ((TextView) a.findViewById(R.id.actionBarHeading)).getText().toString());
		assertTrue(tileShows(a, 1001, "Hero One"));
		assertTrue(tileShows(a, 1001, "Alpha Comics"));
		assertTrue(tileShows(a, 1001, "40 coins"));
		assertTrue(tileShows(a, 1002, "0 coins"));
		// The first page ends at tile 1009, so 1010 can only appear after paging.
		assertNull(a.findViewById(1010));

		// Reaching the end asks for the next page, which brings tiles up to 1017 and removes the
		// loading row.
		scrollToEnd(a);
		waitForView(a, 1017);
		assertTrue(tileShows(a, 1017, "Hero 17"));
		assertNull(find(a.findViewById(R.id.mainPageLayout), "Loading..."));

		// Tapping tile 1011 opens ComicDetails for t11 and finishes the grid.
		Intent details = click(a, 1011);
		assertEquals(ComicDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("t11", details.getStringExtra("id"));
		assertTrue(a.isFinishing());
	}

	/** At the end of the list: offline no page is asked for; with the server down the asked one fails and its loading text goes. */
	static void failsOfflineAndWithTheServerDown(Activity a) {
		// Leaves the store server stopped, so callers must start or replace it before asking for
		// more.
		View page = a.findViewById(R.id.mainPageLayout);
		// While offline, reaching the end starts no request, so no loading row appears.
		setOnline(false);
		scrollToEnd(a);
		assertNull(find(page, "Loading..."));
		setOnline(true);
		// Online with the server stopped, scrollAgain does ask: the loading row appears, and it
		// goes once the request fails.
		TestSupport.stopServer();
		scrollAgain(a);
		assertNotNull(find(page, "Loading..."));
		waitForNoLoading(a);
	}

	/** At the end of the list again, a page the server refuses: its message shows and its loading text goes. */
	static void failsWithAnErrorStatus(Activity a) throws Exception {
		View page = a.findViewById(R.id.mainPageLayout);
		// A reply with status 500 and message "Try later"; the list shows that message in its
		// popup and drops the loading row.
		HttpServer s = answer("{\"status_code\":\"500\",\"message\":\"Try later\",\"response\":null,\"next\":\"9\"}");
		try {
			scrollAgain(a);
			assertNotNull(find(page, "Loading..."));
			assertEquals("Try later", popup(R.id.popupmessage));
			assertNull(find(page, "Loading..."));
		} finally {
			s.stop(0);
		}
	}

	/**
	 * At the end of the list: offline, then with the server down, then once more. Each time the next
	 * end asks again, and the last time the page with this cover arrives. The test started the server
	 * with startServerWith, whose copy is started again.
	 */
	static void pagesAgainAfterOfflineAndAFailure(Activity a, int cover) throws Exception {
		// The server is down after this call. The next line restarts the catalogue that
		// startServerWith built, and assigning it to TestSupport.server makes the field point at
		// the running copy.
		failsOfflineAndWithTheServerDown(a);
		TestSupport.server = StoreServer.start(TestSupport.CHANGED_CATALOGUE);
		scrollAgain(a);
		waitForView(a, cover);
	}

	@Test
	public void categoryGridPricesAndPagingAfterAFailure() throws Exception {
		// Two catalogue edits: volume 4 gets a special price of the text "null", and volume 5 gets
		// an empty price.
		TestSupport.startServerWith("\"special_price\":\"-1\",\"thumbnail\":\"cover/4.png\"",
				"\"special_price\":\"null\",\"thumbnail\":\"cover/4.png\"",
				"\"price\":\"2\",\"special_price\":\"-1\",\"thumbnail\":\"cover/5.png\"",
				"\"price\":\"\",\"special_price\":\"-1\",\"thumbnail\":\"cover/5.png\"");
		Intent start = new Intent().putExtra("categoryId", "k1").putExtra("urlToHit", 0);
		Activity a = Robolectric.buildActivity(SeeAll.class, start).setup().get();
		waitForView(a, 1009);
		// With the special price "null", tile 1004 falls back to its regular price, shown as "8
		// coins".
		assertTrue(tileShows(a, 1004, "8 coins"));
		// Volume 5's empty price still leaves a tile that shows its name.
		assertTrue(tileShows(a, 1005, "Hero 5"));
		pagesAgainAfterOfflineAndAFailure(a, 1017);
		// A one-volume reply with next -1. NO_COVER's price 2 and special price -1 show as "8
		// coins" on a tile whose cover is empty.
		a = onReply("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":{\"alias\":{\"name\":\"New\"},"
				+ "\"children\":[" + NO_COVER + "]}}", SeeAll.class, start, 1001);
		assertTrue(tileShows(a, 1001, "8 coins"));
	}

	@Test
	public void genresListTheirVolumesAndOpenAGenreGrid() throws Exception {
		setCountry("in");
		Activity a = Robolectric.buildActivity(Genre.class).setup().get();
		waitForView(a, 1018);
		View list = a.findViewById(R.id.mainPageLayout);
		assertTrue(find(list, "Action") != null);
		assertTrue(find(list, "Comedy") != null);
		// A volume on offer shows both prices in one text, "Rs.6  Rs.4".
		TextView offer = find((View) a.findViewById(1018).getParent(), "Rs.6  Rs.4");
		// getSpans(0, 4) covers "Rs.6", the old price, which must carry exactly one strikethrough
		// span.
		assertEquals(1, ((Spanned) offer.getText()).getSpans(0, 4, StrikethroughSpan.class).length);
		// Genre rows write "Rs.10" with no space, while the SeeAll grid below writes "Rs. 10".
		assertTrue(tileShows(a, 1001, "Rs.10"));

		Intent details = click(a, 1003);
		assertEquals(ComicDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("t3", details.getStringExtra("id"));

		// View 101 is the genre's see-all link. Its intent is used to build SeeAll, which must
		// list the genre's volumes under the heading "Action".
		Intent seeAll = click(a, 101);
		assertEquals(SeeAll.class.getName(), seeAll.getComponent().getClassName());
		Activity grid = Robolectric.buildActivity(SeeAll.class, seeAll).setup().get();
		waitForView(grid, 1009);
		assertEquals("Action", ((TextView) grid.findViewById(R.id.actionBarHeading)).getText().toString());
		assertTrue(tileShows(grid, 1001, "Rs. 10"));
		assertTrue(tileShows(grid, 1002, "Rs. 0"));

		// Outside India, a volume with no cover and a price that isn't a number.
		setCountry("");
		// Genre's reply is an array of groups, each an alias with its children. Here NO_COVER's
		// price is blanked as well, and only the name is checked.
		a = onReply("{\"status_code\":\"200\",\"message\":\"\",\"response\":[{\"alias\":{\"name\":\"Action\",\"id\":\"g1\"},"
				+ "\"children\":[" + NO_COVER.replace("\"price\":\"2\"", "\"price\":\"\"") + "]}]}", Genre.class, null, 1001);
		assertTrue(tileShows(a, 1001, "Hero 5"));
	}

	@Test
	public void freeComicsListAndOpenAVolume() throws Exception {
		Activity a = Robolectric.buildActivity(FreeComics.class).setup().get();
		waitForView(a, 1009);
		assertEquals("Free Comics", ((TextView) a.findViewById(R.id.actionBarHeading)).getText().toString());
		assertTrue(tileShows(a, 1001, "Hero Two"));
		assertTrue(tileShows(a, 1001, "Rs. 0"));
		// Free tile 1002 opens the details of t3.
		assertEquals("t3", click(a, 1002).getStringExtra("id"));
	}

	@Test
	public void freeComicsShowThePriceWhenTheSpecialPriceIsNullAndNoCoverWhenThereIsNone() throws Exception {
		// Price "0" with special price "null" must still show "Rs. 0" on a tile with an empty
		// thumbnail.
		HttpServer s = answer("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":[{\"id\":{\"$id\":\"t3\"},"
				+ "\"name\":\"Hero Free\",\"thumbnail\":\"\",\"price\":\"0\",\"special_price\":\"null\",\"publisher\":\"Alpha Comics\"}]}");
		try {
			Activity a = Robolectric.buildActivity(FreeComics.class).setup().get();
			waitForView(a, 1001);
			assertTrue(tileShows(a, 1001, "Hero Free"));
			assertTrue(tileShows(a, 1001, "Rs. 0"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void publishersOpenTheirPage() throws Exception {
		Activity a = Robolectric.buildActivity(Publisher.class).setup().get();
		waitForView(a, 1002);
		assertEquals("Publishers", ((TextView) a.findViewById(R.id.actionBarHeading)).getText().toString());
		// Publisher tiles use the same numbering: 1002 is "Beta Press", and 1001 opens
		// PublisherListing for p1.
		assertTrue(tileShows(a, 1002, "Beta Press"));
		Intent page = click(a, 1001);
		assertEquals(PublisherListing.class.getName(), page.getComponent().getClassName());
		assertEquals("p1", page.getStringExtra("pub_id"));
	}

	/** A publisher's page opened within 20 s of the publishers keeps its loader until its own timeout. */
	@Test
	public void aPublishersPageKeepsItsLoaderPastTheFirstOnesTimeout() throws Exception {
		Activity a = Robolectric.buildActivity(Publisher.class).setup().get();
		waitForView(a, 1002);
		Intent page = click(a, 1001);
		// 10 s pass on the main looper before the publisher's page is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		synchronized (TestSupport.server) { // the page's volumes come only after both loaders' timeouts
			Robolectric.buildActivity(PublisherListing.class, page).setup();
			// Right after setup, the latest dialog is the page's own loader.
			Dialog loader = ShadowDialog.getLatestDialog();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the publishers' loader's timeout
			// At 20 s the publishers' loader has timed out, but the page's loader, shown at 10 s,
			// is still up.
			assertTrue(loader.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// At 30 s, 20 s after it was shown, the page's loader times out too.
			assertFalse(loader.isShowing());
		}
	}

	@Test
	public void publishersPageAgainAfterAnOfflineOrFailedScroll() throws Exception {
		Activity a = Robolectric.buildActivity(Publisher.class).setup().get();
		waitForView(a, 1009);
		failsOfflineAndWithTheServerDown(a);
		// The offline attempt also leaves this toast.
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
		failsWithAnErrorStatus(a);
		// Publisher entries use the key "_id". This one-item page with next -1 becomes tile 1010.
		HttpServer s = answer("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":[{\"_id\":{\"$id\":\"p10\"},\"name\":\"Press 10\",\"image\":\"\"}]}");
		try {
			scrollAgain(a);
			waitForView(a, 1010);
			assertTrue(tileShows(a, 1010, "Press 10"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void publisherPageShowsItsAboutVideoAndVolumes() throws Exception {
		setCountry("in");
		Activity a = Robolectric.buildActivity(PublisherListing.class, new Intent().putExtra("pub_id", "p1")).setup().get();
		waitForView(a, 1009);
		View page = a.findViewById(R.id.mainPageLayout);
		// The publisher's name is visible, and its about text is clamped to 4 lines until view 54
		// is tapped.
		assertEquals(View.VISIBLE, find(page, "Alpha Comics").getVisibility());
		assertEquals(4, find(page, "About Alpha.").getMaxLines());
		assertTrue(tileShows(a, 1001, "Rs. 10"));
		assertTrue(tileShows(a, 1002, "Rs. 0"));

		click(a, 54);
		// After the tap the limit is 900 lines and a "Read less" link shows.
		assertEquals(900, find(page, "About Alpha.").getMaxLines());
		assertTrue(find(page, "Read less") != null);

		// View 49 is the trailer button, which opens PlayVideo with the video's URL.
		Intent video = click(a, 49);
		assertEquals(PlayVideo.class.getName(), video.getComponent().getClassName());
		assertEquals("http://comicshop.example/media/video/trailer.mkv", video.getStringExtra("url"));
		assertEquals("t2", click(a, 1002).getStringExtra("id"));
	}

	@Test
	public void publisherPageShowsVolumesWithNoCoverOrAPriceThatIsNotANumber() throws Exception {
		// Three edge cases, each of which must still get a tile: t1 with an empty thumbnail, t2
		// whose special price "soon" is not a number, and t3 with an empty price.
		HttpServer s = answer("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":{\"alias\":{\"name\":\"Alpha Comics\","
				+ "\"banner\":\"\",\"video\":\"\",\"about\":\"About Alpha.\"},\"children\":["
				+ "{\"id\":{\"$id\":\"t1\"},\"name\":\"Hero One\",\"thumbnail\":\"\",\"price\":\"10\",\"special_price\":\"-1\"},"
				+ "{\"id\":{\"$id\":\"t2\"},\"name\":\"Hero Two\",\"thumbnail\":\"cover/2.png\",\"price\":\"5\",\"special_price\":\"soon\"},"
				+ "{\"id\":{\"$id\":\"t3\"},\"name\":\"Hero Free\",\"thumbnail\":\"cover/3.png\",\"price\":\"\",\"special_price\":\"-1\"}]}}");
		try {
			Activity a = Robolectric.buildActivity(PublisherListing.class, new Intent().putExtra("pub_id", "p1")).setup().get();
			waitForView(a, 1003);
			// t1's price 10 with special price -1 shows as "40 coins".
			assertTrue(tileShows(a, 1001, "40 coins"));
			assertTrue(tileShows(a, 1002, "Hero Two"));
			assertTrue(tileShows(a, 1003, "Hero Free"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void publisherPagePagesAgainAfterAnOfflineOrFailedScroll() throws Exception {
		Activity a = Robolectric.buildActivity(PublisherListing.class, new Intent().putExtra("pub_id", "p1")).setup().get();
		waitForView(a, 1009);
		failsOfflineAndWithTheServerDown(a);
		failsWithAnErrorStatus(a);
		// This page resumes with the plain store server, whose next page starts at tile 1010.
		TestSupport.startServer();
		scrollAgain(a);
		waitForView(a, 1010);
		assertTrue(tileShows(a, 1010, "Hero 10"));
	}

	@Test
	public void theEndOfAListAsksForNoMorePages() throws Exception {
		Activity a = Robolectric.buildActivity(Publisher.class).setup().get();
		waitForView(a, 1009);
		scrollToEnd(a);
		// The first scroll loads the last page, which ends at tile 1010.
		waitForView(a, 1010);
		ViewGroup page = (ViewGroup) a.findViewById(R.id.mainPageLayout);
		int shown = page.getChildCount();
		// A second scroll must add nothing. The sleep and the main-looper idle give any started
		// request time to add rows, so an unchanged child count means nothing was asked for.
		scrollToEnd(a);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, page.getChildCount());
		assertNull(find(page, "Loading..."));
		// The publisher list's stored next-page marker is "-1" once the last page has come.
		assertEquals("-1", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("nextpublisherseeall", ""));
	}
}
