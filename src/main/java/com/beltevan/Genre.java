/*
 * Builds the genre screen by fetching a JSON list of categories and drawing one section per
 * category: a bold heading, a see-all arrow, and a horizontally scrolling row of comic covers with
 * name, publisher and price. onCreate sizes the views from the screen and starts a
 * WebServiceCaller, whose result arrives in OnWebServiceResultReceivedListener; that method adds
 * all views to mainPageLayout. Cover and arrow views get numeric ids in step with the
 * comicIdArray, ImageArray and seeAllCategoryIds lists, and onClick maps a tapped id back to a
 * list index to open ComicDetails or SeeAll. A failed status shows the server message in a dialog
 * whose OK button is handled by the same onClick.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Genre extends Activity implements View.OnClickListener,
		WebServiceCaller.WebServiceCallerRecievedListener {
	private WebServiceCaller mWebServiceCaller;
	/**
	 * Grows in step with ImageArray, one entry per cover in the order drawn, so index i in both
	 * lists belongs to the cover whose view id is 1001 + i.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	private List<String> ImageArray = new ArrayList<String>();
	/**
	 * Holds one category id per drawn section; index i belongs to the see-all arrow whose view id
	 * is 101 + i. Categories with no children add nothing here.
	 */
	private List<String> seeAllCategoryIds = new ArrayList<String>();

	/**
	 * Screen size in pixels, read once in onCreate; every size set from code below is a fraction
	 * of these.
	 */
	int deviceWidth, deviceHeight;

	LinearLayout mainPageLayout;
	ScrollView mainPanel;
	ImageView no_network;
	RelativeLayout actionBar;
	ImageView backbutton;
	ImageView search_button;
	MyTextView actionBarHeading;
	/**
	 * Created by initiatePopupWindow and dismissed by onClick when its OK button is tapped; it
	 * stays null until a popup has been shown.
	 */
	Dialog dialog;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.genre);
		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;

		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);

		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		no_network = (ImageView) findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		mainPanel = (ScrollView) findViewById(R.id.mainPanel);

		// When offline, the no_network image replaces the scroll panel and doubles as a retry
		// button handled in onClick.
		if (isOnline()) {

			String queryString = "http://comics.example/frontend/webservice/pages/genres";

			mWebServiceCaller = new WebServiceCaller();
			mWebServiceCaller.setOnWebServiceResultReceivedListener(this);
			// The loader is shown before the request starts and is dismissed first thing in the
			// result callback.
			CustomLoader.createLoader(Genre.this);

			mWebServiceCaller.execute(new String[] { queryString });

		} else {
			no_network.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.GONE);
		}

		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// Action bar height is one fifteenth of the screen height, e.g. 1920 px gives 128 px.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();

		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();

		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null, Typeface.BOLD);

	}

	/**
	 * Counts as online only when there is an active network that is both connected and available;
	 * no active network returns false.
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
	public void onBackPressed() {
		super.onBackPressed();

		// finish() after super closes this screen even if the default back handling has not
		// already done so.
		finish();

	}

	@Override
	public void onClick(View v) {

		// Retry repeats the same request as onCreate, but only after the network check passes
		// again; otherwise the offline image stays and a toast is shown.
		if (v.getId() == R.id.no_network) {
			if (isOnline()) {
				no_network.setVisibility(View.GONE);
				mainPanel.setVisibility(View.VISIBLE);

				String queryString = "http://comics.example/frontend/webservice/pages/genres";

				mWebServiceCaller = new WebServiceCaller();
				mWebServiceCaller.setOnWebServiceResultReceivedListener(this);
				CustomLoader.createLoader(Genre.this);

				mWebServiceCaller.execute(new String[] { queryString });
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();
			}
		}

		if (v.getId() == R.id.backbutton) {
			finish();

		}

		if (v.getId() == R.id.search_button) {

			Intent i = new Intent(this, Search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		}

		// Comic covers use ids 1001.., see-all arrows use ids 101..
		for (int i = 0; i < comicIdArray.size(); i++) {
			// Ids are set as 1000 + list size right after adding, so the first cover has id 1001
			// and matches i = 0 here.
			if (v.getId() == 1000 + i + 1) {
				Intent i1 = new Intent(this, ComicDetails.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i1.putExtra("id", comicIdArray.get(i));
				i1.putExtra("imageurl", ImageArray.get(i));
				startActivity(i1);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
		for (int i = 0; i < seeAllCategoryIds.size(); i++) {
			// Same scheme as covers with base 100: the first arrow has id 101 and maps to
			// seeAllCategoryIds index 0.
			if (v.getId() == 100 + i + 1) {
				Intent i1 = new Intent(this, SeeAll.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i1.putExtra("categoryId", seeAllCategoryIds.get(i));
				i1.putExtra("urlToHit", 2);
				startActivity(i1);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}

		// The okk button exists only inside the popup, so dialog has been set by
		// initiatePopupWindow when this fires.
		if (v.getId() == R.id.okk) {
			dialog.dismiss();
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void OnWebServiceResultReceivedListener(String result) {
		// Dismissing first means the loader closes on every outcome: null result, failed status,
		// or a JSON error.
		CustomLoader.dismiss();
		try {

			if (result != null) {

				JSONObject reader = new JSONObject(result);
				// getString throws JSONException when a key is missing, which jumps to the catch
				// below; views already added for earlier categories stay on screen.
				String status_code = reader.getString("status_code");
				String message = reader.getString("message");
				String response = reader.getString("response");

				// The status is compared case-insensitively with the success string resource; any
				// other status shows the server message in the popup.
				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {

					JSONArray jsonArr1 = new JSONArray(response);
					for (int j = 0; j < jsonArr1.length(); j++) {

						JSONObject jsonObjectPackageData1 = jsonArr1
								.getJSONObject(j);

						String alias = jsonObjectPackageData1
								.getString("alias");

						// alias holds a nested object read out as text, so it is parsed again to
						// reach name and id.
						JSONObject aliasObject = new JSONObject(alias);
						String name1 = aliasObject.getString("name");
						String id2 = aliasObject.getString("id");

						String children1 = jsonObjectPackageData1
								.getString("children");

						JSONArray jsonArr2 = new JSONArray(children1);

						LinearLayout.LayoutParams params1 = null;
						RelativeLayout.LayoutParams params2 = null;

						LinearLayout coverRow = null;
						// A header, scroll row and divider are made only for categories with
						// children, so empty categories draw nothing and take no see-all id.
						if (jsonArr2.length() > 0) {

							RelativeLayout titleHead = new RelativeLayout(
									getApplicationContext());
							params1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							MyTextView heading = new MyTextView(
									getApplicationContext());
							heading.setTextColor(getResources().getColor(R.color.black));
							heading.setTypeface(null, Typeface.BOLD);
							params2 = new RelativeLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);

							params2.setMargins(10, 20, 10, 10);
							heading.setLayoutParams(params2);
							heading.setText(name1);

							ImageView seeAllArrow = new ImageView(
									getApplicationContext());

							// Arrow width is a sixth of the screen and its height 0.236 of that,
							// e.g. 1080 px gives 180 by 42 px; the width is divided as an int
							// before the multiply.
							RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
									deviceWidth / 6, (int) (deviceWidth / 6 * (0.236)));
							params5.setMargins(0, 0, 20, 0);
							params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							params5.addRule(RelativeLayout.CENTER_VERTICAL);

							seeAllArrow.setLayoutParams(params5);
							seeAllArrow.setOnClickListener(this);
							seeAllArrow.setImageDrawable(getResources()
									.getDrawable(R.drawable.see_all));
							seeAllCategoryIds.add(id2);
							// Adding before reading the size gives the first arrow id 101, the
							// second 102, and so on.
							seeAllArrow.setId(100 + seeAllCategoryIds.size());

							titleHead.setLayoutParams(params1);
							titleHead.addView(heading);
							titleHead.addView(seeAllArrow);

							mainPageLayout.addView(titleHead);

							HorizontalScrollView hsView = new HorizontalScrollView(
									getApplicationContext());
							hsView.setLayoutParams(params1);
							mainPageLayout.addView(hsView);

							coverRow = new LinearLayout(getApplicationContext());
							coverRow.setLayoutParams(params1);
							coverRow.setOrientation(LinearLayout.HORIZONTAL);
							hsView.addView(coverRow);
							hsView.setHorizontalScrollBarEnabled(false);

						}
						for (int i = 0; i < jsonArr2.length(); i++) {
							JSONObject j1 = jsonArr2.getJSONObject(i);
							String id1 = j1.getString("id");
							// The child's id field is itself an object; the comic id is its "$id"
							// value.
							JSONObject jsonobj = new JSONObject(id1);
							String id = jsonobj.getString("$id");
							String name = j1.getString("name");
							String image = j1.getString("thumbnail");

							String price = j1.getString("price");
							String specialPrice = j1.getString("special_price");
							String publisher = j1.getString("publisher");

							// Both lists are filled before setId below so the cover's id equals
							// 1000 plus the new list size.
							comicIdArray.add(id);
							ImageArray.add(image);

							LinearLayout verticalLayout = new LinearLayout(
									getApplicationContext());

							
							// Each cover column is the screen width divided by 3.3, e.g. 1080 px
							// gives 327 px.
							LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
									(int) (deviceWidth / 3.3),
									LinearLayout.LayoutParams.WRAP_CONTENT);
							paramsVerticalLayout.setMargins(12, 10, 0, 0);
							
							// Only the last cover in a row also gets a right margin of 10, so the
							// row ends with padding.
							if (i == jsonArr2.length() - 1) {
								paramsVerticalLayout.setMargins(12, 10, 10, 0);
							}
							
							verticalLayout
									.setLayoutParams(paramsVerticalLayout);
							verticalLayout
									.setOrientation(LinearLayout.VERTICAL);

							// coverRow is non-null here because this loop runs only when the child
							// array is non-empty, the same case that created it above.
							coverRow.addView(verticalLayout);

							ImageView comicCover = new ImageView(
									getApplicationContext());
							// Cover height is 1.25 times its width, e.g. 327 by 409 px on a 1080
							// px wide screen.
							LinearLayout.LayoutParams paramsComicCover = new LinearLayout.LayoutParams(
									(int) (deviceWidth / 3.3), (int) (deviceWidth / 3.3 * (1.25)));

							comicCover.setLayoutParams(paramsComicCover);
							comicCover.setId(1000 + comicIdArray.size());
							comicCover.setOnClickListener(this);

							// The text "null" is checked as well, since getString turns a JSON
							// null into that text.
							if (image == null || image.equalsIgnoreCase("null") || image.equalsIgnoreCase("")) {
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								// Picasso shows the loading image until the thumbnail arrives, the
								// no-image thumbnail on error, and resizes to the cover's own
								// size.
								Picasso.with(getApplicationContext())
										.load(image)
										.placeholder(R.drawable.loading_thumbnail)
										.error(R.drawable.no_image_thumbnail)
										.resize((int) (deviceWidth / 3.3), (int) (deviceWidth / 3.3 * (1.25)))
										.centerInside().into(comicCover);
							}

							verticalLayout.addView(comicCover);
							comicCover.setScaleType(ImageView.ScaleType.FIT_XY);

							LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The name gets a 10 px top margin; publisher and price share the
							// plain params without margin.
							LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							paramscomicCoverNameMargin.setMargins(0, 10, 0, 0);

							MyTextView comicCoverName = new MyTextView(
									getApplicationContext());
							comicCoverName.setText(name + "");
							comicCoverName.setTextColor(getResources().getColor(R.color.black));
							comicCoverName.setMaxLines(3);
							comicCoverName.setEllipsize(TextUtils.TruncateAt.END);
							comicCoverName
									.setLayoutParams(paramscomicCoverNameMargin);
							verticalLayout.addView(comicCoverName);

							MyTextView comicPublisherName = new MyTextView(
									getApplicationContext());
							comicPublisherName.setText(publisher + "");
							comicPublisherName.setTextColor(getResources().getColor(R.color.home_page_publisher));
							comicPublisherName.setSingleLine(true);
							comicPublisherName.setEllipsize(TextUtils.TruncateAt.END);
							comicPublisherName
									.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPublisherName);

							MyTextView comicPrice = new MyTextView(
									getApplicationContext());
							// A special price is shown only when it is present, not "null", not
							// "-1", and different from the normal price; otherwise the normal
							// price alone is shown.
							if (specialPrice != null && specialPrice != ""
									&& !"null".equals(specialPrice)
									&& !specialPrice.isEmpty()
									&& !(specialPrice
											.equalsIgnoreCase("-1"))
									&& !(specialPrice
											.equalsIgnoreCase(price))) {

								// Country decides the format: rupee amounts in India, coins
								// elsewhere.
								if (inIndia()) {

									comicPrice.setText(("Rs." + price
											+ "  " + "Rs." + specialPrice),
											TextView.BufferType.SPANNABLE);
									Spannable spannable = (Spannable) comicPrice
											.getText();
									// Strike through the original price
									spannable
											.setSpan(
													new ForegroundColorSpan(
															getResources()
																	.getColor(
																			R.color.special_price)),
													0, "Rs.".length()
															+ price.length()
															+ 1, 0);

									// The span covers "Rs.", the price and one space, e.g. price
									// "50" in "Rs.50  Rs.40" gives 0 to 6, striking and colouring
									// only the old price.
									spannable.setSpan(
											new StrikethroughSpan(),
											0,
											"Rs.".length() + price.length() + 1,
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								} else {
									try {
										// One unit of price is four coins, truncated: "2.5" gives
										// 10 coins and "1.99" gives 7.
										Integer numberOfCoins = (int) (Float
												.parseFloat(specialPrice) * 4);
										comicPrice.setText(numberOfCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}

								}
							} else {
								if (inIndia()) {
									comicPrice.setText(("Rs." + price));

								}

								else {
									try {
										Integer numberOfCoins = (int) (Float
												.parseFloat(price) * 4);
										comicPrice.setText(numberOfCoins + " coins");
									} catch (NumberFormatException e) {
										// A price that isn't a number shows none; the rest of the page still renders.
									}

								}
							}
							comicPrice.setTextColor(getResources().getColor(R.color.black));
							comicPrice.setSingleLine(true);
							comicPrice.setEllipsize(TextUtils.TruncateAt.END);
							comicPrice
									.setLayoutParams(paramscomicCoverName);
							verticalLayout.addView(comicPrice);
						}
						// A one-pixel divider closes each drawn section.
						if (jsonArr2.length() > 0) {

							View line1 = new View(getApplicationContext());
							LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1);
							line1.setLayoutParams(params4);
							line1.setBackgroundColor(getResources().getColor(
									R.color.line_color));

							mainPageLayout.addView(line1);

						}
					}

					// A final divider with a 10 px bottom margin is added after all categories,
					// even when the response array is empty.
					View line1 = new View(getApplicationContext());
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					params4.setMargins(0, 0, 0, 10);
					line1.setLayoutParams(params4);
					line1.setBackgroundColor(getResources().getColor(
							R.color.line_color));
					mainPageLayout.addView(line1);

				} else {
					initiatePopupWindow(message);
				}
			}

			else {

				Toast.makeText(getApplicationContext(),
						"Please check your network connection",
						Toast.LENGTH_LONG).show();

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	private void initiatePopupWindow(String message) {
		try {
			dialog = new Dialog(this);
			dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The title feature must be requested before setContentView, which is why the order
			// here is fixed.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
			// The popup can't be closed by tapping outside it; its OK button is the way out,
			// through onClick.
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
	 * Compares the network's country ISO code case-insensitively with the "in" string resource;
	 * any other code, including an empty one, leads to coin prices.
	 */
	public boolean inIndia() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String myCountryCode = tm.getNetworkCountryIso();

		return myCountryCode.equalsIgnoreCase(this.getResources().getString(R.string.in));

	}
}
