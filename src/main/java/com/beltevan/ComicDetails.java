/*
 * Shows one comic volume's detail screen, built entirely in code from web service replies, and
 * handles buying, reading and browsing from it. onCreate posts the volume id and the stored user
 * id. One result callback then branches on detailOrRelated, which each request sets just before it
 * is sent, to build the details tab, the related and similar strips, the rating summary or a page
 * of reviews. Tabs, buy buttons, covers and previews all report to one onClick, which tells them
 * apart by the numeric ids given to them while building. A purchase either opens the Payment
 * screen or, when the price is "0", posts a coin order in LongOperation2 whose reply goes to
 * postResult2.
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
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * The activity is its own click listener and also the listener FacebookPostService reports to.
 * Every FacebookPostService request made here therefore returns to
 * OnWebServiceResultReceivedListenerFacebook, and every view created at runtime sends its clicks
 * to onClick.
 */
public class ComicDetails extends Activity implements View.OnClickListener,
		FacebookPostService.PostServiceCallerRecievedListenerFacebook {
	/**
	 * Static, so it points at the newest ComicDetails created. The OK handler of the message
	 * dialog starts intentt and finishes the activity through it after a successful coin order.
	 */
	static Context context;
	/**
	 * Prepared in onCreate to open MyCollection with this volume highlighted and no comic
	 * highlighted. It is started only from the dialog's OK button, once comic_purchased is true.
	 * Being static, a later ComicDetails replaces it.
	 */
	static Intent intentt;
	RelativeLayout videoContainer;
	RelativeLayout actionBar;
	ImageView backbutton, search_button;
	/**
	 * Static flag taken from the volume's video field. The play button, id 49, opens PlayVideo
	 * only while this is true; the button is also hidden while it is false.
	 */
	static boolean isVideo = false;
	ImageView banner1;
	ImageView play_button;
	/**
	 * Full URLs of the preview images, each one imagePath followed by a file name from the reply.
	 * It is static, and a preview click passes PrevieImages only an index into it, not the URLs.
	 */
	static String previewImages[];
	SharedPreferences pref; 
	SharedPreferences.Editor editor;
	
	/**
	 * Volume id from the details reply. It is passed as the highlight extra when a View button
	 * opens MyCollection, so that collection screen can single out this volume.
	 */
	String highlightId;
	/**
	 * Volume id taken from the starting intent's "id" extra. It goes into every request body,
	 * every Payment intent and every coin order made from this screen.
	 */
	String idtohitjson;
	/**
	 * Screen size in pixels, read once in onCreate. Nearly every width and height below is a
	 * fraction of these two values, so layouts scale with the device rather than using fixed
	 * sizes.
	 */
	int deviceWidth, deviceHeight;
	Dialog dialog, dialog2;
	String video;
	MyTextView actionBarHeading;
	LinearLayout mainPageLayout;
	/**
	 * Volume fields copied from the details reply, all kept as strings. price and specialPrice are
	 * compared as text to pick the price charged. comic_id_buy is the comic sent with a coin order
	 * and stays empty when the whole volume is ordered.
	 */
	String banner, id, name, description, thumbnail, tags, price, publisher,
			language, genre, rating, is_volume_purchased, category,
			children, preview_images, imagePath, points, pub_id, pub_name,
			specialPrice, numberOfCoinsVolume,comic_id_buy,numberOfCoinsVolume1;
	/**
	 * comic_purchased becomes true after a successful coin order, so the dialog's OK then opens
	 * MyCollection. headernotcreated stays true until the first reviews page arrives. scroll is
	 * false while a scroll-triggered reviews request is pending, which stops duplicate requests.
	 */
	boolean comic_purchased=false,headernotcreated=true,scroll=true;
	MyTextView loadingText;
	/**
	 * The price string actually charged, special or regular: coinsFromPrice for the volume,
	 * coinsFromPrice2 for the comic being built. Coins are this value times four, truncated, so
	 * "12.5" gives 50.
	 */
	String coinsFromPrice,coinsFromPrice2;
	TextView descriptionText, readMore;
	LinearLayout  detailLayout,
			reviewLayout, relatedLayout;
	/**
	 * reviewselected is set true by the reviews tab and false by the other tabs and by onStop;
	 * scroll paging runs only while it is true. relatednotcreated and reviewnotcreated make each
	 * tab load once. reviewnotcreatedpart2 stays true until a review row has been drawn.
	 */
	boolean reviewselected=false, relatednotcreated=true, reviewnotcreated=true,reviewnotcreatedpart2=true;
	ImageView detailselected, reviewnotselected, relatednotselected;
	/**
	 * Ordered, duplicate-free tags of the volume and of all its comics. It is created in the
	 * details branch, filled there from both levels, and shown as the Meta Tags group.
	 */
	Set<String> set;
	// 0 details, 1 related, 2 ratings, 3 reviews, 4 similar volumes
	int detailOrRelated=0;
	/**
	 * Volume ids behind the related and similar covers, in the order the covers were made. Cover
	 * id 1000 + n + 1 opens entry n, so the list and the ids must grow together.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	/**
	 * Lists for the volume's comics, one entry per comic at the same index. A buy button with id
	 * 2000 + n + 1 reads entry n from each of them when it is tapped.
	 */
	private List<String> comicIdArrayid = new ArrayList<String>();
	private List<String> comicIdArrayname = new ArrayList<String>();
	private List<String> comicIdArraythumbnail = new ArrayList<String>();
	/**
	 * Price string charged for each comic, with the special price taking precedence. A value of
	 * exactly "0" makes that comic's button send a coin order at once instead of opening Payment.
	 */
	private List<String> comicIdArrayPrice = new ArrayList<String>();
	private List<String> comicIdArraypoints = new ArrayList<String>();
	private List<String> comicIdArraygenre = new ArrayList<String>();
	/**
	 * Coin count for each comic as a string; it is passed to Payment as the price_coin extra.
	 */
	private List<String> comicIdArrayCoins = new ArrayList<String>();
	/**
	 * j holds the number of comics in the volume. It is shown as the pack size, sent to Payment as
	 * number_of_comics and bounds the description ids 55 + i that onClick checks.
	 */
	int i=0, j=0;
	/**
	 * Review row rating images for whole ratings 0 to 5. A review rating r picks entry (int) r, so
	 * 4.6 truncates to 4 and shows rate8.
	 */
	int ratingBarImagereviewPart2[] = {R.drawable.rate0, R.drawable.rate2,
			R.drawable.rate4, R.drawable.rate6, R.drawable.rate8,
			R.drawable.rate10};
	/**
	 * Fifty-one images for average ratings 0.0 to 5.0 in steps of 0.1. The rating summary picks
	 * index (int)(10 * rating), so an average of 3.5 gives index 35, threepointfive.
	 */
	int ratingBarImagereview[] = { R.drawable.zero,
			R.drawable.pointone, R.drawable.pointtwo,
			R.drawable.pointthree, R.drawable.pointfour,
			R.drawable.pointfive, R.drawable.pointsix,
			R.drawable.pointseven, R.drawable.pointeight,
			R.drawable.pointnine, R.drawable.one,
			R.drawable.onepointone, R.drawable.onepointtwo,
			R.drawable.onepointthree, R.drawable.onepointfour,
			R.drawable.onepointfive, R.drawable.onepointsix,
			R.drawable.onepointseven, R.drawable.onepointeight,
			R.drawable.onepointnine, R.drawable.two,
			R.drawable.twopointone, R.drawable.twopointtwo,
			R.drawable.twopointthree, R.drawable.twopointfour,
			R.drawable.twopointfive, R.drawable.twopointsix,
			R.drawable.twopointseven, R.drawable.twopointeight,
			R.drawable.twopointnine, R.drawable.three,
			R.drawable.threepointone, R.drawable.threepointtwo,
			R.drawable.threepointthree, R.drawable.threepointfour,
			R.drawable.threepointfive, R.drawable.threepointsix,
			R.drawable.threepointseven, R.drawable.threepointeight,
			R.drawable.threepointnine, R.drawable.four,
			R.drawable.fourpointone, R.drawable.fourpointtwo,
			R.drawable.fourpointthree, R.drawable.fourpointfour,
			R.drawable.fourpointfive, R.drawable.fourpointsix,
			R.drawable.fourpointseven, R.drawable.fourpointeight,
			R.drawable.fourpointnine, R.drawable.five};
	/**
	 * Eleven images for ratings in half-star steps. The index is (int)(10 * rating / 5), so a
	 * rating of 3.5 gives 7 and 3.7 also gives 7, since 7.4 truncates.
	 */
	int[] ratingBarImages1 = { R.drawable.rate0, R.drawable.rate1,
			R.drawable.rate2, R.drawable.rate3, R.drawable.rate4,
			R.drawable.rate5, R.drawable.rate6, R.drawable.rate7,
			R.drawable.rate8, R.drawable.rate9, R.drawable.rate10 };
	/**
	 * Scroll container for the whole page. Its listener drives review paging, and it is hidden in
	 * favour of no_network when the screen starts offline.
	 */
	ExampleScrollView exampleScrollView;
	/**
	 * textexpanded tracks the volume description. textComicexpanded is one flag shared by all
	 * comic descriptions, so each tap flips it whichever description was tapped. gotopreview
	 * becomes true once at least one preview image exists and enables the preview id checks in
	 * onClick.
	 */
	boolean textexpanded = false, textComicexpanded = false, gotopreview = false;
	/**
	 * Tag taps from the Meta Tags group open SearchTag with the tapped tag as the searchtag extra.
	 */
	private TagGroup.OnTagClickListener mTagClickListener = new TagGroup.OnTagClickListener() {
		@Override
		public void onTagClick(String tag) {
			Intent i = new Intent(ComicDetails.this, SearchTag.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("searchtag", tag);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	};
	/**
	 * Image shown instead of the content when the screen starts offline; tapping it retries the
	 * details request.
	 */
	ImageView no_network;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comic_details);
        // These preferences hold login state, the user id, the review paging cursor and the coin
        // balance. The editor's writes in this class are committed at once.
        pref=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor=pref.edit();
        
		context = this;
		Intent intent = getIntent();
		// The starting intent must carry an "id" extra. With no extras at all, getExtras() returns
		// null and this line throws.
		idtohitjson = intent.getExtras().getString("id");
		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
		// Size is in pixels. For example, a 1080 x 1920 screen gives deviceWidth 1080 and
		// deviceHeight 1920, the figures used in the examples below.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// The action bar is a fifteenth of the screen height, so 1920 / 15 gives 128 px.
		actionBar.getLayoutParams().height = (deviceHeight / 15);
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		// The back button is a tenth of the screen width, 108 px at width 1080.
		backbutton.getLayoutParams().width = (deviceWidth / 10);
		backbutton.requestLayout();
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		// Banner area, 0.55 of the screen width tall, which is 594 px at width 1080. It stacks the
		// banner image and the centred play button in one RelativeLayout so the button can sit on
		// top.
		videoContainer = new RelativeLayout(ComicDetails.this);
		RelativeLayout.LayoutParams paramsa = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (deviceWidth * 0.55));
		videoContainer.setLayoutParams(paramsa);
		mainPageLayout.addView(videoContainer);
		banner1 = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		banner1.setLayoutParams(params);
		banner1.setScaleType(ImageView.ScaleType.FIT_XY);
		videoContainer.addView(banner1);

		intentt = new Intent(this, MyCollection.class);
	    intentt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intentt.putExtra("highlight", "" + idtohitjson);
		intentt.putExtra("highlightComicId", "");
		// The play button gets the fixed id 49, which onClick matches. It stays hidden until the
		// details reply shows a video.
		play_button = new ImageView(ComicDetails.this);
		play_button.setOnClickListener(this);
		play_button.setId(49);
		play_button.setImageDrawable(getResources().getDrawable(
				R.drawable.playicon));
		play_button.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				deviceWidth / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		play_button.setLayoutParams(params1);
		videoContainer.addView(play_button);
		no_network=(ImageView)findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);
		// When online, show the loader and request details with the volume id and the stored user
		// id, which is empty when nobody is logged in. The mode is set to 0 first because the
		// shared callback reads it when the reply arrives.
		if (isOnline()) {
			detailOrRelated=0;
			postServiceCallerFacebook = new FacebookPostService(8);
			postServiceCallerFacebook
					.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
			CustomLoader.createLoader(ComicDetails.this);
			String data = null;
			try {
				// Builds a form body of the shape id=<volume>&user_id=<user>, with each part
				// URL-encoded. Java always supports UTF-8, so the catch is not expected to run.
				data = URLEncoder.encode("id", "UTF-8") + "="
						+ URLEncoder.encode(idtohitjson, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(pref.getString("userId",""), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postServiceCallerFacebook.execute(data);
		}else{
			// Offline: swap the content for no_network. Tapping that image reaches onClick, which
			// retries once a network is present.
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}

		// Reviews paging: reaching the bottom of the page while the reviews tab is active asks for
		// the next page of reviews.
		exampleScrollView
				.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {

					@Override
					public void onScrollChanged(ExampleScrollView v,
							int l, int t, int oldl, int oldt) {
						// We take the last son in the scrollview
					    View view = v.getChildAt(v.getChildCount() - 1);
						// diff is how far the last child's bottom lies below the visible bottom.
						// For example, a bottom of 3000 with a height of 1800 and scrollY 1200
						// gives 0, which is the very end of the content.
						int diff = view.getBottom() - (v
								.getHeight() + v.getScrollY());
						// scroll is cleared before sending so further bottom events cannot send
						// duplicates. The reviews branch sets it back once the page has arrived,
						// and pageFailed does so after a failure.
						if (diff == 0 && reviewselected && scroll) {
							scroll=false;
							// A cursor of "-1" means an earlier page came back empty, so no more
							// requests are made.
							if (pref.getString("nextcomicreview", "").equalsIgnoreCase("-1")) {
								
							}else{
								if (isOnline()) {
									// Mode 3 makes the shared callback treat the reply as a page
									// of reviews.
									detailOrRelated=3;
									postServiceCallerFacebook = new FacebookPostService(11);
									postServiceCallerFacebook
											.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
									
									LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// A Loading... line is added at the end of mainPageLayout. The
									// reviews branch removes it when the page arrives, and
									// pageFailed removes it on failure.
									loadingText = new MyTextView(ComicDetails.this);
									params4.setMargins(0, 30, 0, 30);
									loadingText.setLayoutParams(params4);
									loadingText.setText("Loading...");
									loadingText.setTextColor(getResources().getColor(R.color.black));
									loadingText.setTypeface(null, Typeface.BOLD);
									loadingText.setGravity(Gravity.CENTER);
									mainPageLayout.addView(loadingText);
									
									// The scroll is posted so it runs after layout, which brings
									// the new loading line into view.
									exampleScrollView.post(new Runnable()
									{
								         public void run()
								         {
								        	 exampleScrollView.fullScroll(exampleScrollView.FOCUS_DOWN);
								         }
								     });
									
									String data = null;
									try {
										// The request body is volume_id plus next, the cursor
										// saved from the previous reviews reply.
										data = URLEncoder.encode("volume_id",
												"UTF-8")
												+ "="
												+ URLEncoder.encode(
														idtohitjson, "UTF-8");
										data += "&"
												+ URLEncoder.encode("next",
														"UTF-8")
												+ "="
												+ URLEncoder.encode(pref.getString("nextcomicreview", "")
														, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									postServiceCallerFacebook.execute(data);		
								}else{
									Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_SHORT).show();
									// Offline: nothing was sent, so the next bottom reach tries again.
									scroll=true;
								}
							}
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Online means there is an active network that reports both connected and available. A null
	 * active network counts as offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The checks in onClick are separate ifs, not else-ifs, so each tap is compared against
		// every fixed id and every id range built from the lists. This branch is the retry after
		// an offline start.
		if (v.getId()==R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				// Restore the content and send exactly the details request that onCreate sends,
				// again in mode 0.
				exampleScrollView.setVisibility(View.VISIBLE);
				detailOrRelated=0;
				postServiceCallerFacebook = new FacebookPostService(8);
				postServiceCallerFacebook
						.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
				CustomLoader.createLoader(ComicDetails.this);
				String data = null;
				try {
					data = URLEncoder.encode("id", "UTF-8") + "="
							+ URLEncoder.encode(idtohitjson, "UTF-8");
					data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
							+ URLEncoder.encode(pref.getString("userId",""), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postServiceCallerFacebook.execute(data);
			}else{
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		if (v.getId() == R.id.search_button) {
			 Intent intent = new Intent(this, Search.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	         startActivity(intent);
	         overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
		}
		// 49 is the play button's id. It opens PlayVideo with the video URL from the details
		// reply.
		if (v.getId() == 49) {
			if (isVideo) {
				Intent i = new Intent(ComicDetails.this, PlayVideo.class);
				i.putExtra("url", video);
				startActivity(i);
			}
		}
		// 50 is the volume's Buy, Get It or View button. Its tag is the is_volume_purchased
		// string, "0" when the volume is not owned and "1" when it is.
		if (v.getId() == 50) {
		    if (pref.getBoolean("isLoggedIn", false)) {
		    	String pricee;
				// Chooses the price to charge: the special price when it is set, is not "-1" and
				// differs from the regular price, otherwise the regular price.
				if (specialPrice != null && specialPrice != ""
						&& specialPrice != "null" && !specialPrice.isEmpty()
						&& !specialPrice.equalsIgnoreCase("-1")
						&& !specialPrice
								.equalsIgnoreCase(price)) {
					pricee = specialPrice;
				} else {
					pricee = price;
				}
		    	if (v.getTag().toString().equalsIgnoreCase("0")) {
		    		// A free volume skips Payment. comic_id_buy is emptied so the coin order
		    		// covers the whole volume rather than a comic picked earlier.
		    		if (pricee.equalsIgnoreCase("0")) {
		    			comic_id_buy="";
		    			 if (isOnline()) {
		 					new LongOperation2().execute("https://comicstore.example/frontend/webservice/order/addorder");
		 				}else{
		 					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
		 				}		    			
		    		} else {
		    			// Paid volume: Payment gets what it needs to show and charge the order,
		    			// with an empty comic_id and number_of_comics set to the pack size j. This
		    			// screen then finishes.
		    			Intent i = new Intent(ComicDetails.this, Payment.class);
			    		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    		i.putExtra("thumbnail", thumbnail);
			    		i.putExtra("name", name);
			    		if (specialPrice != null && specialPrice != ""
			    				&& specialPrice != "null" && !specialPrice.isEmpty()
			    				&& !specialPrice.equalsIgnoreCase("-1")
			    				&& !specialPrice
			    						.equalsIgnoreCase(price)) {
			    			i.putExtra("price", specialPrice);
			    		} else {
			    			i.putExtra("price", price);
			    		}
			    		i.putExtra("volumeOrComic", "volume");
			    		i.putExtra("publisher", pub_name);
			    		i.putExtra("language", language);
			    		i.putExtra("genre", genre);
			    		i.putExtra("number_of_comics", j);
			    		i.putExtra("id", idtohitjson);
			    		i.putExtra("comic_id","");
			    		i.putExtra("price_coin",numberOfCoinsVolume);
		                startActivity(i);
					    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
					    finish();
		    		}

				}else{
					// An owned volume opens MyCollection with this volume highlighted and no
					// single comic highlighted.
					Intent i = new Intent(ComicDetails.this,
							MyCollection.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("highlight", "" + highlightId);
					i.putExtra("highlightComicId","");
					startActivity(i);
				    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
				}
			}else{
				// When nobody is logged in, the yes/no dialog asks first; its login_yes button
				// opens the Login screen.
				initiateYesNoLogin("You need to be logged in to buy volume");
			}
		}
		// 51, 52 and 53 are the Details, Reviews and Related tab images. Each branch swaps the
		// three tab pictures and shows one of the three stacked layouts.
		if (v.getId() == 51) {
			reviewselected=false;
			detailselected.setImageDrawable(getResources().getDrawable(
					R.drawable.detailselected));
			reviewnotselected.setImageDrawable(getResources().getDrawable(
					R.drawable.reviewnotselected));
			relatednotselected.setImageDrawable(getResources().getDrawable(
					R.drawable.relatednotselected));
			detailLayout.setVisibility(LinearLayout.VISIBLE);
			reviewLayout.setVisibility(LinearLayout.GONE);
			relatedLayout.setVisibility(LinearLayout.GONE);
		}
		if (v.getId() == 52) {
			// The Reviews tab marks itself active for scroll paging and loads the rating summary
			// only the first time. The summary branch then sends the first reviews page itself.
			reviewselected=true;
			if (reviewnotcreated) {
				if (isOnline()) {
					detailOrRelated=2;
					postServiceCallerFacebook = new FacebookPostService(10);
					postServiceCallerFacebook
							.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
					CustomLoader.createLoader(ComicDetails.this);
					String dataPart3 = null;
					try {
						dataPart3 = URLEncoder.encode("volume_id", "UTF-8") + "="
								+ URLEncoder.encode(idtohitjson, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					postServiceCallerFacebook.execute(dataPart3);
				}else{
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_SHORT).show();
				}
			}
			detailselected.setImageDrawable(getResources().getDrawable(
					R.drawable.detailnotselected));
			reviewnotselected.setImageDrawable(getResources().getDrawable(
					R.drawable.reviewselected));
			relatednotselected.setImageDrawable(getResources().getDrawable(
					R.drawable.relatednotselected));
			detailLayout.setVisibility(LinearLayout.GONE);
			reviewLayout.setVisibility(LinearLayout.VISIBLE);
			relatedLayout.setVisibility(LinearLayout.GONE);
		}
		if (v.getId() == 53) {
			reviewselected=false;
			// Related loads only once. Its request carries the volume id and publisher_id, and
			// pub_id is already set because the tab images exist only after the details reply.
			if (relatednotcreated) {
				if (isOnline()) {
					detailOrRelated=1;
					postServiceCallerFacebook = new FacebookPostService(9);
					postServiceCallerFacebook
							.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
					CustomLoader.createLoader(ComicDetails.this);
					String dataPart2 = null;
					try {
						dataPart2 = URLEncoder.encode("id", "UTF-8") + "="
								+ URLEncoder.encode(idtohitjson, "UTF-8");
						dataPart2 += "&"
								+ URLEncoder.encode("publisher_id", "UTF-8") + "="
								+ URLEncoder.encode(pub_id, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					postServiceCallerFacebook.execute(dataPart2);
				}else{
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_SHORT).show();
				}
			}
			detailselected.setImageDrawable(getResources().getDrawable(
					R.drawable.detailnotselected));
			reviewnotselected.setImageDrawable(getResources().getDrawable(
					R.drawable.reviewnotselected));
			relatednotselected.setImageDrawable(getResources().getDrawable(
					R.drawable.relatedselected));
			detailLayout.setVisibility(LinearLayout.GONE);
			reviewLayout.setVisibility(LinearLayout.GONE);
			relatedLayout.setVisibility(LinearLayout.VISIBLE);
		}
		if (v.getId() == 54) {
			// 54 is shared by the description and its Read more line, so tapping either one
			// toggles the text between 4 lines and 900 lines.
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
		// OK in the message dialog. After a successful coin order it opens MyCollection and
		// finishes through the static context.
		if (v.getId()==R.id.okk) {
			dialog.dismiss();
		if (comic_purchased) {
					context.startActivity(intentt);
					((Activity) context).finish();
		}
		}
		// Related and similar covers carry ids 1000 + n + 1 for entry n of comicIdArray. For
		// example, id 1003 opens comicIdArray.get(2) in a new ComicDetails, and this screen
		// finishes.
		for (int i = 0; i < comicIdArray.size(); i++) {
			if (v.getId() == 1000 + i + 1) {
				Intent i1 = new Intent(ComicDetails.this, ComicDetails.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i1.putExtra("id", comicIdArray.get(i));
				startActivity(i1);
			    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
				finish();
			}
		}
		// Comic buttons carry ids 2000 + n + 1, so id 2001 is the first comic. Their tag is "0"
		// when not owned, "1" when owned but not marked read, or the Integer 2 when owned and
		// marked read.
		for (int i = 0; i < comicIdArrayid.size(); i++) {
			if (v.getId() == 2000 + i + 1) {
				if (pref.getBoolean("isLoggedIn", false)) {
					if (v.getTag().toString().equalsIgnoreCase("0")) {
						
			    		// A free comic is ordered for coins at once, with comic_id_buy set to that
			    		// comic's id.
			    		if (comicIdArrayPrice.get(i).equalsIgnoreCase("0")) {
			    			comic_id_buy=comicIdArrayid.get(i);
			    			 if (isOnline()) {
			 					new LongOperation2().execute("https://comicstore.example/frontend/webservice/order/addorder");
			 				}else{
			 					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			 				}		    			
			    		} else {
						// Paid comic: Payment gets this comic's price, coins and ids, with
						// number_of_comics 1 and volumeOrComic set to "comic".
						Intent iO = new Intent(ComicDetails.this, Payment.class);
						iO.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						iO.putExtra("thumbnail", comicIdArraythumbnail.get(i));
						iO.putExtra("name", comicIdArrayname.get(i));
						iO.putExtra("price", comicIdArrayPrice.get(i));
						iO.putExtra("volumeOrComic", "comic");
						iO.putExtra("publisher", pub_name);
						iO.putExtra("language", language);
						iO.putExtra("genre", comicIdArraygenre.get(i));
			    		iO.putExtra("number_of_comics", 1);
			    		iO.putExtra("id", idtohitjson);
			    		iO.putExtra("comic_id", comicIdArrayid.get(i));
			    		iO.putExtra("price_coin",comicIdArrayCoins.get(i));
						startActivity(iO);
					    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
					    finish();
			    		}
					} else if (v.getTag().toString().equalsIgnoreCase("1")) {
						// An owned comic opens MyCollection with both the volume and this comic
						// highlighted.
						Intent ii = new Intent(ComicDetails.this,
								MyCollection.class);
						ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ii.putExtra("highlight", "" + highlightId);
						ii.putExtra("highlightComicId", "" + comicIdArrayid.get(i));
						startActivity(ii);
					    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
					} else {
						// Tag 2, meaning the comic was already read, opens the reader with the
						// comic, volume, banner and names; result3 is passed empty.
						Intent i2 = new Intent(ComicDetails.this,
								FrameZoomTechnologyTest.class);
						i2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						i2.putExtra("comic__id", comicIdArrayid.get(i));
						i2.putExtra("Volume__id", idtohitjson);
						i2.putExtra("banner", banner);
						i2.putExtra("result3", "");
						i2.putExtra("pub_Name", pub_name);
						i2.putExtra("comic__name", comicIdArrayname.get(i));
						i2.putExtra("vol_name", name);
						startActivity(i2);
					    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
					}
				}else{
					initiateYesNoLogin("You need to be logged in to buy comic");
				}
			}
		}
		// Comic descriptions have ids 55 + i for each i below j, the comic count. The tapped view
		// itself is toggled between 4 and 200 lines.
		for (int i = 0; i < j; i++) {
			if (v.getId() == i + 55) {
				if (textComicexpanded) {
					((TextView) v).setMaxLines(4);
					textComicexpanded = false;
				} else {
					((TextView) v).setMaxLines(200);
					textComicexpanded = true;
				}
			}
		}
		// Preview images carry ids 3000 + m. The index m is passed as previewimagenumber, and the
		// URLs stay in the static previewImages array.
		if (gotopreview) {
			for (int i = 0; i < previewImages.length; i++) {
				if (v.getId() == 3000 + i) {
					Intent i1 = new Intent(ComicDetails.this,
							PrevieImages.class);
					i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i1.putExtra("previewimagenumber", i);
					startActivity(i1);
				    overridePendingTransition (R.anim.slide_in_up, R.anim.slide_out_up);
				}
			}
		}
		// 501 is the see-all arrow of the More by publisher strip; it lists that publisher's items
		// through pub_id.
		if (v.getId()==501) {
			Intent i = new Intent(ComicDetails.this,
					PublisherListing.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("pub_id", pub_id);
			startActivity(i);
		    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
		}
		// 502 is the see-all arrow of Similar Volumes. It is drawn only when more than 14 similar
		// volumes came back.
		if (v.getId()==502) {
			Intent i = new Intent(ComicDetails.this,
					RelatedSeeAll.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("vol_id", idtohitjson);
			i.putExtra("pub_id", pub_id);
			startActivity(i);
		    overridePendingTransition (R.anim.slide_in, R.anim.slide_out);
		}
		
		// Login dialog: yes opens Login, and both buttons close dialog2.
		if (v.getId()==R.id.login_yes) {
			Intent intent = new Intent(this, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			dialog2.dismiss();
		}
		
		if (v.getId()==R.id.login_no) {
			dialog2.dismiss();
		}
		
	}

	/**
	 * A new instance is built for every request, each with its own constructor argument, rather
	 * than reusing this one.
	 */
	private FacebookPostService postServiceCallerFacebook;
	/**
	 * Reply of the last coin order, written by LongOperation2. The callback's parameter of the
	 * same name hides this field inside that method.
	 */
	String result;

	@SuppressLint({ "NewApi", "RtlHardcoded" })
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		Log.d("mainPage", "result " + result);
		if (detailOrRelated==0) {
			CustomLoader.dismiss();
			try {
				// A null result counts as a network failure and only shows a toast. Malformed JSON
				// is caught at the end and leaves the page as far as it got.
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					// status_code is compared with the success string resource, and any other code
					// shows message in the OK dialog. getString throws for a missing key, which
					// stops the build at that point.
					String status_code = reader.getString("status_code");
					String message = reader.getString("message");
					String response = reader.getString("response");
					if (status_code.equalsIgnoreCase(getResources().getString(
							R.string.success))) {
						JSONObject json = new JSONObject(response);
						id = json.getString("id");
						name = json.getString("name");
						highlightId = id;
						// Logs a Volume Detail Event to Flurry with the volume name. It adds the
						// user id and profile name only when a user id is stored.
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("volume_name", "" + name);
						if (!pref.getString("userId", "").equalsIgnoreCase("")) {
							articleParams.put("user_id", "" + pref.getString("userId", ""));
							articleParams.put("user_name", "" + pref.getString("profileName", "-"));
						}
						FlurryAgent.logEvent("Volume Detail Event",
								articleParams);
						description = json.getString("description");
						banner = json.getString("banner");
						thumbnail = json.getString("thumbnail");
						price = json.getString("price");
						rating = json.getString("rating");
						is_volume_purchased = json
								.getString("is_volume_purchased");
						points = json.getString("points");
						publisher = json.getString("publisher");
						specialPrice = json.getString("special_price");
						tags = json.getString("tags");
						// publisher, tags, preview_images and children arrive as nested JSON
						// stored in strings, so each one is parsed a second time.
						JSONObject jsonobjpub = new JSONObject(publisher);
						pub_id = jsonobjpub.getString("id");
						pub_name = jsonobjpub.getString("name");
						JSONArray jsonArray12 = new JSONArray(tags);
						// The LinkedHashSet keeps tags in first-seen order and drops repeats.
						// Comic tags are added to the same set later in the comic loop.
						set = new LinkedHashSet<String>();
						for (int k = 0; k < jsonArray12.length(); k++) {
							String tag = jsonArray12.getString(k).trim();
							set.add(tag);
						}
						video = json.getString("video");
						// An empty string or the text "null" means the volume has no video.
						if (video.equalsIgnoreCase("")
								|| video.equalsIgnoreCase("null")) {
							isVideo = false;
							play_button.setVisibility(View.GONE);
						} else {
							isVideo = true;
							play_button.setVisibility(View.VISIBLE);
						}
						language = json.getString("language");
						genre = json.getString("genre");
						category = json.getString("category");
						children = json.getString("children");
						// The banner falls back to a bundled image when it is missing. Otherwise
						// Picasso loads it and resizes it to the banner area, for example 1080 x
						// 594.
						if (banner == null || banner.equalsIgnoreCase("null") || banner.equalsIgnoreCase("")) {
							banner1.setImageDrawable(getResources().getDrawable(R.drawable.no_image_banner));
						} else {
							Picasso.with(getApplicationContext())
									.load(banner)
									.placeholder(R.drawable.loading_banner)
									.error(R.drawable.no_image_banner)
									.resize(deviceWidth, (int) (deviceWidth * 0.55))
									.centerInside().into(banner1);
						}
						preview_images = json.getString("preview_images");
						JSONObject jsonobj = new JSONObject(preview_images);
						imagePath = jsonobj.getString("imagePath");
						String images = jsonobj.getString("images");
						JSONArray jsonArray1 = new JSONArray(images);
						// Each preview URL is imagePath plus a file name. gotopreview turns true
						// only when there is at least one image.
						previewImages = new String[jsonArray1.length()];
						for (int k = 0; k < jsonArray1.length(); k++) {
							String screenShots = imagePath
									+ jsonArray1.getString(k);
							previewImages[k] = screenShots;
							gotopreview = true;
						}

						// params4, params5 and several params objects below are shared by many
						// views. setLayoutParams keeps the object itself, so changing one later,
						// as the comic loop does with margins, changes every view that holds it.
						LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);

						actionBarHeading.setText(name);

						// Tab row a tenth of the screen tall, holding three equal-weight images
						// with ids 51, 52 and 53.
						LinearLayout detailReviewRelated = new LinearLayout(ComicDetails.this);
						detailReviewRelated.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								deviceHeight / 10);
						params1.setMargins(20, 10, 20, 10);
						detailReviewRelated.setLayoutParams(params1);
						mainPageLayout.addView(detailReviewRelated);
						detailselected = new ImageView(ComicDetails.this);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT);
						params2.weight = 0.33f;
						detailselected.setLayoutParams(params2);
						detailselected.setId(51);
						detailselected.setOnClickListener(this);
						detailselected.setImageDrawable(getResources()
								.getDrawable(R.drawable.detailselected));
						detailReviewRelated.addView(detailselected);
						reviewnotselected = new ImageView(ComicDetails.this);
						reviewnotselected.setLayoutParams(params2);
						reviewnotselected.setId(52);
						reviewnotselected.setOnClickListener(this);
						reviewnotselected.setImageDrawable(getResources()
								.getDrawable(R.drawable.reviewnotselected));
						detailReviewRelated.addView(reviewnotselected);
						relatednotselected = new ImageView(ComicDetails.this);
						relatednotselected.setLayoutParams(params2);
						relatednotselected.setId(53);
						relatednotselected.setOnClickListener(this);
						relatednotselected.setImageDrawable(getResources()
								.getDrawable(R.drawable.relatednotselected));
						detailReviewRelated.addView(relatednotselected);
						// The three tab bodies are stacked in one RelativeLayout and only their
						// visibility changes, so each keeps its content while hidden.
						RelativeLayout blocks = new RelativeLayout(ComicDetails.this);
						LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						blocks.setLayoutParams(params3);
						mainPageLayout.addView(blocks);
						detailLayout = new LinearLayout(ComicDetails.this);
						detailLayout.setLayoutParams(params3);
						detailLayout.setOrientation(LinearLayout.VERTICAL);
						blocks.addView(detailLayout);
						reviewLayout = new LinearLayout(ComicDetails.this);
						reviewLayout.setLayoutParams(params3);
						reviewLayout.setOrientation(LinearLayout.VERTICAL);
						blocks.addView(reviewLayout);
						relatedLayout = new LinearLayout(ComicDetails.this);
						relatedLayout.setLayoutParams(params3);
						relatedLayout.setOrientation(LinearLayout.VERTICAL);
						blocks.addView(relatedLayout);
						detailLayout.setVisibility(LinearLayout.VISIBLE);
						reviewLayout.setVisibility(LinearLayout.GONE);
						relatedLayout.setVisibility(LinearLayout.GONE);

						MyTextView informationTitle = new MyTextView(
								ComicDetails.this);
						LinearLayout.LayoutParams params28 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params28.setMargins(20, 0, 0, 10);
						informationTitle.setLayoutParams(params28);
						informationTitle.setText("Volume Information");
						informationTitle.setTextColor(getResources().getColor(
								R.color.black));
						informationTitle.setTypeface(null, Typeface.BOLD);
						detailLayout.addView(informationTitle);

						// Volume row split as cover and button (0.3), headings (0.3) and values
						// (0.4). Its height is the cover height plus a seventeenth of the screen:
						// 324.03 * 1.25 = 405.04, plus 1920 / 17 = 112, gives 517 px.
						LinearLayout informationBlock = new LinearLayout(
								ComicDetails.this);
						informationBlock
								.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(int) (((deviceWidth / 3.333) * 1.25) + (deviceHeight / 17)));
						params6.setMargins(20, 10, 20, 10);
						informationBlock.setLayoutParams(params6);
						detailLayout.addView(informationBlock);
						LinearLayout imageDownloadBlock = new LinearLayout(
								ComicDetails.this);
						imageDownloadBlock.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
								0, (int) (((deviceWidth / 3.333) * 1.25)
										+ (deviceHeight / 17)));
						params7.weight = 0.3f;
						imageDownloadBlock.setLayoutParams(params7);
						informationBlock.addView(imageDownloadBlock);
						LinearLayout imageDownloadBlock1 = new LinearLayout(
								ComicDetails.this);
						imageDownloadBlock1
								.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
								0, (int) (((deviceWidth / 3.333) * 1.25)
										+ (deviceHeight / 17)));
						params8.weight = 0.3f;
						imageDownloadBlock1.setLayoutParams(params8);
						informationBlock.addView(imageDownloadBlock1);
						LinearLayout imageDownloadBlock2 = new LinearLayout(
								ComicDetails.this);
						imageDownloadBlock2
								.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
								0, (int) (((deviceWidth / 3.333) * 1.25)
										+ (deviceHeight / 17)));
						params9.weight = 0.4f;
						imageDownloadBlock2.setLayoutParams(params9);
						informationBlock.addView(imageDownloadBlock2);
						// The cover is width / 3.333 wide and 1.25 times that tall, about 324 x
						// 405 at width 1080.
						ImageView infoImage = new ImageView(ComicDetails.this);
						LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(int) ((deviceWidth / 3.333) * 1.25));
						infoImage.setPadding(5, 5, 5, 5);
						infoImage.setLayoutParams(params10);
						if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
							infoImage.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
						} else {
							Picasso.with(getApplicationContext())
									.load(thumbnail)
									.placeholder(R.drawable.loading_thumbnail)
									.error(R.drawable.no_image_thumbnail)
									.resize((int) (deviceWidth / 3.333),
											(int) ((deviceWidth / 3.333) * 1.25))
									.centerInside().into(infoImage);
						}
						imageDownloadBlock.addView(infoImage);
						// The Buy/View button has id 50. Its tag is the is_volume_purchased
						// string, which onClick reads.
						TextView getIt = new TextView(ComicDetails.this);
						LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						getIt.setLayoutParams(params11);
						getIt.setId(50);
						getIt.setOnClickListener(this);
						getIt.setTextColor(getResources()
								.getColor(R.color.white));
						getIt.setGravity(Gravity.CENTER);
						// setBackground exists from API 16 (JELLY_BEAN) onward, so older versions
						// use setBackgroundDrawable instead.
						int sdk = android.os.Build.VERSION.SDK_INT;
						if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							getIt.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.buy_button2));
						} else {
							getIt.setBackground(getResources().getDrawable(
									R.drawable.buy_button2));
						}
						imageDownloadBlock.addView(getIt);
						if (is_volume_purchased.equalsIgnoreCase("1")) {
							getIt.setText("View");
							getIt.setTag(is_volume_purchased);
						} else {
							getIt.setText("Buy");
							getIt.setTag(is_volume_purchased);
						}
						MyTextView languageHeading = new MyTextView(
								ComicDetails.this);
						// Each heading and value gets weight 0.1 of its column's height, so labels
						// and values line up row by row; the spacers below take 0.2.
						LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params12.weight = 0.1f;
						params12.setMargins(0, 0, 10, 0);
						languageHeading.setLayoutParams(params12);
						params12.gravity = Gravity.RIGHT;
						languageHeading.setText("Language");
						languageHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						imageDownloadBlock1.addView(languageHeading);
						MyTextView categoryHeading = new MyTextView(
								ComicDetails.this);
						categoryHeading.setLayoutParams(params12);
						categoryHeading.setText("Category");
						categoryHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						imageDownloadBlock1.addView(categoryHeading);
						MyTextView publisherHeading = new MyTextView(
								ComicDetails.this);
						publisherHeading.setLayoutParams(params12);
						publisherHeading.setText("Publisher");
						publisherHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						imageDownloadBlock1.addView(publisherHeading);
						MyTextView ratingHeading = new MyTextView(
								ComicDetails.this);
						ratingHeading.setLayoutParams(params12);
						ratingHeading.setGravity(Gravity.CENTER_VERTICAL);
						ratingHeading.setText("Rating");
						ratingHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						imageDownloadBlock1.addView(ratingHeading);
						MyTextView priceHeading = new MyTextView(
								ComicDetails.this);
						priceHeading.setLayoutParams(params12);
						priceHeading.setText("Vol Price");
						priceHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						imageDownloadBlock1.addView(priceHeading);

						// Empty heading that lines up with the "(Pack of N comic)" value in the
						// next column.
						MyTextView sizeHeading = new MyTextView(
								ComicDetails.this);
						sizeHeading.setLayoutParams(params12);
						sizeHeading.setText("");
						sizeHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						imageDownloadBlock1.addView(sizeHeading);
						// The Cash Back heading and its points value are added but kept hidden.
						MyTextView pointsHeading = new MyTextView(
								ComicDetails.this);
						pointsHeading.setLayoutParams(params12);
						pointsHeading.setText("Cash Back");
						pointsHeading
								.setTextColor(getResources().getColor(
										R.color.volume_detail_subheading));
						pointsHeading.setVisibility(View.GONE);
						imageDownloadBlock1.addView(pointsHeading);
						View line11 = new View(getApplicationContext());
						LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params14.weight = 0.2f;
						line11.setLayoutParams(params14);
						imageDownloadBlock1.addView(line11);
						MyTextView languageText = new MyTextView(
								ComicDetails.this);
						LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, 0);
						params13.setMargins(10, 0, 0, 0);
						params13.weight = 0.1f;
						params13.gravity = Gravity.LEFT;
						languageText.setLayoutParams(params13);
						languageText.setText(language);
						languageText.setTextColor(getResources().getColor(
								R.color.black));
						// children is the list of comics in this volume. Its length j is also the
						// pack size shown below.
						JSONArray jsonArr1 = new JSONArray(children);
						j = jsonArr1.length();
						imageDownloadBlock2.addView(languageText);
						MyTextView categoryText = new MyTextView(
								ComicDetails.this);
						categoryText.setLayoutParams(params13);
						categoryText.setText(category);
						categoryText.setTextColor(getResources().getColor(
								R.color.black));
						imageDownloadBlock2.addView(categoryText);
						MyTextView publisherText = new MyTextView(
								ComicDetails.this);
						publisherText.setLayoutParams(params13);
						publisherText.setText(pub_name);
						publisherText.setTextColor(getResources().getColor(
								R.color.black));
						imageDownloadBlock2.addView(publisherText);
						ImageView ratingText = new ImageView(ComicDetails.this);
						LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
								deviceWidth / 4, 0);
						params17.setMargins(10, 0, 0, 0);
						params17.weight = 0.1f;
						params17.gravity = Gravity.LEFT;
						languageText.setLayoutParams(params17);
						ratingText.setLayoutParams(params17);
						// The rating image index is (int)(2 * rating), so 3.5 shows rate7. A
						// missing rating shows rate0.
						if (rating != null && rating != ""
								&& rating != "null" && !rating.isEmpty()
								&& !rating.equalsIgnoreCase("null")) {
							float ratingValue = Float.parseFloat(rating);
							int ratingNumber = (int) ((10 * ratingValue) / 5);
							ratingText.setImageDrawable(getResources()
									.getDrawable(ratingBarImages1[ratingNumber]));
						} else {
							ratingText.setImageDrawable(getResources()
									.getDrawable(ratingBarImages1[0]));
						}
						imageDownloadBlock2.addView(ratingText);
						MyTextView priceText = new MyTextView(ComicDetails.this);
						priceText.setLayoutParams(params13);
						// The special price wins when it is set, is not "-1" and differs from
						// price. Coins are four per unit of price, truncated, so "12.5" gives 50.
						// Where inIndia() holds, the rupee price is shown as well.
						if (specialPrice != null && specialPrice != ""
								&& specialPrice != "null"
								&& !specialPrice.isEmpty()
								&& !specialPrice.equalsIgnoreCase("-1")
								&& !specialPrice.equalsIgnoreCase(price)) {
							coinsFromPrice=specialPrice;
							Integer numberOfCoins=(int)(Float.parseFloat(coinsFromPrice)*4);
							if (inIndia()) {
								priceText.setText("Rs " + specialPrice+" / "+numberOfCoins+" coins");
							} else {
								priceText.setText(numberOfCoins+" coins");
							}
						} else {
							coinsFromPrice=price;
							Integer numberOfCoins=(int)(Float.parseFloat(coinsFromPrice)*4);
							if (inIndia()) {
								priceText.setText("Rs " + price+" / "+numberOfCoins+" coins");
							} else {
								priceText.setText(numberOfCoins+" coins");
							}
						}
						// A price of exactly "0" relabels an unowned volume's button Get It, which
						// onClick turns into an immediate coin order.
						if (coinsFromPrice.equalsIgnoreCase("0")) {
							if (is_volume_purchased.equalsIgnoreCase("1")) {
								getIt.setText("View");
								getIt.setTag(is_volume_purchased);
							}else{
								getIt.setText("Get It");
								getIt.setTag(is_volume_purchased);
							}
						}  
						priceText.setTextColor(getResources().getColor(
								R.color.black));
						imageDownloadBlock2.addView(priceText);

						MyTextView sizeText = new MyTextView(ComicDetails.this);
						sizeText.setLayoutParams(params13);
						// numberOfCoinsVolume is passed to Payment as the price_coin extra.
						Integer numberOfCoins=(int)(Float.parseFloat(coinsFromPrice)*4);
						numberOfCoinsVolume=numberOfCoins.toString();
						sizeText.setText("(Pack of " + j + " comic)");
						sizeText.setTextColor(getResources().getColor(
								R.color.pack_of_comics));
						imageDownloadBlock2.addView(sizeText);
						MyTextView pointsText = new MyTextView(
								ComicDetails.this);
						pointsText.setLayoutParams(params13);
						pointsText.setText(points + " coins");
						pointsText.setTextColor(Color.parseColor("#000000"));
						pointsText.setTextSize(14);
						pointsText.setVisibility(View.GONE);
						imageDownloadBlock2.addView(pointsText);

						View line12 = new View(getApplicationContext());
						line12.setLayoutParams(params14);
						imageDownloadBlock2.addView(line12);

						MyTextView descriptionTitle = new MyTextView(
								ComicDetails.this);
						params4.setMargins(20, 20, 20, 0);
						descriptionTitle.setLayoutParams(params4);
						descriptionTitle.setText("Description");
						descriptionTitle.setTextColor(getResources().getColor(
								R.color.black));
						descriptionTitle.setTypeface(null, Typeface.BOLD);
						detailLayout.addView(descriptionTitle);

						// The description starts at 4 lines. Because the text and Read more both
						// use id 54, either one toggles it.
						descriptionText = new TextView(ComicDetails.this);
						descriptionText.setLayoutParams(params4);
						descriptionText.setMaxLines(4);
						descriptionText.setId(54);
						descriptionText.setOnClickListener(this);
						descriptionText.setText(description);
						descriptionText.setTextColor(getResources().getColor(
								R.color.volume_detail_desc_text));
						detailLayout.addView(descriptionText);

						readMore = new TextView(ComicDetails.this);
						LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params19.setMargins(0, 10, 0, 10);
						readMore.setLayoutParams(params19);
						readMore.setOnClickListener(this);
						readMore.setText("Read more");
						readMore.setId(54);
						readMore.setTextColor(getResources().getColor(
								R.color.pack_of_comics));
						readMore.setGravity(Gravity.CENTER);
						detailLayout.addView(readMore);

						MyTextView previewImagesText = new MyTextView(
								ComicDetails.this);
						previewImagesText.setLayoutParams(params4);
						previewImagesText.setText("Preview Images");
						previewImagesText.setTextColor(getResources().getColor(
								R.color.black));
						previewImagesText.setTypeface(null, Typeface.BOLD);
						detailLayout.addView(previewImagesText);
						LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout.LayoutParams params26 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params26.setMargins(0, 20, 0, 0);

						// Preview strip: a horizontal scroll of half-width images, 1.77 times as
						// tall, 540 x 955 at width 1080. The last image also gets a right margin.
						HorizontalScrollView hsView = new HorizontalScrollView(
								getApplicationContext());
						hsView.setLayoutParams(params26);
						detailLayout.addView(hsView);

						hsView.setHorizontalScrollBarEnabled(false);

						LinearLayout horizontalLayout = new LinearLayout(
								getApplicationContext());
						horizontalLayout.setLayoutParams(params20);
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
						hsView.addView(horizontalLayout);

						for (int m = 0; m < previewImages.length; m++) {
							ImageView previewImage = new ImageView(
									getApplicationContext());
							final LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
									deviceWidth / 2, (int) ((deviceWidth / 2) * (1.77)));
							paramsVerticalLayout.setMargins(20, 10, 0, 10);
							if (m == (previewImages.length - 1)) {
								paramsVerticalLayout.setMargins(20, 10, 20, 10);
							}
							previewImage.setBackgroundColor(getResources()
									.getColor(R.color.line_color));
							previewImage.setPadding(1, 1, 1, 1);
							previewImage.setId(3000 + m);
							previewImage.setOnClickListener(ComicDetails.this);
							previewImage.setLayoutParams(paramsVerticalLayout);
							Picasso.with(getApplicationContext())
									.load(previewImages[m])
									.placeholder(R.drawable.loading_screenshot)
									.error(R.drawable.no_image_screenshot)
									.resize(deviceWidth / 2,
											(int) ((deviceWidth / 2) * (1.77)))
									.centerInside().into(previewImage);
							horizontalLayout.addView(previewImage);
						}

						View line3 = new View(getApplicationContext());
						params5.setMargins(20, 10, 20, 0);
						line3.setLayoutParams(params5);
						line3.setBackgroundColor(getResources().getColor(
								R.color.line_color));
						detailLayout.addView(line3);
						// The Comic Information title appears only when the volume has comics.
						if (jsonArr1.length() != 0) {
							MyTextView informationComicTitle = new MyTextView(
									ComicDetails.this);
							LinearLayout.LayoutParams params27 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params27.setMargins(20, 0, 0, 10);
							informationComicTitle.setLayoutParams(params27);
							informationComicTitle.setText("Comic Information");
							informationComicTitle.setTextColor(getResources()
									.getColor(R.color.black));
							informationComicTitle.setTypeface(null,
									Typeface.BOLD);
							detailLayout.addView(informationComicTitle);
						}
						// One block per comic. Ids, names, thumbnails, points and genres are added
						// here, and prices and coins further down, so each list ends with one
						// entry per comic at the same index.
						for (int i = 0; i < jsonArr1.length(); i++) {

							JSONObject j1 = jsonArr1.getJSONObject(i);
							String id1 = j1.getString("id");
							String name1 = j1.getString("name");
							String description1 = j1.getString("description");
							String image1 = j1.getString("image");
							String rating1 = j1.getString("rating");
							String points1 = j1.getString("points");
							String price1 = j1.getString("price");
							String no_of_pages = j1.getString("no_of_pages");
							String comic_genre = j1.getString("genre");
							String tags = j1.getString("tags");
			                JSONArray jsonArray131 = new JSONArray(tags);
			                // Comic tags join the volume's set, which keeps the first occurrence
			                // of each tag.
			                for (int k = 0; k < jsonArray131.length(); k++) {
			                    String tag = jsonArray131.getString(k).trim();
			                    set.add(tag);
			                }
							String is_comic_purchased = j1
									.getString("is_comic_purchased");
							String special_price1 = j1
									.getString("special_price");
							comicIdArrayid.add(id1);
							comicIdArrayname.add(name1);
							comicIdArraythumbnail.add(image1);
							comicIdArraypoints.add(points1);
							comicIdArraygenre.add(comic_genre);
							LinearLayout informationBlock1 = new LinearLayout(
									ComicDetails.this);
							informationBlock1
									.setOrientation(LinearLayout.HORIZONTAL);
							// params6 and params7 are the objects already used by the volume row,
							// reused here.
							params6.setMargins(20, 10, 20, 10);
							informationBlock1.setLayoutParams(params6);
							detailLayout.addView(informationBlock1);
							LinearLayout imageDownloadBlock3 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock3
									.setOrientation(LinearLayout.VERTICAL);
							params7.weight = 0.3f;
							imageDownloadBlock3.setLayoutParams(params7);
							informationBlock1.addView(imageDownloadBlock3);
							LinearLayout imageDownloadBlock6 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock6
									.setOrientation(LinearLayout.VERTICAL);
							// Right part, 0.7 wide: the name on top (0.25), then headings and
							// values side by side (0.75).
							LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(
									0, (int) (((deviceWidth / 3.333) * 1.25)
											+ (deviceHeight / 17)));
							params21.weight = 0.7f;
							imageDownloadBlock6.setLayoutParams(params21);
							informationBlock1.addView(imageDownloadBlock6);
							LinearLayout imageDownloadBlock7 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock7
									.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 0);
							params22.weight = 0.25f;
							imageDownloadBlock7.setLayoutParams(params22);
							imageDownloadBlock6.addView(imageDownloadBlock7);
							MyTextView comicName = new MyTextView(
									ComicDetails.this);
							LinearLayout.LayoutParams params25 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							params25.gravity = Gravity.CENTER;
							comicName.setLayoutParams(params25);
							comicName.setGravity(Gravity.CENTER);
							comicName.setText("" + name1);
							comicName.setTextColor(getResources().getColor(
									R.color.black));
							comicName.setTypeface(null, Typeface.BOLD);
							imageDownloadBlock7.addView(comicName);
							LinearLayout imageDownloadBlock8 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock8
									.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams params23 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 0);
							params23.weight = 0.75f;
							imageDownloadBlock8.setLayoutParams(params23);
							imageDownloadBlock6.addView(imageDownloadBlock8);
							LinearLayout imageDownloadBlock4 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock4
									.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params24 = new LinearLayout.LayoutParams(
									0, LinearLayout.LayoutParams.MATCH_PARENT);
							params24.weight = 0.5f;
							imageDownloadBlock4.setLayoutParams(params24);
							imageDownloadBlock8.addView(imageDownloadBlock4);
							LinearLayout imageDownloadBlock5 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock5
									.setOrientation(LinearLayout.VERTICAL);
							imageDownloadBlock5.setLayoutParams(params24);
							imageDownloadBlock8.addView(imageDownloadBlock5);
							ImageView infoImage1 = new ImageView(ComicDetails.this);
							infoImage1.setPadding(5, 5, 5, 5);
							infoImage1.setLayoutParams(params10);
							if (image1 == null || image1.equalsIgnoreCase("null") || image1.equalsIgnoreCase("")) {
								infoImage1.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								Picasso.with(getApplicationContext())
										.load(image1)
										.placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.333),
												(int) ((deviceWidth / 3.333) * 1.25))
										.centerInside().into(infoImage1);
							}
							imageDownloadBlock3.addView(infoImage1);
							TextView getIt1 = new TextView(ComicDetails.this);
							getIt1.setLayoutParams(params11);
							// The id is set after this comic was added, so the first comic gets
							// 2001 and onClick maps 2001 back to index 0.
							getIt1.setId(comicIdArrayid.size() + 2000);
							getIt1.setOnClickListener(ComicDetails.this);
							getIt1.setTextColor(getResources().getColor(
									R.color.white));
							getIt1.setGravity(Gravity.CENTER);
							if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
								getIt1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.buy_button2));
							} else {
								getIt1.setBackground(getResources().getDrawable(
										R.drawable.buy_button2));
							}
							imageDownloadBlock3.addView(getIt1);
							// Label and tag: owned and flagged read under the key made of the
							// comic id followed by the volume id gives Read with tag 2; owned
							// gives View with tag "1"; not owned gives Buy with tag "0".
							if (is_comic_purchased.equalsIgnoreCase("1")) {
								if (pref.getBoolean(""+id1+""+idtohitjson, false)) {
									getIt1.setText("Read");
									getIt1.setTag(2);
								}else{
									getIt1.setText("View");
									getIt1.setTag(is_comic_purchased);
								}
							} else {
								getIt1.setText("Buy");
								getIt1.setTag(is_comic_purchased);
							}
							MyTextView nameHeading1 = new MyTextView(
									ComicDetails.this);

							params12.weight = 0.1f;
							nameHeading1.setLayoutParams(params12);
							params12.gravity = Gravity.RIGHT;
							nameHeading1.setText("Name");
							nameHeading1.setTextColor(getResources()
									.getColor(R.color.volume_detail_subheading));
							MyTextView categoryHeading1 = new MyTextView(
									ComicDetails.this);
							categoryHeading1.setLayoutParams(params12);
							categoryHeading1.setText("Category");
							categoryHeading1.setTextColor(getResources()
									.getColor(R.color.volume_detail_subheading));
							MyTextView genreHeading1 = new MyTextView(
									ComicDetails.this);
							genreHeading1.setLayoutParams(params12);
							genreHeading1.setText("Genre");
							genreHeading1.setTextColor(getResources()
									.getColor(R.color.volume_detail_subheading));
							imageDownloadBlock4.addView(genreHeading1);
							MyTextView ratingHeading1 = new MyTextView(
									ComicDetails.this);
							ratingHeading1.setLayoutParams(params12);
							ratingHeading1.setText("Rating");
							ratingHeading1.setTextColor(getResources()
									.getColor(R.color.volume_detail_subheading));
							imageDownloadBlock4.addView(ratingHeading1);
							MyTextView priceHeading1 = new MyTextView(
									ComicDetails.this);
							priceHeading1.setLayoutParams(params12);
							priceHeading1.setText("Comic Price");
							priceHeading1.setTextColor(getResources().getColor(
									R.color.volume_detail_subheading));
							// The comic price row shows only where inIndia() holds, while coins
							// always show.
							if (inIndia()) {
								imageDownloadBlock4.addView(priceHeading1);
							}
							MyTextView coinsHeading1 = new MyTextView(
									ComicDetails.this);
							coinsHeading1.setLayoutParams(params12);
							coinsHeading1.setText("Coins");
							coinsHeading1
									.setTextColor(getResources().getColor(
											R.color.volume_detail_subheading));
							imageDownloadBlock4.addView(coinsHeading1);
							MyTextView pagesHeading1 = new MyTextView(
									ComicDetails.this);
							pagesHeading1.setLayoutParams(params12);
							pagesHeading1.setText("No. of pages");
							pagesHeading1
									.setTextColor(getResources().getColor(
											R.color.volume_detail_subheading));
							imageDownloadBlock4.addView(pagesHeading1);

							// An empty spacer evens out the heading column with the value column.
							View empty = new View(ComicDetails.this);
							empty.setLayoutParams(params13);
							imageDownloadBlock4.addView(empty);

							MyTextView nameText1 = new MyTextView(
									ComicDetails.this);
							params13.setMargins(10, 0, 0, 0);
							params13.weight = 0.1f;
							params13.gravity = Gravity.LEFT;
							nameText1.setLayoutParams(params13);
							nameText1.setText(name1);
							nameText1.setTextColor(getResources().getColor(
									R.color.black));

							MyTextView categoryText1 = new MyTextView(
									ComicDetails.this);
							categoryText1.setLayoutParams(params13);
							categoryText1.setText(category);
							categoryText1.setTextColor(getResources().getColor(
									R.color.black));
							MyTextView genreText1 = new MyTextView(
									ComicDetails.this);
							genreText1.setLayoutParams(params13);
							genreText1.setText(comic_genre);
							genreText1.setTextColor(getResources().getColor(
									R.color.black));
							imageDownloadBlock5.addView(genreText1);
							ImageView ratingText1 = new ImageView(ComicDetails.this);
							ratingText1.setLayoutParams(params17);
							if (rating1 != null && rating1 != ""
									&& rating1 != "null" && !rating1.isEmpty()
									&& !rating1.equalsIgnoreCase("null")) {
								float ratingValue = Float.parseFloat(rating1);
								int ratingNumber = (int) ((10 * ratingValue) / 5);
								ratingText1.setImageDrawable(getResources()
										.getDrawable(
												ratingBarImages1[ratingNumber]));
							} else {
								ratingText1.setImageDrawable(getResources()
										.getDrawable(ratingBarImages1[0]));
							}
							imageDownloadBlock5.addView(ratingText1);
							MyTextView priceText1 = new MyTextView(
									ComicDetails.this);
							priceText1.setLayoutParams(params13);
							// A comic's special price is used whenever it is set and not "-1",
							// even when it equals price; otherwise price is used.
							if (special_price1 != null && special_price1 != ""
									&& special_price1 != "null"
									&& !special_price1.isEmpty()
									&& !special_price1.equalsIgnoreCase("-1")) {
								priceText1.setText("Rs. " + special_price1
										+ "/-");
								coinsFromPrice2=special_price1;
							} else {
								priceText1.setText("Rs. " + price1 + "/-");
								coinsFromPrice2=price1;
							}
							// A free comic reads Get It unless it is owned, in which case the Read
							// or View choice above is kept.
							if (coinsFromPrice2.equalsIgnoreCase("0")) {
								if (is_comic_purchased.equalsIgnoreCase("1")) {
									if (pref.getBoolean(""+id1+""+idtohitjson, false)) {
										getIt1.setText("Read");
										getIt1.setTag(2);
									}else{
										getIt1.setText("View");
										getIt1.setTag(is_comic_purchased);
									}
								}else{
									getIt1.setText("Get It");
									getIt1.setTag(is_comic_purchased);
								}
							}  

							priceText1.setTextColor(getResources().getColor(
									R.color.black));
							if (inIndia()) {
								imageDownloadBlock5.addView(priceText1);
							}

							MyTextView coinsText1 = new MyTextView(
									ComicDetails.this);
							coinsText1.setLayoutParams(params13);
							// Coins are four per unit of price, so "5" gives 20. The price and
							// coins are recorded for onClick at this comic's index.
							Integer numberOfCoins3=(int)(Float.parseFloat(coinsFromPrice2)*4);
							numberOfCoinsVolume1=numberOfCoins3.toString();
							comicIdArrayPrice.add(coinsFromPrice2);
							comicIdArrayCoins.add(numberOfCoinsVolume1);
							coinsText1.setText(numberOfCoins3+" coins");
							coinsText1.setTextColor(getResources().getColor(
									R.color.black));
							imageDownloadBlock5.addView(coinsText1);
							MyTextView pagesText1 = new MyTextView(
									ComicDetails.this);
							pagesText1.setLayoutParams(params13);
							pagesText1.setText(no_of_pages);
							pagesText1.setTextColor(getResources().getColor(
									R.color.black));
							imageDownloadBlock5.addView(pagesText1);

							View empty1 = new View(ComicDetails.this);
							empty1.setLayoutParams(params13);
							imageDownloadBlock5.addView(empty1);

							// Comic description shown in 4 lines with a trailing ellipsis; id 55 +
							// i lets onClick toggle it.
							TextView descriptionText1 = new TextView(
									ComicDetails.this);
							descriptionText1.setLayoutParams(params4);
							descriptionText1.setMaxLines(4);
							descriptionText1
									.setEllipsize(TextUtils.TruncateAt.END);
							descriptionText1.setId(i + 55);
							descriptionText1.setOnClickListener(ComicDetails.this);
							descriptionText1.setText(description1);
							descriptionText1.setTextColor(getResources()
									.getColor(R.color.volume_detail_desc_text));
							detailLayout.addView(descriptionText1);
							View line2 = new View(getApplicationContext());
							// Setting params5's margins again changes every divider that holds it,
							// line3 included.
							params5.setMargins(20, 30, 20, 20);
							line2.setLayoutParams(params5);
							line2.setBackgroundColor(getResources().getColor(
									R.color.line_color));
							detailLayout.addView(line2);
						}
						
					    // Tags are copied into a list, the empty tag removed, and the rest passed
					    // to TagGroup as an array. With none left, no Meta Tags section is drawn.
					    ArrayList<String> uniqueList = new ArrayList<String>(set);
					    uniqueList.remove("");
					    String tagGroupArray[] = new String[uniqueList.size()];
		                String[] stockArr = uniqueList.toArray(tagGroupArray);
		                if (stockArr.length>0) {
		                	MyTextView informationComicTitle = new MyTextView(
									ComicDetails.this);
							LinearLayout.LayoutParams params27 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params27.setMargins(20, 0, 0, 20);
							informationComicTitle.setLayoutParams(params27);
							informationComicTitle.setText("Meta Tags");
							informationComicTitle.setTextColor(getResources()
									.getColor(R.color.black));
							informationComicTitle.setTypeface(null,
									Typeface.BOLD);
							detailLayout.addView(informationComicTitle);
							final TagGroup  mTagGroup = new TagGroup(ComicDetails.this, null, R.style.TagGroup);
							mTagGroup.setTags(stockArr);
							LinearLayout.LayoutParams tagparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							tagparam.setMargins(20, 0, 20, 30);
							mTagGroup.setLayoutParams(tagparam);
							mTagGroup.setOnTagClickListener(mTagClickListener);
							detailLayout.addView(mTagGroup);
				        }
					} else {

						// A non-success status shows the server's message in the OK dialog.
						initiatePopupWindow(message);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		else if (detailOrRelated==1) {
			 // Related reply: response is an array of groups, each with a children array of
			 // volumes. Each non-empty group gets a "More by" publisher header, the see-all arrow
			 // 501 and a horizontal strip.
			 CustomLoader.dismiss();
				try {
					if (result != null) {
						JSONObject reader = new JSONObject(result);
						String status_code = reader.getString("status_code");
						String message = reader.getString("message");
						String response = reader.getString("response");
						if (status_code.equalsIgnoreCase(getResources().getString(
								R.string.success))) {

							JSONArray jsonArr1 = new JSONArray(response);
							for (int j = 0; j < jsonArr1.length(); j++) {
								JSONObject jsonObjectPackageData1 = jsonArr1
										.getJSONObject(j);
								String children = jsonObjectPackageData1
										.getString("children");
								JSONArray jsonArr2 = new JSONArray(children);

								LinearLayout horizontalLayout = null;
								// An empty group gets no header and horizontalLayout stays null,
								// which is harmless because its inner loop then does not run.
								if (jsonArr2.length() > 0) {
									RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
									LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									MyTextView heading = new MyTextView(
											getApplicationContext());
									heading.setTextColor(getResources().getColor(
											R.color.black));
									heading.setTypeface(null, Typeface.BOLD);
									RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									params2.setMargins(10, 20, 10, 10);
									heading.setLayoutParams(params2);
									heading.setText("More by " + pub_name);
									ImageView seeAllArrow = new ImageView(getApplicationContext());
									RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(deviceWidth/6, (int)(deviceWidth/6*0.236));
									params5.setMargins(0, 0, 20, 0);
									params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
									params5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
									seeAllArrow.setLayoutParams(params5);
									seeAllArrow.setOnClickListener(this);
									seeAllArrow.setImageDrawable(getResources().getDrawable(R.drawable.see_all));
									seeAllArrow.setId(501);
									titleHead.setLayoutParams(params1);
									titleHead.addView(heading);
									titleHead.addView(seeAllArrow);
									relatedLayout.addView(titleHead);
									HorizontalScrollView hsView = new HorizontalScrollView(
											getApplicationContext());
									hsView.setLayoutParams(params1);
									relatedLayout.addView(hsView);
									horizontalLayout = new LinearLayout(
											getApplicationContext());
									horizontalLayout.setLayoutParams(params1);
									horizontalLayout
											.setOrientation(LinearLayout.HORIZONTAL);
									hsView.addView(horizontalLayout);
									hsView.setHorizontalScrollBarEnabled(false);
								}
								for (int i = 0; i < jsonArr2.length(); i++) {
									JSONObject j1 = jsonArr2.getJSONObject(i);
									String id = j1.getString("id");
									// The volume id is nested: id is an object whose $id field
									// holds the value.
									JSONObject jsonobj = new JSONObject(id);
									String $id = jsonobj.getString("$id");
									String thumbnail = j1.getString("thumbnail");
									String name = j1.getString("name");
									String price = j1.getString("price");
									String special_price = j1
											.getString("special_price");
									String genre = j1.getString("genre");
									// The id is added before the cover's id is set, so the first
									// cover gets 1001.
									comicIdArray.add($id);
									LinearLayout verticalLayout = new LinearLayout(
											getApplicationContext());
									LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
											(int) (deviceWidth / 3.3),
											LinearLayout.LayoutParams.WRAP_CONTENT);
									paramsVerticalLayout.setMargins(12, 10, 0, 0);
									if (i == (jsonArr2.length() - 1)) {
										paramsVerticalLayout.setMargins(12, 10, 10, 0);
									}
									verticalLayout.setLayoutParams(paramsVerticalLayout);
									verticalLayout
											.setOrientation(LinearLayout.VERTICAL);
									horizontalLayout.addView(verticalLayout);
									ImageView comicCover = new ImageView(
											getApplicationContext());
									// Covers are width / 3.3 wide and 1.25 times as tall, about
									// 327 x 409 at width 1080.
									LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
											(int) (deviceWidth / 3.3),
											(int) (deviceWidth / 3.3 * 1.25));
									comicCover.setLayoutParams(paramsComicCover);
									comicCover.setId(1000 + comicIdArray.size());
									comicCover.setOnClickListener(this);
									if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
										comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
									} else {
										Picasso.with(getApplicationContext())
												.load(thumbnail)
												.placeholder(R.drawable.loading_thumbnail)
												.error(R.drawable.no_image_thumbnail)
												.resize((int) (deviceWidth / 3.3),
														(int) (deviceWidth / 3.3 * 1.25))
												.centerInside().into(comicCover);
									}
									verticalLayout.addView(comicCover);
									comicCover
											.setScaleType(ScaleType.FIT_XY);
									LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									paramscomicCoverNameMargin.setMargins(0, 10, 0,
											0);
									MyTextView comicCoverName = new MyTextView(
											getApplicationContext());
									comicCoverName.setText(name + "");
									comicCoverName.setTextColor(getResources()
											.getColor(R.color.black));
									comicCoverName.setMaxLines(2);
									comicCoverName
											.setEllipsize(TextUtils.TruncateAt.END);
									comicCoverName
											.setLayoutParams(paramscomicCoverNameMargin);
									verticalLayout.addView(comicCoverName);
									MyTextView comicGenre = new MyTextView(
											getApplicationContext());
									comicGenre.setText(genre + "");
									comicGenre.setTextColor(getResources()
											.getColor(R.color.home_page_publisher));
									comicGenre.setSingleLine(true);
									comicGenre
											.setEllipsize(TextUtils.TruncateAt.END);
									comicGenre
											.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicGenre);
									MyTextView comicPrice = new MyTextView(
											getApplicationContext());
									// With a differing special price where inIndia() holds, both
									// prices show as "Rs.<price>Rs.<special>". The first
									// price.length() + 3 characters, "Rs." plus the old price, are
									// struck through and tinted, so price "49" spans 0 to 5.
									if (special_price != null
											&& special_price != ""
											&& !special_price.equals("null")
											&& !special_price.isEmpty()
											&& !special_price
													.equalsIgnoreCase("-1")
											&& !special_price
													.equalsIgnoreCase(price)) {
										if (inIndia()) {
											comicPrice.setText("Rs." + price + "Rs."
													+ special_price, BufferType.SPANNABLE);
											Spannable spannable = (Spannable) comicPrice
													.getText();
											spannable
													.setSpan(
															new StrikethroughSpan(),
															0,
															price.length() + 3,
															Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											spannable
													.setSpan(
															new ForegroundColorSpan(
																	getResources()
																			.getColor(
																					R.color.special_price)),
															0,
															price.length() + 3, 0);
										} else {
											// Elsewhere only coins are shown, so a special price
											// of "7.5" gives 30 coins.
											try {
												Integer numberOfCoins=(int)(Float.parseFloat(special_price)*4);
												comicPrice.setText(numberOfCoins+" coins");
											} catch (NumberFormatException e) {
												// A price that isn't a number shows none; the rest of the page still renders.
											}
										}
									} else {
										if (inIndia()) {
											comicPrice.setText("Rs. " + price);
										} else {
											try {
												Integer numberOfCoins=(int)(Float.parseFloat(price)*4);
												comicPrice.setText(numberOfCoins+" coins");
											} catch (NumberFormatException e) {
												// A price that isn't a number shows none; the rest of the page still renders.
											}
										}
									}
									comicPrice.setTextColor(getResources().getColor(
											R.color.black));
									comicPrice.setSingleLine(true);
									comicPrice
											.setEllipsize(TextUtils.TruncateAt.END);
									comicPrice.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicPrice);
								}
								View line1 = new View(getApplicationContext());
								LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 1);
								params6.setMargins(0, 10, 0, 10);
								line1.setLayoutParams(params6);
								line1.setBackgroundColor(getResources().getColor(
										R.color.line_color));
								relatedLayout.addView(line1);
							
								// Marks Related as loaded so the tab does not request it again.
								relatednotcreated = false;
								// The similar-volumes request (branch 4) and its one loading text
								// go out once, after the last group of the related response.
								if (j == jsonArr1.length() - 1 && isOnline()) {
									detailOrRelated=4;
									// The similar request uses the same constructor argument as
									// the related one and sends the volume id with a public_id
									// field holding pub_id.
									postServiceCallerFacebook = new FacebookPostService(9);
									postServiceCallerFacebook
											.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
									
									LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									loadingText = new MyTextView(ComicDetails.this);
									params4.setMargins(0, 30, 0, 30);
									loadingText.setLayoutParams(params4);
									loadingText.setText("Loading...");
									loadingText.setTextColor(getResources().getColor(R.color.black));
									loadingText.setTypeface(null, Typeface.BOLD);
									loadingText.setGravity(Gravity.CENTER);
									// This loading line lives in relatedLayout; the similar branch
									// removes it before building.
									relatedLayout.addView(loadingText);
									
									exampleScrollView.post(new Runnable()
									{
								         public void run()
								         {
								        	 exampleScrollView.fullScroll(exampleScrollView.FOCUS_DOWN);
								         }
								     });
									
									String dataPart2 = null;
									try {

										dataPart2 = URLEncoder.encode("id", "UTF-8")
												+ "="
												+ URLEncoder.encode(idtohitjson, "UTF-8");
										dataPart2 += "&"
												+ URLEncoder.encode("public_id",
														"UTF-8")
												+ "="
												+ URLEncoder.encode(pub_id, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									postServiceCallerFacebook.execute(dataPart2);
								}
							}

						} else {

							initiatePopupWindow(message);
						}
					} else {
						Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		
		else if (detailOrRelated==2) {
			 // Rating summary: response holds volume, with rating and userCount, and rating_stat,
			 // a list of {_id, count} entries, one per star value.
			 CustomLoader.dismiss();
			 try {
					if (result != null) {
						JSONObject reader = new JSONObject(result);
						String status_code = reader.getString("status_code");
						String message = reader.getString("message");
						String response = reader.getString("response");
						if (status_code.equalsIgnoreCase(getResources().getString(
								R.string.success))) {
							JSONObject rate1 = new JSONObject(response);
							String volume = rate1.getString("volume");
							String rating="";
							String userCount="0";
							// Falls back to an empty rating and a count of "0" when volume cannot
							// be read.
							try {
								JSONObject rate2 = new JSONObject(volume);
								rating = rate2.getString("rating");
								userCount = rate2.getString("userCount");
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							
							String rating_stat = rate1.getString("rating_stat");
							JSONArray jsonArr2 = new JSONArray(rating_stat);
							float rating1user=0, rating2user=0, rating3user=0, rating4user=0, rating5user=0;
							int[] ratingFinal = new int[5];
							float rating1userPercent=0, rating2userPercent=0, rating3userPercent=0, rating4userPercent=0, rating5userPercent=0;
							int[] ratingFinalPercent = new int[5];
							// The percent per star is count / userCount * 100 in float arithmetic,
							// so 3 of 12 gives 25.0, cast to 25 for the bar. _id values other than
							// "1" to "5" are ignored.
							for (int i = 0; i < jsonArr2.length(); i++) {
								JSONObject j1 = jsonArr2.getJSONObject(i);
								String _id = j1.getString("_id");
								String count = j1.getString("count");
								if (_id.equalsIgnoreCase("1")) {
									rating1user=Integer.parseInt(count);
									rating1userPercent=(((rating1user/Integer.parseInt(userCount)))*100);
								}else if (_id.equalsIgnoreCase("2")) {
									rating2user=Integer.parseInt(count);
									rating2userPercent=(((rating2user/Integer.parseInt(userCount)))*100);
								}else if (_id.equalsIgnoreCase("3")) {
									rating3user=Integer.parseInt(count);
									rating3userPercent=(((rating3user/Integer.parseInt(userCount)))*100);
								}else if (_id.equalsIgnoreCase("4")) {
									rating4user=Integer.parseInt(count);
									rating4userPercent=(((rating4user/Integer.parseInt(userCount)))*100);
								}else
								if (_id.equalsIgnoreCase("5")) {
									rating5user=Integer.parseInt(count);
									rating5userPercent=(((rating5user/Integer.parseInt(userCount)))*100);
								}
							}
							
							MyTextView informationTitle = new MyTextView(ComicDetails.this);
							LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							informationTitle.setLayoutParams(params4);
							informationTitle.setPadding(10, 0, 0, 0);
							informationTitle.setText("Ratings and Reviews");
							informationTitle.setTextColor(getResources().getColor(
									R.color.black));
							informationTitle.setTypeface(null, Typeface.BOLD);
							reviewLayout.addView(informationTitle);

							LinearLayout informationBlock = new LinearLayout(
									ComicDetails.this);
							informationBlock
									.setOrientation(LinearLayout.HORIZONTAL);
							// Summary row split as average image and total (0.3), spacer (0.15),
							// five bars (0.4) and spacer (0.15).
							LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									(int) (((deviceHeight / 4.5))));
							params6.setMargins(30, 0, 0, 0);
							informationBlock.setLayoutParams(params6);
							reviewLayout.addView(informationBlock);
							LinearLayout imageDownloadBlock = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
									0, deviceHeight / 4);
							params7.weight = 0.3f;
							imageDownloadBlock.setLayoutParams(params7);
							informationBlock.addView(imageDownloadBlock);
							LinearLayout imageDownloadBlock1 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock1
									.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
									0, deviceHeight / 4);
							params8.weight = 0.15f;
							imageDownloadBlock1.setLayoutParams(params8);
							informationBlock.addView(imageDownloadBlock1);
							LinearLayout imageDownloadBlock2 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock2
									.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
									0, deviceHeight / 4);
							params9.weight = 0.4f;
							imageDownloadBlock2.setLayoutParams(params9);
							informationBlock.addView(imageDownloadBlock2);
							LinearLayout imageDownloadBlock3 = new LinearLayout(
									ComicDetails.this);
							imageDownloadBlock3
									.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
									0, deviceHeight / 4);
							params12.weight = 0.15f;
							imageDownloadBlock3.setLayoutParams(params12);
							informationBlock.addView(imageDownloadBlock3);
							ImageView infoImage = new ImageView(ComicDetails.this);
							LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, 0);
							params10.weight = 0.75f;
							params10.gravity = Gravity.CENTER;
							infoImage.setPadding(5, 5, 5, 5);
							infoImage.setLayoutParams(params10);
							// The average picks index (int)(10 * rating) of the 51 images, so 3.5
							// gives 35.
							if (rating != null
									&& rating != ""
									&& rating != "null"
									&& !rating.isEmpty()
									&& !rating.equalsIgnoreCase("null")) {
								float ratingValue = Float.parseFloat(rating);
								int ratingNumber = (int) ((10 * ratingValue));
								infoImage
										.setImageDrawable(getResources()
												.getDrawable(
														ratingBarImagereview[ratingNumber]));
							} else {
								infoImage.setImageDrawable(getResources()
										.getDrawable(ratingBarImagereview[0]));
							}
							imageDownloadBlock.addView(infoImage);
							MyTextView totalUser = new MyTextView(ComicDetails.this);
							LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 0);
							params11.weight = 0.25f;
							params11.gravity = Gravity.CENTER;
							totalUser.setGravity(Gravity.CENTER_HORIZONTAL);
							totalUser.setLayoutParams(params11);
							totalUser.setText(userCount+" total");
							totalUser.setTextColor(getResources().getColor(
									R.color.total_rating));
							imageDownloadBlock.addView(totalUser);
			                    // The arrays run from five stars down to one, so the top bar is
			                    // five stars.
			                    ratingFinal[0] = (int) rating5user;
			                    ratingFinal[1] = (int) rating4user;
			                    ratingFinal[2] = (int) rating3user;
			                    ratingFinal[3] = (int) rating2user;
			                    ratingFinal[4] = (int) rating1user;
			                    ratingFinalPercent[0] = (int) rating5userPercent;
			                    ratingFinalPercent[1] = (int) rating4userPercent;
			                    ratingFinalPercent[2] = (int) rating3userPercent;
			                    ratingFinalPercent[3] = (int) rating2userPercent;
			                    ratingFinalPercent[4] = (int) rating1userPercent;

			                    int[] ratingColor = new int[5];
			                    ratingColor[0] = getResources().getColor(R.color.review5);
			                    ratingColor[1] = getResources().getColor(R.color.review4);
			                    ratingColor[2] = getResources().getColor(R.color.review3);
			                    ratingColor[3] = getResources().getColor(R.color.review2);
			                    ratingColor[4] = getResources().getColor(R.color.review1);
			                    View emptyUp = new View(ComicDetails.this);
								LinearLayout.LayoutParams params15 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 0);
								params15.weight = 0.1f;
								emptyUp.setLayoutParams(params15);
								imageDownloadBlock2.addView(emptyUp);
			                    // Each bar row holds a star icon, the star count 5 - rate, a
			                    // progress bar with its colour and percent, and the user count.
			                    // The bars are disabled and hide their own text.
			                    for (int rate = 0; rate < 5; rate++) {
									LinearLayout ratingProgressBlock = new LinearLayout(
											ComicDetails.this);
									ratingProgressBlock
											.setOrientation(LinearLayout.HORIZONTAL);
									LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, 0);
									params13.weight = 0.14f;
									ratingProgressBlock.setLayoutParams(params13);
									imageDownloadBlock2.addView(ratingProgressBlock);
									ImageView star = new ImageView(ComicDetails.this);
									LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(
											0, LinearLayout.LayoutParams.MATCH_PARENT);
									params14.weight = 0.07f;
									params14.gravity = Gravity.CENTER;
									star.setLayoutParams(params14);
									star.setImageDrawable(getResources().getDrawable(R.drawable.review_star));
									ratingProgressBlock.addView(star);
									MyTextView starCount = new MyTextView(
											ComicDetails.this);
									starCount.setGravity(android.view.Gravity.CENTER);
									starCount.setLayoutParams(params14);
									starCount.setText(""+(5-rate));
									starCount.setTextColor(getResources().getColor(
											R.color.special_price));
									ratingProgressBlock.addView(starCount);
									NumberProgressBar ratingProgressBar = new NumberProgressBar(ComicDetails.this);
									LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
											0, LinearLayout.LayoutParams.MATCH_PARENT);
									params16.weight = 0.79f;
									params16.gravity = Gravity.CENTER;
									ratingProgressBar.setReachedBarColor(ratingColor[rate]);
									ratingProgressBar.setLayoutParams(params16);
									ratingProgressBar.setProgress(ratingFinalPercent[rate]);
				                    ratingProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
				                    ratingProgressBar.setEnabled(false);
									ratingProgressBlock.addView(ratingProgressBar);
									MyTextView starCountUsers = new MyTextView(
											ComicDetails.this);
									starCountUsers.setGravity(android.view.Gravity.CENTER);
									starCountUsers.setLayoutParams(params14);
									starCountUsers.setText(""+ratingFinal[rate]);
									starCountUsers.setTextColor(getResources().getColor(
											R.color.special_price));
									ratingProgressBlock.addView(starCountUsers);
								}
								View emptyUp1 = new View(ComicDetails.this);
								LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 0);
								params16.weight = 0.2f;
								emptyUp1.setLayoutParams(params16);
								imageDownloadBlock2.addView(emptyUp1);

							View line1 = new View(getApplicationContext());
							LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1);
							params17.setMargins(20, 10, 20, 10);
							line1.setLayoutParams(params17);
							line1.setBackgroundColor(Color.parseColor("#c9c8cc"));

							reviewLayout.addView(line1);
							// The summary is drawn once. The first reviews page follows at once if
							// no review row has been drawn, and it is sent without a next cursor.
							reviewnotcreated=false;
							if (reviewnotcreatedpart2) {
								if (isOnline()) {
									detailOrRelated=3;
									postServiceCallerFacebook = new FacebookPostService(11);
									postServiceCallerFacebook
											.setOnWebServiceResultReceivedListenerFacebook(ComicDetails.this);
									String dataPart3 = null;
									try {
										dataPart3 = URLEncoder.encode("volume_id", "UTF-8") + "="
												+ URLEncoder.encode(idtohitjson, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									postServiceCallerFacebook.execute(dataPart3);
								}else{
									Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							initiatePopupWindow(message);
						}
					} else {
						Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		
		else if (detailOrRelated==3) {
			// Reviews page: next is saved as the cursor before the status is checked, and the
			// scroll listener sends it with the following request.
			try {
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					String status_code = reader.getString("status_code");
					String message = reader.getString("message");
					String response = reader.getString("response");
					String next=reader.getString("next");
					editor.putString("nextcomicreview", next);
					editor.commit();
					if (status_code.equalsIgnoreCase(getResources().getString(
							R.string.success))) {
						JSONArray jsonArr2 = new JSONArray(response);
						// After the first page, each page comes from a scroll request that added
						// loadingText, so the line is removed and paging re-armed. The first page,
						// sent from the summary branch, has no loading line.
						if (!headernotcreated) {
							((ViewGroup) loadingText.getParent()).removeView(loadingText);
							scroll=true;
						}else{
							headernotcreated=false;
						}
						// An empty page sets the cursor to "-1", which stops the scroll listener
						// from asking again.
						if (jsonArr2.length()==0) {
							editor.putString("nextcomicreview", "-1");
							editor.commit();
						}else{
						for (int i = 0; i < jsonArr2.length(); i++) {
							JSONObject j1 = jsonArr2.getJSONObject(i);
							String title1=j1.getString("title");
							String comment=j1.getString("comment");
							String rating=j1.getString("rating");
							String user = j1.getString("user");
							JSONObject j2=new JSONObject(user);
							String user_name = j2.getString("name");
							String comic = j1.getString("comic");
							JSONObject j3=new JSONObject(comic);
							String comic_name = j3.getString("name");
							// Each review shows the comic name in bold, a row with the reviewer
							// name and rating image, the title and comment when non-empty, then a
							// divider.
							MyTextView cominName = new MyTextView(ComicDetails.this);
							LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							cominName.setLayoutParams(params4);
							cominName.setPadding(10, 0, 0, 0);
							cominName.setText(comic_name+"");
							cominName.setTextColor(getResources().getColor(
									R.color.black));
							cominName.setTypeface(null, Typeface.BOLD);
							reviewLayout.addView(cominName);

							LinearLayout informationBlock = new LinearLayout(
									ComicDetails.this);
							informationBlock
									.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							informationBlock.setLayoutParams(params6);
							reviewLayout.addView(informationBlock);
							MyTextView userName = new MyTextView(
									ComicDetails.this);
							userName.setLayoutParams(params4);
							userName.setPadding(10, 0, 0, 0);
							userName.setText(user_name+"");
							userName.setTextColor(getResources().getColor(
									R.color.black));
							informationBlock.addView(userName);
							ImageView rate = new ImageView(
									ComicDetails.this);
							LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
							params10.setMargins(10, 0, 0, 0);
							rate.setLayoutParams(params10);
							// The rating image index is the rating truncated, so 4.6 gives 4 and
							// shows rate8.
							if (rating != null
									&& rating != ""
									&& rating != "null"
									&& !rating.isEmpty()
									&& !rating.equalsIgnoreCase("null")) {
								float ratingValue = Float.parseFloat(rating);
								int ratingNumber = (int) (ratingValue);
								rate.setImageDrawable(getResources().getDrawable(
										ratingBarImagereviewPart2[ratingNumber]));
							} else {
								rate.setImageDrawable(getResources().getDrawable(
										ratingBarImagereviewPart2[0]));
							}
							informationBlock.addView(rate);
							MyTextView title = new MyTextView(ComicDetails.this);
							title.setLayoutParams(params4);
							title.setPadding(10, 0, 0, 0);
							title.setText(title1+"");
							title.setTypeface(null, Typeface.BOLD);
							title.setTextColor(getResources().getColor(
									R.color.black));
							if (!title1.equalsIgnoreCase("")) {
								reviewLayout.addView(title);
							}
							MyTextView desc = new MyTextView(ComicDetails.this);
							desc.setLayoutParams(params4);
							desc.setPadding(10, 0, 0, 0);
							desc.setText(comment+"");
							desc.setTextColor(getResources().getColor(
									R.color.black));
							if (!comment.equalsIgnoreCase("")) {
								reviewLayout.addView(desc);
							}
							View line1 = new View(getApplicationContext());
							LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1);
							params17.setMargins(20, 10, 20, 10);
							line1.setLayoutParams(params17);
							line1.setBackgroundColor(getResources().getColor(
									R.color.line_color));

							reviewLayout.addView(line1);
							reviewnotcreatedpart2=false;
						}
						
						}
					} else {
						// A failure status shows the message dialog, dismisses the loader and lets
						// pageFailed drop a pending loading line.
						initiatePopupWindow(message);
						CustomLoader.dismiss();
						pageFailed();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
					pageFailed();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A network error gives "", which lands here too.
				pageFailed();
			}
		}
		
		else if (detailOrRelated==4) {
			// The similar reply has the same shape as the related one. The loading line is removed
			// as soon as status and response are read, before the status is checked.
			if (result != null) {
				try {
					JSONObject reader = new JSONObject(result);
					String status_code = reader.getString("status_code");
					reader.getString("message");
					String response = reader.getString("response");
					((ViewGroup) loadingText.getParent()).removeView(loadingText);
					if (status_code.equalsIgnoreCase(getResources().getString(
							R.string.success))) {
						JSONArray jsonArr2 = new JSONArray(response);
						for (int j = 0; j < jsonArr2.length(); j++) {
							JSONObject jsonObjectPackageData1 = jsonArr2
									.getJSONObject(j);
							String children = jsonObjectPackageData1
									.getString("children");
							JSONArray jsonArr3 = new JSONArray(children);

							LinearLayout horizontalLayout = null;
							if (jsonArr3.length() > 0) {
								RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
								LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								MyTextView heading = new MyTextView(
										getApplicationContext());
								heading.setTextColor(getResources().getColor(
										R.color.black));
								heading.setTypeface(null, Typeface.BOLD);
								RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params2.setMargins(10, 20, 10, 10);
								heading.setLayoutParams(params2);
								heading.setText("Similar Volumes");
								ImageView seeAllArrow = new ImageView(getApplicationContext());
								RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(deviceWidth/6, (int)(deviceWidth/6*0.236));
								params5.setMargins(0, 0, 20, 0);
								params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								params5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
								seeAllArrow.setLayoutParams(params5);
								seeAllArrow.setOnClickListener(this);
								seeAllArrow.setImageDrawable(getResources().getDrawable(R.drawable.see_all));
								seeAllArrow.setId(502);
								titleHead.setLayoutParams(params1);
								titleHead.addView(heading);
								// The see-all arrow appears only when more than 14 similar volumes
								// came back.
								if (jsonArr3.length()>14) {
									titleHead.addView(seeAllArrow);
								}
								relatedLayout.addView(titleHead);
								HorizontalScrollView hsView = new HorizontalScrollView(
										getApplicationContext());
								hsView.setLayoutParams(params1);
								relatedLayout.addView(hsView);
								horizontalLayout = new LinearLayout(
										getApplicationContext());
								horizontalLayout.setLayoutParams(params1);
								horizontalLayout
										.setOrientation(LinearLayout.HORIZONTAL);
								hsView.addView(horizontalLayout);
								hsView.setHorizontalScrollBarEnabled(false);
							}
							for (int i = 0; i < jsonArr3.length(); i++) {
								JSONObject j1 = jsonArr3.getJSONObject(i);
								String id = j1.getString("id");
								JSONObject jsonobj = new JSONObject(id);
								String $id = jsonobj.getString("$id");
								String thumbnail = j1.getString("thumbnail");
								String name = j1.getString("name");
								String price = j1.getString("price");
								String special_price = j1
										.getString("special_price");
								String genre = j1.getString("genre");
								// Covers continue the same 1000 + n numbering as the related ones,
								// so after 3 related covers the first similar cover is 1004.
								comicIdArray.add($id);
								LinearLayout verticalLayout = new LinearLayout(
										getApplicationContext());
								LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
										(int) (deviceWidth / 3.3),
										LinearLayout.LayoutParams.WRAP_CONTENT);
								paramsVerticalLayout.setMargins(12, 10, 0, 0);
								if (i == (jsonArr3.length() - 1)) {
									paramsVerticalLayout.setMargins(12, 10, 10, 0);
								}
								verticalLayout.setLayoutParams(paramsVerticalLayout);
								verticalLayout
										.setOrientation(LinearLayout.VERTICAL);
								horizontalLayout.addView(verticalLayout);
								ImageView comicCover = new ImageView(
										getApplicationContext());
								LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
										(int) (deviceWidth / 3.3),
										(int) (deviceWidth / 3.3 * 1.25));
								comicCover.setLayoutParams(paramsComicCover);
								comicCover.setId(1000 + comicIdArray.size());
								comicCover.setOnClickListener(this);
								if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
									comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
								} else {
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
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								paramscomicCoverNameMargin.setMargins(0, 10, 0,
										0);
								MyTextView comicCoverName = new MyTextView(
										getApplicationContext());
								comicCoverName.setText(name + "");
								comicCoverName.setTextColor(getResources()
										.getColor(R.color.black));
								comicCoverName.setMaxLines(2);
								comicCoverName
										.setEllipsize(TextUtils.TruncateAt.END);
								comicCoverName
										.setLayoutParams(paramscomicCoverNameMargin);
								verticalLayout.addView(comicCoverName);
								MyTextView comicGenre = new MyTextView(
										getApplicationContext());
								comicGenre.setText(genre + "");
								comicGenre.setTextColor(getResources()
										.getColor(R.color.home_page_publisher));
								comicGenre.setSingleLine(true);
								comicGenre
										.setEllipsize(TextUtils.TruncateAt.END);
								comicGenre
										.setLayoutParams(paramscomicCoverName);
								verticalLayout.addView(comicGenre);
								MyTextView comicPrice = new MyTextView(
										getApplicationContext());
								if (special_price != null
										&& special_price != ""
										&& !special_price.equals("null")
										&& !special_price.isEmpty()
										&& !special_price
												.equalsIgnoreCase("-1")
										&& !special_price
												.equalsIgnoreCase(price)) {
									if (inIndia()) {
										comicPrice.setText("Rs." + price + "Rs."
												+ special_price, BufferType.SPANNABLE);
										Spannable spannable = (Spannable) comicPrice
												.getText();
										spannable
												.setSpan(
														new StrikethroughSpan(),
														0,
														price.length() + 3,
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										spannable
												.setSpan(
														new ForegroundColorSpan(
																getResources()
																		.getColor(
																				R.color.special_price)),
														0,
														price.length() + 3, 0);
									} else {
										try {
											Integer numberOfCoins=(int)(Float.parseFloat(special_price)*4);
											comicPrice.setText(numberOfCoins+" coins");
										} catch (NumberFormatException e) {
											// A price that isn't a number shows none; the rest of the page still renders.
										}
									}
								} else {
									if (inIndia()) {
										comicPrice.setText("Rs. " + price);
									} else {
										try {
											Integer numberOfCoins=(int)(Float.parseFloat(price)*4);
											comicPrice.setText(numberOfCoins+" coins");
										} catch (NumberFormatException e) {
											// A price that isn't a number shows none; the rest of the page still renders.
										}
									}
								}
								comicPrice.setTextColor(getResources().getColor(
										R.color.black));
								comicPrice.setSingleLine(true);
								comicPrice
										.setEllipsize(TextUtils.TruncateAt.END);
								comicPrice.setLayoutParams(paramscomicCoverName);
								verticalLayout.addView(comicPrice);
							}
							View line1 = new View(getApplicationContext());
							LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1);
							params6.setMargins(0, 10, 0, 10);
							line1.setLayoutParams(params6);
							line1.setBackgroundColor(getResources().getColor(
									R.color.line_color));
							relatedLayout.addView(line1);
							relatednotcreated = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A later reviews page failed: its loading text goes, and the next bottom reach asks again.
	 * Only a reviews page's loading text is in mainPageLayout; the similar volumes' one is in
	 * relatedLayout and stays. Re-armed after the shorter page is laid out, or the clamped scroll
	 * would ask again at once.
	 */
	private void pageFailed() {
		if (loadingText != null && loadingText.getParent() == mainPageLayout) {
			mainPageLayout.removeView(loadingText);
			exampleScrollView.post(new Runnable() {
				@Override
				public void run() {
					scroll=true;
				}
			});
		}
	}

	/**
	 * Message dialog with one OK button that touching outside does not dismiss; onClick handles
	 * okk. Any error while building it is printed and no dialog shows.
	 */
	private void initiatePopupWindow(String message) {
		try {

			dialog = new Dialog(ComicDetails.this);
			// A fully transparent ColorDrawable means only the layout's own background
			// shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog
					.findViewById(R.id.popupmessage);
			popupmessage.setText("" + message);
			Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(ComicDetails.this);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Clearing reviewselected stops scroll paging after the screen stops, until the reviews
		// tab is tapped again.
		super.onStop();
		reviewselected=false;
	}

	/**
	 * Posts a coin order for the volume, or for comic_id_buy when it is set, and hands the reply
	 * to postResult2. The loader that onPreExecute shows is dismissed there.
	 */
	private class LongOperation2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = params[0];
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				BasicResponseHandler res = new BasicResponseHandler();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
				    // Form fields: the stored user id, this volume, the comic (empty for the whole
				    // volume), and fixed platform, ct and payment_through values.
				    nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("userId","")));
				    nameValuePairs.add(new BasicNameValuePair("volume_id", idtohitjson));
				    nameValuePairs.add(new BasicNameValuePair("comic_id", comic_id_buy));			
					nameValuePairs.add(new BasicNameValuePair("platform", "android"));
					nameValuePairs.add(new BasicNameValuePair("ct", "c1"));
					nameValuePairs.add(new BasicNameValuePair("payment_through", "coins"));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				
				Log.d("mainPage","user_id "+pref.getString("userId",""));
				Log.d("mainPage","volume_id "+idtohitjson);
				Log.d("mainPage","comic_id "+comic_id_buy);
				Log.d("mainPage","platform android");
				Log.d("mainPage","ct c1");
				Log.d("mainPage","payment_through"+"coins");
				// BasicResponseHandler returns the body as a string and throws for error statuses.
				// On any exception the field result keeps its earlier value, which is null before
				// any successful order.
				result = hc.execute(httpPost, res);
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
			postResult2(result);
		}

		@Override
		protected void onPreExecute() {
			CustomLoader.createLoader(ComicDetails.this);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Handles the coin order reply. Status "200" stores remaining_coins as profileCoins, sets
	 * comic_purchased so OK opens MyCollection and shows the success dialog; other statuses show
	 * the server message.
	 */
	public void postResult2(String result) {

		Log.d("mainPage", "result " + result);
		CustomLoader.dismiss();
		try {
			if (result != null) {
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");
				if (status_code.equalsIgnoreCase("200")) {
					JSONObject jsonobj=new JSONObject(response);
					String coins=jsonobj.getString("remaining_coins");
					editor.putString("profileCoins", coins);
					editor.commit();
					comic_purchased=true;
					initiatePopupWindow("Your purchase was successful. Please download it from My Collections");
				} else {
					initiatePopupWindow(message);
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Yes/no dialog asking the user to log in. login_yes and login_no are handled in onClick,
	 * which dismisses dialog2.
	 */
	private void initiateYesNoLogin(String message) {
		try {

			dialog2 = new Dialog(ComicDetails.this);
			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.login_popup);
			dialog2.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog2.findViewById(R.id.yes_no_loginmessage);
			popupmessage.setText("" + message);
			Button login_yes = (Button) dialog2
					.findViewById(R.id.login_yes);
			login_yes.setOnClickListener(ComicDetails.this);
			Button login_no = (Button) dialog2
					.findViewById(R.id.login_no);
			login_no.setOnClickListener(ComicDetails.this);
			dialog2.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the telephony network country code equals the R.string.in resource, ignoring case.
	 * It decides whether rupee prices are shown next to coins.
	 */
	public boolean inIndia() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso().equalsIgnoreCase(getResources().getString(R.string.in));
    }

}
