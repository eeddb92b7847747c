/*
 * Shows the signed-in user's purchase history as a scrolling list of rows built in code, fetched
 * page by page from a web service. onCreate lays out the action bar and starts the first fetch,
 * and reaching the bottom of ExampleScrollView starts the next one with the paging token kept in
 * the MyPref preferences under nextpurchasehistory. LongOperation posts the request off the main
 * thread and hands the JSON text to postResult, which stores the next token and builds one
 * clickable row per purchase; on failure it calls pageFailed to undo the loading row. The fields
 * scroll, doPagination and headernotcreated together decide whether another page may be asked for
 * and whether the current response is the first page.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.beltevan.ExampleScrollView.OnScrollViewListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for every tappable view it makes, including the
 * generated purchase rows and the popup's OK button, so onClick tells them apart by view id.
 */
public class PurchaseHistory extends Activity implements OnClickListener {

	RelativeLayout actionBar;
	/**
	 * Private MyPref store: userId is read for each request, and nextpurchasehistory holds the
	 * paging token, with "-1" meaning no more pages.
	 */
	SharedPreferences pref;
	Editor editor;
	ImageView search_button, backbutton;
	/**
	 * Response text of the latest request, written by LongOperation.doInBackground on its worker
	 * thread and returned from there.
	 */
	String result;
	/**
	 * Display size in pixels, read once in onCreate; nearly every generated row, column and
	 * message is sized as a fraction of these.
	 */
	int deviceWidth, deviceHeight;
	LinearLayout detailLayout;
	MyTextView actionBarHeading, loadingText;
	/**
	 * When false, the "No more purchases." toast is not shown; it is cleared when the first page
	 * is empty and the full-height empty message is shown instead.
	 */
	boolean show_message = true;
	/**
	 * Filled with one entry per comic in a comics purchase, or an empty string for any other
	 * purchase.
	 */
	private List<String> comicIdArrayid = new ArrayList<String>();
	/**
	 * One volume_id per generated row, in row order; index a belongs to the row whose view id is
	 * 2001 + a, which onClick uses to open ComicDetails.
	 */
	private List<String> volumeIdArrayid = new ArrayList<String>();
	ImageView no_network;
	/**
	 * True when a bottom reach may start a request; it is cleared as soon as one is taken, so
	 * repeated scroll events at the bottom send only one request.
	 */
	boolean scroll = true;
	/**
	 * Static, so its value outlives this activity and is not reset in onCreate; postResult sets it
	 * from the length of each non-empty page.
	 */
	static boolean doPagination = true;
	/**
	 * True until the first successful page is parsed; it picks the full-screen loader in
	 * onPreExecute and postResult, and separates first-page handling from later pages.
	 */
	boolean headernotcreated = true;
	/**
	 * Popup built by initiatePopupWindow; onClick dismisses it when its OK button is tapped.
	 */
	Dialog dialog;
	ExampleScrollView exampleScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_history);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();

		// ..........................................................Search Bar
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		// Action Bar
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// The action bar takes a fifteenth of the screen height, e.g. 128 pixels on a 1920-pixel
		// screen; the empty-list message in postResult fills the rest.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		// The back button takes a tenth of the width, e.g. 108 pixels on a 1080-pixel screen.
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();

		// ExampleScrollView......................................................
		detailLayout = (LinearLayout) findViewById(R.id.mainScrollView);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);
		exampleScrollView.setOnScrollViewListener(new OnScrollViewListener() {

			@Override
			public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt)
			{
				// The last child's bottom minus the visible bottom edge is zero only when scrolled
				// fully down; e.g. a child ending at 2400 in an 1800-high view scrolled to 600
				// gives 0.
				View view = v.getChildAt(v.getChildCount() - 1);
				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
				if (diff == 0 && scroll)
				{
					// Cleared before any check, so if the token is "-1" or doPagination is false
					// it stays cleared, and this screen requests no further page.
					scroll = false;
					// With no token stored the empty default is read, which is not "-1", so paging
					// stays allowed until a response stores "-1".
					if (!pref.getString("nextpurchasehistory", "").equalsIgnoreCase("-1") && doPagination && isOnline())
					{
						LongOperation longoperation = new LongOperation();
						longoperation.execute(pref.getString("nextpurchasehistory", ""));
						LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						loadingText = new MyTextView(PurchaseHistory.this);
						params4.setMargins(0, 30, 0, 30);
						loadingText.setLayoutParams(params4);
						loadingText.setText("Loading...");
						loadingText.setTextColor(getResources().getColor(R.color.black));
						loadingText.setTypeface(null, Typeface.BOLD);
						loadingText.setGravity(Gravity.CENTER);
						// Loading row appended below the last purchase; postResult removes it on
						// success and pageFailed removes it on failure.
						detailLayout.addView(loadingText);
						// Posted so the scroll runs after the new row is laid out, bringing the
						// loading text into view.
						exampleScrollView.post(new Runnable()
						{

							@Override
							public void run()
							{
								exampleScrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
					else if (!pref.getString("nextpurchasehistory", "").equalsIgnoreCase("-1") && doPagination)
					{
						// Offline: nothing was sent, so a later scroll to the bottom may ask again.
						scroll = true;
					}
				}
			}
		});

		// No Internet......................................................
		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		// The first page is requested with an empty next value; when offline, the list is hidden
		// behind the no_network image, and tapping it retries.
		if (isOnline())
		{
			LongOperation longoperation = new LongOperation();
			longoperation.execute("");
		}
		else
		{
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Online only when there is a non-null active network that reports both connected and
		// available.
		return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// Each check is a separate if, so every click is tested against all cases, including the
		// row-id loop at the end.
		if (v.getId() == R.id.no_network)
		{
			// Retry from the offline image: the list is shown again and the first page requested.
			if (isOnline())
			{
				no_network.setVisibility(View.GONE);
				exampleScrollView.setVisibility(View.VISIBLE);
				LongOperation longoperation = new LongOperation();
				longoperation.execute("");
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		}

		if (v.getId() == R.id.backbutton)
		{
			finish();
		}
		if (v.getId() == R.id.search_button)
		{
			Intent intent = new Intent(this, Search.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}

		//Popup ok
		if (v.getId() == R.id.okk)
		{
			dialog.dismiss();
		}

		// Row ids start at 2001, because the first row gets 2000 plus a list size of 1; so index a
		// matches id 2000 + a + 1, e.g. the row with id 2003 opens volumeIdArrayid.get(2).
		for (int a = 0; a < volumeIdArrayid.size(); a++)
		{
			if (v.getId() == 2000 + a + 1)
			{
				Intent i = new Intent(PurchaseHistory.this, ComicDetails.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("id", volumeIdArrayid.get(a));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}

	/**
	 * Sends one page request; the argument is the next token, empty for the first page.
	 */
	private class LongOperation extends AsyncTask<String, Void, String>
	{

		protected String doInBackground(String... params)
		{
			// Reset so that any caught exception below leaves null, which postResult reports as a
			// network problem.
			result = null;
			try
			{
				String url = "https://comics.example/frontend/webservice/order/userpurchases";
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				ResponseHandler<String> res = new BasicResponseHandler();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Form fields: user_id from preferences (empty if none is stored) and next from
				// the task argument, sent form-encoded in UTF-8.
				nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("userId", "")));
				nameValuePairs.add(new BasicNameValuePair("next", params[0]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				// BasicResponseHandler returns the body as a string and throws a
				// ClientProtocolException subclass for status codes of 300 and above, so such
				// responses also end as null.
				result = hc.execute(httpPost, res);
				hc.getConnectionManager().shutdown();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result)
		{
			// Runs on the main thread, so postResult may build views directly.
			postResult(result);
		}

		@Override
		protected void onPreExecute()
		{
			// Only the first page gets the full-screen loader; later pages show the in-list
			// Loading... row instead.
			if (headernotcreated)
				CustomLoader.createLoader(PurchaseHistory.this);
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}
	}

	@SuppressLint({ "NewApi", "RtlHardcoded" })
	public void postResult(String result)
	{
		// Closes the loader that onPreExecute opened for the first page.
		if (headernotcreated)
			CustomLoader.dismiss();
		String status_code = null, message = null, next = "", response = null;
		try
		{
			if (result != null)
			{

				JSONObject reader = new JSONObject(result);
				status_code = reader.getString("status_code");
				message = reader.getString("message");
				// The token is stored before the status is checked, so even a failed-status
				// response replaces it.
				next = reader.getString("next");
				editor.putString("nextpurchasehistory", next);
				editor.commit();
				response = reader.getString("response");

				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success)))
				{
					if (headernotcreated)
					{
						// Set even when the page turns out empty, so every later response takes
						// the other branch.
						headernotcreated = false;
						JSONArray jsonArr1 = new JSONArray(response);
						// Empty first page: a message as tall as the screen minus the action bar,
						// e.g. 1920 - 128 = 1792 pixels, takes the list's place, and show_message
						// is cleared so no toast repeats it.
						if (jsonArr1.length() == 0)
						{
							MyTextView volumeName = new MyTextView(PurchaseHistory.this);
							LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, deviceHeight - (deviceHeight / 15));
							params12.gravity = Gravity.CENTER;
							volumeName.setLayoutParams(params12);
							volumeName.setGravity(Gravity.CENTER);
							volumeName.setText("You haven't purchased any volume or comic yet.");
							volumeName.setTypeface(null, Typeface.BOLD);
							volumeName.setPadding(50, 0, 50, 0);
							volumeName.setTextColor(Color.parseColor("#000000"));
							detailLayout.addView(volumeName);
							show_message = false;
						}
					}
					else
					{
						((ViewGroup) loadingText.getParent()).removeView(loadingText);
						// A later page has arrived; with its loading row removed, scrolling is
						// re-armed and the end-of-list toast allowed again.
						scroll = true;
						show_message = true;
					}

					JSONArray jsonArr2 = new JSONArray(response);
					// An empty page stores "-1" as the token, which stops any further bottom-reach
					// request.
					if (jsonArr2.length() == 0)
					{
						editor.putString("nextpurchasehistory", "-1");
						editor.commit();
						if (show_message)
							Toast.makeText(getApplicationContext(), "No more purchases.", Toast.LENGTH_SHORT).show();
					}
					for (int i = 0; i < jsonArr2.length(); i++)
					{
						// Set from the page length on every row: a page of 6 sets it true, a page
						// of 5 false, and false blocks later requests in the scroll listener.
						if(jsonArr2.length() % 3 == 0   )
							doPagination = true;
							else{
								doPagination = false;
							}

						JSONObject j1 = jsonArr2.getJSONObject(i);
						String order_id = j1.getString("order_id");
						String volume_name = j1.getString("volume_name");
						String status = j1.getString("status");
						String publisher_name = j1.getString("publisher_name");
						String volume_id = j1.getString("volume_id");
						String total = j1.getString("total");
						String date_added = j1.getString("date_added");
						String thumbnail = j1.getString("thumbnail");
						String coins = j1.getString("coins");
						// Added before the row's id is set, so the id below counts this row.
						volumeIdArrayid.add(volume_id);
						String name = null;
						String image = null;
						String price = null;
						String purchased = j1.getString("purchased");
						// Comics purchase: the name, image and price come from the comics array;
						// with several entries each overwrites the previous one, so the row shows
						// the last.
						if (purchased.equalsIgnoreCase("comics"))
						{
							String comics = j1.getString("comics");
							JSONArray jsonArr3 = new JSONArray(comics);
							for (int j = 0; j < jsonArr3.length(); j++)
							{
								JSONObject j2 = jsonArr3.getJSONObject(j);
								name = j2.getString("name");
								String comics_id = j2.getString("comics_id");
								image = j2.getString("image");
								price = j2.getString("price");
								comicIdArrayid.add(comics_id);
							}
						}
						else
						{
							comicIdArrayid.add("");
						}

						/**-------------------------------parent------------------------------------**/
						LinearLayout purchaseBlock = new LinearLayout(this);
						purchaseBlock.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, deviceHeight / 4);
						// The first row ever gets 2001, matching index 0 in onClick.
						purchaseBlock.setId(volumeIdArrayid.size() + 2000);
						purchaseBlock.setOnClickListener(this);
						purchaseBlock.setLayoutParams(params6);
						detailLayout.addView(purchaseBlock);
						// The background setter is chosen by version because setBackground exists
						// only from Jelly Bean (API 16); older versions use setBackgroundDrawable.
						int sdk = Build.VERSION.SDK_INT;
						if (sdk < Build.VERSION_CODES.JELLY_BEAN)
						{
							purchaseBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.purchaseclick_effect));
						}
						else
						{
							purchaseBlock.setBackground(getResources().getDrawable(R.drawable.purchaseclick_effect));
						}

						/**-------------------------------ImageBlock------------------------------------**/
						ImageView imageBlock = new ImageView(this);
						imageBlock.setPadding(10, 10, 10, 0);
						// The image column takes weight 0.3 of the row; Picasso fits the image
						// inside deviceWidth / 3.3 by the row height, e.g. 327 by 480 pixels on a
						// 1080 by 1920 screen.
						LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(0, deviceHeight / 4);
						params7.weight = (float) 0.3;
						imageBlock.setLayoutParams(params7);
						if (purchased.equalsIgnoreCase("comics"))
						{
							// An image URL that is null, empty or the text "null" falls back to
							// no_image_thumbnail; otherwise Picasso shows loading_thumbnail until
							// it loads and no_image_thumbnail on error.
							if (image != null && !image.isEmpty() && image != "" && image != "null" && !image.equalsIgnoreCase("null"))
								Picasso.with(getApplicationContext()).load(image).placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail).resize((int) (deviceWidth / 3.3), deviceHeight / 4)
										.centerInside().into(imageBlock);
							else
								imageBlock.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
						}
						else
						{
							// Non-comic rows use the purchase's own thumbnail, with the same
							// fallbacks.
							if (!thumbnail.isEmpty() && thumbnail != null&& thumbnail != "" && thumbnail != "null" && !thumbnail.equalsIgnoreCase("null"))
								Picasso.with(getApplicationContext()).load(thumbnail).placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail).resize((int) (deviceWidth / 3.3), deviceHeight / 4)
										.centerInside().into(imageBlock);
							else
								imageBlock.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
						}
						purchaseBlock.addView(imageBlock);

						/**-------------------------------Purchase Information------------------------------------**/
						LinearLayout purchaseInfo = new LinearLayout(this);
						purchaseInfo.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(0, deviceHeight / 4);
						// Where the network country matches R.string.in, the info column takes
						// 0.45 and the points column 0.25; elsewhere they take 0.80 and 0.0, so
						// the points column gets no width.
						if (inIndia())
							params8.weight = (float) 0.45;
						else
							params8.weight = (float) 0.80;
						purchaseInfo.setLayoutParams(params8);
						purchaseBlock.addView(purchaseInfo);

						/**-------------------------------Points Information------------------------------------**/
						LinearLayout purchaseInfo2 = new LinearLayout(this);
						purchaseInfo2.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(0, deviceHeight / 4);
						if (inIndia())
							params9.weight = (float) 0.25;
						else
							params9.weight = (float) 0.0;
						purchaseInfo2.setLayoutParams(params9);
						purchaseBlock.addView(purchaseInfo2);

						/**-------------------------------empty space------------------------------------**/
						LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0);
						// Spacer params used by empty3 and empty4 as the top and bottom 0.05 of
						// the points column.
						params11.weight = (float) 0.05;

						/**-------------------------------Volume Name------------------------------------**/
						MyTextView volumeName = new MyTextView(this);
						// The five text views in purchaseInfo split its height by the weights
						// 0.27, 0.12, 0.15, 0.31 and 0.15, which sum to 1.
						LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params12.weight = (float) 0.27;
						params12.gravity = Gravity.LEFT;
						volumeName.setLayoutParams(params12);
						volumeName.setPadding(5, 0, 0, 0);
						if (purchased.equalsIgnoreCase("comics"))
							volumeName.setText(name + "");
						else
							volumeName.setText(volume_name + "");
						// Long names wrap to at most two lines and end in an ellipsis.
						volumeName.setMaxLines(2);
						volumeName.setEllipsize(TextUtils.TruncateAt.END);
						volumeName.setTextColor(Color.parseColor("#000000"));
						volumeName.setTextSize(14);
						purchaseInfo.addView(volumeName);

						/**-------------------------------Publisher Name------------------------------------**/
						MyTextView publisherName = new MyTextView(this);
						LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params13.weight = (float) 0.12;
						params13.gravity = Gravity.LEFT;
						publisherName.setLayoutParams(params13);
						publisherName.setPadding(5, 0, 0, 0);
						publisherName.setText(publisher_name + "");
						publisherName.setTextColor(Color.parseColor("#000000"));
						publisherName.setTextSize(12);
						purchaseInfo.addView(publisherName);

						/**-------------------------------Order Id Heading------------------------------------**/
						MyTextView orderIdHeading = new MyTextView(this);
						LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params14.weight = (float) 0.15;
						params14.gravity = Gravity.BOTTOM;
						orderIdHeading.setLayoutParams(params14);
						orderIdHeading.setPadding(5, 0, 0, 0);
						orderIdHeading.setText("Order Id:");
						orderIdHeading.setTextColor(Color.parseColor("#8a8a8a"));
						orderIdHeading.setTextSize(14);
						purchaseInfo.addView(orderIdHeading);

						/**-------------------------------Order Id Name------------------------------------**/
						MyTextView orderId = new MyTextView(this);
						LinearLayout.LayoutParams params15 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params15.weight = (float) 0.31;
						params15.gravity = Gravity.LEFT;
						orderId.setLayoutParams(params15);
						orderId.setPadding(5, 0, 0, 0);
						orderId.setText(order_id + "");
						orderId.setTextColor(Color.parseColor("#000000"));
						orderId.setTextSize(14);
						purchaseInfo.addView(orderId);

						/**-------------------------------Date------------------------------------**/
						MyTextView date = new MyTextView(this);
						LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params16.weight = (float) 0.15;
						params16.gravity = Gravity.CENTER;
						date.setLayoutParams(params16);
						date.setPadding(10, 0, 10, 0);
						date.setText(date_added + "");
						date.setTextColor(Color.parseColor("#858585"));
						date.setTextSize(12);
						if (sdk < Build.VERSION_CODES.JELLY_BEAN)
							date.setBackgroundDrawable(getResources().getDrawable(R.drawable.date));
						else
							date.setBackground(getResources().getDrawable(R.drawable.date));
						purchaseInfo.addView(date);

						/**-------------------------------empty space in purchaseInfo2------------------------------------**/
						View empty3 = new View(this);
						empty3.setLayoutParams(params11);
						purchaseInfo2.addView(empty3);

						/**-------------------------------CashBack------------------------------------**/
						MyTextView cashBack = new MyTextView(this);
						LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params17.weight = (float) 0.1;
						params17.gravity = Gravity.CENTER;
						cashBack.setLayoutParams(params17);
						// INVISIBLE rather than GONE, so the label still holds its weighted space.
						cashBack.setVisibility(View.INVISIBLE);
						cashBack.setText("Cash Back");
						cashBack.setTextColor(Color.parseColor("#000000"));
						cashBack.setTextSize(12);
						purchaseInfo2.addView(cashBack);

						/**-------------------------------Points------------------------------------**/
						MyTextView points = new MyTextView(this);
						LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						// The coins label is hidden the same way and still reserves its 0.15
						// share.
						points.setVisibility(View.INVISIBLE);
						points.setGravity(Gravity.CENTER);
						params18.weight = (float) 0.15;
						params18.gravity = Gravity.CENTER;
						points.setLayoutParams(params18);
						points.setText(coins + "Coin(s)");
						points.setPadding(2, 2, 2, 2);
						points.setTextColor(Color.parseColor("#000000"));
						points.setTextSize(12);
						if (sdk < Build.VERSION_CODES.JELLY_BEAN)
							points.setBackgroundDrawable(getResources().getDrawable(R.drawable.coins_purchase_history));
						else
							points.setBackground(getResources().getDrawable(R.drawable.coins_purchase_history));

						purchaseInfo2.addView(points);

						/**-------------------------------empty space in purchaseInfo2------------------------------------**/
						View empty5 = new View(this);
						LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0);
						params19.weight = (float) 0.35;
						empty5.setLayoutParams(params19);
						purchaseInfo2.addView(empty5);

						/**-------------------------------Price Block------------------------------------**/
						LinearLayout priceBlock = new LinearLayout(this);
						priceBlock.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params20.setMargins(20, 0, 20, 0);
						params20.weight = (float) 0.3;
						priceBlock.setLayoutParams(params20);
						// An order status of "Success" (in any case) gets the sucess background;
						// every other status gets fail.
						if (status.equalsIgnoreCase("Success"))
						{
							if (sdk < Build.VERSION_CODES.JELLY_BEAN)
								priceBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.sucess));
							else
								priceBlock.setBackground(getResources().getDrawable(R.drawable.sucess));
						}
						else
						{
							if (sdk < Build.VERSION_CODES.JELLY_BEAN)
								priceBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.fail));
							else
								priceBlock.setBackground(getResources().getDrawable(R.drawable.fail));
						}
						purchaseInfo2.addView(priceBlock);

						/**-------------------------------Price------------------------------------**/
						MyTextView price1 = new MyTextView(this);
						LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params21.weight = (float) 0.5;
						params21.gravity = Gravity.CENTER;
						price1.setLayoutParams(params21);
						// The price text uses the comic's price for a comics purchase and the
						// order total otherwise.
						if (purchased.equalsIgnoreCase("comics"))
							price1.setText("Rs. " + price);
						else
							price1.setText("Rs. " + total);
						price1.setTextColor(Color.parseColor("#000000"));
						price1.setTextSize(14);
						priceBlock.addView(price1);

						View empty4 = new View(this);
						empty4.setLayoutParams(params11);
						purchaseInfo2.addView(empty4);

						/**-------------------------------line------------------------------------**/
						View line1 = new View(getApplicationContext());
						LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						params5.setMargins(20, 10, 20, 10);
						line1.setLayoutParams(params5);
						line1.setBackgroundColor(Color.parseColor("#c9c8cc"));
						detailLayout.addView(line1);
					}
				}
				else
				{
					// Non-success status: the server's message is shown in a popup, and any
					// loading row is undone.
					initiatePopupWindow(message);
					pageFailed();
				}
			}
			else
			{
				// A null result means doInBackground caught an exception, including an error
				// status.
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
				pageFailed();
			}
		}
		catch (JSONException e)
		{
			// Missing keys or malformed JSON end here; rows already added by this call stay in the
			// list.
			e.printStackTrace();
			pageFailed();
		}
	}

	/**
	 * A later page failed: its loading row goes, and the next bottom reach asks again. That is
	 * re-armed after the shorter list is laid out, or the clamped scroll would ask again at once.
	 */
	private void pageFailed()
	{
		// On the first page no loading row was added, so nothing is undone and scroll keeps its
		// value.
		if (loadingText != null && loadingText.getParent() != null)
		{
			((ViewGroup) loadingText.getParent()).removeView(loadingText);
			exampleScrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					scroll = true;
				}
			});
		}
	}

	private void initiatePopupWindow(String message)
	{
		try
		{
			// A transparent, untitled popup using the toastpopup layout; touching outside it
			// doesn't close it, and its okk button routes to onClick, which dismisses it.
			dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
			popupmessage.setText("" + message);
			Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(this);
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean inIndia()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the country of the current mobile network, not the device locale, and compares it
		// with R.string.in, ignoring case.
		String countryCode = tm.getNetworkCountryIso();
		if (countryCode.equalsIgnoreCase(getResources().getString(R.string.in)))
			return true;
		else
			return false;
	}
}
