/*
 * Downloads an image from the URL passed to execute and posts a big-picture notification with the
 * constructor's title and text. All the work runs in doInBackground. Tapping the notification
 * launches notifyIntent through a PendingIntent. notificationKey is the notification id, so
 * posting again with the same key replaces the earlier notification. Any exception ends the task
 * silently with no notification, and onPostExecute does nothing.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadImageTask extends AsyncTask<String, String, String> {
	Intent notifyIntent;
	/**
	 * Holds the decoded bitmap that becomes the notification's big picture.
	 */
	Bitmap mIcon11 = null;
	String url, title, notificationText;
	int notificationKey;
	Context context;
	ByteArrayOutputStream byteArrayOutputStream;

	public DownloadImageTask(Intent notifyIntent, String url, String title,String notificationText, int notificationKey, Context context) {
		this.notifyIntent = notifyIntent;
		this.url = url;
		this.title = title;
		this.notificationText = notificationText;
		this.notificationKey = notificationKey;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	@SuppressLint("NewApi")
	protected String doInBackground(String... f_url) {
		try {
			URL url = new URL(f_url[0]);
			URLConnection conection = url.openConnection();
			conection.connect();

			InputStream input1 = new URL(f_url[0]).openStream();
			mIcon11 = BitmapFactory.decodeStream(input1);
			input1.close();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String notificationTitle = title;
			// FLAG_CANCEL_CURRENT replaces any existing PendingIntent that matches on request code
			// 0, so the newest intent's extras are the ones delivered.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(notificationTitle);
			mBuilder.setContentText(notificationText);
			mBuilder.setAutoCancel(true);
			// The pattern starts with a delay: wait 1000 ms, vibrate 1000 ms, then wait 1000 ms.
			mBuilder.setVibrate(new long[] { 1000, 1000, 1000 });
			// The red light is on for 3000 ms and off for 3000 ms, where the device supports it.
			mBuilder.setLights(Color.RED, 3000, 3000);
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
			NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
			bigPicStyle.bigPicture(mIcon11);
			bigPicStyle.setBigContentTitle(title);
			bigPicStyle.setSummaryText(notificationText);
			mBuilder.setStyle(bigPicStyle);
			// A small icon must be set for the notification to post; ic_launcher is used.
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentIntent(pendingIntent);
			Notification mNotification = mBuilder.build();
			notificationManager.notify(notificationKey, mNotification);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
	}
}
