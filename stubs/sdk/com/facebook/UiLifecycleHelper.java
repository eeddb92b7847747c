// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps an active Session and hands its
// state changes to the callback while the screen is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.getOrCreateActiveSession(activity);
	}

	public void onResume() {
		if (callback != null)
			Session.getOrCreateActiveSession(activity).addCallback(callback);
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null)
			session.removeCallback(callback);
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback facebookDialogCallback) {
	}
}
