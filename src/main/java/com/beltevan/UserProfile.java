/*
 * Shows the user's profile from the "MyPref" preferences, refreshes the coin balance from a web
 * service, and lets the user edit their name, gender, date of birth, mobile number and photo.
 * onCreate fills the views from preferences. When online, it also starts LongOperation, whose
 * reply reaches postResult, which stores and shows the coins. The Edit button toggles the static
 * isInEditMode flag, and the gender, mobile, date and photo pickers respond only while it is set.
 * A second press gathers the fields into a form-encoded string, posts it through
 * FacebookPostService, and handles the reply in OnWebServiceResultReceivedListenerFacebook. A
 * picked image goes through ImageEditActivity, and the bytes it returns are Base64-encoded into
 * the static encoded field, which the next save sends.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its own views and both dialogs and as the listener that
 * FacebookPostService calls with the save reply.
 */
public class UserProfile  extends Activity implements View.OnClickListener,FacebookPostService.PostServiceCallerRecievedListenerFacebook
{
	
	/**
	 * Request code for the gallery pick. onActivityResult also handles 2, the camera path, and 0,
	 * the ImageEditActivity result that supplies the final bytes.
	 */
	private int REQUEST_CODE_GALLERY = 1;
	/**
	 * pref and editor both point at the private "MyPref" file. Writes through editor are committed
	 * synchronously in postResult and in the save callback.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	ImageView backbutton;
	
	CircleImageView profile_image;
	
	/**
	 * Base64 of the last edited image. Because it is static, it outlives this activity instance
	 * and goes with every later save until replaced; it stays empty when no image was picked.
	 */
	static String encoded = "";
	
	RelativeLayout actionBar;
	
	LinearLayout gotomycollectiona;
	
	LinearLayout gotocoinbanka;
	
	MyTextView profileName;
	MyTextView profileCoins;
	MyTextView profileComics;
	MyTextView profileEmail;
	MyTextView changePassword;
	
	MyTextView profileGender;
	
	MyTextView date_of_birth;
	
	MyTextView mobile_number;
	
	MyTextView editButton;
	MyTextView actionBarHeading;
	
	
	EditText changeProfileName;
	
	String editName,dob,gender;
	/**
	 * Mobile number sent on save. It is seeded from profileMobile in onCreate and replaced by the
	 * dialog's OK handler.
	 */
	static String number;
	
	LinearLayout coin_comic_block;
	
	/**
	 * Screen size in pixels, read once in onCreate and used to size the action bar, avatar and
	 * back button.
	 */
	int deviceWidth,deviceHeight;
	
	Dialog dialog;
	
	/**
	 * Static flag, cleared in every onCreate, that gates the pickers in onClick.
	 */
	static boolean isInEditMode;
	/**
	 * Gender code: 0 is none, 1 is male, 2 is female. On save it maps to "", "male" or "female".
	 */
	static int notselected_male_female=0;
	
	/**
	 * Written by LongOperation on its background thread. If the request throws, it keeps its
	 * earlier value, which is null unless a previous request succeeded.
	 */
	String result;
	
	private FacebookPostService postServiceCallerFacebook;
	
	/**
	 * Bound each time the mobile dialog opens and read by the OK button handler.
	 */
	EditText edit_number;
	
	
	//Camera and Image Selection
	private Uri mCapturedImageURI;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		
		//Get Devise Dimensions
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// The pixel size of the default display drives every size and margin computed below.
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		
		
		
		pref=getSharedPreferences("MyPref",Context.MODE_PRIVATE);
		editor=pref.edit();
		
		 // The user id and name are attached only when a userId is stored; otherwise the event is
		 // logged with an empty map.
		 Map<String, String> articleParams = new HashMap<>();
		 if(!pref.getString("userId", "").equalsIgnoreCase("")){
			 articleParams.put("user_id", pref.getString("userId", "")+"");
			 articleParams.put("user_name", pref.getString("profileName", "-")+"");
		 }
		 
     	FlurryAgent.logEvent("User Profile Event",articleParams);
	    	
		 //Set Tpefaces of MyTextViews
	    actionBarHeading=(MyTextView)findViewById(R.id.actionBarHeading);
		actionBarHeading.setTypeface(null,Typeface.BOLD);
		
		
		
