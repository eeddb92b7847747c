/*
 * Shows a category's comics as a three-column grid of covers that fills page by page. onCreate, or
 * a tap on the no-network image, sends the first request with the category id from the intent.
 * Reaching the bottom of the scroll view sends a further request that carries the "nextseeall"
 * cursor kept in shared preferences. Every response arrives in
 * OnWebServiceResultReceivedListenerFacebook, which stores the next cursor, appends rows of cells
 * and records each comic id so onClick can map a cover's view id back to it. The scroll,
 * doPagination and headernotcreated flags let the bottom-scroll listener wait for each page's
 * response before asking again.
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
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAll extends Activity implements View.OnClickListener,
		FacebookPostService.PostServiceCallerRecievedListenerFacebook {
	/**
	 * loadingText is the "Loading..." row added below the grid while a later page is requested;
	 * the response handler and pageFailed remove it.
	 */
	MyTextView actionBarHeading, loadingText;
	ImageView backbutton, search_button, no_network;
	String categoryId;
	LinearLayout mainPageLayout;
	Dialog dialog;
	RelativeLayout actionBar;
	ExampleScrollView exampleScrollView;
	/**
	 * scroll is cleared when a bottom reach sends a page and set again when that page arrives or
	 * fails. doPagination holds whether the last page had a multiple of three items.
	 * headernotcreated stays true until the first successful response and decides between
	 * dismissing the loader and removing the loading row.
	 */
	boolean doPagination = true, scroll = true, headernotcreated = true;
	/**
	 * Index n holds the comic whose cover got view id 1001 + n, so the first cover is 1001 and the
	 * tenth is 1010. Ids accumulate across pages and are never cleared.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * urlToHit comes from the intent and picks the argument given to the post service: 0 gives 14
	 * and 2 gives 16.
	 */
	int deviceHeight, deviceWidth, urlToHit;
	/**
	 * A new instance is built before every request, and this activity is registered on it again as
	 * the listener.
	 */
	private FacebookPostService postServiceCallerFacebook;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_all);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		Intent intent = getIntent();
		// The intent must carry extras. categoryId becomes the request's id parameter, and
		// urlToHit is 0 when the extra is absent.
		categoryId = intent.getExtras().getString("categoryId");
		urlToHit = intent.getExtras().getInt("urlToHit");
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);

		// sets the height of the action bar
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// The action bar is a fifteenth of the screen height, so a 1920 px tall screen gives 128
		// px. The back button below is a tenth of the width, 108 px on a 1080 px screen.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();

		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);

		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();
		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);
		// Offline, only the no-network image shows; tapping it retries through onClick.
		if (isOnline()) {
			if (urlToHit == 0) {
				postServiceCallerFacebook = new FacebookPostService(14);
			} else if (urlToHit == 2) {
				postServiceCallerFacebook = new FacebookPostService(16);
			}

			// register for the result
			postServiceCallerFacebook
					.setOnWebServiceResultReceivedListenerFacebook(this);

			// create The Loader
			CustomLoader.createLoader(this);
			// The body is form-encoded, so a categoryId of "a b" becomes "id=a+b".
			String data = null;
			try {
				data = URLEncoder.encode("id", "UTF-8") + "="
						+ URLEncoder.encode(categoryId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// start the request
			postServiceCallerFacebook.execute(data);
		} else {
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}

		exampleScrollView
				.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {
					@Override
					// called on every scroll; loads the next page
					// when the scrollview reaches the bottom
					public void onScrollChanged(ExampleScrollView v, int l,
							int t, int oldl, int oldt) {
						// The last child holds the content. diff is how far its bottom lies below
						// the visible bottom edge: a content bottom of 3000, a view height of 1800
						// and a scrollY of 1200 give 0.
						View view = v.getChildAt(v.getChildCount() - 1);
						int diff = (view.getBottom() - (v.getHeight() + v
								.getScrollY()));
						// diff is zero only when the scroll view sits exactly at the bottom of its
						// last child. The scroll flag blocks further requests until the page's
						// response arrives, so a single bottom reach sends one page request.
						if (diff == 0 && scroll) {
							scroll = false;
							// A cursor of "-1" marks the end of the list; it is written when a
							// page comes back empty. Once scroll is cleared above, it stays
							// cleared unless a request goes out, a response re-arms it or the
							// offline branch resets it.
							if (!pref.getString("nextseeall", "")
									.equalsIgnoreCase("-1")) {
								// When doPagination is false, scroll stays false, so no later
								// bottom reach sends a request.
								if (doPagination && isOnline()) {
									if (urlToHit == 0) {
										postServiceCallerFacebook = new FacebookPostService(
												14);
									} else if (urlToHit == 2) {
										postServiceCallerFacebook = new FacebookPostService(
												16);
									}

									// register for the result
									postServiceCallerFacebook
											.setOnWebServiceResultReceivedListenerFacebook(SeeAll.this);

									LinearLayout.LayoutParams params;
									params = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									// The loading row is appended under the grid. The scroll to
									// the bottom is posted rather than run here, so it runs after
									// the row has been added and the view can reach the new
									// bottom.
									loadingText = new MyTextView(SeeAll.this);
									params.setMargins(0, 30, 0, 30);
									loadingText.setLayoutParams(params);
									loadingText.setText("Loading...");
									loadingText
											.setTextColor(getResources()
													.getColor(R.color.black));
									loadingText.setTypeface(null, Typeface.BOLD);
									loadingText.setGravity(Gravity.CENTER);
									mainPageLayout.addView(loadingText);
									exampleScrollView.post(new Runnable() {
										@Override
										public void run() {
											exampleScrollView
													.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});

									String data = null;
									try {
										data = URLEncoder.encode("id", "UTF-8")
												+ "="
												+ URLEncoder.encode(
														categoryId, "UTF-8");
										// Later pages add the cursor, for example
										// "id=42&next=abc".
										data += "&" + URLEncoder.encode("next", "UTF-8") + "="
												+ URLEncoder.encode(pref.getString("nextseeall", ""),"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									// start the request
									postServiceCallerFacebook.execute(data);
								} else if (doPagination) {
									// Offline: nothing was sent, so the next bottom reach tries again.
									scroll = true;
								}
							}
						}
					}

				});

	}

	/**
	 * Counts as online only when an active network exists and reports itself both connected and
	 * available.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()
				&& netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// The checks below are separate ifs, so every branch whose id matches runs.
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				exampleScrollView.setVisibility(View.VISIBLE);
				if (urlToHit == 0) {
					postServiceCallerFacebook = new FacebookPostService(14);
				} else if (urlToHit == 2) {
					postServiceCallerFacebook = new FacebookPostService(16);
				}

				// register for the result
				postServiceCallerFacebook
						.setOnWebServiceResultReceivedListenerFacebook(this);

				// create The Loader
				CustomLoader.createLoader(this);
				String data = null;
				try {
					data = URLEncoder.encode("id", "UTF-8") + "="
							+ URLEncoder.encode(categoryId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// start the request
				postServiceCallerFacebook.execute(data);
			} else
				Toast.makeText(getApplicationContext(), "Please check your network connection",
						Toast.LENGTH_LONG).show();
		}
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		// dialog is the popup from initiatePopupWindow; its OK button routes here.
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
		}
		if (v.getId() == R.id.search_button) {
			Intent i = new Intent(this, Search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// Cover ids are 1001 + index, so id 1003 opens comicIdArray.get(2). This activity finishes
		// after starting the details screen.
		for (int ii = 0; ii < comicIdArray.size(); ii++) {
			if (v.getId() == (1000 + ii + 1)) {
				Intent i = new Intent(this, ComicDetails.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("id", comicIdArray.get(ii));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				finish();
			}
		}
	}

	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		// dismiss the loader when data got received
		if (headernotcreated)
			CustomLoader.dismiss();
		try {

			String status_code, message, name, id, response, children, thumbnail, comicName, publisher,next;
			JSONObject reader, jsonobj, item;
			JSONArray jsonarry;
			if (result != null) {
				reader = new JSONObject(result);
				// The response must be a JSON object with status_code, message, response and next.
				// A missing key throws JSONException, which ends in pageFailed.
				status_code = reader.getString("status_code");
				message = reader.getString("message");
				response = reader.getString("response");
				next=reader.getString("next");
				// The cursor is stored before the status check, so even a failed page replaces it.
				editor.putString("nextseeall", next);
				editor.commit();
				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					// The first success only marks the header as made. Later successes remove the
					// loading row and re-arm scroll for the next bottom reach.
					if(headernotcreated)
					{
						headernotcreated=false;
					}
					else
					{
						((ViewGroup) loadingText.getParent()).removeView(loadingText);
						scroll = true;
					}
					// response is itself JSON: an alias object whose name becomes the heading, and
					// a children array of items. Each item's id is an object holding "$id".
					jsonobj = new JSONObject(response);
					String alias = jsonobj.getString("alias");
					JSONObject jsonobj1 = new JSONObject(alias);
					name = jsonobj1.getString("name");
					actionBarHeading.setText(name + "");
					children = jsonobj.getString("children");

					LinearLayout.LayoutParams params;
					LinearLayout linearlayout;

					params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					linearlayout = new LinearLayout(getApplicationContext());
					linearlayout.setLayoutParams(params);
					linearlayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(linearlayout);

					jsonarry = new JSONArray(children);
					// An empty page sets the cursor to "-1", which stops the scroll listener from
					// requesting again.
					if (jsonarry.length() == 0) {
						editor.putString("nextseeall", "-1");
						editor.commit();
						Toast.makeText(getApplicationContext(),
								"No more volumes.", Toast.LENGTH_SHORT).show();
					} else {

						for (int i = 0; i < jsonarry.length(); i++) {
							// doPagination depends only on the page size. A page of 9 items allows
							// more requests, while a page of 7 stops them.
							if (jsonarry.length() % 3 == 0) {
								doPagination = true;
							} else {
								doPagination = false;
							}
							item = jsonarry.getJSONObject(i);
							id = item.getString("id");
							jsonobj = new JSONObject(id);
							id = jsonobj.getString("$id");
							comicName = item.getString("name"); // comic_name
							thumbnail = item.getString("thumbnail"); // image
							String price = item.getString("price");
							String specialPrice = item
									.getString("special_price");

							publisher = item.getString("publisher");

							// A new horizontal row starts at items 0, 3 and 6, so each row holds
							// three cells.
							if (i % 3 == 0) {
								params = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								linearlayout = new LinearLayout(
										getApplicationContext());
								linearlayout.setLayoutParams(params);
								linearlayout
										.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(linearlayout);
							}

							// The id is added before setId, so the cover's id is 1000 plus the new
							// size. The first comic therefore gets 1001, which matches onClick's
							// 1000 + index + 1.
							comicIdArray.add(id);

							LinearLayout verticalLayout = new LinearLayout(
									getApplicationContext());
							// Each cell is a third of the screen width and the cover is slightly
							// narrower. On a 1080 px screen the cell is 360 px and the cover is
							// 327 by 409 px.
							LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
									deviceWidth / 3, LayoutParams.WRAP_CONTENT);
							paramsVerticalLayout.setMargins(0, 15, 0, 0);
							verticalLayout.setLayoutParams(paramsVerticalLayout);
							verticalLayout.setOrientation(LinearLayout.VERTICAL);
							linearlayout.addView(verticalLayout);

							// cover image, loaded with Picasso using a
							// placeholder while loading and an error image
							ImageView comicCover = new ImageView(
									getApplicationContext());
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
									(int) (deviceWidth / 3.3),
									(int) ((deviceWidth / 3.3) * 1.25));
							paramsComicCover.gravity = Gravity.CENTER_HORIZONTAL;
							comicCover.setLayoutParams(paramsComicCover);
							comicCover.setId(comicIdArray.size() + 1000);
							comicCover.setOnClickListener(this);

							// A missing thumbnail, including the literal string "null", shows the
							// no-image drawable and makes no image request.
							if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								Picasso.with(getApplicationContext())
										.load(thumbnail)
										.placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.3),
												(int) ((deviceWidth / 3.3) * 1.25))
										.centerInside().into(comicCover);
							}

							verticalLayout.addView(comicCover);

							comicCover
									.setScaleType(ImageView.ScaleType.FIT_XY);
							LinearLayout.LayoutParams paramscomicCoverName;
							LinearLayout.LayoutParams paramscomicCoverNameMargin;

							paramscomicCoverName = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin
									.setMargins(15, 10, 0, 0);

							MyTextView comicCoverName = new MyTextView(
									getApplicationContext());
							comicCoverName.setText(comicName + "");
							paramscomicCoverName.setMargins(15, 0, 0, 0);
							comicCoverName.setTextColor(getResources()
									.getColor(R.color.black));
							comicCoverName.setMaxLines(3);
							comicCoverName
									.setEllipsize(TextUtils.TruncateAt.END);
							comicCoverName
									.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);

							MyTextView comicPublisherName = new MyTextView(
									getApplicationContext());
							comicPublisherName.setText(publisher + "");
							comicPublisherName
									.setTextColor(getResources()
											.getColor(
													R.color.home_page_publisher));
							comicPublisherName.setSingleLine(true);
							comicPublisherName
									.setEllipsize(TextUtils.TruncateAt.END);
							comicPublisherName
									.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPublisherName);

							MyTextView comicPrice = new MyTextView(
									getApplicationContext());
							// The special price is used unless it is empty, "null" or "-1";
							// otherwise the regular price shows.
							if (specialPrice != null && specialPrice != ""
									&& !specialPrice.equals("null")
									&& !specialPrice.isEmpty()
									&& !specialPrice.equalsIgnoreCase("-1")) {
								// In India the price shows in rupees as given. Elsewhere it
								// becomes coins at four per unit, truncated, so "1.99" gives 7
								// coins.
								if (inIndia()) {
									comicPrice.setText("Rs. " + specialPrice);
								} else {
									try {
										Integer numberOfCoins = (int) (Float
												.parseFloat(specialPrice) * 4);
										comicPrice.setText(numberOfCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}
								}
							} else {

								if (inIndia()) {
									comicPrice.setText("Rs. " + price);
								} else {
									try {
										Integer numberOfCoins = (int) (Float
												.parseFloat(price) * 4);
										comicPrice.setText(numberOfCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}
								}
							}
							comicPrice.setTextColor(getResources().getColor(
									R.color.black));
							comicPrice.setSingleLine(true);
							comicPrice.setEllipsize(TextUtils.TruncateAt.END);
							comicPrice.setLayoutParams(paramscomicCoverName);

							verticalLayout.addView(comicPrice);
						}
					}
				} else {
					// show the popup
					initiatePopupWindow(message);
					// A failed status shows the server's message, then releases any pending later
					// page.
					pageFailed();
				}
			} else {
					// A null result is treated as no network.
					Toast.makeText(getApplicationContext(), "Please check your network connection",
							Toast.LENGTH_LONG).show();
					pageFailed();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A network error gives "", which lands here too.
			pageFailed();
		}
	}

	/**
	 * A later page failed: its loading text goes, and the next bottom reach asks again. That is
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
	 * Shows the message in a custom dialog kept in the dialog field. Its OK button uses this
	 * activity's onClick, which dismisses it. requestWindowFeature comes before setContentView
	 * because the window needs its features set before content is added. Any exception is only
	 * printed.
	 */
	private void initiatePopupWindow(String message) {
		try {
			dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog
					.findViewById(R.id.popupmessage);
			popupmessage.setText(message + "");
			Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(this);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the network's country code with the R.string.in resource, ignoring case; the price
	 * display depends on the result.
	 */
	public boolean inIndia() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getNetworkCountryIso().equalsIgnoreCase(
				getResources().getString(R.string.in))) {
			return true;
		} else
			return false;
	}
}
