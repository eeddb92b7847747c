/*
 * Shows search results for a text query in two stacked sections, comics first and then volumes,
 * fetched by two chained background requests. The query arrives as the "searchtag" intent extra
 * and is kept in a static field. performSearch sends it as the form body "q=..." through a
 * FacebookPostService built with code 18. The shared callback, steered by the static comicOrVolume
 * flag, renders the comic section and then starts a code 17 request whose reply renders the volume
 * section. Each rendered row gets a numeric view id, and its item id is appended to a list at the
 * matching position, so onClick can map a tapped row back to the item and open ComicDetails.
 */
package com.beltevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every dynamic row, both see-all arrows and the popup's OK
 * button, and as the service callback for both the comic reply and the volume reply.
 */
public class SearchTag extends Activity implements View.OnClickListener, FacebookPostService.PostServiceCallerRecievedListenerFacebook{

	EditText actionBarHeading;
	MyTextView actionBarHeadinga;
	ImageView backbutton, search_button;
	/**
	 * Screen size in pixels, read once in onCreate. Every dynamic size below is a fraction of the
	 * width or the height.
	 */
	int deviceWidth, deviceHeight;
	LinearLayout mainPageLayout;
	RelativeLayout  actionBar;
	SharedPreferences pref;
	
	/**
	 * Replaced by a new instance for each request, so this field only refers to the most recent
	 * caller.
	 */
	private FacebookPostService postServiceCallerFacebook;
	/**
	 * Static, so it outlives this activity instance and is shared by every SearchTag instance.
	 * performSearch, the volume request and the see-all intents all read it.
	 */
	static String query;
	SharedPreferences.Editor editor;
	Dialog dialog;
	/**
	 * Stays false until the first non-blank IME search. While it is false, performSearch sends the
	 * static query and ignores whatever the edit box shows.
	 */
	boolean changequery = false;
	/**
	 * Hold the raw JSON of the last comic reply and the last volume reply; both are written in the
	 * callback.
	 */
	static String comicresult, volumeresult;
	/**
	 * Item ids for comic rows, in the order the rows were added; position n belongs to the row
	 * with view id n + 1001. Nothing clears it, so across searches it grows and new row ids keep
	 * climbing, which still keeps ids and positions matched.
	 */
	private List<String> comicIdArray = new ArrayList<>();
	/**
	 * Item ids for volume rows; position n belongs to the row with view id n + 2001, and like the
	 * comic list it is never cleared.
	 */
	private List<String> comicIdArray1 = new ArrayList<>();
	/**
	 * Placeholder shown under the comic section while the volume request runs. It is removed only
	 * when the volume reply reports success.
	 */
	MyTextView loadingText;
	/**
	 * Static phase flag for the shared callback: 0 means the next reply is handled as comics, 1 as
	 * volumes. It is set to 1 just before the volume request and back to 0 as soon as that reply
	 * arrives.
	 */
	static int comicOrVolume = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		mainPageLayout = (LinearLayout)findViewById(R.id.mainPageLayout);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// Action bar height is a fifteenth of the screen height, e.g. 1920 / 15 = 128 px.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		actionBarHeadinga = (MyTextView) findViewById(R.id.actionBarHeadinga);
		Intent intent = getIntent();
		// Throws if the activity was started without extras. The value read here is what the first
		// performSearch sends.
		query = intent.getExtras().getString("searchtag");
		actionBarHeadinga.setTypeface(null, Typeface.BOLD);
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		// Back button width is a tenth of the screen width, e.g. 108 px on a 1080 px screen.
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();
		actionBarHeading = (EditText)findViewById(R.id.actionBarHeading);
		actionBarHeading.setText(query);
		actionBarHeading.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
			    boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	// The empty check uses the trimmed text, as performSearch does.
			    	if(!actionBarHeading.getText().toString().trim().equalsIgnoreCase(""))
			    	{
						changequery = true;
			    		performSearch();
			    	}
			    	else
			    		Toast.makeText(getApplicationContext(), "Please enter text in search bar", Toast.LENGTH_SHORT).show();
			        // The search action counts as consumed even when the text is blank, so the
			        // keyboard's default action does not also run.
			        handled = true;
			    }
			    return handled;
			}
		});
		// First search uses the intent's query, because changequery is still false at this point.
		performSearch();
	}

	/**
	 * Hides the soft keyboard, when a view has focus, on every touch before dispatching it. Any
	 * exception skips super.dispatchTouchEvent and returns false.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    boolean retValue = false;
	    try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			if (getWindow().getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);   

	        retValue =  super.dispatchTouchEvent(ev);

	    } catch (Exception e) {
	    }
	    return retValue;
	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts as online only when an active network exists and is both connected and available.
		// With no active network, getActiveNetworkInfo gives null and the method returns false.
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	public void performSearch(){
		if (isOnline()) {
			// Fresh service per search. Its reply is handled by whichever branch comicOrVolume
			// selects, which is normally 0, the comic branch.
			postServiceCallerFacebook = new FacebookPostService(18);
			postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(SearchTag.this);

			// This loader is dismissed only at the start of the comic branch of the callback.
			CustomLoader.createLoader(SearchTag.this);
			String data = null;
			try {
				
				// Only after an IME search does the box text replace the static query. It is
				// trimmed, then committed to prefs synchronously, so the saved tag matches what is
				// sent.
				if(changequery)
				{
					query = actionBarHeading.getText().toString();
					query = query.trim();
					editor.putString("searchtag", query);
					editor.commit();
				}
				// Builds a form body such as "q=spider+man" for the query "spider man"; URLEncoder
				// turns spaces into plus signs.
				data = URLEncoder.encode("q", "UTF-8") + "=" + URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postServiceCallerFacebook.execute(data);
		}
		else
			Toast.makeText(SearchTag.this, "Please check your network connection", Toast.LENGTH_SHORT).show();
	}

	public void onBackPressed() {
		super.onBackPressed();
		
		finish();

		
	}
	
	@Override
	public void onClick(View v) {
		// Each id is tested on its own with no early return, so one click runs every branch whose
		// id matches.
		if(v.getId()==R.id.backbutton)
		{
			finish();
		}
		if(v.getId()==R.id.okk)
		{
			dialog.dismiss();
		}
		// While changequery is false, the button resends the static query whatever the box now
		// shows.
		if(v.getId()==R.id.search_button){
			// Once the edit box gives the query, a blank one is refused as the search key refuses it.
			if(!changequery || !actionBarHeading.getText().toString().trim().equalsIgnoreCase(""))
				performSearch();
			else
				Toast.makeText(getApplicationContext(), "Please enter text in search bar", Toast.LENGTH_SHORT).show();
		}
		
		// Linear scan over positions. The comic row at position n was given id n + 1001, e.g. the
		// third row has id 1003 and matches index 2, and its key is passed to ComicDetails as
		// "id".
		for(int index = 0; index < comicIdArray.size(); index++)
		{
			if(v.getId() == (index + 1000)+1)
			{
				Intent i = new Intent(SearchTag.this, ComicDetails.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("id", comicIdArray.get(index));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		
		// Same mapping for volume rows with base 2001: e.g. id 2001 matches index 0 and sends that
		// row's "$id" value.
		for(int index = 0; index < comicIdArray1.size(); index++)
		{
			if(v.getId() == (index + 2000)+1)
			{
				Intent i = new Intent(SearchTag.this, ComicDetails.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("id", comicIdArray1.get(index));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		// 50 and 51 are the ids given to the two see-all arrows. Both hand the current static
		// query to the next screen.
		if(v.getId() == 50)
		{
			Intent i = new Intent(SearchTag.this, ComicSeeAll.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("query", query);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		if(v.getId() == 51)
		{
			Intent i = new Intent(SearchTag.this, VolumeSeeAll.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("query", query);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		
	}

	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		// Comic branch. The loader from performSearch is dismissed here even if the reply is null
		// or cannot be parsed.
		if(comicOrVolume == 0){
		CustomLoader.dismiss();
		try {
			if(result!=null)
			{
				comicresult = result;
				// Clears all previous results, including any earlier volume section, before the
				// comic section is built.
				mainPageLayout.removeAllViews();
				// The reply must be a JSON object with string fields status_code, message and
				// response. A missing field throws JSONException, which is only logged, so the
				// page is left cleared and the flag stays 0.
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");

				// Compared case-insensitively with the app's success string. On any other code the
				// message is shown as a toast and no volume request follows.
				if(status_code.equalsIgnoreCase(getResources().getString(R.string.success))){
			
					// response holds a JSON array encoded as a string, so it is parsed a second
					// time.
					JSONArray jsonArr2 = new JSONArray(response);
					if(jsonArr2.length() != 0)
					{
						RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						MyTextView heading = new MyTextView(getApplicationContext());
						heading.setTextColor(getResources().getColor(R.color.black));;
						heading.setTypeface(null, Typeface.BOLD);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.setMargins(10, 10, 10, 10);
						heading.setLayoutParams(params2);
						heading.setText("Comics");
						
						ImageView seeAllArrow = new ImageView(getApplicationContext());
						// Arrow width is a sixth of the screen width and its height is 0.236 of
						// that, e.g. on a 1080 px screen 180 by (int) 42.48 = 42 px.
						RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(deviceWidth / 6, (int)((deviceWidth / 6) *.236));
						params5.setMargins(0, 0, 20, 0);
						params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						params5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						seeAllArrow.setLayoutParams(params5);
						seeAllArrow.setOnClickListener(this);
						seeAllArrow.setImageDrawable(getResources().getDrawable(R.drawable.see_all));
						// Fixed id that onClick maps to the comic see-all screen.
						seeAllArrow.setId(50);
						titleHead.setLayoutParams(params1);
						titleHead.addView(heading);
						titleHead.addView(seeAllArrow);
						mainPageLayout.addView(titleHead);
					}
					else
					{
						RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						MyTextView heading = new MyTextView(getApplicationContext());
						heading.setTextColor(getResources().getColor(R.color.black));;
						heading.setTypeface(null, Typeface.BOLD);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.setMargins(10, 10, 10, 10);
						heading.setLayoutParams(params2);
						heading.setText("No Comic found");

						titleHead.setLayoutParams(params1);
						titleHead.addView(heading);
						mainPageLayout.addView(titleHead);
					}
					int numberToDisplay;
					
					// Caps the section at three entries: e.g. 7 results show 3, 2 show 2, and 0
					// show none, leaving only the "No Comic found" heading.
					if(jsonArr2.length() > 3){
						numberToDisplay = 3;
					}
					else
						numberToDisplay = jsonArr2.length();
					
					for(int i=0; i<numberToDisplay; i++)
					{
						JSONObject j1 = jsonArr2.getJSONObject(i);
						String name = j1.getString("name");
						String image = j1.getString("image");
						String volumes = j1.getString("volumes");
						
						// volumes is a JSON object mapping item ids to volume names. Each key
						// makes its own row, so a comic with two volumes gets two rows, and three
						// comics can give more than three rows.
						JSONObject jsonobj = new JSONObject(volumes);
						Iterator<?> iterator = jsonobj.keys();
						while(iterator.hasNext())
						{
							String key = (String)iterator.next();
							String name1 = jsonobj.getString(key);
							// The key is added before the id is set, so the row's id is the new
							// list size + 1000, which equals index + 1001 as onClick expects.
							comicIdArray.add(key);
							
							LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
							LinearLayout.LayoutParams paramsHorizontalLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							horizontalLayout.setLayoutParams(paramsHorizontalLayout);
							horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
							mainPageLayout.addView(horizontalLayout);
							horizontalLayout.setId(comicIdArray.size() + 1000);
							horizontalLayout.setOnClickListener(this);
							
							LinearLayout imageLayout = new LinearLayout(getApplicationContext());
							LinearLayout.LayoutParams paramsImageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							imageLayout.setLayoutParams(paramsImageLayout);
							imageLayout.setOrientation(LinearLayout.HORIZONTAL);
							horizontalLayout.addView(imageLayout);

							LinearLayout detailLayout = new LinearLayout(getApplicationContext());
							LinearLayout.LayoutParams paramsDetailLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							detailLayout.setLayoutParams(paramsDetailLayout);
							detailLayout.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(detailLayout);

							ImageView comicCover = new ImageView(getApplicationContext());
							// Cover box is a fifth of the width with a 1.25 height ratio, e.g. 216
							// by 270 px on a 1080 px screen. Picasso resizes the image into the
							// same box.
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(deviceWidth / 5, (int)((deviceWidth / 5) * 1.25));
							comicCover.setPadding(10, 10, 10, 10);
							comicCover.setLayoutParams(paramsComicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);
							// The text "null" is treated as a missing image, because getString on
							// a JSON null yields that text.
							if(image == null || image.equalsIgnoreCase("null") || image.equalsIgnoreCase(""))
							{
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							}
							else
							{
								Picasso
								.with(getApplicationContext())
								.load(image)
								.placeholder(R.drawable.loading_thumbnail)
								.error(R.drawable.no_image_thumbnail)
								.resize(deviceWidth / 5, (int)((deviceWidth / 5) * 1.25))
								.centerInside()
								.into(comicCover);
							}
							imageLayout.addView(comicCover);
							
							MyTextView comicName = new MyTextView(getApplicationContext());
							comicName.setText(name + "");
							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramscomicCoverName.setMargins(10, 10, 10, 10);
							comicName.setTextColor(getResources().getColor(R.color.black));
							comicName.setEllipsize(TruncateAt.END);
							comicName.setLayoutParams(paramscomicCoverName);
							detailLayout.addView(comicName);
							comicName.setTypeface(null, Typeface.BOLD);
							comicName.setMaxLines(2);
							
							LinearLayout horizontalLayout1 = new LinearLayout(getApplicationContext());
							// Reuses the row's MATCH_PARENT / WRAP_CONTENT params for the label
							// line under the name.
							horizontalLayout1.setLayoutParams(paramsHorizontalLayout);
							horizontalLayout1.setOrientation(LinearLayout.HORIZONTAL);
							detailLayout.addView(horizontalLayout1);
							
							MyTextView volumeName = new MyTextView(getApplicationContext());
							volumeName.setText("Volume");
							volumeName.setTextColor(getResources().getColor(R.color.home_page_publisher));
							volumeName.setSingleLine(true);
							volumeName.setEllipsize(TruncateAt.END);
							volumeName.setLayoutParams(paramscomicCoverName);
							horizontalLayout1.addView(volumeName);

							MyTextView volumeName1 = new MyTextView(getApplicationContext());
							volumeName1.setText(name1 + "");
							volumeName1.setTextColor(getResources().getColor(R.color.black));
							volumeName1.setMaxLines(2);
							volumeName1.setEllipsize(TruncateAt.END);
							volumeName1.setLayoutParams(paramscomicCoverName);

							horizontalLayout1.addView(volumeName1);
						}
					}
				
					View line1 = new View(getApplicationContext());
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
					line1.setLayoutParams(params4);
					line1.setBackgroundColor(getResources().getColor(R.color.line_color));
					mainPageLayout.addView(line1);
				
					// The flag flips before the second request starts, so that reply is routed to
					// the volume branch.
					comicOrVolume = 1;
					// Second request with code 17, sent with the same static query as the comic
					// search.
					postServiceCallerFacebook = new FacebookPostService(17);
					postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(SearchTag.this);
					
					String data = null;
					try {
						
						LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						// Placeholder added below the separator so the user sees the volume
						// section is still loading.
						loadingText = new MyTextView(SearchTag.this);
						params14.setMargins(0, 30, 0, 30);
						loadingText.setLayoutParams(params14);
						loadingText.setText("Loading...");
						loadingText.setTextColor(getResources().getColor(R.color.black));
						loadingText.setTypeface(null, Typeface.BOLD);
						loadingText.setGravity(Gravity.CENTER);
						mainPageLayout.addView(loadingText);
						
						data = URLEncoder.encode("q", "UTF-8") + "=" + URLEncoder.encode(query, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					postServiceCallerFacebook.execute(data);
				}
				else
					Toast.makeText(getApplicationContext(), message+"", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
		} 
		
		catch (JSONException e) {
			e.printStackTrace();
		}
		}
		else{
			// Reset first, so the next reply is treated as comics no matter how this one parses.
			comicOrVolume = 0;
			try {
				if(result!=null)
				{
					volumeresult = result;
					JSONObject reader = new JSONObject(result);
					String status_code = reader.getString("status_code");
					String message = reader.getString("message");
					String response = reader.getString("response");

					// On success the placeholder is removed. On any other code the message goes to
					// a popup instead of a toast, and the Loading text stays on screen.
					if(status_code.equalsIgnoreCase(getResources().getString(R.string.success))){
						
						((ViewGroup) loadingText.getParent()).removeView(loadingText);
						
						// As in the comic reply, response is a JSON array held as a string.
						JSONArray jsonArr2 = new JSONArray(response);
						if(jsonArr2.length() != 0)
						{
							RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							MyTextView heading = new MyTextView(getApplicationContext());
							heading.setTextColor(getResources().getColor(R.color.black));;
							heading.setTypeface(null, Typeface.BOLD);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params2.setMargins(10, 10, 10, 10);
							heading.setLayoutParams(params2);
							heading.setText("Volumes");
							
							ImageView seeAllArrow = new ImageView(getApplicationContext());
							RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(deviceWidth / 6, (int)((deviceWidth / 6) *.236));
							params5.setMargins(0, 0, 20, 0);
							params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							params5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
							seeAllArrow.setLayoutParams(params5);
							seeAllArrow.setOnClickListener(this);
							seeAllArrow.setImageDrawable(getResources().getDrawable(R.drawable.see_all));
							// Fixed id that onClick maps to the volume see-all screen.
							seeAllArrow.setId(51);
							titleHead.setLayoutParams(params1);
							titleHead.addView(heading);
							titleHead.addView(seeAllArrow);
							mainPageLayout.addView(titleHead);
						}
						else
						{
							RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							MyTextView heading = new MyTextView(getApplicationContext());
							heading.setTextColor(getResources().getColor(R.color.black));;
							heading.setTypeface(null, Typeface.BOLD);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params2.setMargins(10, 10, 10, 10);
							heading.setLayoutParams(params2);
							heading.setText("No volumes found");

							titleHead.setLayoutParams(params1);
							titleHead.addView(heading);
							mainPageLayout.addView(titleHead);
						}
						int numberToDisplay;
						
						// Same three-entry cap as the comic section; here each entry gives exactly
						// one row.
						if(jsonArr2.length() > 3){
							numberToDisplay = 3;
						}
						else
							numberToDisplay = jsonArr2.length();
						
						for(int i=0; i<numberToDisplay; i++)
						{
							JSONObject j1 = jsonArr2.getJSONObject(i);
							String name = j1.getString("name");
							String thumbnail = j1.getString("thumbnail");
							String id = j1.getString("id");
							String publisher = j1.getString("publisher");
							
							// id is itself a JSON object, and its "$id" string is the value later
							// passed to ComicDetails.
							JSONObject jsonobj = new JSONObject(id);
							String $id = jsonobj.getString("$id");
							comicIdArray1.add($id);
							
							LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
							LinearLayout.LayoutParams paramsHorizontalLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							horizontalLayout.setLayoutParams(paramsHorizontalLayout);
							horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
							mainPageLayout.addView(horizontalLayout);
							// The id is added to the list first, so the row gets size + 2000,
							// which equals index + 2001 as onClick expects.
							horizontalLayout.setId(comicIdArray1.size() + 2000);
							horizontalLayout.setOnClickListener(this);
							
							LinearLayout imageLayout = new LinearLayout(getApplicationContext());
							LinearLayout.LayoutParams paramsImageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							imageLayout.setLayoutParams(paramsImageLayout);
							imageLayout.setOrientation(LinearLayout.HORIZONTAL);
							horizontalLayout.addView(imageLayout);

							LinearLayout detailLayout = new LinearLayout(getApplicationContext());
							LinearLayout.LayoutParams paramsDetailLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							detailLayout.setLayoutParams(paramsDetailLayout);
							detailLayout.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(detailLayout);

							ImageView comicCover = new ImageView(getApplicationContext());
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(deviceWidth / 5, (int)((deviceWidth / 5) * 1.25));
							comicCover.setPadding(10, 10, 10, 10);
							comicCover.setLayoutParams(paramsComicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);
							// The text "null" counts as no thumbnail, just as in the comic rows.
							if(thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase(""))
							{
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							}
							else
							{
								Picasso
								.with(getApplicationContext())
								.load(thumbnail)
								.placeholder(R.drawable.loading_thumbnail)
								.error(R.drawable.no_image_thumbnail)
								.resize(deviceWidth / 5, (int)((deviceWidth / 5) * 1.25))
								.centerInside()
								.into(comicCover);
							}
							imageLayout.addView(comicCover);
							
							MyTextView comicName = new MyTextView(getApplicationContext());
							comicName.setText(name + "");
							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramscomicCoverName.setMargins(10, 10, 10, 10);
							comicName.setTextColor(getResources().getColor(R.color.black));
							comicName.setEllipsize(TruncateAt.END);
							comicName.setLayoutParams(paramscomicCoverName);
							detailLayout.addView(comicName);
							comicName.setTypeface(null, Typeface.BOLD);
							comicName.setMaxLines(2);
							
							LinearLayout horizontalLayout1 = new LinearLayout(getApplicationContext());
							horizontalLayout1.setLayoutParams(paramsHorizontalLayout);
							horizontalLayout1.setOrientation(LinearLayout.HORIZONTAL);
							detailLayout.addView(horizontalLayout1);
							
							MyTextView publisherLabel = new MyTextView(getApplicationContext());
							publisherLabel.setText("Publisher");
							publisherLabel.setTextColor(getResources().getColor(R.color.home_page_publisher));
							publisherLabel.setSingleLine(true);
							publisherLabel.setEllipsize(TruncateAt.END);
							publisherLabel.setLayoutParams(paramscomicCoverName);
							horizontalLayout1.addView(publisherLabel);

							MyTextView publisherName = new MyTextView(getApplicationContext());
							publisherName.setText(publisher + "");
							publisherName.setTextColor(getResources().getColor(R.color.black));
							publisherName.setMaxLines(2);
							publisherName.setEllipsize(TruncateAt.END);
							publisherName.setLayoutParams(paramscomicCoverName);

							horizontalLayout1.addView(publisherName);
						}
					}
					else
						initiatePopupWindow(message);
				}
				else
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			} 
			
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the message in a custom dialog that stays open until its OK button is pressed. That
	 * button routes to onClick, which dismisses the dialog held in the field. Exceptions while
	 * building the dialog are only logged.
	 */
	private void initiatePopupWindow(String message) {
		try { 
			dialog = new Dialog(SearchTag.this); 
			// Transparent window background, so only the toastpopup layout's own drawing is
			// visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// Must come before setContentView, because a window feature cannot be requested once
			// content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(R.layout.toastpopup);
			
			// Touches outside the dialog do not close it; since the dialog stays cancelable, the
			// back key still can.
			dialog.setCanceledOnTouchOutside(false);

			MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
			popupmessage.setText(message+"");

			Button okk = (Button)dialog.findViewById(R.id.okk);
			okk.setOnClickListener(this);
			

			dialog.show();
		} catch (Exception e) { 
			e.printStackTrace();
		}

	}

}
