package com.beltevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevan.server.StoreServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

/**
 * Shared test support: the store server on the test catalogue, a bounded wait, a logged-in account,
 * the manifest's permissions and the lookups, popup wait and scroll the screens' tests share.
 *
 * The test catalogue (src/test/resources/test-catalogue.json; media from stubs/server/media):
 * - Accounts: u1 reader@test.example / pass1, verified, 100 coins, 11 purchases: volumes t4..t12 and comics
 *   c1, c2 of t1; u2 new@test.example / pass2, not verified; u3 poor@test.example / pass3, verified, 0 coins.
 * - Publishers p1 "Alpha Comics" (has a video), p2 "Beta Press", p3..p10 "Press 3".."Press 10" (no
 *   volumes); genres g1 "Action", g2 "Comedy"; categories k1 "New" (type "0", cover row), k2 "Featured"
 *   (mini-banner row); home banners open t1 and t18.
 * - Volumes t1..t17 ("Hero One", "Hero Two", "Hero Free", "Hero 4".."Hero 17"): publisher p1, genre g1,
 *   category k1, tag "hero", so category, genre, publisher, volume and comic searches for "hero" page 9 + 8
 *   or 9 + 9 (volumes/related pages 15 + 1).
 *   t1 price "10" (40 coins): comics c1 "Hero One #1" (price 3, tag "origin"), c2 "Hero One #2" (price 4); the only
 *   volume with a trailer ("video/trailer.mkv") and two previews ("preview/1.png", "cover/2.png").
 *   t2 price "5", special price "0": comic c3 "Hero Two #1" (price 2).
 *   t3 price "0" (tag "free" too): comic c4 "Hero Free #1" (price 0).
 *   t4..t9 price "2", t10..t17 price "0": one comic each, c6..c19 "Hero 4 #1".."Hero 17 #1".
 *   t18 "Joke Book": p2, g2, k2, tag "funny", price "6", special price "4": comic c20 "Joke Book #1" (3).
 * - Free volumes (pages/freecomics, order/samplecomics): t2, t3, t10..t17 (page 9 + 1). Coins = price x 4.
 * - Pages are 300x450 with 2 frames each; version "1". c1..c4 and c20 have 2 pages, the others 1. The
 *   first page of c1, c3 and c4 has the page sound "snd/page.mp3"; every page's first frame has the sound
 *   "snd/frame.mp3". Page a4 (c2's second page) can't be fetched from the server (404).
 * - 11 reviews of c1 (volume t1) by other readers (pages 9 + 2); u1 has reviewed nothing.
 */
public class TestSupport {

	public static final String CATALOGUE = "src/test/resources/test-catalogue.json";
	/** Where startServerWith writes its copy: as deep as the original, so its media path holds. */
	public static final String CHANGED_CATALOGUE = "target/catalogues/changed/test-catalogue.json";
	public static final long TIMEOUT_MS = 20000;

	public static StoreServer server;

	public interface Condition {
		boolean holds();
	}

	/** Starts the store server on the test catalogue with fresh state. */
	public static StoreServer startServer() throws Exception {
		server = StoreServer.start(CATALOGUE);
		return server;
	}

	/**
	 * Starts the store server on a copy of the test catalogue in which each text of the pairs
	 * (from, to, from, to...) is replaced, e.g. to give a volume a price that isn't a number.
	 */
	public static StoreServer startServerWith(String... fromTo) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(CATALOGUE)), "UTF-8");
		for (int i = 0; i < fromTo.length; i += 2) {
			if (!json.contains(fromTo[i])) fail("Not in the test catalogue: " + fromTo[i]);
			json = json.replace(fromTo[i], fromTo[i + 1]);
		}
		new File(CHANGED_CATALOGUE).getParentFile().mkdirs();
		Files.write(Paths.get(CHANGED_CATALOGUE), json.getBytes("UTF-8"));
		server = StoreServer.start(CHANGED_CATALOGUE);
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Idles the main looper until the condition holds; fails naming what was awaited on timeout. */
	public static void waitUntil(String what, Condition condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				fail("Interrupted waiting for " + what);
			}
		}
	}

	/**
	 * Logs the account in on the server and stores the reply in "MyPref" as MainFragment's email login
	 * does. Returns the user id.
	 */
	public static String logIn(String email, String password) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"http://comicshop.example/frontend/webservice/users/login").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8") + "&device_token=").getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		JSONObject reader = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		if (!reader.getString("status_code").equals("200")) {
			fail("Login of " + email + " failed: " + reader.getString("message"));
		}
		JSONObject response = reader.getJSONObject("response");
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
		editor.putInt("fborgoogle", 2);
		editor.putString("userId", response.getString("userId"));
		editor.putString("pt_stoken", reader.getString("pt_stoken"));
		editor.putString("profileName", response.getString("name"));
		editor.putString("profileMobile", response.getString("mobile"));
		editor.putString("profileCoins", response.getString("coins"));
		editor.putString("profileImage", response.getString("image"));
		editor.putString("profileDob", response.getString("dob"));
		editor.putString("profileGender", response.getString("gender"));
		editor.putString("profileEmail", response.getString("email"));
		editor.putString("profileTotalComics", response.getString("total_comic"));
		editor.putBoolean("isLoggedIn", true);
		editor.commit();
		return response.getString("userId");
	}

	/** Waits for a shown dialog holding view id (a popup) and returns that view's text. */
	public static String popup(final int id) {
		waitUntil("a popup", new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text view under root that shows exactly this text, or null. */
	public static TextView find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Lays the screen out and scrolls its scroll view exactly to its end, as a reader's fling does. */
	public static void scrollToEnd(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
		ScrollView sv = (ScrollView) a.findViewById(R.id.example_scroll_view);
		sv.scrollTo(0, sv.getChildAt(0).getBottom() - sv.getHeight());
	}

	/** Scrolls back to the top, then to the end, so the screen sees the bottom reached again. */
	public static void scrollAgain(Activity a) {
		a.findViewById(R.id.example_scroll_view).scrollTo(0, 0);
		scrollToEnd(a);
	}

	/** Grants every permission the manifest asks for, as an install of the target-22 app would. */
	public static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
	}

	/** Takes the device off the network or puts it back on, as each screen's isOnline() reads it. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
