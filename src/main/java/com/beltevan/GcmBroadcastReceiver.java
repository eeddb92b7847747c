package com.beltevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each received push (com.google.android.c2dm.intent.RECEIVE) on to GCMIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(intent.setClass(context, GCMIntentService.class));
	}
}
