/*
 * Turns incoming Google Cloud Messaging intents into notifications. Only real messages of type
 * "volume", "category" or "message" are used. Each builds an intent for MainActivity carrying
 * main_type, main_volume and main_category. Plain messages are posted directly here. Volume and
 * category messages include an image URL and are handed to DownloadImageTask with the same intent,
 * title, text and key.
 */
package com.beltevan;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

	/**
	 * Passed as the notification key for all three message types.
	 */
	public int NOTIFICATION_USER_MESSAGE_KEY=1012;
	public int NOTIFICATION_COMPANY_MESSAGE_KEY=1013;

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Deleted-message and send-error events, and messages with no extras, are ignored.
		if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			sendNotification(intent);
		}
	}

	private void sendNotification(Intent intent) {
		String type = intent.getStringExtra("type");
		// The type is compared case-insensitively. A null or unknown type posts nothing.
		if(type!=null && type.equalsIgnoreCase("volume")){
			volumeNotification(intent);
		}else if(type!=null && type.equalsIgnoreCase("category")){
			categoryNotification(intent);
		}else if(type!=null && type.equalsIgnoreCase("message")){
			messageNotification(intent);
		}
	}

	private void messageNotification(Intent intent) {
		Intent messageNotificationIntent = new Intent(Intent.ACTION_MAIN);
		messageNotificationIntent.setClass(getApplicationContext(), MainActivity.class);
		// All three extras are always set, with empty strings for the ones that do not apply, so
		// MainActivity receives the same keys for every type.
		messageNotificationIntent.putExtra("main_type", "message");
		messageNotificationIntent.putExtra("main_volume", "");
		messageNotificationIntent.putExtra("main_category", "");
		String message=intent.getStringExtra("message");
		String title=intent.getStringExtra("title");
		showNotification(messageNotificationIntent,title, message,NOTIFICATION_USER_MESSAGE_KEY);
	}
	private void volumeNotification(Intent intent) {
		Intent volumeNotificationIntent = new Intent(Intent.ACTION_MAIN);
		volumeNotificationIntent.setClass(getApplicationContext(), MainActivity.class);
		String volume_message=intent.getStringExtra("message");
		String volume_title=intent.getStringExtra("title");
		// This URL is handed on for DownloadImageTask to fetch.
		String volume_image=intent.getStringExtra("volume_image");
		String volume_id=intent.getStringExtra("volume_id");
		volumeNotificationIntent.putExtra("main_type", "volume");
		volumeNotificationIntent.putExtra("main_volume", volume_id);
		volumeNotificationIntent.putExtra("main_category", "");
		showNotification(volumeNotificationIntent,volume_image,volume_title,volume_message,NOTIFICATION_USER_MESSAGE_KEY);
	}
	private void categoryNotification(Intent intent) {
		Intent categoryNotificationIntent = new Intent(Intent.ACTION_MAIN);
		categoryNotificationIntent.setClass(getApplicationContext(), MainActivity.class);
		String category_id=intent.getStringExtra("category_id");
		String category_image=intent.getStringExtra("category_image");
		categoryNotificationIntent.putExtra("main_type", "category");
		categoryNotificationIntent.putExtra("main_volume", "");
		categoryNotificationIntent.putExtra("main_category", category_id);
		String message=intent.getStringExtra("message");
		String title=intent.getStringExtra("title");
		showNotification(categoryNotificationIntent,category_image,title, message,NOTIFICATION_USER_MESSAGE_KEY);
	}
	private void showNotification(Intent notifyIntent, String title, String notificationText,int notificationKey) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String notificationTitle=title;
		// Every notification uses request code 0, so FLAG_CANCEL_CURRENT replaces any earlier
		// pending intent. This makes sure the new intent's extras are the ones delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		Notification mNotification;
		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(getApplicationContext());
		mBuilder.setContentTitle(notificationTitle);
		mBuilder.setContentText(notificationText);	

		mBuilder.setAutoCancel(true);
		// The vibration pattern waits 1000 ms, vibrates 1000 ms, then pauses 1000 ms. The red
		// light is on and off for 3000 ms each.
		mBuilder.setVibrate(new long[]{1000, 1000, 1000});
		mBuilder.setLights(android.graphics.Color.RED, 3000, 3000);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentIntent(pendingIntent);
		// BigTextStyle lets the expanded notification show the full text instead of a single
		// truncated line.
		mNotification = mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText)).build(); 
		notificationManager.notify(notificationKey, mNotification);
	}
	/**
	 * The image URL is passed both to the task's constructor and to execute.
	 */
	private void showNotification(Intent notifyIntent, String url, String title, String notificationText,int notificationKey) {
		new DownloadImageTask(notifyIntent,url,title,notificationText,notificationKey, getApplicationContext()).execute(url);
	}
}
