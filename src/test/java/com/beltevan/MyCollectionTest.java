/*
 * Drives My Collection, its volume screen MyCollectionComics and the reader against the local
 * store server, checking views by the numeric ids the screens assign, the shared "MyPref"
 * preferences, the files under the external "ComicToonss" folder and the download notification.
 * The collection helper waits for a given cover id, the volume helper logs in and opens one
 * volume, and download taps an icon and returns the popup text. Several tests take the server down
 * or go offline part way through, and settle lets queued background tasks finish before views are
 * checked. Each test starts its own server in setUp and stops it in tearDown.
 */
package com.beltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** My Collection, downloading a comic, cancelling it, reading it and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {
	/**
	 * The application under Robolectric, used to build intents and read resources and system
	 * services.
	 */
	Application app;
	/**
	 * The same preferences file the screens write their lists, flags and progress to.
	 */
	SharedPreferences pref;
	/**
	 * Folder on external storage where covers and downloaded comic files are written.
	 */
	File store;

	@Before
	public void setUp() throws Exception {
		// The server is started before any activity is built, so the first requests reach it.
		TestSupport.startServer();
		TestSupport.grantPermissions();
		app = RuntimeEnvironment.getApplication();
		pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Only the path is built; the tests check files inside it and never create it themselves.
		store = new File(Environment.getExternalStorageDirectory(), "ComicToonss");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Opens My Collection as the drawer and ComicDetails do and waits until cover id 1000+covers shows. */
	MyCollection collection(String highlight, final int covers) {
		Intent intent = new Intent(app, MyCollection.class).putExtra("highlight", highlight)
				.putExtra("highlightComicId", "");
		final MyCollection c = Robolectric.buildActivity(MyCollection.class, intent).setup().get();
		// Covers get ids from 1001 upward, so with covers = 20 this waits for view 1020, the last
		// cover.
		TestSupport.waitUntil(covers + " volumes", new TestSupport.Condition() {
			public boolean holds() {
				return c.findViewById(1000 + covers) != null;
			}
		});
		return c;
	}

	/** Logs u1 in, opens the volume behind cover id coverId of the collection and returns its screen. */
	MyCollectionComics volume(int coverId) throws Exception {
		// volume needs a logged-in user because the 20-cover list includes purchased volumes.
		TestSupport.logIn("reader@test.example", "pass1");
		MyCollection c = collection("", 20);
		c.findViewById(coverId).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		// The intent the cover click recorded is used to build the volume screen, so its extras
		// match what the collection sent.
		return Robolectric.buildActivity(MyCollectionComics.class, next).setup().get();
	}

	/** Taps the download icon of comic index and waits for the popup that ends the download. */
	String download(MyCollectionComics screen, int index) {
		// Comic index 0 has its download icon at id 3001, index 1 at 3002.
		screen.findViewById(3001 + index).performClick();
		// The popup message is how a download ends, whether it succeeded or failed.
		return TestSupport.popup(R.id.popupmessage);
	}

	/**
	 * Notification id 1 is the one every download in these tests updates.
	 */
	Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	String notice() {
		Notification n = notification();
		// Returns null while no notification with id 1 has been posted, so waits can poll it
		// safely.
		return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void collectionShowsFreeThenPurchasedVolumesAndWorksOffline() throws Exception {
		// Logged out, only ten covers show; ids past 1010 do not exist.
		MyCollection c = collection("", 10);
		assertNull(c.findViewById(1011));
		// The free list is stored in preferences even logged out, for use offline.
		assertTrue(pref.getString("detail_if_offline_logout", "").contains("Hero Free"));

		TestSupport.logIn("reader@test.example", "pass1");
		// Logged in, free volumes take ids 1001 to 1010 and purchased ones follow from 1011;
		// highlighting "t4" colours its cover row, which here is id 1012.
		c = collection("t4", 20);
		View t4 = c.findViewById(1012);
		// The highlight colour is on the cover's grandparent, the row container, not on the cover
		// view itself.
		assertEquals(app.getResources().getColor(R.color.pack_of_comics),
				((ColorDrawable) ((View) t4.getParent().getParent()).getBackground()).getColor());
		c.findViewById(1001).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(MyCollectionComics.class.getName(), next.getComponent().getClassName());
		assertEquals("t2", next.getStringExtra("id"));
		assertEquals("Hero Two", next.getStringExtra("volumename"));
		assertEquals("p1", next.getStringExtra("pubname"));
		// The volume screen gets both stored lists as extras, so it can work without a second
		// request.
		assertEquals(pref.getString("detail_if_offline_logout", null), next.getStringExtra("result2"));
		assertEquals(pref.getString("detail_if_offline", null), next.getStringExtra("result"));
		c.findViewById(1011).performClick();
		next = shadowOf(c).getNextStartedActivity();
		assertEquals("t1", next.getStringExtra("id"));
		// t1 is a purchased volume, so its intent carries an empty free list.
		assertEquals("", next.getStringExtra("result2"));
		// every cover is kept for offline use
		final String[] ids = {"t1", "t2", "t3", "t4", "t9", "t12", "t17"};
		TestSupport.waitUntil("the covers on external storage", new TestSupport.Condition() {
			public boolean holds() {
				for (String id : ids) {
					// A zero length also covers a file that does not exist, since File.length
					// returns 0 then.
					if (new File(store, "VolumeCovers/" + id).length() == 0) {
						return false;
					}
				}
				return true;
			}
		});

		// offline the stored lists show; a highlighted purchased volume opens by itself
		TestSupport.setOnline(false);
		c = Robolectric.buildActivity(MyCollection.class, new Intent(app, MyCollection.class)
				.putExtra("highlight", "").putExtra("highlightComicId", "")).setup().get();
		// Offline, the covers come from the stored lists, so all 20 ids are built without the
		// server.
		assertNotNull(c.findViewById(1020));
		c = Robolectric.buildActivity(MyCollection.class, new Intent(app, MyCollection.class)
				.putExtra("highlight", "t1").putExtra("highlightComicId", "c2")).setup().get();
		// With a purchased volume highlighted, the collection starts that volume by itself and
		// finishes, as the next assertions show.
		next = shadowOf(c).getNextStartedActivity();
		assertEquals("t1", next.getStringExtra("id"));
		assertEquals("c2", next.getStringExtra("highlightComicId"));
		assertEquals("", next.getStringExtra("result2"));
		assertTrue(c.isFinishing());
		// which highlights the comic it was asked to
		MyCollectionComics comics = Robolectric.buildActivity(MyCollectionComics.class, next).setup().get();
		// The comic row's background sits three parents above the cover view with id 1002, the
		// second comic.
		View c2 = (View) comics.findViewById(1002).getParent().getParent().getParent();
		assertEquals(app.getResources().getColor(R.color.pack_of_comics), ((ColorDrawable) c2.getBackground()).getColor());
	}

	/** Waits until the tasks started so far have run and their results have reached the screens. */
	static void settle() throws InterruptedException {
		// AsyncTask's serial executor runs jobs in the order they were queued, so when this no-op
		// runs, every task queued on it before has finished.
		final CountDownLatch ran = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				ran.countDown();
			}
		});
		// Fails the test instead of hanging if the queued tasks do not finish in time.
		assertTrue(ran.await(TestSupport.TIMEOUT_MS, TimeUnit.MILLISECONDS));
		// Running the main looper delivers the finished tasks' results to the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void coversOpenTheirVolumesWhenARequestFailsOrNoVolumeIsFree() throws Exception {
		TestSupport.logIn("reader@test.example", "pass1");
		collection("", 20);
		// Both lists are read after a full online load, to compare with what the screen uses once
		// the server is gone.
		String free = pref.getString("detail_if_offline_logout", null);
		String bought = pref.getString("detail_if_offline", null);
		Intent intent = new Intent(app, MyCollection.class).putExtra("highlight", "").putExtra("highlightComicId", "");
		// the server is gone: the stored covers open their volumes with the stored lists
		TestSupport.stopServer();
		MyCollection c = Robolectric.buildActivity(MyCollection.class, intent).setup().get();
		settle();
		c.findViewById(1001).performClick();
		assertEquals(free, shadowOf(c).getNextStartedActivity().getStringExtra("result2"));
		// the free list came, the collection request fails
		c.postResult1(free);
		settle();
		c.findViewById(1011).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals("t1", next.getStringExtra("id"));
		assertEquals(bought, next.getStringExtra("result"));
		// no volume is free any more: the purchased ones are not taken for free ones
		TestSupport.startServer();
		// An empty free list: cover 1001 must now be the first purchased volume, t1, and no cover
		// 1011 remains.
		c.postResult1("{\"status_code\":\"200\",\"message\":\"\",\"response\":[]}");
		settle();
		assertNull(c.findViewById(1011));
		c.findViewById(1001).performClick();
		next = shadowOf(c).getNextStartedActivity();
		assertEquals("t1", next.getStringExtra("id"));
		assertEquals("", next.getStringExtra("result2"));
	}

	/**
	 * Builds one volume entry in the shape the list replies use, with the id also as the name and
	 * publisher p1.
	 */
	static String item(String id, String thumbnail) {
		return "{\"volume_id\":\"" + id + "\",\"volume_name\":\"" + id + "\",\"publisher_id\":\"p1\",\"thumbnail\":\""
				+ thumbnail + "\"}";
	}

	@Test
	public void coverThatFailsToDownloadIsNotKept() throws Exception {
		// a cover host that drops the connection part way through the cover
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// A length of 0 means a chunked body with no declared size, so the client cannot
				// tell the body is short from the headers.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[4000]);
				ex.getResponseBody().flush();
				// Throwing after 4000 bytes ends the exchange part way, so the client sees a
				// cut-off cover.
				throw new IOException("dropped");
			}
		});
		cut.start();
		// Offline, the screen sends no list requests of its own, so only the lists fed below drive
		// the cover downloads.
		TestSupport.setOnline(false);
		MyCollection c = Robolectric.buildActivity(MyCollection.class, new Intent(app, MyCollection.class)
				.putExtra("highlight", "").putExtra("highlightComicId", "")).setup().get();
		String media = "http://comicshop.example/media/cover/";
		// free t2's cover the server lacks, then t3's; purchased t1's cover cut off, then t4's
		c.upperlayout = "[" + item("t2", media + "missing.png") + "," + item("t3", media + "3.png") + "]";
		c.postResult("{\"status_code\":\"200\",\"message\":\"\",\"response\":[" + item("t1", "http://127.0.0.1:"
				+ cut.getAddress().getPort() + "/1.png") + "," + item("t4", media + "4.png") + "]}");
		// t3 and t4 come after the failing covers in their lists; waiting for them gives the
		// failed downloads time to end before their files are checked.
		TestSupport.waitUntil("the later covers", new TestSupport.Condition() {
			public boolean holds() {
				return new File(store, "VolumeCovers/t3").length() > 0 && new File(store, "VolumeCovers/t4").length() > 0;
			}
		});
		cut.stop(0);
		// A cover the server answers without an image must leave no file behind, nor one cut off
		// mid-body.
		assertFalse(new File(store, "VolumeCovers/t2").exists());
		assertFalse(new File(store, "VolumeCovers/t1").exists());
	}

	@Test
	public void downloadedComicOpensInTheReader() throws Exception {
		MyCollectionComics screen = volume(1011);
		assertEquals("Hero One", ((TextView) screen.findViewById(R.id.actionBarHeading)).getText().toString());
		// The delete button stays hidden while no comic of the volume is downloaded.
		assertEquals(View.GONE, screen.findViewById(R.id.search_button).getVisibility());
		assertEquals("Comic has been downloaded", download(screen, 0));

		// Downloaded files are kept under volume id then comic id.
		File comic = new File(store, "t1/c1");
		// Each page image, its companion file and the two sound files must be present and
		// non-empty.
		for (String name : new String[] {"a1", "a1pt", "a2", "a2pt", "sndctoonsdontdeletepage",
				"sndctoonsdontdeleteframe"}) {
			assertTrue(name, new File(comic, name).length() > 0);
		}
		TestSupport.waitUntil("the comic covers on external storage", new TestSupport.Condition() {
			public boolean holds() {
				return new File(store, "ComicCovers/c1").length() > 0 && new File(store, "ComicCovers/c2").length() > 0;
			}
		});
		// After a finished download the preferences hold a downloaded flag, the page list reply
		// and its version for the comic.
		assertTrue(pref.getBoolean("c1t1", false));
		assertFalse(pref.getBoolean("comic_is_downloading", true));
		assertTrue(pref.getString("t1c1", "").contains("\"pages\""));
		assertEquals(1, pref.getInt("t1c1version", 0));
		Notification done = notification();
		assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the finished notification opens the comic by the name it carries.
		assertEquals("Hero One #1", shadowOf(done.contentIntent).getSavedIntent().getStringExtra("comic__name"));
		// The download icon is removed once the comic is on the device.
		assertNull(screen.findViewById(3001));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_button).getVisibility());

		screen.findViewById(1001).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// A downloaded comic's cover opens FrameZoomTechnologyTest, with ids, names and the banner
		// as extras.
		assertEquals(FrameZoomTechnologyTest.class.getName(), next.getComponent().getClassName());
		assertEquals("c1", next.getStringExtra("comic__id"));
		assertEquals("t1", next.getStringExtra("Volume__id"));
		assertEquals("Hero One #1", next.getStringExtra("comic__name"));
		assertEquals("Hero One", next.getStringExtra("vol_name"));
		assertEquals("p1", next.getStringExtra("pub_Name"));
		assertEquals("", next.getStringExtra("result3"));
		assertTrue(next.getStringExtra("banner").endsWith("/media/banner/1.png"));
		Robolectric.buildActivity(FrameZoomTechnologyTest.class, next).setup();
		// The reader's second image path points at the downloaded a2 file, so it reads from
		// storage, not the server.
		assertEquals(new File(comic, "a2").getPath(), FrameZoomTechnologyTest.imagePath[1]);
	}

	@Test
	public void runningDownloadIsCancelled() throws Exception {
		final MyCollectionComics screen = volume(1011);
		screen.findViewById(3001).performClick();
		TestSupport.waitUntil("the download", new TestSupport.Condition() {
			public boolean holds() {
				return pref.getBoolean("comic_is_downloading", false);
			}
		});
		// The cover's parent holds the progress label as its fourth child.
		final TextView progress = (TextView) ((ViewGroup) screen.findViewById(1001).getParent()).getChildAt(3);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The wait passes only once a percentage above 0 has been stored and the label shows that
		// same number, e.g. 37 gives "Click here to cancel downloading\n37%".
		TestSupport.waitUntil("the cover showing the stored progress", new TestSupport.Condition() {
			public boolean holds() {
				int stored = pref.getInt("progess_of_comic", 0);
				return stored > 0 && progress.getText().toString().equals("Click here to cancel downloading\n" + stored + "%");
			}
		});
		// Tapping the cover while a download runs opens the cancel dialog.
		screen.findViewById(1001).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelyes).performClick();
		TestSupport.waitUntil("the cancelled download", new TestSupport.Condition() {
			public boolean holds() {
				return "Downloading canceled".equals(notice());
			}
		});
		// A cancelled download leaves the comic marked as not downloaded, and its icon comes back.
		assertFalse(pref.getBoolean("c1t1", true));
		assertFalse(pref.getBoolean("comic_is_downloading", true));
		assertEquals(View.VISIBLE, screen.findViewById(3001).getVisibility());
	}

	@Test
	public void downloadStopsOnAPageTheServerCannotGive() throws Exception {
		MyCollectionComics screen = volume(1011);
		// Comic index 1 has a page the server cannot serve, so its download fails.
		assertTrue(download(screen, 1).startsWith("A network error was encountered"));
		assertFalse(pref.getBoolean("c2t1", true));
		assertFalse(pref.getBoolean("comic_is_downloading", true));
		assertEquals("Downloading canceled", notice());
		assertEquals(View.VISIBLE, screen.findViewById(3002).getVisibility());
	}

	@Test
	public void failedPageListAfterADownloadIsToldAndLeavesTheFirstComic() throws Exception {
		MyCollectionComics screen = volume(1011);
		download(screen, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		// Stopping the server makes the second comic's page list request fail.
		TestSupport.stopServer();
		assertTrue(download(screen, 1).startsWith("A network error was encountered"));
		// The loader may never have been created, so null counts as not showing.
		assertTrue(CustomLoader.mProgress == null || !CustomLoader.mProgress.isShowing());
		assertEquals(View.VISIBLE, screen.findViewById(3002).getVisibility());
		// the first comic's reply is not taken for the second's
		assertTrue(pref.getBoolean("c1t1", false));
		assertNull(screen.findViewById(3001));
	}

	@Test
	public void downloadStopsOnASoundTheServerCannotGive() throws Exception {
		// the test catalogue with a frame sound the server does not have
		TestSupport.startServerWith("snd/frame.mp3", "snd/gone.mp3");
		MyCollectionComics screen = volume(1011);
		assertTrue(download(screen, 0).startsWith("A network error was encountered"));
		assertFalse(pref.getBoolean("c1t1", false));
		assertFalse(pref.getBoolean("comic_is_downloading", true));
		assertEquals("Downloading canceled", notice());
		assertEquals(View.VISIBLE, screen.findViewById(3001).getVisibility());
	}

	@Test
	public void downloadedComicIsDeleted() throws Exception {
		MyCollectionComics screen = volume(1011);
		download(screen, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		View delete = screen.findViewById(R.id.search_button);
		delete.performClick();
		// In delete mode, tapping the selector 5001 marks the first comic, and its row view id 1
		// takes the highlight colour.
		screen.findViewById(5001).performClick();
		assertEquals(app.getResources().getColor(R.color.pack_of_comics),
				((ColorDrawable) screen.findViewById(1).getBackground()).getColor());
		delete.performClick();
		Dialog yesNo = ShadowDialog.getLatestDialog();
		// The confirmation counts the comics selected for deletion.
		assertEquals("Are you sure you want to delete 1 comic(s)",
				((TextView) yesNo.findViewById(R.id.yes_no_messagemessage)).getText().toString());
		yesNo.findViewById(R.id.noo).performClick();
		// Answering no keeps the files and the downloaded state.
		assertTrue(new File(store, "t1/c1/a1").exists());
		assertNull(screen.findViewById(3001));

		delete.performClick();
		screen.findViewById(5001).performClick();
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yess).performClick();
		// Deleting empties the comic folder rather than removing the folder itself.
		assertEquals(0, new File(store, "t1/c1").list().length);
		assertFalse(pref.getBoolean("c1t1", true));
		assertEquals(View.VISIBLE, screen.findViewById(3001).getVisibility());
		// With no comic left on the device the delete button hides again.
		assertEquals(View.GONE, delete.getVisibility());
	}
}
