package com.beltevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The login screen: shows MainFragment and passes activity results on to it. */
public class Login extends FragmentActivity {
	MainFragment mainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			mainFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mainFragment).commit();
		} else {
			mainFragment = (MainFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Google sign-in resolution is started on the activity, so its result comes here.
		mainFragment.onActivityResult(requestCode, resultCode, data);
	}
}
