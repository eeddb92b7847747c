/*
 * Shows a paged grid of free comics. onCreate sizes the action bar and back button to the screen
 * and, if a network is up, passes an empty "next" cursor to a new FacebookPostService(21) behind a
 * loader. Each reply arrives in OnWebServiceResultReceivedListenerFacebook, which saves the
 * returned cursor under "nextfreeseeall" in shared preferences and appends rows of three cover
 * cells to mainPageLayout. Scrolling to the bottom sends the saved cursor for the next page unless
 * it is "-1" or doPagination is false. A tap on a cover is mapped back to comicIdArray by view id
 * to open ComicDetails.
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
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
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
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeComics extends Activity implements View.OnClickListener,FacebookPostService.PostServiceCallerRecievedListenerFacebook{
	RelativeLayout actionBar;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	ImageView no_network, backbutton;
	ExampleScrollView exampleScrollView;
	LinearLayout mainPageLayout;
	int deviceWidth, deviceHeight;
	ImageView search_button;
	MyTextView actionBarHeading;
	/**
	 * Comic ids in display order across all loaded pages. The cover at index j gets view id
	 * j+1001, which is how onClick finds its id again.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	/**
	 * Static, so the value outlives this activity instance. It is recomputed from the size of each
	 * page that arrives.
	 */
	static boolean doPagination=true;
	Dialog dialog;
	/**
	 * Latch that lets a bottom-of-scroll event start at most one request per second. The Handler
	 * in the scroll listener sets it back to true.
	 */
	boolean scroll=true;

	private FacebookPostService postServiceCallerFacebook;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.see_all);

		Display display = getWindowManager().getDefaultDisplay();  
		Point size = new Point();  
		display.getSize(size);   
		deviceWidth = size.x;  
		deviceHeight = size.y;
		pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE); 
		editor = pref.edit();
		mainPageLayout=(LinearLayout) findViewById(R.id.mainPageLayout);

		search_button=(ImageView)findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		actionBarHeading=(MyTextView)findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);

		actionBar=(RelativeLayout)findViewById(R.id.actionBar);
		ViewGroup.LayoutParams lp2 = actionBar.getLayoutParams();
		// Action bar height is one fifteenth of the screen height, e.g. a 1920 px tall screen
		// gives 128 px.
		lp2.height=deviceHeight/15;
		actionBar.requestLayout();
		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);

		// Back button width is one tenth of the screen width.
		backbutton.getLayoutParams().width=deviceWidth/10;

		no_network=(ImageView)findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		exampleScrollView=(ExampleScrollView)findViewById(R.id.example_scroll_view);
		backbutton.requestLayout();

		if(isOnline()){
			postServiceCallerFacebook = new FacebookPostService(21);
			postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
			CustomLoader.createLoader(FreeComics.this);
			String data = null;
			try {
				// The first page is asked for with an empty cursor, so the body is "next=".
				data = URLEncoder.encode("next", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			postServiceCallerFacebook.execute(data);
		}else{
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}
		// The scroll view is shown again by a no_network tap, so the listener is attached even
		// when offline.
		exampleScrollView.setOnScrollViewListener(new ExampleScrollView.OnScrollViewListener() {
			@Override
			public void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt) {
				View view = v.getChildAt(v.getChildCount() - 1);
				// Distance from the bottom of the last child to the bottom of the visible area.
				// For example, child bottom 3000, height 1800 and scrollY 1200 give 0, meaning the
				// view is scrolled fully to the end.
				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
				if (diff == 0){
					if(scroll){
						scroll=false;
						// "-1" is stored once an empty page comes back, so no further pages are
						// requested.
						if(!pref.getString("nextfreeseeall", "").equalsIgnoreCase("-1")&&doPagination){
							if(isOnline()){
								postServiceCallerFacebook = new FacebookPostService(21);
								postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(FreeComics.this);
								CustomLoader.createLoader(FreeComics.this);
								String data = null;
								try {
									data = URLEncoder.encode("next", "UTF-8") + "=" + URLEncoder.encode(pref.getString("nextfreeseeall", ""), "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								postServiceCallerFacebook.execute(data);
							}
						}
						// The Handler is created on the UI thread, so the reset runs there one
						// second later. Until then, further events at the bottom are ignored.
						Handler handler = new Handler(); 
						handler.postDelayed(new Runnable() { 
							public void run() { 
								scroll=true;
							} 
						}, 1000);
					}
				}
			}
		});
	}
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
		// getActiveNetworkInfo returns null when no network is active, which the null check turns
		// into false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();  
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-ifs, so each id test runs on every click.
		if(v.getId()==R.id.no_network){
			if(isOnline()){
				no_network.setVisibility(View.GONE);
				exampleScrollView.setVisibility(View.VISIBLE);
				// Retry repeats the first-page request with an empty cursor after the offline view
				// is hidden.
				postServiceCallerFacebook = new FacebookPostService(21);
				postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
				CustomLoader.createLoader(FreeComics.this);
				String data = null;
				try {
					data = URLEncoder.encode("next", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				postServiceCallerFacebook.execute(data);
			}else{
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		}
		if(v.getId()==R.id.backbutton){
			finish();
		}
		// okk is the button in the popup built by initiatePopupWindow, which also sets the dialog
		// field.
		if(v.getId()==R.id.okk){
			dialog.dismiss();
		}
		if(v.getId()==R.id.search_button){
			Intent callActivityintent=new Intent(this,Search.class);
			callActivityintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(callActivityintent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// Covers use ids from 1001 up to 1000 plus the list size, so a click on any other view
		// matches none of them.
		for(int j=0 ; j<comicIdArray.size() ; j++){
			if(v.getId()==(j+1000)+1){
				Intent callActivityintent=new Intent(this,ComicDetails.class);
				callActivityintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				callActivityintent.putExtra("id", comicIdArray.get(j));
				startActivity(callActivityintent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}
	@Override
	public void OnWebServiceResultReceivedListenerFacebook(String result) {
		// The loader is dismissed first, so it closes even for a null result or a JSON error.
		CustomLoader.dismiss();
		try {
			if(result!=null){
				final JSONObject reader = new JSONObject(result);
				String status_code, message, response, next;
				status_code=reader.getString("status_code");
				message=reader.getString("message");
				response=reader.getString("response");
				next=reader.getString("next");
				// The cursor is saved before the status is checked, so the next scroll request
				// uses whatever value the server sent.
				editor.putString("nextfreeseeall", next);
				editor.commit();
				// Either the success string resource or "204" counts as a usable reply. Any other
				// status shows the server message in a popup.
				if(status_code.equalsIgnoreCase(getResources().getString(R.string.success))||status_code.equalsIgnoreCase("204")){
					actionBarHeading.setText("Free Comics");
					// params1 is shared by every row created in this call.
					LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);

					JSONArray jsonArr1=new JSONArray(response);
					// An empty page stops pagination by storing "-1" as the cursor.
					if(jsonArr1.length()==0){
						editor.putString("nextfreeseeall", "-1");
						editor.commit();
						Toast.makeText(getApplicationContext(), "No more volumes.", Toast.LENGTH_SHORT).show();
					}else{
						for(int i=0;i<jsonArr1.length();i++){
							// Pagination continues only when the page size is a multiple of three.
							// For example, 9 items leave it on and 7 switch it off. The test gives
							// the same result on every pass of the loop.
							if(jsonArr1.length()%3 ==0){
								doPagination=true;
							}else{
								doPagination=false;
							}
							JSONObject j1=jsonArr1.getJSONObject(i);
							String id1,$id,name1,thumbnail,price1,publisher,special_price1;
							id1=j1.getString("id");
							// The id field is itself a JSON object string, and its "$id" member is
							// the id passed to ComicDetails.
							JSONObject jsonobj = new JSONObject(id1);
							$id = jsonobj.getString("$id");
							name1=j1.getString("name");
							thumbnail=j1.getString("thumbnail");
							price1=j1.getString("price");
							special_price1=j1.getString("special_price");
							publisher=j1.getString("publisher");

							// Every third item starts a new row, so items 0 to 2 share a row,
							// items 3 to 5 the next, and so on.
							if(i%3 ==0){ 
								horizontalLayout = new LinearLayout(getApplicationContext());
								horizontalLayout.setLayoutParams(params1);
								horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(horizontalLayout);
							}

							comicIdArray.add($id);
							LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
							// Each cell is a third of the screen width. The cover is width/3.3
							// wide and 1.25 times that high, e.g. 1080 px gives cells of 360 and
							// covers of 327 by 409.
							LayoutParams paramsVerticalLayout = new LayoutParams(deviceWidth/3, LayoutParams.WRAP_CONTENT);
							paramsVerticalLayout.setMargins(0, 15,0,0);
							verticalLayout.setLayoutParams(paramsVerticalLayout);
							verticalLayout.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(verticalLayout);				

							ImageView comicCover = new ImageView(getApplicationContext());			
							LayoutParams paramsComicCover = new LayoutParams((int) (deviceWidth/3.3),(int) ((deviceWidth/3.3)*1.25));
							paramsComicCover.gravity = Gravity.CENTER_HORIZONTAL;
							comicCover.setLayoutParams(paramsComicCover);
							// The id is added to comicIdArray before this call, so the first cover
							// gets 1001.
							comicCover.setId(comicIdArray.size()+1000);
							comicCover.setOnClickListener(this);
							// The literal text "null" and an empty string are treated like a
							// missing thumbnail. Otherwise Picasso loads the image at the cover
							// size, showing a loading drawable while it waits and the no-image
							// drawable on failure.
							if(thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")){
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							}else{
								Picasso.with(getApplicationContext()).load(thumbnail).placeholder(R.drawable.loading_thumbnail).error(R.drawable.no_image_thumbnail).resize((int) (deviceWidth/3.3),(int) ((deviceWidth/3.3)*1.25)).centerInside().into(comicCover);
							}
							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ScaleType.FIT_XY);

							LayoutParams paramscomicCoverName = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							// The name gets an extra 10 px top margin. The publisher and price
							// share paramscomicCoverName, whose 15 px left margin is set before
							// either view uses it.
							LayoutParams paramscomicCoverNameMargin = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin.setMargins(15, 10, 0, 0);
							
							MyTextView comicCoverName = new MyTextView(getApplicationContext()); 
							comicCoverName.setText(name1+"");
							paramscomicCoverName.setMargins(15, 0,0,0);
							comicCoverName.setTextColor(getResources().getColor(R.color.black)); 
							comicCoverName.setMaxLines(3);
							comicCoverName.setEllipsize(TruncateAt.END);
							comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);
							
							MyTextView comicPublisherName = new MyTextView(getApplicationContext()); 
							comicPublisherName.setText(publisher+"");										
							comicPublisherName.setTextColor(getResources().getColor(R.color.home_page_publisher)); 
							comicPublisherName.setSingleLine(true);
							comicPublisherName.setEllipsize(TruncateAt.END);
							comicPublisherName.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPublisherName);
							
							MyTextView comicPrice = new MyTextView(getApplicationContext()); 
							// The special price wins unless it is null, empty, the text "null" or
							// "-1". For example, price "99" with special "49" shows "Rs. 49", and
							// with special "-1" shows "Rs. 99".
							if(special_price1!= null && special_price1!= "" && !special_price1.equalsIgnoreCase("null") && !special_price1.isEmpty() && !special_price1.equalsIgnoreCase("-1")){
								comicPrice.setText("Rs. "+special_price1);
							}else{
								comicPrice.setText("Rs. "+price1);
							}
							comicPrice.setTextColor(getResources().getColor(R.color.black)); 
							comicPrice.setSingleLine(true);
							comicPrice.setEllipsize(TruncateAt.END);
							comicPrice.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPrice);
						}
					}
				}else{
					initiatePopupWindow(message);
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds an untitled dialog on a transparent background that an outside touch cannot close.
	 * Its OK button is routed through onClick, which dismisses it. Any exception while building it
	 * is printed and the popup is skipped.
	 */
	private void initiatePopupWindow(String message) {
		try {
			dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			dialog.setCanceledOnTouchOutside(false);
			MyTextView popupmessage=(MyTextView)dialog.findViewById(R.id.popupmessage);
			popupmessage.setText(""+message);
			Button okk=(Button)dialog.findViewById(R.id.okk); 
			okk.setOnClickListener(this);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
