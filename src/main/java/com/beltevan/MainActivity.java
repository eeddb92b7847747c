/*
 * Runs the home screen: it fetches a JSON page description with Volley, turns the first entry into
 * a banner pager and every later entry into a headed, horizontally scrolling row of tiles built in
 * code, and routes taps on those tiles to detail or see-all screens through view ids derived from
 * list positions. A slide-out drawer, opened by the drawer button or the menu key and closed by a
 * tap on the right half of the screen, leads to the other sections, to login and logout, and to a
 * three-page tutorial overlay. After each home response it makes sure a GCM registration id exists
 * and reports a visit through LongOperation, whose reply lands in postResult. Logout goes through
 * FacebookPostService, whose callback clears the session keys in the MyPref preferences. Drawer
 * state, the activity context and the banner ids sit in static fields so that the static
 * openComicDetail can act on them.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * A single onClick serves every static view, every dialog button and every tile built at run time.
 * Touches are routed through SimpleGestureFilter, and the logout web call reports back through the
 * FacebookPostService listener.
 */
public class MainActivity extends FragmentActivity
		implements
			View.OnClickListener,
			SimpleGestureFilter.SimpleGestureListener,
			FacebookPostService.PostServiceCallerRecievedListenerFacebook
		{
	ImageView navImage;
	TextView loginout, navName, tut_help_text;
	LinearLayout myCollectionBlock,freeComicBlock,publisherBlock,seriesBlock,genreBlock,purchaseHistoryBlock,logoutBlock,helpBlock, userProfileBlock;
	ImageView myCollection,freeComics,publisher,series,genre,purchaseHistory,logOut,tut_help,tutorial;
	LinearLayout mainPageLayout;
	Context context;
	MyTextView actionBarHeading;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	Handler handler;
	Runnable runable;
	int deviceWidth;
	int deviceHeight;
	RelativeLayout actionBar, topBannerImages;
	Button navigation_button;
	ImageView search_button, no_network;
	/**
	 * Static so that openComicDetail, which has no instance, can hide the drawer.
	 */
	static ScrollView navigationalDrawer;
	/**
	 * Set in onCreate and used by the watchdog toasts and by the static openComicDetail to start
	 * activities.
	 */
	static Context activityContext;
	/**
	 * Holds the index of the banner page last selected in the pager; updated by the page-change
	 * listener set up in parseMain.
	 */
	static int currentBannerPage = 0;
	/**
	 * True while the drawer is hidden. Every open or close path flips it together with the
	 * drawer's visibility. The generated-tile clicks in onClick are only honoured while it is
	 * true.
	 */
	static boolean isNavigationClose = true;
	/**
	 * Set false when the screen starts or retries without a network; onResume then retries the
	 * home request.
	 */
	static boolean dataLoaded = true;
	Dialog dialog, dialog2, dialog3;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	FrameLayout banner_holder;
	String main_type, main_volume, main_category;

	GoogleCloudMessaging gcm;
	Intent intent;
	String regid;
	/**
	 * volumeIdBanner and bannerImage are parallel: index n of each describes banner n, as filled
	 * by parseMain.
	 */
	static String[] volumeIdBanner;
	static String[] bannerImage;
	static int i = 0;
	private FacebookPostService postServiceCallerFacebook;
	TestFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	/**
	 * mProgress covers the home request and is what the watchdog runnables poll; mProgress1 covers
	 * the logout request and is dismissed in the FacebookPostService callback.
	 */
	static SweetAlertDialog mProgress,mProgress1;

	/**
	 * Written by LongOperation on its worker thread and handed to postResult.
	 */
	String result;

	/**
	 * Sets up the preferences, progress dialogs and view sizes, may forward at once to a detail or
	 * see-all screen, and starts the home request when online. All sizes are fractions of the
	 * display size read here.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		activityContext=this;

		// Calls the application object's onCreate directly, in addition to the call the system
		// makes when the process starts.
		MyApplication state = (MyApplication) getApplicationContext();
		state.onCreate();

		Log.d("mainPage", "1 ");
		pref = getApplicationContext().getSharedPreferences("MyPref",
				MODE_PRIVATE);
		editor = pref.edit();

		// These flags are reset on every creation. A leftover logoutbutton=true would make the
		// next FacebookPostService or visit reply log the user out.
		editor.putBoolean("logoutbutton", false);
		editor.putBoolean("comic_is_downloading", false);
		editor.putInt("progess_of_comic", 0);
		editor.commit();

		// Both dialogs are non-cancelable, so the user cannot dismiss them. Only code closes them:
		// parseMain, the error listener or onPause for mProgress, and the logout callback for
		// mProgress1.
		mProgress = new SweetAlertDialog(activityContext);
		mProgress.getProgressHelper().setBarColor(activityContext.getResources().getColor(R.color.pack_of_comics));
		mProgress.getProgressHelper().setRimColor(Color.TRANSPARENT);
		mProgress.getProgressHelper().setBarWidth(10);
		mProgress.getProgressHelper().setRimWidth(10);
		mProgress.setTitleText("Loading");
		mProgress.setCancelable(false);

		mProgress1 = new SweetAlertDialog(activityContext);
		mProgress1.getProgressHelper().setBarColor(activityContext.getResources().getColor(R.color.pack_of_comics));
		mProgress1.getProgressHelper().setRimColor(Color.TRANSPARENT);
		mProgress1.getProgressHelper().setBarWidth(10);
		mProgress1.getProgressHelper().setRimWidth(10);
		mProgress1.setTitleText("Loading");
		mProgress1.setCancelable(false);

		context=getApplicationContext();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;

		// Only staged in the editor here; it is written out by the next commit, which onResume
		// performs.
		editor.putInt("device_width", deviceWidth);

		Intent intent = getIntent();
		// The launching intent must carry extras, and main_type must be non-null, because
		// equalsIgnoreCase is called on it below.
		main_type = intent.getExtras().getString("main_type");
		main_volume= intent.getExtras().getString("main_volume");
		main_category=intent.getExtras().getString("main_category");

		// "volume" opens ComicDetails for main_volume, and "category" opens SeeAll for
		// main_category with urlToHit 0. Any other value stays on the home screen. In both
		// forwarding cases this activity keeps building underneath, so Back returns to a loaded
		// home page.
		if(main_type.equalsIgnoreCase("volume")){
			Intent i = new Intent(this,ComicDetails.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("id",main_volume);
			startActivity(i);}
		else if(main_type.equalsIgnoreCase("category")){
			Intent i=new Intent(this,SeeAll.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("categoryId",main_category);
			i.putExtra("urlToHit", 0);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);}

		// The detector is fed every touch in dispatchTouchEvent.
		detector = new SimpleGestureFilter(this, this);

		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		mainPanel=(ScrollView)findViewById(R.id.mainPanel);
		// When online, the progress dialog is shown and a 15 second watchdog is armed before the
		// request is sent. Offline, the no_network image replaces the content panel, and both a
		// tap on it and onResume retry.
		if (isOnline()) {
			dataLoaded = true;
			no_network.setVisibility(View.GONE);
			mainPanel.setVisibility(View.VISIBLE);


			mProgress.show();

			final Handler handler = new Handler();
			// The runnable reschedules itself only while mProgress is showing. For example:
			// request at t=0, no reply, so at t=15s it toasts, cancels and resends, and checks
			// again at t=30s. Once parseMain, the error listener or onPause dismisses mProgress,
			// the next check does nothing and the chain ends.
			final Runnable runable = new Runnable() {
				@Override
				public void run() {
					try {
						if (mProgress.isShowing()) {
							Toast.makeText(
									activityContext,
									"Please check your internet connection",
									Toast.LENGTH_LONG).show();
							handler.postDelayed(this, 15000);
							// The request still pending is cancelled, so only the new one's reply fills the page
							homeRequest.cancel();
							makeHomeReq();
						}
					} catch (Exception e) {
					}
				}
			};
			handler.postDelayed(runable, 15000);

			makeHomeReq();



		} else {
			dataLoaded = false;
			no_network.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.GONE);
		}

		actionBarHeading=(MyTextView)findViewById(R.id.actionBarHeading);
		navigation_button = (Button) findViewById(R.id.navigation_button);
		navigation_button.setOnClickListener(this);
		navigationalDrawer = (ScrollView) findViewById(R.id.navigationalDrawer);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		myCollection=(ImageView)findViewById(R.id.myCollection);
		freeComics=(ImageView)findViewById(R.id.freeComics);
		publisher=(ImageView)findViewById(R.id.publisher);
		series=(ImageView)findViewById(R.id.series);
		genre=(ImageView)findViewById(R.id.genre);
		purchaseHistory=(ImageView)findViewById(R.id.purchaseHistory);
		logOut=(ImageView)findViewById(R.id.logOut);
		tut_help=(ImageView)findViewById(R.id.tut_help);
		mainPageLayout=(LinearLayout)findViewById(R.id.mainPageLayout);
		topBannerImages = (RelativeLayout) findViewById(R.id.topBannerImages);
		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		tutorial=(ImageView)findViewById(R.id.tutorial);
		tutorial.setOnClickListener(this);
		loginout=(TextView)findViewById(R.id.loginout);
		tut_help_text =(TextView)findViewById(R.id.tut_help_text);
		navName = (TextView) findViewById(R.id.navName);
		myCollectionBlock = (LinearLayout) findViewById(R.id.myCollectionBlock);
		myCollectionBlock.setOnClickListener(this);
		freeComicBlock = (LinearLayout) findViewById(R.id.freeComicBlock);
		freeComicBlock.setOnClickListener(this);
		publisherBlock = (LinearLayout) findViewById(R.id.publisherBlock);
		publisherBlock.setOnClickListener(this);
		seriesBlock = (LinearLayout) findViewById(R.id.seriesBlock);
		seriesBlock.setOnClickListener(this);
		genreBlock = (LinearLayout) findViewById(R.id.genreBlock);
		genreBlock.setOnClickListener(this);
		purchaseHistoryBlock = (LinearLayout) findViewById(R.id.purchaseHistoryBlock);
		purchaseHistoryBlock.setOnClickListener(this);
		logoutBlock = (LinearLayout) findViewById(R.id.logoutBlock);
		logoutBlock.setOnClickListener(this);
		helpBlock = (LinearLayout) findViewById(R.id.helpBlock);
		helpBlock.setOnClickListener(this);

		userProfileBlock = (LinearLayout) findViewById(R.id.userProfileBlock);
		userProfileBlock.setOnClickListener(this);

		// The banner area is 55% of the width tall; on a 1080 px wide screen that is 594 px.
		topBannerImages.getLayoutParams().height = (int) (deviceWidth * .55);
		topBannerImages.requestLayout();

		// Each drawer icon is a square an eighth of the width, 135 px on a 1080 px screen.
		myCollection.getLayoutParams().height=deviceWidth/8;
		myCollection.getLayoutParams().width=deviceWidth/8;
		myCollection.requestLayout();
		freeComics.getLayoutParams().height=deviceWidth/8;
		freeComics.getLayoutParams().width=deviceWidth/8;
		freeComics.requestLayout();
		publisher.getLayoutParams().height=deviceWidth/8;
		publisher.getLayoutParams().width=deviceWidth/8;
		publisher.requestLayout();
		series.getLayoutParams().height=deviceWidth/8;
		series.getLayoutParams().width=deviceWidth/8;
		series.requestLayout();
		genre.getLayoutParams().height=deviceWidth/8;
		genre.getLayoutParams().width=deviceWidth/8;
		genre.requestLayout();
		purchaseHistory.getLayoutParams().height=deviceWidth/8;
		purchaseHistory.getLayoutParams().width=deviceWidth/8;
		purchaseHistory.requestLayout();
		logOut.getLayoutParams().height=deviceWidth/8;
		logOut.getLayoutParams().width=deviceWidth/8;
		logOut.requestLayout();
		tut_help.getLayoutParams().height=deviceWidth/8;
		tut_help.getLayoutParams().width=deviceWidth/8;
		tut_help.requestLayout();

		navImage=(ImageView)findViewById(R.id.navImage);
		// The profile picture is a square a fifth of the width, 216 px on a 1080 px screen.
		navImage.getLayoutParams().height=deviceWidth/5;
		navImage.getLayoutParams().width=deviceWidth/5;
		navImage.requestLayout();
		// A missing profileImage, or the literal text "null", shows the default avatar. A real URL
		// is loaded with Picasso only when online; offline, the layout's own image stays.
		if (pref.getString("profileImage", "").equalsIgnoreCase("")
				|| pref.getString("profileImage", "") == null
				|| pref.getString("profileImage", "").isEmpty()
				|| pref.getString("profileImage", "").equalsIgnoreCase("null")) {
			navImage.setImageDrawable(getResources().getDrawable(
					R.drawable.default_user));
		} else {
			if (isOnline()) {

				Picasso.with(getApplicationContext())
						.load(pref.getString("profileImage", ""))
						.placeholder(R.drawable.default_user)
						.error(R.drawable.default_user).into(navImage);

			}
		}

		// The prompt text appears until a profileName has been saved by a login.
		navName.setText(pref.getString("profileName", "Login to\nsee your profile"));


		// The action bar takes a fifteenth of the height (128 px on a 1920 px screen). The drawer
		// takes half the width and starts hidden.
		actionBar.getLayoutParams().height=deviceHeight/15;
		actionBar.requestLayout();
		navigation_button.getLayoutParams().width=deviceWidth/5;
		navigation_button.requestLayout();

		navigationalDrawer.getLayoutParams().width=deviceWidth/2;
		navigationalDrawer.requestLayout();
		navigationalDrawer.setVisibility(View.GONE);

		// Html.fromHtml renders the two words of the heading in two bold colours.
		String text="<font color=#4ccbca  ><b>Pocket</b></font> <font color=#5d4e8a><b>Toons</b></font>";
		actionBarHeading.setText(Html.fromHtml(text));

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns false when Play services are unusable. In that case it either shows the
		// platform's resolution dialog or, for an unrecoverable error, finishes this activity.
		// onResume runs it on every resume, and parseMain runs it before touching GCM.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}

		return true;

	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	@SuppressLint("NewApi")
	private String getRegistrationId(Context context) {
		// The GCM values live in a preferences file named after this class, not in MyPref.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {

			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {

			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Reads versionCode for this package. The package always looks itself up, so the exception
		// branch is not expected to run.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The sender id passed to gcm.register in registerInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// Registration blocks on the network, so it runs in doInBackground. On success the id is
		// saved both as gcmid in MyPref and, with the app version, in the GCM preferences;
		// storeRegistrationId then posts the visit. On an IOException nothing is stored and
		// onPostExecute ignores the message, so the next parseMain finds no id and tries again.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					editor.putString("gcmid", regid);
					editor.commit();
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *          application's context.
	 * @param regId
	 *          registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Storing the version with the id lets getRegistrationId discard the id after an app
		// update.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

		// The visit report is sent only once an id exists, so LongOperation posts a usable
		// device_token.
		if (this.isOnline()) {
			LongOperation runner = new LongOperation();
			runner.execute(new String[] { "http://comicapp.example/frontend/webservice/users/visit" });
		} else {
			// Called on registerInBackground's worker thread, which has no looper for a toast
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "Please check your network connection",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Each block below tests the view id on its own, without else. A click therefore runs only the
	 * block for that id, plus the generated-tile loops at the end when the id falls in their
	 * ranges.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onClick(View v) {

		// Retry from the no-network image. It follows the onCreate path, but this watchdog only
		// toasts and reschedules while the dialog shows; it does not resend the request.
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				dataLoaded = true;
				no_network.setVisibility(View.GONE);
				mainPanel.setVisibility(View.VISIBLE);

				mProgress.show();

				final Handler handler = new Handler();
				final Runnable runable = new Runnable() {
					@Override
					public void run() {
						try {
							if (mProgress.isShowing()) {
								Toast.makeText(
										activityContext,
										"Please check your internet connection",
										Toast.LENGTH_LONG).show();
								handler.postDelayed(this, 15000);
							}
						} catch (Exception e) {
						}
					}
				};
				handler.postDelayed(runable, 15000);

				makeHomeReq();



			} else {
				dataLoaded = false;
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_SHORT).show();
			}

		}

		// Before opening, the avatar and name are refreshed from MyPref because a login in another
		// screen may have changed them. The drawer slides in from minus its own width to 0 over
		// 200 ms.
		if (v.getId() == R.id.navigation_button) {
			if (isNavigationClose) {
				if (pref.getString("profileImage", "").equalsIgnoreCase("")
						|| pref.getString("profileImage", "") == null
						|| pref.getString("profileImage", "").isEmpty()
						|| pref.getString("profileImage", "").equalsIgnoreCase(
						"null")) {
					navImage.setImageDrawable(getResources().getDrawable(
							R.drawable.default_user));
				} else {
					if(isOnline())
					{

						Picasso.with(getApplicationContext())
								.load(pref.getString("profileImage", ""))
								.placeholder(R.drawable.default_user)
								.error(R.drawable.default_user).into(navImage);

					}}
				navName.setText(pref.getString("profileName", "Login to\nsee your profile"));

				final TranslateAnimation anim = new TranslateAnimation(
						-navigationalDrawer.getWidth(),
						0.0f, 0.0f, 0.0f);
				anim.setDuration(200);
				navigationalDrawer.startAnimation(anim);

				navigationalDrawer.setVisibility(View.VISIBLE);
				isNavigationClose = false;

			} else {
				// Closing slides from 0 to minus the width. The view is set GONE right away, so
				// the animation only plays the slide-out visual.
				final TranslateAnimation anim = new TranslateAnimation(0.0f,
						-navigationalDrawer.getWidth(), 0.0f, 0.0f);
				anim.setDuration(200);
				navigationalDrawer.startAnimation(anim);
				navigationalDrawer.setVisibility(View.GONE);
				isNavigationClose = true;

			}
		}

		// Leaving the screen resets the drawer state, so it is closed when the user comes back.
		if (v.getId() == R.id.search_button) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			intent = new Intent(this, Search.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}

		// The tutorial overlay has three pages driven by tut_page_no. On page 0 a tap stores
		// showtut=false, so parseMain no longer shows it, opens the drawer and moves to page 1.
		// Page 1 moves to page 2. Page 2 restores the first image and hides the overlay, leaving
		// the counter at 2 until helpBlock resets it.
		if(v.getId()==R.id.tutorial){
			if(tut_page_no==0){

				editor.putBoolean("showtut", false);
				editor.commit();

				navName.setText(pref.getString("profileName", "Login to\nsee your profile"));

				final TranslateAnimation anim = new TranslateAnimation(
						-navigationalDrawer.getWidth(),
						0.0f, 0.0f, 0.0f);
				anim.setDuration(200);
				navigationalDrawer.startAnimation(anim);

				navigationalDrawer.setVisibility(View.VISIBLE);
				isNavigationClose = false;
				tut_page_no++;
				tutorial.setImageDrawable(getResources().getDrawable(R.drawable.tut_two));
			}else if(tut_page_no==1){

				tut_page_no++;
				tutorial.setImageDrawable(getResources().getDrawable(R.drawable.tut_three));
			}else if(tut_page_no==2){

				tutorial.setImageDrawable(getResources().getDrawable(R.drawable.tut_one));
				tutorial.setVisibility(View.GONE);
			}
		}

		// The profile entry opens UserProfile when isLoggedIn is set, and Login otherwise.
		if (v.getId() == R.id.userProfileBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			if (pref.getBoolean("isLoggedIn", false)) {
				intent = new Intent(this,
						UserProfile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			} else {
				intent = new Intent(this, Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}

		if (v.getId() == R.id.myCollectionBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			// Empty highlight extras open MyCollection with no item singled out.
			Intent i =new Intent(this,MyCollection.class);
			i.putExtra("highlight","");
			i.putExtra("highlightComicId", "");
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}

		if (v.getId() == R.id.freeComicBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			intent = new Intent(this,FreeComics.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}

		if (v.getId() == R.id.publisherBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			intent = new Intent(this,Publisher.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}

		// The series entry opens one of two coin bank screens, chosen by inIndia. Both receive
		// finish=false.
		if (v.getId() == R.id.seriesBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			if(inIndia()){
			intent = new Intent(this,CoinBank.class);
			}else{
				intent = new Intent(this,CoinBankNotIndia.class);
			}
			intent.putExtra("finish", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}

		if (v.getId() == R.id.genreBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			intent = new Intent(this,Genre.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}
		// When logged out, the drawer stays open and dialog3 offers to go to Login instead.
		if (v.getId() == R.id.purchaseHistoryBlock) {
			if(pref.getBoolean("isLoggedIn", false)) {
				isNavigationClose = true;
				navigationalDrawer.setVisibility(View.GONE);
				intent = new Intent(this,PurchaseHistory.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
			else{
				initiateYesNoLogin("You need to be logged in to view your purchase history");
			}

		}

		// login_yes and login_no only exist inside dialog3, so dialog3 has been created by
		// initiateYesNoLogin before either can be clicked.
		if (v.getId() == R.id.login_yes) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			Intent intent = new Intent(this, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			dialog3.dismiss();
		}

		if (v.getId() == R.id.login_no) {
			dialog3.dismiss();
		}

		// okk belongs to the dialog built by initiatePopupWindow.
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
		}

		// Help scrolls the drawer back to its top, closes it and restarts the tutorial overlay at
		// page 0.
		if (v.getId() == R.id.helpBlock) {

			navigationalDrawer.fullScroll(ScrollView.FOCUS_UP);

			final TranslateAnimation anim = new TranslateAnimation(
					0.0f, -navigationalDrawer.getWidth(),
					0.0f, 0.0f);
			anim.setDuration(200);
			navigationalDrawer.startAnimation(anim);
			navigationalDrawer.setVisibility(View.GONE);
			isNavigationClose = true;
			tut_page_no=0;
			tutorial.setVisibility(View.VISIBLE);

		}

		// This is the confirmed logout from dialog2. logoutbutton=true tells the
		// FacebookPostService callback to clear the session. The request body is form-encoded, for
		// example device_token=abc&id=42 when the id pair is appended. dialog2 is dismissed
		// whether or not a network was found.
		if (v.getId() == R.id.yess) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			if (isOnline()) {
				editor.putBoolean("logoutbutton", true);
				editor.commit();

				postServiceCallerFacebook = new FacebookPostService(3);
				postServiceCallerFacebook
						.setOnWebServiceResultReceivedListenerFacebook(this);

				mProgress1.show();

				String data = null;

				try {
					data = URLEncoder.encode("device_token", "UTF-8") + "="
							+ URLEncoder.encode(regid, "UTF-8");
					if (pref.getString("userId", "null") != "null") {
						data += "&" + URLEncoder.encode("id", "UTF-8") + "="
								+ URLEncoder.encode(pref.getString("userId", "null"), "UTF-8");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				postServiceCallerFacebook.execute(data);

			} else {
				Toast.makeText(this, "Please check your network connection",
						Toast.LENGTH_SHORT).show();
			}
			dialog2.dismiss();
		}

		if (v.getId() == R.id.noo) {
			dialog2.dismiss();
		}

		// The drawer label reads Log Out or Log In from onResume. Only a logged-in user with
		// fborgoogle equal to 2 gets the logout confirmation. The default 4 never equals 2, so a
		// missing value leads to Login, as do all other cases.
		if (v.getId() == R.id.logoutBlock) {
			isNavigationClose = true;
			navigationalDrawer.setVisibility(View.GONE);
			if (pref.getBoolean("isLoggedIn", false)) {
				if (pref.getInt("fborgoogle", 4) == 2) {
					initiateYesNoWindow("Are you sure you want to LogOut?");
				} else {
					Intent i = new Intent(this, Login.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			} else {
				Intent i = new Intent(this, Login.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}

		}

		// Tile ids come from list sizes in parseMain. Comic tile a has id 1001+a, so the third
		// comic (a=2) is 1003. See-all arrow a has id 101+a, so the first category is 101.
		// stopClickIfNavOpen is false for a second after a touch closes the drawer, so that tap
		// does not also open a tile.
		if(isNavigationClose && stopClickIfNavOpen){
			for (int a = 0; a < comicIdArray.size(); a++) {
				if (v.getId() == (a + 1000) + 1) {
					isNavigationClose = true;
					navigationalDrawer.setVisibility(View.GONE);
					Map<String, String> articleParams = new HashMap<String, String>();
					// comicIdArray and categoryName are parallel, so index a gives both the comic
					// and the section it was shown in for the Flurry event.
					articleParams.put("category_name", ""+categoryName.get(a));

					// The user fields are added to the event only when a userId is stored.
					if(!pref.getString("userId", "").equalsIgnoreCase("")){
						articleParams.put("user_id", ""+pref.getString("userId", ""));
						articleParams.put("user_name", ""+pref.getString("profileName", "-"));
					}
					FlurryAgent.logEvent("Home Category Event", articleParams);
					Intent i = new Intent(this, ComicDetails.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					i.putExtra("id",comicIdArray.get(a));
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

				}
			}

			for (int a = 0; a < categoryId.size(); a++) {
				if (v.getId() == (a + 100) + 1) {
					isNavigationClose = true;
					navigationalDrawer.setVisibility(View.GONE);
					Intent i=new Intent(this,SeeAll.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("categoryId",categoryId.get(a));
					i.putExtra("urlToHit", 0);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

				}
			}
		}
	}

	/**
	 * Online means an active network exists that reports itself both connected and available.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected() && networkInfo
				.isAvailable());
	}

	/**
	 * Play services are checked and the login label is refreshed on every return to this screen.
	 * openFromMain is recorded in MyPref, and a home page that failed to load while offline is
	 * requested again.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		checkPlayServices();

		if (pref.getBoolean("isLoggedIn", false))

		{
			loginout.setText("Log Out");
		}
		else{
			loginout.setText("Log In");

		}

		editor.putBoolean("openFromMain", true);
		editor.commit();

		if(!dataLoaded){
			if (isOnline()) {
				dataLoaded = true;
				no_network.setVisibility(View.GONE);
				mainPanel.setVisibility(View.VISIBLE);

				mProgress.show();

				// As in the no-network retry, this watchdog only toasts and reschedules while
				// mProgress shows.
				final Handler handler = new Handler();
				final Runnable runable = new Runnable() {
					@Override
					public void run() {
						try {
							if (mProgress.isShowing()) {
								Toast.makeText(
										activityContext,
										"Please check your internet connection",
										Toast.LENGTH_LONG).show();
								handler.postDelayed(this, 15000);
							}
						} catch (Exception e) {
						}
					}
				};
				handler.postDelayed(runable, 15000);

				makeHomeReq();



			} else {
				dataLoaded = false;
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Builds dialog2, the logout confirmation. Its yess and noo buttons are handled in onClick.
	 * Any exception is only printed, and no dialog appears.
	 */
	private void initiateYesNoWindow(String message) {

    /* Creates a custom dialog */

		try {

			this.dialog2 = new Dialog(this);

			this.dialog2.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			this.dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog2.setContentView(R.layout.yesnopopup);
			this.dialog2.setCanceledOnTouchOutside(false);

			final MyTextView popupmessage = (MyTextView) dialog2
					.findViewById(R.id.yes_no_messagemessage);

			popupmessage.setText("" + message);

			final Button yess = (Button) dialog2.findViewById(R.id.yess);
			yess.setOnClickListener(this);

			final Button noo = (Button) dialog2.findViewById(R.id.noo);
			noo.setOnClickListener(this);

			this.dialog2.show();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here also ends the watchdog chain, whose next check finds mProgress hidden.
		mProgress.dismiss();
	}

	/**
	 * Shows a server message in dialog with a single okk button that onClick dismisses.
	 */
	private void initiatePopupWindow(String message) {

    /* Creates a custom dialog */

		try {

			this.dialog = new Dialog(this);

			this.dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.toastpopup);
			this.dialog.setCanceledOnTouchOutside(false);

			final MyTextView popupmessage = (MyTextView) dialog
					.findViewById(R.id.popupmessage);

			popupmessage.setText("" + message);

			final Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(this);

			this.dialog.show();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}




	/**
	 * Cleared for 1000 ms by dispatchTouchEvent after it closes the drawer. Only the
	 * generated-tile clicks in onClick check it.
	 */
	boolean stopClickIfNavOpen = true;


	/**
	 * Every touch reaches the gesture detector first. The close test then runs on each event,
	 * including ACTION_DOWN, so the drawer is already marked closed before the same finger lifts.
	 * The one-second block is what stops that lift from counting as a tile click.
	 */
	@Override
	public boolean dispatchTouchEvent( MotionEvent me ){


		this.detector.onTouchEvent(me);
		// A touch on the right half closes an open drawer and blocks clicks briefly
		if ( me.getX()>deviceWidth/2 && !isNavigationClose)
		{
			stopClickIfNavOpen = false;
			final TranslateAnimation anim = new TranslateAnimation(
					0.0f,  -navigationalDrawer.getWidth(), 0.0f, 0.0f);
			anim.setDuration(200);
			navigationalDrawer.startAnimation(anim);
			navigationalDrawer.setVisibility(View.GONE);
			isNavigationClose = true;

			final Handler handler = new Handler();
			final Runnable runable = new Runnable() {
				@Override
				public void run() {
					try {
						stopClickIfNavOpen = true;
					} catch (Exception e) {
					}
				}
			};
			handler.postDelayed(runable, 1000);

		}
		return super.dispatchTouchEvent(me);
	}


	/**
	 * The logout reply itself is not inspected. The session is cleared only when logoutbutton was
	 * set by the yess handler; the flag is reset in the same commit. Login is then started on top
	 * of this screen.
	 */
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {

		mProgress1.dismiss();

		if(pref.getBoolean("logoutbutton", false)){

			editor.putBoolean("isLoggedIn", false);
			editor.putBoolean("logoutbutton", false);
			editor.remove("userId");
			editor.remove("profileMobile");
			editor.remove("profileName");
			editor.remove("profileCoins");
			editor.remove("profileImage");
			editor.remove("profileDob");
			editor.remove("profileGender");
			editor.remove("profileEmail");
			editor.remove("profileTotalComics");

			editor.commit();

			Intent i = new Intent(this, Login.class);
			startActivity(i);
		}
	}


	/**
	 * Handles the visit reply from LongOperation. On success it logs out only if logoutbutton is
	 * set. On a non-success status it shows the server's message in a popup. A null reply, which
	 * happens when the POST failed on the first run, gives a network toast.
	 */
	public void postResult(String result) {
		try {
			if (result != null) {
				JSONObject reader = new JSONObject(result);

				String status_code = reader.getString("status_code");
				String message = reader.getString("message");

				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					if(pref.getBoolean("logoutbutton", false))
					{
						editor.putBoolean("isLoggedIn", false);
						editor.commit();
						editor.putBoolean("logoutbutton", false);
						editor.commit();
						editor.remove("userId");
						editor.remove("profileName");
						editor.remove("profileCoins");
						editor.remove("profileImage");
						editor.remove("profileDob");
						editor.remove("profileGender");
						editor.remove("profileEmail");
						editor.remove("profileTotalComics");

						editor.commit();

						Intent i = new Intent(this, Login.class);
						startActivity(i);
					}
				} else {
					initiatePopupWindow(message);

				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Static, so it can be called without an instance. It relies on activityContext,
	 * navigationalDrawer and volumeIdBanner having been set by onCreate and parseMain. pos must be
	 * a valid index into the banner array filled by the last parseMain.
	 */
	public static void openComicDetail(int pos){
		isNavigationClose = true;
		navigationalDrawer.setVisibility(View.GONE);
		Intent i =new Intent(activityContext,ComicDetails.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("id",volumeIdBanner[pos]);
		activityContext.startActivity(i);
		((Activity) activityContext).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * The menu key toggles the drawer exactly as the drawer button does and is consumed. Every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isNavigationClose) {
				if (pref.getString("profileImage", "").equalsIgnoreCase("")
						|| pref.getString("profileImage", "") == null
						|| pref.getString("profileImage", "").isEmpty()
						|| pref.getString("profileImage", "").equalsIgnoreCase(
						"null")) {
					navImage.setImageDrawable(getResources().getDrawable(
							R.drawable.default_user));
				} else {
					if(isOnline())
					{

						Picasso.with(getApplicationContext())
								.load(pref.getString("profileImage", ""))
								.placeholder(R.drawable.default_user)
								.error(R.drawable.default_user).into(navImage);

					}}
				navName.setText(pref.getString("profileName", "Login to\nsee your profile"));

				final TranslateAnimation anim = new TranslateAnimation(
						-navigationalDrawer.getWidth(),
						0.0f, 0.0f, 0.0f);
				anim.setDuration(200);
				navigationalDrawer.startAnimation(anim);

				navigationalDrawer.setVisibility(View.VISIBLE);
				isNavigationClose = false;

			} else {
				final TranslateAnimation anim = new TranslateAnimation(0.0f,
						-navigationalDrawer.getWidth(), 0.0f, 0.0f);
				anim.setDuration(200);
				navigationalDrawer.startAnimation(anim);
				navigationalDrawer.setVisibility(View.GONE);
				isNavigationClose = true;

			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back must be pressed twice within 2000 ms to leave. The first press toasts and arms exitApp,
	 * and the delayed runnable disarms it.
	 */
	boolean exitApp = false;
	@Override
	public void onBackPressed() {
		if (exitApp) {
			super.onBackPressed();
			return;
		}
		Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT).show();

		exitApp = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				exitApp = false;
			}
		}, 2000);
	}

	/**
	 * The tutorial page shown, 0 to 2, advanced in onClick and reset by helpBlock.
	 */
	int tut_page_no=0;

	/**
	 * Posts userId, device_token and a device description to the visit URL. Any reply reaches
	 * postResult on the UI thread.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... urls) {

			try {

				// Send data

				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(urls[0]);
				BasicResponseHandler res = new BasicResponseHandler();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Each part is prefixed with a space, and "android " is prepended later. The final
				// value therefore starts "android " followed by a second space, then device,
				// model, product, brand, manufacturer, SDK level and operator name.
				String aboutDevice=" "+Build.DEVICE;
				aboutDevice+=" "+(Build.MODEL);
				aboutDevice+=" "+(Build.PRODUCT);
				aboutDevice+=" "+(Build.BRAND);
				aboutDevice+=" "+(Build.MANUFACTURER);
				aboutDevice+=" "+(android.os.Build.VERSION.SDK_INT);

				TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
				telephonyManager.getDeviceId();
				aboutDevice+=" "+telephonyManager.getNetworkOperatorName();

				nameValuePairs.add(new BasicNameValuePair("userId", pref.getString("userId",	"")));
				nameValuePairs.add(new BasicNameValuePair("device_token", regid));
				nameValuePairs.add(new BasicNameValuePair("device_type", "android "+aboutDevice));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				// On any of the caught exceptions this assignment is skipped. The field then keeps
				// its earlier value, null on the first run, and that value is returned.
				result= hc.execute(httpPost, res);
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
		protected void onProgressUpdate(Void... values) {}
	}




	/**
	 * Keeps the most recent home request, so the onCreate watchdog can cancel it before sending
	 * another.
	 */
	StringRequest homeRequest;

	/**
	 * Sends a GET for the home page through the shared queue with tag "1". Success goes to
	 * parseMain. An error dismisses mProgress, which also stops the watchdog, and toasts. The
	 * return value is always null.
	 */
	public String makeHomeReq() {

		String url = "";

		url = "http://comicapp.example/frontend/webservice/pages/home";
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						parseMain(response.toString());
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}
		};
		MyApplication.getInstance().addToRequestQueue(strReq,
				"1");
		homeRequest = strReq;

		return null;
	}

	/**
	 * One entry per tile (comicIdArray, categoryName) or per non-empty section (categoryId). List
	 * positions map to the tile and arrow view ids checked in onClick. parseMain appends to these
	 * lists, and this class never clears them.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	private List<String> categoryName = new ArrayList<String>();
	private List<String> categoryId = new ArrayList<String>();
	ScrollView mainPanel;

	/**
	 * Dismisses the progress dialog first, which ends the watchdog. Next it makes sure a GCM id
	 * exists and the visit is reported. It then reads status_code, message and response; element 0
	 * of response fills the banner pager, and every later element becomes a section appended to
	 * mainPageLayout.
	 */
	@SuppressLint("NewApi")
	public void parseMain(String result) {
		mProgress.dismiss();

		// A stored, version-matched id is reused and the visit posted at once. Otherwise
		// registerInBackground registers, and storeRegistrationId posts the visit.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);
			if (regid.isEmpty()) {
				registerInBackground();
			} else {

				editor.putString("gcmid", regid);
				editor.commit();

				if(isOnline()){
					LongOperation runner = new LongOperation();
					runner.execute(new String[]{"http://comicapp.example/frontend/webservice/users/visit"});

				}else{

					Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
				}
			}
		}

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
						if (j == 0) {// Top banner images

							JSONObject jsonObjectPackageData1 = jsonArr1
									.getJSONObject(j);

							String children1 = jsonObjectPackageData1
									.getString("children");

							JSONArray jsonArr2 = new JSONArray(children1);
							bannerImage = new String[jsonArr2.length()];
							volumeIdBanner = new String[jsonArr2.length()];

							for (int i = 0; i < jsonArr2.length(); i++) {

								JSONObject j1 = jsonArr2.getJSONObject(i);
								String id1 = j1.getString("id");

								// The id field is itself a JSON string holding an object, for
								// example {"$id":"5a1"}, from which "$id" is taken.
								JSONObject jsonobj = new JSONObject(id1);
								String id = jsonobj.getString("$id");

								String banner = j1.getString("image");

								bannerImage[i] = banner;
								volumeIdBanner[i] = id;
							}

							// The adapter gets only the banner count. The pages are expected to
							// read bannerImage and volumeIdBanner through the static fields.
							mAdapter = new TestFragmentAdapter(
									getSupportFragmentManager(), bannerImage.length);

							mPager = (ViewPager) findViewById(R.id.pager);
							mPager.setAdapter(mAdapter);
							mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
							mIndicator.setViewPager(mPager);

							mIndicator
									.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

										@Override
										public void onPageSelected(int position) {
											currentBannerPage = position;

										}

										@Override
										public void onPageScrolled(int position,
																   float positionOffset, int positionOffsetPixels) {

										}

										@Override
										public void onPageScrollStateChanged(int state) {

										}
									});

						} else {//Main Page List

							// Each section supplies a title (name), its items (children), a
							// category id and a type. The type selects the tile layout below.
							JSONObject jsonObjectPackageData1 = jsonArr1
									.getJSONObject(j);

							String name1 = jsonObjectPackageData1.getString("name");
							String children1 = jsonObjectPackageData1
									.getString("children");
							String category_id = jsonObjectPackageData1
									.getString("id");
							String type = jsonObjectPackageData1
									.getString("type");


							RelativeLayout titleHead = new RelativeLayout(getApplicationContext());
							LayoutParams params1 = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);


							JSONArray jsonArr2 = new JSONArray(children1);

							LinearLayout horizontalLayout = null;

							// Empty sections add no heading, row or divider and take no categoryId
							// slot, so arrow ids stay consecutive. horizontalLayout stays null in
							// that case, but the item loop below does not run.
							if(jsonArr2.length()>0){

								MyTextView heading = new MyTextView(getApplicationContext());
								heading.setTextColor(getResources().getColor(R.color.black));
								heading.setTypeface(null,Typeface.BOLD);
								heading.setId(50);
								RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								params2.setMargins(10, 20, 10, 10);
								heading.setLayoutParams(params2);
								heading.setText(name1);

								ImageView seeAllArrow = new ImageView(getApplicationContext());
								// The arrow is a sixth of the width wide with a 0.236 aspect: 180
								// by 42 px on a 1080 px screen.
								RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(deviceWidth/6,(int) ((deviceWidth/6)*.236));
								params5.setMargins(0, 0, 20, 0);
								params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								params5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
								seeAllArrow.setLayoutParams(params5);
								seeAllArrow.setOnClickListener(this);
								seeAllArrow.setImageDrawable(getResources().getDrawable(R.drawable.see_all));
								categoryId.add(category_id);
								// The id is set after the add, so the first category gets 101 and
								// category index a gets 101+a, matching the loop in onClick.
								seeAllArrow.setId((categoryId.size()) + 100);

								titleHead.setLayoutParams(params1);
								titleHead.addView(heading);
								titleHead.addView(seeAllArrow);

								mainPageLayout.addView(titleHead);


								HorizontalScrollView hsView = new HorizontalScrollView(
										getApplicationContext());
								hsView.setLayoutParams(params1);
								mainPageLayout.addView(hsView);
								hsView.setHorizontalScrollBarEnabled(false);

								horizontalLayout = new LinearLayout(getApplicationContext());
								horizontalLayout.setLayoutParams(params1);

								horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

								hsView.addView(horizontalLayout);

							}


							for (int i = 0; i < jsonArr2.length(); i++) {

								// Type "0" builds priced cover tiles (cover, title, publisher,
								// price). Any other type builds wide image-only tiles.
								if(type.equalsIgnoreCase("0")){

									JSONObject j1 = jsonArr2.getJSONObject(i);
									String id1 = j1.getString("id");

									JSONObject jsonobj = new JSONObject(id1);
									String id = jsonobj.getString("$id");

									String name = j1.getString("name");
									String image = j1.getString("thumbnail");
									String price = j1
											.getString("price");
									String specialPrice = j1.getString("special_price");

									String publisher = j1.getString("publisher");

									comicIdArray.add(id);
									categoryName.add(name1);


									LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
									// A cover tile is width/3.3 wide: on a 1080 px screen that is
									// 327 px, and its cover is 409 px tall (1.25 times). Only the
									// last tile in a row gets a right margin.
									LinearLayout.LayoutParams  paramsVerticalLayout = new LinearLayout.LayoutParams(
											(int) (deviceWidth/3.3), LayoutParams.WRAP_CONTENT);
									paramsVerticalLayout.setMargins(12, 10, 0, 0);
									if(i==jsonArr2.length()-1)
										paramsVerticalLayout.setMargins(12, 10, 10, 0);
									verticalLayout.setLayoutParams(paramsVerticalLayout);
									verticalLayout.setOrientation(LinearLayout.VERTICAL);
									horizontalLayout.addView(verticalLayout);

									ImageView comicCover = new ImageView(getApplicationContext());
									LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
											(int) (deviceWidth/3.3), (int) (deviceWidth/3.3*1.25));
									comicCover.setLayoutParams(paramsComicCover);

									// Numbered after the add, so the first comic is 1001, matching
									// the a+1000+1 test in onClick.
									comicCover.setId(comicIdArray.size()+1000);
									comicCover.setOnClickListener(this);

									// A missing, empty or literal "null" thumbnail shows the
									// bundled no-image drawable without a network load.
									if (image == null || image.equalsIgnoreCase("null") || image.equalsIgnoreCase("")) {
										comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
									} else {
										Picasso.with(getApplicationContext())
												.load(image)
												.placeholder(R.drawable.loading_thumbnail)
												.error(R.drawable.no_image_thumbnail)
												.resize((int) (deviceWidth/3.3), (int) (deviceWidth/3.3*1.25))
												.centerInside()
												.into(comicCover);
									}
									verticalLayout.addView(comicCover);
									comicCover.setScaleType(ScaleType.FIT_XY);

									LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									paramscomicCoverNameMargin.setMargins(0, 10, 0, 0);

									MyTextView comicCoverName = new MyTextView(getApplicationContext());
									comicCoverName.setText(""+name);
									comicCoverName.setTextColor(getResources().getColor(R.color.black));
									comicCoverName.setMaxLines(3);
									comicCoverName.setEllipsize(TextUtils.TruncateAt.END);
									comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
									verticalLayout.addView(comicCoverName);

									MyTextView comicPublisherName = new MyTextView(getApplicationContext());
									comicPublisherName.setText(""+publisher);
									comicPublisherName.setTextColor(getResources().getColor(R.color.home_page_publisher));
									comicPublisherName.setSingleLine(true);
									comicPublisherName.setEllipsize(TextUtils.TruncateAt.END);
									comicPublisherName.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicPublisherName);


									MyTextView comicPrice = new MyTextView(getApplicationContext());

									// A special price is shown only when it is non-empty, not
									// "null", not "-1" and different from the normal price.
									if (specialPrice!= null && specialPrice != "" && !specialPrice.equalsIgnoreCase("null")	&& !specialPrice.isEmpty() && !specialPrice.equalsIgnoreCase("-1") && !specialPrice.equalsIgnoreCase(price)) {

										if (inIndia()) {

											comicPrice.setText("Rs." + price + "  Rs."	+ specialPrice, TextView.BufferType.SPANNABLE);

											// Strike through and recolour the original price
											Spannable spannable = (Spannable) comicPrice.getText();
											// The span covers "Rs." plus the price plus one space.
											// For price "50", the end is 2+4=6, which covers
											// "Rs.50 ".
											spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.special_price)),0, price.length() + 4, 0);
											spannable.setSpan(new StrikethroughSpan(), 0, price.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

										} else {
											// Coins are four per price unit, truncated toward
											// zero: "12.5" gives 50 and "0.99" gives 3.
											Integer numberOfCoins=(int) (Float.parseFloat(specialPrice) * 4);
											comicPrice.setText(""+numberOfCoins+" coins");
										}

									} else {
										if (inIndia()) {
											comicPrice.setText("Rs."+price);
										} else {
											Integer numberOfCoins=(int) (Float.parseFloat(price) * 4);
											comicPrice.setText(""+numberOfCoins+" coins");
										}
									}

									comicPrice.setTextColor(getResources().getColor(R.color.black));
									comicPrice.setSingleLine(true);
									comicPrice.setEllipsize(TextUtils.TruncateAt.END);
									comicPrice.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicPrice);

								}else{

									JSONObject j1 = jsonArr2.getJSONObject(i);
									String id1 = j1.getString("id");

									JSONObject jsonobj = new JSONObject(id1);
									String id = jsonobj.getString("$id");

									String image = j1.getString("image");

									comicIdArray.add(id);
									categoryName.add(name1);

									LinearLayout verticalLayout = new LinearLayout(getApplicationContext());

									// A wide tile is half the width, and its image is 0.612 times
									// that: 540 by 330 px on a 1080 px screen.
									LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
											deviceWidth/2, LayoutParams.WRAP_CONTENT);

									paramsVerticalLayout.setMargins(12,10,0,0);
									if(i==jsonArr2.length()-1)
										paramsVerticalLayout.setMargins(12,10,10,0);
									verticalLayout.setLayoutParams(paramsVerticalLayout);

									verticalLayout.setOrientation(LinearLayout.VERTICAL);
									horizontalLayout.addView(verticalLayout);

									ImageView comicCover = new ImageView(getApplicationContext());
									LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
											deviceWidth/2, (int) ((deviceWidth/2)*.612));


									comicCover.setLayoutParams(paramsComicCover);
									comicCover.setScaleType(ScaleType.FIT_XY);
									comicCover.setId(comicIdArray.size()+1000);
									comicCover.setOnClickListener(this);

									if (image == null || image.equalsIgnoreCase("null") || image.equalsIgnoreCase("")) {
										comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_minithumbnail));
									} else {
										Picasso.with(getApplicationContext())
												.load(image)
												.placeholder(R.drawable.loading_minibanner)
												.error(R.drawable.no_image_minithumbnail)
												.resize(deviceWidth/2, (int) ((deviceWidth/2)*.612))
												.centerInside()
												.into(comicCover);
									}
									verticalLayout.addView(comicCover);
								}


							}
							// Each non-empty section ends with a 1 px divider. One more divider
							// closes the whole list after the loop.
							if(jsonArr2.length()>0) {
								View line1 = new View(getApplicationContext());
								LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
										1);
								params4.setMargins(0, 20, 0, 0);
								line1.setLayoutParams(params4);
								line1.setBackgroundColor(getResources().getColor(R.color.line_color));
								mainPageLayout.addView(line1);
							}
						}
					}


					View line1 = new View(getApplicationContext());
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							1);
					params4.setMargins(0, 0, 0, 10);
					line1.setLayoutParams(params4);
					line1.setBackgroundColor(getResources().getColor(R.color.line_color));
					mainPageLayout.addView(line1);

					// The tutorial appears until a tap on its first page stores showtut=false.
					if(pref.getBoolean("showtut", true)){
						tutorial.setVisibility(View.VISIBLE);

					}
				}else{
					initiatePopupWindow(message);

				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}



	/**
	 * Builds dialog3, the prompt to log in. Its login_yes and login_no buttons are handled in
	 * onClick, and a failure while building is only printed.
	 */
	private void initiateYesNoLogin(String message) {

    /* Creates a custom dialog */

		try {

			this.dialog3 = new Dialog(this);

			this.dialog3.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			this.dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog3.setContentView(R.layout.login_popup);
			this.dialog3.setCanceledOnTouchOutside(false);

			final MyTextView popupmessage = (MyTextView) dialog3
					.findViewById(R.id.yes_no_loginmessage);

			popupmessage.setText("" + message);

			final Button login_yes = (Button) dialog3.findViewById(R.id.login_yes);
			login_yes.setOnClickListener(this);

			final Button login_no = (Button) dialog3.findViewById(R.id.login_no);
			login_no.setOnClickListener(this);

			this.dialog3.show();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Created in onCreate and fed every touch from dispatchTouchEvent.
	 */
	private SimpleGestureFilter detector;
	int picNumber = 0;


	/**
	 * Compares the ISO country code of the registered mobile network with the R.string.in
	 * resource, ignoring case. The result picks rupee prices or coin prices in parseMain, and
	 * which coin bank screen the series entry opens.
	 */
	public boolean inIndia(){
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getNetworkCountryIso().equalsIgnoreCase(getResources().getString(R.string.in))){
			return true;
		}else{
			return false;
		}

	}
}
