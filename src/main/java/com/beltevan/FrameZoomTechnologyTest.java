package com.beltevan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, gesture and version-check listener, so toolbar buttons, page
 * thumbnails and the update prompt's buttons all arrive in onClick and are told apart by view id.
 */
public class FrameZoomTechnologyTest extends Activity implements
		View.OnClickListener,
		SimpleGestureFilterFrameZoom.SimpleGestureListenerFrameZoom,
		FacebookPostService.PostServiceCallerRecievedListenerFacebook {
	/**
	 * On-screen width of the selected entry at its fit scale (its bitmap width times
	 * targetZoomTestt). The side mask panels are moved by half of it, so the left and right panels
	 * end up widthh apart in total.
	 */
	int widthh;
	/**
	 * Toolbar buttons, all routed to onClick: 2 opens AllPages, 3 toggles the slideshow, 4 shares,
	 * 5 toggles the help image, 6 toggles frame mode and 7 opens FZSettings.
	 */
	LinearLayout tobBarButton2, tobBarButton3, tobBarButton4, tobBarButton5,
			tobBarButton6, tobBarButton7;
	/**
	 * Each toolbar and dialog branch of onClick clears this, so the page-thumbnail loop at the end
	 * of onClick is skipped for that click; onClick sets it again before returning.
	 */
	public static boolean runImages = true;
	HorizontalScrollView bottomscrollview;
	String comic_id;
	String volume_id;
	/**
	 * Entry count of the selected page in pageFrames: its frame_count plus the opening and closing
	 * whole-page entries, e.g. 3 frames give 5 entries.
	 */
	static int numberOfFrames;
	static int pageSelected;
	/**
	 * Swipes and frame steps are skipped while this is true; every gesture that rebuilds the frame
	 * arrays resets it to false.
	 */
	public static boolean zoomed = false;
	/**
	 * Current translation of each mask panel. The panel animations use setFillAfter, so the views
	 * never really move, and each new TranslateAnimation has to start from the offset stored here.
	 * Parked values are minus or plus the panel's full size; frame values are minus or plus half
	 * of heightt or widthh.
	 */
	static float topwidth;
	static float bottomwidth;
	static float leftwidth;
	static float rightwidth;
	/**
	 * Gesture lock. stopTheTechnology holds it for hideShowPannel ms and a page crossfade holds it
	 * for soundDelay ms. Swipes, taps and double taps do nothing while it is true.
	 */
	static boolean frameZoomIsRunning = false;
	View decorView;
	static int numberOfPages;
	/**
	 * Image file path of every page, built only by the first showImages call. The page's preview
	 * image, also used as its thumbnail, is the same path with the pt suffix.
	 */
	static String[] imagePath;
	LinearLayout all_comic_pages;
	/**
	 * Comic identity read from the launching intent. Volume__id + comic__id is the preferences key
	 * of the cached comic JSON, and with a version suffix the key of the stored comic version. An
	 * empty result3 makes the end of the last page open ReviewComic.
	 */
	static String comic__id, Volume__id, comic__name, pub_Name, banner, result3;
	/**
	 * Pixel size of the selected page as declared by image_width and image_height in the JSON.
	 * Frame rectangles are given in this space, and the whole-page entries use it directly.
	 */
	static int bitmapWidth, bitmapHeight;
	static int scaledWidthh, scaledHeightt;
	/**
	 * Frame rectangles in page-bitmap pixels, copied from pageFrames. The triple-letter arrays below
	 * hold the same rectangles scaled to the size the page is drawn at on screen (see
	 * calculateNewCoordinatesTest). All of them are reallocated and refilled by every gesture that
	 * can zoom.
	 */
	float[] tempHeight, tempWidth, tempX, tempY;
	/**
	 * Sound file name per entry, or the text null when the entry has none; the closing whole-page
	 * entry always has null.
	 */
	String[] tempSound;
	float[] tempXXX, tempYYY, tempHeighttt, tempWidthhh;
	SharedPreferences.Editor editor;
	/**
	 * Static, so any class in the package that reads it shares the same preferences file and
	 * editor state.
	 */
	static SharedPreferences pref;
	/**
	 * Every touch is passed to it from dispatchTouchEvent, and it calls back onSwipe, onDoubleTap
	 * and onSingleTapConfirmed.
	 */
	private SimpleGestureFilterFrameZoom detector;
	float targetZoom;
	static RelativeLayout topBar, bottomBar;
	RelativeLayout mainLayout;
	/**
	 * Four mask panels, each half the screen. In frame mode they slide to leave only the selected
	 * frame visible; otherwise they are parked off-screen.
	 */
	RelativeLayout topBara, bottomBara, leftBara, rightBara;
	/**
	 * Fit scale per entry from calulateNewZoomScale. targetZoomTestt holds the same values and
	 * sizes heightt and widthh, while targetZoomTest is the scale passed to animateScaleAndCenter.
	 */
	float[] targetZoomTest;
	float[] targetZoomTestt;
	/**
	 * Centre of each entry in page-bitmap pixels, the point animateScaleAndCenter centres on; a
	 * frame at x 400 with width 1000 gives 900.
	 */
	float[] midxTest;
	float[] midyTest;
	/**
	 * Portrait height-to-width ratio, captured once in onCreate (about 1.778 on a 1080x1920
	 * screen). In landscape, showTopLowerBar divides the screen width by it to scroll the
	 * thumbnails in portrait-sized block steps.
	 */
	float ratioFactor;
	/**
	 * The only view that zooms. Panning is turned off after every frame rebuild and page load, so
	 * only the animations move the image.
	 */
	static SubsamplingScaleImageView imageViewshow;
	int heightt;
	/**
	 * Index into the temp arrays of the entry shown in frame mode; 0 and numberOfFrames - 1 are
	 * the whole page.
	 */
	static int currentFrame = 0;
	static boolean isPinchZoomed = false;
	static Animation animfadein, animationFadeOut;
	/**
	 * Preview images for the page-change crossfade: fadeanim1 holds the old page and fades out,
	 * fadeanim2 holds the new one and fades in. Both are GONE outside the transition.
	 */
	static ImageView fadeanim1, fadeanim2;
	/**
	 * True when the next forward or backward step on this page should enter frame mode instead of
	 * turning the page. It is cleared on entry and set again whenever a step leaves a page.
	 */
	boolean goToFirstFrame = true;
	/**
	 * Screen size from Display.getSize, refreshed on rotation. Every fit scale, tap zone and
	 * toolbar size is computed from it.
	 */
	static int deviceWidth, deviceHeight;
	Context context;
	static String vol_name;
	/**
	 * False while the help image is shown; the next gesture then only hides it. True means
	 * gestures navigate.
	 */
	static boolean showTutorial = true;
	/**
	 * 1 while the slideshow runnable is scheduled, otherwise 0. Swipes, double taps, edge taps and
	 * the frame-mode button are refused while it is non-zero.
	 */
	static int startSliding = 0;
	private FacebookPostService postServiceCallerFacebook;
	/**
	 * Slideshow handler and its self-rescheduling runnable. They are kept as fields so
	 * stopPlaySliding and the toolbar buttons can remove the pending callback; both stay null
	 * until a slideshow first starts.
	 */
	Handler handler, handlerstop;
	Runnable runable;
	/**
	 * True while both toolbars are out of view. Each show or hide path changes it together with
	 * its animation.
	 */
	static boolean toolBarsHidden = true;
	/**
	 * Comic version reported by the server, stored by the update prompt's yes button.
	 */
	static int version_number;
	Dialog dialog2;
	/**
	 * Duration in milliseconds of the panel, toolbar and zoom animations, and how long
	 * stopTheTechnology holds the gesture lock.
	 */
	static long hideShowPannel = 550;
	/**
	 * Milliseconds between preparing a sound and starting it, and how long a page crossfade lasts
	 * before the image view reappears.
	 */
	static long soundDelay = 500;
	/**
	 * Five parallel lists (x, y, width, height, sound) for the selected page, filled by
	 * showImages; index 0 and the last index are the whole page.
	 */
	static FrameArray pageFrames;
	/**
	 * Slideshow step period in milliseconds. onResume replaces it with the playtimefz preference
	 * in seconds times 1000, so the default 4 gives 4000.
	 */
	static long slideTime = 4000;

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_zoom_test);
		// FLAG_SECURE keeps the page out of screenshots and the recent-apps thumbnail.
		// KEEP_SCREEN_ON stops the display from sleeping while the reader is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Portrait is requested until the thumbnail blocks are built, because their sizes come
		// from the portrait screen. onResume and the last LongOperation then apply the fzrotation
		// preference, and every earlier LongOperation step forces portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Login is started on top of the reader as soon as it is created, while the reader keeps
		// setting itself up underneath.
		Intent i = new Intent(FrameZoomTechnologyTest.this, Login.class);
		startActivity(i);
		
		handlerstop = new Handler();
		mp = new MediaPlayer();
		player = mp;
		animfadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		// pageFrames is static and refilled on each page load, so it only ever holds the selected
		// page's frames.
		pageFrames = new FrameArray();
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		Intent intent = this.getIntent();
		// The launching intent must carry these extras; getExtras() is read directly each time,
		// with no null check.
		comic__id = intent.getExtras().getString("comic__id");// id of comic
		Volume__id = intent.getExtras().getString("Volume__id");// id of volume
		comic__name = intent.getExtras().getString("comic__name");
		pub_Name = intent.getExtras().getString("pub_Name");
		banner = intent.getExtras().getString("banner");
		result3 = intent.getExtras().getString("result3");
		// Get the dimensions of the device
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		float dh = deviceHeight;
		float dw = deviceWidth;
		// Float division keeps the fraction, e.g. 1920 / 1080 gives about 1.778 rather than 1.
		ratioFactor = dh / dw;
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("comic_name", "" + comic__name);
		articleParams.put("comic_id", "" + comic__id);
		articleParams.put("volume_id", "" + Volume__id);
		// User fields are added only when a non-empty userId is stored; profileName falls back to
		// a dash.
		if (!pref.getString("userId", "").equalsIgnoreCase("")) {
			articleParams.put("user_id", "" + pref.getString("userId", ""));
			articleParams.put("user_name",
					"" + pref.getString("profileName", "-"));
		}
		FlurryAgent.logEvent("Comic Read Event", articleParams);
		vol_name = intent.getExtras().getString("vol_name");

		// Hiding the status bar
		decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		// Initialize
		context = FrameZoomTechnologyTest.this;

		// Gesture detection
		detector = new SimpleGestureFilterFrameZoom(this, this);
		help = (ImageView) findViewById(R.id.helptut);

		// The version check is sent only when a network is connected, and its reply arrives in
		// OnWebServiceResultReceivedListenerFacebook. The body is a form-encoded pair such as
		// comic_id=42.
		if (isOnline()) {
			postServiceCallerFacebook = new FacebookPostService(20);
			postServiceCallerFacebook
					.setOnWebServiceResultReceivedListenerFacebook(FrameZoomTechnologyTest.this);
			String data = null;
			try {
				data = URLEncoder.encode("comic_id", "UTF-8") + "="
						+ URLEncoder.encode(comic__id, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postServiceCallerFacebook.execute(data);
		}
		bottomscrollview = (HorizontalScrollView) findViewById(R.id.bottomscrollview);
		tobBarButton2 = (LinearLayout) findViewById(R.id.tobBarButton2);
		tobBarButton3 = (LinearLayout) findViewById(R.id.tobBarButton3);
		tobBarButton4 = (LinearLayout) findViewById(R.id.tobBarButton4);
		tobBarButton5 = (LinearLayout) findViewById(R.id.tobBarButton5);
		tobBarButton6 = (LinearLayout) findViewById(R.id.tobBarButton6);
		tobBarButton7 = (LinearLayout) findViewById(R.id.tobBarButton7);

		tobBarButton2.setOnClickListener(this);
		tobBarButton3.setOnClickListener(this);
		tobBarButton4.setOnClickListener(this);
		tobBarButton5.setOnClickListener(this);
		tobBarButton6.setOnClickListener(this);
		tobBarButton7.setOnClickListener(this);
		all_comic_pages = (LinearLayout) findViewById(R.id.all_comic_pages);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);

		// Tile density, pan limit and a 15x maximum scale are set once here; the pan limit is
		// applied again after every frame rebuild.
		imageViewshow = new SubsamplingScaleImageView(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageViewshow.setLayoutParams(param);
		imageViewshow.setMinimumTileDpi(80);
		imageViewshow.setPanLimit(3);
		imageViewshow.setMaxScale(15F);
		fadeanim1 = new ImageView(this);
		fadeanim1.setLayoutParams(param);
		fadeanim2 = new SubsamplingScaleImageView(this);
		fadeanim2.setLayoutParams(param);
		fadeanim1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fadeanim2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fadeanim1.setVisibility(View.GONE);
		fadeanim2.setVisibility(View.GONE);
		// Views added later draw on top, so imageViewshow covers both preview images. showImages
		// hides it during a crossfade so the previews can be seen.
		mainLayout.addView(fadeanim1);
		mainLayout.addView(fadeanim2);
		mainLayout.addView(imageViewshow);
		help.setVisibility(View.VISIBLE);
		// The help image starts visible with showTutorial false, so the first gesture only
		// dismisses it.
		showTutorial = false;

		topBara = (RelativeLayout) findViewById(R.id.topBara);
		bottomBara = (RelativeLayout) findViewById(R.id.bottomBara);
		// Setting the parameter sizes
		topBara.getLayoutParams().height = deviceHeight / 2;
		topBara.requestLayout();
		bottomBara.getLayoutParams().height = deviceHeight / 2;
		bottomBara.requestLayout();

		// post waits until layout has run, so getHeight returns the real size. The panel slides
		// fully off-screen over 1 s, and setFillAfter keeps it there once the animation ends.
		topBara.post(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						-topBara.getHeight());
				anim.setDuration(1000);
				topBara.startAnimation(anim);
				anim.setFillAfter(true);
			}
		});
		bottomBara.post(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						bottomBara.getHeight());
				anim.setDuration(1000);
				bottomBara.startAnimation(anim);
				anim.setFillAfter(true);
			}
		});

		leftBara = (RelativeLayout) findViewById(R.id.leftBara);
		rightBara = (RelativeLayout) findViewById(R.id.rightBara);
		// Setting the parameter sizes
		leftBara.getLayoutParams().width = deviceWidth / 2;
		leftBara.requestLayout();
		rightBara.getLayoutParams().width = deviceWidth / 2;
		rightBara.requestLayout();

		// The side panels are parked the same way, and later frame animations start from these
		// parked offsets.
		leftBara.post(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0,
						-leftBara.getHeight(), 0, 0);
				anim.setDuration(1000);
				leftBara.startAnimation(anim);
				anim.setFillAfter(true);
			}
		});
		rightBara.post(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0,
						rightBara.getHeight(), 0, 0);
				anim.setDuration(1000);
				rightBara.startAnimation(anim);
				anim.setFillAfter(true);
			}
		});

		// Setting the parameter sizes
		topBar.getLayoutParams().height = deviceHeight / 8;
		topBar.requestLayout();
		bottomBar.getLayoutParams().height = deviceHeight / 6;
		bottomBar.requestLayout();

		// Both tool bars start hidden, which matches toolBarsHidden starting as true.
		topBar.post(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						-topBar.getHeight());
				anim.setDuration(hideShowPannel);
				topBar.startAnimation(anim);
				topBar.setVisibility(View.GONE);
			}
		});
		bottomBar.post(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						bottomBar.getHeight());
				anim.setDuration(hideShowPannel);
				bottomBar.startAnimation(anim);
				bottomBar.setVisibility(View.GONE);
			}
		});
		// Loads page 0 from the cached JSON and starts building thumbnails. With no cache the
		// empty string raises a JSONException, which showImages catches and logs.
		showImages(pref.getString((Volume__id + comic__id), ""), 0, true);
	}

	// When device is rotated
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs when the activity handles a configuration change itself. It refreshes the screen
		// size and gesture filter, resizes the mask panels, and then two delayed passes redo the
		// frame layout for the new screen.
		super.onConfigurationChanged(newConfig);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		// The filter is created again with the same listeners each time the configuration changes.
		detector = new SimpleGestureFilterFrameZoom(this, this);

		// Setting the parameter sizes
		topBara.getLayoutParams().height = deviceHeight / 2;
		topBara.requestLayout();
		bottomBara.getLayoutParams().height = deviceHeight / 2;
		bottomBara.requestLayout();

		leftBara.getLayoutParams().width = deviceWidth / 2;
		leftBara.requestLayout();
		rightBara.getLayoutParams().width = deviceWidth / 2;
		rightBara.requestLayout();
		// Two passes run after the relayout, at 100 ms and 300 ms. If a frame is zoomed, the first
		// pass leaves frame mode and the second, seeing zoomedIn false and clicked true, zooms
		// back into currentFrame with scales for the new screen. If nothing is zoomed, the first
		// pass selects entry 1 without moving the image and the second then returns to the whole
		// page.
		Handler handlera = new Handler();
		Runnable runablea = new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					runImages = false;
					isPinchZoomed = false;
					zoomed = false;

					// Any exception inside this runnable, such as pageFrames lists shorter than
					// numberOfFrames, is swallowed and ends the pass silently.
					tempHeight = new float[numberOfFrames];
					tempWidth = new float[numberOfFrames];
					tempX = new float[numberOfFrames];
					tempY = new float[numberOfFrames];

					tempHeighttt = new float[numberOfFrames];
					tempWidthhh = new float[numberOfFrames];
					tempXXX = new float[numberOfFrames];
					tempYYY = new float[numberOfFrames];

					tempSound = new String[numberOfFrames];
					targetZoomTest = new float[numberOfFrames];
					targetZoomTestt = new float[numberOfFrames];
					midxTest = new float[numberOfFrames];
					midyTest = new float[numberOfFrames];

					// In this first pass the panels return to their parked offsets in 200 ms and
					// the image is left alone; the second pass is the one that moves the image.
					if (zoomedIn) {
						zoomedIn = false;
						targetZoom = 1f;
						clicked = true;
						if (imageViewshow.isReady()) {
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, topwidth, -topBara.getHeight());
								anim.setDuration(200);
								anim.setFillAfter(true);
								topBara.startAnimation(anim);
								topBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim1 = new TranslateAnimation(
										0, 0, bottomwidth,
										bottomBara.getHeight());
								anim1.setDuration(200);
								anim1.setFillAfter(true);
								bottomBara.startAnimation(anim1);
								bottomBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim2 = new TranslateAnimation(
										leftwidth, -leftBara.getHeight(), 0, 0);
								anim2.setDuration(200);
								anim2.setFillAfter(true);
								leftBara.startAnimation(anim2);
								leftBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim3 = new TranslateAnimation(
										rightwidth, rightBara.getHeight(), 0, 0);
								anim3.setDuration(200);
								anim3.setFillAfter(true);
								rightBara.startAnimation(anim3);
								rightBara.setVisibility(View.VISIBLE);

								topwidth = -topBara.getHeight();
								bottomwidth = bottomBara.getHeight();
								leftwidth = -leftBara.getWidth();
								rightwidth = rightBara.getWidth();
						}
					} else {

						// These empty lists are replaced at once by pageFrames' own lists.
						List<Integer> xxxx = new ArrayList<Integer>();
						List<Integer> yyyy = new ArrayList<Integer>();
						List<Integer> widthhhh = new ArrayList<Integer>();
						List<Integer> heightttt = new ArrayList<Integer>();
						List<String> soundddd = new ArrayList<String>();

						xxxx = pageFrames.getX();
						yyyy = pageFrames.getY();
						widthhhh = pageFrames.getWidth();
						heightttt = pageFrames.getHeight();
						soundddd = pageFrames.getSound();

						// Rebuilds every per-entry value for the new screen size, because
						// calulateNewZoomScale and calculateNewCoordinatesTest both read
						// deviceWidth and deviceHeight.
						for (int i = 0; i < numberOfFrames; i++) {
							tempSound[i] = soundddd.get(i);
							tempHeight[i] = heightttt.get(i);
							tempWidth[i] = widthhhh.get(i);
							tempX[i] = xxxx.get(i);
							tempY[i] = yyyy.get(i);
							targetZoomTest[i] = calulateNewZoomScale(tempX[i],
									tempY[i], tempWidth[i], tempHeight[i]);
							targetZoomTestt[i] = calulateNewZoomScale(
									tempX[i], tempY[i], tempWidth[i],
									tempHeight[i]);
							midxTest[i] = (tempWidth[i] / 2) + tempX[i];
							midyTest[i] = (tempHeight[i] / 2) + tempY[i];
							PointF imagecoords = new PointF();
							imagecoords.x = imageViewshow.getSWidth();
							imagecoords.y = imageViewshow.getSHeight();
							float[] newPointss = calculateNewCoordinatesTest(
									tempX[i], tempY[i], tempWidth[i],
									tempHeight[i]);
							tempXXX[i] = newPointss[0];
							tempYYY[i] = newPointss[1];
							tempWidthhh[i] = newPointss[2];
							tempHeighttt[i] = newPointss[3];
							// Uses a fixed index 1 rather than currentFrame; the second pass (below)
							// restores the real currentFrame.
							if (i == 1 && clicked) { // clicked
								heightt = (int) (tempHeight[i] * targetZoomTestt[i]);
								widthh = (int) (tempWidth[i] * targetZoomTestt[i]);
								
								if (imageViewshow.isReady()) {
									TranslateAnimation anim = new TranslateAnimation(
											0, 0, -topBara.getHeight(),
											-heightt / 2);
									anim.setDuration(200);
									anim.setFillAfter(true);
									topBara.startAnimation(anim);
									topBara.setVisibility(View.VISIBLE);

									TranslateAnimation anim1 = new TranslateAnimation(
											0, 0, bottomBara.getHeight(),
											heightt / 2);
									anim1.setDuration(200);
									anim1.setFillAfter(true);
									bottomBara.startAnimation(anim1);
									bottomBara.setVisibility(View.VISIBLE);

									TranslateAnimation anim2 = new TranslateAnimation(
											-leftBara.getHeight(), -widthh / 2,
											0, 0);
									anim2.setDuration(200);
									anim2.setFillAfter(true);
									leftBara.startAnimation(anim2);
									leftBara.setVisibility(View.VISIBLE);

									TranslateAnimation anim3 = new TranslateAnimation(
											rightBara.getHeight(), widthh / 2,
											0, 0);
									anim3.setDuration(200);
									anim3.setFillAfter(true);
									rightBara.startAnimation(anim3);
									rightBara.setVisibility(View.VISIBLE);

									topwidth = -heightt / 2;
									bottomwidth = heightt / 2;
									leftwidth = -widthh / 2;
									rightwidth = widthh / 2;
									clicked = false;
									zoomedIn = true;
									currentFrame = i;
								}
							}
						}
					}
					// Panning is turned off again so frame navigation alone positions the image.
					imageViewshow.setPanLimit(3);
					imageViewshow.setPanEnabled(false);
				} catch (Exception e) {
				}
			}
		};
		handlera.postDelayed(runablea, 100);

		Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					runImages = false;
					isPinchZoomed = false;
					zoomed = false;

					tempHeight = new float[numberOfFrames];
					tempWidth = new float[numberOfFrames];
					tempX = new float[numberOfFrames];
					tempY = new float[numberOfFrames];

					tempHeighttt = new float[numberOfFrames];
					tempWidthhh = new float[numberOfFrames];
					tempXXX = new float[numberOfFrames];
					tempYYY = new float[numberOfFrames];

					tempSound = new String[numberOfFrames];
					targetZoomTest = new float[numberOfFrames];
					targetZoomTestt = new float[numberOfFrames];
					midxTest = new float[numberOfFrames];
					midyTest = new float[numberOfFrames];

					// Reached only when the first pass left frame mode active, i.e. the reader was
					// not zoomed before rotation; this pass returns to the whole page.
					if (zoomedIn) {
						zoomedIn = false;
						targetZoom = 1f;
						clicked = true;
						if (imageViewshow.isReady()) {
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, topwidth, -topBara.getHeight());
								anim.setDuration(hideShowPannel);
								anim.setFillAfter(true);
								topBara.startAnimation(anim);
								topBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim1 = new TranslateAnimation(
										0, 0, bottomwidth,
										bottomBara.getHeight());
								anim1.setDuration(hideShowPannel);
								anim1.setFillAfter(true);
								bottomBara.startAnimation(anim1);
								bottomBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim2 = new TranslateAnimation(
										leftwidth, -leftBara.getHeight(), 0, 0);
								anim2.setDuration(hideShowPannel);
								anim2.setFillAfter(true);
								leftBara.startAnimation(anim2);
								leftBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim3 = new TranslateAnimation(
										rightwidth, rightBara.getHeight(), 0, 0);
								anim3.setDuration(hideShowPannel);
								anim3.setFillAfter(true);
								rightBara.startAnimation(anim3);
								rightBara.setVisibility(View.VISIBLE);

								topwidth = -topBara.getHeight();
								bottomwidth = bottomBara.getHeight();
								leftwidth = -leftBara.getWidth();
								rightwidth = rightBara.getWidth();

								// Zoom-out target is the whole page fitted to the screen and
								// centred on the bitmap's middle; a 1000x1500 page on a 1080x1920
								// screen gives scale 1.08 at (500, 750).
								imageViewshow.animateScaleAndCenter(
										calulateNewZoomScale(0, 0,
												bitmapWidth, bitmapHeight),
										new PointF(bitmapWidth / 2,
												bitmapHeight / 2))
										.withDuration(hideShowPannel)
										.withEasing(2)
										.withInterruptible(false).start();
						}
					} else {

						List<Integer> xxxx = new ArrayList<Integer>();
						List<Integer> yyyy = new ArrayList<Integer>();
						List<Integer> widthhhh = new ArrayList<Integer>();
						List<Integer> heightttt = new ArrayList<Integer>();
						List<String> soundddd = new ArrayList<String>();

						xxxx = pageFrames.getX();
						yyyy = pageFrames.getY();
						widthhhh = pageFrames.getWidth();
						heightttt = pageFrames.getHeight();
						soundddd = pageFrames.getSound();

						for (int i = 0; i < numberOfFrames; i++) {
							tempSound[i] = soundddd.get(i);
							tempHeight[i] = heightttt.get(i);
							tempWidth[i] = widthhhh.get(i);
							tempX[i] = xxxx.get(i);
							tempY[i] = yyyy.get(i);
							targetZoomTest[i] = calulateNewZoomScale(tempX[i],
									tempY[i], tempWidth[i], tempHeight[i]);
							targetZoomTestt[i] = calulateNewZoomScale(
									tempX[i], tempY[i], tempWidth[i],
									tempHeight[i]);
							midxTest[i] = (tempWidth[i] / 2) + tempX[i];
							midyTest[i] = (tempHeight[i] / 2) + tempY[i];
							PointF imagecoords = new PointF();
							imagecoords.x = imageViewshow.getSWidth();
							imagecoords.y = imageViewshow.getSHeight();
							float[] newPointss = calculateNewCoordinatesTest(
									tempX[i], tempY[i], tempWidth[i],
									tempHeight[i]);
							tempXXX[i] = newPointss[0];
							tempYYY[i] = newPointss[1];
							tempWidthhh[i] = newPointss[2];
							tempHeighttt[i] = newPointss[3];
							// Unlike the first pass, this matches the real currentFrame, so the
							// zoom lands on the frame that was shown before rotation.
							if (i == currentFrame && clicked) { // clicked
								heightt = (int) (tempHeight[i] * targetZoomTestt[i]);
								widthh = (int) (tempWidth[i] * targetZoomTestt[i]);
								if (imageViewshow.isReady()) {
									float thiszoom = targetZoomTest[i];
									PointF thispointf = new PointF(
											midxTest[i], midyTest[i]);
										TranslateAnimation anim = new TranslateAnimation(
												0, 0, -topBara.getHeight(),
												-heightt / 2);
										anim.setDuration(hideShowPannel);
										anim.setFillAfter(true);
										topBara.startAnimation(anim);
										topBara.setVisibility(View.VISIBLE);

										TranslateAnimation anim1 = new TranslateAnimation(
												0,
												0,
												bottomBara.getHeight(),
												heightt / 2);
										anim1.setDuration(hideShowPannel);
										anim1.setFillAfter(true);
										bottomBara.startAnimation(anim1);
										bottomBara.setVisibility(View.VISIBLE);

										TranslateAnimation anim2 = new TranslateAnimation(
												-leftBara.getHeight(), -widthh
														/ 2, 0, 0);
										anim2.setDuration(hideShowPannel);
										anim2.setFillAfter(true);
										leftBara.startAnimation(anim2);
										leftBara.setVisibility(View.VISIBLE);

										TranslateAnimation anim3 = new TranslateAnimation(
												rightBara.getHeight(),
												widthh / 2, 0, 0);
										anim3.setDuration(hideShowPannel);
										anim3.setFillAfter(true);
										rightBara.startAnimation(anim3);
										rightBara.setVisibility(View.VISIBLE);

										topwidth = -heightt / 2;
										bottomwidth = heightt / 2;
										leftwidth = -widthh / 2;
										rightwidth = widthh / 2;

										// The zoom and the panel slides share the hideShowPannel
										// duration so the mask and the image move together; the
										// zoom cannot be interrupted by touch.
										imageViewshow
												.animateScaleAndCenter(
														thiszoom,
														thispointf)
												.withDuration(hideShowPannel)
												.withEasing(2)
												.withInterruptible(false)
												.start();
									clicked = false;
									zoomedIn = true;
									currentFrame = i;
								}
							}
						}
					}
					imageViewshow.setPanLimit(3);
					imageViewshow.setPanEnabled(false);
				} catch (Exception e) {
				}
			}
		};
		// 300 ms leaves the first pass's 200 ms panel animations time to finish before the second
		// pass starts new ones.
		handler.postDelayed(runable, 300);

	}

	public void hidenavi() {
		// Called at the start of every gesture handler so the status bar is hidden again if the
		// system brought it back.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline
		// here.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	static MediaPlayer mp;
	// This reader's own player. mp is shared (AllPages' page jump reaches it) and a reader opened
	// on top replaces it, so onResume puts this one back and onDestroy releases it.
	MediaPlayer player;
	boolean clicked = true;
	boolean bottomCreated = false;
	int imganimNumber = 0;
	ImageView help;

	/**
	 * Parses the cached comic JSON and makes pagenumber the selected page. It loads its image
	 * (crossfading once thumbnails exist), sets up its sound and fills pageFrames with the page's frame
	 * list. The JSON is {"response": "<json text>"}, so it is parsed twice. makeBottomPanel is
	 * true only for the first call, from onCreate; it builds imagePath and starts thumbnail
	 * creation.
	 */
	@SuppressLint("NewApi")
	public void showImages(String result, int pagenumber,
			boolean makeBottomPanel) {
		// Pinch state and panning are reset and the toolbars hidden before loading, so every page
		// change starts unzoomed with the bars out of the way.
		isPinchZoomed = false;
		imageViewshow.setPanLimit(3);
		imageViewshow.setPanEnabled(false);
		if (!toolBarsHidden) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
					-topBar.getHeight());
			anim.setDuration(hideShowPannel);
			topBar.startAnimation(anim);
			topBar.setVisibility(View.GONE);

			TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
					bottomBar.getHeight());
			anim1.setDuration(hideShowPannel);
			bottomBar.startAnimation(anim1);
			bottomBar.setVisibility(View.GONE);
			toolBarsHidden = true;
		}
		// Held until the crossfade runnable clears it, or cleared at once when there are no
		// thumbnails yet or the JSON fails to parse, so gestures wait for the new page.
		frameZoomIsRunning = true;
		List<Integer> xs = new ArrayList<Integer>();
		List<Integer> ys = new ArrayList<Integer>();
		List<Integer> widths = new ArrayList<Integer>();
		List<Integer> heights = new ArrayList<Integer>();
		List<String> sounds = new ArrayList<String>();

		try {
			JSONObject reader = new JSONObject(result);
			String response = (reader.getString("response"));
			JSONObject json = new JSONObject(response);
			comic_id = (json.getString("comic_id"));
			volume_id = (json.getString("volume_id"));
			String pages = (json.getString("pages"));
			JSONArray jsonArr1 = new JSONArray(pages);
			numberOfPages = jsonArr1.length();
			// imagePath is allocated only on the first call; later calls reuse it and assume the
			// page count has not changed.
			if (makeBottomPanel) {
				imagePath = new String[numberOfPages];
			}
			// Every page contributes its path on the first call, but only the page at pagenumber
			// is loaded and turned into frames.
			for (int j = 0; j < numberOfPages; j++) {
				JSONObject jsonObjectPackageData1 = jsonArr1.getJSONObject(j);
				String id = (jsonObjectPackageData1.getString("id"));
				String image_width = (jsonObjectPackageData1
						.getString("image_width"));
				String image_height = (jsonObjectPackageData1
						.getString("image_height"));
				String frame_count = (jsonObjectPackageData1
						.getString("frame_count"));
				// These fields must be integer strings; a NumberFormatException is not a
				// JSONException and is not caught here.
				int imageWidth = Integer.parseInt(image_width);
				int imageHeight = Integer.parseInt(image_height);
				int frameCount = Integer.parseInt(frame_count);
				if (makeBottomPanel) {
					// Layout on external storage: ComicToonss / volume id / comic id / page id,
					// where comic_id comes from the JSON body.
					String path = Environment.getExternalStorageDirectory()
							.getPath() + "/ComicToonss" + "/" + Volume__id
							+ "/" + comic_id + "/" + id;
					imagePath[j] = path;
				}
				if (j == pagenumber) {
					pageSelected = pagenumber;
					bitmapHeight = imageHeight;
					bitmapWidth = imageWidth;
					// the whole page is shown before and after its frames
					numberOfFrames = frameCount + 2;
					if (bottomCreated) {
						// The previous page's preview (imganimNumber) fades out while the new
						// page's preview fades in. The image view stays hidden for soundDelay ms
						// while the tiles load.
						File file1 = new File(imagePath[imganimNumber] + "pt");
						// The previous page's preview (imganimNumber) and the new page's preview;
						// a missing preview falls back to the no_page drawable.
						File file2 = new File(imagePath[j] + "pt");

						if (file1.exists()) {
							Picasso.with(getApplicationContext())
									.load(new File(imagePath[imganimNumber]
											+ "pt"))
									.placeholder(R.drawable.loading_thumbnail)
									.error(R.drawable.no_page)
									.into(fadeanim1);
						} else {
							fadeanim1.setImageDrawable(getResources()
									.getDrawable(R.drawable.no_page));
						}
						if (file2.exists()) {
							Picasso.with(getApplicationContext())
									.load(new File(imagePath[j] + "pt"))
									.placeholder(R.drawable.loading_thumbnail)
									.error(R.drawable.no_page)
									.into(fadeanim2);
						} else {
							fadeanim2.setImageDrawable(getResources()
									.getDrawable(R.drawable.no_page));
						}
						// imganimNumber now names this page, so the next page change fades out
						// from it.
						imganimNumber = j;
						fadeanim1.setVisibility(View.VISIBLE);
						fadeanim2.setVisibility(View.VISIBLE);
						imageViewshow.setVisibility(View.GONE);
						File file11 = new File(imagePath[j]);
						File file21 = new File(imagePath[j] + "pt");
						// Three cases for the tiled view: with no page file, the no_page_main
						// resource is shown; with the page file but no preview, the full image is
						// loaded alone; with both, the page is set with its declared dimensions
						// and the pt file as a second source.
						if (!file11.exists()) {
							imageViewshow.setParallelLoadingEnabled(true);
							imageViewshow
									.setImage(ImageSource
											.resource(R.drawable.no_page_main));
						} else if (!file21.exists()) {
							imageViewshow.setParallelLoadingEnabled(true);
							imageViewshow.setImage(ImageSource
									.uri(imagePath[j]));
						} else {
							imageViewshow.setParallelLoadingEnabled(true);
							imageViewshow.setImage(ImageSource.uri(
									imagePath[j]).dimensions(bitmapWidth,
									bitmapHeight), ImageSource.uri(imagePath[j]
									+ "pt"));
						}

						fadeanim1.startAnimation(animationFadeOut);
						fadeanim2.startAnimation(animfadein);
						Handler handler = new Handler();
						Runnable runable = new Runnable() {
							@Override
							public void run() {
								try {
									fadeanim1.clearAnimation();
									fadeanim2.clearAnimation();
									fadeanim1.setVisibility(View.GONE);
									fadeanim2.setVisibility(View.GONE);
									imageViewshow.setVisibility(View.VISIBLE);
									frameZoomIsRunning = false;
								} catch (Exception e) {
								}
							}
						};
						// After soundDelay ms the previews are removed, the tiled view comes back
						// and gestures are released.
						handler.postDelayed(runable, soundDelay);
					} else {
						// On the first load there are no thumbnails yet, so there is no crossfade
						// and gestures are released at once.
						frameZoomIsRunning = false;

						File file1 = new File(imagePath[j]);
						File file2 = new File(imagePath[j] + "pt");
						if (!file1.exists()) {
							imageViewshow.setParallelLoadingEnabled(true);
							imageViewshow
									.setImage(ImageSource
											.resource(R.drawable.no_page_main));
						} else if (!file2.exists()) {
							imageViewshow.setParallelLoadingEnabled(true);
							imageViewshow.setImage(ImageSource
									.uri(imagePath[j]));
						} else {
							imageViewshow.setParallelLoadingEnabled(true);
							imageViewshow.setImage(ImageSource.uri(
									imagePath[j]).dimensions(bitmapWidth,
									bitmapHeight), ImageSource.uri(imagePath[j]
									+ "pt"));
						}
					}

					imageViewshow.setPanEnabled(false);
					// Frames part
					String frames = (jsonObjectPackageData1
							.getString("frames"));

					// Entry 0 is the whole page and carries the page sound.
					xs.add(0);
					ys.add(0);
					widths.add(bitmapWidth);
					heights.add(bitmapHeight);
					String pageSound = (jsonObjectPackageData1
							.getString("page_sound"));
					// Spaces become %20 before the checks, so the stored name is what later goes
					// into setDataSource.
					pageSound = pageSound.replaceAll(" ", "%20");

					// A missing sound arrives as an empty string or the text null; anything else
					// is treated as a file name.
					if (pageSound != null && pageSound != "" && !pageSound.isEmpty()
							&& pageSound != "null"
							&& !pageSound.equalsIgnoreCase("null")) {
						// Slashes are replaced with a fixed marker and .mp3 matches are removed,
						// both by regex, turning the sound path into a single file name inside the
						// comic's folder.
						pageSound = pageSound.replaceAll("/", "ctoonsdontdelete");
						pageSound = pageSound.replaceAll(".mp3", "");
						sounds.add(pageSound);
						try {
							// A playing sound is replaced at once. Otherwise the page sound is
							// loaded only once thumbnails exist, so the first page gets no sound
							// here; its sound is prepared later when leftSwipe enters entry 0.
							if (mp.isPlaying()) {
								mp.stop();
								mp.reset();
								mp.setDataSource(Environment
										.getExternalStorageDirectory().getPath()
										+ "/ComicToonss"
										+ "/"
										+ Volume__id
										+ "/"
										+ comic__id + "/" + pageSound);
								// prepare loads the file synchronously on the UI thread, and the
								// start follows 200 ms later.
								mp.prepare();
								Handler handler = new Handler();
								Runnable runable = new Runnable() {
									@Override
									public void run() {
										try {
											mp.start();
										} catch (Exception e) {
										}
									}
								};
								handler.postDelayed(runable, 200);
							} else {
								if (bottomCreated) {
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/"
											+ comic__id
											+ "/"
											+ pageSound);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, 200);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// A page without sound stores the text as it is and stops any sound still
						// playing, so the previous page's audio does not carry over.
						sounds.add(pageSound);
						if (mp.isPlaying()) {
							mp.stop();
							mp.reset();
						} else {
							mp.reset();
						}
					}

					// Frame coordinates may be fractional strings and are truncated toward zero,
					// e.g. 412.7 becomes 412.
					if (frames != null) {
						JSONArray jsonArr2 = new JSONArray(frames);

						for (int i = 0; i < jsonArr2.length(); i++) {

							// setting up frame bounds
							JSONObject j1 = jsonArr2.getJSONObject(i);
							String x = j1.getString("x");
							String y = j1.getString("y");
							String width = j1.getString("width");
							String height = j1.getString("height");
							int frameX = (int) Float.parseFloat(x);
							int frameY = (int) Float.parseFloat(y);
							int frameWidth = (int) Float.parseFloat(width);
							int frameHeight = (int) Float.parseFloat(height);

							xs.add(frameX);
							ys.add(frameY);
							widths.add(frameWidth);
							heights.add(frameHeight);
							String sound = j1.getString("sound");
							sound = sound.replaceAll(" ", "%20");
							// sound of the frame
							if (sound != null && sound != ""
									&& !sound.isEmpty() && sound != "null"
									&& !sound.equalsIgnoreCase("null")) {
								sound = sound
										.replaceAll("/", "ctoonsdontdelete");
								sound = sound.replaceAll(".mp3", "");
								sounds.add(sound);
							} else {
								// Frames without sound store the text null, which every later
								// sound check compares against without regard to case.
								sounds.add("null");
							}
						}
					}

					// Whole page as the last frame
					xs.add(0);
					ys.add(0);
					widths.add(bitmapWidth);
					heights.add(bitmapHeight);
					// The closing whole-page entry never has a sound.
					sounds.add("null");

					// setting in array
					pageFrames.setX(xs);
					pageFrames.setY(ys);
					pageFrames.setWidth(widths);
					pageFrames.setHeight(heights);
					pageFrames.setSound(sounds);
				}
			}
			// Thumbnails are built only by the first call, from onCreate, and the loader stays up
			// until the last block is added.
			if (makeBottomPanel) {
				CustomLoader.createLoader(context);
				LongOperation task = new LongOperation(0);
				executee(task);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the gesture lock is released so the reader stays usable, and
			// pageFrames keeps its previous contents.
			frameZoomIsRunning = false;
		}
	}

	/**
	 * Maps a rectangle from page-bitmap pixels to the size the page is drawn at, taken from
	 * scaleToActualAspectRatio of the view's source size. A 2000x3000 page on a 1080x1920 screen
	 * is drawn 1080x1620, so a frame at (400, 600) sized 1000x900 becomes (216, 324) sized
	 * 540x486. The result is measured from the drawn page's corner; onDoubleTap adds the letterbox
	 * offsets.
	 */
	public float[] calculateNewCoordinatesTest(float x, float y, float width,
			float height) {

		// Getting new coordinates
		PointF imagecoords = new PointF();
		imagecoords.x = imageViewshow.getSWidth();
		imagecoords.y = imageViewshow.getSHeight();
		// When the page fits the screen both ways, this returns the view's source size unchanged,
		// so the ratios stay at source size over declared size.
		PointF newimagecoords = scaleToActualAspectRatio(imagecoords);
		float screenWidth = newimagecoords.x;
		float screenHeight = newimagecoords.y;
		float newX = x * (screenWidth / bitmapWidth);
		float newY = y * (screenHeight / bitmapHeight);
		float newWidth = width * (screenWidth / bitmapWidth);
		float newHieght = height * (screenHeight / bitmapHeight);
		float newCoodinates[] = { newX, newY, newWidth, newHieght };
		return newCoodinates;
	}

	@SuppressLint("NewApi")
	public float calulateNewZoomScale(float x, float y, float width,
			float height) {
		float newZoomScale = 0f;

		// Fit the frame into the screen
		if (height > width) {
			newZoomScale = deviceHeight / height;
			if (width * newZoomScale > deviceWidth) {
				newZoomScale = deviceWidth / width;
			}
		} else {
			newZoomScale = deviceWidth / width;
			if (height * newZoomScale > deviceHeight) {
				newZoomScale = deviceHeight / height;
			}
		}

		return newZoomScale;
	}

	/**
	 * Returns the size a larger-than-screen page is shown at, limiting the larger side and scaling
	 * the other by integer arithmetic. A 2000x3000 page on 1080x1920 gives 1080 x (1080 x 3000 /
	 * 2000) = 1080x1620. An 800x3000 page gives (1920 x 800 / 3000) x 1920 = 512x1920. A page
	 * within the screen leaves coords untouched.
	 */
	public PointF scaleToActualAspectRatio(PointF coords) {
		boolean flag = true;

		if (bitmapWidth > deviceWidth) {
			// flag keeps the height branch from running once the width branch has set the size.
			flag = false;
			int scaledWidth = deviceWidth;
			int scaledHeight = (scaledWidth * bitmapHeight) / bitmapWidth;
			try {
				if (scaledHeight > deviceHeight) {
					scaledHeight = deviceHeight;
				}
				coords.x = scaledWidth;
				coords.y = scaledHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (flag && bitmapHeight > deviceHeight) {
			int scaledHeight = deviceHeight;
			int scaledWidth = (scaledHeight * bitmapWidth) / bitmapHeight;
			try {
				if (scaledWidth > deviceWidth) {
					scaledWidth = deviceWidth;
				}
				coords.x = scaledWidth;
				coords.y = scaledHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return coords;
	}

	/**
	 * Re-reads the cached comic JSON from preferences and shows the given page without rebuilding
	 * thumbnails; nothing is sent over the network.
	 */
	public void callService(int pageSelected) {
		showImages(pref.getString((Volume__id + comic__id), ""), pageSelected,
				false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	/**
	 * True in frame mode, where an entry is selected and the panels follow it; it is always
	 * changed together with clicked, which is false in frame mode.
	 */
	boolean zoomedIn = false;
	int workFrameZoom = 2;
	/**
	 * activateFz becomes true when help is dismissed through a tap path; runFz becomes true when
	 * the help button interrupts a running slideshow. With both set, dismissing help restarts the
	 * slideshow.
	 */
	boolean activateFz = false;
	boolean runFz = false;

	@Override
	public void onSwipe(int direction) {
		// Direction 3 steps forward and direction 4 steps back. Each runs only when nothing is
		// zoomed, no slideshow is running and the lock is free, and stopTheTechnology takes the
		// lock first.
		if (showTutorial) {
			switch (direction) {
			case 3:
				if (!zoomed && startSliding == 0 && !isPinchZoomed
						&& !frameZoomIsRunning) {
					stopTheTechnology();
					leftSwipe();
				}

				break;
			case 4:

				if (!zoomed && startSliding == 0 && !isPinchZoomed
						&& !frameZoomIsRunning) {
					stopTheTechnology();
					rightSwipe();
				}

				break;
			default:
				break;
			}
		} else {
			// With help visible the swipe only dismisses it; play_sound lets this first dismissal
			// start the sound that was held back once.
			showTutorial = true;
			Log.d("mainPage", "hide 1");
			help.setVisibility(View.GONE);
			if (play_sound) {
				try {
					play_sound = false;
					mp.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Allows a single mp.start when help is dismissed, to play the first frame sound that
	 * leftSwipe prepared while help was visible.
	 */
	boolean play_sound = true;

	/**
	 * Steps back: outside frame mode it enters the page at its closing whole-page entry or turns
	 * back a page; in frame mode it zooms to the previous entry, and before entry 0 it loads the
	 * previous page at its last entry.
	 */
	private void rightSwipe() {
		hidenavi();
		if (clicked) {

			// numberOfFrames is 0 before any page has loaded, and then the step turns back a page
			// instead.
			if (goToFirstFrame && numberOfFrames != 0) {
				zoomed = false;
				goToFirstFrame = false;

				tempHeight = new float[numberOfFrames];
				tempWidth = new float[numberOfFrames];
				tempX = new float[numberOfFrames];
				tempY = new float[numberOfFrames];

				tempHeighttt = new float[numberOfFrames];
				tempWidthhh = new float[numberOfFrames];
				tempXXX = new float[numberOfFrames];
				tempYYY = new float[numberOfFrames];

				tempSound = new String[numberOfFrames];
				targetZoomTest = new float[numberOfFrames];
				targetZoomTestt = new float[numberOfFrames];
				midxTest = new float[numberOfFrames];
				midyTest = new float[numberOfFrames];

				// Already in frame mode while clicked is true: return to the whole page and park
				// the panels instead of entering.
				if (zoomedIn) {
					zoomedIn = false;
					targetZoom = 1f;
					clicked = true;
					if (imageViewshow.isReady()) {
							TranslateAnimation anim = new TranslateAnimation(0,
									0, topwidth, -topBara.getHeight());
							anim.setDuration(hideShowPannel);
							anim.setFillAfter(true);
							topBara.startAnimation(anim);
							topBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, bottomwidth, bottomBara.getHeight());
							anim1.setDuration(hideShowPannel);
							anim1.setFillAfter(true);
							bottomBara.startAnimation(anim1);
							bottomBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim2 = new TranslateAnimation(
									leftwidth, -leftBara.getHeight(), 0, 0);
							anim2.setDuration(hideShowPannel);
							anim2.setFillAfter(true);
							leftBara.startAnimation(anim2);
							leftBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim3 = new TranslateAnimation(
									rightwidth, rightBara.getHeight(), 0, 0);
							anim3.setDuration(hideShowPannel);
							anim3.setFillAfter(true);
							rightBara.startAnimation(anim3);
							rightBara.setVisibility(View.VISIBLE);

							topwidth = -topBara.getHeight();
							bottomwidth = bottomBara.getHeight();
							leftwidth = -leftBara.getWidth();
							rightwidth = rightBara.getWidth();

							imageViewshow
									.animateScaleAndCenter(
											calulateNewZoomScale(0, 0,
													bitmapWidth, bitmapHeight),
											new PointF(bitmapWidth / 2,
													bitmapHeight / 2))
									.withDuration(hideShowPannel)
									.withEasing(2)
									.withInterruptible(false).start();
					}
				} else {

					List<Integer> xxxx = new ArrayList<Integer>();
					List<Integer> yyyy = new ArrayList<Integer>();
					List<Integer> widthhhh = new ArrayList<Integer>();
					List<Integer> heightttt = new ArrayList<Integer>();
					List<String> soundddd = new ArrayList<String>();

					xxxx = pageFrames.getX();
					yyyy = pageFrames.getY();
					widthhhh = pageFrames.getWidth();
					heightttt = pageFrames.getHeight();
					soundddd = pageFrames.getSound();

					// Rebuilds the per-entry arrays from pageFrames, since the arrays were just
					// reallocated and are empty.
					for (int i = 0; i < numberOfFrames; i++) {
						tempSound[i] = soundddd.get(i);
						tempHeight[i] = heightttt.get(i);
						tempWidth[i] = widthhhh.get(i);
						tempX[i] = xxxx.get(i);
						tempY[i] = yyyy.get(i);
						targetZoomTest[i] = calulateNewZoomScale(tempX[i],
								tempY[i], tempWidth[i], tempHeight[i]);
						targetZoomTestt[i] = calulateNewZoomScale(tempX[i],
								tempY[i], tempWidth[i], tempHeight[i]);
						midxTest[i] = (tempWidth[i] / 2) + tempX[i];
						midyTest[i] = (tempHeight[i] / 2) + tempY[i];
						PointF imagecoords = new PointF();
						imagecoords.x = imageViewshow.getSWidth();
						imagecoords.y = imageViewshow.getSHeight();
						float[] newPointss = calculateNewCoordinatesTest(
								tempX[i], tempY[i], tempWidth[i], tempHeight[i]);
						tempXXX[i] = newPointss[0];
						tempYYY[i] = newPointss[1];
						tempWidthhh[i] = newPointss[2];
						tempHeighttt[i] = newPointss[3];
					}
					// Enters frame mode at the last entry without moving the image, since that
					// entry is the whole page already shown. The bars stay parked, and currentFrame
					// is set so the next step goes to the last real frame.
					if (clicked) { // clicked
						// The last entry is the whole page, so heightt and widthh become the
						// page's on-screen size at its fit scale.
						heightt = (int) (tempHeight[numberOfFrames - 1] * targetZoomTestt[numberOfFrames - 1]);
						widthh = (int) (tempWidth[numberOfFrames - 1] * targetZoomTestt[numberOfFrames - 1]);

						if (!tempSound[numberOfFrames - 1]
								.equalsIgnoreCase("null")) {
							try {
								if (mp.isPlaying()) {
									mp.stop();
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/"
											+ comic__id
											+ "/"
											+ tempSound[numberOfFrames - 1]);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								} else {
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/"
											+ comic__id
											+ "/"
											+ tempSound[numberOfFrames - 1]);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// The panels stay parked because the whole page is showing; only the
						// stored offsets are reset to their parked values.
						topwidth = -topBara.getHeight();
						bottomwidth = bottomBara.getHeight();
						leftwidth = -leftBara.getWidth();
						rightwidth = rightBara.getWidth();
						clicked = false;
						zoomedIn = true;
						currentFrame = numberOfFrames - 1;
					}
				}

			} else {
				// Outside frame mode with goToFirstFrame cleared, a back step turns a whole page,
				// and page 0 shows a toast.
				if (pageSelected > 0) {
					pageSelected--;
					callService(pageSelected);
				} else {
					Toast.makeText(context, "no previous page",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {

			// In frame mode a back step moves one entry, e.g. from 3 to 2, zooming to it and
			// sliding the panels around it.
			if (currentFrame > 0) {
				if (!zoomed) {
					int frameIndex = currentFrame - 1;
					currentFrame = frameIndex;
					heightt = (int) (tempHeight[frameIndex] * targetZoomTestt[frameIndex]);
					widthh = (int) (tempWidth[frameIndex] * targetZoomTestt[frameIndex]);
					if (imageViewshow.isReady()) {
						float thiszoom = targetZoomTest[frameIndex];
						PointF thispointf = new PointF(midxTest[frameIndex],
								midyTest[frameIndex]);
							// Each panel starts from its stored offset and ends at half of the new
							// frame's size; the offsets are then updated for the next step.
							TranslateAnimation anim = new TranslateAnimation(0,
									0, topwidth, -heightt / 2);
							anim.setDuration(hideShowPannel);
							anim.setFillAfter(true);
							topBara.startAnimation(anim);
							topBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, bottomwidth, heightt / 2);
							anim1.setDuration(hideShowPannel);
							anim1.setFillAfter(true);
							bottomBara.startAnimation(anim1);
							bottomBara.setVisibility(View.VISIBLE);
							topwidth = -heightt / 2;
							bottomwidth = heightt / 2;

							TranslateAnimation anim2 = new TranslateAnimation(
									leftwidth, -widthh / 2, 0, 0);
							anim2.setDuration(hideShowPannel);
							anim2.setFillAfter(true);
							leftBara.startAnimation(anim2);
							leftBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim3 = new TranslateAnimation(
									rightwidth, widthh / 2, 0, 0);
							anim3.setDuration(hideShowPannel);
							anim3.setFillAfter(true);
							rightBara.startAnimation(anim3);
							rightBara.setVisibility(View.VISIBLE);
							leftwidth = -widthh / 2;
							rightwidth = widthh / 2;

							imageViewshow
									.animateScaleAndCenter(thiszoom, thispointf)
									.withDuration(hideShowPannel)
									.withEasing(2)
									.withInterruptible(false).start();
						// Entries without a sound stop the current one, so a frame never plays a
						// sound that belongs to another frame.
						String frameSound = tempSound[frameIndex];
						if (frameSound.equalsIgnoreCase("null")) {
							if (mp.isPlaying()) {
								mp.stop();
								mp.reset();
							} else {
								mp.reset();
							}
						} else {
							try {
								if (mp.isPlaying()) {
									mp.stop();
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/" + comic__id + "/" + frameSound);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								} else {
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/" + comic__id + "/" + frameSound);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Before entry 0 the reader leaves frame mode, stops sound and loads the previous
				// page. The recursive rightSwipe then sees clicked and goToFirstFrame set and
				// enters that page at its closing entry, so the next back step reaches its last
				// frame.
				zoomedIn = false;
				targetZoom = 1f;
				clicked = true;
				if (mp.isPlaying()) {
					mp.stop();
					mp.reset();
				} else {
					mp.reset();
				}
				goToFirstFrame = true;
				pageSelected--;
				// pageSelected was decremented first; at -1 it is put back and only a toast is
				// shown.
				if (pageSelected > -1) {
					callService(pageSelected);
					rightSwipe();
				} else {
					pageSelected++;
					Toast.makeText(context, "no previous page",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Steps forward: outside frame mode it enters the page at entry 0 or turns the page; in frame
	 * mode it zooms to the next entry, and past the closing entry it loads the next page and
	 * enters it at entry 0.
	 */
	private void leftSwipe() {
		hidenavi();
		if (clicked) {
			if (goToFirstFrame && numberOfFrames != 0) {
				zoomed = false;
				goToFirstFrame = false;

				tempHeighttt = new float[numberOfFrames];
				tempWidthhh = new float[numberOfFrames];
				tempXXX = new float[numberOfFrames];
				tempYYY = new float[numberOfFrames];

				tempHeight = new float[numberOfFrames];
				tempWidth = new float[numberOfFrames];
				tempX = new float[numberOfFrames];
				tempY = new float[numberOfFrames];

				tempSound = new String[numberOfFrames];
				targetZoomTest = new float[numberOfFrames];
				targetZoomTestt = new float[numberOfFrames];
				midxTest = new float[numberOfFrames];
				midyTest = new float[numberOfFrames];

				if (zoomedIn) {
					zoomedIn = false;
					targetZoom = 1f;
					clicked = true;
					// Sound is stopped only in this zoom-out branch of the entry step; entering
					// frame mode below replaces it with entry 0's sound.
					if (mp.isPlaying()) {
						mp.stop();
						mp.reset();
					} else {
						mp.reset();
					}
					if (imageViewshow.isReady()) {
							TranslateAnimation anim = new TranslateAnimation(0,
									0, topwidth, -topBara.getHeight());
							anim.setDuration(hideShowPannel);
							anim.setFillAfter(true);
							topBara.startAnimation(anim);
							topBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, bottomwidth, bottomBara.getHeight());
							anim1.setDuration(hideShowPannel);
							anim1.setFillAfter(true);
							bottomBara.startAnimation(anim1);
							bottomBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim2 = new TranslateAnimation(
									leftwidth, -leftBara.getHeight(), 0, 0);
							anim2.setDuration(hideShowPannel);
							anim2.setFillAfter(true);
							leftBara.startAnimation(anim2);
							leftBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim3 = new TranslateAnimation(
									rightwidth, rightBara.getHeight(), 0, 0);
							anim3.setDuration(hideShowPannel);
							anim3.setFillAfter(true);
							rightBara.startAnimation(anim3);
							rightBara.setVisibility(View.VISIBLE);

							topwidth = -topBara.getHeight();
							bottomwidth = bottomBara.getHeight();
							leftwidth = -leftBara.getWidth();
							rightwidth = rightBara.getWidth();

							imageViewshow
									.animateScaleAndCenter(
											calulateNewZoomScale(0, 0,
													bitmapWidth, bitmapHeight),
											new PointF(bitmapWidth / 2,
													bitmapHeight / 2))
									.withDuration(hideShowPannel)
									.withEasing(2)
									.withInterruptible(false).start();
					}
				} else {

					List<Integer> xxxx = new ArrayList<Integer>();
					List<Integer> yyyy = new ArrayList<Integer>();
					List<Integer> widthhhh = new ArrayList<Integer>();
					List<Integer> heightttt = new ArrayList<Integer>();
					List<String> soundddd = new ArrayList<String>();

					xxxx = pageFrames.getX();
					yyyy = pageFrames.getY();
					widthhhh = pageFrames.getWidth();
					heightttt = pageFrames.getHeight();
					soundddd = pageFrames.getSound();

					for (int i = 0; i < numberOfFrames; i++) {
						tempSound[i] = soundddd.get(i);
						tempHeight[i] = heightttt.get(i);
						tempWidth[i] = widthhhh.get(i);
						tempX[i] = xxxx.get(i);
						tempY[i] = yyyy.get(i);
						targetZoomTest[i] = calulateNewZoomScale(tempX[i],
								tempY[i], tempWidth[i], tempHeight[i]);
						targetZoomTestt[i] = calulateNewZoomScale(tempX[i],
								tempY[i], tempWidth[i], tempHeight[i]);
						midxTest[i] = (tempWidth[i] / 2) + tempX[i];
						midyTest[i] = (tempHeight[i] / 2) + tempY[i];
						PointF imagecoords = new PointF();
						imagecoords.x = imageViewshow.getSWidth();
						imagecoords.y = imageViewshow.getSHeight();
						float[] newPointss = calculateNewCoordinatesTest(
								tempX[i], tempY[i], tempWidth[i], tempHeight[i]);
						tempXXX[i] = newPointss[0];
						tempYYY[i] = newPointss[1];
						tempWidthhh[i] = newPointss[2];
						tempHeighttt[i] = newPointss[3];
					}
					// Frame mode starts at entry 0, the whole page already on screen, so the image
					// does not move and only entry 0's sound is played.
					if (clicked) { // clicked
						heightt = (int) (tempHeight[0] * targetZoomTestt[0]);
						widthh = (int) (tempWidth[0] * targetZoomTestt[0]);
						if (tempSound[0].equalsIgnoreCase("null")) {
							if (mp.isPlaying()) {
								mp.stop();
								mp.reset();
							} else {
								mp.reset();
							}
						} else {
							try {
								if (mp.isPlaying()) {
									mp.stop();
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/"
											+ comic__id
											+ "/" + tempSound[0]);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								} else {
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/"
											+ comic__id
											+ "/" + tempSound[0]);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												// Only this delayed start checks showTutorial, so
												// while help is visible the first page's sound stays
												// prepared until a dismissing gesture starts it
												// through play_sound.
												if (showTutorial) {
													mp.start();
												}
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						topwidth = -topBara.getHeight();
						bottomwidth = bottomBara.getHeight();
						leftwidth = -leftBara.getWidth();
						rightwidth = rightBara.getWidth();
						clicked = false;
						zoomedIn = true;
						currentFrame = 0;
						// The panels animate from their parked offsets to the same offsets, which
						// only applies them again with fill-after. The top and bottom offsets then
						// record half of heightt, the page's on-screen height.
						TranslateAnimation anim = new TranslateAnimation(0, 0,
								topwidth, topwidth);
						anim.setDuration(hideShowPannel);
						anim.setFillAfter(true);
						topBara.startAnimation(anim);
						topBara.setVisibility(View.VISIBLE);

						TranslateAnimation anim1 = new TranslateAnimation(0, 0,
								bottomwidth, bottomwidth);
						anim1.setDuration(hideShowPannel);
						anim1.setFillAfter(true);
						bottomBara.startAnimation(anim1);
						bottomBara.setVisibility(View.VISIBLE);
						topwidth = -heightt / 2;
						bottomwidth = heightt / 2;

						TranslateAnimation anim2 = new TranslateAnimation(
								leftwidth, leftwidth, 0, 0);
						anim2.setDuration(hideShowPannel);
						anim2.setFillAfter(true);
						leftBara.startAnimation(anim2);
						leftBara.setVisibility(View.VISIBLE);

						TranslateAnimation anim3 = new TranslateAnimation(
								rightwidth, rightwidth, 0, 0);
						anim3.setDuration(hideShowPannel);
						anim3.setFillAfter(true);
						rightBara.startAnimation(anim3);
						rightBara.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Outside frame mode with goToFirstFrame cleared, a forward step turns the page.
				// On the last page the slideshow stops and ReviewComic opens when result3 is
				// empty; otherwise a toast is shown.
				if (pageSelected < numberOfPages - 1) {
					pageSelected++;
					callService(pageSelected);
				} else {
					stopPlaySliding();
					if (result3.equalsIgnoreCase("")) {
						Intent i = new Intent(context, ReviewComic.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						i.putExtra("ComicId", comic__id);
						i.putExtra("ComicName", comic__name);
						i.putExtra("VolumeId", Volume__id);
						i.putExtra("PubName", pub_Name);
						context.startActivity(i);
						((Activity) context).overridePendingTransition(
								R.anim.slide_in, R.anim.slide_out);
					} else {
						Toast.makeText(context, "no next page",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		} else {

			// In frame mode a forward step moves one entry, zooming to it and sliding the panels;
			// a step taken while zoomed is true does nothing.
			if (currentFrame < numberOfFrames - 1) {
				if (!zoomed) {
					int frameIndex = currentFrame + 1;
					currentFrame = frameIndex;
					heightt = (int) (tempHeight[frameIndex] * targetZoomTestt[frameIndex]);
					widthh = (int) (tempWidth[frameIndex] * targetZoomTestt[frameIndex]);
					if (imageViewshow.isReady()) {
						float thiszoom = targetZoomTest[frameIndex];
						PointF thispointf = new PointF(midxTest[frameIndex],
								midyTest[frameIndex]);

							TranslateAnimation anim = new TranslateAnimation(0,
									0, topwidth, -heightt / 2);
							anim.setDuration(hideShowPannel);
							anim.setFillAfter(true);
							topBara.startAnimation(anim);
							topBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, bottomwidth, heightt / 2);
							anim1.setDuration(hideShowPannel);
							anim1.setFillAfter(true);
							bottomBara.startAnimation(anim1);
							bottomBara.setVisibility(View.VISIBLE);
							topwidth = -heightt / 2;
							bottomwidth = heightt / 2;

							TranslateAnimation anim2 = new TranslateAnimation(
									leftwidth, -widthh / 2, 0, 0);
							anim2.setDuration(hideShowPannel);
							anim2.setFillAfter(true);
							leftBara.startAnimation(anim2);
							leftBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim3 = new TranslateAnimation(
									rightwidth, widthh / 2, 0, 0);
							anim3.setDuration(hideShowPannel);
							anim3.setFillAfter(true);
							rightBara.startAnimation(anim3);
							rightBara.setVisibility(View.VISIBLE);
							leftwidth = -widthh / 2;
							rightwidth = widthh / 2;

							imageViewshow
									.animateScaleAndCenter(thiszoom, thispointf)
									.withDuration(hideShowPannel)
									.withEasing(2)
									.withInterruptible(false).start();

						// Reaching the closing whole-page entry schedules another forward step
						// after the zoom animation. That step lands in the else branch below and
						// turns the page; with 5 entries, stepping to index 4 triggers it.
						if (currentFrame == numberOfFrames - 1) {
							Handler handler = new Handler();
							Runnable runable = new Runnable() {
								@Override
								public void run() {
									try {
										leftSwipe();
									} catch (Exception e) {
									}
								}
							};
							handler.postDelayed(runable, hideShowPannel);
						}
						String frameSound = tempSound[frameIndex];
						if (frameSound.equalsIgnoreCase("null")) {
							if (mp.isPlaying()) {
								mp.stop();
								mp.reset();
							} else {
								mp.reset();
							}
						} else {
							try {
								if (mp.isPlaying()) {
									mp.stop();
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/" + comic__id + "/" + frameSound);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								} else {
									mp.reset();
									mp.setDataSource(Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ComicToonss"
											+ "/"
											+ Volume__id
											+ "/" + comic__id + "/" + frameSound);
									mp.prepare();
									Handler handler = new Handler();
									Runnable runable = new Runnable() {
										@Override
										public void run() {
											try {
												mp.start();
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, soundDelay);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Past the closing entry the reader leaves frame mode, stops sound, resets the
				// panel offsets to parked values, loads the next page and enters its entry 0 at
				// once.
				zoomedIn = false;
				targetZoom = 1f;
				clicked = true;
				if (mp.isPlaying()) {
					mp.stop();
					mp.reset();
				} else {
					mp.reset();
				}
				topwidth = -topBara.getHeight();
				bottomwidth = bottomBara.getHeight();
				leftwidth = -leftBara.getWidth();
				rightwidth = rightBara.getWidth();
				goToFirstFrame = true;
				if (pageSelected < numberOfPages - 1) {
					pageSelected++;
					callService(pageSelected);
					leftSwipe();
				} else {
					// On the last page the image view is made visible, the slideshow stops, and
					// the end screen or a toast follows as in the page-turn branch above.
					imageViewshow.setVisibility(View.VISIBLE);
					stopPlaySliding();
					if (result3.equalsIgnoreCase("")) {

						Intent i = new Intent(context, ReviewComic.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						i.putExtra("ComicId", comic__id);
						i.putExtra("ComicName", comic__name);
						i.putExtra("VolumeId", Volume__id);
						i.putExtra("PubName", pub_Name);
						context.startActivity(i);
						((Activity) context).overridePendingTransition(
								R.anim.slide_in, R.anim.slide_out);
					} else {
						Toast.makeText(context, "no next page",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onDoubleTap(MotionEvent e) {
		hidenavi();
		if (showTutorial) {
			if (startSliding == 0) {
				if (!frameZoomIsRunning) {
					stopTheTechnology();

					isPinchZoomed = false;
					zoomed = false;

					tempHeight = new float[numberOfFrames];
					tempWidth = new float[numberOfFrames];
					tempX = new float[numberOfFrames];
					tempY = new float[numberOfFrames];

					tempHeighttt = new float[numberOfFrames];
					tempWidthhh = new float[numberOfFrames];
					tempXXX = new float[numberOfFrames];
					tempYYY = new float[numberOfFrames];

					tempSound = new String[numberOfFrames];
					targetZoomTest = new float[numberOfFrames];
					targetZoomTestt = new float[numberOfFrames];
					midxTest = new float[numberOfFrames];
					midyTest = new float[numberOfFrames];

					if (zoomedIn) {
						zoomedIn = false;
						targetZoom = 1f;
						clicked = true;
						if (mp.isPlaying()) {
							mp.stop();
							mp.reset();
						} else {
							mp.reset();
						}
						if (imageViewshow.isReady()) {
								TranslateAnimation anim = new TranslateAnimation(
										0, 0, topwidth, -topBara.getHeight());
								anim.setDuration(hideShowPannel);
								anim.setFillAfter(true);
								topBara.startAnimation(anim);
								topBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim1 = new TranslateAnimation(
										0, 0, bottomwidth,
										bottomBara.getHeight());
								anim1.setDuration(hideShowPannel);
								anim1.setFillAfter(true);
								bottomBara.startAnimation(anim1);
								bottomBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim2 = new TranslateAnimation(
										leftwidth, -leftBara.getHeight(), 0, 0);
								anim2.setDuration(hideShowPannel);
								anim2.setFillAfter(true);
								leftBara.startAnimation(anim2);
								leftBara.setVisibility(View.VISIBLE);

								TranslateAnimation anim3 = new TranslateAnimation(
										rightwidth, rightBara.getHeight(), 0, 0);
								anim3.setDuration(hideShowPannel);
								anim3.setFillAfter(true);
								rightBara.startAnimation(anim3);
								rightBara.setVisibility(View.VISIBLE);

								topwidth = -topBara.getHeight();
								bottomwidth = bottomBara.getHeight();
								leftwidth = -leftBara.getWidth();
								rightwidth = rightBara.getWidth();

								imageViewshow
										.animateScaleAndCenter(
												calulateNewZoomScale(
														0, 0, bitmapWidth,
														bitmapHeight),
												new PointF(bitmapWidth / 2,
														bitmapHeight / 2))
										.withDuration(hideShowPannel)
										.withEasing(2)
										.withInterruptible(false).start();
						}
					} else {

						List<Integer> xxxx = new ArrayList<Integer>();
						List<Integer> yyyy = new ArrayList<Integer>();
						List<Integer> widthhhh = new ArrayList<Integer>();
						List<Integer> heightttt = new ArrayList<Integer>();
						List<String> soundddd = new ArrayList<String>();

						xxxx = pageFrames.getX();
						yyyy = pageFrames.getY();
						widthhhh = pageFrames.getWidth();
						heightttt = pageFrames.getHeight();
						soundddd = pageFrames.getSound();

						for (int i = 0; i < numberOfFrames; i++) {
							tempSound[i] = soundddd.get(i);
							tempHeight[i] = heightttt.get(i);
							tempWidth[i] = widthhhh.get(i);
							tempX[i] = xxxx.get(i);
							tempY[i] = yyyy.get(i);
							targetZoomTest[i] = calulateNewZoomScale(tempX[i],
									tempY[i], tempWidth[i], tempHeight[i]);
							targetZoomTestt[i] = calulateNewZoomScale(
									tempX[i], tempY[i], tempWidth[i],
									tempHeight[i]);
							midxTest[i] = (tempWidth[i] / 2) + tempX[i];
							midyTest[i] = (tempHeight[i] / 2) + tempY[i];
							PointF imagecoords = new PointF();
							imagecoords.x = imageViewshow.getSWidth();
							imagecoords.y = imageViewshow.getSHeight();
							PointF newimagecoords = scaleToActualAspectRatio(imagecoords);
							// Letterbox margins around the drawn page; a 1080x1620 page on a
							// 1080x1920 screen leaves 0 px at the sides and 150 px above and
							// below.
							float extraWidth = (deviceWidth - newimagecoords.x) / 2;
							float extraHeight = (deviceHeight - newimagecoords.y) / 2;
							float[] newPointss = calculateNewCoordinatesTest(
									tempX[i], tempY[i], tempWidth[i],
									tempHeight[i]);
							tempXXX[i] = newPointss[0];
							tempYYY[i] = newPointss[1];
							tempWidthhh[i] = newPointss[2];
							tempHeighttt[i] = newPointss[3];
							// check if click is inside of the frames
							if (i != 0 && e.getX() >= tempXXX[i] + extraWidth
									&& e.getX() <= tempXXX[i]
											+ tempWidthhh[i] + extraWidth
									&& e.getY() >= tempYYY[i] + extraHeight
									&& e.getY() <= tempYYY[i]
											+ tempHeighttt[i] + extraHeight) {
								if (clicked) { // clicked
									heightt = (int) (tempHeight[i] * targetZoomTestt[i]);
									widthh = (int) (tempWidth[i] * targetZoomTestt[i]);
									if (tempSound[i].equalsIgnoreCase("null")) {
										if (mp.isPlaying()) {
											mp.stop();
											mp.reset();
										} else {
											mp.reset();
										}
									} else {
										try {
											if (mp.isPlaying()) {
												mp.stop();
												mp.reset();
												mp.setDataSource(Environment
														.getExternalStorageDirectory()
														.getPath()
														+ "/ComicToonss"
														+ "/"
														+ Volume__id
														+ "/"
														+ comic__id
														+ "/" + tempSound[i]);
												mp.prepare();
												Handler handler = new Handler();
												Runnable runable = new Runnable() {
													@Override
													public void run() {
														try {
															mp.start();
														} catch (Exception e) {
														}
													}
												};
												handler.postDelayed(runable,
														soundDelay);
											} else {
												mp.reset();
												mp.setDataSource(Environment
														.getExternalStorageDirectory()
														.getPath()
														+ "/ComicToonss"
														+ "/"
														+ Volume__id
														+ "/"
														+ comic__id
														+ "/" + tempSound[i]);
												mp.prepare();
												Handler handler = new Handler();
												Runnable runable = new Runnable() {
													@Override
													public void run() {
														try {
															mp.start();
														} catch (Exception e) {
														}
													}
												};
												handler.postDelayed(runable,
														soundDelay);
											}
										} catch (IllegalArgumentException e1) {
											e1.printStackTrace();
										} catch (SecurityException e1) {
											e1.printStackTrace();
										} catch (IllegalStateException e1) {
											e1.printStackTrace();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
									// State moves to frame mode only when the image view is ready;
									// otherwise the tap plays the sound but stays outside frame
									// mode.
									if (imageViewshow.isReady()) {
										float thiszoom = targetZoomTest[i];
										PointF thispointf = new PointF(
												midxTest[i], midyTest[i]);
											TranslateAnimation anim = new TranslateAnimation(
													0, 0, -topBara.getHeight(),
													-heightt / 2);
											anim.setDuration(hideShowPannel);
											anim.setFillAfter(true);
											topBara.startAnimation(anim);
											topBara.setVisibility(View.VISIBLE);

											TranslateAnimation anim1 = new TranslateAnimation(
													0, 0,
													bottomBara.getHeight(),
													heightt / 2);
											anim1.setDuration(hideShowPannel);
											anim1.setFillAfter(true);
											bottomBara.startAnimation(anim1);
											bottomBara
													.setVisibility(View.VISIBLE);

											TranslateAnimation anim2 = new TranslateAnimation(
													-leftBara.getHeight(),
													-widthh / 2, 0, 0);
											anim2.setDuration(hideShowPannel);
											anim2.setFillAfter(true);
											leftBara.startAnimation(anim2);
											leftBara.setVisibility(View.VISIBLE);

											TranslateAnimation anim3 = new TranslateAnimation(
													rightBara.getHeight(),
													widthh / 2, 0, 0);
											anim3.setDuration(hideShowPannel);
											anim3.setFillAfter(true);
											rightBara.startAnimation(anim3);
											rightBara
													.setVisibility(View.VISIBLE);

											topwidth = -heightt / 2;
											bottomwidth = heightt / 2;
											leftwidth = -widthh / 2;
											rightwidth = widthh / 2;

											imageViewshow
													.animateScaleAndCenter(
															thiszoom,
															thispointf)
													.withDuration(hideShowPannel)
													.withEasing(2)
													.withInterruptible(false)
													.start();
										clicked = false;
										zoomedIn = true;
										currentFrame = i;
									}
								}
							}
						}
					}
					imageViewshow.setPanLimit(3);
					imageViewshow.setPanEnabled(false);
				}
				// Hiding the toolbars runs even when the lock or a slideshow blocked the zoom
				// above.
				if (!toolBarsHidden) {
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
							-topBar.getHeight());
					anim.setDuration(hideShowPannel);
					topBar.startAnimation(anim);
					topBar.setVisibility(View.GONE);

					TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
							bottomBar.getHeight());
					anim1.setDuration(hideShowPannel);
					bottomBar.startAnimation(anim1);
					bottomBar.setVisibility(View.GONE);
					toolBarsHidden = true;
				}
			}
		} else {
			// With help visible, the double tap only dismisses help and may start the held-back
			// sound once.
			showTutorial = true;
			Log.d("mainPage", "hide 2");
			help.setVisibility(View.GONE);
			if (play_sound) {
				try {
					play_sound = false;
					mp.start();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	/**
	 * Takes the gesture lock for hideShowPannel ms, 550 by default, which covers one panel and
	 * zoom animation. Each call posts its own release, so a lock taken while an earlier release is
	 * pending is cleared by that earlier release.
	 */
	private void stopTheTechnology() {
		frameZoomIsRunning = true;
		Runnable runablestop = new Runnable() {
			@Override
			public void run() {
				try {
					frameZoomIsRunning = false;
				} catch (Exception e) {
				}
			}
		};
		handlerstop.postDelayed(runablestop, hideShowPannel);
	}

	@Override
	public void onSingleTapConfirmed(MotionEvent arg) {
		hidenavi();

		if (showTutorial) {
			if (!frameZoomIsRunning) {
				stopTheTechnology();
				if (startSliding == 0) {
					if (arg.getX() < deviceWidth / 5) { // left edge: previous
						if (!toolBarsHidden) {
							// With the toolbars shown, an edge tap navigates only between the top
							// tenth and the bottom sixth, where the bars are (y from 192 to 1600
							// on a 1920 px screen); the toolbars are hidden either way.
							if (arg.getY() > deviceHeight / 10
									&& arg.getY() < deviceHeight
											- (deviceHeight / 6)) {
								rightSwipe();
							}
							TranslateAnimation anim = new TranslateAnimation(
									0, 0, 0, -topBar.getHeight());
							anim.setDuration(hideShowPannel);
							topBar.startAnimation(anim);
							topBar.setVisibility(View.GONE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, 0, bottomBar.getHeight());
							anim1.setDuration(hideShowPannel);
							bottomBar.startAnimation(anim1);
							bottomBar.setVisibility(View.GONE);
							toolBarsHidden = true;
						} else {

							if (showTutorial) {
								rightSwipe();
							} else {
								showTutorial = true;
								Log.d("mainPage", "hide 3");
								help.setVisibility(View.GONE);

								// Restarts a slideshow that the help button interrupted; see
								// activateFz and runFz.
								if (activateFz && runFz) {
									tobBarButton3.setBackgroundColor(getResources()
											.getColor(R.color.pack_of_comics));
									startSliding = 1;
									handler = new Handler();
									runable = new Runnable() {
										@Override
										public void run() {
											try {
												// Each period the slideshow advances only if no
												// sound is playing, so a frame's sound always
												// finishes before the next frame.
												if (!mp.isPlaying()) {
													stopTheTechnology();
													leftSwipe();
												}
												handler.postDelayed(this, slideTime);
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, slideTime);
								}
								activateFz = true;
								runFz = false;
							}
						}
					} else if (arg.getX() > deviceWidth * 4 / 5) { // right edge: next
						if (!toolBarsHidden) {
							if (arg.getY() > deviceHeight / 10
									&& arg.getY() < deviceHeight
											- (deviceHeight / 6)) {
								leftSwipe();
							}

							TranslateAnimation anim = new TranslateAnimation(
									0, 0, 0, -topBar.getHeight());
							anim.setDuration(hideShowPannel);
							topBar.startAnimation(anim);
							topBar.setVisibility(View.GONE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, 0, bottomBar.getHeight());
							anim1.setDuration(hideShowPannel);
							bottomBar.startAnimation(anim1);
							bottomBar.setVisibility(View.GONE);
							toolBarsHidden = true;
						} else {
							if (showTutorial) {
								leftSwipe();
							} else {
								showTutorial = true;
								Log.d("mainPage", "hide 4");
								help.setVisibility(View.GONE);
								if (activateFz && runFz) {
									tobBarButton3.setBackgroundColor(getResources()
											.getColor(R.color.pack_of_comics));
									startSliding = 1;
									handler = new Handler();
									runable = new Runnable() {
										@Override
										public void run() {
											try {
												if (!mp.isPlaying()) {
													stopTheTechnology();
													leftSwipe();
												}
												handler.postDelayed(this, slideTime);
											} catch (Exception e) {
											}
										}
									};
									handler.postDelayed(runable, slideTime);
								}
								activateFz = true;
								runFz = false;
							}

						}
					} else {

						// Middle taps never navigate; they only show or hide the toolbars.
						showTopLowerBar();

					}
				} else {
					showTopLowerBar();
				}
			}
		} else {
			// Taps below the top tenth dismiss help; taps within the top tenth leave it up. Either
			// way the toolbars are hidden if shown.
			if (arg.getY() > deviceHeight / 10) {
				showTutorial = true;
				Log.d("mainPage", "hide 5");
				help.setVisibility(View.GONE);
				if (play_sound) {
					try {
						play_sound = false;
						mp.start();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					}
				}
			}
			if (!toolBarsHidden) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						-topBar.getHeight());
				anim.setDuration(hideShowPannel);
				topBar.startAnimation(anim);
				topBar.setVisibility(View.GONE);

				TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
						bottomBar.getHeight());
				anim1.setDuration(hideShowPannel);
				bottomBar.startAnimation(anim1);
				bottomBar.setVisibility(View.GONE);
				toolBarsHidden = true;
			}
		}
	}

	/**
	 * Shows both toolbars when hidden, highlighting the frame-mode button and the current page's
	 * thumbnail; hides them when shown. With help visible it only dismisses help.
	 */
	public void showTopLowerBar() {
		if (toolBarsHidden) {
			if (showTutorial) {
				// The frame-mode button is highlighted in frame mode and turned black otherwise,
				// except during a slideshow, when it keeps the highlight the slideshow button gave
				// it.
				if (zoomedIn) {
					tobBarButton6.setBackgroundColor(getResources().getColor(
							R.color.pack_of_comics));
				} else {
					if (startSliding == 0) {
						tobBarButton6.setBackgroundColor(getResources()
								.getColor(R.color.black));
					}
				}
				TranslateAnimation anim = new TranslateAnimation(0, 0,
						-topBar.getHeight(), 0);
				anim.setDuration(hideShowPannel);
				topBar.startAnimation(anim);
				topBar.setVisibility(View.VISIBLE);

				TranslateAnimation anim1 = new TranslateAnimation(0, 0,
						bottomBar.getHeight(), 0);
				anim1.setDuration(hideShowPannel);
				bottomBar.startAnimation(anim1);
				bottomBar.setVisibility(View.VISIBLE);
				toolBarsHidden = false;
				// page blocks in the bottom bar use ids starting at 200
				for (int a = 0; a < numberOfPages; a++) {
					View vv = findViewById(a + 200);
					if (vv != null) {
						vv.setBackgroundColor(getResources().getColor(
								R.color.black));
					}
					if (a == pageSelected) {
						// Each thumbnail block is a fifth of the portrait width, so page 3 on a
						// 1080 px screen scrolls to 648. In landscape, 1920 / (5 x 1.778) is also
						// about 216 per block, so the same page lands at the same offset.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							bottomscrollview.scrollTo((deviceWidth / 5) * a, 0);
						} else {
							bottomscrollview.scrollTo((int) (a * (deviceWidth / (5 * ratioFactor))),
									0);
						}
						if (vv != null) {
							vv.setBackgroundColor(getResources().getColor(
									R.color.pack_of_comics));
						}
					}
				}
			} else {
				showTutorial = true;
				Log.d("mainPage", "hide 6");
				help.setVisibility(View.GONE);
				// Resumes the interrupted slideshow on this dismissal, as in the tap paths.
				if (activateFz && runFz) {
					tobBarButton3.setBackgroundColor(getResources().getColor(
							R.color.pack_of_comics));
					startSliding = 1;
					handler = new Handler();
					runable = new Runnable() {
						@Override
						public void run() {
							try {
								if (!mp.isPlaying()) {
									stopTheTechnology();
									leftSwipe();
								}
								handler.postDelayed(this, slideTime);
							} catch (Exception e) {
							}
						}
					};
					handler.postDelayed(runable, slideTime);
				}
				activateFz = true;
				runFz = false;
			}
		} else {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
					-topBar.getHeight());
			anim.setDuration(hideShowPannel);
			topBar.startAnimation(anim);
			topBar.setVisibility(View.GONE);

			TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
					bottomBar.getHeight());
			anim1.setDuration(hideShowPannel);
			bottomBar.startAnimation(anim1);
			bottomBar.setVisibility(View.GONE);
			toolBarsHidden = true;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onResume() {
		// Reapplies fullscreen and reads the reader settings each time the activity returns, so
		// settings changed while away take effect.
		super.onResume();
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		editor.putBoolean("openFromMain", false);
		editor.commit();
		// The whitebgfz preference sets the colour shown behind the page and on the mask panels;
		// white is the default.
		if (pref.getBoolean("whitebgfz", true)) {
			mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
			leftBara.setBackgroundColor(getResources().getColor(R.color.white));
			rightBara.setBackgroundColor(getResources().getColor(R.color.white));
			topBara.setBackgroundColor(getResources().getColor(R.color.white));
			bottomBara.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			mainLayout.setBackgroundColor(getResources().getColor(R.color.black));
			leftBara.setBackgroundColor(getResources().getColor(R.color.black));
			rightBara.setBackgroundColor(getResources().getColor(R.color.black));
			topBara.setBackgroundColor(getResources().getColor(R.color.black));
			bottomBara.setBackgroundColor(getResources().getColor(R.color.black));
		}
		mp = player;
		if (pref.getBoolean("soundonfz", true)) {
			// Sound off mutes the player rather than skipping playback, so the slideshow still
			// waits for each sound to finish when it runs in sound-on mode.
			mp.setVolume(1, 1);
		} else {
			mp.setVolume(0, 0);
		}
		if (pref.getBoolean("fzrotation", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// playtimefz is in seconds; 4 gives 4000 ms between slideshow steps.
		slideTime = pref.getInt("playtimefz", 4) * 1000;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Frees the tiled view's bitmaps as the reader is left.
		imageViewshow.recycle();
		System.gc();
		finish();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tobBarButton2) {
			// A running slideshow is stopped before another screen opens, so it does not keep
			// stepping in the background.
			if (startSliding != 0) {
				tobBarButton3.setBackgroundColor(getResources().getColor(
						R.color.black));
				handler.removeCallbacks(runable);
				startSliding = 0;
			}
			runImages = false;
			Intent i = new Intent(this, AllPages.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		}
		if (v.getId() == R.id.tobBarButton7) {
			if (startSliding != 0) {
				tobBarButton3.setBackgroundColor(getResources().getColor(
						R.color.black));
				handler.removeCallbacks(runable);
				startSliding = 0;
			}
			runImages = false;
			Intent i = new Intent(this, FZSettings.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		}
		if (v.getId() == R.id.tobBarButton3) {
			runImages = false;
			// Toggles the slideshow; starting it highlights both the slideshow and frame-mode
			// buttons and schedules the first step slideTime ms later.
			if (startSliding == 0) {
				tobBarButton3.setBackgroundColor(getResources().getColor(
						R.color.pack_of_comics));
				tobBarButton6.setBackgroundColor(getResources().getColor(
						R.color.pack_of_comics));
				startSliding = 1;
				handler = new Handler();
				runable = new Runnable() {
					@Override
					public void run() {
						try {
							// With sound on, a step waits until the current sound finishes and is
							// checked again each period. With sound off it steps every period.
							if (pref.getBoolean("soundonfz", true)) {
								if (!mp.isPlaying()) {
									stopTheTechnology();
									goToFirstFrame = true;
									leftSwipe();
								}
							} else {
								stopTheTechnology();
								leftSwipe();
							}
							// The runnable re-posts itself, so removeCallbacks with the same
							// runnable is what stops the chain.
							handler.postDelayed(this, slideTime);
						} catch (Exception e) {
						}
					}
				};
				handler.postDelayed(runable, slideTime);
			} else {
				tobBarButton3.setBackgroundColor(getResources().getColor(
						R.color.black));
				handler.removeCallbacks(runable);
				startSliding = 0;
			}
		}
		if (v.getId() == R.id.tobBarButton4) {
			runImages = false;
			// Without a stored Facebook login, a chooser built from the system share targets is
			// shown; with one, a Facebook feed dialog is used instead.
			if (!pref.getBoolean("loggedinwithfacebook", false)) {

				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				emailIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								Html.fromHtml("Download and read "
												+ vol_name
												+ " exclusively on Panel Reader."
												+ "\n"
												+ "https://play.google.com/store/apps/details?id=com.beltevan"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Panel Reader");
				emailIntent.setType("message/rfc822");

				// sendIntent is used only to list apps that accept plain text. Apps whose package
				// name matches one of the listed substrings get their own LabeledIntent in the
				// chooser, and a package containing android.email becomes the email intent's
				// target instead.
				PackageManager pm = getPackageManager();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				Intent openInChooser = Intent.createChooser(emailIntent,
						"share");

				List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					// Repackage matching apps as LabeledIntents
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
					} else if (packageName.contains("twitter")
							|| packageName.contains("facebook")
							|| packageName.contains("mms")
							|| packageName.contains("android.gm")
							|| packageName.contains("whatsapp")) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName,
								ri.activityInfo.name));
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");

						if (packageName.contains("twitter")) {
							intent.putExtra(
									Intent.EXTRA_TEXT,
									"Download and read "
											+ vol_name
											+ " exclusively on Panel Reader."
											+ "\n"
											+ "https://play.google.com/store/apps/details?id=com.beltevan");
						} else if (packageName.contains("facebook")) {
							String urlToShare = "https://play.google.com/store/apps/details?id=com.beltevan";
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
						} else if (packageName.contains("mms")) {
							intent.putExtra(
									Intent.EXTRA_TEXT,
									"Download and read "
											+ vol_name
											+ " exclusively on Panel Reader."
											+ "\n"
											+ "https://play.google.com/store/apps/details?id=com.beltevan");
						} else if (packageName.contains("android.gm")) {
							intent.putExtra(
									Intent.EXTRA_TEXT,
									Html.fromHtml("Download and read "
													+ vol_name
													+ " exclusively on Panel Reader."
													+ "\n"
													+ "https://play.google.com/store/apps/details?id=com.beltevan"));
							intent.putExtra(
									Intent.EXTRA_SUBJECT,
									"Panel Reader");
							intent.setType("message/rfc822");
						} else if (packageName.contains("whatsapp")) {
							intent.setType("text/plain");
							String text = "Download and read "
									+ vol_name
									+ " exclusively on Panel Reader."
									+ "\n"
									+ "https://play.google.com/store/apps/details?id=com.beltevan";
							intent.putExtra(Intent.EXTRA_TEXT, text);

							// This target also gets the comic's cover file as an attached stream,
							// and its type is switched to image/jpeg.
							String path = Environment
									.getExternalStorageDirectory().getPath()
									+ "/ComicToonss"
									+ "/"
									+ "ComicCovers"
									+ "/" + comic__id;
							Uri uri = Uri.fromFile(new File(path));
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent.setType("image/jpeg");
						}

						intentList.add(new LabeledIntent(intent, packageName,
								ri.loadLabel(pm), ri.icon));
					}
				}

				LabeledIntent[] extraIntents = intentList
						.toArray(new LabeledIntent[intentList.size()]);
				openInChooser.putExtra(
						Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				startActivity(openInChooser);

			} else {
				// The feed dialog posts the volume name, banner image and a store link through the
				// active Facebook session.
				Bundle params = new Bundle();
				params.putString("name", vol_name);
				params.putString("caption",
						"\u00A9 2015 Panel Reader, All Rights Reserved");
				params.putString("description",
						"Redefining the art of storytelling");
				params.putString("link",
						"https://play.google.com/store/apps/details?id=com.beltevan");
				params.putString("picture", banner);

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
						FrameZoomTechnologyTest.this, Session.getActiveSession(),
						params)).setOnCompleteListener(
						new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// A post id in the result means the story was posted; no error
								// with no post id means the user cancelled.
								if (error == null) {
									// A post id means the story was posted
									final String postId = values
											.getString("post_id");
									if (postId != null) {
										Toast.makeText(getApplicationContext(),
												"Posted successfully",
												Toast.LENGTH_SHORT).show();
									} else {
										// User clicked the Cancel button
										Toast.makeText(getApplicationContext(),
												"Publish cancelled",
												Toast.LENGTH_SHORT).show();
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
									Toast.makeText(getApplicationContext(),
											"Publish cancelled",
											Toast.LENGTH_SHORT).show();
								} else {
									// Generic, ex: network error
									Toast.makeText(getApplicationContext(),
											"Error posting story",
											Toast.LENGTH_SHORT).show();
								}
							}

						}).build();
				feedDialog.show();
			}
		}
		if (v.getId() == R.id.tobBarButton5) {
			runImages = false;
			// Showing help pauses a running slideshow and sets runFz, so dismissing help through a
			// tap path starts it again.
			if (showTutorial) {
				showTutorial = false;
				help.setVisibility(View.VISIBLE);
				if (startSliding != 0) {
					tobBarButton3.setBackgroundColor(getResources().getColor(
							R.color.black));
					handler.removeCallbacks(runable);
					startSliding = 0;
					runFz = true;
				}
			} else {
				showTutorial = true;
				Log.d("mainPage", "hide 7");
				help.setVisibility(View.GONE);
			}
		}
		// Frame-mode toggle, refused during a slideshow: it zooms out to the page if a frame is
		// selected, otherwise it zooms straight to entry 1, the first real frame.
		if (v.getId() == R.id.tobBarButton6) {
			if (startSliding == 0) {
				runImages = false;
				isPinchZoomed = false;
				zoomed = false;

				tempHeight = new float[numberOfFrames];
				tempWidth = new float[numberOfFrames];
				tempX = new float[numberOfFrames];
				tempY = new float[numberOfFrames];

				tempHeighttt = new float[numberOfFrames];
				tempWidthhh = new float[numberOfFrames];
				tempXXX = new float[numberOfFrames];
				tempYYY = new float[numberOfFrames];

				tempSound = new String[numberOfFrames];
				targetZoomTest = new float[numberOfFrames];
				targetZoomTestt = new float[numberOfFrames];
				midxTest = new float[numberOfFrames];
				midyTest = new float[numberOfFrames];

				if (zoomedIn) {
					zoomedIn = false;
					targetZoom = 1f;
					clicked = true;
					if (mp.isPlaying()) {
						mp.stop();
						mp.reset();
					} else {
						mp.reset();
					}
					if (imageViewshow.isReady()) {
							TranslateAnimation anim = new TranslateAnimation(0,
									0, topwidth, -topBara.getHeight());
							anim.setDuration(hideShowPannel);
							anim.setFillAfter(true);
							topBara.startAnimation(anim);
							topBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim1 = new TranslateAnimation(
									0, 0, bottomwidth, bottomBara.getHeight());
							anim1.setDuration(hideShowPannel);
							anim1.setFillAfter(true);
							bottomBara.startAnimation(anim1);
							bottomBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim2 = new TranslateAnimation(
									leftwidth, -leftBara.getHeight(), 0, 0);
							anim2.setDuration(hideShowPannel);
							anim2.setFillAfter(true);
							leftBara.startAnimation(anim2);
							leftBara.setVisibility(View.VISIBLE);

							TranslateAnimation anim3 = new TranslateAnimation(
									rightwidth, rightBara.getHeight(), 0, 0);
							anim3.setDuration(hideShowPannel);
							anim3.setFillAfter(true);
							rightBara.startAnimation(anim3);
							rightBara.setVisibility(View.VISIBLE);

							topwidth = -topBara.getHeight();
							bottomwidth = bottomBara.getHeight();
							leftwidth = -leftBara.getWidth();
							rightwidth = rightBara.getWidth();

							imageViewshow
									.animateScaleAndCenter(
											calulateNewZoomScale(0, 0,
													bitmapWidth, bitmapHeight),
											new PointF(bitmapWidth / 2,
													bitmapHeight / 2))
									.withDuration(hideShowPannel)
									.withEasing(2)
									.withInterruptible(false).start();
					}
				} else {

					List<Integer> xxxx = new ArrayList<Integer>();
					List<Integer> yyyy = new ArrayList<Integer>();
					List<Integer> widthhhh = new ArrayList<Integer>();
					List<Integer> heightttt = new ArrayList<Integer>();
					List<String> soundddd = new ArrayList<String>();

					xxxx = pageFrames.getX();
					yyyy = pageFrames.getY();
					widthhhh = pageFrames.getWidth();
					heightttt = pageFrames.getHeight();
					soundddd = pageFrames.getSound();

					for (int i = 0; i < numberOfFrames; i++) {
						tempSound[i] = soundddd.get(i);
						tempHeight[i] = heightttt.get(i);
						tempWidth[i] = widthhhh.get(i);
						tempX[i] = xxxx.get(i);
						tempY[i] = yyyy.get(i);
						targetZoomTest[i] = calulateNewZoomScale(tempX[i],
								tempY[i], tempWidth[i], tempHeight[i]);
						targetZoomTestt[i] = calulateNewZoomScale(tempX[i],
								tempY[i], tempWidth[i], tempHeight[i]);
						midxTest[i] = (tempWidth[i] / 2) + tempX[i];
						midyTest[i] = (tempHeight[i] / 2) + tempY[i];
						PointF imagecoords = new PointF();
						imagecoords.x = imageViewshow.getSWidth();
						imagecoords.y = imageViewshow.getSHeight();
						float[] newPointss = calculateNewCoordinatesTest(
								tempX[i], tempY[i], tempWidth[i], tempHeight[i]);
						tempXXX[i] = newPointss[0];
						tempYYY[i] = newPointss[1];
						tempWidthhh[i] = newPointss[2];
						tempHeighttt[i] = newPointss[3];
						// zoom into the first frame
						if (i == 1 && clicked) { // clicked
							heightt = (int) (tempHeight[i] * targetZoomTestt[i]);
							widthh = (int) (tempWidth[i] * targetZoomTestt[i]);
							if (tempSound[i].equalsIgnoreCase("null")) {
								if (mp.isPlaying()) {
									mp.stop();
									mp.reset();
								} else {
									mp.reset();
								}
							} else {
								try {
									if (mp.isPlaying()) {
										mp.stop();
										mp.reset();
										mp.setDataSource(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/ComicToonss"
												+ "/"
												+ Volume__id
												+ "/"
												+ comic__id
												+ "/"
												+ tempSound[i]);
										mp.prepare();
										Handler handler = new Handler();
										Runnable runable = new Runnable() {
											@Override
											public void run() {
												try {
													mp.start();
												} catch (Exception e) {
												}
											}
										};
										handler.postDelayed(runable, soundDelay);
									} else {
										mp.reset();
										mp.setDataSource(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/ComicToonss"
												+ "/"
												+ Volume__id
												+ "/"
												+ comic__id
												+ "/"
												+ tempSound[i]);
										mp.prepare();
										Handler handler = new Handler();
										Runnable runable = new Runnable() {
											@Override
											public void run() {
												try {
													mp.start();
												} catch (Exception e) {
												}
											}
										};
										handler.postDelayed(runable, soundDelay);
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Frame mode is entered only if the image view is ready; before that
							// the tap only changes the sound.
							if (imageViewshow.isReady()) {
								float thiszoom = targetZoomTest[i];
								PointF thispointf = new PointF(midxTest[i],
										midyTest[i]);
									TranslateAnimation anim = new TranslateAnimation(
											0, 0, -topBara.getHeight(), -heightt / 2);
									anim.setDuration(hideShowPannel);
									anim.setFillAfter(true);
									topBara.startAnimation(anim);
									topBara.setVisibility(View.VISIBLE);

									TranslateAnimation anim1 = new TranslateAnimation(
											0, 0, bottomBara.getHeight(), heightt / 2);
									anim1.setDuration(hideShowPannel);
									anim1.setFillAfter(true);
									bottomBara.startAnimation(anim1);
									bottomBara.setVisibility(View.VISIBLE);

									TranslateAnimation anim2 = new TranslateAnimation(
											-leftBara.getHeight(), -widthh / 2, 0, 0);
									anim2.setDuration(hideShowPannel);
									anim2.setFillAfter(true);
									leftBara.startAnimation(anim2);
									leftBara.setVisibility(View.VISIBLE);

									TranslateAnimation anim3 = new TranslateAnimation(
											rightBara.getHeight(), widthh / 2, 0, 0);
									anim3.setDuration(hideShowPannel);
									anim3.setFillAfter(true);
									rightBara.startAnimation(anim3);
									rightBara.setVisibility(View.VISIBLE);

									topwidth = -heightt / 2;
									bottomwidth = heightt / 2;
									leftwidth = -widthh / 2;
									rightwidth = widthh / 2;

									imageViewshow
											.animateScaleAndCenter(thiszoom,
													thispointf)
											.withDuration(hideShowPannel)
											.withEasing(2)
											.withInterruptible(false).start();
								clicked = false;
								zoomedIn = true;
								currentFrame = i;
							}

						}
					}
				}
				imageViewshow.setPanLimit(3);
				imageViewshow.setPanEnabled(false);
			}
		}
		// Stores the server version so this prompt does not appear again for it, clears the flag
		// stored under comic__id + Volume__id, and closes the reader.
		if (v.getId() == R.id.yess) {
			runImages = false;
			editor.putInt((Volume__id + comic__id + "version"), version_number);
			editor.putBoolean((comic__id + Volume__id), false);
			editor.commit();
			finish();
		}
		if (v.getId() == R.id.noo) {
			runImages = false;
			dialog2.dismiss();
		}
		// Page-thumbnail clicks: the number labels use the page index as their id and their blocks
		// use index + 200. The clicked page's block is highlighted; outside frame mode the page
		// just loads, while in frame mode the reader leaves frame mode first and then enters the
		// new page at entry 0.
		if (runImages) {
			for (int a = 0; a < numberOfPages; a++) {
				View vv = findViewById(a + 200);
				if (vv != null) {
					vv.setBackgroundColor(getResources().getColor(R.color.black));
				}
				if (v.getId() == a) {
					vv.setBackgroundColor(getResources().getColor(
							R.color.pack_of_comics));
					if (clicked) {
						pageSelected = a;
						callService(a);
					} else {
						pageSelected = a;
						zoomedIn = false;
						targetZoom = 1f;
						clicked = true;
						goToFirstFrame = true;
						if (mp.isPlaying()) {
							mp.stop();
							mp.reset();
						} else {
							mp.reset();
						}

						TranslateAnimation anim = new TranslateAnimation(0, 0,
								topwidth, -topBara.getHeight());
						anim.setDuration(hideShowPannel);
						anim.setFillAfter(true);
						topBara.startAnimation(anim);
						topBara.setVisibility(View.VISIBLE);

						TranslateAnimation anim1 = new TranslateAnimation(0, 0,
								bottomwidth, bottomBara.getHeight());
						anim1.setDuration(hideShowPannel);
						anim1.setFillAfter(true);
						bottomBara.startAnimation(anim1);
						bottomBara.setVisibility(View.VISIBLE);

						TranslateAnimation anim2 = new TranslateAnimation(
								leftwidth, -leftBara.getHeight(), 0, 0);
						anim2.setDuration(hideShowPannel);
						anim2.setFillAfter(true);
						leftBara.startAnimation(anim2);
						leftBara.setVisibility(View.VISIBLE);

						TranslateAnimation anim3 = new TranslateAnimation(
								rightwidth, rightBara.getHeight(), 0, 0);
						anim3.setDuration(hideShowPannel);
						anim3.setFillAfter(true);
						rightBara.startAnimation(anim3);
						rightBara.setVisibility(View.VISIBLE);

						topwidth = -topBara.getHeight();
						bottomwidth = bottomBara.getHeight();
						leftwidth = -leftBara.getWidth();
						rightwidth = rightBara.getWidth();
						pageSelected = a;
						callService(a);
						leftSwipe();
					}
				}
			}
		}
		runImages = true;
	}

	public void stopPlaySliding() {
		// Only acts when startSliding is 1, so the handler field is touched only after a slideshow
		// has created it.
		if (startSliding == 1) {
			handler.removeCallbacks(runable);
			startSliding = 0;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops the slideshow and resets the player, so nothing plays or steps
		// in the background.
		super.onPause();
		stopPlaySliding();
		if (mp.isPlaying()) {
			mp.stop();
			mp.reset();
		} else {
			mp.reset();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases this reader's own player even if mp now refers to another reader's.
		player.release();
	}

	/**
	 * Runs the task on AsyncTask's thread pool through reflection. If the field or method cannot
	 * be reached, the exception is caught and plain execute is used.
	 */
	private void executee(AsyncTask<String, Void, String> asyncTask) {
		try {
			Executor executor = (Executor) AsyncTask.class.getField(
					"THREAD_POOL_EXECUTOR").get(null);
			Method executeMethod = AsyncTask.class.getMethod(
					"executeOnExecutor", Executor.class, Object[].class);
			// The varargs array is passed as null, which doInBackground ignores.
			executeMethod.invoke(asyncTask, executor, null);
		} catch (Exception ex) {
			asyncTask.execute();
		}
	}

	@SuppressLint("InlinedApi")
	private class LongOperation extends AsyncTask<String, Void, String> {
		/**
		 * Page index of the block this task adds.
		 */
		int j;

		public LongOperation(int j) {
			this.j = j;
		}

		@Override
		protected String doInBackground(final String... params) {

			// There is no background work; each task only lets the UI thread handle other messages
			// between blocks.
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			// A comic with one page finishes in its first onPostExecute.
			if (j < imagePath.length - 1) {
				// Each intermediate step forces portrait so every block is sized from the portrait
				// screen.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				j++;
				LongOperation task = new LongOperation(j);
				executee(task);
			} else {
				// bottomCreated enables the crossfade and page-sound loading in showImages from
				// now on.
				bottomCreated = true;
				CustomLoader.dismiss();
				// With clicked and goToFirstFrame still true, this enters frame mode at entry 0 of
				// the first page.
				leftSwipe();
				if (pref.getBoolean("fzrotation", true)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			RelativeLayout imageBolock = new RelativeLayout(
					getApplicationContext());
			imageBolock.setId(j + 200);
			// A block is a fifth of the width and a sixth of the height, 216x320 on a 1080x1920
			// screen, matching the bottom bar's height and the scroll step in showTopLowerBar.
			RelativeLayout.LayoutParams paramBlock = new RelativeLayout.LayoutParams(
					deviceWidth / 5, deviceHeight / 6);
			// Page 0 starts highlighted because the reader opens on it.
			if (j == 0) {
				imageBolock.setBackgroundColor(getResources().getColor(
						R.color.pack_of_comics));
			}
			imageBolock.setLayoutParams(paramBlock);
			all_comic_pages.addView(imageBolock);

			ImageView bottom_bar_images = new ImageView(
					getApplicationContext());
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			param.setMargins(10, 10, 10, 10);
			param.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			bottom_bar_images.setLayoutParams(param);
			bottom_bar_images.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bottom_bar_images.setAdjustViewBounds(true);
			// Thumbnails are drawn at half opacity, so the page number over them stays readable.
			bottom_bar_images.setAlpha(0.5f);
			File file3 = new File(imagePath[j] + "pt");

			if (file3.exists()) {
				Picasso.with(getApplicationContext())
						.load(new File(imagePath[j] + "pt"))
						.placeholder(R.drawable.loading_thumbnail)
						.error(R.drawable.no_page)
						.into(bottom_bar_images);
			} else {
				bottom_bar_images.setImageDrawable(getResources()
						.getDrawable(R.drawable.no_page));
			}

			imageBolock.addView(bottom_bar_images);

			// The number label is the clickable part; its id is the page index, which onClick
			// matches.
			MyTextView tv1 = new MyTextView(FrameZoomTechnologyTest.this);
			tv1.setText((j + 1) + "");
			tv1.setLayoutParams(param);
			tv1.setTextColor(Color.parseColor("#ffffff"));
			tv1.setTextSize(20);
			tv1.setGravity(Gravity.CENTER);
			tv1.setId(j);
			tv1.setOnClickListener(FrameZoomTechnologyTest.this);

			imageBolock.addView(tv1);
		}
	}

	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		try {
			if (result != null) {
				JSONObject reader = new JSONObject(result);
				String status_code = (reader.getString("status_code"));
				String message = (reader.getString("message"));
				String response = (reader.getString("response"));
				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					JSONObject json = new JSONObject(response);
					String comic_version = (json.getString("comic_version"));
					// Parsed as a float and then truncated, so 3.0 gives 3 and 3.9 also gives 3.
					int version_of_comic = (int) Float.parseFloat(comic_version);
					// With no stored version the default 0 is used, so any positive server version
					// triggers the prompt.
					if (version_of_comic > pref.getInt(Volume__id + comic__id + "version", 0)) {
						version_number = version_of_comic;
						// Sound is stopped before the prompt so it does not keep playing behind
						// the dialog.
						if (mp.isPlaying()) {
							mp.stop();
							mp.reset();
						} else {
							mp.reset();
						}
						initiateYesNoWindow("New version of this comic is available.\nDo you wish to update?\nYou will have to download the comic again.");
					}
				} else {
					Toast.makeText(getApplicationContext(), "" + message,
							Toast.LENGTH_LONG).show();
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
	 * Builds the update prompt. Its buttons are routed to onClick by id. requestWindowFeature must
	 * come before setContentView.
	 */
	private void initiateYesNoWindow(String message) {
		// Any failure while building the dialog is printed, and the prompt is then not shown.
		try {
			dialog2 = new Dialog(FrameZoomTechnologyTest.this);
			dialog2.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.yesnopopup);
			dialog2.setCanceledOnTouchOutside(false);

			MyTextView popupmessage = (MyTextView) dialog2
					.findViewById(R.id.yes_no_messagemessage);
			popupmessage.setText("" + message);

			Button yess = (Button) dialog2.findViewById(R.id.yess);
			yess.setOnClickListener(this);

			Button noo = (Button) dialog2.findViewById(R.id.noo);
			noo.setOnClickListener(this);
			dialog2.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
