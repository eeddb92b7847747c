/*
 * Tests that a push broadcast, delivered the way GCM delivers it, ends in a notification and that
 * tapping the notification opens the right screen. Each test calls push, which sends the
 * broadcast, runs the intent service the receiver starts and then waits for notification 1012, and
 * then calls tap, which starts MainActivity from the notification's pending intent and returns the
 * activity that MainActivity starts next. A test server is started before each test and stopped
 * after it.
 */
package com.beltevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push arrives, shows its notification, and the notification opens the app on the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void startServer() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void stopServer() {
		TestSupport.stopServer();
	}

	/** Broadcasts a push as GCM delivers it, runs the service it starts, waits for the notification. */
	private Notification push(String... extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.beltevan");
		// Extras come as alternating key and value, so "type", "message" becomes the extra
		// type=message; an odd count would index past the end of the array.
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(push);
		// The receiver runs on the main looper, so the looper must be drained before asking which
		// service the broadcast started.
		shadowOf(getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records a started service without running it, so the test builds the
		// intent service itself and hands it the recorded intent.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The test polls instead of reading the notification at once, so the notification may
		// still appear after handleIntent returns.
		TestSupport.waitUntil("the notification", new TestSupport.Condition() {
			public boolean holds() {
				return notifications.getNotification(1012) != null;
			}
		});
		return notifications.getNotification(1012);
	}

	/** Taps the notification: starts MainActivity with its intent; answers the screen it opens on top. */
	private Intent tap(Notification notification, String type) {
		// The saved intent is the one the pending intent would launch, so a tap is simulated by
		// building MainActivity from it.
		Intent main = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(type, main.getStringExtra("main_type"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// This is null when MainActivity opens no further screen, which is what a plain message
		// expects.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void messageOpensHomePage() throws Exception {
		Notification n = push("type", "message", "title", "Hello", "message", "New comics every week");
		assertEquals("Hello", shadowOf(n).getContentTitle().toString());
		// A message notification is checked through its big text, while the volume and category
		// cases check the content text and a big picture.
		assertEquals("New comics every week", shadowOf(n).getBigText().toString());
		assertNull(tap(n, "message"));
	}

	@Test
	public void volumeOpensItsDetails() throws Exception {
		Notification n = push("type", "volume", "title", "Hero One", "message", "Out now", "volume_id", "t1",
				"volume_image", "http://comicshop.example/media/banner/1.png");
		assertEquals("Hero One", shadowOf(n).getContentTitle().toString());
		assertEquals("Out now", shadowOf(n).getContentText().toString());
		assertNotNull(shadowOf(n).getBigPicture());
		Intent opened = tap(n, "volume");
		assertEquals(ComicDetails.class.getName(), opened.getComponent().getClassName());
		assertEquals("t1", opened.getStringExtra("id"));
	}

	@Test
	public void categoryOpensItsList() throws Exception {
		Notification n = push("type", "category", "title", "New", "message", "Fresh picks",
				"category_id", "k1", "category_image", "http://comicshop.example/media/banner/2.png");
		assertEquals("New", shadowOf(n).getContentTitle().toString());
		assertEquals("Fresh picks", shadowOf(n).getContentText().toString());
		assertNotNull(shadowOf(n).getBigPicture());
		Intent opened = tap(n, "category");
		assertEquals(SeeAll.class.getName(), opened.getComponent().getClassName());
		assertEquals("k1", opened.getStringExtra("categoryId"));
		// The default of -1 makes a missing urlToHit extra fail the check instead of passing as 0.
		assertEquals(0, opened.getIntExtra("urlToHit", -1));
	}
}