		// isInEditMode is static, so it is cleared here so that each new screen starts in view
		// mode.
		isInEditMode=false;
		profile_image=(CircleImageView)findViewById(R.id.profile_image);
		profile_image.setOnClickListener(this);
		
		
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin takes 35% of the height less a height/18 band, moves up by half the
		// avatar (height/8), then down by (height/18)/1.2. For a 1920 px screen: (1920-106)*35/100
		// = 634, then 634 - 120 + (int)(106/1.2) = 634 - 120 + 88 = 602 px.
		int value=((deviceHeight-(deviceHeight/18))*35)/100;
		value=value-(deviceHeight/8)/2+(int)((deviceHeight/18)/1.2);
		lp.setMargins(0, value, 0, 0);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		profile_image.setLayoutParams(lp);
	
		
		profileName=(MyTextView)findViewById(R.id.profileName);
		profileCoins=(MyTextView)findViewById(R.id.profileCoins);
		profileEmail=(MyTextView)findViewById(R.id.profileEmail);
		
		
		gotocoinbanka=(LinearLayout)findViewById(R.id.gotocoinbanka);
		gotomycollectiona=(LinearLayout)findViewById(R.id.gotomycollectiona);
		gotomycollectiona.setOnClickListener(this);
		gotocoinbanka.setOnClickListener(this);
		
		coin_comic_block=(LinearLayout)findViewById(R.id.coin_comic_block);
		
		profileComics=(MyTextView)findViewById(R.id.profileComics);
		
		date_of_birth=(MyTextView)findViewById(R.id.date_of_birth);
		date_of_birth.setOnClickListener(this);
		
		changePassword=(MyTextView)findViewById(R.id.changePassword);
		changePassword.setOnClickListener(this);
		
		profileGender=(MyTextView)findViewById(R.id.profileGender);
		profileGender.setOnClickListener(this);
		
		mobile_number=(MyTextView)findViewById(R.id.mobile_number);
		mobile_number.setOnClickListener(this);
		
		changeProfileName=(EditText)findViewById(R.id.changeProfileName);
		
		actionBar=(RelativeLayout)findViewById(R.id.actionBar);
		
		// The action bar is one fifteenth of the screen height, for example 128 px on a 1920 px
		// screen.
		actionBar.getLayoutParams().height=(deviceHeight/15);
		actionBar.requestLayout();
		
		backbutton=(ImageView)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
	
		// The avatar is square, one eighth of the screen height on each side, matching the
		// deviceHeight/8 term in the margin above.
		profile_image.getLayoutParams().height=(deviceHeight/8);
		profile_image.getLayoutParams().width=(deviceHeight/8);
		profile_image.requestLayout();
		
		backbutton.getLayoutParams().width=(deviceWidth/10);
		backbutton.requestLayout();
		
		
		
		editButton=(MyTextView)findViewById(R.id.editButton);
		editButton.setOnClickListener(this);
		editButton.setTypeface(null,Typeface.BOLD);
		
		profileName.setTypeface(null,Typeface.BOLD);
		
		// Each label shows its stored value, or a placeholder when the key is absent. The name
		// goes only into the hint, so the edit box itself starts empty.
		changeProfileName.setHint(""+pref.getString("profileName", "-"));
		profileName.setText(""+pref.getString("profileName", "-"));
		profileCoins.setText(""+pref.getString("profileCoins", "0"));
		profileComics.setText(""+pref.getString("profileTotalComics", "0"));
		date_of_birth.setText(""+pref.getString("profileDob","D.O.B"));
		profileEmail.setText(""+pref.getString("profileEmail", "Email"));
		// A stored empty mobile number also falls back to the label; an absent key already
		// produces it through the default.
		if(pref.getString("profileMobile","Mobile Number").equalsIgnoreCase(""))
		{
			mobile_number.setText("Mobile Number");
		}
		else
		{
			mobile_number.setText(""+pref.getString("profileMobile","Mobile Number"));
		}
		
