// Stand-in for the Flurry Analytics SDK's FlurryAgent: records each event as a log line, sends nothing.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("FlurryAgent", eventId + " " + parameters);
	}
}
