/*
 * Screen that sells coin packs. onCreate fills five rows from the parallel packCoins, packPrices,
 * packTexts and packButtons arrays. A tap on a buy button records the pack's coins, sets
 * intent_number to 1 and starts Billing.pay with an item named from the coin count. The billing
 * answer arrives through makePayment or makePayment2, and both work through the static showing, so
 * the loader, the server call and the popups act on the screen on display. A successful server
 * reply stores the new balance under profileCoins in the MyPref preferences and shows a popup
 * whose close button may finish the screen.
 */
package com.beltevan;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import mp.Billing;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class CoinBank extends Activity implements View.OnClickListener {
	// 1 while a coin pack is being bought, 3 while Payment pays an item by billing; read by
	// PaymentStatusReceiver to know whom to tell the billing answer.
	public static int intent_number = 0;
	// PaymentStatusReceiver answers on a new CoinBank, so the answer goes to the screen shown.
	static CoinBank showing;
	/**
	 * The four pack arrays are parallel and must keep the same length and order; index i ties 40
	 * coins to the first price, text view and button. CoinBankNotIndia replaces packPrices in its
	 * constructor, before onCreate reads the array.
	 */
	int[] packCoins = { 40, 100, 200, 400, 1000 };
	String[] packPrices = { "Rs 10", "Rs 25", "Rs 50", "Rs 100", "Rs 250" };
	int[] packTexts = { R.id.coin_pack1, R.id.coin_pack2, R.id.coin_pack3, R.id.coin_pack4, R.id.coin_pack5 };
	int[] packButtons = { R.id.buy_coins_first, R.id.buy_coins_second, R.id.buy_coins_third,
			R.id.buy_coins_forth, R.id.buy_coins_fifth };
	int coins;
	SharedPreferences pref;
	Editor editor;
	MyTextView profileCoins;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_bank);
		// Set here and again in onResume, so the CoinBank shown last receives the billing answers.
		showing = this;
		pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		profileCoins = (MyTextView) findViewById(R.id.profileCoins);
		profileCoins.setText(pref.getString("profileCoins", "0"));
		for (int i = 0; i < packButtons.length; i++) {
			((MyTextView) findViewById(packTexts[i])).setText(packCoins[i] + " coins");
			Button buy = (Button) findViewById(packButtons[i]);
			buy.setText(packPrices[i]);
			buy.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showing = this;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < packButtons.length; i++) {
			if (v.getId() == packButtons[i]) {
				// The chosen count is kept in coins, which makePayment later posts as
				// showing.coins. The item passed to Billing.pay is "coins" plus the count, so the
				// second pack gives "coins100".
				coins = packCoins[i];
				intent_number = 1;
				Billing.pay(this, "coins" + coins);
			}
		}
		// cross_button1 belongs to the success popup and cross_button2 to the failure popup.
		if (v.getId() == R.id.cross_button1) {
			dialog.dismiss();
			// Opened from Payment with finish true: back there to pay with the new coins.
			if (getIntent().getBooleanExtra("finish", false))
				finish();
		}
		if (v.getId() == R.id.cross_button2) {
			dialog.dismiss();
		}
	}

	/** The billing service billed the pack: credit its coins to the account. */
	public void makePayment(final String payment_code, String service_id) {
		// Posts the user id from preferences, the bought coin count and the billing payment_code
		// off the main thread. Every field is read through showing rather than this, because the
		// answer may arrive on a CoinBank other than the one shown.
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				CustomLoader.createLoader(showing);
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					DefaultHttpClient hc = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(params[0]);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("user_id", showing.pref.getString("userId", "")));
					nameValuePairs.add(new BasicNameValuePair("coins", "" + showing.coins));
					nameValuePairs.add(new BasicNameValuePair("payment_code", payment_code));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					// BasicResponseHandler returns the body as a string for a success status. It
					// throws an HttpResponseException, which is a ClientProtocolException, for a
					// status of 300 or above, so the task then returns null.
					return hc.execute(httpPost, new BasicResponseHandler());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The loader is dismissed before any popup appears. The result, which is null
				// after any network or encoding failure, is handled by the shown screen.
				CustomLoader.dismiss();
				showing.postResult(result);
			}
		}.execute("http://toonapp.example/frontend/webservice/coin/addcoins");
	}

	/** The billing service did not bill the pack. */
	public void makePayment2() {
		showing.showFail("Your payment failed. No coins were added.");
	}

	/**
	 * Expects JSON with status_code and message, and on success response.user_coins holding the
	 * new balance as a string. A status that does not match R.string.success shows the server's
	 * message, a null result shows the network message, and malformed JSON only prints its stack
	 * trace.
	 */
	void postResult(String result) {
		try {
			if (result != null) {
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
					String user_coins = reader.getJSONObject("response").getString("user_coins");
					// Stored as a string under profileCoins, the key that Payment reads its
					// balance from on resume.
					editor.putString("profileCoins", user_coins);
					editor.commit();
					profileCoins.setText(user_coins);
					dialog = popup(R.layout.coins_pay_success, R.id.cross_button1);
					((MyTextView) dialog.findViewById(R.id.coin_price_text)).setText(coins + " coins were added.");
					((MyTextView) dialog.findViewById(R.id.balance_coins1)).setText(user_coins);
				} else {
					showFail(message);
				}
			} else {
				showFail("Please check your network connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void showFail(String message) {
		// The failure popup's close button is cross_button2, which only dismisses the popup.
		dialog = popup(R.layout.coins_pay_fail, R.id.cross_button2);
		((MyTextView) dialog.findViewById(R.id.coin_price_text2)).setText(message);
	}

	/**
	 * Builds a dialog with no title and a transparent background that touches outside it do not
	 * cancel. It wires the close button to this activity's onClick and shows the dialog, and
	 * callers keep it in dialog so onClick can dismiss it.
	 */
	Dialog popup(int layout, int close) {
		Dialog popup = new Dialog(this);
		popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(layout);
		popup.setCanceledOnTouchOutside(false);
		((Button) popup.findViewById(close)).setOnClickListener(this);
		popup.show();
		return popup;
	}
}
