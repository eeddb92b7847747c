/*
 * Runs a login screen that offers Facebook, Google+ and email/password sign-in, and signs the user
 * out again. Each path commits an integer mode under "fborgoogle" in the "MyPref" preferences,
 * then starts a FacebookPostService request with a URL-encoded form body.
 * OnWebServiceResultReceivedListenerFacebook reads that stored mode back to decide how to handle
 * the reply, so the mode must be committed before the request runs. Facebook session changes come
 * in through the UiLifecycleHelper callback to onSessionStateChange. Google sign-in builds a
 * static GoogleApiClient, and its onConnected either logs in or logs out depending on
 * "isLoggedIn". A successful login saves profile fields and finishes the host activity, and a
 * logout clears them.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that is also the reply listener for every FacebookPostService it starts and the
 * callback target for the Google client it builds, so all network outcomes return to this one
 * object.
 */
public class MainFragment extends Fragment implements
		FacebookPostService.PostServiceCallerRecievedListenerFacebook,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * The only read permission checked before the Graph user is fetched; if the open session lacks
	 * it, onSessionStateChange asks for it and stops.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email");
	LoginButton authButton;
	MyTextView actionBarHeading;
	/**
	 * Guards the Google button. It is set true on click, set back to false by a delayed runnable
	 * after 4000 ms, and also reset when a logout reply (mode 3) arrives.
	 */
	boolean pleasewait = false;
	ImageView or;
	LinearLayout passwordblock, emailblock, hideloggedin1, hideloggedin;
	/**
	 * Replaced by a new instance for each request, so this field only ever refers to the latest
	 * one started.
	 */
	private FacebookPostService postServiceCallerFacebook;
	/**
	 * Request code passed with the Google resolution intent; onActivityResult compares against it
	 * before reconnecting.
	 */
	private static final int RC_SIGN_IN = 0;
	Facebook facebook;
	int deviceWidth, deviceHeight;
	MyTextView loginText;
	EditText loginemail, loginpassword, userInput;
	ImageView googleButton, signupemail;
	TextView clickhere;

	/**
	 * Forwards every Facebook session state change to onSessionStateChange; it is handed to
	 * UiLifecycleHelper in onCreateView.
	 */
	private final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private UiLifecycleHelper uiHelper;
	/**
	 * Static, so it is shared by all instances of this fragment; a new client is assigned on each
	 * Google button click.
	 */
	static GoogleApiClient mGoogleApiClient;
	private ConnectionResult mConnectionResult;
	/**
	 * Holds the trimmed email from the last manual login attempt; the Yes button of the yes/no
	 * dialog posts this value.
	 */
	String email;
	Dialog dialog, dialog2, dialog3;
	Activity mActivity;
	RelativeLayout actionBar;
	ImageView backbutton;
	ImageView search_button;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Passed to FacebookPostService for the Facebook and Google login requests; it starts at 0 and
	 * nothing in this class changes it.
	 */
	int socialOrManual = 0;

	/**
	 * Returns false at the first element of subset that superset lacks, and true otherwise, so an
	 * empty subset gives true. For example, ["email"] against ["public_profile","email"] returns
	 * true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hands the result to the active Facebook session and to uiHelper, then reconnects the Google
	 * client if a sign-in resolution came back successfully.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(mActivity, requestCode,
				resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
					}
				});
		// Only a RESULT_OK from the RC_SIGN_IN resolution leads to a reconnect; the isConnecting
		// check avoids starting a second connect while one is in progress.
		if (requestCode == RC_SIGN_IN) {
			if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	/**
	 * Relies on onAttach having already set mActivity. It reads preferences, sizes views from the
	 * screen size, wires click handlers and sets up the Facebook UI helper, then sets the layout
	 * to match the stored login state.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.log_in, container, false);
		pref = mActivity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		// Sizes below are fractions of the screen in pixels. For example, on a 1080x1920 display
		// the action bar becomes 1920/15 = 128 px tall, and the back button becomes 1080/10 = 108
		// px wide.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		FlurryAgent.logEvent("Login Event");
		search_button = (ImageView) view.findViewById(R.id.search_button);
		search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, Search.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		actionBar = (RelativeLayout) view.findViewById(R.id.actionBar);
		actionBar.getLayoutParams().height = deviceHeight / 15;
		clickhere = (TextView) view.findViewById(R.id.clickhere);
		clickhere.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initiatePopupWindow1();
			}
		});
		actionBar.requestLayout();
		backbutton = (ImageView) view.findViewById(R.id.backbutton);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		googleButton = (ImageView) view.findViewById(R.id.googleButton);
		googleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While a previous click is still inside its 4000 ms window, a second click only
				// shows a toast.
				if (pleasewait != true) {
					// Must be set before connecting, because onConnectionFailed ignores failures
					// unless this flag is true.
					googleSignInClicked = true;
					editor.putBoolean("googleLoggedIn", true);
					editor.commit();
					CustomLoader.createLoader(mActivity);
					pleasewait = true;
					// Builds a fresh client and starts an asynchronous connect; the outcome
					// arrives later in onConnected or onConnectionFailed.
					initializeGoogleAPIClient();
					connectGoogleAPIClient();
					// allow another attempt after a short delay
					Handler handler = new Handler();
					Runnable runable = new Runnable() {
						@Override
						public void run() {
							try {
								pleasewait = false;
							} catch (Exception e) {
							}
						}
					};
					handler.postDelayed(runable, 4000);
				} else {
					Toast.makeText(mActivity, "Please Wait", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		signupemail = (ImageView) view.findViewById(R.id.signupemail);
		loginemail = (EditText) view.findViewById(R.id.loginemail);
		loginpassword = (EditText) view.findViewById(R.id.loginpassword);
		loginText = (MyTextView) view.findViewById(R.id.loginText);
		actionBarHeading = (MyTextView) view
				.findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		signupemail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, Register.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				mActivity.overridePendingTransition(R.anim.slide_in,
						R.anim.slide_out);
			}
		});

		loginText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: email not empty, email matches the pattern, password not
				// empty, network available. Only when all pass is the request sent.
				email = loginemail.getText().toString();
				email = email.trim();
				String password = loginpassword.getText().toString();
				if (email != "" && !email.isEmpty() && email != null) {
					if (isValidEmail(email)) {
						if (password != "" && !password.isEmpty()
								&& password != null) {
							// Mode 2 is committed before execute so that the reply is handled by
							// the manual-login branch.
							editor.putInt("fborgoogle", 2);
							editor.commit();
							if (isOnline()) {
								postServiceCallerFacebook = new FacebookPostService(
										2);
								postServiceCallerFacebook
										.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);

								CustomLoader.createLoader(mActivity);
								String data = null;
								try {
									data = URLEncoder.encode("email", "UTF-8")
											+ "=" + URLEncoder.encode(email, "UTF-8");
									data += "&"
											+ URLEncoder.encode("password",
													"UTF-8")
											+ "="
											+ URLEncoder
													.encode(password, "UTF-8");
									data += "&"
											+ URLEncoder.encode(
													"device_token", "UTF-8")
											+ "="
											+ URLEncoder
													.encode(pref.getString(
															"gcmid", ""),
															"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								postServiceCallerFacebook.execute(data);
							} else {
								Toast.makeText(
										mActivity,
										"Please check your network connection",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, "Please Enter Password",
									Toast.LENGTH_SHORT).show();
							loginpassword.setError("Please Enter Password");
							loginpassword
									.addTextChangedListener(new GenericTextWatcher(
											loginpassword));
						}
					} else {
						Toast.makeText(mActivity, "Please enter valid email",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, "Please Enter Email",
							Toast.LENGTH_SHORT).show();
					loginemail.setError("Please Enter Email");
					loginemail.addTextChangedListener(new GenericTextWatcher(
							loginemail));
				}
			}
		});
		authButton = (LoginButton) view.findViewById(R.id.authButton);
		authButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		authButton.setFragment(this);
		emailblock = (LinearLayout) view.findViewById(R.id.emailblock);
		hideloggedin = (LinearLayout) view.findViewById(R.id.hideloggedin);
		hideloggedin1 = (LinearLayout) view.findViewById(R.id.hideloggedin1);
		passwordblock = (LinearLayout) view.findViewById(R.id.passwordblock);
		or = (ImageView) view.findViewById(R.id.or);
		// Facebook, Google and email-signup buttons share one size: height/12 and width/1.2, with
		// the cast dropping any fraction. On 1080x1920 this gives 160 px by 900 px.
		authButton.getLayoutParams().height = deviceHeight / 12;
		authButton.getLayoutParams().width = (int) (deviceWidth / 1.2);
		authButton.requestLayout();
		googleButton.getLayoutParams().height = deviceHeight / 12;
		googleButton.getLayoutParams().width = (int) (deviceWidth / 1.2);
		googleButton.requestLayout();
		signupemail.getLayoutParams().height = deviceHeight / 12;
		signupemail.getLayoutParams().width = (int) (deviceWidth / 1.2);
		signupemail.requestLayout();
		or.getLayoutParams().height = deviceHeight / 12;
		or.getLayoutParams().width = deviceWidth / 2;
		or.requestLayout();
		emailblock.getLayoutParams().height = deviceHeight / 12;
		emailblock.requestLayout();
		passwordblock.getLayoutParams().height = deviceHeight / 12;
		passwordblock.requestLayout();
		loginText.getLayoutParams().height = deviceHeight / 12;
		loginText.requestLayout();
		// The helper must exist before onCreate is called on it, and it is the path through which
		// the Facebook SDK delivers state changes to callback.
		uiHelper = new UiLifecycleHelper(mActivity, callback);
		uiHelper.onCreate(savedInstanceState);
		// Permissions requested when the user taps the Facebook login button.
		authButton.setReadPermissions(Arrays.asList("user_location",
				"user_birthday", "user_likes", "user_status", "email",
				"user_friends", "public_profile"));
		actionBarHeading.setText("Log In");
		// When logged in, mode 0 (Facebook) shows the logout background and hides the other
		// options, and mode 1 (Google) hides the Facebook button and shows the Google logout
		// image. The default of 3 matches neither case, so a missing mode leaves the layout
		// unchanged.
		if (pref.getBoolean("isLoggedIn", false) == true) {
			if (pref.getInt("fborgoogle", 3) == 0) {
				authButton.setBackgroundResource(R.drawable.fbout);
				authButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				hideloggedin.setVisibility(View.GONE);
				hideloggedin1.setVisibility(View.GONE);
				googleButton.setVisibility(View.GONE);
				actionBarHeading.setText("Log Out");
			}
			if (pref.getInt("fborgoogle", 3) == 1) {
				hideloggedin.setVisibility(View.GONE);
				hideloggedin1.setVisibility(View.GONE);
				authButton.setVisibility(View.GONE);
				authButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				authButton.setBackgroundResource(R.drawable.fbin);
				googleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.googlelogout));
				actionBarHeading.setText("Log Out");
			}
		} else {
			authButton.setBackgroundResource(R.drawable.fbin);
			authButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
		uiHelper.onResume();
		// A stored false closes the screen at once; onPause writes true back, so this happens only
		// once per false value.
		if (pref.getBoolean("openFromMain", true) == false) {
			mActivity.finish();
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Returns true only when there is an active network that is both connected and available. When
	 * no network is active, getActiveNetworkInfo gives null and the method returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	private boolean isValidEmail(String email) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Writes openFromMain=true so that onCreateView will not finish the activity the next time the
	 * view is built.
	 */
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		editor.putBoolean("openFromMain", true);
		editor.commit();
	}

	/**
	 * Sets the heading from isLoggedIn on every resume, so it reflects a login or logout that
	 * finished while the screen was away.
	 */
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		if (pref.getBoolean("isLoggedIn", false) == true) {
			actionBarHeading.setText("Log Out");
		} else {
			actionBarHeading.setText("Log In");
		}
	}

	/**
	 * Lets the Facebook helper save session state so it can be restored when the fragment is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * An opened session starts a Facebook login request unless the user is already logged in. A
	 * closed session sends a logout request (mode 3) and resets the UI to the logged-out layout.
	 */
	private void onSessionStateChange(final Session session,
			SessionState state, Exception exception) {
		if (state.isOpened()) {
			// Recorded for every opened session, even when isLoggedIn is already true and no
			// request is sent.
			editor.putBoolean("loggedinwithfacebook", true);
			editor.commit();
			if (pref.getBoolean("isLoggedIn", false) == false) {
				editor.putInt("fborgoogle", 0);
				editor.commit();
				CustomLoader.createLoader(mActivity);
				List<String> permissions = session.getPermissions();
				// If "email" has not been granted, it is requested and the method returns. A later
				// state change then comes back through callback and repeats this check.
				if (!isSubsetOf(PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							this, PERMISSIONS);
					session.requestNewReadPermissions(newPermissionsRequest);
					return;
				}
				// The Graph request runs asynchronously; its callback dismisses the loader shown
				// above before deciding whether to post.
				Request.newMeRequest(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								CustomLoader.dismiss();
								// A null user means no request is sent, and the loader is already
								// dismissed.
								if (user != null) {
									facebook = new Facebook(user.getId());
									if (isOnline()) {
										postServiceCallerFacebook = new FacebookPostService(
												socialOrManual);
										postServiceCallerFacebook
												.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);

										CustomLoader
												.createLoader(mActivity);
										String data = null;
										try {
											// Body fields are login_type=facebook, social_id,
											// access_token, device_type=android and device_token,
											// each URL-encoded.
											data = URLEncoder.encode(
													"login_type", "UTF-8")
													+ "="
													+ URLEncoder.encode(
															"facebook",
															"UTF-8");
											data += "&"
													+ URLEncoder.encode(
															"social_id",
															"UTF-8")
													+ "="
													+ URLEncoder.encode(
															user.getId(),
															"UTF-8");
											data += "&"
													+ URLEncoder.encode(
															"access_token",
															"UTF-8")
													+ "="
													+ URLEncoder
															.encode(
																	session.getAccessToken(),
																	"UTF-8");
											data += "&"
													+ URLEncoder.encode(
															"device_type",
															"UTF-8")
													+ "="
													+ URLEncoder
															.encode(
																	"android",
																	"UTF-8");
											data += "&"
													+ URLEncoder.encode(
															"device_token",
															"UTF-8")
													+ "="
													+ URLEncoder
															.encode(pref.getString(
																	"gcmid",
																	""),
																	"UTF-8");

										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										postServiceCallerFacebook
												.execute(data);
									} else {
										Toast.makeText(mActivity,
												"Please check your network connection",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).executeAsync();
			}
		} else if (state.isClosed()) {
			editor.putBoolean("loggedinwithfacebook", false);
			editor.commit();
			// The logout request is sent only when online, but the local logout below runs either
			// way.
			if (isOnline()) {
				editor.putInt("fborgoogle", 3);
				editor.commit();
				postServiceCallerFacebook = new FacebookPostService(3);
				postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);
				String data = null;
				try {
					CustomLoader.createLoader(mActivity);
					data = URLEncoder.encode("device_token", "UTF-8") + "="
							+ URLEncoder.encode(pref.getString("gcmid", ""),
									"UTF-8");
					// If no "userId" was ever saved, the literal string "null" is sent as the id.
					data += "&" + URLEncoder.encode("id", "UTF-8") + "="
							+ URLEncoder.encode(pref.getString("userId", "null"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postServiceCallerFacebook.execute(data);
			} else {
				Toast.makeText(mActivity,
						"Please check your network connection",
						Toast.LENGTH_SHORT).show();
			}
			editor.putBoolean("isLoggedIn", false);
			editor.commit();
			authButton.setVisibility(View.VISIBLE);
			authButton.setBackgroundResource(R.drawable.fbin);
			authButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			hideloggedin.setVisibility(View.VISIBLE);
			hideloggedin1.setVisibility(View.VISIBLE);
			googleButton.setVisibility(View.VISIBLE);
			actionBarHeading.setText("Log In");
		}
	}

	/**
	 * Shows the server message with Yes/No buttons. No only closes the dialog. Yes commits mode 6
	 * and posts the stored email through a FacebookPostService built with 7; the reply is handled
	 * by the mode-6 branch.
	 */
	private void initiateYesNoWindow(String msg) {
		try {
			dialog2 = new Dialog(mActivity);
			dialog2.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.yesnopopup);
			// Touching outside does not close the dialog, so the user must choose Yes or No.
			dialog2.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog2
					.findViewById(R.id.yes_no_messagemessage);
			popupmessage.setText("" + msg);
			Button yess = (Button) dialog2.findViewById(R.id.yess);
			Button noo = (Button) dialog2.findViewById(R.id.noo);
			noo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			yess.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					if (isOnline()) {
						editor.putInt("fborgoogle", 6);
						editor.commit();
						postServiceCallerFacebook = new FacebookPostService(7);
						postServiceCallerFacebook
								.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);
						CustomLoader.createLoader(mActivity);
						String data = null;
						try {
							data = URLEncoder.encode("email", "UTF-8") + "="
									+ URLEncoder.encode(email, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						postServiceCallerFacebook.execute(data);
					} else {
						Toast.makeText(mActivity,
								"Please check your network connection",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog2.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a prompt asking for an email. OK sends it as "email=..." under mode 5 and closes the
	 * prompt only after the request starts. Empty input, an invalid email or being offline shows a
	 * toast and keeps the prompt open.
	 */
	private void initiatePopupWindow1() {
		try {
			dialog3 = new Dialog(mActivity);
			dialog3.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog3.setContentView(R.layout.prompts);
			dialog3.setCancelable(true);
			Button ok = (Button) dialog3.findViewById(R.id.ok);
			userInput = (EditText) dialog3.findViewById(R.id.edit_number);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read again for each check and for the request, so every check
					// uses the current content of the field.
					if (userInput.getText().toString() != ""
							&& !userInput.getText().toString().isEmpty()
							&& userInput.getText().toString() != null) {
						if (isValidEmail(userInput.getText().toString())) {
							if (isOnline()) {
								editor.putInt("fborgoogle", 5);
								editor.commit();
								postServiceCallerFacebook = new FacebookPostService(
										5);
								postServiceCallerFacebook
										.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);

								CustomLoader.createLoader(mActivity);
								String data = null;
								try {
									data = URLEncoder.encode("email", "UTF-8")
											+ "="
											+ URLEncoder.encode(
													userInput.getText()
															.toString(),
													"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								postServiceCallerFacebook.execute(data);
								dialog3.dismiss();
							} else {
								Toast.makeText(
										mActivity,
										"Please check your network connection",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, "Please enter valid Email",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mActivity, "Please Enter Email",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog3.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the loader, then chooses a branch from the stored "fborgoogle" mode. No branch
	 * changes the mode, so at most one runs. The default 4 matches none, so a reply arriving with
	 * no stored mode is ignored.
	 */
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		CustomLoader.dismiss();
		Log.d("mainPage", "result received");
		authButton
				.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if (pref.getInt("fborgoogle", 4) == 0
				|| pref.getInt("fborgoogle", 4) == 1) {
			String status_code, message, pt_stoken, userId, name, email, image, mobile, dob, gender, coins, total_comic;

			try {
				// A null result is treated as a network failure and only shows a toast.
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					status_code = reader.getString("status_code");
					message = reader.getString("message");
					// Social logins succeed only on the literal status "200"; any other status
					// shows the server message in a popup.
					if (status_code.equalsIgnoreCase("200")) {
						pt_stoken = reader.getString("pt_stoken");
						JSONObject response = reader.getJSONObject("response");
						userId = response.getString("userId");
						name = response.getString("name");
						email = response.getString("email");
						dob = response.getString("dob");
						coins = response.getString("coins");
						image = response.getString("image");
						mobile = response.getString("mobile");
						total_comic = response.getString("total_comic");
						gender = response.getString("gender");

						editor.putString("userId", userId);
						editor.putString("pt_stoken", pt_stoken);
						editor.putString("profileName", name);
						editor.putString("profileMobile", mobile);
						// A coins value of the text "null" is stored as "0", so later readers
						// always see a number string.
						if (coins.equalsIgnoreCase("null")) {
							editor.putString("profileCoins", "0");
						} else {
							editor.putString("profileCoins", coins);
						}
						editor.putString("profileImage", image);
						editor.putString("profileDob", dob);
						editor.putString("profileGender", gender);
						editor.putString("profileEmail", email);
						editor.putString("profileTotalComics", total_comic);
						editor.putBoolean("isLoggedIn", true);
						editor.commit();
						Map<String, String> articleParams = new HashMap<String,String>();
						articleParams.put("user_name", name + "");
						articleParams.put("user_id", userId + "");
						// The analytics event records mode 0 as "facebook" and any other value
						// reaching here (mode 1) as "google".
						if (pref.getInt("fborgoogle", 4) == 0) {
							articleParams.put("login_type", "facebook");
						} else {
							articleParams.put("login_type", "google");
						}
						FlurryAgent.logEvent("Login Completion Event",
								articleParams);
						// Finishes the host activity only while this fragment is still attached.
						if (isAdded()) {
							mActivity.finish();
						}
					} else {
						initiatePopupWindow(message);
					}
				} else {
					Toast.makeText(mActivity,
							"Please check your network connection",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mActivity.finish();
			}
		}
		if (pref.getInt("fborgoogle", 4) == 2) {
			String status_code, pt_stoken, message, userId, name, email, image, coins, dob, gender, total_comic;
			try {
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					status_code = reader.getString("status_code");
					message = reader.getString("message");
					// Manual login compares against the R.string.success resource rather than a
					// literal. Status "422" opens the yes/no dialog, and anything else shows the
					// message.
					if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
						pt_stoken = reader.getString("pt_stoken");
						JSONObject response = reader.getJSONObject("response");
						userId = response.getString("userId");
						name = response.getString("name");
						email = response.getString("email");
						dob = response.getString("dob");
						coins = response.getString("coins");
						image = response.getString("image");
						gender = response.getString("gender");
						total_comic = response.getString("total_comic");
						editor.putString("userId", userId);
						editor.putString("profileName", name);
						editor.putString("profileMobile", response.getString("mobile"));
						editor.putString("pt_stoken", pt_stoken);
						if (coins.equalsIgnoreCase("null")) {
							editor.putString("profileCoins", "0");
						} else {
							editor.putString("profileCoins", coins);
						}
						editor.putString("profileImage", image);
						editor.putString("profileDob", dob);
						editor.putString("profileGender", gender);
						editor.putString("profileEmail", email);
						editor.putString("profileTotalComics", total_comic);
						editor.putBoolean("isLoggedIn", true);
						editor.commit();
						Map<String, String> articleParams = new HashMap<String,String>();
						articleParams.put("user_name", name+"");
						articleParams.put("login_type", "manual");

						FlurryAgent.logEvent("Login Completion Event",
								articleParams);
						mActivity.finish();
					} else if (status_code.equalsIgnoreCase("422")) {
						initiateYesNoWindow(message);
					} else {
						initiatePopupWindow(message);
					}
				} else {
					Toast.makeText(mActivity,
							"Please check your network connection",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The logout reply (mode 3) is not parsed. It re-enables the Google button and removes the
		// stored profile keys.
		if (pref.getInt("fborgoogle", 4) == 3) {
			pleasewait = false;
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
		}
		// Both outcomes show the server message, so a success and a failure look the same to the
		// user.
		if (pref.getInt("fborgoogle", 4) == 5) {
			String status_code, message;
			try {
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					status_code = reader.getString("status_code");
					message = reader.getString("message");
					if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
						initiatePopupWindow(message);
					} else {
						initiatePopupWindow(message);
					}
				} else {
					Toast.makeText(mActivity,
							"Please check your network connection",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The message is shown whatever the status; a reply without "message" only logs the
		// exception.
		if (pref.getInt("fborgoogle", 4) == 6) {
			try {
				if (result != null) {
					JSONObject reader = new JSONObject(result);
					String message = reader.getString("message");
					initiatePopupWindow(message);
				} else {
					Toast.makeText(mActivity,
							"Please check your network connection",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a message with a single OK button that closes it. The field is replaced on each call,
	 * so OK acts on the most recent dialog.
	 */
	private void initiatePopupWindow(String msg) {
		try {
			dialog = new Dialog(mActivity);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog
					.findViewById(R.id.popupmessage);
			popupmessage.setText("" + msg);
			Button okk = (Button) dialog.findViewById(R.id.okk);
			okk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers this fragment for both the connected and failed callbacks and asks for the Plus
	 * API with its login scope.
	 */
	private void initializeGoogleAPIClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	/**
	 * The connect is asynchronous, so the loader shown on click is dismissed here right away;
	 * onConnected shows its own loader when it sends a request.
	 */
	private void connectGoogleAPIClient() {
		mGoogleApiClient.connect();
		CustomLoader.dismiss();
	}

	/**
	 * Failures are acted on only after a user click set googleSignInClicked; the result is kept
	 * for resolveSignInError.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (googleSignInClicked) {
			mConnectionResult = connectionResult;
			resolveSignInError();
			googleSignInClicked = true;

		}
	}

	/**
	 * A resolvable failure launches the resolution through the host activity with RC_SIGN_IN, and
	 * the connect is retried if that intent cannot be sent. Otherwise a Play services error dialog
	 * is shown for the error code.
	 */
	private void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mActivity.startIntentSenderForResult(mConnectionResult
						.getResolution().getIntentSender(), RC_SIGN_IN, null, 0,
						0, 0);

			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		} else {
			GooglePlayServicesUtil.showErrorDialogFragment(
					mConnectionResult.getErrorCode(), getActivity(), 0);
		}
	}

	private boolean googleSignInClicked = false;

	/**
	 * If the user is not logged in, the Google profile is read and posted as a login under mode 1.
	 * If the user is logged in, the default account is cleared, a logout is posted under mode 3
	 * and the UI is reset.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		String name, email, id, image, gender = "female", url = "";
		try {
			if (pref.getBoolean("isLoggedIn", false) == false) {
				authButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				authButton.setBackgroundResource(R.drawable.fbin);
				// google plus
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				name = currentPerson.getDisplayName();
				id = currentPerson.getId();
				int genderCode = currentPerson.getGender();
				// The image's string form is parsed as JSON to read "url". If parsing fails, url
				// stays empty and an empty image value is posted.
				image = currentPerson.getImage().toString();
				try {
					JSONObject json = new JSONObject(image);
					url = json.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Gender code 0 maps to "male", 1 to "female", and any other code to an empty
				// string.
				if (genderCode == 0) {
					gender = "male";
				} else if (genderCode == 1) {
					gender = "female";
				} else {
					gender = "";
				}
				// Clears the flag that the Google button set, now that a connection has come
				// through.
				editor.putBoolean("googleLoggedIn", false);
				editor.commit();
				editor.putInt("fborgoogle", 1);
				editor.commit();
				if (isOnline()) {
					postServiceCallerFacebook = new FacebookPostService(
							socialOrManual);
					postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);
					CustomLoader.createLoader(mActivity);
					String data = null;
					try {
						// Body fields are login_type=googleplus, social_id, name,
						// device_type=android, gender, email, device_token and image.
						data = URLEncoder.encode("login_type", "UTF-8") + "="
								+ URLEncoder.encode("googleplus", "UTF-8");
						data += "&" + URLEncoder.encode("social_id", "UTF-8")
								+ "=" + URLEncoder.encode(id, "UTF-8");
						data += "&" + URLEncoder.encode("name", "UTF-8") + "="
								+ URLEncoder.encode(name, "UTF-8");
						data += "&" + URLEncoder.encode("device_type", "UTF-8")
								+ "=" + URLEncoder.encode("android", "UTF-8");
						data += "&" + URLEncoder.encode("gender", "UTF-8")
								+ "=" + URLEncoder.encode(gender, "UTF-8");
						data += "&" + URLEncoder.encode("email", "UTF-8") + "="
								+ URLEncoder.encode(email, "UTF-8");
						data += "&"
								+ URLEncoder.encode("device_token", "UTF-8")
								+ "="
								+ URLEncoder.encode(
										pref.getString("gcmid", ""), "UTF-8");
						data += "&" + URLEncoder.encode("image", "UTF-8")
								+ "=" + URLEncoder.encode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					postServiceCallerFacebook.execute(data);
				} else {
					Toast.makeText(mActivity,
							"Please check your network connection",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				CustomLoader.createLoader(mActivity);
				// Clears the client's chosen account so that the next Google sign-in is not tied
				// to this one.
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				CustomLoader.dismiss();
				if (isOnline()) {
					editor.putInt("fborgoogle", 3);
					editor.commit();
					postServiceCallerFacebook = new FacebookPostService(3);
					postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(MainFragment.this);
					String data = null;
					try {
						CustomLoader.createLoader(mActivity);
						data = URLEncoder.encode("device_token", "UTF-8") + "="
								+ URLEncoder.encode(pref.getString("gcmid", ""),
										"UTF-8");
						data += "&"
								+ URLEncoder.encode("id", "UTF-8")
								+ "="
								+ URLEncoder.encode(pref.getString("userId", "null"),
										"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					postServiceCallerFacebook.execute(data);
				} else {
					Toast.makeText(mActivity,
							"Please check your network connection",
							Toast.LENGTH_SHORT).show();
				}
				// The local logout happens whether or not the logout request could be sent.
				editor.putBoolean("isLoggedIn", false);
				editor.commit();
				authButton.setVisibility(View.VISIBLE);
				authButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				authButton.setBackgroundResource(R.drawable.fbin);
				hideloggedin.setVisibility(View.VISIBLE);
				hideloggedin1.setVisibility(View.VISIBLE);
				googleButton.setVisibility(View.VISIBLE);
				actionBarHeading.setText("Log In");
				googleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.googlelogin));

			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A suspended connection is ignored; nothing resets the UI or retries here.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}
}
