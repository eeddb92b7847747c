/*
 * Lets the user rate and review one comic whose ids and names arrive as intent extras, and shows
 * its cover from a file on external storage beside its name. Pressing submit checks connectivity
 * and a nonzero rating. LongOperation then posts the form fields on a background thread and hands
 * the raw response to postResult on the UI thread. postResult parses the JSON reply and shows a
 * popup. That popup's OK button is routed back through onClick and closes the screen only when
 * goBack was set by a success reply.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewComic extends Activity implements View.OnClickListener {
	/**
	 * Screen size in pixels, read once in onCreate; the action bar, back button and cover sizes
	 * are all fractions of it.
	 */
	int deviceWidth, deviceHeight;
	RelativeLayout actionBar;
	/**
	 * Response body written by the background task; it is reset to null at the start of each post,
	 * so a failed request reaches postResult as null.
	 */
	String result;
	ImageView search_button, backbutton,comic_cover;
	MyTextView submit,comic_text;
	EditText heading,description;
	RatingBar ratingBar;
	/**
	 * Filled from the launching intent's extras; comic_id also names the cover file, and
	 * publisher_name is sent as the publisher_id form field.
	 */
	String comic_id,volume_id,comic_name,publisher_name;
	MyTextView actionBarHeading;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Decides whether dismissing the popup also finishes the activity; postResult sets it true on
	 * a success reply and false otherwise.
	 */
	boolean goBack=true;
	/**
	 * Latest popup built by initiatePopupWindow; onClick dismisses it when its OK button is
	 * pressed.
	 */
	Dialog dialog;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_comic);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;

		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();

		Intent intent = getIntent();
		// getExtras() returns null when the launching intent carries no extras, so this screen
		// must be started with all four keys set.
		comic_id=intent.getExtras().getString("ComicId");
		comic_name=intent.getExtras().getString("ComicName");
		volume_id=intent.getExtras().getString("VolumeId");
		publisher_name=intent.getExtras().getString("PubName");
		
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		
		search_button=(ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// Action bar height is one fifteenth of the screen height, e.g. 1920 px gives 128 px.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();

		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		// Back button width is a tenth of the screen width, e.g. 1080 px gives 108 px.
		backbutton.getLayoutParams().width = (deviceWidth / 10);
		backbutton.requestLayout();
		
		heading=(EditText) findViewById(R.id.heading);
		description=(EditText) findViewById(R.id.description);
		
		submit=(MyTextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		comic_cover= (ImageView) findViewById(R.id.comic_cover);
		// The cover file is looked up by the comic id alone under a fixed folder on external
		// storage, with no file extension.
		String path=android.os.Environment.getExternalStorageDirectory().getPath() + "/ComicToonss" + "/" + "ComicCovers"+"/"+comic_id;
        // Picasso shows the loading drawable while it decodes and the fallback drawable if the
        // file is missing or unreadable. The target box is width/3.3 by 1.25 times that, e.g. a
        // 1080 px wide screen gives 327 by 409 px.
        Picasso.with(getApplicationContext()).load(new File(path))
        .placeholder(R.drawable.loading_thumbnail)
        .error(R.drawable.no_image_thumbnail).resize((int) (deviceWidth / 3.3), (int) ((deviceWidth / 3.3) * 1.25)).centerInside()
        .into(comic_cover);

		comic_text=(MyTextView) findViewById(R.id.comic_text);
		// Concatenating with an empty string shows the text "null" rather than failing when the
		// ComicName extra is absent.
		comic_text.setText(""+comic_name);
		
		ratingBar=(RatingBar) findViewById(R.id.ratingBar);
		// The listener does nothing; the rating is read straight from the bar when submit is
		// pressed and again when the form is built.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
			}
		});
		
	}

	/**
	 * Returns true only when an active network exists and reports both connected and available;
	 * with no active network the info is null and this returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			View v = getWindow().getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}

		catch (Exception e) {

		}
		return false;

	}

	@Override
	public void onClick(View v) {
		// Clicks from the screen's own views and from the popup's OK button all arrive here and
		// are told apart by view id.
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		if (v.getId() == R.id.search_button) {
			Intent i = new Intent(ReviewComic.this, Search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		if (v.getId() == R.id.submit){
			if (isOnline()) {
				// The cast truncates, so any rating below one star, such as half a star (0.5
				// becomes 0), counts as no rating and blocks submission.
				int rate=(int) ratingBar.getRating();
				if(rate==0){
					Toast.makeText(getApplicationContext(),"Rate the comic to submit", Toast.LENGTH_SHORT).show();
				}else{
				String queryString = "http://comics.example/frontend/webservice/reviews/post";
				// The post runs as an AsyncTask, so the click returns at once and the reply
				// reaches postResult later.
				new LongOperation().execute(queryString);
				}
			
			} else {
				Toast.makeText(getApplicationContext(),"Please check your network connection", Toast.LENGTH_SHORT).show();
			} 
		}
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
			if (goBack) {
				finish();
			}
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute and hides the loader first, so the loader is gone
	 * on every path. A null result and a body that is not valid JSON both end in the same network
	 * toast. Otherwise status_code is compared case-insensitively with the success string resource
	 * to choose the popup text and goBack.
	 */
	public void postResult(String result) {
		Log.d("mainPage", "result " + result);
		CustomLoader.dismiss();
		JSONObject reader;
		try {
			if (result != null) {
				reader = new JSONObject(result);
				// getString throws JSONException when status_code or message is absent, which
				// lands in the catch below.
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
	                goBack = true;
	                initiatePopupWindow("Review has been posted");
	            } else {
	                goBack = false;
	                initiatePopupWindow(message);
	            }
				
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Please check your network connection",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Posts the review as a URL-encoded form. onPreExecute shows the loader on the UI thread,
	 * doInBackground makes the network call, and onPostExecute passes the body to postResult.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Clearing the shared field first means any exception below leaves null, which
			// postResult treats as a failed request.
			result = null;
			try {
				String url = params[0];
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				BasicResponseHandler res = new BasicResponseHandler();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair("user_id",pref.getString("userId", "")));
				nameValuePairs.add(new BasicNameValuePair("comic_id",comic_id));
				nameValuePairs.add(new BasicNameValuePair("volume_id",volume_id));
				// The rating is sent as the float's string form, e.g. 4 stars becomes "4.0".
				nameValuePairs.add(new BasicNameValuePair("rating",""+ratingBar.getRating()));
				nameValuePairs.add(new BasicNameValuePair("publisher_id",publisher_name));
				nameValuePairs.add(new BasicNameValuePair("title",""+heading.getText()));
				nameValuePairs.add(new BasicNameValuePair("comment",""+description.getText()));
				
				
				Log.d("mainPage", "comic_id "+comic_id);
				Log.d("mainPage", "volume_id "+volume_id);
				Log.d("mainPage", "rating "+ratingBar.getRating());
				Log.d("mainPage", "publisher_id "+publisher_name);
				Log.d("mainPage", "title "+heading.getText());
				Log.d("mainPage", "comment "+description.getText());	
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				// BasicResponseHandler returns the body as a string for success responses and
				// throws for status codes of 300 and above; any thrown IOException skips the
				// shutdown and leaves result null.
				result = hc.execute(httpPost, res);
				hc.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			postResult(result);
		}

		@Override
		protected void onPreExecute() {
			CustomLoader.createLoader(ReviewComic.this);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
	/**
	 * Builds a dialog with no title and a transparent background from the toastpopup layout.
	 * Touching outside does not close it, so OK is the way out, and that click goes to this
	 * activity's onClick. requestWindowFeature has to come before setContentView.
	 */
	private void initiatePopupWindow(String message) {
	    try {
	        dialog = new Dialog(this);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.toastpopup);
	        dialog.setCanceledOnTouchOutside(false);
	        MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
	        popupmessage.setText("" + message);
	        Button okk = (Button) dialog.findViewById(R.id.okk);
	        okk.setOnClickListener(this);
	        dialog.show();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
