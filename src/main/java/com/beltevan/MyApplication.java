/*
 * Keeps a static reference to the running Application. It lazily creates a single Volley
 * RequestQueue from the application context on the first addToRequestQueue call, and tags each
 * request before queuing it.
 */
package com.beltevan;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The application: holds the one Volley queue that the screens send their requests through. */
public class MyApplication extends Application {

	private static MyApplication mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		if (mInstance == this) {
			return;
		}
		super.onCreate();
		mInstance = this;
	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built from the application context, so the queue does not hold on to any screen.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}
