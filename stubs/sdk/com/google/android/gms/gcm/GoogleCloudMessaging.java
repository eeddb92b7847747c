// Stand-in for Google Play services' GoogleCloudMessaging (GCM): register answers a fixed
// registration id without any server; a received push intent is a data message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		return "regid-" + context.getPackageName();
	}

	public String getMessageType(Intent intent) {
		return "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())
				? MESSAGE_TYPE_MESSAGE : null;
	}
}
