/*
 * Exercises the search screen, the results screen and the two see-all lists against the store
 * server, which is started before each test and stopped after it. Screens are built with
 * Robolectric and polled through TestSupport.waitUntil, which idles the main looper every 50 ms
 * for up to 20 s. Taps, waits and stub replies come from BrowseTest's shared helpers. Worked
 * prices follow the catalogue rule coins = price x 4.
 */
package com.beltevan;

import static com.beltevan.BrowseTest.answer;
import static com.beltevan.BrowseTest.NO_COVER;
import static com.beltevan.BrowseTest.click;
import static com.beltevan.BrowseTest.onReply;
import static com.beltevan.BrowseTest.pagesAgainAfterOfflineAndAFailure;
import static com.beltevan.BrowseTest.tileShows;
import static com.beltevan.BrowseTest.waitForView;
import static com.beltevan.TestSupport.find;
import static com.beltevan.TestSupport.scrollToEnd;
import static com.beltevan.TestSupport.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Search: popular tags, results and their see-all lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void stopServer() {
		TestSupport.stopServer();
	}

	/** Starts the results screen for a query and waits for both of its lists. */
	static Activity results(String query) throws Exception {
		// SearchTag reads its query from the "searchtag" extra, so the intent needs no component
		// for this test.
		final Activity a = Robolectric.buildActivity(SearchTag.class, new Intent().putExtra("searchtag", query)).setup().get();
		TestSupport.waitUntil("both result lists", new TestSupport.Condition() {
			public boolean holds() {
				// "Loading..." disappearing alone could pass before either list is added, so more
				// than two children under the layout is also required.
				return find(a.findViewById(R.id.mainPageLayout), "Loading...") == null
						&& ((ViewGroup) a.findViewById(R.id.mainPageLayout)).getChildCount() > 2;
			}
		});
		return a;
	}

	@Test
	public void searchOffersTheLastSearchAndPopularTags() throws Exception {
		// Committed before the screen is built, so the screen can offer "moth" as the last search
		// next to the tags fetched from the server.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("searchtag", "moth").commit();
		final Activity a = Robolectric.buildActivity(Search.class).setup().get();
		TestSupport.waitUntil("the tags", new TestSupport.Condition() {
			public boolean holds() {
				return find(a.findViewById(R.id.mainPageLayout), "funny") != null;
			}
		});
		View list = a.findViewById(R.id.mainPageLayout);
		assertTrue(find(list, "moth") != null);
		assertTrue(find(list, "hero") != null);
		find(list, "funny").performClick();
		Intent tag = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchTag.class.getName(), tag.getComponent().getClassName());
		assertEquals("funny", tag.getStringExtra("searchtag"));

		EditText box = (EditText) a.findViewById(R.id.actionBarHeading);
		// An empty box must give the toast and start nothing, so the next started activity stays
		// null.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter text in search bar", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The surrounding spaces are expected to be trimmed both in the extra and in the saved
		// "MyPref" value.
		box.setText(" hero ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("hero", shadowOf(a).getNextStartedActivity().getStringExtra("searchtag"));
		assertEquals("hero", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("searchtag", ""));
		box.setText("funny");
		// The click helper hands back the intent the tap started, and it is null when nothing
		// started.
		assertEquals("funny", click(a, R.id.search_button).getStringExtra("searchtag"));
	}

	@Test
	public void searchShowsItsTagsOnceBackOnlineAndTakesNoBlankQuery() throws Exception {
		// This clears the active network info, so the screen shows its no-network view instead of
		// loading tags.
		setOnline(false);
		ActivityController<Search> c = Robolectric.buildActivity(Search.class).setup();
		final Activity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_network).getVisibility());
		setOnline(true);
		// Pause and resume give the screen a fresh chance to load now that the device is back
		// online.
		c.pause().resume();
		TestSupport.waitUntil("the tags", new TestSupport.Condition() {
			public boolean holds() {
				return find(a.findViewById(R.id.mainPageLayout), "funny") != null;
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.no_network).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.example_scroll_view).getVisibility());

		EditText box = (EditText) a.findViewById(R.id.actionBarHeading);
		box.setText("   ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter text in search bar", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(click(a, R.id.search_button));
		assertEquals("Please enter text in search bar", ShadowToast.getTextOfLatestToast());
		// The default "" comes back, which shows that no blank query was ever saved.
		assertEquals("", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("searchtag", ""));
	}

	@Test
	public void resultsShowMatchingComicsAndVolumes() throws Exception {
		Activity a = results("hero");
		View list = a.findViewById(R.id.mainPageLayout);
		assertTrue(find(list, "Comics") != null);
		assertTrue(find(list, "Hero Two #1") != null);
		// The test expects "Hero Free #1" to be left out of the "hero" comic results even though
		// its volume carries that tag.
		assertNull(find(list, "Hero Free #1"));
		assertTrue(find(list, "Volumes") != null);
		assertTrue(find(a.findViewById(2003), "Alpha Comics") != null);
		assertNull(a.findViewById(2004));
		Intent details = click(a, 1003);
		assertEquals(ComicDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("t2", details.getStringExtra("id"));
		assertEquals("t3", click(a, 2003).getStringExtra("id"));
	}

	@Test
	public void aFailedSearchLeavesTheNextWholeAndItsRowsTakeTaps() throws Exception {
		// With no server running, the first search fails. The test then checks that this failure
		// does not spoil the following search.
		TestSupport.stopServer();
		Robolectric.buildActivity(SearchTag.class, new Intent().putExtra("searchtag", "hero")).setup();
		TestSupport.waitUntil("the failed search", new TestSupport.Condition() {
			public boolean holds() {
				// The shared progress dialog is either never made or is dismissed once the failed
				// request ends.
				return CustomLoader.mProgress == null || !CustomLoader.mProgress.isShowing();
			}
		});
		// A stub server answers every request with this single item. Its "volumes" map supplies
		// the volume row "Bare Volume" under publisher "Nobody".
		HttpServer s = answer("{\"status_code\":\"200\",\"message\":\"\",\"response\":[{\"name\":\"Bare\",\"image\":\"\",\"thumbnail\":\"\","
				+ "\"volumes\":{\"t1\":\"Bare Volume\"},\"id\":{\"$id\":\"t1\"},\"publisher\":\"Nobody\"}]}");
		try {
			Activity a = results("bare");
			View list = a.findViewById(R.id.mainPageLayout);
			assertTrue(find(list, "Bare Volume") != null);
			assertTrue(find(list, "Nobody") != null);

			EditText box = (EditText) a.findViewById(R.id.actionBarHeading);
			box.setText("   ");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals("Please enter text in search bar", ShadowToast.getTextOfLatestToast());
			assertEquals("", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("searchtag", ""));

			ViewGroup window = (ViewGroup) a.getWindow().getDecorView();
			// Blocking descendant focus and clearing the box's focus keeps the edit text from
			// holding focus, so the touch below goes to the row.
			window.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			window.findFocus().clearFocus();
			assertNull(a.getWindow().getCurrentFocus());
			// This lays the window out at 320x470 and scrolls to the bottom, giving the row a real
			// position on screen.
			scrollToEnd(a);
			int[] at = new int[2];
			a.findViewById(2001).getLocationInWindow(at);
			// A down and an up 5 px inside the row's top-left corner make a tap. The following
			// idle runs the click it posts.
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("t1", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

			// once the box gives the query, the search button refuses a blank one too
			box.setText("bare");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			box.setText("   ");
			a.findViewById(R.id.search_button).performClick();
			// After the box searched "bare", a blank button press must leave the saved query at
			// "bare".
			assertEquals("bare", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("searchtag", ""));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void seeAllMatchingComicsPages() throws Exception {
		Intent comics = click(results("hero"), 50);
		assertEquals(ComicSeeAll.class.getName(), comics.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ComicSeeAll.class, comics).setup().get();
		// Hero comics number 18: two for t1 and one each for t2..t17. At nine per page, tile 1009
		// ends the first page and 1018 the second.
		waitForView(a, 1009);
		assertTrue(tileShows(a, 1001, "Hero One #1"));
		// Comic c1 is priced 3, so it shows 3 x 4 = 12 coins.
		assertTrue(tileShows(a, 1001, "12 coins"));
		scrollToEnd(a);
		waitForView(a, 1018);
		assertEquals("t17", click(a, 1018).getStringExtra("id"));
	}

	@Test
	public void seeAllComicsRowsPricesAndPagingAfterAFailure() throws Exception {
		// "Hero 4 #1" then names a comic of t4 and one of t5: one result, two tiles (1005, 1006).
		TestSupport.startServerWith("\"name\":\"Hero 5 #1\"", "\"name\":\"Hero 4 #1\"",
				"\"name\":\"Hero 6 #1\",\"image\":\"comic/1.png\",\"price\":\"2\"",
				"\"name\":\"Hero 6 #1\",\"image\":\"comic/1.png\",\"price\":\"\"");
		Activity a = Robolectric.buildActivity(ComicSeeAll.class, new Intent().putExtra("query", "hero")).setup().get();
		waitForView(a, 1010);
		// Covers 1001, 1004 and 1007 each belong to a different row, and each row is expected to
		// hold three tiles.
		for (int cover = 1001; cover <= 1007; cover += 3) {
			assertEquals(3, ((ViewGroup) a.findViewById(cover).getParent().getParent()).getChildCount());
		}
		assertTrue(tileShows(a, 1007, "Hero 6 #1"));
		pagesAgainAfterOfflineAndAFailure(a, 1018);
		// A one-item last page ("next" of -1) rebuilds the screen, and its single tile must show
		// the expected price.
		a = onReply("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":[" + NO_COVER + "]}",
				ComicSeeAll.class, new Intent().putExtra("query", "hero"), 1001);
		assertTrue(tileShows(a, 1001, "8 coins"));
	}

	@Test
	public void seeAllMatchingVolumesPages() throws Exception {
		Intent volumes = click(results("hero"), 51);
		assertEquals(VolumeSeeAll.class.getName(), volumes.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(VolumeSeeAll.class, volumes).setup().get();
		// Hero volumes number 17, paged 9 + 8, so 1009 ends the first page and 1017 the second.
		waitForView(a, 1009);
		assertTrue(tileShows(a, 1001, "Hero One"));
		// Volume t1 is priced "10", so it shows 10 x 4 = 40 coins.
		assertTrue(tileShows(a, 1001, "40 coins"));
		scrollToEnd(a);
		waitForView(a, 1017);
		assertEquals("t17", click(a, 1017).getStringExtra("id"));
	}

	@Test
	public void seeAllVolumesPricesAndPagingAfterAFailure() throws Exception {
		// Only the volume whose thumbnail is cover/5.png gets the price "null". Its tile must
		// still show its name.
		TestSupport.startServerWith("\"price\":\"2\",\"special_price\":\"-1\",\"thumbnail\":\"cover/5.png\"",
				"\"price\":\"null\",\"special_price\":\"-1\",\"thumbnail\":\"cover/5.png\"");
		Activity a = Robolectric.buildActivity(VolumeSeeAll.class, new Intent().putExtra("query", "hero")).setup().get();
		waitForView(a, 1009);
		assertTrue(tileShows(a, 1005, "Hero 5"));
		// Tile 1006 keeps the price "2", so it shows 2 x 4 = 8 coins.
		assertTrue(tileShows(a, 1006, "8 coins"));
		pagesAgainAfterOfflineAndAFailure(a, 1017);
		a = onReply("{\"status_code\":\"200\",\"message\":\"\",\"next\":\"-1\",\"response\":[" + NO_COVER + "]}",
				VolumeSeeAll.class, new Intent().putExtra("query", "hero"), 1001);
		assertTrue(tileShows(a, 1001, "8 coins"));
	}

	@Test
	public void aQueryWithNoMatchSaysSo() throws Exception {
		View list = results("zebra").findViewById(R.id.mainPageLayout);
		// Each list shows its own empty message when nothing matches.
		assertTrue(find(list, "No Comic found") != null);
		assertTrue(find(list, "No volumes found") != null);
	}
}
