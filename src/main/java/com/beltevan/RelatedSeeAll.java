/*
 * Shows a grid of related volumes for the volume and publisher ids passed in the starting intent,
 * three covers per row, and loads more pages as the user scrolls to the bottom. onCreate sends the
 * first request through FacebookPostService, and each scroll to the bottom sends another with the
 * saved cursor. Every reply comes back to OnWebServiceResultReceivedListenerFacebook, which builds
 * the rows. The "relatedseeall" preference holds the next-page cursor, or "-1" once no more pages
 * exist, while the scroll, doPagination and headernotcreated flags gate requests and tell the
 * first reply apart from later pages. Tapping a cover opens ComicDetails through a view id that
 * encodes the cover's position in comicIdArray.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * Acts as its own click listener and as the callback for service replies, so both paths share the
 * fields below.
 */
public class RelatedSeeAll extends Activity implements View.OnClickListener,FacebookPostService.PostServiceCallerRecievedListenerFacebook{
	RelativeLayout actionBar;
	MyTextView actionBarHeading;
	ImageView	backbutton;
	ImageView	no_network;
	Dialog 		dialog;
	ExampleScrollView exampleScrollView;
	LinearLayout mainPageLayout;
	/**
	 * Set from the size of each page's child list: false when the count isn't a multiple of three,
	 * which stops any further page requests.
	 */
	boolean		doPagination=true;
	/**
	 * Lets only one page request be in flight: cleared when a request starts, and set again when
	 * its reply or failure is handled.
	 */
	boolean scroll=true;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * True until the first success or 204 reply. While it is true, a reply dismisses the
	 * full-screen loader instead of removing a Loading row.
	 */
	boolean headernotcreated=true;
	/**
	 * Document ids in the order their covers were added; index a belongs to the cover whose view
	 * id is 1001 + a.
	 */
	private List<String> 	comicIdArray = new ArrayList<String>();
	ImageView	search_button;
	private FacebookPostService postServiceCallerFacebook;
	String vol_id,pub_id;
	/**
	 * Loading row of the page request in flight; null until the first later page is asked for.
	 */
	MyTextView loadingText;
	int deviceHeight;
	int deviceWidth;
	@SuppressLint("NewApi")
	@Override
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
		mainPageLayout=(LinearLayout)findViewById(R.id.mainPageLayout);
		search_button=(ImageView)findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		Intent i = getIntent();
		vol_id = i.getExtras().getString("vol_id");
		pub_id = i.getExtras().getString("pub_id");
		actionBarHeading=(MyTextView)findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);
		actionBarHeading.setText("Similar Volumes");
		actionBar=(RelativeLayout)findViewById(R.id.actionBar);
	    // The bar takes a fifteenth of the screen height, e.g. 128 px on a 1920 px tall screen;
	    // the back button below takes a tenth of the width, 108 px on a 1080 px wide screen.
	    actionBar.getLayoutParams().height=deviceHeight/15;
	    actionBar.requestLayout();
		backbutton=(ImageView)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width=deviceWidth/10;
		backbutton.requestLayout();
		no_network=(ImageView)findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		
		
		//================================================CALLING RELATED VOLUMES SERVICE====================================================
		exampleScrollView =(ExampleScrollView) findViewById(R.id.example_scroll_view);
		// The first page sends only id and public_id, with no next value; the reply's next then
		// overwrites whatever an earlier screen left in the preference.
		if (isOnline()) {
			postServiceCallerFacebook = new FacebookPostService(9);
			postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
			// The loader stays up until the first reply, which dismisses it while headernotcreated
			// is still true.
			CustomLoader.createLoader(RelatedSeeAll.this);
			String data = null;
			try {
				
				// The body is form-encoded as id=...&public_id=..., each name and value
				// URL-encoded as UTF-8.
				data = URLEncoder.encode("id", "UTF-8") 
						+ "=" + URLEncoder.encode(vol_id, "UTF-8");
				data+= "&" + URLEncoder.encode("public_id", "UTF-8") 
						+ "=" + URLEncoder.encode(pub_id, "UTF-8");
				Log.d("mainPage","id "+vol_id);
				Log.d("mainPage","public_id "+pub_id);
			} catch (UnsupportedEncodingException e) {e.printStackTrace();}
			postServiceCallerFacebook.execute(data);
		} else {
			// Offline, the grid is hidden and the no-network image is shown; tapping that image
			// retries the same request in onClick.
			no_network.setVisibility(View.VISIBLE);
			exampleScrollView.setVisibility(View.GONE);
		}
		
		//============================OnScroller===................
		
        exampleScrollView.setOnScrollViewListener( new ExampleScrollView.OnScrollViewListener() 
        {
            @Override
            public void onScrollChanged( ExampleScrollView v, int l, int t, int oldl, int oldt )
            {
                // We take the last son in the scrollview
                View view = v.getChildAt( v.getChildCount() - 1 );

                // Distance from the visible bottom to the content's bottom; e.g. content bottom
                // 2400, view height 1600 and scrollY 800 give 0. Only an exact 0 counts, so a
                // scroll that stops one pixel short sends nothing.
                int diff = ( view.getBottom() - ( v.getHeight() + v.getScrollY() ) );
                // if diff is zero, then the bottom has been reached
                if (diff == 0)
                {
                	if(scroll)
                	{
                 	// Cleared before the request so that repeated scroll events at the bottom send
                 	// only one page request. The page's response sets it back to true.
                 	scroll=false;	
            		// A cursor of "-1" means no pages are left; it comes from an empty child list
            		// or a 204 reply. In that case, and when doPagination is false, scroll stays
            		// false and no further requests are made.
            		if(!pref.getString("relatedseeall","").equalsIgnoreCase("-1"))
            		{
                        // load the next page
            			if(doPagination)
            			{
                    	if(isOnline())
                    	{
                            // A fresh service object is made for each page, with this activity as
                            // its listener.
                            postServiceCallerFacebook = new FacebookPostService(9);
                            postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(RelatedSeeAll.this);
     	    	            LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
     	    	            loadingText = new MyTextView(RelatedSeeAll.this);
     	    	            params4.setMargins(0, 30, 0, 30);
     	    	            loadingText.setLayoutParams(params4);
     	    	            loadingText.setText("Loading...");
     	    	            loadingText.setTextColor(getResources().getColor(R.color.black));
     	    	            loadingText.setTypeface(null, Typeface.BOLD);
     	    	            loadingText.setGravity(Gravity.CENTER);
     	    	            // The Loading row goes at the end of the grid; the reply handler or
     	    	            // pageFailed removes it.
     	    	            mainPageLayout.addView(loadingText);
     	    	           // The scroll is posted so that it runs after the new row is laid out,
     	    	           // which brings the row into view.
     	    	           exampleScrollView.post(new Runnable() {

     	    	                @Override
     	    	                public void run() {
     	    	                	 exampleScrollView.fullScroll(View.FOCUS_DOWN);                        
     	    	                }
     	    	            });
     	    	            String data = null;
     	    	            try {
     	    				data = URLEncoder.encode("id", "UTF-8") 
     	    						+ "=" + URLEncoder.encode(vol_id, "UTF-8");
     	    				 data += "&" + URLEncoder.encode("public_id", "UTF-8") 
     	    						+ "=" + URLEncoder.encode(pub_id, "UTF-8");
     	    				 // Later pages also send next, the cursor that the previous reply
     	    				 // stored in the preference.
     	    				 data += "&" + URLEncoder.encode("next", "UTF-8") 
 	    						+ "=" + URLEncoder.encode(pref.getString("relatedseeall",""), "UTF-8");
     	    				} catch (UnsupportedEncodingException e) {e.printStackTrace();}
     	    				postServiceCallerFacebook.execute(data);
                    	}
                    	else
                    	{
                    		// Offline: nothing was sent, so the next bottom reach tries again.
                    		scroll=true;
                    	}
            			}
            		}
                	}
                }

                } 
        });		
	}
	
	//================================================CONNECTIVITY CHECK===================================
	
		public boolean isOnline() {
			// True only when an active network exists and reports both connected and available;
			// with no active network the result is false.
			ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()&&netInfo.isAvailable()) {
				return true;
			}
			return false;
		}
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
		}
	

	//=======================================ON-CLICK LISTENER===================================
	
		@Override
		public void onClick(View v) {
			// The retry image sends the same first-page request as onCreate and shows the grid
			// again; if still offline, only a toast appears.
			if(v.getId()==R.id.no_network)
			{
				if(isOnline())
				{
					no_network.setVisibility(View.GONE);
					exampleScrollView.setVisibility(View.VISIBLE);
					postServiceCallerFacebook = new FacebookPostService(9);
					postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);
					CustomLoader.createLoader(RelatedSeeAll.this);
					String data = null;
					try {
						data = URLEncoder.encode("id", "UTF-8") 
								+ "=" + URLEncoder.encode(vol_id, "UTF-8");
						 data += "&" + URLEncoder.encode("public_id", "UTF-8") 
								+ "=" + URLEncoder.encode(pub_id, "UTF-8");
					} catch (UnsupportedEncodingException e) {e.printStackTrace();}
					postServiceCallerFacebook.execute(data);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
				}
			}
			if (v.getId()==R.id.backbutton) {
				finish();
			}
			// okk is the popup's button, and initiatePopupWindow sets this activity as its
			// listener, so dialog is set whenever this id arrives.
			if (v.getId()==R.id.okk) {
				dialog.dismiss();
			}
			if (v.getId()==R.id.search_button) {
				Intent intent = new Intent(this, Search.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in,
						R.anim.slide_out);
			}
			// Covers get view ids from 1001 upward in the order they were added, so id 1000 + a +
			// 1 maps to comicIdArray index a. For example, the third cover, id 1003, opens the
			// document id at index 2. This screen finishes after opening the details.
			for(int a=0;a<comicIdArray.size();a++)
			{
				if(v.getId()==1000+a+1)
				{
					Intent i=new Intent(RelatedSeeAll.this,ComicDetails.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("id", comicIdArray.get(a));
					startActivity(i);
					overridePendingTransition(R.anim.slide_in,
							R.anim.slide_out);
					finish();
				}
			}
		}
	
	
	// ==================This method is called when data to display comes from the service=========================//
	// ===================================FACEBOOK=======================================//
		
		@Override
		public void OnWebServiceResultReceivedListenerFacebook(String result) {
			Log.d("mainPage", "result "+result);
			// Only the first reply had the loader up, so only that reply dismisses it.
			if(headernotcreated){
				CustomLoader.dismiss();
			}
			String status_code,message,response,next,doc_id,name,price,publisher,special_price,id;
			LayoutParams param;
			JSONObject jsonobj;
			ImageView comicCover;
			try {
				// A null result is treated as a network failure: a toast is shown, and a later
				// page's Loading view goes so that the next bottom reach asks again.
				if(result!=null){
				JSONObject reader = new JSONObject(result);
				status_code = reader.getString("status_code");
				message=reader.getString("message");
				response = reader.getString("response");
				next = reader.getString("next");
				// The cursor is saved before the status check, so every reply that parses replaces
				// it, success or not. getString throws if any of the four keys is missing, which
				// ends in the JSONException handler.
				editor.putString("relatedseeall", next);
				editor.commit();
				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
					// The first reply only marks the header as done; later replies remove the
					// Loading row their request added and re-arm scrolling.
					if(headernotcreated){
						headernotcreated=false;
					}
					else{
						((ViewGroup)loadingText.getParent()).removeView(loadingText);
						scroll=true;
					}
					// Each response element carries its own children array. A row is added before
					// the children are read, and another at every third child.
					JSONArray jsonArr2 = new JSONArray(response);
					for (int j = 0; j < jsonArr2.length(); j++) {
						JSONObject jsonObjectPackageData1 = jsonArr2
								.getJSONObject(j);
						String children = jsonObjectPackageData1.getString("children");
						
						param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						LinearLayout horizontalLayout = new LinearLayout(getApplicationContext());
						horizontalLayout.setLayoutParams(param);
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
						mainPageLayout.addView(horizontalLayout);
						JSONArray jsonArr1 = new JSONArray(children);
						// An empty children list ends pagination: the cursor becomes -1 whatever
						// next said, and doPagination keeps its earlier value.
						if(jsonArr1.length()==0){
							editor.putString("relatedseeall", "-1");
							editor.commit();
							Toast.makeText(getApplicationContext(), "No more volumes.", Toast.LENGTH_SHORT).show();
						}
						else{
							for (int i = 0; i < jsonArr1.length(); i++) {
								
								// Each iteration sets the same value from the page size: 9
								// children give true and allow another request, while 7 give false
								// and mark this as the last page.
								if(jsonArr1.length()%3==0){
									doPagination=true;
								}
								else{doPagination=false;}
								
								JSONObject j1 = jsonArr1.getJSONObject(i);
								id=j1.getString("id");
								// The id field is itself a JSON object string, and its "$id" field
								// is the document id passed to the details screen.
								jsonobj= new JSONObject(id);
								doc_id=jsonobj.getString("$id");
								name=j1.getString("name");
								String thumbnail=j1.getString("thumbnail");
								price=j1.getString("price");
								special_price=j1.getString("special_price");
								publisher=j1.getString("publisher");
							// Children 0, 3, 6 and so on start a new row, so each row holds three
							// columns.
							if (i%3==0) {
								horizontalLayout = new LinearLayout(getApplicationContext());
								horizontalLayout.setLayoutParams(param);
								horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
								mainPageLayout.addView(horizontalLayout);
							}
							comicIdArray.add(doc_id);
							LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
							// Column width is deviceWidth/3, e.g. 360 px on a 1080 px wide screen.
							LayoutParams paramsVerticalLayout = new LayoutParams(deviceWidth/3,
									LayoutParams.WRAP_CONTENT);
							paramsVerticalLayout.setMargins(0, 15, 0, 0);
							verticalLayout.setLayoutParams(paramsVerticalLayout);
							verticalLayout.setOrientation(LinearLayout.VERTICAL);
							horizontalLayout.addView(verticalLayout);

							
							//=====Cover image
							
							comicCover = new ImageView(getApplicationContext());
					        // The cover is deviceWidth/3.3 wide and 1.25 times that tall, both
					        // truncated; at 1080 px that is 327 by 409 px, leaving a small gap in
					        // each 360 px column.
					        LayoutParams paramsComicCover = new LayoutParams((int)(deviceWidth/3.3),(int)(deviceWidth/3.3*1.25));
					        paramsComicCover.gravity =Gravity.CENTER_HORIZONTAL;
							comicCover.setLayoutParams(paramsComicCover);
							// After the add above, the size is 1-based, so the first cover gets
							// 1001, which matches onClick's 1000 + a + 1.
							comicCover.setId((comicIdArray.size()+1000));//so that uniquie id is assigned to imageview
							comicCover.setOnClickListener(this);
							
							// A missing thumbnail arrives as the literal string "null" or as
							// empty; either shows the no-image drawable without any load.
							if (thumbnail == null || thumbnail.equalsIgnoreCase("null") || thumbnail.equalsIgnoreCase("")) {
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								// Picasso shows the loading drawable until the image arrives and
								// the no-image one on failure, and scales the bitmap into the
								// cover size.
								Picasso.with(getApplicationContext()).load(thumbnail)
								.placeholder(R.drawable.loading_thumbnail)
								.error(R.drawable.no_image_thumbnail)
								.resize((int)(deviceWidth/3.3), (int)(deviceWidth/3.3*1.25)).centerInside()
								.into(comicCover);
							}
							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ImageView.ScaleType.FIT_XY);
							LayoutParams paramscomicCoverName = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							// The name uses its own params with a 10 px top gap, while publisher
							// and price share the other params and so sit directly below it.
							LayoutParams paramscomicCoverNameMargin = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin.setMargins(15, 10, 0, 0);
							MyTextView comicCoverName = new MyTextView( getApplicationContext());
							comicCoverName.setText(name+"");
							paramscomicCoverName.setMargins(15, 0, 0, 0);
							comicCoverName.setTextColor(getResources().getColor(
									R.color.black));
							comicCoverName.setMaxLines(3);
							comicCoverName
									.setEllipsize(TextUtils.TruncateAt.END);
							comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);
							MyTextView comicPublisherName = new MyTextView(
									getApplicationContext());
							comicPublisherName.setText(publisher+"");
							comicPublisherName.setTextColor(getResources()
									.getColor(R.color.home_page_publisher));
							comicPublisherName.setSingleLine(true);
							comicPublisherName
									.setEllipsize(TextUtils.TruncateAt.END);
							comicPublisherName.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPublisherName);
							MyTextView comicPrice = new MyTextView(
									getApplicationContext());
							// A special price is used when it is non-empty and neither "null" nor
							// "-1"; otherwise the regular price is shown in the same way.
							if (special_price!= null && !special_price.equals("") && !special_price.equals("null") && !special_price.isEmpty()&&!special_price.equalsIgnoreCase("-1")) {
								if(inIndia())
								{
									// In India the string is shown unchanged after "Rs. ", with no
									// parsing.
									comicPrice.setText("Rs. " + special_price);
								}
								else
								{
									// Outside India the price is shown as coins, four per unit,
									// truncated toward zero. For example, "12.5" gives 50 coins
									// and "2.3" gives 9.
									try {
										Integer numberOfCoins=(int) (Float.parseFloat(special_price)*4);
										comicPrice.setText(numberOfCoins+" coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}
								}
							} else {
								if(inIndia())
								{
									comicPrice.setText("Rs. " + price);
								}
								else
								{
									try {
										Integer numberOfCoins=(int) (Float.parseFloat(price)*4);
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
							//end for loop
						}
					}
				}
				else if(status_code.equalsIgnoreCase("204")){
					if(headernotcreated)
					{
						headernotcreated=false;
					}
					else{
						((ViewGroup)loadingText.getParent()).removeView(loadingText);
						scroll=true;
					}
					editor.putString("relatedseeall", "-1");
					editor.commit();
					Toast.makeText(getApplicationContext(), "No more volumes.", Toast.LENGTH_SHORT).show();
				}
				else {
					// Any other status shows the server message in a popup and treats the page as
					// failed.
					initiatePopupWindow(message);
					pageFailed();
				}
		
				}
				else{
					Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();	
					pageFailed();
				}
			}catch (JSONException e) {
				e.printStackTrace();
				// A network error ("") or a malformed reply: told as a failed request.
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
				pageFailed();
			}
		
		}

		/**
		 * A later page failed: its Loading view goes, and the next bottom reach asks again. That is
		 * re-armed after the shorter list is laid out, or the clamped scroll would ask again at once.
		 */
		private void pageFailed() {
			// Does nothing on the first request, when loadingText is still null, or when the row
			// is already gone.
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
		
		        //***  POPUP FOR SERVER RESPONSE **
		private void initiatePopupWindow(String message) {
			try {
				// Builds a title-less dialog on a transparent window that stays until okk is
				// tapped, since outside touches don't cancel it. Any exception while building it
				// is printed, and then no popup appears.
				dialog = new Dialog(RelatedSeeAll.this);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.toastpopup);
				dialog.setCanceledOnTouchOutside(false);
			    MyTextView popupmessage = (MyTextView) dialog.findViewById(R.id.popupmessage);
			    popupmessage.setText("" + message);
			    Button okk = (Button) dialog.findViewById(R.id.okk);
				okk.setOnClickListener(this);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	//CHECK USER LOCATION IS IN INDIA OR NOT
		public boolean inIndia() {
			// Compares the registered network's country ISO code with the string resource in,
			// ignoring case, so the network's country decides between rupees and coins.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getNetworkCountryIso().equalsIgnoreCase(
					getResources().getString(R.string.in))) {
				return true;
			}
			return false;
		}
}
