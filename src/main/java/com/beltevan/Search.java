/*
 * Shows a list of popular tags fetched from a web service, headed by the last searched tag, and
 * lets the user search by typing or by tapping a tag. onCreate, onResume and the no-network retry
 * each start a WebServiceCaller request when online. The reply comes back through
 * OnWebServiceResultReceivedListener, which rebuilds the list as clickable text views. Each tag's
 * text sits in comicIdArray at the position matching its generated view id, so onClick can map a
 * tapped id back to its tag. Typed searches go through performSearch, which stores the query in
 * shared preferences before opening SearchTag.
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
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity implements View.OnClickListener,
		WebServiceCaller.WebServiceCallerRecievedListener {
	int deviceWidth, deviceHeight;
	RelativeLayout actionBar;
	ImageView backbutton, search_button,no_network;
	LinearLayout mainPageLayout;
	ScrollView mainPanel;
	MyTextView actionBarHeadinga;
	EditText actionBarHeading;
	/**
	 * Tag strings in display order; the view for index a has id 1000 + a + 1, which onClick relies
	 * on to find the tag.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	private WebServiceCaller mWebServiceCaller;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Last typed query; being static, it is shared by every instance of this activity.
	 */
	static String query;
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;

		// Asks for the soft keyboard to be shown whenever this window gains focus, so the search
		// box is ready for typing.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);

		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();

		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);

		actionBarHeadinga = (MyTextView) findViewById(R.id.actionBarHeadinga);
		
		no_network=(ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		
		mainPanel=(ScrollView) findViewById(R.id.example_scroll_view);
		
		actionBarHeadinga.setTypeface(null, Typeface.BOLD);

		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		backbutton.getLayoutParams().width = (deviceWidth / 10) ;
		backbutton.requestLayout();

		actionBarHeading = (EditText) findViewById(R.id.actionBarHeading);
		// When offline, the tag list is hidden and the no-network image is shown instead; tapping
		// that image retries the fetch.
		if (isOnline()) {
			String queryString = "http://comics.example/frontend/webservice/pages/populartags";
			mWebServiceCaller = new WebServiceCaller();
			mWebServiceCaller.setOnWebServiceResultReceivedListener(Search.this);
			mWebServiceCaller.execute(new String[] { queryString });
		} else {
			no_network.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.GONE);
		}
		// The keyboard's search action starts a search only for non-blank text. Returning true
		// marks that action as consumed, while other actions fall through to the default handling.
		actionBarHeading.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean process = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!actionBarHeading.getText().toString().trim().equalsIgnoreCase("")) {
						performSearch();
					} else {
						Toast.makeText(getApplicationContext(),"Please enter text in search bar", Toast.LENGTH_SHORT).show();
					}
					process = true;
				}
				return process;
			}
		});
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			View v = getWindow().getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}

		catch (Exception e) {

		}
		return false;

	}

	
	/**
	 * Returns true only when an active network exists and reports both connected and available; a
	 * null network info returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable();
	}

	
	/**
	 * Stores the trimmed query under searchtag before starting SearchTag;
	 * OnWebServiceResultReceivedListener later puts that stored value at the top of the tag list.
	 * The blank-text check happens in the callers, so this method itself accepts empty text.
	 */
	public void performSearch() {
		if(isOnline()){
		query = actionBarHeading.getText().toString();
		query=query.trim();
		editor.putString("searchtag", query);
		editor.commit();
		Intent i = new Intent(Search.this, SearchTag.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("searchtag", query);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else{
			Toast.makeText(this,"Please check your network connection", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbutton) {
			finish();
		}
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
		}
		if (v.getId() == R.id.search_button) {
			if (!actionBarHeading.getText().toString().trim().equalsIgnoreCase("")) {
				performSearch();
			} else {
				Toast.makeText(getApplicationContext(),"Please enter text in search bar", Toast.LENGTH_SHORT).show();
			}
		}
		// Tag views carry ids 1000 + index + 1, e.g. the third tag (a = 2) has id 1003; a match
		// opens SearchTag with that tag's text.
		for (int a = 0; a < comicIdArray.size(); a++) {
			if (v.getId() == a + 1000 + 1) {
				Intent i = new Intent(Search.this, SearchTag.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("searchtag", comicIdArray.get(a));
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		
		// Retry path: only once connectivity is back does it show the list again and refetch the
		// tags.
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				mainPanel.setVisibility(View.VISIBLE);
				
				String queryString = "http://comics.example/frontend/webservice/pages/populartags";
				mWebServiceCaller = new WebServiceCaller();
				mWebServiceCaller.setOnWebServiceResultReceivedListener(this);
				mWebServiceCaller.execute(new String[] { queryString });
			}else{
				Toast.makeText(getApplicationContext(),"Please check your network connection", Toast.LENGTH_LONG).show();
			}
			
		}
	}

	/**
	 * Handles the popular-tags reply. On success it clears the layout and adds one row per tag: a
	 * single-line text view, ellipsized at the end, followed by a 1 px divider. A non-empty stored
	 * last search is added first. A non-success status shows the server message in a popup, and a
	 * null result shows the network toast.
	 */
	@SuppressLint("NewApi")
	@Override
	public void OnWebServiceResultReceivedListener(String result) {

		JSONObject reader;
		try {
			if (result != null) {
				reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				JSONArray jsonArr1;
				// response holds a JSON array encoded as a string and is parsed separately below;
				// a missing key throws JSONException, which is only logged.
				String response = reader.getString("response");
				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
					mainPageLayout.removeAllViews();
					jsonArr1 = new JSONArray(response);
					if (!pref.getString("searchtag", "").equalsIgnoreCase("")) {
                		comicIdArray.add(pref.getString("searchtag", ""));
                		LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                		// Margins are raw pixel values and are not scaled by screen density.
                		paramscomicCoverNameMargin.setMargins(20, 20, 0, 20);
                		MyTextView comicCoverName = new MyTextView(getApplicationContext());
                		comicCoverName.setText("" + pref.getString("searchtag", ""));
                		comicCoverName.setTextColor(getResources().getColor(R.color.black));
                		comicCoverName.setMaxLines(1);
                		comicCoverName.setEllipsize(TextUtils.TruncateAt.END);
                		// The id is set after the add, so it equals 1000 plus the new list size,
                		// e.g. 1001 for the first entry, matching the lookup in onClick.
                		comicCoverName.setId(1000 + comicIdArray.size());
                		comicCoverName.setOnClickListener(this);
                		comicCoverName.setLayoutParams(paramscomicCoverNameMargin);
                		mainPageLayout.addView(comicCoverName);
                		View line1 = new View(getApplicationContext());
                		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                				LayoutParams.MATCH_PARENT, 1);
                		line1.setLayoutParams(params4);
                		line1.setBackgroundColor(getResources().getColor(R.color.line_color));
                		mainPageLayout.addView(line1);
                	}
					// Popular tags are appended after the stored search, so when a stored search
					// is present the first popular tag gets id 1002.
					for (int j = 0; j < jsonArr1.length(); j++) {
						comicIdArray.add(jsonArr1.getString(j));
						LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                		paramscomicCoverNameMargin.setMargins(20, 20, 0, 20);
                		MyTextView comicCoverName = new MyTextView(getApplicationContext());

                		comicCoverName.setText("" + jsonArr1.getString(j));
                		comicCoverName.setTextColor(getResources().getColor(R.color.black));
                		comicCoverName.setMaxLines(1);
                		comicCoverName.setEllipsize(TextUtils.TruncateAt.END);
                		comicCoverName.setId(1000 + comicIdArray.size());
                		comicCoverName.setOnClickListener(this);
                		comicCoverName.setLayoutParams(paramscomicCoverNameMargin);

                		mainPageLayout.addView(comicCoverName);

                		View line1 = new View(getApplicationContext());
                		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                		line1.setLayoutParams(params4);
                		line1.setBackgroundColor(getResources().getColor(R.color.line_color));
                		mainPageLayout.addView(line1);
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
	 * Builds the same non-cancelable, title-less popup from the toastpopup layout; here the OK
	 * click in onClick only dismisses it and never closes the screen.
	 */
	private void initiatePopupWindow(String message) {
		try {
			dialog = new Dialog(this);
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
	
	/**
	 * onResume also runs right after onCreate, so when online both of them start a tag request.
	 * When offline, the panel visibility is left as it was.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if (isOnline()) {
			no_network.setVisibility(View.GONE);
			mainPanel.setVisibility(View.VISIBLE);
	        String queryString = "http://comics.example/frontend/webservice/pages/populartags";
			mWebServiceCaller = new WebServiceCaller();
			mWebServiceCaller.setOnWebServiceResultReceivedListener(this);
			mWebServiceCaller.execute(new String[] { queryString });
		}
    }
}
