/*
 * Drives the comic reader through Robolectric: opening it, stepping through frames and pages with
 * swipes and taps, zooming, changing orientation, and using the tool bar, the thumbnails,
 * all-pages, sharing, review submission, settings and the new-version prompt. setUp writes the
 * stored comics/pages reply and the page files that open needs, and it registers the sound files
 * so the shadow media player can play them. Each test opens the reader through open and then uses
 * touch, swipe, tap, doubleTap and click. Each of these drains the main looper afterwards, so
 * animations and posted work finish before the asserts run. The reader's state is read mostly from
 * its static fields, and the page view is read by reflection.
 */
package com.beltevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The reader on comic c1 of volume t1, laid out as My Collection's download leaves it: the comics/pages
 * reply in "MyPref" under volume + comic, each page's file and its "pt" thumbnail in ComicToonss. Two
 * 300x450 pages on a 160x240 screen (the page fits at scale 160/300); frame 1 is the top-left quarter
 * (with a sound), frame 2 the bottom-right quarter; each frame fits at scale 240/225.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h240dp-mdpi")
public class ReaderTest {

	/**
	 * Frame coordinates are in page pixels: frame 1 spans x 0 to 150 and y 0 to 225, and frame 2
	 * spans x 150 to 300 and y 225 to 450, so frame 1 has its centre at (75, 112.5) and frame 2 at
	 * (225, 337.5).
	 */
	static final String FRAMES = "\"frame_count\":\"2\",\"soundpath\":\"http://toons.example/media/\",\"frames\":["
			+ "{\"x\":\"0\",\"y\":\"0\",\"width\":\"150\",\"height\":\"225\",\"sound\":\"snd/frame.mp3\"},"
			+ "{\"x\":\"150\",\"y\":\"225\",\"width\":\"150\",\"height\":\"225\",\"sound\":\"\"}]}";
	/**
	 * comic_version "1" matches the version stored in setUp, so no newer-version prompt appears
	 * unless a test lowers the stored version.
	 */
	static final String PAGES = "{\"status_code\":\"200\",\"message\":\"\",\"response\":{\"comic_id\":\"c1\","
			+ "\"volume_id\":\"t1\",\"comic_version\":\"1\",\"pages\":["
			+ "{\"id\":\"a1\",\"image_width\":\"300\",\"image_height\":\"450\",\"page_sound\":\"snd/page.mp3\"," + FRAMES + ","
			+ "{\"id\":\"a2\",\"image_width\":\"300\",\"image_height\":\"450\",\"page_sound\":\"\"," + FRAMES + "]}}";

