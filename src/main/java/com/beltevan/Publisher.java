/*
 * Shows a paged grid of publishers, three per row, where tapping a cover opens PublisherListing
 * with that publisher's id. onCreate sends the first request with an empty next token through
 * FacebookPostService. Each later scroll to the very bottom sends the token saved under
 * nextpublisherseeall. OnWebServiceResultReceivedListenerFacebook parses each reply, saves the new
 * token and appends rows. The scroll flag keeps a second page request from being sent while one is
 * pending, and headernotcreated tells the first page (shown under CustomLoader) from later ones
 * (shown under a Loading... text). doPagination and a stored -1 token stop further requests, and
 * failed later pages go through pageFailed so a later scroll can retry.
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

//for publisher see all
public class Publisher extends Activity implements OnClickListener, PostServiceCallerRecievedListenerFacebook
{
	ImageView backbutton, no_network, search_button;
	MyTextView loadingText, actionBarHeading;
	RelativeLayout actionBar;
	boolean scroll = true, headernotcreated = true;
	ExampleScrollView exampleScrollView;
	LinearLayout mainPageLayout;
	/**
	 * Ids of every publisher shown, in display order; the cover for index a gets view id 1000 + a
	 * + 1, which onClick maps back to this list.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	/**
	 * Static, so one value is shared by every Publisher instance in the process; each page result
	 * resets it from that page's size.
	 */
	static boolean doPagination = true;
	Dialog dialog;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	//service caller that loads the publisher pages
	private FacebookPostService postServiceCallerFacebook;
	int deviceHeight, deviceWidth;
	/**
	 * Sizes the action bar and back button from the screen, wires the click targets, then either
	 * requests the first page or shows the no-network image. It also installs the scroll listener
	 * that drives later pages.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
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
		search_button=(ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null,Typeface.BOLD);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// The action bar takes a fifteenth of the screen height, e.g. 1920 px gives 128 px; the
		// back button below takes a tenth of the width.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		no_network=(ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView = (ExampleScrollView) findViewById(R.id.example_scroll_view);
		backbutton.requestLayout();
		if(isOnline()){
			postServiceCallerFacebook = new FacebookPostService(22);
			postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
			CustomLoader.createLoader(this);
			String data = null;
			try
			{
				// The first page is asked for with an empty next token; later pages send the
				// stored token instead.
				data = URLEncoder.encode("next", "UTF-8") +"="+ URLEncoder.encode("", "UTF-8");
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
			
			postServiceCallerFacebook.execute(data);
		}else{
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}
		exampleScrollView.setOnScrollViewListener(new OnScrollViewListener()
		{
			@Override
			public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt)
			{
				// diff is zero only when the last child's bottom exactly meets the visible bottom
				// edge of the scroll view.
				View view = v.getChildAt(v.getChildCount() - 1);
				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
				if (diff == 0 && scroll)
				{
					// Cleared before the checks below. When the token is -1 or doPagination is
					// false it stays false, so no later scroll in this activity sends a request.
					scroll = false;
					if (!pref.getString("nextpublisherseeall", "").equalsIgnoreCase("-1"))
					{
						if(doPagination){
							if(isOnline()){
								postServiceCallerFacebook = new FacebookPostService(22);
								postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(Publisher.this);
								LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								loadingText = new MyTextView(Publisher.this);
								params4.setMargins(0, 30, 0, 30);
								loadingText.setLayoutParams(params4);
								loadingText.setText("Loading...");
								loadingText.setTextColor(getResources().getColor(R.color.black));
								loadingText.setTypeface(null,Typeface.BOLD);
								loadingText.setGravity(Gravity.CENTER);
								mainPageLayout.addView(loadingText);
								// Posted so the scroll runs after the new Loading... text is laid
								// out, bringing it into view.
								exampleScrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										exampleScrollView.fullScroll(View.FOCUS_DOWN);
									}
								});
								String data = null;
								try
								{
									data = URLEncoder.encode("next", "UTF-8") +"="+ URLEncoder.encode(pref.getString("nextpublisherseeall", ""), "UTF-8");
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
								postServiceCallerFacebook.execute(data);
							}else{
								// No request was sent, so a later scroll to the bottom tries again.
								scroll = true;
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * True only when there is an active network that reports both connected and available.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Each id check runs in turn with no early return. Covers are matched by scanning comicIdArray
	 * for the id 1000 + index + 1.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.no_network){
			  if(isOnline()){
				  no_network.setVisibility(View.GONE);
				  exampleScrollView.setVisibility(View.VISIBLE);
					postServiceCallerFacebook = new FacebookPostService(22);
					postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
					CustomLoader.createLoader(this);
					String data = null;
					try
					{
						data = URLEncoder.encode("next", "UTF-8") +"="+ URLEncoder.encode("", "UTF-8");
					}
					catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
					}
					postServiceCallerFacebook.execute(data);
			  }else{
				  Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			  }
		  }
		if (v.getId() == R.id.backbutton)
		{
			finish();
		}
		if (v.getId() == R.id.okk)
		{
			// Reached from the popup's okk button, which initiatePopupWindow wires to this
			// listener.
			dialog.dismiss();
		}
		if (v.getId() == R.id.search_button)
		{
			Intent searchIntent = new Intent(this, Search.class);
			searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			startActivity(searchIntent);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		}
		// Example: with three publishers stored, ids 1001 to 1003 map to indexes 0 to 2.
		for (int a = 0; a < comicIdArray.size(); a++)
		{
			if (v.getId() == 1000 + a + 1)
			{
				Intent i = new Intent(this, PublisherListing.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
				i.putExtra("pub_id", comicIdArray.get(a));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			}
		}
	}
	/**
	 * Handles every page reply, first or later. The first reply dismisses the full-screen loader,
	 * and a later one removes its Loading... text. Successful rows are appended to mainPageLayout;
	 * other outcomes fall to pageFailed plus a popup or toast.
	 */
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result)
	{
		if (headernotcreated)
		{
			CustomLoader.dismiss();
		}
		try
		{
			if (result != null)
			{
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");
				// getString throws JSONException when a key is absent, which sends the reply to
				// the catch block and its network toast.
				String next = reader.getString("next");
				// Saved before the status check, so a non-success reply with a next value still
				// replaces the stored token.
				editor.putString("nextpublisherseeall", next);
				editor.commit();
				// Both the success code from resources and 204 are treated as a page to render.
				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))
						|| status_code.equalsIgnoreCase("204"))
				{
					if (headernotcreated)
					{
						headernotcreated = false;
					}
					else
					{
						((ViewGroup) loadingText.getParent()).removeView(loadingText);
						// Scrolling can trigger another page once a later page's result arrives. The
						// first page gets here with scroll still true.
						scroll = true;
					}
					actionBarHeading.setText("Publishers");
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);
					final JSONArray jsonArr = new JSONArray(response);
					if (jsonArr.length() == 0)
					{
						// An empty page marks the end; the scroll listener skips requests while
						// the token is -1.
						editor.putString("nextpublisherseeall", "-1");
						editor.commit();
						Toast.makeText(getApplicationContext(), "No more publishers.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						for (int i = 0; i < jsonArr.length(); i++)
						{
							// A page whose size is a multiple of three, e.g. 9, allows another
							// request; 8 stops paging. It depends only on the length, so every
							// pass sets the same value.
							if(jsonArr.length()%3==0){
								doPagination=true;
							}else{
								doPagination=false;
							}
							final JSONObject j1 = jsonArr.getJSONObject(i);
							final String _id = j1.getString("_id");
							// _id holds JSON text of its own, from which the $id field is read.
							JSONObject idObject = new JSONObject(_id);
							final String $id = idObject.getString("$id");
							final String name1 = j1.getString("name");
							final String thumbnail = j1.getString("image");
							// three publishers per row
							if (i % 3 == 0)
							{
								horizontalLayout = new LinearLayout(getApplicationContext());
								horizontalLayout.setLayoutParams(params1);
								horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(horizontalLayout);
							}
							comicIdArray.add($id);
							LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
							// Each column is a third of the screen width, e.g. 360 px on a 1080 px
							// screen.
							LinearLayout.LayoutParams paramsverticalLayout = new LinearLayout.LayoutParams(
									deviceWidth / 3, LayoutParams.WRAP_CONTENT);
							paramsverticalLayout.setMargins(0, 15, 0, 0);
							verticalLayout.setLayoutParams(paramsverticalLayout);
							verticalLayout.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(verticalLayout);
							ImageView comicCover = new ImageView(getApplicationContext());
							// On a 1080 px screen, 1080 / 3.3 = 327.27 truncates to 327 wide, and
							// 327.27 * 1.25 = 409.09 truncates to 409 tall.
							LinearLayout.LayoutParams paramscomicCover = new LinearLayout.LayoutParams((int) (deviceWidth / 3.3), (int) (deviceWidth/3.3*1.25));
							paramscomicCover.gravity = Gravity.CENTER_HORIZONTAL;
							comicCover.setLayoutParams(paramscomicCover);
							// Set after the add, so the first publisher gets 1001, matching 1000 +
							// a + 1 in onClick.
							comicCover.setId(1000 + comicIdArray.size());
							comicCover.setOnClickListener(this);
							// Blank values and the literal text null both fall back to the
							// no-image drawable.
							if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase(""))
							{
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							}
							else
							{
								Picasso.with(getApplicationContext())
										.load(thumbnail)
										.placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.3), (int) (deviceWidth / 3.3*1.25))
										.centerInside().into(comicCover);
							}
							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);
							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin.setMargins(15, 10, 0, 0);
							MyTextView comicCoverName = new MyTextView(getApplicationContext());
							comicCoverName.setText(name1 + "");
							paramscomicCoverName.setMargins(15, 0, 0, 0);
							comicCoverName.setTextColor(getResources().getColor(R.color.black));
							comicCoverName.setMaxLines(3);
							comicCoverName.setEllipsize(TruncateAt.END);
							comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);
						}
					}
				}
				else
				{
					// A non-success status shows the server's message in a dialog.
					pageFailed();
					initiatePopupWindow(message);
				}
			}
			else
			{
				pageFailed();
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			pageFailed();
			Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A later page that failed takes its loading text away and lets a later scroll to the bottom
	 * try again. Posted, so the scroll view shrinking after the removal is not taken as reaching
	 * the bottom.
	 */
	private void pageFailed()
	{
		// Acts only while a later page's Loading... text is attached. A failed first page leaves
		// scroll unchanged, and it is still true then.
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

	/**
	 * Builds a titleless, transparent-backed dialog that touches outside cannot cancel; failures
	 * while building it are only printed.
	 */
	private void initiatePopupWindow(String message)
	{
		try
		{
			dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
			popupmessage.setText("" + message);
			Button okk = (Button) dialog.findViewById(R.id.okk);
			// The okk button goes through onClick, which dismisses the dialog held in the field.
			okk.setOnClickListener(this);
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