		// number keeps the raw stored value, which is empty when none is stored. A save that never
		// opens the dialog therefore sends the current number unchanged.
		number=pref.getString("profileMobile","");
		
		
		if(isOnline())
		{
			// Picasso loads only a non-empty URL that is not the text "null". A JSON null in the
			// reply's image field is stored that way by the save callback. Both the placeholder
			// and the error image are the default avatar.
			if(!pref.getString("profileImage","").equalsIgnoreCase("")&&pref.getString("profileImage","")!=null&&!pref.getString("profileImage","").isEmpty()&&!pref.getString("profileImage","").equalsIgnoreCase("null"))
			{
				Picasso.with(getApplicationContext())
				.load(pref.getString("profileImage",""))
				.placeholder(R.drawable.default_user)
				.error(R.drawable.default_user)
				.into(profile_image);
			}
			 Log.d("mainPage", "1 ");
			 // The coin refresh runs only when online; offline, the cached profileCoins value set
			 // above stays on screen.
			 new UserProfile.LongOperation().execute("http://toonapp.example/frontend/webservice/coin/usercoins");
				
			
		}
		
		// The gender label and code come from profileGender. A stored value other than male,
		// female or "-" leaves the layout's text and the previous static code in place.
		if(pref.getString("profileGender","-").equalsIgnoreCase("male"))
		{
			profileGender.setText("Male");
			notselected_male_female=1;
		}else if(pref.getString("profileGender","-").equalsIgnoreCase("female") )
		{
			profileGender.setText("Female");
			notselected_male_female=2;
		}
		else if(pref.getString("profileGender","-").equalsIgnoreCase("-"))
		{
			profileGender.setText("Gender");
			notselected_male_female=0;
		}
	}
	
	
	public boolean isOnline()
	{
		// Returns true only when an active network exists and reports itself both connected and
		// available. With no active network, getActiveNetworkInfo gives null and the method
		// returns false.
		ConnectivityManager cm =
		(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
		{
			return true;
		}
		return false;

	}
	
	
	//Popup for Gender Selection
		private void initiatePopupWindow()
		{
			try
			{
				 // Each call builds a new Dialog and stores it in the shared dialog field, which
				 // the male and female branches of onClick dismiss. Both buttons route their taps
				 // to this activity's onClick.
				 dialog = new Dialog(this);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Must run before setContentView, because the window refuses feature requests once
				// content has been added.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.setContentView(R.layout.select_gender);
				
				Button male_selected=(Button)dialog.findViewById(R.id.male_selected);
				male_selected.setOnClickListener(this);
				
				Button female_selected=(Button)dialog.findViewById(R.id.female_selected);
				female_selected.setOnClickListener(this);
				
				dialog.show();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		//Popup for Mobile Number Entry
		private void initiatePopupWindow1()
		{
			try
			{
				 // Overwrites the shared dialog field, which the OK branch dismisses once a valid
				 // number is entered.
				 dialog = new Dialog(this);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.setContentView(R.layout.phone_number);
				dialog.setCancelable(true);
				
				
				Button ok=(Button)dialog.findViewById(R.id.ok);
				ok.setOnClickListener(this);
				
				 // Rebound on every opening, so the OK handler always reads the box of the dialog
				 // currently shown.
				 edit_number=(EditText)dialog.findViewById(R.id.edit_number);
				
				
				dialog.show();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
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
		// One handler serves the activity's views and the buttons inside both dialogs. The checks
		// are independent ifs, so a tap runs only the branch matching its view id.
		if (v.getId() == R.id.backbutton)
		{
			finish();
		}
		if (v.getId() == R.id.gotomycollectiona)
		{
			Intent i=new Intent(this,MyCollection.class);
			i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			i.putExtra("highlight", "");
			i.putExtra("highlightComicId", "");
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			
		}
	
		
		if (v.getId() == R.id.gotocoinbanka)
		{
			// The country check chooses between two coin bank screens, and both receive finish set
			// to false.
			if(inIndia())
				{
					Intent i=new Intent(this,CoinBank.class);
					i.putExtra("finish", false);
					i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
				else
				{
					Intent i=new Intent(this,CoinBankNotIndia.class);
					i.putExtra("finish", false);
					i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
		}
		
		
		if (v.getId() == R.id.changePassword)
		{
			Intent i=new Intent(this,ChangePassword.class);
			i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		
		// The gender, mobile, photo and date pickers open only in edit mode; taps outside it fall
		// through with no effect.
		if (v.getId() == R.id.profileGender&&isInEditMode)
		{
			initiatePopupWindow();
		}
		
		if (v.getId() == R.id.mobile_number&&isInEditMode)
		{
			initiatePopupWindow1();
		}
		
		
		if (v.getId() == R.id.ok)
		{
			// Empty input, or input shorter than 10 characters, keeps the dialog open with a
			// toast. For example, 9 digits are rejected and 10 or more are accepted; only the
			// length is checked.
			if(!edit_number.getText().toString().equalsIgnoreCase(""))
			{
				if(edit_number.getText().length()<10)
				{
				Toast.makeText(getApplicationContext(), "Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
				}else
				{
					// The number is held in memory only. It reaches the server, and then the
					// preferences, on the next save.
					number=edit_number.getText().toString();
					dialog.dismiss();
					mobile_number.setText(""+number);
				}
			}else
			{
				Toast.makeText(getApplicationContext(), "Please enter mobile number", Toast.LENGTH_LONG).show();
			}
		}
		
		
		if (v.getId() == R.id.male_selected)
		{
			profileGender.setText("Male");
			notselected_male_female=1;
			dialog.dismiss();
		}
		
		if (v.getId() == R.id.female_selected)
		{
			profileGender.setText("Female");
			notselected_male_female=2;
			dialog.dismiss();
		}
		
		if (v.getId() == R.id.profile_image&&isInEditMode)
		{
            selectImageFromGallery();
		}
		
		if (v.getId() == R.id.date_of_birth&&isInEditMode)
		{
			// Id 999 is built by onCreateDialog as a date picker. Managed dialogs are created once
			// and then reused on later calls.
			showDialog(999);
		}
		
		if (v.getId() == R.id.editButton)
		{
			// First press: enter edit mode, highlight the tappable fields and swap the name label
			// for the edit box. The change-password link appears only when fborgoogle is 2.
			if(!isInEditMode)
			{
				isInEditMode=true;
				editButton.setText("Save");
				
				profileGender.setBackgroundResource(R.drawable.buy_button1);
				date_of_birth.setBackgroundResource(R.drawable.buy_button1);
				mobile_number.setBackgroundResource(R.drawable.buy_button1);
				
				profileName.setVisibility(View.GONE);
				changeProfileName.setVisibility(View.VISIBLE);
				changeProfileName.setVisibility(View.VISIBLE);
				
				
				if(pref.getInt("fborgoogle",4)==2)
				{
					changePassword.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Second press: leave edit mode, read the form and post it to the server.
				isInEditMode=false;
				editButton.setText("Edit");
				
				changeProfileName.setVisibility(View.GONE);
				
				// editName is empty unless the user typed, because the current name sits only in
				// the hint. The label then keeps its text, but the empty name is still sent.
				editName=changeProfileName.getText().toString();
				// dob is whatever the label shows: the stored value, the picked date or the
				// placeholder.
				dob=date_of_birth.getText().toString();
				
				
				profileGender.setBackgroundResource(0);
				date_of_birth.setBackgroundResource(0);
				mobile_number.setBackgroundResource(0);
				
				if(notselected_male_female==0)
				{
					gender="";
				}
				else if(notselected_male_female==1)
				{
					gender="male";
				}
				else if(notselected_male_female==2)
				{
					gender="female";
				}
				
				profileName.setVisibility(View.VISIBLE);
				if(!editName.equalsIgnoreCase("")&&editName!=null)
				{
					profileName.setText(""+editName);
				}
				
				changeProfileName.setVisibility(View.GONE);
					
				changePassword.setVisibility(View.INVISIBLE);
				
				if(isOnline())
				{
					// A new service object is created for each save, with this activity as the
					// listener. The loader shown next is dismissed in the result callback.
					postServiceCallerFacebook=new FacebookPostService(6);
					postServiceCallerFacebook.setOnWebServiceResultReceivedListenerFacebook(this);

					CustomLoader.createLoader(this);
					String data = null;
					try
					{
						// Builds the form body by hand, URL-encoding each key and value and
						// joining the pairs with "&". For example, a name of "Ann Lee" becomes
						// name=Ann+Lee. The user id falls back to the text "null" when none is
						// stored, and the image field carries encoded. UTF-8 is a charset every
						// Java runtime must support.
						data = URLEncoder.encode("user_id", "UTF-8")+ "=" + URLEncoder.encode(pref.getString("userId","null"), "UTF-8");
						data += "&" + URLEncoder.encode("name", "UTF-8")+ "=" + URLEncoder.encode(editName, "UTF-8");
						data += "&" + URLEncoder.encode("dob", "UTF-8")+ "=" + URLEncoder.encode(dob, "UTF-8");
						data += "&" + URLEncoder.encode("gender", "UTF-8")+ "=" + URLEncoder.encode(gender, "UTF-8");
						data += "&" + URLEncoder.encode("mobile", "UTF-8")+ "=" + URLEncoder.encode(number, "UTF-8");
						data += "&" + URLEncoder.encode("image", "UTF-8")+ "=" + URLEncoder.encode(encoded, "UTF-8");
						
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					postServiceCallerFacebook.execute(data);
				}
				else {
					Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
   			}
			
				
			}
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    // The picker opens on today's date, and setMaxDate blocks future dates. Any other id
	    // returns null.
	    if (id == 999) {
	    	Calendar c = Calendar.getInstance();
			
	    	dialog = new DatePickerDialog(this,myDateListener, 
	    			c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
	    	((DatePickerDialog) dialog).getDatePicker().setMaxDate(new Date().getTime());
	    }
	    return dialog;
	}
	
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
	  @Override
	  public void onDateSet(DatePicker view,int year, int month, int day) {
		  // The picker's month is zero-based, hence the +1. Parts are not zero-padded, so 5 March
		  // 1990 shows as 1990-3-5.
		  date_of_birth.setText(""+year+"-"+(month+1)+"-"+day);
	  }
	};
		


	@Override
	public void OnWebServiceResultReceivedListenerFacebook(
			String result)
	{
		// The loader is dismissed first so that it closes on every outcome, including a null or
		// unparsable reply.
		CustomLoader.dismiss();
		try {
			if(result != null){
					JSONObject reader = new JSONObject(result);
					String status_code = reader.getString("status_code");
					String message = reader.getString("message");
					
					// Success means status_code matches the success string resource. Only then
					// does the server's echo of the profile overwrite the cached preference
					// values. The labels are not refreshed here because they already show the
					// edited values.
					if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {		
						JSONObject response = reader.getJSONObject("response");
						
						String name =response.getString("name") ;
						String dob =response.getString("dob") ;
						String mobile =response.getString("mobile");
						String gender =response.getString("gender") ;
						String image =response.getString("image") ;
						editor.putString("profileName", name);
						editor.putString("profileMobile", mobile);
						editor.putString("profileImage", image);
						editor.putString("profileDob", dob);
						editor.putString("profileGender", gender);
						editor.commit();
					}
					else {
						Toast.makeText(this, ""+message, Toast.LENGTH_LONG).show();	
					}
				} 
			else {
				Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();	
				}
					
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed request ("" from FacebookPostService) or an unreadable reply: the profile was not saved.
			Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
		}
		
	}

	
	@SuppressLint("NewApi")
	private void selectImageFromGallery()
	{
		// Below KitKat a generic content chooser is used; from KitKat on, the MediaStore image
		// pick intent is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY);
        }
		else
		{
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	    // The requests chain together: a gallery pick or a camera shot (code 2) passes a file path
	    // to ImageEditActivity under code 0, and that result supplies the final image bytes.
	    if(requestCode == REQUEST_CODE_GALLERY) 
		{
	    	 Cursor cursor = null;
	    	 try 
	    	 {
	    		
		        if (resultCode == RESULT_OK) 
		        {
			        Uri selectedImage = imageReturnedIntent.getData();
			        String[] filePathColumn = {MediaStore.Images.Media.DATA,MediaStore.Images.ImageColumns._ID};
		
			        // Resolves the picked Uri to a file path through the DATA column. A null
			        // cursor or path ends in a NullPointerException, which the catch below reports
			        // as "Undefined Image".
			        cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			        cursor.moveToFirst();
		
			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String imagePath = cursor.getString(columnIndex);
			        
			        if(!imagePath.equalsIgnoreCase(""))
			        {
			        	Intent uploadPhotosIntent =new Intent (UserProfile.this, ImageEditActivity.class);
			        	uploadPhotosIntent.putExtra("ImagePath", imagePath);
			        	startActivityForResult(uploadPhotosIntent, 0);
			        }
			        else
			        {
			        	Toast.makeText(UserProfile.this, "Undefined Image", Toast.LENGTH_LONG).show();
			        }
		        }
	    	}
	    	catch(OutOfMemoryError OME)
	    	{
	    		OME.printStackTrace();
	    		Toast.makeText(UserProfile.this, "Out Of Memory", Toast.LENGTH_LONG).show();
	    	}
	    	catch(NullPointerException NPE)
	    	{
	    		NPE.printStackTrace();
	    		Toast.makeText(UserProfile.this, "Undefined Image", Toast.LENGTH_LONG).show();
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		Toast.makeText(UserProfile.this, "Undefined Image", Toast.LENGTH_LONG).show();
	    	}
	    	finally
	    	{
	    		// Closes the cursor on every path, including after an error.
	    		if (cursor != null)
	    			cursor.close();
	    	}
	    }else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
            	// With a null mCapturedImageURI, getRealPathFromURI falls back to scanning the
            	// image store.
            	String picturePath = getRealPathFromURI(mCapturedImageURI);
                Intent intent = new Intent(UserProfile.this,
                        ImageEditActivity.class);
                intent.putExtra("ImagePath", picturePath);
                intent.putExtra("isFromCamera", true);
                startActivityForResult(intent, 0);
            }

        }else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// ImageEditActivity returns the edited image as bytes under "bitmapBytes". They
				// are decoded for the avatar and Base64-encoded with DEFAULT flags, which include
				// line breaks, for the next save.
				byte[] byteArray = imageReturnedIntent.getByteArrayExtra("bitmapBytes");
				Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				profile_image.setImageBitmap(bmp);
				 encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
			}
		}
	    
	}
	
	
	/**
	 * Posts the stored user id as the form field user_id to the URL passed to execute. The body
	 * string returned by doInBackground goes to postResult on the UI thread.
	 */
	private class LongOperation extends AsyncTask<String, Void, String>
	{


		@Override
		protected void onPreExecute()
		{
		}
		@Override
		protected void onProgressUpdate(Void... values) 
		{
		     
		}
		
		@Override
		protected String doInBackground(String... params)
		{

				try 
				{
					String url = params[0];
					
					
					DefaultHttpClient hc=new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url);
					// Returns the body as a string for statuses below 300 and throws
					// HttpResponseException, a ClientProtocolException, for any higher status.
					BasicResponseHandler res=new BasicResponseHandler();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					
					nameValuePairs.add(new BasicNameValuePair("user_id",pref.getString("userId","")));
					Log.d("mainPage", "user_id "+pref.getString("userId",""));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					
					result=hc.execute(httpPost, res);
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				} catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				// After any caught exception, the shared result field is returned unchanged.
				return result;
		}

		

		@Override
		protected void onPostExecute(String result)
		{
			
			postResult(result);
		}
	}
	
	public void postResult(String result)
	{
	
		Log.d("mainPage", "user "+result);
		if (result != null) {
			try {
				JSONObject reader = new JSONObject(result);
				String status_code = reader.getString("status_code");
				
				// response is read as text and parsed again. This accepts either a nested JSON
				// object, whose text getString returns, or a string that holds the JSON.
				String response = reader.getString("response");

				if (status_code.equalsIgnoreCase(getResources().getString(R.string.success))) {
				
					JSONObject responseObject = new JSONObject(response);
					
					String user_coins =responseObject.getString("user_coins") ;
					
					// A JSON null coin count arrives as the text "null" and is stored and shown as
					// 0. A non-success status changes nothing, so the cached coins stay.
					if(user_coins.equalsIgnoreCase("null"))
					{
						editor.putString("profileCoins", 0+"");
						editor.commit();
						profileCoins.setText(0+"");
					}
					else
					{
						editor.putString("profileCoins", user_coins);
						editor.commit();
						profileCoins.setText(""+user_coins);
					}

				} 
	    		}
			 catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public boolean inIndia(){		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	
		// Compares the network country ISO code from the telephony service with the string
		// resource "in", ignoring case.
		if(tm.getNetworkCountryIso().equalsIgnoreCase(getResources().getString(R.string.in)))
			return true;
		
		return false;
	}
	
    public String getRealPathFromURI(Uri contentUri) {

        String result = "";
        if (contentUri == null) {
            // Without a uri, take the path of the most recently added image
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.ORIENTATION
            }, MediaStore.Images.ImageColumns.DATE_ADDED, null, "date_added ASC");
            // Walks every row in ascending date_added order, overwriting result each time, so the
            // last row decides. With no rows, result stays empty.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    result = Uri.parse(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA))).toString();
                } while (cursor.moveToNext());
                cursor.close();
            }
        } else {

            String[] proj1 = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(
                    contentUri, proj1, null, null, null);

            // getColumnIndexOrThrow raises IllegalArgumentException when the provider has no DATA
            // column, and only the first row's path is returned.
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }
}
