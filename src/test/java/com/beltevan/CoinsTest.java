/*
 * Tests paying for volume t1 and buying coin packs against the test store server, with Billing's
 * paid flag deciding whether a billing purchase succeeds. Each test logs a user in through
 * TestSupport and keeps the returned id in user. After the screens' popups report a result, it
 * checks the server's coin count or ownership for that user. Billing's flag and
 * CoinBank.intent_number are static, so tearDown resets them before stopping the server.
 */
package com.beltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import mp.Billing;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	/**
	 * The logged-in user's id, used to ask the server about coins and ownership.
	 */
	String user;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.grantPermissions();
	}

	@After
	public void tearDown() {
		Billing.setPaid(false);
		CoinBank.intent_number = 0;
		TestSupport.stopServer();
	}

	// Payment as ComicDetails' "Buy" opens it for volume t1 (price 10, 40 coins).
	Payment startPayment(String email, String password) throws Exception {
		user = TestSupport.logIn(email, password);
		// a stale balance, so that only the server's coin/usercoins reply shows the real one
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
				.putString("profileCoins", "7").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Payment.class);
		i.putExtra("thumbnail", "http://comics.example/media/cover/1.png");
		i.putExtra("name", "Hero One");
		i.putExtra("price", "10");
		i.putExtra("volumeOrComic", "volume");
		i.putExtra("publisher", "Alpha Comics");
		i.putExtra("language", "English");
		i.putExtra("genre", "Action");
		i.putExtra("number_of_comics", 2);
		i.putExtra("id", "t1");
		// An empty comic_id stands for the whole volume, as ComicDetails sends for the volume's
		// Buy.
		i.putExtra("comic_id", "");
		i.putExtra("price_coin", "40");
		return Robolectric.buildActivity(Payment.class, i).setup().get();
	}

	static TextView waitForDialogText(final int id, final String text) {
		TestSupport.waitUntil("a popup saying " + text, new TestSupport.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Holds when the latest dialog is showing and its text view with this id contains
				// the text. An empty text therefore waits only for a showing dialog that has that
				// view.
				return d != null && d.isShowing() && d.findViewById(id) != null
						&& ((TextView) d.findViewById(id)).getText().toString().contains(text);
			}
		});
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	static void waitForText(final Activity a, final int id, final String text) {
		TestSupport.waitUntil(text + " on screen", new TestSupport.Condition() {
			public boolean holds() {
				// Requires an exact match, unlike the dialog wait's "contains".
				return ((TextView) a.findViewById(id)).getText().toString().equals(text);
			}
		});
	}

	@Test
	public void payWithCoinsOpensMyCollection() throws Exception {
		Payment p = startPayment("reader@test.example", "pass1");
		// The stale 7 must become the server's 100 before paying.
		waitForText(p, R.id.heading6, "100");
		p.findViewById(R.id.pay_now).performClick();
		waitForDialogText(R.id.popupmessage, "Your purchase was successful");
		// 100 minus the 40-coin price leaves 60, both on the server and on screen.
		assertEquals(60, TestSupport.server.coins(user));
		assertEquals("60", ((TextView) p.findViewById(R.id.heading6)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(MyCollection.class.getName(), next.getComponent().getClassName());
		assertEquals("t1", next.getStringExtra("highlight"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void shortBalanceLeadsToCoinBank() throws Exception {
		Payment p = startPayment("poor@test.example", "pass3");
		// This user starts with 0 coins.
		waitForText(p, R.id.heading6, "0");
		p.findViewById(R.id.pay_now).performClick();
		// The popup names the 40 coins needed. Its OK opens CoinBankNotIndia with finish true and
		// charges nothing.
		waitForDialogText(R.id.popupmessage, "40 coins");
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(CoinBankNotIndia.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("finish", false));
		assertEquals(0, TestSupport.server.coins(user));
		// Bought there, closing the success screen takes the buyer back to Payment.
		Billing.setPaid(true);
		CoinBank bank = Robolectric.buildActivity(CoinBankNotIndia.class, next).setup().get();
		bank.findViewById(R.id.buy_coins_first).performClick();
		waitForDialogText(R.id.balance_coins1, "");
		// The bank was opened with finish true, so closing the success popup finishes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.cross_button1).performClick();
		assertTrue(bank.isFinishing());
	}

	@Test
	public void buyCoinsUnpaidFailsPaidCredits() throws Exception {
		user = TestSupport.logIn("reader@test.example", "pass1");
		// finish is false, so closing the success popup later must leave the bank open.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CoinBank.class).putExtra("finish", false);
		CoinBank bank = Robolectric.buildActivity(CoinBank.class, i).setup().get();
		bank.findViewById(R.id.buy_coins_second).performClick();
		// Unpaid, the second pack's purchase fails and the balance stays at 100.
		waitForDialogText(R.id.coin_price_text2, "failed");
		assertEquals(100, TestSupport.server.coins(user));
		ShadowDialog.getLatestDialog().findViewById(R.id.cross_button2).performClick();

		Billing.setPaid(true);
		bank.findViewById(R.id.buy_coins_second).performClick();
		// Paid, the same pack takes the balance from 100 to 200, shown on the server, in the popup
		// and in profileCoins.
		waitForDialogText(R.id.balance_coins1, "200");
		assertEquals(200, TestSupport.server.coins(user));
		waitForText(bank, R.id.profileCoins, "200");
		ShadowDialog.getLatestDialog().findViewById(R.id.cross_button1).performClick();
		assertFalse(bank.isFinishing());
	}

	@Test
	public void payByBillingUnpaidFailsPaidOrders() throws Exception {
		Payment p = startPayment("poor@test.example", "pass3");
		// fortumo_select makes pay_now go through Billing instead of coins.
		p.findViewById(R.id.fortumo_select).performClick();
		p.findViewById(R.id.pay_now).performClick();
		waitForDialogText(R.id.popupmessage, "Your payment failed");
		ShadowDialog.getLatestDialog().findViewById(R.id.okk).performClick();
		// After a failed payment, the OK button starts no screen.
		assertEquals(null, shadowOf(p).getNextStartedActivity());

		Billing.setPaid(true);
		p.findViewById(R.id.pay_now).performClick();
		waitForDialogText(R.id.popupmessage, "Your purchase was successful");
		// The paid order records t1 with an empty comic id, meaning the whole volume.
		assertTrue(TestSupport.server.owns(user, "t1", ""));
	}
}
