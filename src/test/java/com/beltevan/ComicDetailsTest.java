/*
 * Opens ComicDetails for the store server's volumes and checks what it shows and starts. It covers
 * price buttons, previews, tags and the trailer, reviews with paging, related and similar volumes
 * with their see-all grid, and getting or buying as a logged-out, poor or owning user. open builds
 * the screen and waits for view 50, the main action button. started takes the next started intent
 * and checks its class, so successive calls check the starts in order. The tests reuse
 * BrowseTest's canned-reply and paging helpers, and some first rebuild the catalogue with
 * startServerWith.
 */
package com.beltevan;

import static com.beltevan.BrowseTest.NO_COVER;
import static com.beltevan.BrowseTest.answer;
import static com.beltevan.BrowseTest.onReply;
import static com.beltevan.BrowseTest.pagesAgainAfterOfflineAndAFailure;
import static com.beltevan.BrowseTest.tileShows;
import static com.beltevan.BrowseTest.waitForView;
import static com.beltevan.TestSupport.find;
import static com.beltevan.TestSupport.popup;
import static com.beltevan.TestSupport.scrollAgain;
import static com.beltevan.TestSupport.scrollToEnd;
import static com.beltevan.TestSupport.text;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** A volume's details page, its reviews, related volumes and getting or buying it. */
@RunWith(RobolectricTestRunner.class)
public class ComicDetailsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.grantPermissions();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	static ComicDetails open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ComicDetails.class).putExtra("id", id);
		final ComicDetails a = Robolectric.buildActivity(ComicDetails.class, i).setup().get();
		TestSupport.waitUntil("the details of " + id, new TestSupport.Condition() {
			// View 50 is the main button, whose text the tests read as "Buy", "Get It" or "View".
			public boolean holds() { return a.findViewById(50) != null; }
		});
		return a;
	}

	static Intent started(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two calls see two
		// different starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static int countTexts(View v, String prefix) {
		// A TextView counts once if its text starts with the prefix, so an empty prefix would
		// count every TextView.
		if (v instanceof TextView) return ((TextView) v).getText().toString().startsWith(prefix) ? 1 : 0;
		int n = 0;
		if (v instanceof ViewGroup) {
			// Sums the counts of all children recursively; views that are neither kind count 0.
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) n += countTexts(((ViewGroup) v).getChildAt(k), prefix);
		}
		return n;
	}

	@Test
	public void detailsShowVolumeWithPreviewsTagsAndTrailer() throws Exception {
		ComicDetails a = open("t1");
		assertEquals("Hero One", text(a, R.id.actionBarHeading));
		assertEquals("Buy", text(a, 50));
		// 50 is the whole volume's button, and 2001 and 2002 are per-comic buttons. There is no
		// 2003 because t1 has two comics.
		assertEquals("Buy", text(a, 2001));
		assertEquals("Buy", text(a, 2002));
		assertNull(a.findViewById(2003));
		assertEquals(1, countTexts(a.detailLayout, "Hero One #1"));
		assertEquals(2, ComicDetails.previewImages.length);

		// Preview 3001 opens PrevieImages at index 1, and the static previewImages holds both
		// covers.
		a.findViewById(3001).performClick();
		assertEquals(1, started(a, PrevieImages.class).getIntExtra("previewimagenumber", -1));
		assertTrue(ComicDetails.previewImages[1].endsWith("cover/2.png"));
		find(a.detailLayout, "hero").performClick();
		assertEquals("hero", started(a, SearchTag.class).getStringExtra("searchtag"));
		// c1's own tag joins the volume's
		assertNotNull(find(a.detailLayout, "origin"));
		assertEquals(View.VISIBLE, a.findViewById(49).getVisibility());
		a.findViewById(49).performClick();
		assertTrue(started(a, PlayVideo.class).getStringExtra("url").endsWith("video/trailer.mkv"));
	}

	@Test
	public void aVolumeAndItsRelatedVolumesWithNoPictures() throws Exception {
		// The store's own reply for t1, with every banner, thumbnail and image "".
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"http://comicshop.example/frontend/webservice/pages/volume").openConnection();
		// Fetched while the store server still runs, so the reply is the store's own for t1.
		conn.setDoOutput(true);
		conn.getOutputStream().write("id=t1".getBytes("UTF-8"));
		// The regex keeps each key through $1 and empties its value.
		String details = IOUtils.toString(conn.getInputStream(), "UTF-8")
				.replaceAll("\"(banner|thumbnail|image)\":\"[^\"]*\"", "\"$1\":\"\"");
		HttpServer s = answer(details);
		final ComicDetails a;
		try {
			a = open("t1");
		} finally {
			s.stop(0);
		}
		assertEquals("Hero One", text(a, R.id.actionBarHeading));
		assertEquals("Buy", text(a, 2002));
		// The related and similar requests both get this same one-volume reply, so "Hero 5"
		// appears twice.
		s = answer("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":[{\"children\":[" + NO_COVER + "]}]}");
		try {
			a.findViewById(53).performClick();
			TestSupport.waitUntil("related and similar volumes", new TestSupport.Condition() {
				public boolean holds() { return countTexts(a.relatedLayout, "Hero 5") == 2; }
			});
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void aSpecialPriceOfNullShowsTheRegularPrice() throws Exception {
		// The store's JSON null reads as the text "null": the related volumes priced 2 have that special price.
		TestSupport.startServerWith("\"price\":\"2\",\"special_price\":\"-1\"", "\"price\":\"2\",\"special_price\":\"null\"");
		final ComicDetails a = open("t1");
		a.findViewById(53).performClick();
		TestSupport.waitUntil("related and similar volumes", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(502) != null; }
		});
		// Each such tile falls back to its price of 2, shown as "8 coins".
		assertEquals(2 * 6, countTexts(a.relatedLayout, "8 coins"));
	}

	@Test
	public void reviewsPageByPage() throws Exception {
		final ComicDetails a = open("t1");
		// View 52 opens the reviews, whose first page shows 9 of the 11.
		a.findViewById(52).performClick();
		TestSupport.waitUntil("the first reviews", new TestSupport.Condition() {
			public boolean holds() { return countTexts(a.reviewLayout, "Fan ") > 0; }
		});
		assertEquals(9, countTexts(a.reviewLayout, "Fan "));
		assertEquals(1, countTexts(a.reviewLayout, "11 total"));
		// Offline, then with the server down: each time the next end asks again.
		TestSupport.setOnline(false);
		scrollToEnd(a);
		TestSupport.setOnline(true);
		TestSupport.stopServer();
		scrollAgain(a);
		// The loading row still appears under mainPageLayout, not under reviewLayout.
		assertNotNull(find(a.findViewById(R.id.mainPageLayout), "Loading..."));
		BrowseTest.waitForNoLoading(a);
		// With the server back, the next end brings the last two reviews, making 11.
		TestSupport.startServer();
		scrollAgain(a);
		TestSupport.waitUntil("the second reviews page", new TestSupport.Condition() {
			public boolean holds() { return countTexts(a.reviewLayout, "Fan ") == 11; }
		});
	}

	@Test
	public void relatedAndSimilarVolumesWithTheirSeeAll() {
		final ComicDetails a = open("t1");
		// View 53 loads the related and similar volumes; 502 is the similar see-all link, which
		// exists once both have arrived.
		a.findViewById(53).performClick();
		TestSupport.waitUntil("related and similar volumes", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(502) != null; }
		});
		assertEquals(1, countTexts(a.relatedLayout, "More by Alpha Comics"));
		assertEquals(1, countTexts(a.relatedLayout, "Similar Volumes"));
		// "Hero Two" is listed in both sections.
		assertEquals(2, countTexts(a.relatedLayout, "Hero Two"));
		// 501 opens publisher p1's page, 502 opens RelatedSeeAll for t1, and tile 1001 opens t2
		// and finishes the details.
		a.findViewById(501).performClick();
		assertEquals("p1", started(a, PublisherListing.class).getStringExtra("pub_id"));
		a.findViewById(502).performClick();
		Intent all = started(a, RelatedSeeAll.class);
		assertEquals("t1", all.getStringExtra("vol_id"));
		a.findViewById(1001).performClick();
		assertEquals("t2", started(a, ComicDetails.class).getStringExtra("id"));
		assertTrue(a.isFinishing());

		// The see-all's own grid: 15 volumes, then the last one on scrolling to the end.
		final RelatedSeeAll s = Robolectric.buildActivity(RelatedSeeAll.class, all).setup().get();
		TestSupport.waitUntil("the similar volumes", new TestSupport.Condition() {
			public boolean holds() { return s.findViewById(1015) != null; }
		});
		assertEquals("Similar Volumes", text(s, R.id.actionBarHeading));
		// The first page ends at tile 1015, and scrolling brings 1016, which opens t17.
		assertNull(s.findViewById(1016));
		scrollToEnd(s);
		TestSupport.waitUntil("the next page", new TestSupport.Condition() {
			public boolean holds() { return s.findViewById(1016) != null; }
		});
		s.findViewById(1016).performClick();
		assertEquals("t17", started(s, ComicDetails.class).getStringExtra("id"));
	}

	@Test
	public void similarVolumesSeeAllPricesAndPagingAfterAFailure() throws Exception {
		// Gives volume 5 an empty price, in addition to its cover.
		TestSupport.startServerWith("\"price\":\"2\",\"special_price\":\"-1\",\"thumbnail\":\"cover/5.png\"",
				"\"price\":\"\",\"special_price\":\"-1\",\"thumbnail\":\"cover/5.png\"");
		final ComicDetails a = open("t1");
		a.findViewById(53).performClick();
		TestSupport.waitUntil("related and similar volumes", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(502) != null; }
		});
		// Volume 5 is still listed in both sections.
		assertEquals(2, countTexts(a.relatedLayout, "Hero 5"));
		// The see-all intent is built directly, with both vol_id and pub_id.
		Intent all = new Intent().putExtra("vol_id", "t1").putExtra("pub_id", "p1");
		RelatedSeeAll s = Robolectric.buildActivity(RelatedSeeAll.class, all).setup().get();
		waitForView(s, 1015);
		assertTrue(tileShows(s, 1004, "Hero 5"));
		assertTrue(tileShows(s, 1005, "8 coins"));
		pagesAgainAfterOfflineAndAFailure(s, 1016);
		// The offline attempt inside the helper leaves this toast.
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
		// Only the tile's appearance is awaited, which shows that a volume with no cover still
		// gets one.
		onReply("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":[{\"children\":[" + NO_COVER + "]}]}",
				RelatedSeeAll.class, all, 1001);
	}

	@Test
	public void getItOnAFreeVolumeOrdersItAndOpensTheCollection() throws Exception {
		// A user with 0 coins can still take t3, which is free.
		String user = TestSupport.logIn("poor@test.example", "pass3");
		ComicDetails a = open("t3");
		assertEquals("Get It", text(a, 50));
		a.findViewById(50).performClick();
		popup(R.id.popupmessage);
		// Ownership is recorded before the popup's OK is pressed; the OK then opens MyCollection
		// on t3 and finishes the details.
		assertTrue(TestSupport.server.owns(user, "t3", ""));
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		Intent i = started(a, MyCollection.class);
		assertEquals("t3", i.getStringExtra("highlight"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aVolumeWhoseSpecialPriceIsZeroIsFree() throws Exception {
		String user = TestSupport.logIn("poor@test.example", "pass3");
		// A special price of 0 makes t2 free, so it is ordered without opening any other screen.
		ComicDetails a = open("t2");
		assertEquals("Get It", text(a, 50));
		a.findViewById(50).performClick();
		popup(R.id.popupmessage);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(TestSupport.server.owns(user, "t2", ""));
	}

	@Test
	public void buyOnAPaidItemOpensPayment() throws Exception {
		TestSupport.logIn("poor@test.example", "pass3");
		ComicDetails a = open("t1");
		a.findViewById(50).performClick();
		// Buy on the whole volume passes Payment its price, coin price and comic count, then
		// finishes the details.
		Intent i = started(a, Payment.class);
		assertEquals("volume", i.getStringExtra("volumeOrComic"));
		assertEquals("10", i.getStringExtra("price"));
		assertEquals("40", i.getStringExtra("price_coin"));
		assertEquals(2, i.getIntExtra("number_of_comics", 0));
		assertEquals("t1", i.getStringExtra("id"));
		assertEquals("", i.getStringExtra("comic_id"));
		assertTrue(a.isFinishing());

		// Reopened because the first screen finished; 2002 buys the single comic c2 at 16 coins.
		a = open("t1");
		a.findViewById(2002).performClick();
		i = started(a, Payment.class);
		assertEquals("comic", i.getStringExtra("volumeOrComic"));
		assertEquals("Hero One #2", i.getStringExtra("name"));
		assertEquals("c2", i.getStringExtra("comic_id"));
		assertEquals("16", i.getStringExtra("price_coin"));
		assertEquals(1, i.getIntExtra("number_of_comics", 0));
	}

	@Test
	public void loggedOutBuyAsksToLogIn() {
		ComicDetails a = open("t1");
		a.findViewById(50).performClick();
		// Logged out, Buy shows a login prompt instead of opening Payment; its yes button opens
		// Login and dismisses the prompt.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("You need to be logged in to buy volume",
				((TextView) d.findViewById(R.id.yes_no_loginmessage)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		d.findViewById(R.id.login_yes).performClick();
		started(a, Login.class);
		assertFalse(d.isShowing());
	}

	@Test
	public void viewAndReadOwnedItems() throws Exception {
		String user = TestSupport.logIn("reader@test.example", "pass1");
		// With the preference c2t1 set, the second comic's button reads "Read" while the first
		// reads "View".
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
				.putBoolean("c2t1", true).commit();
		ComicDetails a = open("t1");
		assertEquals("View", text(a, 2001));
		assertEquals("Read", text(a, 2002));
		// View opens MyCollection on t1 and c1, and Read opens the reader for c2.
		a.findViewById(2001).performClick();
		Intent i = started(a, MyCollection.class);
		assertEquals("t1", i.getStringExtra("highlight"));
		assertEquals("c1", i.getStringExtra("highlightComicId"));
		a.findViewById(2002).performClick();
		i = started(a, FrameZoomTechnologyTest.class);
		assertEquals("c2", i.getStringExtra("comic__id"));
		assertEquals("t1", i.getStringExtra("Volume__id"));
		assertEquals("Hero One #2", i.getStringExtra("comic__name"));

		// t4 is owned as a whole, so its main button reads View and opens MyCollection on t4.
		a = open("t4");
		assertEquals("View", text(a, 50));
		a.findViewById(50).performClick();
		assertEquals("t4", started(a, MyCollection.class).getStringExtra("highlight"));
	}
}
