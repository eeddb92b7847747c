/*
 * Shows the user's comic volumes as a grid of covers, three per row, with free volumes first and
 * purchased volumes after them, and opens a volume's comic list when its cover is tapped. onCreate
 * first rebuilds the grid from the last server responses cached in shared preferences, loading
 * covers from files on external storage. Then, if the device is online and no comic download is
 * flagged, it fetches the free list. That list's handler either draws it alone or, for a logged-in
 * user, fetches the collection and redraws both sections. Each drawn section starts a chain of
 * background tasks that save its covers one at a time under the volume id, and a later offline
 * start shows those files. The index-aligned id, publisher and name lists, the free-volume count
 * and the cover view ids are what connect the grid to onClick.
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
import android.os.Environment;
import android.text.TextUtils.TruncateAt;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for every cover, the back and search buttons and the
 * popup's OK button; onClick tells them apart only by view id.
 */
public class MyCollection extends Activity implements
		OnClickListener {
	
	/**
	 * Container that every section heading and row of covers is appended to; postResult and
	 * postResult1 empty it before redrawing from a successful response.
	 */
	LinearLayout mainPageLayout;
	RelativeLayout actionBar;
	ImageView  backbutton;
	/**
	 * Set in onCreate; DownloadImageTask uses it to show its loader.
	 */
	static Context context;
	/**
	 * Screen width in pixels; each cell is a third of it and each cover a bit smaller.
	 */
	static int deviceWidth;
	/**
	 * Volume ids of purchased covers, index-aligned with image; each id is also the file name the
	 * cover is saved under.
	 */
	List<String> comic_images = new ArrayList<String>();
	/**
	 * Volume ids of free covers, index-aligned with image1 and used the same way by
	 * DownloadImageTask1.
	 */
	List<String> comic_images1 = new ArrayList<String>();
	/**
	 * Thumbnail URLs of the purchased volumes, one slot per entry of the last collection response;
	 * DownloadImageTask walks it by index.
	 */
	String[] image;
	/**
	 * Thumbnail URLs of the free volumes, walked by DownloadImageTask1.
	 */
	String[] image1;
	/**
	 * Raw JSON of the free list, from the cache or the latest fetch; sent as "result2" when a free
	 * cover is opened.
	 */
	String res1;
	/**
	 * Volume id from the "highlight" extra; the matching cover is marked, and in the cached
	 * purchased section it is opened at once.
	 */
	String highlightId;
	String highlightComicId;
	/**
	 * The three lists are index-aligned: position a belongs to the cover whose view id is a +
	 * 1001, and the free volumes always occupy the front positions.
	 */
	private List<String> volumeIdArray = new ArrayList<String>();
	private List<String> publisherNameArray = new ArrayList<String>();
	private List<String> volumenameArray = new ArrayList<String>();
	
	/**
	 * Body of the last free-list request; kept between calls.
	 */
	String result1;
	/**
	 * Body of the last collection request; kept between calls.
	 */
	String result;
	/**
	 * Raw JSON of the purchased list; sent as "result" for every cover that is opened.
	 */
	String res;

	/**
	 * Text of the "response" array from the last successful free-list call; postResult parses it
	 * to draw the free section, so postResult1 must set it before the collection request starts.
	 */
	String upperlayout;
	MyTextView actionBarHeading;
	static int deviceHeight;
	File mainFolder;
	File subFolder;
	/**
	 * Cover file of the DownloadImageTask currently running; set in its onPreExecute and read in
	 * its doInBackground.
	 */
	File myFilevol;
	ImageView search_button;
	/**
	 * Last popup built by initiatePopupWindow; onClick dismisses it when its OK button is pressed.
	 */
	Dialog dialog;
	SharedPreferences pref;
	/**
	 * Number of free volumes at the front of volumeIdArray; onClick compares a cover's index with
	 * it to pick what goes into "result2". It is static, so onCreate resets it.
	 */
	static int sampleorpurchase=0;
	SharedPreferences.Editor editor;
	
	/**
	 * Draws the grid from both cached responses, free section first, then starts the network
	 * refresh; the free-list reply drives everything that follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection);
		context = this;

		// This preference file holds the login flag, user id, the download flag and both cached
		// responses, which postResult and postResult1 write through editor.
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		// Read the screen size; view sizes below are derived from it

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Example: a 1080 x 1920 screen gives deviceWidth 1080 and deviceHeight 1920, which the
		// sizes below are computed from.
		deviceWidth = size.x;
		deviceHeight = size.y;

		// Search Button
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		// Both extras are read without a check, so the launching intent must carry extras, and
		// highlightId must be non-null because every cover compares it with equals.
		Intent intent = getIntent();
		highlightId = intent.getExtras().getString("highlight");
		highlightComicId = intent.getExtras().getString("highlightComicId");
		// Creating a folder in memory card for volume covers which will be
		// downloaded
		mainFolder = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/ComicToonss");
		// mkdir makes only this last level; the VolumeCovers folder inside it is made later,
		// before the first download chain starts.
		if (!mainFolder.exists()) {
			mainFolder.mkdir();
		}
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);

		actionBarHeading.setTypeface(null, Typeface.BOLD);

		/***** Creating Actionbar*/
		actionBar = (RelativeLayout)  this.findViewById(R.id.actionBar);
		// Example: 1920 / 15 = 128 px high.
		actionBar.getLayoutParams().height = ((deviceHeight) / 15);
		actionBar.requestLayout();
		
		backbutton = (ImageView) this.findViewById(R.id.backbutton);
		
		backbutton.setOnClickListener(this);
		// Example: 1080 / 10 = 108 px wide.
		backbutton.getLayoutParams().width = ((deviceWidth) / 10);
		backbutton.requestLayout();

		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
		/*******Show the cached results of the last successful requests**********/
		
		/********Clearing array that it can not show double items**********/
		volumeIdArray.clear();
		// The lists must start empty so that the first cover added gets index 0 and view id 1001,
		// matching what onClick expects.
		comic_images.clear();
		comic_images1.clear();
		publisherNameArray.clear();
		volumenameArray.clear();
		// Reset because the field is static and would otherwise carry the free count of an earlier
		// screen.
		sampleorpurchase = 0;
	
		/*******Cached free volumes, "no_value" if nothing is stored **************/
		String resulta = pref.getString("detail_if_offline_logout", "no_value");
		if (!resulta.equalsIgnoreCase("no_value")) {
			res1 = resulta;
			if (res1 != null) {
				try {
		
					 JSONObject reader = new JSONObject (resulta);
		
			  // Checking Response Get Success Or Failure
					 String status_code = reader.getString("status_code");
			         String message = reader.getString("message");
					 String response = reader.getString("response");
								
					 // The status is compared case-insensitively with a string resource; any other
					 // status shows the server's message as a toast and draws nothing for this
					 // section.
					 if(status_code.equalsIgnoreCase(getResources().getString(R.string.success))){
								 
					JSONArray jsonArr2 = new JSONArray(response);
					if (jsonArr2.length()>0) {
						// Example: a cached free list of 4 volumes sets the count to 4, so indexes
						// 0 to 3 are free.
						sampleorpurchase=jsonArr2.length();
						MyTextView heading = new MyTextView(getApplicationContext());
						heading.setTextColor(getResources().getColor(R.color.black));
						heading.setTypeface(null, Typeface.BOLD);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(15, 20, 10, 10);
						heading.setLayoutParams(params2);
						heading.setText("Free Volume");
						mainPageLayout.addView(heading);
					}
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					// This row is added before the loop, and the loop opens a fresh row at i = 0,
					// so this one stays empty and sits below the heading.
					LinearLayout horizontalLayout = new LinearLayout(
							getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);
					
					
																		
					for (int i = 0; i < jsonArr2.length(); i++) {
						// Getting Volume Id
						String volume_id;
						LinearLayout.LayoutParams paramsVerticalLayout1;
						LinearLayout.LayoutParams paramsComicCover;
						LinearLayout.LayoutParams paramscomicCoverNameMargin;
						MyTextView comicCoverName;
						String publisher_name;
						JSONObject j1 = jsonArr2.getJSONObject(i);

						String volume_name = j1.getString("volume_name");
						volume_id = j1.getString("volume_id");
						publisher_name = j1.getString("publisher_id");
						
					// A new row starts at i = 0, 3, 6 and so on; e.g. 7 volumes give rows of 3, 3
					// and 1.
					if (i % 3 == 0) {
						horizontalLayout = new LinearLayout(
								getApplicationContext());

						horizontalLayout.setLayoutParams(params1);
						horizontalLayout
								.setOrientation(LinearLayout.HORIZONTAL);
						mainPageLayout.addView(horizontalLayout);
							}
					// Added before the view id is set, so the id becomes size + 1000, which is
					// index + 1001.
					volumeIdArray.add(volume_id);
					publisherNameArray.add(publisher_name);
					volumenameArray.add(volume_name);
					
					LinearLayout verticalLayout1 = new LinearLayout(
							getApplicationContext());
					// Example: 1080 / 3 = 360 px per cell, so three cells fill the width.
					paramsVerticalLayout1 = new LinearLayout.LayoutParams(
							deviceWidth / 3,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					verticalLayout1.setLayoutParams(paramsVerticalLayout1);

					
					

					
					
					verticalLayout1.setOrientation(LinearLayout.VERTICAL);
					horizontalLayout.addView(verticalLayout1);
					
					LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
					LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
                   verticalLayout.setLayoutParams(paramsVerticalLayout);
                   paramsVerticalLayout.setMargins(8, 15, 8, 0);
					verticalLayout.setOrientation(LinearLayout.VERTICAL);
					verticalLayout1.addView(verticalLayout);
					
					ImageView comicCover = new ImageView(
							getApplicationContext());
					// Example: 1080 / 3.3 = 327.27, truncated to 327 px wide; 327.27 * 1.25 =
					// 409.09, truncated to 409 px high, leaving room in the 360 px cell.
					paramsComicCover = new LinearLayout.LayoutParams(
							(int) (deviceWidth / 3.3),
							(int) ((deviceWidth / 3.3) * (1.25)));
					comicCover.setLayoutParams(paramsComicCover);
				
					// Example: the first cover added makes the list size 1, so its id is 1001; the
					// third gets 1003.
					comicCover.setId(volumeIdArray.size() + 1000);
					comicCover.setOnClickListener(this);
					
					// Loads the cover from the file DownloadImageTask1 saved under the volume id,
					// so no network is needed; if the file is missing Picasso shows the error
					// drawable.
					String path = Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss" + "/" + "VolumeCovers" + "/"+ volume_id;

					Picasso.with(getApplicationContext()).load(new File(path))
							.placeholder(R.drawable.loading_thumbnail)
							.error(R.drawable.no_image_thumbnail)
							.resize((int) (deviceWidth / 3.3),
									(int) ((deviceWidth / 3.3) * (1.25)))
							.centerInside().into(comicCover);
					verticalLayout.addView(comicCover);
					comicCover.setScaleType(ScaleType.FIT_XY);
					paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramscomicCoverNameMargin.setMargins(0, 10, 0, 0);
					comicCoverName = new MyTextView(
							getApplicationContext());
					comicCoverName.setText(volume_name + "");
					comicCoverName.setTextColor(getResources().getColor(
							R.color.black));
					// The highlighted volume's name is drawn in white; this cached free section
					// changes no background.
					if (highlightId.equals(volume_id)) {
						comicCoverName.setTextColor(getResources().getColor(
								R.color.white));
					}

					comicCoverName.setMaxLines(3);
					comicCoverName.setEllipsize(TruncateAt.END);
					comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
					verticalLayout.addView(comicCoverName);

				}

					   	} else {
					
					// A non-success status only shows the server message; this section is skipped
					// and the purchased section is still tried.
					Toast.makeText(getApplicationContext(),message+"" , Toast.LENGTH_LONG).show();
						
								
								}
							

						} catch (JSONException e) {

							// A parse error is only printed; views added before it stay on screen
							// and the purchased section is still tried.
							e.printStackTrace();	
			
				}

			}

		} 
		/*******Cached purchased volumes, "no_value" if nothing is stored**************/
		String resultb = pref.getString("detail_if_offline", "no_value");
		// Cached collection response, written by postResult; it exists only after a logged-in
		// fetch.
		if (!resultb.equalsIgnoreCase("no_value")) {
			 res = resultb;
			if (res != null) {
				try {
		
					 JSONObject reader = new JSONObject (resultb);
		
			  // Checking Response Get Success Or Failure
					 String status_code = reader.getString("status_code");
			         String message = reader.getString("message");
					 String response = reader.getString("response");
								
					 if(status_code.equalsIgnoreCase(getResources().getString(R.string.success))){
								 
					// Drawn like the free section but without touching sampleorpurchase, so
					// purchased entries are appended after the free ones and their indexes are at
					// or above the free count.
					JSONArray jsonArr2 = new JSONArray(response);
					if (jsonArr2.length()>0) {
					MyTextView heading = new MyTextView(getApplicationContext());
					heading.setTextColor(getResources().getColor(R.color.black));
					heading.setTypeface(null, Typeface.BOLD);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.setMargins(15, 20, 10, 10);
					heading.setLayoutParams(params2);
					heading.setText("Purchased Volume");
					mainPageLayout.addView(heading);
					}
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					LinearLayout horizontalLayout = new LinearLayout(
							getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);
					
					
																						
					for (int i = 0; i < jsonArr2.length(); i++) {
						// Getting Volume Id
						String volume_id;
						LinearLayout.LayoutParams paramsVerticalLayout1;
						LinearLayout.LayoutParams paramsComicCover;
						LinearLayout.LayoutParams paramscomicCoverNameMargin;
						MyTextView comicCoverName;
						String publisher_name;
						JSONObject j1 = jsonArr2.getJSONObject(i);

						String volume_name = j1.getString("volume_name");
						volume_id = j1.getString("volume_id");
						publisher_name = j1.getString("publisher_id");
						
					if (i % 3 == 0) {
						horizontalLayout = new LinearLayout(
								getApplicationContext());

						horizontalLayout.setLayoutParams(params1);
						horizontalLayout
								.setOrientation(LinearLayout.HORIZONTAL);
						mainPageLayout.addView(horizontalLayout);
							}
					volumeIdArray.add(volume_id);
					publisherNameArray.add(publisher_name);
					volumenameArray.add(volume_name);
					
					LinearLayout verticalLayout1 = new LinearLayout(
							getApplicationContext());
					paramsVerticalLayout1 = new LinearLayout.LayoutParams(
							deviceWidth / 3,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					verticalLayout1.setLayoutParams(paramsVerticalLayout1);

					
					// A highlighted purchased volume is opened straight away with res as "result"
					// and an empty "result2". finish() does not return from onCreate, so the rest
					// of the loop and the refresh below still run.
					if (highlightId.equals(volume_id)) {

						Intent intentt = new Intent(this,
								MyCollectionComics.class);
						intentt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// send volume id to my collection comic pages in order
						// to get comic List
						intentt.putExtra("id", volume_id);
						intentt.putExtra("highlightComicId", highlightComicId);
						intentt.putExtra("pubname", publisher_name);
						intentt.putExtra("result", res);
						intentt.putExtra("result2", "");
						intentt.putExtra("volumename", volume_name);
						startActivity(intentt);
						overridePendingTransition(R.anim.slide_in,
								R.anim.slide_out);

						finish();
					}
					
					verticalLayout1.setOrientation(LinearLayout.VERTICAL);
					horizontalLayout.addView(verticalLayout1);
					
					LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
					LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
                   verticalLayout.setLayoutParams(paramsVerticalLayout);
                   paramsVerticalLayout.setMargins(8, 15, 8, 0);
					verticalLayout.setOrientation(LinearLayout.VERTICAL);
					verticalLayout1.addView(verticalLayout);
					
					ImageView comicCover = new ImageView(
							getApplicationContext());
					paramsComicCover = new LinearLayout.LayoutParams(
							(int) (deviceWidth / 3.3),
							(int) ((deviceWidth / 3.3) * (1.25)));
					comicCover.setLayoutParams(paramsComicCover);
				
					comicCover.setId(volumeIdArray.size() + 1000);
					comicCover.setOnClickListener(this);
					
					String path = Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss" + "/" + "VolumeCovers" + "/"+ volume_id;

					Picasso.with(getApplicationContext()).load(new File(path))
							.placeholder(R.drawable.loading_thumbnail)
							.error(R.drawable.no_image_thumbnail)
							.resize((int) (deviceWidth / 3.3),
									(int) ((deviceWidth / 3.3) * (1.25)))
							.centerInside().into(comicCover);
					verticalLayout.addView(comicCover);
					comicCover.setScaleType(ScaleType.FIT_XY);
					paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramscomicCoverNameMargin.setMargins(0, 10, 0, 0);
					comicCoverName = new MyTextView(
							getApplicationContext());
					comicCoverName.setText(volume_name + "");
					comicCoverName.setTextColor(getResources().getColor(
							R.color.black));
					if (highlightId.equals(volume_id)) {
						comicCoverName.setTextColor(getResources().getColor(
								R.color.white));
					}

					comicCoverName.setMaxLines(3);
					comicCoverName.setEllipsize(TruncateAt.END);
					comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
					verticalLayout.addView(comicCoverName);

				}

					   	} else {
					
					Toast.makeText(getApplicationContext(),message+"" , Toast.LENGTH_LONG).show();
						
								
								}
							

						} catch (JSONException e) {

							e.printStackTrace();	
			
				}

			}

		} 
		// Refresh from the server unless a comic is being downloaded
		
		if(!pref.getBoolean("comic_is_downloading", false))
		{
		// The refresh is skipped while the "comic_is_downloading" preference is true, or when
		// offline; the cached grid then stays as drawn.
		if(isOnline()){
				   new LongOperation1().execute("http://comics-backend.example/frontend/webservice/order/samplecomics");	
		}		   
		}	
		
		
		
	}
	
	
	

	/**
	 * Reports true only when there is an active network that is both connected and available; a
	 * null active network counts as offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}
	
	
	

	/**
	 * Calls finish() after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The three checks run one after another, not as else-if, so a single view id is matched
	 * against the buttons, every cover id and the popup's OK button.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.backbutton) {
			finish();
	
		}
		if (v.getId() == R.id.search_button) {
			
			Intent intent = new Intent(this, Search.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// Example: a tap on the view with id 1003 matches a = 2 and opens the third volume in the
		// lists.
		for (int a = 0; a < volumeIdArray.size(); a++) {

			if (v.getId() == a + 1000 + 1) {
				Intent i = new Intent(this, MyCollectionComics.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// send volume id to my collection comic pages in order to get
				// comic List
				i.putExtra("id", volumeIdArray.get(a));
				i.putExtra("highlightComicId", highlightComicId);
				i.putExtra("pubname", publisherNameArray.get(a));
				i.putExtra("result", res);
				// Example: with 4 free and 2 purchased volumes, a = 1 gets res1 as "result2",
				// while a = 4 (id 1005) is purchased and gets an empty string.
				if(a<sampleorpurchase){
				i.putExtra("result2", res1);
				}else{
					i.putExtra("result2", "");
					
				}
				i.putExtra("volumename", volumenameArray.get(a));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		
		
		// Closes the popup built by initiatePopupWindow; dialog is set only after that method has
		// run.
		if (v.getId() == R.id.okk) {
			dialog.dismiss();

		}

	}

	/*
	 * Download an Image
	 */

	class DownloadImageTask1 extends AsyncTask<String, String, String> {
		/**
		 * Index into comic_images1 and image1 of the free cover this task handles.
		 */
		int imageNumber;

		public DownloadImageTask1(int imageNumber) {
			this.imageNumber = imageNumber;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Saves one free cover under its volume id; an existing file means the cover is already
		 * stored and nothing is downloaded.
		 */
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... f_url) {

			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/ComicToonss" + "/" + "VolumeCovers" + "/"
					+ comic_images1.get(imageNumber);
			File myFile = new File(path);
			final boolean exists = myFile.exists();
			InputStream input = null;
			OutputStream output = null;
			try {
				if (exists) {

				} else {
					// A volume id whose path resolves outside the covers folder is skipped without
					// creating a file.
					if (!isInCoversFolder(myFile)) {
						return null;
					}
					// The file is created before the download, and the catch below deletes it, so
					// a failed transfer leaves no partial file to be taken as done.
					myFile.createNewFile();
					// Only the first argument is used; onPostExecute and postResult pass image1 at
					// the same index as comic_images1.
					URL url = new URL(f_url[0]);
					URLConnection conection = url.openConnection();
					conection.connect();
					input = new BufferedInputStream(
							url.openStream(), 1024 * 10);

					output = new FileOutputStream(
							path);

					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					byte data[] = new byte[1024];

					int count;
					while ((count = input.read(data)) != -1) {

						output.write(data, 0, count);

					}
					// flusing output
					output.flush();

					// closing streams
					output.close();
					input.close();
					System.gc();

				}
			}

			catch (Exception e) {
				e.printStackTrace();
				// a failed download closes its streams and leaves no file, so a later run fetches the cover again
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
				myFile.delete();
			}
			// The return value is always null, and onPostExecute does not use it.
			return null;
		}

		/**
		 * Runs the chain: each finished task starts the next index. Example: with 3 covers, tasks
		 * run for 0, 1 and 2, and at 2 the test 2 < 2 fails, so the chain stops.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			// Closes whatever loader is showing, although this task never opens one itself.
			CustomLoader.dismiss();
			if (imageNumber < image1.length - 1) {
				imageNumber++;
				new DownloadImageTask1(imageNumber).execute(image1[imageNumber]);
			}
		}

	}

	/**
	 * Saves purchased covers one at a time, like DownloadImageTask1, but shows a loader while a
	 * cover is missing and keeps its target file in the shared myFilevol field.
	 */
	class DownloadImageTask extends AsyncTask<String, String, String> {

		/**
		 * Index into comic_images and image of the purchased cover this task handles.
		 */
		int imageNumber;

		public DownloadImageTask(int imageNumber) {

			this.imageNumber = imageNumber;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before doInBackground reads it; because each task starts the
			// next only when it finishes, the field is not replaced while a download is running.
			myFilevol = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/ComicToonss" + "/" + "VolumeCovers" + "/"
					+ comic_images.get(imageNumber));
			// The loader appears only when a download will actually happen; onPostExecute closes
			// it.
			if (!myFilevol.exists())
				CustomLoader.createLoader(context);
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... f_url) {
			InputStream input = null;
			OutputStream output = null;
			try {
				boolean exists = myFilevol.exists();

				if (exists) {

				} else {
					// Same folder check as DownloadImageTask1; unlike that task, no empty file is
					// created beforehand.
					if (!isInCoversFolder(myFilevol)) {
						return null;
					}
					URL url = new URL(f_url[0]);
					URLConnection conection = url.openConnection();
					conection.connect();

					// input stream to read file - with 10k buffer
					input = new BufferedInputStream(
							url.openStream(), 1024 * 10);
					// Output stream to write file
					output = new FileOutputStream(
							Environment.getExternalStorageDirectory().getPath()
									+ "/ComicToonss" + "/" + "VolumeCovers"
									+ "/" + comic_images.get(imageNumber));
					byte data[] = new byte[1024];
					int count;
					while ((count = input.read(data)) != -1) {
						// writing data to file
						output.write(data, 0, count);
					}

					// flusing output
					output.flush();

					// closing streams
					output.close();
					input.close();
					System.gc();
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
				// a failed download closes its streams and leaves no partial file, so a later run fetches the cover again
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
				myFilevol.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			CustomLoader.dismiss();
			// Same chaining as DownloadImageTask1, walking image; with an empty array postResult
			// never starts the chain.
			if (imageNumber < image.length - 1) {
				imageNumber++;
				new DownloadImageTask(imageNumber)
						.execute(image[imageNumber]);
			}

		}
	}

	
	/*********** checks that a cover file lies inside the VolumeCovers folder*********/
	private static boolean isInCoversFolder(File file) throws IOException {
		// Example: an id such as "../x" gives a canonical path outside this folder and returns
		// false, while a plain id returns true.
		File base = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/ComicToonss" + "/" + "VolumeCovers");
		// The separator is appended so that the folder itself and any sibling whose name merely
		// begins with the same text both fail. getCanonicalPath may throw IOException, which the
		// callers' catch handles.
		return file.getCanonicalPath().startsWith(
				base.getCanonicalPath() + File.separator);
	}

	/*********** function to open pop up for showing error messages*********/
	private void initiatePopupWindow(String message) {
		// Shows the server message in a titleless dialog with a transparent background; the OK
		// button is handled by onClick through R.id.okk.
		try {
			dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Must come before setContentView, because Android rejects window features requested
			// after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			// Touches outside the dialog do not close it, so only OK dismisses it.
			dialog.setCanceledOnTouchOutside(false);

			MyTextView popupmessage = (MyTextView) dialog
					.findViewById(R.id.popupmessage);
			popupmessage.setText("" + message);
			Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(this);

			dialog.show();
		} catch (Exception e) {

			// Any failure while building the dialog is only printed, and no message is shown.
			e.printStackTrace();
		}

	}
	
	/*
	 * Call API of top bar "My Collections" & parsing
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Posts the user id to the collection endpoint and returns the body as a string.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {

				String url = params[0];
				DefaultHttpClient hc = new DefaultHttpClient();

				HttpPost httpPost;
				httpPost = new HttpPost(url);

				BasicResponseHandler res = new BasicResponseHandler();
		
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Sends the stored user id form-encoded as UTF-8, or an empty string if none is
				// stored.
				nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("userId","")));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				// BasicResponseHandler returns the body for a success status and throws for status
				// 300 or above, which lands in the ClientProtocolException branch.
				result = hc.execute(httpPost, res);
				hc.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} 
			
			// Returns the field, so after a failure this is the body of an earlier call, or null
			// if none succeeded.
			return result;
		}

		/**
		 * Hands the body to postResult on the UI thread, where the views are built.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			postResult(result);

		}

		@Override
		protected void onPreExecute() {
			// Dismissing first avoids stacking a second loader on one that is already showing.
			CustomLoader.dismiss();
			CustomLoader.createLoader(MyCollection.this);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
/***** Handle result of the "My Collections" API call**********/
	public void postResult(String result) {
		// Caches the collection response and, on success, redraws the whole grid: free volumes
		// from upperlayout, then purchased volumes from this response, and starts both cover
		// chains.
		CustomLoader.dismiss();
		
		try {
			if (result != null) {
				res = result;
				
				// The raw body is cached before its status is checked, so a failure response also
				// replaces the cache, and the next onCreate will toast its message.
				editor.putString("detail_if_offline", result);
				editor.commit();
				
				JSONObject reader = new JSONObject(result);

				// Checking Response Get Success Or Failure
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");

				// upperlayout must already hold the free list; postResult1 sets it before starting
				// this request.
				if (status_code
						.equalsIgnoreCase(getResources().getString(R.string.success))) {
					
					// The screen and lists are emptied only on success, so a failure leaves the
					// earlier grid in place.
					mainPageLayout.removeAllViews();
					volumeIdArray.clear();
					comic_images.clear();
					comic_images1.clear();
					publisherNameArray.clear();
					volumenameArray.clear();
		             
					
					//for upper layout
					JSONArray jsonArr4 = new JSONArray(upperlayout);
					
					
					
					
					
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					LinearLayout horizontalLayout4 = new LinearLayout(
							getApplicationContext());
						
					horizontalLayout4.setLayoutParams(params4);
						horizontalLayout4.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout4);
					
					
					
					// image1 gets one slot per free volume, and the free count is set here because
					// free entries are added to the lists first.
					image1 = new String[jsonArr4.length()];
					sampleorpurchase=jsonArr4.length();
					if (jsonArr4.length()>0) {
						MyTextView heading = new MyTextView(getApplicationContext());
						heading.setTextColor(getResources().getColor(R.color.black));
						heading.setTypeface(null, Typeface.BOLD);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(15, 20, 10, 10);
						heading.setLayoutParams(params2);
						heading.setText("Free Volume");
						mainPageLayout.addView(heading);
					}
					for (int i = 0; i < jsonArr4.length(); i++) {
						// Getting Volume Id
						String volume_id;
						String thumbnail_url;

						JSONObject j1 = jsonArr4.getJSONObject(i);

						String volume_name = j1.getString("volume_name");
						volume_id = j1.getString("volume_id");
						
						thumbnail_url = j1.getString("thumbnail");
						String publisher_name = j1.getString("publisher_id");

						// Index i in comic_images1 and image1 describe the same volume, which is
						// what DownloadImageTask1 relies on.
						comic_images1.add(volume_id);
						image1[i] = thumbnail_url;
						
						// create new LinearLayout to set 3 views on 1 Row.
						if (i % 3 == 0) {
							horizontalLayout4 = new LinearLayout(
									getApplicationContext());

							horizontalLayout4.setLayoutParams(params4);
							horizontalLayout4
									.setOrientation(LinearLayout.HORIZONTAL);
							mainPageLayout.addView(horizontalLayout4);
						}
						volumeIdArray.add(volume_id);
						publisherNameArray.add(publisher_name);
						volumenameArray.add(volume_name);

						// create new LinearLayout to hold the cover and its
						// name.
						LinearLayout verticalLayout1 = new LinearLayout(
								getApplicationContext());
						LinearLayout.LayoutParams paramsVerticalLayout1 = new LinearLayout.LayoutParams(
								deviceWidth / 3,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						verticalLayout1.setLayoutParams(paramsVerticalLayout1);

						
						// Only the highlighted free cell gets this background; unlike the
						// purchased section, its name stays black.
						if (highlightId.equals(volume_id)) {
							verticalLayout1.setBackgroundColor(getResources()
									.getColor(R.color.pack_of_comics));
						}
						verticalLayout1.setOrientation(LinearLayout.VERTICAL);
						horizontalLayout4.addView(verticalLayout1);

						LinearLayout verticalLayout = new LinearLayout(getApplicationContext());

						LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);

						verticalLayout.setLayoutParams(paramsVerticalLayout);

						paramsVerticalLayout.setMargins(8, 15, 8, 0);
						
						verticalLayout.setOrientation(LinearLayout.VERTICAL);
						verticalLayout1.addView(verticalLayout);

						ImageView comicCover = new ImageView(
								getApplicationContext());
						LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
								(int) (deviceWidth / 3.3),
								(int) ((deviceWidth / 3.3) * (1.25)));
						comicCover.setLayoutParams(paramsComicCover);
						
						// Same id rule as in onCreate, so the ids continue from the free covers
						// into the purchased ones.
						comicCover.setId(volumeIdArray.size() + 1000);
						comicCover.setOnClickListener(this);
						// An empty or "null" thumbnail shows the no-image drawable instead of
						// trying a load.
						if (thumbnail_url.isEmpty()
								|| thumbnail_url == null
								|| thumbnail_url == ""
								|| thumbnail_url == "null"
								|| thumbnail_url.equalsIgnoreCase("null")) {

							comicCover.setImageDrawable(getResources()
									.getDrawable(R.drawable.no_image_thumbnail));

						} else {

							// Here the cover comes from the network; the copy saved by the
							// download chain is what onCreate shows on a later start.
							Picasso.with(getApplicationContext())
									.load(thumbnail_url)
									.placeholder(R.drawable.loading_thumbnail)
									.error(R.drawable.no_image_thumbnail)
									.resize((int) (deviceWidth / 3.3),
											(int) ((deviceWidth / 3.3) * (1.25)))
									.centerInside().into(comicCover);
						}
						verticalLayout.addView(comicCover);
						comicCover.setScaleType(ScaleType.FIT_XY);
						LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						MyTextView comicCoverName = new MyTextView(
								getApplicationContext());
						comicCoverName.setText(volume_name + "");
						comicCoverName.setTextColor(getResources().getColor(
								R.color.black));

						comicCoverName.setMaxLines(3);
						comicCoverName.setEllipsize(TruncateAt.END);
						comicCoverName
								.setLayoutParams(paramscomicCoverName);

						verticalLayout.addView(comicCoverName);

					}
					// The covers folder must exist before the chains write into it; mkdir relies
					// on the parent made in onCreate.
					subFolder = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss" + "/" + "VolumeCovers");
					if (!subFolder.exists()) {
						subFolder.mkdir();
					}
					if (jsonArr4.length() != 0) {
					
						// Starts the free chain at index 0; each task starts the next when it
						// finishes.
						new DownloadImageTask1(0).execute(image1[0]);
					}
				
						JSONArray jsonArr2 = new JSONArray(response);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						LinearLayout horizontalLayout = new LinearLayout(
								getApplicationContext());
							
						horizontalLayout.setLayoutParams(params1);
							horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
						mainPageLayout.addView(horizontalLayout);
						
						
						// image gets one slot per purchased volume for DownloadImageTask.
						image = new String[jsonArr2.length()];
						if (jsonArr2.length()>0) {
						MyTextView heading = new MyTextView(getApplicationContext());
						heading.setTextColor(getResources().getColor(R.color.black));
						heading.setTypeface(null, Typeface.BOLD);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(15, 20, 10, 10);
						heading.setLayoutParams(params2);
						heading.setText("Purchased Volume");
						mainPageLayout.addView(heading);
						}
						for (int i = 0; i < jsonArr2.length(); i++) {
							// Getting Volume Id
							String volume_id;
							String thumbnail_url;

							JSONObject j1 = jsonArr2.getJSONObject(i);

							String volume_name = j1.getString("volume_name");
							volume_id = j1.getString("volume_id");
							
							thumbnail_url = j1.getString("thumbnail");
							String publisher_name = j1.getString("publisher_id");

							// Index i in comic_images and image describe the same purchased
							// volume.
							comic_images.add(volume_id);
							image[i] = thumbnail_url;
							
							// create new LinearLayout to set 3 views on 1 Row.
							if (i % 3 == 0) {
								horizontalLayout = new LinearLayout(
										getApplicationContext());

								horizontalLayout.setLayoutParams(params1);
								horizontalLayout
										.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(horizontalLayout);
							}
							volumeIdArray.add(volume_id);
							publisherNameArray.add(publisher_name);
							volumenameArray.add(volume_name);

							// create new LinearLayout to hold the cover and its
							// name.
							LinearLayout verticalLayout1 = new LinearLayout(
									getApplicationContext());
							LinearLayout.LayoutParams paramsVerticalLayout1 = new LinearLayout.LayoutParams(
									deviceWidth / 3,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							verticalLayout1.setLayoutParams(paramsVerticalLayout1);

							
							if (highlightId.equals(volume_id)) {
								verticalLayout1.setBackgroundColor(getResources()
										.getColor(R.color.pack_of_comics));
							}
							verticalLayout1.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(verticalLayout1);

							LinearLayout verticalLayout = new LinearLayout(getApplicationContext());

							LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);

							verticalLayout.setLayoutParams(paramsVerticalLayout);

							paramsVerticalLayout.setMargins(8, 15, 8, 0);
							
							verticalLayout.setOrientation(LinearLayout.VERTICAL);
							verticalLayout1.addView(verticalLayout);

							ImageView comicCover = new ImageView(
									getApplicationContext());
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
									(int) (deviceWidth / 3.3),
									(int) ((deviceWidth / 3.3) * (1.25)));
							comicCover.setLayoutParams(paramsComicCover);
								
							comicCover.setId(volumeIdArray.size() + 1000);
							comicCover.setOnClickListener(this);
							if (thumbnail_url.isEmpty()
									|| thumbnail_url == null
									|| thumbnail_url == ""
									|| thumbnail_url == "null"
									|| thumbnail_url.equalsIgnoreCase("null")) {

								comicCover.setImageDrawable(getResources()
										.getDrawable(R.drawable.no_image_thumbnail));

							} else {

								Picasso.with(getApplicationContext())
										.load(thumbnail_url)
										.placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.3),
												(int) ((deviceWidth / 3.3) * (1.25)))
										.centerInside().into(comicCover);
							}
							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);
							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							
							MyTextView comicCoverName = new MyTextView(
									getApplicationContext());
							comicCoverName.setText(volume_name + "");
							comicCoverName.setTextColor(getResources().getColor(
									R.color.black));
							// A highlighted purchased volume gets both the cell background and a
							// white name.
							if (highlightId.equals(volume_id)) {
								comicCoverName.setTextColor(getResources()
										.getColor(R.color.white));
							}

							comicCoverName.setMaxLines(3);
							comicCoverName.setEllipsize(TruncateAt.END);
							comicCoverName
									.setLayoutParams(paramscomicCoverName);

							verticalLayout.addView(comicCoverName);

						}
						subFolder = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/ComicToonss" + "/" + "VolumeCovers");
						if (!subFolder.exists()) {
							subFolder.mkdir();
						}
						if (jsonArr2.length() != 0) {
							// Starts the purchased chain, which runs beside the free chain started
							// above.
							new DownloadImageTask(0).execute(image[0]);
						}

					
				} else {

					// A non-success status shows the server message in a popup; the grid and lists
					// are left as they were.
					initiatePopupWindow(message + "");

				}
			}
		}

		catch (JSONException e) {
			// A parse error leaves whatever was drawn before it, and the loader is closed.
			e.printStackTrace();
			CustomLoader.dismiss();
		}

	}
	
	/*
	 * Call API of sample (free) volumes
	 */
	private class LongOperation1 extends AsyncTask<String, Void, String> {
		/**
		 * Posts to the free-list endpoint with no form fields and returns the body as a string.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {

				String url = params[0];
				DefaultHttpClient hc = new DefaultHttpClient();

				HttpPost httpPost;
				httpPost = new HttpPost(url);
				BasicResponseHandler res = new BasicResponseHandler();
				result1 = hc.execute(httpPost, res);
				hc.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} 
		
			// As in LongOperation, a failure returns the body of an earlier call, or null.
			return result1;
		}

		@Override
		protected void onPostExecute(String result) {
		
			// Passes the field rather than the parameter; both hold the value doInBackground
			// returned.
			postResult1(result1);

		}

		@Override
		protected void onPreExecute() {
			// Shows the loader for the request; postResult1 dismisses it when the reply arrives.
			CustomLoader.createLoader(MyCollection.this);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
/***** Handle result of the sample volumes API call**********/
	public void postResult1(String result1) {
		// Caches the free-list response and either starts the collection request or draws the free
		// volumes alone, depending on login.
		CustomLoader.dismiss();
			
		if (result1 != null) {
			res1 = result1;
			try {
				// As in postResult, the body is cached before the status check, so onCreate will
				// later show a failure message from it.
				editor.putString("detail_if_offline_logout", result1);
				editor.commit();
				JSONObject reader = new JSONObject(result1);

				// Checking Response Get Success Or Failure
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");

				if (status_code
						.equalsIgnoreCase(getResources().getString(R.string.success))) {
					// Saved for postResult, which draws the free section from it once the
					// collection reply arrives.
					upperlayout = response;
					
					// A logged-in user gets both sections from postResult. When logged in but
					// offline, nothing is redrawn and the cached grid stays.
					if (pref.getBoolean("isLoggedIn", false)) {
						if(isOnline()){
				      new LongOperation().execute("http://comics-backend.example/frontend/webservice/order/mycollection");	
						}}else{
																	
					// A user who is not logged in sees only the free section, so the screen and
					// lists are rebuilt from this response alone.
					mainPageLayout.removeAllViews();
					volumeIdArray.clear();
					comic_images.clear();
					comic_images1.clear();
					publisherNameArray.clear();
					volumenameArray.clear();
					JSONArray jsonArr2 = new JSONArray(response);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					LinearLayout horizontalLayout = new LinearLayout(
							getApplicationContext());
						
					horizontalLayout.setLayoutParams(params1);
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);
					
					image1 = new String[jsonArr2.length()];
					// Every entry in the lists is free here, so the count equals the list length.
					sampleorpurchase=jsonArr2.length();
					if (jsonArr2.length()>0) {
					MyTextView heading = new MyTextView(getApplicationContext());
					heading.setTextColor(getResources().getColor(R.color.black));
					heading.setTypeface(null, Typeface.BOLD);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.setMargins(15, 20, 10, 10);
					heading.setLayoutParams(params2);
					heading.setText("Free Volume");
					mainPageLayout.addView(heading);
					}
					for (int i = 0; i < jsonArr2.length(); i++) {
						// Getting Volume Id
						String volume_id;
						String thumbnail_url;

						JSONObject j1 = jsonArr2.getJSONObject(i);

						String volume_name = j1.getString("volume_name");
						volume_id = j1.getString("volume_id");
						
						thumbnail_url = j1.getString("thumbnail");
						String publisher_name = j1.getString("publisher_id");

						comic_images1.add(volume_id);
						image1[i] = thumbnail_url;
						
						// create new LinearLayout to set 3 views on 1 Row.
						if (i % 3 == 0) {
							horizontalLayout = new LinearLayout(
									getApplicationContext());

							horizontalLayout.setLayoutParams(params1);
							horizontalLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							mainPageLayout.addView(horizontalLayout);
						}
						volumeIdArray.add(volume_id);
						publisherNameArray.add(publisher_name);
						volumenameArray.add(volume_name);

						// create new LinearLayout to hold the cover and its
						// name.
						LinearLayout verticalLayout1 = new LinearLayout(
								getApplicationContext());
						LinearLayout.LayoutParams paramsVerticalLayout1 = new LinearLayout.LayoutParams(
								deviceWidth / 3,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						verticalLayout1.setLayoutParams(paramsVerticalLayout1);

						
						if (highlightId.equals(volume_id)) {
							verticalLayout1.setBackgroundColor(getResources()
									.getColor(R.color.pack_of_comics));
						}
						verticalLayout1.setOrientation(LinearLayout.VERTICAL);
						horizontalLayout.addView(verticalLayout1);

						LinearLayout verticalLayout = new LinearLayout(getApplicationContext());

						LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);

						verticalLayout.setLayoutParams(paramsVerticalLayout);

						paramsVerticalLayout.setMargins(8, 15, 8, 0);
						
						verticalLayout.setOrientation(LinearLayout.VERTICAL);
						verticalLayout1.addView(verticalLayout);

						ImageView comicCover = new ImageView(
								getApplicationContext());
						LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
								(int) (deviceWidth / 3.3),
								(int) ((deviceWidth / 3.3) * (1.25)));
						comicCover.setLayoutParams(paramsComicCover);
						
						comicCover.setId(volumeIdArray.size() + 1000);
						comicCover.setOnClickListener(this);
						if (thumbnail_url.isEmpty()
								|| thumbnail_url == null
								|| thumbnail_url == ""
								|| thumbnail_url == "null"
								|| thumbnail_url.equalsIgnoreCase("null")) {

							comicCover.setImageDrawable(getResources()
									.getDrawable(R.drawable.no_image_thumbnail));

						} else {

							Picasso.with(getApplicationContext())
									.load(thumbnail_url)
									.placeholder(R.drawable.loading_thumbnail)
									.error(R.drawable.no_image_thumbnail)
									.resize((int) (deviceWidth / 3.3),
											(int) ((deviceWidth / 3.3) * (1.25)))
									.centerInside().into(comicCover);
						}
						verticalLayout.addView(comicCover);
						comicCover.setScaleType(ScaleType.FIT_XY);
						LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						MyTextView comicCoverName = new MyTextView(
								getApplicationContext());
						comicCoverName.setText(volume_name + "");
						comicCoverName.setTextColor(getResources().getColor(
								R.color.black));

						comicCoverName.setMaxLines(3);
						comicCoverName.setEllipsize(TruncateAt.END);
						comicCoverName
								.setLayoutParams(paramscomicCoverName);

						verticalLayout.addView(comicCoverName);

					}
					subFolder = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss" + "/" + "VolumeCovers");
					if (!subFolder.exists()) {
						subFolder.mkdir();
					}
					if (jsonArr2.length() != 0) {
					
						// Starts the free cover chain at index 0, only when there is at least one
						// volume.
						new DownloadImageTask1(0).execute(image1[0]);
					}
					
						}} else {

					// A non-success status shows the server message in a popup and closes the
					// loader, without starting the collection request.
					initiatePopupWindow(message + "");
					CustomLoader.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CustomLoader.dismiss();
				}
		}
	}   								
	
}