	SharedPreferences pref;
	String dir;
	ActivityController<FrameZoomTechnologyTest> controller;
	FrameZoomTechnologyTest reader;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// These are static fields of the reader, so they keep their values from one test to the
		// next in the same JVM unless they are reset here.
		FrameZoomTechnologyTest.toolBarsHidden = true;
		FrameZoomTechnologyTest.startSliding = 0;
		FrameZoomTechnologyTest.frameZoomIsRunning = false;
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// The keys put volume before comic for the reply and its version, and comic before volume
		// for the boolean flag; the new-version test reads both of these orders back.
		pref.edit().putString("t1c1", PAGES).putInt("t1c1version", 1).putBoolean("c1t1", true).commit();
		dir = Environment.getExternalStorageDirectory().getPath() + "/ComicToonss/t1/c1/";
		// Each page id gets its image file and a copy with the "pt" suffix that serves as its
		// thumbnail.
		for (int p = 1; p <= 2; p++) {
			File page = new File("stubs/server/media/page/" + p + ".png");
			FileUtils.copyFile(page, new File(dir + "a" + p));
			FileUtils.copyFile(page, new File(dir + "a" + p + "pt"));
		}
		// The shadow media player only plays data sources that have registered media info; this
		// one lasts 10000 ms and is ready with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "sndctoonsdontdeletepage"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "sndctoonsdontdeleteframe"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Opens the reader as My Collection does and waits until the thumbnails are built and frame mode is on. */
	void open(String result3) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FrameZoomTechnologyTest.class);
		i.putExtra("comic__id", "c1");
		i.putExtra("Volume__id", "t1");
		i.putExtra("comic__name", "Hero One #1");
		i.putExtra("pub_Name", "p1");
		i.putExtra("banner", "http://comicshop.example/media/banner/1.png");
		i.putExtra("result3", result3);
		i.putExtra("vol_name", "Hero One");
		// setup runs the activity through create, start and resume in one step.
		controller = Robolectric.buildActivity(FrameZoomTechnologyTest.class, i).setup();
		reader = controller.get();
		// Opening the reader while logged out starts Login first, and the assertion takes that
		// intent off the queue so that later checks of started activities see the reader's own
		// screens.
		assertEquals(Login.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		TestSupport.waitUntil("the thumbnails", new TestSupport.Condition() {
			public boolean holds() {
				return reader.bottomCreated;
			}
		});
		// The extra idle gives frame mode time to switch on after the thumbnails exist.
		idle(600);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void touch(int action, long down, long at, float x, float y) {
		// The final 0 is the meta state; every event goes through the activity's dispatch, just as
		// a real touch would.
		reader.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, fromX, 120);
		// The single move halfway along gives the gesture detector a path, so the gesture counts
		// as a fling and not as a tap.
		touch(MotionEvent.ACTION_MOVE, t, t + 50, (fromX + toX) / 2, 120);
		touch(MotionEvent.ACTION_UP, t, t + 100, toX, 120);
		idle(1200);
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		idle(1200);
	}

	void doubleTap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		// The second press comes 150 ms after the first, which is close enough for the two to
		// count as a double tap.
		touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
		touch(MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
		idle(1200);
	}

	void click(int id) {
		reader.findViewById(id).performClick();
		idle(1200);
	}

	/** The page view's scale and centre (in page pixels, drawn at the view's centre). */
	static void assertView(float scale, float x, float y) {
		SubsamplingScaleImageView v = FrameZoomTechnologyTest.imageViewshow;
		// The view's private scale and sCenter fields are read by reflection, with tolerances of
		// 0.01 for the scale and half a page pixel for the centre.
		assertEquals(scale, (Float) ReflectionHelpers.getField(v, "scale"), 0.01);
		PointF c = ReflectionHelpers.getField(v, "sCenter");
		assertEquals(x, c.x, 0.5);
		assertEquals(y, c.y, 0.5);
	}

	static String shownPage() {
		ImageSource s = ReflectionHelpers.getField(FrameZoomTechnologyTest.imageViewshow, "source");
		// The source URI ends in the page file's name, so the result is a page id such as a1 or
		// a2.
		return s.uri.getLastPathSegment();
	}

	static ShadowMediaPlayer player() {
		// The player is one static field that every reader shares, so this returns the player of
		// whichever reader set that field last.
		return shadowOf(FrameZoomTechnologyTest.mp);
	}

	@Test
	public void stepsThroughFramesAndBackAcrossAPage() {
		open("");
		assertEquals(View.VISIBLE, reader.findViewById(R.id.helptut).getVisibility());
		// On a 160x240 screen a 300x450 page fits at 160/300 and is centred at its middle, (150,
		// 225).
		assertView(160 / 300f, 150, 225);
		// The first tap hides the help overlay and starts the page sound.
		tap(80, 120);
		assertEquals(View.GONE, reader.findViewById(R.id.helptut).getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

		swipe(150, 10);
		assertEquals(1, FrameZoomTechnologyTest.currentFrame);
		assertView(240 / 225f, 75, 112.5f);
		// These are the values of topwidth and rightwidth that the reader is expected to hold
		// while frame 1 is shown.
		assertEquals(-120, FrameZoomTechnologyTest.topwidth, 1);
		assertEquals(80, FrameZoomTechnologyTest.rightwidth, 1);
		assertEquals(DataSource.toDataSource(dir + "sndctoonsdontdeleteframe"), player().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

		swipe(150, 10);
		assertView(240 / 225f, 225, 337.5f);
		swipe(150, 10);
		// Swiping on past the last frame of page a1 turns to page a2 at frame 0.
		assertEquals(1, FrameZoomTechnologyTest.pageSelected);
		assertEquals(0, FrameZoomTechnologyTest.currentFrame);
		assertEquals("a2", shownPage());

		swipe(10, 150);
		assertEquals(0, FrameZoomTechnologyTest.pageSelected);
		// Swiping back from page a2 returns to page a1 with currentFrame 3. Tapping at the left
		// edge then steps back through frames 2, 1 and 0, and one more tap on the first page gives
		// the toast instead of a page change.
		assertEquals(3, FrameZoomTechnologyTest.currentFrame);
		assertEquals("a1", shownPage());
		tap(10, 120);
		assertEquals(2, FrameZoomTechnologyTest.currentFrame);
		assertView(240 / 225f, 225, 337.5f);
		tap(10, 120);
		tap(10, 120);
		assertEquals(0, FrameZoomTechnologyTest.currentFrame);
		tap(10, 120);
		assertEquals(0, FrameZoomTechnologyTest.pageSelected);
		assertEquals("no previous page", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachReaderReleasesItsPlayerAndTheNextOneStillPlays() {
		open("");
		ActivityController<FrameZoomTechnologyTest> first = controller;
		ShadowMediaPlayer firstPlayer = player();
		// a second reader opened over the first, then left
		first.pause().stop();
		open("");
		ShadowMediaPlayer second = player();
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, second.getState());
		first.restart().resume();
		// After the first reader is resumed, the shared field must point to its own player again,
		// not to the player the second reader released.
		assertSame(firstPlayer, player());
		first.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, firstPlayer.getState());

		// A third reader opened after both are destroyed must still be able to start its sound.
		open("");
		tap(80, 120);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	@Test
	public void doubleTapZoomsToTheFrameAndBackOut() {
		open("");
		tap(80, 120);
		assertTrue(reader.zoomedIn);
		doubleTap(80, 120);
		assertFalse(reader.zoomedIn);
		// At page scale 160/300 with centre (150, 225), the screen point (120, 180) maps to (150 +
		// 40/0.533, 225 + 60/0.533), which is (225, 337.5) and lies inside frame 2, so the reader
		// zooms to that frame.
		doubleTap(120, 180);
		assertEquals(2, FrameZoomTechnologyTest.currentFrame);
		assertView(240 / 225f, 225, 337.5f);
		// turned to landscape, the reader fits the same frame to the new screen
		RuntimeEnvironment.setQualifiers("w240dp-h160dp-land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle(600);
		assertTrue(reader.zoomedIn);
		// On a 240x160 landscape screen the 150x225 frame is height-bound at 160/225, and a double
		// tap at the screen centre zooms out to the page fit of 160/450.
		assertView(160 / 225f, 225, 337.5f);
		doubleTap(120, 80);
		assertFalse(reader.zoomedIn);
		assertView(160 / 450f, 150, 225);
	}

	@Test
	public void thumbnailJumpsToAPageAndTheEndOpensTheReview() throws Exception {
		open("");
		tap(80, 120);
		// After the first tap hides the help overlay, the second tap shows the tool bars.
		tap(80, 120);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bottomBar).getVisibility());
		// The thumbnail views use their page index as their view id, so id 1 is the thumbnail for
		// page a2.
		click(1);
		assertEquals(1, FrameZoomTechnologyTest.pageSelected);
		assertEquals("a2", shownPage());
		// The first two swipes step through both frames of page a2, and the third goes past the
		// last page, which opens the review screen.
		swipe(150, 10);
		swipe(150, 10);
		swipe(150, 10);
		Intent review = shadowOf(reader).getNextStartedActivity();
		assertEquals(ReviewComic.class.getName(), review.getComponent().getClassName());
		assertEquals("c1", review.getStringExtra("ComicId"));
		assertEquals("t1", review.getStringExtra("VolumeId"));

		final ReviewComic screen = Robolectric.buildActivity(ReviewComic.class, review).setup().get();
		assertEquals("Hero One #1", ((TextView) screen.findViewById(R.id.comic_text)).getText().toString());
		screen.findViewById(R.id.submit).performClick();
		assertEquals("Rate the comic to submit", ShadowToast.getTextOfLatestToast());
		((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) screen.findViewById(R.id.heading)).setText("Great");
		((EditText) screen.findViewById(R.id.description)).setText("Loved the frames");
		// The first pass submits while logged out and gets the login prompt, and the screen stays
		// open; the second pass submits after logging in, and its OK button finishes the screen.
		for (int n = 0; n < 2; n++) {
			if (n == 1) {
				TestSupport.logIn("reader@test.example", "pass1");
			}
			screen.findViewById(R.id.submit).performClick();
			TestSupport.waitUntil("the review reply", new TestSupport.Condition() {
				public boolean holds() {
					return screen.dialog != null && screen.dialog.isShowing();
				}
			});
			TextView message = (TextView) screen.dialog.findViewById(R.id.popupmessage);
			assertEquals(n == 0 ? "Please log in to review." : "Review has been posted",
					message.getText().toString());
			screen.dialog.findViewById(R.id.okk).performClick();
			assertEquals(n == 1, screen.isFinishing());
		}
		// The server stores each review as rating, heading, description and a user value,
		// separated by bars.
		assertTrue(TestSupport.server.reviews("c1").contains("4|Great|Loved the frames|u1"));
	}

	@Test
	public void reviewSubmitThatCannotReachTheServerAfterAPostReportsTheFailure() throws Exception {
		TestSupport.logIn("reader@test.example", "pass1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReviewComic.class);
		i.putExtra("ComicId", "c1").putExtra("ComicName", "Hero One #1").putExtra("VolumeId", "t1")
				.putExtra("PubName", "p1");
		final ReviewComic screen = Robolectric.buildActivity(ReviewComic.class, i).setup().get();
		((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
		screen.findViewById(R.id.submit).performClick();
		assertEquals("Review has been posted", TestSupport.popup(R.id.popupmessage));
		final Object first = screen.dialog;
		// The success popup is dismissed with back, so the screen stays open and can submit again
		// once the server is gone.
		screen.dialog.onBackPressed();
		TestSupport.stopServer();
		screen.findViewById(R.id.submit).performClick();
		// The condition also holds if a new dialog appears, so a popup shown in place of the toast
		// ends the wait, and the asserts below then report it instead of timing out.
		TestSupport.waitUntil("the failure", new TestSupport.Condition() {
			public boolean holds() {
				return "Please check your network connection".equals(ShadowToast.getTextOfLatestToast())
						|| screen.dialog != first;
			}
		});
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
		assertSame(first, screen.dialog);
	}

	@Test
	public void toolBarTogglesFrameModeAutoAdvanceAndHelp() {
		// The sound is turned off and the auto-advance time is set to 3 seconds, so a 3000 ms idle
		// is enough for one step.
		pref.edit().putBoolean("soundonfz", false).putInt("playtimefz", 3).commit();
		open("x");
		tap(80, 120);
		tap(80, 120);
		// Button 6 toggles frame mode: the first click zooms out to the whole page, and the second
		// returns to frame 1.
		click(R.id.tobBarButton6);
		assertFalse(reader.zoomedIn);
		assertView(160 / 300f, 150, 225);
		click(R.id.tobBarButton6);
		assertEquals(1, FrameZoomTechnologyTest.currentFrame);
		assertView(240 / 225f, 75, 112.5f);

		// Button 3 starts auto-advance, which moves from frame 1 to frame 2 within 3 seconds; the
		// second click stops it, so the frame stays at 2.
		click(R.id.tobBarButton3);
		idle(3000);
		assertEquals(2, FrameZoomTechnologyTest.currentFrame);
		click(R.id.tobBarButton3);
		idle(3000);
		assertEquals(2, FrameZoomTechnologyTest.currentFrame);

		click(R.id.tobBarButton5);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.helptut).getVisibility());
		click(R.id.tobBarButton5);
		assertEquals(View.GONE, reader.findViewById(R.id.helptut).getVisibility());
	}

	@Test
	public void sharesThroughTheChooserOrTheFacebookFeed() {
		open("");
		tap(80, 120);
		tap(80, 120);
		click(R.id.tobBarButton4);
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Hero One"));

		// With the Facebook login flag set, the same button goes to the feed dialog instead of the
		// chooser, and under Robolectric that dialog ends in a cancel toast.
		pref.edit().putBoolean("loggedinwithfacebook", true).commit();
		click(R.id.tobBarButton4);
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allPagesReturnsToTheChosenPage() {
		open("");
		tap(80, 120);
		tap(80, 120);
		click(R.id.tobBarButton2);
		Intent i = shadowOf(reader).getNextStartedActivity();
		assertEquals(AllPages.class.getName(), i.getComponent().getClassName());
		final AllPages all = Robolectric.buildActivity(AllPages.class, i).setup().get();
		// The tiles appear later, so the test waits for the tile whose view id is 1.
		TestSupport.waitUntil("both tiles", new TestSupport.Condition() {
			public boolean holds() {
				return all.findViewById(1) != null;
			}
		});
		all.findViewById(1).performClick();
		idle(1200);
		assertTrue(all.isFinishing());
		assertEquals(1, FrameZoomTechnologyTest.pageSelected);
		assertEquals("a2", shownPage());
	}

	@Test
	public void settingsAreReadBackByTheReader() {
		FZSettings settings = Robolectric.buildActivity(FZSettings.class).setup().get();
		settings.findViewById(R.id.ll2).performClick();
		settings.findViewById(R.id.ll4).performClick();
		settings.findViewById(R.id.ll6).performClick();
		SeekBar bar = (SeekBar) settings.findViewById(R.id.slide_time_seekbar);
		bar.setProgress(4);
		// setProgress alone does not call onStopTrackingTouch, which is where the setting is
		// stored, so the listener is called directly; progress 4 is shown as 7 seconds.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("7 seconds", ((TextView) settings.findViewById(R.id.slide_time_text)).getText().toString());
		// a touch that does not move the thumb keeps the stored time
		settings = Robolectric.buildActivity(FZSettings.class).setup().get();
		bar = (SeekBar) settings.findViewById(R.id.slide_time_seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(7, pref.getInt("playtimefz", 4));

		open("");
		// The three clicks on the settings rows are read back here as a black background and top
		// bar, a muted player and a portrait lock, and the stored 7 seconds becomes 7000 ms.
		assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.mainLayout).getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.topBara).getBackground()).getColor());
		assertEquals(0f, player().getLeftVolume(), 0);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		assertEquals(7000, FrameZoomTechnologyTest.slideTime);
	}

	@Test
	public void newerVersionIsOfferedAndTaken() {
		// A stored version of 0 is below the reply's comic_version of 1, so opening the reader
		// offers the update.
		pref.edit().putInt("t1c1version", 0).commit();
		open("");
		TestSupport.waitUntil("the version prompt", new TestSupport.Condition() {
			public boolean holds() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.yes_no_messagemessage) != null;
			}
		});
		android.app.Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) prompt.findViewById(R.id.yes_no_messagemessage)).getText().toString()
				.startsWith("New version of this comic is available."));
		prompt.findViewById(R.id.yess).performClick();
		assertEquals(1, pref.getInt("t1c1version", 0));
		// Accepting the update stores the new version, clears the comic's downloaded flag and
		// closes the reader.
		assertFalse(pref.getBoolean("c1t1", true));
		assertTrue(reader.isFinishing());
	}
}
