/*
 * Drives the login, registration and profile screens under Robolectric against a test server
 * started for each test. It checks what ends up in the app's MyPref preferences and in the
 * server's sessions. tearDown clears the Facebook and Google accounts set by a test, so one test's
 * sign-in does not carry into the next. Background work is awaited with TestSupport.waitUntil, and
 * dialog texts are read with TestSupport.popup.
 */
package com.beltevan;

import static com.beltevan.TestSupport.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.plus.Plus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Log in, sign up, forgot password, resend verification, social sign-in and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.grantPermissions();
		// This is the file the app keeps its login state in; the tests read it directly.
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// The next test starts with no account on either service.
		Session.setAccount(null, null);
		Plus.setAccount(null, null, null, 0, null);
		TestSupport.stopServer();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A successful login shows as the screen closing, which can happen after background work, so
	 * it is polled rather than checked once.
	 */
	static void waitFinishing(final Activity a) {
		TestSupport.waitUntil("the screen to close", new TestSupport.Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Fills in both fields and taps login; the caller checks the outcome, which may arrive later.
	 */
	Login logIn(String email, String password) {
		Login login = Robolectric.setupActivity(Login.class);
		type(login, R.id.loginemail, email);
		type(login, R.id.loginpassword, password);
		login.findViewById(R.id.loginText).performClick();
		return login;
	}

	@Test
	public void logInWithEmailStoresTheAccountAndCloses() {
		// The test server holds this account with id u1 and 100 coins.
		Login login = logIn("reader@test.example", "pass1");
		waitFinishing(login);
		assertTrue(pref.getBoolean("isLoggedIn", false));
		assertEquals("u1", pref.getString("userId", ""));
		assertEquals("reader@test.example", pref.getString("profileEmail", ""));
		assertEquals("100", pref.getString("profileCoins", ""));
		assertTrue(TestSupport.server.hasSession("u1"));

		// The profile shows the account's mobile number, and a Save of a new name keeps it.
		UserProfile profile = Robolectric.setupActivity(UserProfile.class);
		assertEquals("5551234", TestSupport.text(profile, R.id.mobile_number));
		// The first click opens the name for editing, and the second click saves it.
		profile.findViewById(R.id.editButton).performClick();
		type(profile, R.id.changeProfileName, "Asha Rao");
		profile.findViewById(R.id.editButton).performClick();
		TestSupport.waitUntil("the saved name", new TestSupport.Condition() {
			public boolean holds() { return "Asha Rao".equals(TestSupport.server.profile("u1").get("name")); }
		});
		// Saving only the name must keep the mobile number on the server.
		assertEquals("5551234", TestSupport.server.profile("u1").get("mobile"));
	}

	@Test
	public void checkedErrors() {
		// An empty email is flagged on the field itself, before any request is made.
		Login login = logIn("", "");
		EditText email = (EditText) login.findViewById(R.id.loginemail);
		assertEquals("Please Enter Email", email.getError().toString());
		email.setText("reader@");
		// Editing the field clears its error.
		assertNull(email.getError());
		login.findViewById(R.id.loginText).performClick();
		// A malformed address is reported by a toast rather than on the field.
		assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
		email.setText("reader@test.example");
		login.findViewById(R.id.loginText).performClick();
		EditText password = (EditText) login.findViewById(R.id.loginpassword);
		assertEquals("Please Enter Password", password.getError().toString());
		password.setText("wrong");
		assertNull(password.getError());

		login.findViewById(R.id.loginText).performClick();
		// A wrong password reaches the server, and the reply comes back as a popup.
		assertEquals("Invalid e-mail or password.", popup(R.id.popupmessage));

		login = logIn("new@test.example", "pass2");
		// An unverified account stays logged out; pressing yes asks for the verification mail.
		assertTrue(popup(R.id.yes_no_messagemessage).contains("not verified"));
		ShadowDialog.getLatestDialog().findViewById(R.id.yess).performClick();
		assertTrue(popup(R.id.popupmessage).startsWith("A verification link would be mailed to new@test.example"));
		assertFalse(login.isFinishing());
		assertFalse(pref.getBoolean("isLoggedIn", false));
	}

	@Test
	public void forgotPasswordShowsTheReply() {
		Login login = Robolectric.setupActivity(Login.class);
		// The clickhere button opens the forgot-password prompt.
		login.findViewById(R.id.clickhere).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.edit_number)).setText("reader@test.example");
		prompt.findViewById(R.id.ok).performClick();
		assertEquals("A link to reset your password would be mailed to reader@test.example.",
				popup(R.id.popupmessage));
	}

	@Test
	public void signUpMakesAnAccountThatCanLogIn() throws Exception {
		Login login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.signupemail).performClick();
		// The signup button only starts Register; Robolectric does not launch the next activity,
		// so the test builds Register itself.
		assertEquals(Register.class.getName(), shadowOf(login)
				.getNextStartedActivity().getComponent().getClassName());
		Register register = Robolectric.setupActivity(Register.class);
		type(register, R.id.usertext, "Sam");
		type(register, R.id.emailtext, "sam@test.example");
		type(register, R.id.passwordtext, "secret");
		register.findViewById(R.id.registertext).performClick();
		String message = popup(R.id.popupmessage);
		assertTrue(message.startsWith("Registration successful."));
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		assertTrue(register.isFinishing());

		// the mailed link verifies the account, which then logs in
		InputStream in = new URL(message.substring(message.indexOf("http://"))).openStream();
		in.close();
		login = logIn("sam@test.example", "secret");
		waitFinishing(login);
		assertEquals("Sam", pref.getString("profileName", ""));
	}

	@Test
	public void facebookSignInAndLogOut() {
		Login login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.authButton).performClick();
		TestSupport.waitUntil("the cancelled sign-in", new TestSupport.Condition() {
			public boolean holds() {
				// With no Facebook account set, the sign-in is cancelled and 3 is stored; the
				// default of 4 keeps the wait from passing before anything is stored.
				return pref.getInt("fborgoogle", 4) == 3;
			}
		});
		assertFalse(login.isFinishing());
		assertFalse(pref.getBoolean("isLoggedIn", true));
		assertFalse(pref.contains("userId"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.hideloggedin).getVisibility());

		// Now that a Facebook account exists, the same button signs in and stores 0.
		Session.setAccount("fb-7", "token-7");
		login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.authButton).performClick();
		waitFinishing(login);
		final String userId = pref.getString("userId", "");
		assertTrue(pref.getBoolean("isLoggedIn", false));
		assertEquals(0, pref.getInt("fborgoogle", 4));
		assertTrue(TestSupport.server.hasSession(userId));

		login = Robolectric.setupActivity(Login.class);
		// While logged in, hideloggedin is hidden and the Facebook button logs out.
		assertEquals(View.GONE, login.findViewById(R.id.hideloggedin).getVisibility());
		login.findViewById(R.id.authButton).performClick();
		TestSupport.waitUntil("the log out", new TestSupport.Condition() {
			public boolean holds() {
				return !TestSupport.server.hasSession(userId) && !pref.contains("userId");
			}
		});
		assertFalse(pref.getBoolean("isLoggedIn", true));
	}

	@Test
	public void googleSignInAndLogOut() {
		Login login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.googleButton).performClick();
		TestSupport.waitUntil("the failed sign-in", new TestSupport.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The failed Google sign-in shows a message dialog; the SweetAlertDialog loading
				// spinner does not count as that message.
				return d != null && !(d instanceof SweetAlertDialog);
			}
		});
		assertFalse(login.isFinishing());
		assertFalse(pref.getBoolean("isLoggedIn", false));
		assertFalse(pref.contains("userId"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.hideloggedin).getVisibility());

		Plus.setAccount("gina@test.example", "g-9", "Gina", 1, "http://comics.example/a.png");
		login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.googleButton).performClick();
		waitFinishing(login);
		final String userId = pref.getString("userId", "");
		assertEquals("Gina", pref.getString("profileName", ""));
		// A Google sign-in stores 1.
		assertEquals(1, pref.getInt("fborgoogle", 4));
		assertTrue(TestSupport.server.hasSession(userId));

		login = Robolectric.setupActivity(Login.class);
		login.findViewById(R.id.googleButton).performClick();
		// Pressed again while logged in, the Google button logs out, which removes both the server
		// session and the stored userId.
		TestSupport.waitUntil("the log out", new TestSupport.Condition() {
			public boolean holds() {
				return !TestSupport.server.hasSession(userId) && !pref.contains("userId");
			}
		});
		assertFalse(pref.getBoolean("isLoggedIn", true));
	}
}
