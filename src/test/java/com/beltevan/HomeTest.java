package com.beltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

/** The start, the home page and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.grantPermissions();
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Starts the launcher and the home page it opens, and waits until the page has loaded. */
	MainActivity start() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.waitUntil("the home page and the visit", new TestSupport.Condition() {
			public boolean holds() {
				return ((ViewGroup) main.findViewById(R.id.mainPageLayout)).getChildCount() > 0
						&& TestSupport.server.visits(pref.getString("userId", "")) > 0;
			}
		});
		return main;
	}

	/** The intent the launcher opens the home page with. */
	static Intent homeIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("main_type", "message")
				.putExtra("main_volume", "").putExtra("main_category", "");
	}

	/** Opens the drawer with its button, as a person does. */
	static void openDrawer(MainActivity main) {
		main.findViewById(R.id.navigation_button).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.navigationalDrawer).getVisibility());
	}

	@Test
	public void startShowsTheStore() {
		MainActivity main = start();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.mainPageLayout);
		// heading, covers, divider per row
		assertEquals("New", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
		ViewGroup item = (ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getChildAt(0);
		assertEquals("Hero One", ((TextView) item.getChildAt(1)).getText().toString());
		assertEquals("40 coins", ((TextView) item.getChildAt(3)).getText().toString());
		assertEquals("Featured", ((TextView) ((ViewGroup) rows.getChildAt(3)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tutorial).getVisibility());
	}

	/** A home page that answers only after the 15-second notice is shown once. */
	@Test
	public void aSlowHomePageIsShownOnce() throws Exception {
		final MainActivity main;
		synchronized (TestSupport.server) { // the server answers only once the 15-second notice is due
			main = Robolectric.buildActivity(MainActivity.class, homeIntent()).create().get();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
		}
		TestSupport.waitUntil("the home page", new TestSupport.Condition() {
			public boolean holds() {
				return ((ViewGroup) main.findViewById(R.id.mainPageLayout)).getChildCount() > 0;
			}
		});
		Thread.sleep(1000);
		shadowOf(getMainLooper()).idle();
		// heading, covers, divider for each of the two rows, and the closing line
		assertEquals(7, ((ViewGroup) main.findViewById(R.id.mainPageLayout)).getChildCount());
	}

	/** A home page request that times out takes the spinner away and says so. */
	@Test
	public void aHomePageThatTimesOutSaysSo() {
		synchronized (TestSupport.server) { // the server answers nothing: the request times out
			Robolectric.buildActivity(MainActivity.class, homeIntent()).setup();
			TestSupport.waitUntil("the spinner to go", new TestSupport.Condition() {
				public boolean holds() {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			});
		}
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
	}

	/** Back twice within two seconds leaves without a second "press again" notice. */
	@Test
	public void backTwiceLeavesWithoutAnotherNotice() {
		MainActivity main = start();
		int notices = ShadowToast.shownToastCount();
		main.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(notices + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void drawerBannersAndCoversOpenTheirScreens() {
		MainActivity main = start();
		openDrawer(main);
		main.findViewById(R.id.seriesBlock).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CoinBankNotIndia.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("finish", true));
		openDrawer(main);
		main.findViewById(R.id.purchaseHistoryBlock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_yes).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(1001).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ComicDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("t1", next.getStringExtra("id"));
		ViewPager banners = (ViewPager) main.findViewById(R.id.pager);
		banners.setCurrentItem(1);
		shadowOf(getMainLooper()).idle();
		banners.getChildAt(0).findViewById(50).performClick();
		assertEquals("t18", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		main.findViewById(101).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(SeeAll.class.getName(), next.getComponent().getClassName());
		assertEquals("k1", next.getStringExtra("categoryId"));
		assertEquals(0, next.getIntExtra("urlToHit", -1));
	}

	/** A home page whose covers have no picture shows them all the same. */
	@Test
	public void coversWithNoPictureStillShow() throws Exception {
		String home = IOUtils.toString(new URL("http://comicapp.example/frontend/webservice/pages/home"), "UTF-8")
				.replaceAll("\"thumbnail\":\"[^\"]*\"", "\"thumbnail\":\"\"");
		HttpServer s = BrowseTest.answer(home);
		try {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class, homeIntent()).setup().get();
			TestSupport.waitUntil("the covers", new TestSupport.Condition() {
				public boolean holds() {
					return main.findViewById(1001) != null;
				}
			});
		} finally {
			s.stop(0);
		}
	}

	/** The colour of the banner that pager page i shows, or 0 while it shows the placeholder. */
	static int bannerColour(ViewPager banners, int i) {
		Drawable d = ((ImageView) banners.getChildAt(i).findViewById(50)).getDrawable();
		// Picasso's own drawable holds a loaded image; the placeholder is a plain BitmapDrawable
		return d.getClass() == BitmapDrawable.class ? 0 : ((BitmapDrawable) d).getBitmap().getPixel(100, 60);
	}

	/** After a rotation each banner page still shows its own banner. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRotatedHomePageShowsEachBanner() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, homeIntent()).setup();
		final MainActivity main = home.get();
		TestSupport.waitUntil("the banners", new TestSupport.Condition() {
			public boolean holds() {
				return main.findViewById(R.id.pager).findViewById(50) != null;
			}
		});
		home.recreate();
		final ViewPager banners = (ViewPager) home.get().findViewById(R.id.pager);
		TestSupport.waitUntil("both banners", new TestSupport.Condition() {
			public boolean holds() {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands images over in batches
				return banners.getChildCount() == 2 && bannerColour(banners, 0) != 0 && bannerColour(banners, 1) != 0;
			}
		});
		assertNotEquals(bannerColour(banners, 0), bannerColour(banners, 1));
	}

	@Test
	public void logOutFromTheDrawerEndsTheSession() throws Exception {
		TestSupport.logIn("reader@test.example", "pass1");
		assertTrue(TestSupport.server.hasSession("u1"));
		final MainActivity main = start();
		openDrawer(main);
		main.findViewById(R.id.logoutBlock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yess).performClick();
		TestSupport.waitUntil("the log out", new TestSupport.Condition() {
			public boolean holds() {
				return !pref.getBoolean("isLoggedIn", true);
			}
		});
		assertFalse(TestSupport.server.hasSession("u1"));
		assertFalse(pref.contains("userId"));
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
