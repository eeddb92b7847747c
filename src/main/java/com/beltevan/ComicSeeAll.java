/*
 * Shows a scrolling grid of comic covers for a search query, three tiles to a row, loaded page by
 * page from a web service. onCreate sends the first request with the query and shows a loader. The
 * scroll listener sends each later request with the "next" token that the previous response saved
 * in SharedPreferences under "nextcomicseeall". Each response is parsed into tiles, and every
 * volume key goes into comicIdArray so that onClick can map a cover's view id back to its key and
 * open the detail screen. The scroll and headernotcreated fields pair each pending request with
 * its response.
 */
package com.beltevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class ComicSeeAll  extends Activity implements View.OnClickListener,FacebookPostService.PostServiceCallerRecievedListenerFacebook{
	RelativeLayout actionBar;
	MyTextView actionBarHeading;
	private FacebookPostService postServiceCallerFacebook;
	ImageView backbutton;
	int deviceWidth;
	int deviceHeight;
	Dialog dialog;
	ImageView no_network,search_button;
	boolean scroll=true;
	String query;
	private ExampleScrollView exampleScrollView;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	static boolean doPagination=true;
	LinearLayout mainPageLayout;
	MyTextView loadingText;
	 
	/**
	 * Stays true until the first successful page arrives. While it is true, a response closes the
	 * CustomLoader dialog. After that, later pages use the inline Loading text instead.
	 */
	boolean headernotcreated=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comic_see_all);
		// Screen size in pixels sizes the whole layout: the action bar is 1/15 of the height, the
		// back button 1/10 of the width, and each tile 1/3 of the width. For example, a width of
		// 1080 gives 360-pixel columns and 327×409 covers.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
		Intent intent = getIntent();
        // The caller must pass the search text as the "query" extra. It is sent as the q parameter
        // of every request on this screen.
        query = intent.getExtras().getString("query");
        actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
        search_button = (ImageView) findViewById(R.id.search_button);
        search_button.setOnClickListener(this);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();
		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);
		
		if (isOnline()) {
			postServiceCallerFacebook = new FacebookPostService(18);
			postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
			CustomLoader.createLoader(ComicSeeAll.this);
			String data = null;
			try {
					// The request body is form-encoded as q=<query>. UTF-8 is always supported in
					// Java, so the catch is not expected to run.
					data = URLEncoder.encode("q", "UTF-8") + "="
							+ URLEncoder.encode(query, "UTF-8");
					
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			postServiceCallerFacebook.execute(data);
		} else {
			// When offline, the no_network image replaces the list. Tapping it retries the first
			// request in onClick.
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}
		exampleScrollView.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {

			

			@Override
			public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt) {
				// diff is how many pixels of the content still lie below the visible area. For
				// example, a content bottom of 2400 with a view height of 1800 and scrollY of 600
				// gives 0.
				View view = v.getChildAt(v.getChildCount() - 1);

				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
				// scroll blocks a second request while one is pending; the page's response sets it
				// back to true. diff is 0 only when the last child's bottom exactly meets the
				// visible bottom.
				if (diff == 0 && scroll == true) {
					scroll = false;
					// "-1" is the end marker written when a page comes back empty. Once it is
					// stored, reaching the bottom sends no more requests.
					if(!pref.getString("nextcomicseeall", "").equalsIgnoreCase("-1"))
					{
						if(doPagination&&isOnline())
						{
							postServiceCallerFacebook = new FacebookPostService(18);
							
							postServiceCallerFacebook
									.setOnWebServiceResultReceivedListenerFacebook(ComicSeeAll.this);
							

							// A "Loading..." line goes below the tiles while the page loads. The
							// response removes it, or pageFailed does on failure.
							LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							loadingText = new MyTextView(ComicSeeAll.this);
							params4.setMargins(0, 30, 0, 30);

							loadingText.setLayoutParams(params4);
							loadingText.setText("Loading...");
							loadingText.setTextColor(getResources().getColor(R.color.black));
							loadingText.setTypeface(null,Typeface.BOLD);
							loadingText.setGravity(Gravity.CENTER);
							mainPageLayout.addView(loadingText);
							// The scroll is posted so that it runs after layout has placed the new
							// Loading text, which then comes into view.
							exampleScrollView.post(new Runnable() {          
							    @Override
							    public void run() {
							    	exampleScrollView.fullScroll(ScrollView.FOCUS_DOWN);              
							    } 
							});
							String data = null;
							try {
									data = URLEncoder.encode("q", "UTF-8") + "="
										+ URLEncoder.encode(query, "UTF-8");
									// Later pages add next=<token>, where the token is the value
									// the previous response stored.
									data += "&" + URLEncoder.encode("next", "UTF-8")
											+ "="
											+ URLEncoder.encode(
													pref.getString("nextcomicseeall", ""),
													"UTF-8");
								
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}

							postServiceCallerFacebook.execute(data);
							
						}
						else if(doPagination)
						{
							// Offline: nothing was sent, so the next bottom reach tries again.
							scroll = true;
						}
					}
				}
			}

			
		});
}
/**
 * Returns true only when there is an active network that is both connected and available. With no
 * active network, netInfo is null and the result is false.
 */
