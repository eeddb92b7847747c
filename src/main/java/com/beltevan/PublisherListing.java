/*
 * Shows one publisher's page: a banner with an optional play button and a name strip, an about
 * text that toggles between four lines and full length, and that publisher's items in rows of
 * three. Items arrive page by page from FacebookPostService requests with code 23. onCreate builds
 * the fixed views and sends the first request with an empty "next". Each reply goes to
 * OnWebServiceResultReceivedListenerFacebook, which builds the description block once and appends
 * rows. The reply's "next" token is stored in shared preferences and sent with the request fired
 * when the scroll view reaches its bottom, while the scroll, doPagination and loadingText fields
 * hold back further requests.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherListing extends Activity implements View.OnClickListener, FacebookPostService.PostServiceCallerRecievedListenerFacebook {
	RelativeLayout actionBar;
	MyTextView actionBarHeading;
	/**
	 * Publisher id taken from the "pub_id" extra and sent as the "id" field of every request.
	 */
	String idtohitjson;
	ImageView backbutton;

	/**
	 * Given the literal id 49, which onClick matches; it is visible only when the publisher has a
	 * video.
	 */
	ImageView play_button;
	/**
	 * Replaced by a new instance, with this activity as listener, before every request.
	 */
	private FacebookPostService postServiceCallerFacebook;
	/**
	 * Whether the description currently shows full text; flipped by clicks on views with id 54.
	 */
	boolean textexpanded = false;
	/**
	 * Screen size in pixels read in onCreate; it sizes the action bar, the banner and every grid
	 * cell.
	 */
	int deviceHeight;
	int deviceWidth;
	/**
	 * Dynamic views are appended here in order: banner container, description block, then item
	 * rows and the loading text.
	 */
	LinearLayout mainPageLayout;
	/**
	 * Shown in place of the scroll view when there is no connection; tapping it retries the first
	 * request.
	 */
	ImageView no_network;
	ExampleScrollView exampleScrollView;
	TextView descriptionText;
	TextView readMore;
	ImageView banner1;
	RelativeLayout videoContainer;
	/**
	 * Video URL from the publisher info; empty or the text "null" counts as no video.
	 */
	String video;
	/**
	 * Static, so its value is shared by every instance of this activity and outlives each one.
	 */
	static boolean isVideo = false;
	/**
	 * Error popup; its "okk" button is routed to onClick, which dismisses it.
	 */
	Dialog dialog;
	/**
	 * Item ids in display order. The item at index a gets view id a + 1001, so onClick can map a
	 * click back to it; the first item added makes the size 1 and gets id 1001.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	/**
	 * Allows one page request at a time. It is cleared when a page request starts and set again
	 * when a later page's result arrives, or at once when the device is offline.
	 */
	boolean scroll = true;
	/**
	 * "Loading..." row added for each scroll-triggered request and removed when its reply or
	 * failure arrives.
	 */
	MyTextView loadingText;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * True until the first successful reply builds the description block; it also decides whether
	 * the loader is dismissed.
	 */
	boolean headernotcreated = true;
	/**
	 * Static; set from each non-empty page: true only when that page's item count is a multiple of
	 * three, e.g. 9 items gives true and 7 gives false. An empty page leaves it unchanged.
	 */
	static boolean doPagination = true;
	TextView publisher_name;
	ImageView search_button;

	/**
	 * Builds the fixed views, sends the first request or shows the offline image, then installs
	 * the scroll listener that requests later pages.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publisher_listing);
		/* to get the height and width of the device screen. */
		Display display = getWindowManager().getDefaultDisplay(); // screen size
																	// of the
																	// device
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		/* setting the preferences. */
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		/* setting up the layout. */
		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		Intent intent = getIntent();
		// The launching intent must carry extras containing "pub_id"; if getExtras() returns null
		// this line throws.
		idtohitjson = intent.getExtras().getString("pub_id");
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		actionBarHeading.setText("Publisher");
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// The action bar is one fifteenth of the screen height, e.g. 1920 px gives 128 px.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();
		videoContainer = new RelativeLayout(this);
		// The container is 0.55 of the screen width tall, e.g. 1080 px wide gives 594 px; the
		// banner image is later resized to the same size.
		RelativeLayout.LayoutParams paramsa = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (deviceWidth * 0.55));
		videoContainer.setLayoutParams(paramsa);
		mainPageLayout.addView(videoContainer);
		banner1 = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		banner1.setLayoutParams(params);
		banner1.setScaleType(ScaleType.FIT_XY);
		videoContainer.addView(banner1);
		play_button = new ImageView(this);
		play_button.setOnClickListener(this);
		play_button.setId(49);
		play_button.setImageDrawable(getResources().getDrawable(R.drawable.playicon));
		play_button.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(deviceWidth / 5, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		play_button.setLayoutParams(params1);
		videoContainer.addView(play_button);
		publisher_name = new TextView(PublisherListing.this);
		publisher_name.setText("");
		publisher_name.setBackground(getResources().getDrawable(R.drawable.pub_list_name));
		publisher_name.setTextColor(getResources().getColor(R.color.white));
		publisher_name.setTypeface(null, Typeface.BOLD);
		publisher_name.setPadding(10, 5, 0, 5);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		publisher_name.setLayoutParams(params2);
		// Invisible until a reply supplies the name; it sits along the bottom edge of the banner.
		publisher_name.setVisibility(View.INVISIBLE);
		videoContainer.addView(publisher_name);
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);
		backbutton.requestLayout();
		if (isOnline()) { // check internet availability.
			// An empty "next" asks for the first page; the loader shown here is dismissed only
			// while headernotcreated is still true.
			postServiceCallerFacebook = new FacebookPostService(23);
			postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
			CustomLoader.createLoader(PublisherListing.this);
			String data = null;
			try {
				// Produces a form body such as "id=42&next=", with both names and values
				// URL-encoded.
				data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(idtohitjson, "UTF-8");
				data += "&" + URLEncoder.encode("next", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postServiceCallerFacebook.execute(data);
		} else {
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}
		/* pagination on scrolling */
		exampleScrollView.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {
			@Override
			public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt) {
				View view = v.getChildAt(v.getChildCount() - 1);
				// Zero when the last child's bottom meets the bottom of the visible area, e.g.
				// child bottom 3000, view height 1800 and scrollY 1200.
				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
				if (diff == 0) {
					if (scroll) {
						// Cleared before the other checks. If paging has ended through "-1" or
						// doPagination, it stays cleared, so later trips to the bottom send
						// nothing.
						scroll = false;
						if (!pref.getString("nextpublistseeall", "").equalsIgnoreCase("-1")) { // when
																								// next
																								// =
																								// -1
																								// mean
																								// no
																								// additional
																								// contents
																								// to
																								// be
																								// loaded.
							if (doPagination) {
								if (isOnline()) {
									postServiceCallerFacebook = new FacebookPostService(23);
									postServiceCallerFacebook
											.setOnWebServiceResultReceivedListenerFacebook(PublisherListing.this);
									LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									loadingText = new MyTextView(PublisherListing.this);
									params4.setMargins(0, 30, 0, 30);
									loadingText.setLayoutParams(params4);
									loadingText.setText("Loading...");
									loadingText.setTextColor(getResources().getColor(R.color.black));
									loadingText.setTypeface(null, Typeface.BOLD);
									loadingText.setGravity(Gravity.CENTER);
									// The loading row goes below the current rows, and the posted
									// fullScroll runs after layout so it comes into view.
									mainPageLayout.addView(loadingText);
									exampleScrollView.post(new Runnable() {
										@Override
										public void run() {
											exampleScrollView.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
									String data = null;
									try {
										data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(idtohitjson, "UTF-8");
										// Sends the token stored from the last reply, so the
										// server returns the page after it.
										data += "&" + URLEncoder.encode("next", "UTF-8") + "=" + URLEncoder.encode(pref.getString("nextpublistseeall", ""), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									postServiceCallerFacebook.execute(data);
								} else {
									// No request was sent, so a later scroll to the bottom tries again.
									scroll = true;
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * True only when there is an active network that is both connected and available.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish(); // finishing the activity.
	}

	/**
	 * Each check is separate, so a view is matched against every id rule in turn.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				exampleScrollView.setVisibility(View.VISIBLE);
				postServiceCallerFacebook = new FacebookPostService(23);
				postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(PublisherListing.this);
				CustomLoader.createLoader(PublisherListing.this);
				String data = null;
				try {
					data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(idtohitjson, "UTF-8");
					data += "&" + URLEncoder.encode("next", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postServiceCallerFacebook.execute(data);
			} else {
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
		}
		if (v.getId() == R.id.search_button) {
			Intent intent = new Intent(PublisherListing.this, Search.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// Item covers carry id index + 1001; the matching index picks the id passed to
		// ComicDetails.
		for (int a = 0; a < comicIdArray.size(); a++) {
			if (v.getId() == (a + 1000 + 1)) {
				Intent i = new Intent(PublisherListing.this, ComicDetails.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("id", comicIdArray.get(a));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		// The description text and the "Read more" label both use id 54, so tapping either toggles
		// between 4 lines and 900 lines.
		if (v.getId() == 54) {
			if (textexpanded) {
				readMore.setText("Read more");
				descriptionText.setMaxLines(4);
				textexpanded = false;
			} else {
				readMore.setText("Read less");
				descriptionText.setMaxLines(900);
				textexpanded = true;
			}
		}
		// Opens the player only when the stored video is non-empty.
		if ((v.getId() == 49) && isVideo) {
			Intent i = new Intent(PublisherListing.this, PlayVideo.class);
			i.putExtra("url", video);
			startActivity(i);
		}
	}

	/**
	 * Handles every reply, first page or later. The fields status_code, message, response and next
	 * must all be present, or getString throws and the page counts as failed.
	 */
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		Log.d("mainPage", "result " + result);
		// The loader was shown only for the first request, whether from onCreate or the offline
		// retry, so only that reply dismisses it.
		if (headernotcreated) {
			CustomLoader.dismiss();
		}
		try {
			if (result != null) {
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");
				String next = reader.getString("next");
				// The token is saved before the status is checked, so it is stored even when the
				// reply reports a failure.
				editor.putString("nextpublistseeall", next);
				editor.commit();
				JSONArray jsonArr1;
				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
					JSONObject json = new JSONObject(response);
					// "alias" holds a JSON object encoded as a string, so it is parsed a second
					// time; "children" is likewise a string parsed as an array below.
					String publisher1 = json.getString("alias"); // parsing
																	// json
																	// output.
					JSONObject publisherInfo = new JSONObject(publisher1);
					String name = publisherInfo.getString("name");
					publisher_name.setText(name + "");
					publisher_name.setVisibility(View.VISIBLE);
					String children = json.getString("children");
					String banner = publisherInfo.getString("banner");
					video = publisherInfo.getString("video");
					String about = publisherInfo.getString("about");
					// The banner, play button and description block are built only from the first
					// successful reply; later replies skip straight to the rows.
					if (headernotcreated) {
						if (video == null || video.equalsIgnoreCase("null") || video.equalsIgnoreCase("")) {
							isVideo = false;
							play_button.setVisibility(View.GONE);
						} else {
							isVideo = true;
							play_button.setVisibility(View.VISIBLE);
						}
						if (banner == null || banner.equalsIgnoreCase("null") || banner.equalsIgnoreCase("")) {
							banner1.setImageDrawable(getResources().getDrawable(R.drawable.no_image_banner));
						} else {
							Picasso.with(getApplicationContext()).load(banner).placeholder(R.drawable.loading_banner).error(R.drawable.no_image_banner)
									.resize(deviceWidth, (int) (deviceWidth * 0.55)).centerInside().into(banner1);
						}
						LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						MyTextView descriptionTitle = new MyTextView(this);
						params4.setMargins(20, 20, 20, 0);
						descriptionTitle.setLayoutParams(params4);
						descriptionTitle.setText("Publisher Information");
						descriptionTitle.setTextColor(getResources().getColor(R.color.black));
						descriptionTitle.setTypeface(null, Typeface.BOLD);
						descriptionTitle.setGravity(Gravity.CENTER);
						mainPageLayout.addView(descriptionTitle);
						descriptionText = new TextView(this);
						descriptionText.setLayoutParams(params4);
						descriptionText.setMaxLines(4);
						descriptionText.setId(54);
						descriptionText.setOnClickListener(this);
						descriptionText.setText(about);
						descriptionText.setTextColor(getResources().getColor(R.color.volume_detail_desc_text));
						mainPageLayout.addView(descriptionText);
						readMore = new TextView(this);
						LayoutParams params19 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params19.setMargins(0, 10, 0, 10);
						readMore.setLayoutParams(params19);
						readMore.setOnClickListener(this);
						readMore.setText("Read more");
						readMore.setId(54);
						readMore.setTextColor(getResources().getColor(R.color.pack_of_comics));
						readMore.setGravity(Gravity.CENTER);
						mainPageLayout.addView(readMore);
						headernotcreated = false;
						View line3 = new View(getApplicationContext());
						LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
						params5.setMargins(0, 10, 0, 10);
						line3.setLayoutParams(params5);
						line3.setBackgroundColor(getResources().getColor(R.color.line_color));
						mainPageLayout.addView(line3);
					} else {
						((ViewGroup) loadingText.getParent()).removeView(loadingText);
						scroll = true;
					}
					LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// creating layout inside the scroll and
					// adding it to the child of the
					// mainlayout
					LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);
					jsonArr1 = new JSONArray(children);
					// An empty page marks paging as finished by storing "-1", which the scroll
					// listener checks.
					if (jsonArr1.length() == 0) {
						editor.putString("nextpublistseeall", "-1");
						editor.commit();
						Toast.makeText(getApplicationContext(), "No more volumes.", Toast.LENGTH_SHORT).show();
					} else {
						for (int i = 0; i < jsonArr1.length(); i++) {
							if (jsonArr1.length() % 3 == 0) {
								doPagination = true;
							} else
								doPagination = false;
							JSONObject j1 = jsonArr1.getJSONObject(i);
							String id1 = j1.getString("id");
							// Each child's "id" is itself a JSON object string whose "$id" field
							// is the item id.
							JSONObject jsonobj = new JSONObject(id1);
							String $id = jsonobj.getString("$id");
							String name1 = j1.getString("name");
							String thumbnail = j1.getString("thumbnail");
							String price1 = j1.getString("price");
							String special_price1 = j1.getString("special_price");
							if ((i % 3) == 0) { // creating a new row layout
												// for every three items.
								horizontalLayout = new LinearLayout(getApplicationContext());
								horizontalLayout.setLayoutParams(params1);
								horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(horizontalLayout);
							}
							comicIdArray.add($id);
							LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
							// Each cell is a third of the screen width. The cover is width / 3.3
							// wide and 1.25 times that tall, e.g. 1080 px gives about 327 by 409
							// px.
							LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams((deviceWidth / 3), LayoutParams.WRAP_CONTENT);
							paramsVerticalLayout.setMargins(0, 15, 0, 0);
							verticalLayout.setLayoutParams(paramsVerticalLayout);
							verticalLayout.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(verticalLayout);
							ImageView comicCover = new ImageView(getApplicationContext());
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams((int) (deviceWidth / 3.3), (int) ((deviceWidth / 3.3) * 1.25));
							paramsComicCover.gravity = Gravity.CENTER_HORIZONTAL;
							comicCover.setLayoutParams(paramsComicCover);
							// Set after the add, so the id equals index + 1001, the rule onClick
							// depends on.
							comicCover.setId(comicIdArray.size() + 1000);
							comicCover.setOnClickListener(this);
							if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								Picasso.with(getApplicationContext()).load(thumbnail).placeholder(R.drawable.loading_thumbnail).error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.3), (int) ((deviceWidth / 3.3) * 1.25)).centerInside().into(comicCover);
							}
							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);
							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin.setMargins(15, 10, 0, 0);
							MyTextView comicCoverName = new MyTextView(getApplicationContext());
							comicCoverName.setText(name1 + "");
							paramscomicCoverName.setMargins(15, 0, 0, 0);
							comicCoverName.setTextColor(getResources().getColor(R.color.black));
							comicCoverName.setMaxLines(3);
							comicCoverName.setEllipsize(TruncateAt.END);
							comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);
							MyTextView comicPrice = new MyTextView(getApplicationContext());
							// The special price is shown when present and not "-1"; otherwise the
							// regular price is shown.
							if (special_price1 != null && special_price1 != "" && !special_price1.equalsIgnoreCase("null") && !special_price1.isEmpty() && !special_price1.equalsIgnoreCase("-1")) {
								// Inside India the price is shown in rupees as the raw string;
								// elsewhere it is converted to coins.
								if (inIndia()) {
									comicPrice.setText("Rs. " + special_price1 + "");
								} else {
									// Outside India a price is shown as coins at 4 per unit,
									// truncated toward zero: 1.99 * 4 = 7.96 gives 7 coins.
									try {
										Integer noofCoins = (int) (Float.parseFloat(special_price1) * 4.0F);
										comicPrice.setText(noofCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none, so the rest of the page still renders.
									}
								}
							} else {
								if (inIndia()) {
									comicPrice.setText("Rs. " + price1 + "");
								} else {
									try {
										Integer noofCoins = (int) (Float.parseFloat(price1) * 4.0F);
										comicPrice.setText(noofCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none, so the rest of the page still renders.
									}
								}
							}
							comicPrice.setTextColor(getResources().getColor(R.color.black));
							comicPrice.setSingleLine(true);
							comicPrice.setEllipsize(TruncateAt.END);
							comicPrice.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPrice);
						}
					}
				} else {
					// A non-success status clears any loading row and shows the server's message
					// in a popup.
					pageFailed();
					initiatePopupWindow(message);
				}
			} else {
				// A null result is treated as a network failure.
				pageFailed();
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pageFailed();
		}
	}

	/**
	 * A later page that failed takes its loading text away and lets a later scroll to the bottom
	 * try again. Posted, so the scroll view shrinking after the removal is not taken as reaching
	 * the bottom.
	 */
	private void pageFailed() {
		// Acts only when a loading row is attached, which is true only for a scroll-triggered
		// request; a failed first page changes nothing here.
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

	/* initiate pop up window for error display */
	private void initiatePopupWindow(String message) {
		// Shows the message in the toastpopup layout. Touching outside does not close it, so only
		// the okk button dismisses it, via onClick.
		try {
			dialog = new Dialog(this);
			// The dialog gets a fully transparent window background.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
			popupmessage.setText("" + message);
			Button button = (Button) dialog.findViewById(R.id.okk);
			button.setOnClickListener(this);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the network country ISO code reported by the telephony service with R.string.in,
	 * ignoring case; any other code, including an empty one, gives false.
	 */
	public boolean inIndia() {
		TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String isoCode = teleMgr.getNetworkCountryIso();
		if (isoCode.equalsIgnoreCase(getResources().getString(R.string.in))) {
			return true;
		}
		return false;
	}
}
