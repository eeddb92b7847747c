/*
 * Checkout screen for one item, whose id, comic_id, prices and display fields arrive as intent
 * extras. The user picks coins or mobile billing. Pay now with coins posts an order paid with
 * coins. Billing sets CoinBank.intent_number to 3 and calls Billing.pay with the item id, and the
 * answer arrives later in makePayment1 or makePayment2 through the static showing. Each resume
 * reloads the stored coin balance and refreshes it from the server with a silent Request. The OK
 * button of the result popup opens MyCollection after a purchase, or the coin bank when the coins
 * fell short.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Payment extends Activity implements View.OnClickListener {
	// PaymentStatusReceiver answers on a new Payment, so the answer goes to the screen shown.
	static Payment showing;
	SharedPreferences pref;
	Editor editor;
	String id, comic_id, price, price_coin;
	int userCoins;
	/**
	 * payWithCoins starts true, matching coins as the default choice. comic_purchased and
	 * short_coins decide where the popup's OK button leads.
	 */
	boolean payWithCoins = true, comic_purchased = false, short_coins = false;
	ImageView coin_select, fortumo_select;
	MyTextView balance;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		showing = this;
		pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		comic_id = intent.getStringExtra("comic_id");
		price = intent.getStringExtra("price");
		price_coin = intent.getStringExtra("price_coin");
		Picasso.with(getApplicationContext()).load(intent.getStringExtra("thumbnail"))
				.placeholder(R.drawable.loading_thumbnail).error(R.drawable.no_image_thumbnail)
				.into((ImageView) findViewById(R.id.image));
		((MyTextView) findViewById(R.id.comic_name)).setText(intent.getStringExtra("name"));
		((MyTextView) findViewById(R.id.heading1)).setText(intent.getStringExtra("publisher"));
		((MyTextView) findViewById(R.id.heading2)).setText(intent.getStringExtra("language"));
		((MyTextView) findViewById(R.id.heading3)).setText(intent.getStringExtra("genre"));
		((MyTextView) findViewById(R.id.heading4)).setText(intent.getIntExtra("number_of_comics", 1) + " "
				+ intent.getStringExtra("volumeOrComic"));
		// On an Indian network both the rupee and the coin price are shown; elsewhere only the
		// coin price is.
		if (inIndia()) {
			((MyTextView) findViewById(R.id.heading5)).setText("Rs " + price + " / " + price_coin + " coins");
		} else {
			((MyTextView) findViewById(R.id.heading5)).setText(price_coin + " coins");
		}
		balance = (MyTextView) findViewById(R.id.heading6);
		coin_select = (ImageView) findViewById(R.id.coin_select);
		coin_select.setOnClickListener(this);
		fortumo_select = (ImageView) findViewById(R.id.fortumo_select);
		fortumo_select.setOnClickListener(this);
		((Button) findViewById(R.id.pay_now)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showing = this;
		// Back from the coin bank the balance may have grown.
		balance.setText(pref.getString("profileCoins", "0"));
		// Parses the stored string at once. The empty payment_through Request below then refreshes
		// balance and userCoins from the server.
		userCoins = Integer.parseInt(pref.getString("profileCoins", "0"));
		new Request("", "").execute("http://toonapp.example/frontend/webservice/coin/usercoins");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.coin_select || v.getId() == R.id.fortumo_select) {
			payWithCoins = v.getId() == R.id.coin_select;
			coin_select.setImageResource(payWithCoins ? R.drawable.cc_selected : R.drawable.cc_unselected);
			fortumo_select.setImageResource(payWithCoins ? R.drawable.cc_unselected : R.drawable.cc_selected);
		}
		if (v.getId() == R.id.pay_now) {
			if (payWithCoins) {
				// short_coins only steers the OK button toward the coin bank. The order is still
				// posted, and its reply sets the popup's text.
				short_coins = userCoins < Integer.parseInt(price_coin);
				new Request("coins", "").execute("https://comicstore.example/frontend/webservice/order/addorder");
			} else {
				CoinBank.intent_number = 3;
				Billing.pay(this, id);
			}
		}
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
			if (comic_purchased) {
				// As ComicDetails does after its own orders: the collection, on this volume.
				Intent i = new Intent(this, MyCollection.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("highlight", "" + id);
				i.putExtra("highlightComicId", "");
				startActivity(i);
				finish();
			} else if (short_coins) {
				// Opens the coin bank with finish set to true, so closing its success popup comes
				// back here, where onResume picks up the new balance.
				Intent i = new Intent(this, inIndia() ? CoinBank.class : CoinBankNotIndia.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("finish", true);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}

	/** The billing service billed the item: place the order for that payment. */
	public void makePayment1(String payment_code, String service_id) {
		// Works on the shown Payment. Clearing short_coins keeps the popup's OK button from
		// opening the coin bank.
		showing.short_coins = false;
		// showing.new binds the Request to the shown Payment, whose id, comic_id and preferences
		// go into the order.
		showing.new Request("mobile", payment_code).execute("https://comicstore.example/frontend/webservice/order/addorder");
	}

	/** The billing service did not bill the item. */
	public void makePayment2() {
		showing.short_coins = false;
		showing.initiatePopupWindow("Your payment failed. Please try again.");
	}

	public boolean inIndia() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Compares the network country ISO code with R.string.in, ignoring case.
		return tm.getNetworkCountryIso().equalsIgnoreCase(getResources().getString(R.string.in));
	}

	private void initiatePopupWindow(String message) {
		// Kept in dialog so that the okk branch of onClick can dismiss it.
		dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.toastpopup);
		dialog.setCanceledOnTouchOutside(false);
		((MyTextView) dialog.findViewById(R.id.popupmessage)).setText("" + message);
		((Button) dialog.findViewById(R.id.okk)).setOnClickListener(this);
		dialog.show();
	}

	/**
	 * Posts the user's id to coin/usercoins (empty payment_through) or an order to order/addorder,
	 * paid with coins or by the billing payment_code, with the params of ComicDetails' orders.
	 */
	private class Request extends AsyncTask<String, Void, String> {
		/**
		 * An empty payment_through marks the silent balance request: it shows no loader, posts
		 * only user_id and raises no popup. "coins" and "mobile" mark orders.
		 */
		String payment_through, payment_code;

		Request(String payment_through, String payment_code) {
			this.payment_through = payment_through;
			this.payment_code = payment_code;
		}

		@Override
		protected void onPreExecute() {
			if (!payment_through.equalsIgnoreCase(""))
				CustomLoader.createLoader(Payment.this);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("userId", "")));
				if (!payment_through.equalsIgnoreCase("")) {
					nameValuePairs.add(new BasicNameValuePair("volume_id", id));
					nameValuePairs.add(new BasicNameValuePair("comic_id", comic_id));
					nameValuePairs.add(new BasicNameValuePair("platform", "android"));
					nameValuePairs.add(new BasicNameValuePair("ct", "c1"));
					nameValuePairs.add(new BasicNameValuePair("payment_through", payment_through));
					nameValuePairs.add(new BasicNameValuePair("payment_code", payment_code));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
			if (!payment_through.equalsIgnoreCase(""))
				CustomLoader.dismiss();
			try {
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					String status_code = reader.getString("status_code");
					String message = reader.getString("message");
					// response is read as a string and parsed again as JSON in each branch that
					// needs it.
					String response = reader.getString("response");
					if (payment_through.equalsIgnoreCase("")) {
						// For the balance reply, only a 200 status updates preferences, the label
						// and userCoins; any other status is ignored.
						if (status_code.equalsIgnoreCase("200")) {
							String user_coins = new JSONObject(response).getString("user_coins");
							editor.putString("profileCoins", user_coins);
							editor.commit();
							balance.setText(user_coins);
							userCoins = Integer.parseInt(user_coins);
						}
					} else if (status_code.equalsIgnoreCase("200")) {
						// After an order the server returns remaining_coins, which is stored as
						// the new balance under profileCoins.
						String coins = new JSONObject(response).getString("remaining_coins");
						editor.putString("profileCoins", coins);
						editor.commit();
						balance.setText(coins);
						comic_purchased = true;
						initiatePopupWindow("Your purchase was successful. Please download it from My Collections");
					} else {
						initiatePopupWindow(message);
					}
				} else if (!payment_through.equalsIgnoreCase("")) {
					initiatePopupWindow("Please check your network connection");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
