/*
 * Lets a signed-in user change their password: it checks three input fields locally, posts them to
 * a web service, and shows the server's reply in a popup. onClick reads the fields into the
 * password fields and validates them in a fixed order. It starts LongOperation only when every
 * check passes and a network is present. LongOperation shows a loader, posts the form off the UI
 * thread, and hands the body to postResult. postResult hides the loader, parses the JSON and sets
 * goBack. That flag decides whether the popup's OK button also closes the screen.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity implements View.OnClickListener {

	LinearLayout userblock, passwordblock, emailblock;

	/**
	 * The fields hold the password inputs: usertext is the current password, emailtext the new
	 * one, and passwordtext the confirmation.
	 */
	EditText usertext, passwordtext, emailtext;

	MyTextView registertext, actionBarHeading;

	ImageView backbutton, search_button;

	int deviceWidth;
	int deviceHeight;
	int socialOrManual = 4;
	RelativeLayout actionBar;
	/**
	 * Written by onClick just before LongOperation starts and read by its doInBackground to build
	 * the form; result is the raw response body or null.
	 */
	String old_password, new_password, confirm_password,result;
	 SharedPreferences pref;
	    SharedPreferences.Editor editor; 
	    Dialog dialog;
	    /**
	     * Set by postResult: true after a success status, so OK closes the screen; false after any
	     * other status, so the form stays open.
	     */
	    boolean goBack = true;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// The user id sent with the request is read from these preferences under "userId".
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		actionBar.getLayoutParams().height = deviceHeight / 15;

		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		usertext = (EditText) findViewById(R.id.usertext);
		emailtext = (EditText) findViewById(R.id.emailtext);
		passwordtext = (EditText) findViewById(R.id.passwordtext);
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();

		userblock = (LinearLayout) findViewById(R.id.userblock);
		emailblock = (LinearLayout) findViewById(R.id.emailblock);
		passwordblock = (LinearLayout) findViewById(R.id.passwordblock);
		registertext = (MyTextView) findViewById(R.id.registertext);
		registertext.setOnClickListener(this);

		// Each input row is a twelfth of the screen height, so 160 pixels on a 1920-pixel-tall
		// screen.
		userblock.getLayoutParams().height = deviceHeight / 12;
		userblock.requestLayout();
		emailblock.getLayoutParams().height = deviceHeight / 12;
		emailblock.requestLayout();
		passwordblock.getLayoutParams().height = deviceHeight / 12;
		passwordblock.requestLayout();
		registertext.getLayoutParams().height = deviceHeight / 12;
		registertext.requestLayout();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backbutton) {
			finish();
		}

		if (v.getId() == R.id.search_button) {
			Intent i = new Intent(ChangePassword.this, Search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}

		// Checks run in order and only the first failing one reports. For example, a current
		// password plus a new one of "abc" stops at the length rule (3 < 6) before the
		// confirmation is looked at.
		if (v.getId() == R.id.registertext) {
			old_password = usertext.getText().toString();

			new_password = emailtext.getText().toString();

			confirm_password = passwordtext.getText().toString();
		
			if (old_password.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Current Password", Toast.LENGTH_SHORT)
						.show();
				usertext.setError("Please Enter Current Password");
				// Each failed submit with an empty field attaches another watcher to that field.
				usertext.addTextChangedListener(new GenericTextWatcher(
						usertext));
			} else if (new_password.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						"Please Enter New Password", Toast.LENGTH_SHORT)
						.show();
				emailtext.setError("Please Enter New Password");
				emailtext.addTextChangedListener(new GenericTextWatcher(
						emailtext));
			} 
			else if(new_password.length()<6){
				Toast.makeText(getApplicationContext(),
						"New Password strength should be at least 6 characters",
						Toast.LENGTH_SHORT).show();
				emailtext.setError("New Password strength should be at least 6 characters");
				
			}
			
			else if (confirm_password.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Confirm Password", Toast.LENGTH_SHORT)
						.show();
				passwordtext.setError("Please Enter Confirm Password");
				passwordtext.addTextChangedListener(new GenericTextWatcher(
						passwordtext));
			} 
			
			else if (!new_password.equals(confirm_password)) {
				Toast.makeText(getApplicationContext(),
						"New and Confirm Password does not match",
						Toast.LENGTH_SHORT).show();
			} 
			else if (new_password.equals(old_password)) {
				Toast.makeText(getApplicationContext(),
						"Current & new password cannot be same", Toast.LENGTH_SHORT)
						.show();

			}

			else if (isOnline()) {
				new LongOperation()
						.execute("https://comics.example/frontend/webservice/users/updatepassword");
			} else {
				Toast.makeText(this, "Please check your network connection",
						Toast.LENGTH_SHORT).show();
			}
		}

		// okk is the popup's button, routed here because initiatePopupWindow registers this
		// activity as its listener.
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
			if (goBack)
				finish();

		}
	}

	/**
	 * True only when an active network exists and reports both connected and available; no active
	 * network gives null and false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on the UI thread after the request. The loader shown in onPreExecute is dismissed
	 * first, on every path.
	 */
	public void postResult(String result) {
		 CustomLoader.dismiss();
		try {
			if (result != null) {
				JSONObject reader = new JSONObject(result);
				// A reply missing status_code or message throws JSONException, which is reported
				// as a network error like a null result.
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				// The status is compared case-insensitively with the success string resource; any
				// other status shows the server's message and keeps the form open.
				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					goBack = true;
					initiatePopupWindow(message);
					
				}
				else  {
					goBack = false;
					initiatePopupWindow(message);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Please check your network connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The dialog is kept in a field so the okk branch of onClick can dismiss it; if building it
	 * throws, the error is only printed and no popup appears.
	 */
	private void initiatePopupWindow(String message ) {

		try {

			dialog = new Dialog(ChangePassword.this);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			// Touches outside the popup do not close it, so the user normally leaves it through
			// okk.
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog
					.findViewById(R.id.popupmessage);
			 popupmessage.setText("" + message);
			Button okk = (Button) dialog.findViewById(R.id.okk);

			okk.setOnClickListener(this);

			dialog.show();

		}

		catch (Exception e) {

			e.printStackTrace();

		}

	}


	/**
	 * Posts the change-password form to the URL given as the first parameter and returns the
	 * response body, or null if a caught exception occurs.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reset first so that any caught failure below returns null, which postResult reports
			// as a network problem.
			result = null;
			try {

				String url = params[0];
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				BasicResponseHandler res = new BasicResponseHandler();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// An absent user id is sent as an empty string.
				nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("userId", "")));
				nameValuePairs.add(new BasicNameValuePair("current_password", ""
						+ old_password));
				nameValuePairs.add(new BasicNameValuePair("new_password", ""
						+ new_password));
				nameValuePairs.add(new BasicNameValuePair("confirm_password", ""
						+ confirm_password));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8));
				// BasicResponseHandler returns the body for a 2xx status; for 300 or above it
				// throws HttpResponseException, a ClientProtocolException caught below, so result
				// stays null.
				result = hc.execute(httppost, res);
				hc.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			 // Runs on the UI thread before the request; the matching dismiss is at the start of
			 // postResult.
			 CustomLoader.createLoader(ChangePassword.this);
		}

		@Override
		protected void onPostExecute(String result) {
			postResult(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
