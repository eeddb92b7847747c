/*
 * Shows a three-column grid of volumes matching the "query" string from the starting intent,
 * loading it one page at a time. onCreate sends the first request through a FacebookPostService,
 * and the scroll listener sends each later page with the cursor stored under "nextvolumeseeall" in
 * SharedPreferences. Every response comes back to OnWebServiceResultReceivedListenerFacebook,
 * which saves the next cursor, builds rows of covers, and appends each volume id to comicIdArray
 * so that onClick can map a tapped cover back to its id. The flags scroll, headernotcreated and
 * doPagination decide when another page may be requested.
 */
package com.beltevan;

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
import android.text.TextUtils.TruncateAt;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beltevan.ExampleScrollView.OnScrollViewListener;
import com.beltevan.FacebookPostService.PostServiceCallerRecievedListenerFacebook;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolumeSeeAll extends Activity implements OnClickListener,
		PostServiceCallerRecievedListenerFacebook {

	LinearLayout mainPageLayout;
	/**
	 * Screen size in pixels, used to size the views: action bar height is deviceHeight / 15, back
	 * button width is deviceWidth / 10, and each column is deviceWidth / 3.
	 */
	int deviceWidth, deviceHeight;
	MyTextView loadingText;
	ExampleScrollView exampleScrollView;
	private FacebookPostService postServiceCallerFacebook;
	RelativeLayout actionBar;
	ImageView backbutton, search_button;
	MyTextView actionBarHeading;
	ImageView no_network;
	String query;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Dialog dialog;
	/**
	 * Static, so it is shared by every instance of this activity and is not reset in onCreate.
	 * Each page response rewrites it from that page's length.
	 */
	static boolean doPagination = true;
	/**
	 * True until the first successful response arrives. While it is true, a response dismisses the
	 * CustomLoader; after that, a response removes the "Loading..." text instead.
	 */
	boolean headernotcreated = true;
	/**
	 * Blocks a second page request while one is running; the page's response sets it back to true.
	 */
	boolean scroll = true;
	/**
	 * Volume ids in display order. The cover at index i gets view id i + 1001, which onClick
	 * reverses.
	 */
	private List<String> comicIdArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_see_all);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		// Holds the paging cursor under "nextvolumeseeall", where "-1" means there are no more
		// pages.
		pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);

		// Getting intent
		Intent intent = getIntent();

		// Getting the search button
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		// Get the extra
		query = intent.getExtras().getString("query");

		// Action Bar
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// For example, a 1920-pixel-tall screen gives an action bar 128 pixels high.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();

		// add back button
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();

		// no connection
		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);

		// if online, get the info else give no connection information
		if (isOnline()) {
			// First page: the body is just q, for example "spider man" becomes "q=spider+man",
			// with no next cursor.
			postServiceCallerFacebook = new FacebookPostService(17);
			postServiceCallerFacebook
					.setOnWebServiceResultReceivedListenerFacebook(this);
			CustomLoader.createLoader(this);
			String data = null;
			// UTF-8 support is required of every Java platform, so this catch is not expected to
			// run.
			try {
				data = URLEncoder.encode("q", "UTF-8") + "="
						+ URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postServiceCallerFacebook.execute(data);
		} else {
			// No request is sent; tapping the no_network image retries through onClick.
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}

		// on scroll of a example_scroll_view
		exampleScrollView.setOnScrollViewListener(new OnScrollViewListener() {

			public void onScrollChanged(ExampleScrollView v, int l, int t,
					int oldl, int oldt) {

				// The scroll view's last child is its content, and its bottom edge marks the end
				// of the list.
				View view = v.getChildAt(v.getChildCount() - 1);

				// For example, a child bottom of 3000, a view height of 1600 and scrollY of 1400
				// give 0, meaning the view is scrolled to the very end.
				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));// when
																					// scroll
																					// reaches
																					// "bottom"
																					// diff
																					// ==
																					// 0

				if (diff == 0 && scroll) {
					// Cleared before the request so further scroll events at the bottom do not
					// start duplicate requests.
					scroll = false;
					// if there are more comics left to be shown and online at
					// the bottom of view
					if (!(pref.getString("nextvolumeseeall", "").equalsIgnoreCase("-1")) && doPagination && isOnline()) {
						// A page is requested only if the cursor is not "-1", the last page was
						// full and the device is online. If the cursor is "-1" or doPagination is
						// false, scroll stays false and no more requests are made.
						postServiceCallerFacebook = new FacebookPostService(17);
						postServiceCallerFacebook
								.setOnWebServiceResultReceivedListenerFacebook(VolumeSeeAll.this);
						LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// A placeholder at the end of the list; the response or pageFailed removes
						// it.
						loadingText = new MyTextView(VolumeSeeAll.this);
						params4.setMargins(0, 30, 0, 30);
						loadingText.setLayoutParams(params4);
						loadingText.setText("Loading...");
						loadingText
								.setTextColor(getResources().getColor(
										R.color.black));
						loadingText.setTypeface(null, Typeface.BOLD);
						loadingText.setGravity(Gravity.CENTER);
						mainPageLayout.addView(loadingText);

						// Posted so the scroll runs after the new text is laid out, bringing it
						// into view.
						exampleScrollView.post(new Runnable() {

							public void run() {
								exampleScrollView
										.fullScroll(View.FOCUS_DOWN);
							}
						});
						String data = null;
						try {
							data = URLEncoder.encode("q", "UTF-8") + "="
									+ URLEncoder.encode(query, "UTF-8");
							// The body becomes, for example, "q=spider+man&next=" plus the encoded
							// cursor from the previous response.
							data += "&"
									+ URLEncoder.encode("next", "UTF-8")
									+ "="
									+ URLEncoder.encode(
											pref.getString("nextvolumeseeall",
													""), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						postServiceCallerFacebook.execute(data);
					} else if (!(pref.getString("nextvolumeseeall", "").equalsIgnoreCase("-1")) && doPagination) {
						// Offline: nothing was sent, so the next bottom reach tries again.
						scroll = true;
					}
				}
			}
		});
	}

	/**
	 * Returns true only when there is an active network that is both connected and available; no
	 * active network gives null and therefore false.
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// finish the activity
		finish();
	}

	/**
	 * The id checks are independent ifs, and any cover id is matched by the loop at the end.
	 */
	@Override
	public void onClick(View v) {
		// No connection
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				exampleScrollView.setVisibility(View.VISIBLE);
				// Sends the same first-page request as onCreate. headernotcreated is still true
				// here, so the response dismisses this loader.
				postServiceCallerFacebook = new FacebookPostService(17);
				postServiceCallerFacebook
						.setOnWebServiceResultReceivedListenerFacebook(VolumeSeeAll.this);
				CustomLoader.createLoader(this);
				String data = null;
				try {
					data = URLEncoder.encode("q", "UTF-8") + "="
							+ URLEncoder.encode(query, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postServiceCallerFacebook.execute(data);
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}
		}
		// Back button
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		// OK button of the popup
		if (v.getId() == R.id.okk) {
			// The dialog is the one built by initiatePopupWindow, whose OK button routes here.
			dialog.dismiss();
		}
		// Search button
		if (v.getId() == R.id.search_button) {
			Intent intent = new Intent(VolumeSeeAll.this, Search.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// All comic cover
		for (int i = 0; i < comicIdArray.size(); i++) {
			// Cover ids are assigned after the append, so index 0 has id 1001 and index 5 has id
			// 1006.
			if (v.getId() == i + 1000 + 1) {
				Intent i1 = new Intent(VolumeSeeAll.this, ComicDetails.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i1.putExtra("id", comicIdArray.get(i));
				startActivity(i1);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}

	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		// The loader is dismissed on the first response whether it succeeds or not.
		if (headernotcreated) {
			CustomLoader.dismiss();
		}
		try {
			String name, thumbnail, publisher, price1, special_price1;
			if (result != null) {
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String next = reader.getString("next");
				// The cursor is saved before status_code is checked. If "next" or any other read
				// key is missing, a JSONException is thrown and pageFailed runs.
				editor.putString("nextvolumeseeall", next);
				editor.commit();
				String response = reader.getString("response");
				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					if (headernotcreated) {
						headernotcreated = false;
					} else {
						((ViewGroup) loadingText.getParent())
								.removeView(loadingText);
						scroll = true;
					}
					JSONArray jsonArr2 = new JSONArray(response);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					LinearLayout horizontalLayout = new LinearLayout(
							getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);
					if (jsonArr2.length() == 0) {
						// An empty page marks the end of the list, so the scroll listener sends no
						// further requests.
						editor.putString("nextvolumeseeall", "-1");
						editor.commit();
						Toast.makeText(getApplicationContext(),
								"No more volumes.", Toast.LENGTH_SHORT).show();
					} else {
						for (int i = 0; i < jsonArr2.length(); i++) {
							// Only a page whose length is a multiple of 3 allows another page: 12
							// items keep paging, but 10 stop it. The result is the same on every
							// iteration.
							if ((jsonArr2.length()) % 3 == 0) {
								doPagination = true;
							} else {
								doPagination = false;
							}
							JSONObject j1 = jsonArr2.getJSONObject(i);
							name = j1.getString("name");
							thumbnail = j1.getString("thumbnail");
							String id = j1.getString("id");
							publisher = j1.getString("publisher");
							// The "id" field is itself JSON text, and the volume id is its "$id"
							// member.
							JSONObject jsonobj = new JSONObject(id);
							String $id = jsonobj.getString("$id");

							price1 = j1.getString("price");
							special_price1 = j1.getString("special_price");

							// Items 0, 3, 6 and so on each start a new row, so every row holds at
							// most three covers.
							if (i % 3 == 0) {
								horizontalLayout = new LinearLayout(
										getApplicationContext());
								horizontalLayout.setLayoutParams(params1);
								horizontalLayout
										.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(horizontalLayout);
							}

							// Adding to the comic cover array
							comicIdArray.add($id);

							LinearLayout verticalLayout = new LinearLayout(
									getApplicationContext());
							// On a 1080-pixel-wide screen, each column is 360 pixels and each
							// cover is 327 by 409 pixels (1080 / 3.3 = 327.27, and 327.27 × 1.25 =
							// 409.09).
							LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
									deviceWidth / 3, LayoutParams.WRAP_CONTENT);
							paramsVerticalLayout.setMargins(0, 15, 0, 0);
							verticalLayout
									.setLayoutParams(paramsVerticalLayout);
							verticalLayout
									.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(verticalLayout);

							ImageView comicCover = new ImageView(
									getApplicationContext());
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
									(int) (deviceWidth / 3.3),
									(int) (deviceWidth / 3.3 * 1.25));
							paramsComicCover.gravity = Gravity.CENTER_HORIZONTAL;
							comicCover.setLayoutParams(paramsComicCover);
							// The id is computed after the append, giving index + 1001.
							comicCover.setId(comicIdArray.size() + 1000);
							comicCover.setOnClickListener(this);
							// A JSON null read through getString arrives as the text "null", so it
							// also gets the default image.
							if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								// Picasso loads the image asynchronously, showing the loading
								// image until it arrives and the default image if the load fails,
								// and resizes it to the cover's size.
								Picasso.with(getApplicationContext())
										.load(thumbnail)
										.placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.3),
												(int) (deviceWidth / 3.3 * 1.25))
										.centerInside().into(comicCover);
							}
							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);

							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin.setMargins(15, 10, 0, 0);
							MyTextView comicCoverName = new MyTextView(
									getApplicationContext());
							comicCoverName.setText(name + "");
							paramscomicCoverName.setMargins(15, 0, 0, 0);
							comicCoverName.setTextColor(getResources().getColor(
									R.color.black));
							comicCoverName.setMaxLines(3);
							comicCoverName.setEllipsize(TruncateAt.END);
							comicCoverName
									.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);

							MyTextView comicPublisherName = new MyTextView(
									getApplicationContext());

							comicPublisherName.setText(publisher + "");
							comicPublisherName.setTextColor(getResources()
									.getColor(R.color.home_page_publisher));
							comicPublisherName.setSingleLine(true);
							comicPublisherName.setEllipsize(TruncateAt.END);
							comicPublisherName
									.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPublisherName);
							MyTextView comicPrice = new MyTextView(
									getApplicationContext());
							// The special price is shown whenever it is present and not "-1";
							// otherwise the regular price is used.
							if (special_price1 != null
									&& special_price1 != ""
									&& !special_price1.equals("null")
									&& !(special_price1.isEmpty())
									&& !(special_price1.equalsIgnoreCase("-1"))) {
								if (inIndia()) {
									comicPrice
											.setText("Rs. " + special_price1);
								}

								else {
									// one rupee = 4 coins
									try {
										// Outside India, prices are shown in coins: the price
										// times 4, truncated. For example, "49.99" gives 199.96,
										// shown as 199 coins.
										Integer numberOfCoins = (int) (Float
												.parseFloat(special_price1) * 4.0f);
										comicPrice
												.setText(numberOfCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}
								}
							} else {

								if (inIndia()) {
									comicPrice.setText("Rs. " + price1);
								} else {
									// one rupee = 4 coins
									try {
										Integer numberOfCoins = (int) (Float
												.parseFloat(price1) * 4.0f);
										comicPrice
												.setText(numberOfCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}
								}
							}

							comicPrice.setTextColor(getResources().getColor(
									R.color.black));
							comicPrice.setSingleLine(true);
							comicPrice.setEllipsize(TruncateAt.END);
							comicPrice.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPrice);
						}
					}
				} else {
					// A non-success status shows the server's message in a dialog.
					initiatePopupWindow(message);
					pageFailed();
				}
			} else {
				// A null result also means the request failed.
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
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
	 * A later page failed: its "Loading..." text goes, and the next bottom reach asks again. That is
	 * re-armed after the shorter list is laid out, or the clamped scroll would ask again at once.
	 */
	private void pageFailed() {
		// On a first-page failure loadingText is null, so nothing happens here.
		if (loadingText != null && loadingText.getParent() != null) {
			((ViewGroup) loadingText.getParent()).removeView(loadingText);
			exampleScrollView.post(new Runnable() {
				public void run() {
					scroll = true;
				}
			});
		}
	}

	/**
	 * Shows a modal dialog with the given message that only its OK button closes.
	 * requestWindowFeature must run before setContentView, and any exception while building the
	 * dialog is printed and swallowed.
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
			popupmessage.setText("" + message);
			Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(this);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the network country code with the string resource "in". When there is no network,
	 * the code may be empty, and then the check fails.
	 */
	public boolean inIndia() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso().equalsIgnoreCase(
				getResources().getString(R.string.in));

	}
}