public boolean isOnline() {
	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
		return true;
	return false;
}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	SharedPreferences pref;
	Editor editor;
	@Override
	public void onClick(View v) {
		// The id checks are separate ifs rather than an else chain, so every check runs for each
		// click.
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				exampleScrollView.setVisibility(View.VISIBLE);
				// Retry from the no-network image, building the same q-only first request as
				// onCreate.
				postServiceCallerFacebook = new FacebookPostService(18);
				postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
				CustomLoader.createLoader(ComicSeeAll.this);
				String data = null;
				try {
						data = URLEncoder.encode("q", "UTF-8") + "="
								+ URLEncoder.encode(query, "UTF-8");
						
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				postServiceCallerFacebook.execute(data);
			} else {
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		// okk is the button in the error dialog built by initiatePopupWindow.
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
		}
		if(v.getId() == R.id.search_button){
			Intent i=new Intent(ComicSeeAll.this, Search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// A cover's id is 1000 plus the list size right after its key was added, so the first
		// cover is 1001 and maps to index 0. For example, id 1004 matches i = 3, the fourth key.
		for (int i = 0; i < comicIdArray.size(); i++) {
			if ((v.getId() == 1000 + (i + 1))) {

				Intent intent = new Intent(ComicSeeAll.this, ComicDetails.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("id", comicIdArray.get(i));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}

	}
	/**
	 * Volume keys from every page, in tile order. It is only ever appended to, so ids stay valid
	 * as pages load.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		// If the first request fails, this stays true, so the next response also closes the
		// loader.
		if(headernotcreated)
			CustomLoader.dismiss();
		try {
			if (result!= null) {
				// The response must have status_code, message, next and response, where response
				// is a JSON array in string form. A missing key throws JSONException and leads to
				// pageFailed. The next token is stored before the status is checked.
				JSONObject reader= new JSONObject(result);
				String status_code=reader.getString("status_code");
				String message=reader.getString("message");
				String next=reader.getString("next");
				editor.putString("nextcomicseeall", next);
				editor.commit();
				String response=reader.getString("response");
				if(status_code.equalsIgnoreCase(getResources().getString(R.string.success)))
				{
						// The first page has no Loading text to remove. Later pages remove it and
						// let the next bottom reach request again.
						if (headernotcreated) {
							headernotcreated = false;
						} else {
							((ViewGroup) loadingText.getParent())
									.removeView(loadingText);
							scroll = true;
						}
						// Rows never span pages. The tile counter restarts at 0 for each page, so
						// its first tile opens a new row. For example, a page of 4 tiles gives
						// rows of 3 and 1, and the next page starts a fresh row.
						JSONArray jsonArr2 = new JSONArray(response);
						LayoutParams params1 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						LayoutParams paramsVerticalLayout, paramsComicCover, paramscomicCoverName, paramscomicCoverNameMargin;
						LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
						horizontalLayout.setLayoutParams(params1);
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout verticalLayout;
						ImageView comicCover;
						MyTextView comicCoverName,comicPublisherName,comicPrice;
						mainPageLayout.addView(horizontalLayout);
						// An empty page ends pagination by storing "-1" in place of the token just
						// saved.
						if (jsonArr2.length() == 0) {
							editor.putString("nextcomicseeall", "-1");
							editor.commit();
							Toast.makeText(getApplicationContext(), "No more comics.", Toast.LENGTH_SHORT).show();
						}
						else{
						int tiles = 0;
						for (int i = 0; i < jsonArr2.length(); i++) {
							if (jsonArr2.length() % 3 == 0) 
							{
								doPagination = true;
							} 
							else 
							{
								doPagination = true;
							}
							// Every item needs all six string fields. volumes is itself a JSON
							// object in string form, and each of its keys gives a separate tile
							// sharing the item's name, cover, publisher and price.
							JSONObject j1=jsonArr2.getJSONObject(i);
							String name=j1.getString("name");
							String image=j1.getString("image");
							String volumes=j1.getString("volumes");
							String price1=j1.getString("price");
							String special_price1=j1.getString("special_price");
							String publisher=j1.getString("publisher");
							JSONObject jsonobject=new JSONObject(volumes);
							Iterator volumeKeys = jsonobject.keys();
							while (volumeKeys.hasNext()) {
							    String key = (String) volumeKeys.next();
							    // The key is what ComicDetails later receives as its "id" extra.
							    comicIdArray.add(key);
									// A new row starts at every third tile of this page (an item
									// gives one tile per volume), keeping three tiles per row at a
									// third of the screen width each.
									if (tiles++ % 3 == 0) {
										horizontalLayout = new LinearLayout(
												getApplicationContext());
										horizontalLayout.setLayoutParams(params1);
										horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
										mainPageLayout.addView(horizontalLayout);
									}

									verticalLayout = new LinearLayout(
											getApplicationContext());
									paramsVerticalLayout = new LinearLayout.LayoutParams(
											deviceWidth / 3,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									paramsVerticalLayout.setMargins(0, 15, 0, 0);

									verticalLayout
											.setLayoutParams(paramsVerticalLayout);
									verticalLayout
											.setOrientation(LinearLayout.VERTICAL);
									horizontalLayout.addView(verticalLayout);

									comicCover = new ImageView(getApplicationContext());

									paramsComicCover = new LinearLayout.LayoutParams(
											(int) (deviceWidth / 3.3),
											(int) (deviceWidth / 3.3 * 1.25));
									paramsComicCover.gravity = Gravity.CENTER_HORIZONTAL;
									comicCover.setLayoutParams(paramsComicCover);
									// id offset by 1000; onClick maps it back to the index in comicIdArray
									comicCover.setId(1000 + comicIdArray.size());
									comicCover.setOnClickListener(this);
									// A missing image, given as null, the text "null" or an empty
									// string, shows the no-image thumbnail without any download.
									if (image == null || image.equalsIgnoreCase("null") || image.equalsIgnoreCase("")) {
										comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
									} else {
										// Picasso shows loading_thumbnail while the image
										// downloads and no_image_thumbnail if the download fails.
										// It resizes the image to the cover's own size.
										Picasso.with(getApplicationContext()).load(image)
												.placeholder(R.drawable.loading_thumbnail)
												.error(R.drawable.no_image_thumbnail)
												.resize((int) (deviceWidth / 3.3), (int) (deviceWidth / 3.3 * 1.25)).centerInside()
												.into(comicCover);
									}
									verticalLayout.addView(comicCover);
									comicCover.setScaleType(ScaleType.FIT_XY);
									paramscomicCoverName = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);

									paramscomicCoverNameMargin.setMargins(15, 10, 0, 0);

									comicCoverName = new MyTextView(
											getApplicationContext());

									comicCoverName.setText(name + "");

									paramscomicCoverName.setMargins(15, 0, 0, 0);
									comicCoverName
											.setTextColor(getResources()
													.getColor(
															R.color.black));
									comicCoverName.setMaxLines(3);
									comicCoverName
											.setEllipsize(TextUtils.TruncateAt.END);
									comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
									verticalLayout.addView(comicCoverName);
									
									comicPublisherName = new MyTextView(getApplicationContext());
									comicPublisherName.setText(publisher + "");
									comicPublisherName
											.setTextColor(getResources()
													.getColor(
															R.color.home_page_publisher));
									comicPublisherName.setSingleLine(true);
									comicPublisherName.setEllipsize(TextUtils.TruncateAt.END);
									comicPublisherName.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicPublisherName);
									comicPrice = new MyTextView(getApplicationContext());
									// The special price wins only when it is set: not null, not
									// "null", not empty and not "-1". Otherwise the regular price
									// shows. For example, a price of "2.50" with a special price
									// of "-1" shows "Rs. 2.50" in India and "10 coins" elsewhere.
									if (special_price1 != null&& special_price1 != ""
											&& !"null".equals(special_price1)
											&& !special_price1.isEmpty() && !special_price1.equalsIgnoreCase("-1")) {
										if (inIndia()) {
											comicPrice.setText("Rs. "
													+ special_price1);
										}
										else{
											// Outside India prices show as coins at four per unit,
											// truncated: "1.99" gives 7.96, shown as 7 coins.
											try {
												Integer numberOfCoins = (int)(Float.parseFloat(special_price1) * 4.0f);
												comicPrice.setText(numberOfCoins + " coins");
											} catch (NumberFormatException e) {
												// A price that isn't a number shows none; the rest of the page still renders.
											}
										}
									} else {
										if (inIndia()) {
											comicPrice.setText("Rs. "
													+ price1);
										}
										else{
											try {
												Integer numberOfCoins = (int)(Float.parseFloat(price1) * 4.0f);
												comicPrice.setText(numberOfCoins + " coins");
											} catch (NumberFormatException e) {
												// A price that isn't a number shows none; the rest of the page still renders.
											}
										}
									}

									comicPrice.setTextColor(getResources()
											.getColor(R.color.black));
									comicPrice.setSingleLine(true);
									comicPrice.setEllipsize(TextUtils.TruncateAt.END);
									comicPrice.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicPrice);


								}
						    
						}

						}
				}
				else{
					// A non-success status shows the server's message in a dialog.
					initiatePopupWindow(message);
					pageFailed();
				}
			} 
			else {
				// A null result is treated as a network failure.
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
				pageFailed();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A network error gives "", which lands here too.
			pageFailed();
		}
	}

	/**
	 * A later page failed: its Loading text goes, and the next bottom reach asks again. That is
	 * re-armed after the shorter list is laid out, or the clamped scroll would ask again at once.
	 */
	private void pageFailed() {
		if (loadingText != null && loadingText.getParent() != null) {
			((ViewGroup) loadingText.getParent()).removeView(loadingText);
			exampleScrollView.post(new Runnable() {
				@Override
				public void run() {
					scroll = true;
				}
			});
		}
	}
	
	/**
	 * The dialog is kept in a field so that onClick can dismiss it when okk is tapped. If building
	 * it throws, the error is printed and no dialog appears.
	 */
	private void initiatePopupWindow(String message) {

		try {
			
			dialog = new Dialog(ComicSeeAll.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.toastpopup);
            dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
			popupmessage.setText(""+message);
            Button okk = (Button) dialog.findViewById(R.id.okk);
            okk.setOnClickListener(this);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Compares the mobile network's country code with R.string.in, ignoring case. With no mobile
	 * network the code can be empty, and then the result is false.
	 */
	public boolean inIndia() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm.getNetworkCountryIso();
		if (country.equalsIgnoreCase(getResources().getString(R.string.in)))
			return true;
		return false;
	}
}
