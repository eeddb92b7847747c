package com.beltevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The start: opens the home page as the app's other callers do. */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("main_type", "message");
		i.putExtra("main_volume", "");
		i.putExtra("main_category", "");
		startActivity(i);
		finish();
	}
}
