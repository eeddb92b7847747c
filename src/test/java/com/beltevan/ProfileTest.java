/*
 * Exercises the profile screen, the password change screen and the purchase history against the
 * local store server, as the user u1 that setUp logs in. Gallery picks are served by two small
 * content providers, registered under the "media" and "pathless" authorities, which answer the
 * screen's image query with one row or none. Results of activities started for a result are fed
 * back by hand through Robolectric's receiveResult, and saved edits are checked both in the
 * server's stored profile and in the "MyPref" preferences. Some tests stop the server or go
 * offline part way to check the failure messages.
 */
package com.beltevan;

import static com.beltevan.TestSupport.popup;
import static com.beltevan.TestSupport.scrollToEnd;
import static com.beltevan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** The profile with its balance and edits, the password change and the purchase history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The id logIn returns, used to read the stored profile on the server.
	 */
	String userId;

	@Before
	public void setUp() throws Exception {
		// Permissions are granted and the server started before logIn, which needs both.
		TestSupport.grantPermissions();
		TestSupport.startServer();
		userId = TestSupport.logIn("reader@test.example", "pass1");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The gallery: one picture, a page image of the sample media. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * The row has two values, so the query's projection must name two columns;
		 * MatrixCursor.addRow throws when the counts differ.
		 */
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(projection);
			// A real file path, so the edit screen can open the image.
			c.addRow(new Object[] { new File("stubs/server/media/page/1.png").getAbsolutePath(), 1 });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Asserts the click had a listener to run, so a view that does nothing fails here.
	 */
	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	@Test
	public void profileShowsBalanceAndSavesEdits() {
		// The stored balance is set to 0 first, so reading 100 proves the screen took it from the
		// server.
		pref().edit().putString("profileCoins", "0").commit();
		final UserProfile a = Robolectric.setupActivity(UserProfile.class);
		TestSupport.waitUntil("the balance", new TestSupport.Condition() {
			public boolean holds() { return text(a, R.id.profileCoins).equals("100"); }
		});
		String oldName = TestSupport.server.profile(userId).get("name");
		assertEquals(oldName, text(a, R.id.profileName));

		// The first tap on the edit button enters edit mode, the next one saves.
		click(a, R.id.editButton);
		assertEquals("Save", text(a, R.id.editButton));
		assertEquals(View.VISIBLE, a.findViewById(R.id.changePassword).getVisibility());
		click(a, R.id.profileGender);
		// Choosing male in the gender dialog sets the gender the save sends.
		ShadowDialog.getLatestDialog().findViewById(R.id.male_selected).performClick();
		click(a, R.id.mobile_number);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_number)).setText("9876543210");
		d.findViewById(R.id.ok).performClick();
		click(a, R.id.date_of_birth);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the label reads "1990-3-7".
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 1990, 2, 7);
		assertEquals("1990-3-7", text(a, R.id.date_of_birth));

		// The photo: picked from the gallery, squared in ImageEditActivity, sent in Base64.
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(a, R.id.profile_image);
		// The photo tap starts a pick for a result; its intent is needed to answer it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned content URI is served by Gallery under the "media" authority.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		// The path Gallery returned is passed to the editor by the "ImagePath" extra.
		assertTrue(edit.getStringExtra("ImagePath").endsWith("page/1.png"));
		ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
		click(editor, R.id.btn_save);
		// The editor's result code and intent are handed back to the profile as if the editor had
		// finished.
		shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		click(a, R.id.editButton);
		assertEquals("Edit", text(a, R.id.editButton));
		// An array of one lets the anonymous condition hand out the last profile it read; Java
		// cannot create a generic array, hence the raw Map array.
		final Map<String, String>[] saved = new Map[1];
		TestSupport.waitUntil("the saved profile", new TestSupport.Condition() {
			public boolean holds() {
				saved[0] = TestSupport.server.profile(userId);
				return "male".equals(saved[0].get("gender"));
			}
		});
		assertEquals("1990-3-7", saved[0].get("dob"));
		assertEquals("9876543210", saved[0].get("mobile"));
		assertEquals("A name left empty stays", oldName, saved[0].get("name"));
		// The server stores the uploaded photo under an "upload/" path, and the stored reply turns
		// it into a full URL.
		assertTrue(saved[0].get("image").startsWith("upload/"));
		TestSupport.waitUntil("the stored reply", new TestSupport.Condition() {
			public boolean holds() { return "9876543210".equals(pref().getString("profileMobile", "")); }
		});
		assertTrue(pref().getString("profileImage", "").startsWith("http"));

		// A new name typed is saved and shown.
		click(a, R.id.editButton);
		((EditText) a.findViewById(R.id.changeProfileName)).setText("Asha Rao");
		// Saving with a new name shows it at once, before the server answers.
		click(a, R.id.editButton);
		assertEquals("Asha Rao", text(a, R.id.profileName));
		TestSupport.waitUntil("the new name", new TestSupport.Condition() {
			public boolean holds() { return "Asha Rao".equals(pref().getString("profileName", "")); }
		});
		assertEquals("Asha Rao", TestSupport.server.profile(userId).get("name"));
	}

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	@Test
	public void profileLinksOpenCollectionCoinBankAndPasswordChange() {
		// No balance wait here: only the links are checked, and they need no reply.
		UserProfile a = Robolectric.setupActivity(UserProfile.class);
		click(a, R.id.gotomycollectiona);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCollection.class.getName(), i.getComponent().getClassName());
		assertEquals("", i.getStringExtra("highlight"));
		click(a, R.id.gotocoinbanka);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(CoinBankNotIndia.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra("finish", true));
		// With the network country set to "in" the coin bank link opens CoinBank instead of
		// CoinBankNotIndia.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
		click(a, R.id.gotocoinbanka);
		assertEquals(CoinBank.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The password change link is shown only in edit mode, so edit mode is entered first.
		click(a, R.id.editButton);
		click(a, R.id.changePassword);
		assertEquals(ChangePassword.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileSaveWithNoMobileStoredOrNoServer() {
		// No mobile stored yet: the label shows the placeholder, and a Save doesn't send it as the number.
		pref().edit().remove("profileMobile").commit();
		UserProfile a = Robolectric.setupActivity(UserProfile.class);
		// With no stored mobile, the label shows "Mobile Number".
		assertEquals("Mobile Number", text(a, R.id.mobile_number));
		click(a, R.id.editButton);
		((EditText) a.findViewById(R.id.changeProfileName)).setText("Asha Rao");
		click(a, R.id.editButton);
		TestSupport.waitUntil("the stored reply", new TestSupport.Condition() {
			public boolean holds() { return "Asha Rao".equals(pref().getString("profileName", "")); }
		});
		// The server keeps the mobile it had, so the placeholder text was not sent as the number.
		assertEquals("5551234", TestSupport.server.profile(userId).get("mobile"));

		// A Save the server never gets says so.
		TestSupport.stopServer();
		// Enter edit mode, then save with the server stopped.
		click(a, R.id.editButton);
		click(a, R.id.editButton);
		TestSupport.waitUntil("the failure toast", new TestSupport.Condition() {
			public boolean holds() { return "Please check your network connection".equals(ShadowToast.getTextOfLatestToast()); }
		});
	}

	/** A gallery whose picture has no file path, or that finds no picture at all. */
	public static class PathlessGallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; the test sets it before each
		 * pick.
		 */
		static boolean empty;
		/**
		 * The last cursor handed out, so the test can check the screen closed it.
		 */
		static MatrixCursor last;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			last = new MatrixCursor(projection);
			// A row with a null path, or no row at all when empty is set.
			if (!empty) last.addRow(new Object[] { null, 1 });
			return last;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void profilePictureWithoutPathSaysSo() {
		UserProfile a = Robolectric.setupActivity(UserProfile.class);
		// Registered after the screen starts; it is needed only when the pick result arrives.
		Robolectric.setupContentProvider(PathlessGallery.class, "pathless");
		click(a, R.id.editButton);
		// Runs the same pick twice: once with a null path and once with no row.
		for (boolean empty : new boolean[] { false, true }) {
			PathlessGallery.empty = empty;
			// Clears earlier toasts, so the check below sees only this round's toast.
			ShadowToast.reset();
			click(a, R.id.profile_image);
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pathless/1")));
			assertEquals("Undefined Image", ShadowToast.getTextOfLatestToast());
			// The screen must close the cursor on both paths.
			assertTrue(PathlessGallery.last.isClosed());
			// No editor is started for a picture without a path.
			assertNull(shadowOf(a).getNextStartedActivityForResult());
		}
	}

	/**
	 * Fills current, new and confirm passwords, then submits.
	 */
	static ChangePassword fill(String current, String fresh, String confirm) {
		ChangePassword c = Robolectric.setupActivity(ChangePassword.class);
		((EditText) c.findViewById(R.id.usertext)).setText(current);
		((EditText) c.findViewById(R.id.emailtext)).setText(fresh);
		((EditText) c.findViewById(R.id.passwordtext)).setText(confirm);
		click(c, R.id.registertext);
		return c;
	}

	@Test
	public void changePasswordSavesAndClosesOnOk() {
		ChangePassword c = fill("pass1", "secret9", "secret9");
		assertEquals("Your password has been changed.", popup(R.id.popupmessage));
		// The server now accepts the new password.
		assertTrue(TestSupport.server.passwordIs("reader@test.example", "secret9"));
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void changePasswordMarksAShortNewPasswordAndReportsALaterNetworkFailure() {
		// A new password under six characters: the mark is on the new password field.
		ChangePassword c = fill("pass1", "abc", "abc");
		// The error goes on the new password field, not the confirm field.
		assertEquals("New Password strength should be at least 6 characters",
				((EditText) c.findViewById(R.id.emailtext)).getError().toString());
		assertNull(((EditText) c.findViewById(R.id.passwordtext)).getError());

		// A change that succeeds, its popup closed with back, then one that can't reach the server.
		c = fill("pass1", "secret9", "secret9");
		assertEquals("Your password has been changed.", popup(R.id.popupmessage));
		// Kept so the wait below can tell a new popup from this one.
		final Dialog first = ShadowDialog.getLatestDialog();
		first.onBackPressed();
		TestSupport.stopServer();
		((EditText) c.findViewById(R.id.usertext)).setText("secret9");
		((EditText) c.findViewById(R.id.emailtext)).setText("secret8");
		((EditText) c.findViewById(R.id.passwordtext)).setText("secret8");
		click(c, R.id.registertext);
		TestSupport.waitUntil("the failure", new TestSupport.Condition() {
			public boolean holds() {
				// && binds tighter than ||, so this holds on the toast or on a popup that is not
				// the first; the wait ends either way and the assertion then demands the toast.
				return "Please check your network connection".equals(ShadowToast.getTextOfLatestToast())
						|| ShadowDialog.getLatestDialog().findViewById(R.id.popupmessage) != null
						&& ShadowDialog.getLatestDialog() != first;
			}
		});
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
		// A failed change keeps the screen open.
		assertFalse(c.isFinishing());
	}

	@Test
	public void refusedEdits() {
		// A mobile number shorter than ten digits.
		UserProfile a = Robolectric.setupActivity(UserProfile.class);
		// The label before the edit, to show a refused number leaves it unchanged.
		String before = text(a, R.id.mobile_number);
		click(a, R.id.editButton);
		click(a, R.id.mobile_number);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_number)).setText("98765");
		d.findViewById(R.id.ok).performClick();
		assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
		// A refused number keeps the dialog open for another try.
		assertTrue(d.isShowing());
		assertEquals(before, text(a, R.id.mobile_number));

		// New passwords that differ: refused before any request.
		ShadowDialog.reset();
		// Clearing dialogs first makes the null check below prove this submit opened none.
		ChangePassword c = fill("pass1", "secret9", "secret8");
		assertEquals("New and Confirm Password does not match", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// A wrong current password: refused by the server, and OK keeps the screen.
		c = fill("wrong1", "secret9", "secret9");
		// The server's refusal arrives as a popup message.
		assertEquals("The current password is wrong.", popup(R.id.popupmessage));
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		assertFalse(c.isFinishing());
		// The password on the server stays as it was.
		assertTrue(TestSupport.server.passwordIs("reader@test.example", "pass1"));
	}

	@Test
	public void purchaseHistoryPagesAndOpensDetails() {
		final PurchaseHistory a = Robolectric.setupActivity(PurchaseHistory.class);
		// Rows get ids from 2001; the first page ends with row 2009.
		TestSupport.waitUntil("the first page", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(2009) != null; }
		});
		assertNull(a.findViewById(2010));
		// Newest first: the two single comics, then whole volumes.
		assertEquals("Hero One #2", rowText(a, 2001));
		assertEquals("Hero 12", rowText(a, 2003));
		// Reaching the bottom asks for the next page.
		scrollToEnd(a);
		TestSupport.waitUntil("the second page", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(2011) != null; }
		});
		// Row 2011 is the first of the second page.
		assertEquals("Hero 4", rowText(a, 2011));
		a.findViewById(2001).performClick();
		// A purchase row opens ComicDetails for its volume.
		assertEquals("t1", ComicDetailsTest.started(a, ComicDetails.class).getStringExtra("id"));
	}

	@Test
	public void purchaseHistoryPagesOnAfterOfflineOrFailedPages() throws Exception {
		final PurchaseHistory a = openPurchases();
		// Offline at the bottom nothing is sent. A page whose request then fails (the device drops off the
		// network while it loads) shows the toast, repeats no row and leaves no loading row.
		TestSupport.setOnline(false);
		// Offline at the bottom, no page request is sent.
		scrollToEnd(a);
		// Back online with the server stopped, the next scroll's request fails; going offline
		// again keeps it failed.
		TestSupport.setOnline(true);
		TestSupport.stopServer();
		TestSupport.scrollAgain(a);
		TestSupport.setOnline(false);
		TestSupport.waitUntil("the failure toast", new TestSupport.Condition() {
			public boolean holds() { return "Please check your network connection".equals(ShadowToast.getTextOfLatestToast()); }
		});
		// The failed page adds no row.
		assertNull(a.findViewById(2010));
		// No "Loading..." row is left behind after the failure.
		assertNull(TestSupport.find(a.findViewById(R.id.mainScrollView), "Loading..."));
		// Back online, the next scroll loads the second page.
		TestSupport.setOnline(true);
		TestSupport.startServer();
		// A new scroll is needed; the failed one is not retried by itself.
		TestSupport.scrollAgain(a);
		TestSupport.waitUntil("the second page", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(2011) != null; }
		});
		assertEquals("Hero 4", rowText(a, 2011));

		// A refused later page shows the server's message and leaves no loading row either.
		PurchaseHistory b = openPurchases();
		// An unknown user id makes the server refuse the next page.
		pref().edit().putString("userId", "nobody").commit();
		TestSupport.scrollAgain(b);
		assertEquals("Please log in to see your purchases.", popup(R.id.popupmessage));
		assertNull(TestSupport.find(b.findViewById(R.id.mainScrollView), "Loading..."));
	}

	/**
	 * Opens the purchase history and waits until the first page has loaded.
	 */
	static PurchaseHistory openPurchases() {
		final PurchaseHistory a = Robolectric.setupActivity(PurchaseHistory.class);
		TestSupport.waitUntil("the first page", new TestSupport.Condition() {
			public boolean holds() { return a.findViewById(2009) != null; }
		});
		return a;
	}

	static String rowText(Activity a, int id) {
		// A row's second child is the info layout; its first child holds the title.
		LinearLayout info = (LinearLayout) ((LinearLayout) a.findViewById(id)).getChildAt(1);
		return ((TextView) info.getChildAt(0)).getText().toString();
	}
}
