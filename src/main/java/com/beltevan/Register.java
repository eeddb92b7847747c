/*
 * Sign-up screen that sizes its bar and fields from the display. It checks name, e-mail format and
 * password in that order, reporting only the first failure per tap. When the device is online it
 * posts them with the stored gcmid through a FacebookPostService of type 1. The service answers in
 * OnWebServiceResultReceivedListenerFacebook, which shows the server's message in a popup. On a
 * success status it also sets goBack, so closing the popup finishes the screen.
 */
package com.beltevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Sign-up screen opened from the login screen: name, e-mail and password. */
public class Register extends Activity implements View.OnClickListener,
		FacebookPostService.PostServiceCallerRecievedListenerFacebook {

	LinearLayout userblock, passwordblock, emailblock;
	EditText usertext, passwordtext, emailtext;
	MyTextView registertext, actionBarHeading;
	ImageView backbutton;
	RelativeLayout actionBar;
	int deviceWidth, deviceHeight;
	SharedPreferences pref;
	Dialog dialog;
	/**
	 * Set from the last server reply and read when the popup's OK button is tapped.
	 */
	boolean goBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// Sizes are fractions of the display. On a display 1920 px tall the bar is 128 px high and
		// each field block 160 px.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		usertext = (EditText) findViewById(R.id.usertext);
		emailtext = (EditText) findViewById(R.id.emailtext);
		passwordtext = (EditText) findViewById(R.id.passwordtext);
		userblock = (LinearLayout) findViewById(R.id.userblock);
		emailblock = (LinearLayout) findViewById(R.id.emailblock);
		passwordblock = (LinearLayout) findViewById(R.id.passwordblock);
		registertext = (MyTextView) findViewById(R.id.registertext);
		registertext.setOnClickListener(this);
		userblock.getLayoutParams().height = deviceHeight / 12;
		emailblock.getLayoutParams().height = deviceHeight / 12;
		passwordblock.getLayoutParams().height = deviceHeight / 12;
		registertext.getLayoutParams().height = deviceHeight / 12;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
			if (goBack)
				finish();
		}
		if (v.getId() == R.id.registertext) {
			// Name and e-mail are trimmed, but the password is taken as typed, so its spaces
			// count.
			String name = usertext.getText().toString().trim();
			String email = emailtext.getText().toString().trim();
			String password = passwordtext.getText().toString();
			if (name.isEmpty()) {
				Toast.makeText(this, "Please Enter Name", Toast.LENGTH_SHORT).show();
				usertext.setError("Please Enter Name");
				// The watcher removes the error as soon as the field holds text again.
				usertext.addTextChangedListener(new GenericTextWatcher(usertext));
			} else if (email.isEmpty()) {
				Toast.makeText(this, "Please Enter Email", Toast.LENGTH_SHORT).show();
				emailtext.setError("Please Enter Email");
				emailtext.addTextChangedListener(new GenericTextWatcher(emailtext));
			} else if (!Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
				Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show();
			} else if (password.isEmpty()) {
				Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT).show();
				passwordtext.setError("Please Enter Password");
				passwordtext.addTextChangedListener(new GenericTextWatcher(passwordtext));
			} else if (isOnline()) {
				// 1 for manual sign up
				FacebookPostService postService = new FacebookPostService(1);
				postService.setOnWebServiceResultReceivedListenerFacebook(this);
				CustomLoader.createLoader(this);
				String data = null;
				try {
					// Each value is URL-encoded into a form body. device_token is the stored
					// gcmid, empty when none was stored.
					data = "name=" + URLEncoder.encode(name, "UTF-8")
							+ "&email=" + URLEncoder.encode(email, "UTF-8")
							+ "&password=" + URLEncoder.encode(password, "UTF-8")
							+ "&device_token=" + URLEncoder.encode(pref.getString("gcmid", ""), "UTF-8")
							+ "&device_type=android";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postService.execute(data);
			} else {
				Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		// Dismisses the loader created before the post.
		CustomLoader.dismiss();
		try {
			JSONObject reader = new JSONObject(result);
			// goBack is true only when status_code matches R.string.success, ignoring case. A
			// reply that is not JSON or lacks a field shows the network toast instead of a popup.
			goBack = reader.getString("status_code").equalsIgnoreCase(
					getResources().getString(R.string.success));
			initiatePopupWindow(reader.getString("message"));
		} catch (JSONException e) {
			Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Requires an active network that is both connected and available.
		return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
	}

	/**
	 * Popup with the server's message. Its okk button calls back into onClick, which dismisses it
	 * and also finishes the screen when goBack is set.
	 */
	private void initiatePopupWindow(String message) {
		dialog = new Dialog(Register.this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.toastpopup);
		dialog.setCanceledOnTouchOutside(false);
		MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
		popupmessage.setText("" + message);
		Button okk = (Button) dialog.findViewById(R.id.okk);
		okk.setOnClickListener(this);
		dialog.show();
	}
}
