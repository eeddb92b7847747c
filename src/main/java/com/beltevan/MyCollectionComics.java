/*
 * Shows the comics of one volume as a three-column grid of covers, built from the catalog JSON
 * passed in the launching intent, and lets the user open a comic, download it for offline reading,
 * or select downloaded comics for deletion. A download runs as a chain: LongOperation fetches the
 * comic's page list, postResult parses page images and sounds, then each DownloadImageTask and
 * DownloadSoundTask starts the next one from its onPostExecute until its list is used up. State
 * shared between the grid, the tasks and later visits to this screen lives in SharedPreferences: a
 * global busy flag, a per-comic busy flag, a downloaded flag keyed by comic id plus volume id, the
 * stop flag "keepdownloading", the "networkerror" flag and the progress percentage. createView
 * must run before any tap is handled, because it fills the id lists and progress labels that
 * onClick and the tasks index into; onResume calls it.
 */
package com.beltevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every tappable view, and generated views get ids by range: normal
 * covers from 1001, download overlays from 3001, delete-mode covers from 5001 and delete-mode
 * cells from 1, each offset by the item's one-based position.
 */
public class MyCollectionComics extends Activity implements OnClickListener {

	RelativeLayout actionBar;
	ImageView backbutton, search_button;

	/**
	 * One label per comic of the volume, indexed by the comic's position in the volume's comics
	 * array; the download tasks write to the entry at comicNumber.
	 */
	MyTextView[] progressLabels;
	LinearLayout mainPageLayout;
	MyTextView actionBarHeading;

	/**
	 * Page image URLs of the comic being downloaded, filled by postResult; its length bounds the
	 * page chain and divides the page progress.
	 */
	String[] image;

	/**
	 * result and result2 hold catalog JSON from the intent, with result2 taking precedence
	 * whenever it is not empty; result1 receives the raw page-list reply.
	 */
	String result, vol_id, volume_id, result1, result2, volumename,
			pubName;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * After postResult, subFolder points at the downloaded comic's own folder, where
	 * DownloadSoundTask writes the sounds.
	 */
	File subFolder, comicFolder, comicCoverFile;

	int deviceWidth, deviceHeight;
	/**
	 * Cover URLs in display order, walked index by index by DownloadImageTaskComicCover.
	 */
	String[] comicImage;
	String banner;

	/**
	 * dialog is the info popup, dialog2 the delete confirmation and dialog3 the cancel-download
	 * prompt; onClick dismisses whichever instance the field holds at that moment.
	 */
	Dialog dialog, dialog2, dialog3;

	/**
	 * highlightComicId marks the cell drawn in the highlight colour; comic_id is the comic being
	 * downloaded, set by postResult and used in preference keys; openedComicName is passed on to
	 * the reader.
	 */
	String highlightComicId, comic_id, openedComicName;

	/**
	 * True between onResume and onPause; completion and error popups from the tasks appear only
	 * while it is set.
	 */
	boolean onthispage = true;
	/**
	 * sounds and soundName are parallel: sounds holds each sound's URL and soundName, at the same
	 * index, the file name it is saved under.
	 */
	List<String> soundName = new ArrayList<String>();
	List<String> sounds = new ArrayList<String>();
	/**
	 * Page ids of the comic being downloaded, used as the page file names.
	 */
	List<String> comic_images = new ArrayList<String>();
	/**
	 * Comic ids in display order, used to name the cached cover files.
	 */
	List<String> comicImageId = new ArrayList<String>();
	/**
	 * comicIdArray and comicIdName are parallel: index a holds the id and name of the comic whose
	 * cover has id a + 1001.
	 */
	private List<String> comicIdArray = new ArrayList<String>();
	/**
	 * Ids the user selected in delete mode, stored as strings.
	 */
	List<String> comic_to_delete = new ArrayList<String>();
	/**
	 * Ids of downloaded comics shown in delete mode, in display order; index a matches cover id a
	 * + 5001 and cell id a + 1.
	 */
	private List<String> comicIdArrayToDelete = new ArrayList<String>();
	private List<String> comicIdName = new ArrayList<String>();
	/**
	 * True while the grid shows delete mode; the back key and the delete button both check it.
	 */
	boolean isDelete = false;
	/**
	 * Position of the comic whose download was started, used by the tasks to find its progress
	 * label.
	 */
	int comicNumber;

	/**
	 * Both are created when a download overlay is tapped; the page and sound tasks update the
	 * notification through them, so they can only run after that tap.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	/**
	 * A single id, so each update replaces the same notification.
	 */
	int notificationId = 1;

	/**
	 * Reads the volume id, catalog JSON, names and highlight id from the intent extras and sizes
	 * the action bar and back button to the screen; the grid itself is built by createView from
	 * onResume. result2 and highlightComicId must be present, since createView calls methods on
	 * both.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection_comics);
		// The screen stays on while this activity's window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// SharedPreferences to store the values
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();

		Intent intent = getIntent();
		vol_id = intent.getExtras().getString("id");
		result = intent.getExtras().getString("result");
		result2 = intent.getExtras().getString("result2");
		volumename = intent.getExtras().getString("volumename");
		pubName = intent.getExtras().getString("pubname");
		highlightComicId = intent.getExtras().getString("highlightComicId");

		actionBar = (RelativeLayout) findViewById(R.id.actionBar);

		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		// to get the diamension of device
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		// The action bar takes a fifteenth of the screen height, e.g. 1920 px gives 128 px.
		actionBar.getLayoutParams().height = deviceHeight / 15;

		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
		actionBarHeading.setText("" + volumename);
		
		actionBarHeading.setTypeface(null, Typeface.BOLD);

		// to apply the height set above
		actionBar.requestLayout();

		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);

		// The back button gets a tenth of the width, e.g. 108 px on a 1080 px screen.
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();

		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
	}

	/**
	 * Rebuilds the normal grid for vol_id: each comic gets a cell with its cover, a dim overlay
	 * and a download overlay unless its downloaded flag is set, a hidden progress label and the
	 * title. When no download runs it also starts caching every cover. Called from onResume and
	 * after deletes, cancels and finished downloads.
	 */
	private void createView() {

		try {
			// Hidden until a downloaded comic is found below, since delete mode lists only
			// downloaded comics.
			search_button.setVisibility(View.GONE);
			// While a download runs the lists are kept, because the running tasks still read
			// comic_images, sounds and soundName.
			if (pref.getBoolean("comic_is_downloading", false) == false) {
				soundName.clear();
				sounds.clear();
				comic_images.clear();
				comicImageId.clear();
				comicIdArray.clear();

				comic_to_delete.clear();

				comicIdArrayToDelete.clear();
				comicIdName.clear();
			}
			mainPageLayout.removeAllViews();
			// use result2 when it is not empty, otherwise result
			JSONObject reader;
			if (result2.equalsIgnoreCase("")) {
				reader = new JSONObject(result);

			} else {
				reader = new JSONObject(result2);
			}

			// Locate the response in the JSON
			String response = reader.getString("response");
			JSONArray jsonArr2 = new JSONArray(response);

			for (int i = 0; i < jsonArr2.length(); i++) {
				JSONObject j1 = jsonArr2.getJSONObject(i);
				String volume_id = j1.getString("volume_id");

				// Only the entry matching vol_id, compared case-insensitively, builds the grid.
				if (volume_id.equalsIgnoreCase(vol_id)) {

					String comics = j1.getString("comics");
					JSONArray jsonArr3 = new JSONArray(comics);

					// The banner is kept to be passed on to the reader.
					banner = j1.getString("banner");

					LinearLayout.LayoutParams params1 = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					LinearLayout horizontalLayout = new LinearLayout(
							getApplicationContext());
					horizontalLayout.setLayoutParams(params1);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					mainPageLayout.addView(horizontalLayout);

					progressLabels = new MyTextView[jsonArr3.length()];
					comicImage = new String[jsonArr3.length()];
					for (int k = 0; k < jsonArr3.length(); k++) {

						JSONObject j2 = jsonArr3.getJSONObject(k);
						// Final copy of k so the polling Runnable below can index progressLabels.
						final int kk=k;
						String comics_id = j2.getString("comics_id");
						String comics_name = j2.getString("name");
						String comics_image = j2.getString("image");

						comicImageId.add(comics_id);

						comicImage[k] = comics_image;

						// A new row opens every three comics: k = 0, 3, 6 open rows, so comics 0
						// to 2 share the first one.
						if (k % 3 == 0) {
							horizontalLayout = new LinearLayout(
									getApplicationContext());
							horizontalLayout.setLayoutParams(params1);
							horizontalLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							mainPageLayout.addView(horizontalLayout);
						}

						comicIdArray.add(comics_id);
						// Used for posting name to next page
						comicIdName.add(comics_name);

						LinearLayout verticalLayout1 = new LinearLayout(
								getApplicationContext());
						// Each cell is a third of the width, e.g. 360 px on a 1080 px screen.
						LinearLayout.LayoutParams paramsVerticalLayout1 = new LinearLayout.LayoutParams(
								deviceWidth / 3, LayoutParams.WRAP_CONTENT);
						verticalLayout1.setLayoutParams(paramsVerticalLayout1);

						if (highlightComicId.equals(comics_id)) {
							verticalLayout1.setBackgroundColor(getResources()
									.getColor(R.color.pack_of_comics));
						}
						verticalLayout1.setOrientation(LinearLayout.VERTICAL);
						horizontalLayout.addView(verticalLayout1);

						LinearLayout verticalLayout = new LinearLayout(
								getApplicationContext());
						LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);

						paramsVerticalLayout.setMargins(8, 15, 8, 0);
						verticalLayout.setLayoutParams(paramsVerticalLayout);
						verticalLayout.setOrientation(LinearLayout.VERTICAL);
						verticalLayout1.addView(verticalLayout);

						RelativeLayout comicCoverLayout = new RelativeLayout(
								getApplicationContext());
						// The cover is width / 3.3 wide and 1.25 times that tall: 1080 / 3.3 =
						// 327.27, giving 327 by 409 px after the int casts.
						RelativeLayout.LayoutParams paramsComicCoverLayout = new RelativeLayout.LayoutParams(
								(int) (deviceWidth / 3.3), (int) ((deviceWidth / 3.3) * 1.25));
						comicCoverLayout.setLayoutParams(paramsComicCoverLayout);
						verticalLayout.addView(comicCoverLayout);

						ImageView comicCover = new ImageView(
								getApplicationContext());
						comicCover
								.setLayoutParams(paramsComicCoverLayout);
						// The id is taken after the add above, so the first comic gets 1001,
						// matched in onClick as a + 1000 + 1.
						comicCover.setId(comicIdArray.size() + 1000);

						comicCover.setOnClickListener(this);

						// Cached cover file for this comic, named by its id and written by
						// DownloadImageTaskComicCover.
						String path = Environment.getExternalStorageDirectory().getPath()+ "/ComicToonss"+ "/" + "ComicCovers" + "/" + comics_id;

						// Online, covers load from the URL, with the no-image drawable for an
						// empty or literal "null" URL; offline they load from the cached file, and
						// Picasso's error drawable shows if that file is absent.
						if (isOnline()) {
							if (comics_image.isEmpty() || comics_image == null
									|| comics_image == ""
									|| comics_image == "null"
									|| comics_image.equalsIgnoreCase("null")) {
								comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
							} else {
								Picasso.with(getApplicationContext()).load(comics_image)
								.placeholder(R.drawable.loading_thumbnail)
								.error(R.drawable.no_image_thumbnail)
								.resize((int) (deviceWidth / 3.3),(int) ((deviceWidth / 3.3) * 1.25)).centerInside()
								.into(comicCover);
							}
						}
						else {
							Picasso.with(getApplicationContext()).load(new File(path))
									.placeholder(R.drawable.loading_thumbnail)
									.error(R.drawable.no_image_thumbnail)
									.resize((int) (deviceWidth / 3.3), (int) ((deviceWidth / 3.3) * 1.25)).centerInside()
									.into(comicCover);
						}

						comicCoverLayout.addView(comicCover);

						ImageView aplphaBlackScreen = new ImageView(
								getApplicationContext());
						aplphaBlackScreen.setLayoutParams(paramsComicCoverLayout);
						aplphaBlackScreen.setScaleType(ScaleType.FIT_XY);

						aplphaBlackScreen.setImageDrawable(getResources().getDrawable(R.drawable.transs));

						// The downloaded flag key is the comic id followed by the volume id; a
						// comic without that flag gets the dim overlay.
						if (pref.getBoolean(comics_id + vol_id, false) == false) {

							comicCoverLayout.addView(aplphaBlackScreen);

						} else {
							search_button.setVisibility(View.VISIBLE);
						}

						ImageView comicCoverdownload = new ImageView(getApplicationContext());
						comicCoverdownload.setLayoutParams(paramsComicCoverLayout);
						// Download overlay ids start at 3001, matched in onClick as a + 3000 + 1;
						// the overlay is added only for comics not yet downloaded.
						comicCoverdownload.setId(comicIdArray.size() + 3000);
						comicCoverdownload.setScaleType(ScaleType.FIT_XY);
						comicCoverdownload.setOnClickListener(this);
						comicCoverdownload.setImageDrawable(getResources().getDrawable(R.drawable.download_comic));

						if (pref.getBoolean(comics_id + vol_id, false) == false) {

							comicCoverLayout.addView(comicCoverdownload);

						}

						// The label sits over the cover and stays hidden unless this comic is the
						// one downloading.
						progressLabels[k] = new MyTextView(getApplicationContext());
						progressLabels[k].setGravity(Gravity.CENTER);
						progressLabels[k].setLayoutParams(paramsComicCoverLayout);
						progressLabels[k].setText("Click here to cancel downloading"
								+ "\n" + 0 + "%");

						progressLabels[k].setTextColor(Color.parseColor("#ffffff"));
						progressLabels[k].setVisibility(View.INVISIBLE);
						comicCoverLayout.addView(progressLabels[k]);

						// All three must hold for this comic to be the one downloading: the global
						// busy flag, its own busy flag, and the stored name matching this title
						// case-insensitively.
						if (pref.getBoolean("comic_is_downloading", false)
								&& pref.getBoolean(comics_id
										+ "is_downloading", false)
								&& pref.getString("name_of_comic_downloading",
										"other comic").equalsIgnoreCase(
										comics_name)) {

							comicCoverdownload.setVisibility(View.INVISIBLE);
							progressLabels[k].setVisibility(View.VISIBLE);
							// This first shows just the percentage; the first poll adds the cancel
							// hint.
							progressLabels[k].setText(pref.getInt("progess_of_comic", 0) + "%");
							
							final Handler handler = new Handler();

							// Polls preferences each second: once the busy flag clears it stops
							// and rebuilds the grid, which drops the overlays if the comic
							// finished; above 99 percent it stops; otherwise it refreshes the
							// label and re-posts itself. It is stored in the runable field so
							// removeCallbacks can name it, and its exceptions are swallowed.
							runable = new Runnable() {
								@Override
								public void run() {

									try
									{
										if (!pref.getBoolean("comic_is_downloading", false)) {

											handler.removeCallbacks(runable);
											createView();
										} else {
											if (pref.getInt("progess_of_comic", 0) > 99) {

												handler.removeCallbacks(runable);
											} else {

												progressLabels[kk].setText("Click here to cancel downloading"+ "\n"+ pref.getInt("progess_of_comic", 0) + "%");
												handler.postDelayed(this, 1000);
											}
										}
									}
									catch(Exception e)
									{

									}

								}
							};
							handler.postDelayed(runable, 1000);
						
						}
						comicCover.setScaleType(ScaleType.FIT_XY);
						
						LinearLayout.LayoutParams paramscomicCoverNameMargin = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						paramscomicCoverNameMargin.setMargins(0, 10, 0, 0);
						MyTextView comicCoverName = new MyTextView(
								getApplicationContext());
						comicCoverName.setText("" + comics_name);
						comicCoverName.setTextColor(getResources().getColor(
								R.color.black));
						// The highlighted cell gets a white title against its coloured background.
						if (highlightComicId.equals(comics_id)) {
							comicCoverName.setTextColor(getResources()
									.getColor(R.color.white));
						}
						// Titles stop at three lines and end in an ellipsis.
						comicCoverName.setMaxLines(3);
						comicCoverName.setEllipsize(TextUtils.TruncateAt.END);
						comicCoverName
								.setLayoutParams(paramscomicCoverNameMargin);
						verticalLayout.addView(comicCoverName);

					}

					// Cover caching starts only when no download runs and the device is online; it
					// begins at index 0 and each cover task starts the next from its
					// onPostExecute.
					if (pref.getBoolean("comic_is_downloading", false) == false) {

						comicFolder = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/ComicToonss" + "/" + "ComicCovers");

						// mkdir creates only the last folder, so the parent folder must already
						// exist for covers to be written.
						if (!comicFolder.exists())
							comicFolder.mkdir();

						if (isOnline()) {
							new DownloadImageTaskComicCover(0)
									.execute(comicImage[0]);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * In delete mode, back leaves it, restores the delete icon and rebuilds the normal grid;
	 * otherwise it closes the screen.
	 */
	@Override
	public void onBackPressed() {

		if (isDelete) {
			isDelete = false;
			search_button.setImageDrawable(getResources().getDrawable(
					R.drawable.delete));
			createView();
		} else {
			finish();
		}
	}

	/**
	 * Dispatches by view id through independent ifs and loops rather than else-ifs. Generated
	 * covers and overlays are found by scanning their list, e.g. a tap on id 3002 matches a = 1 in
	 * the download-overlay loop.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backbutton) {
			finish();
		}

		// Confirmed delete: for each selected id, deletes the files directly inside that comic's
		// folder, one level only, then clears its downloaded flag so createView shows the download
		// overlay again. The folders themselves are kept.
		if (v.getId() == R.id.yess) {
			for (int z = 0; z < comic_to_delete.size(); z++) {

				File dir = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/ComicToonss"
						+ "/"
						+ vol_id
						+ "/"
						+ comic_to_delete.get(z));
				if (dir.isDirectory()) {
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++) {
						new File(dir, children[i]).delete();
					}
				}
				editor.putBoolean(comic_to_delete.get(z) + vol_id, false);
				editor.commit();
			}

			search_button.setImageDrawable(getResources().getDrawable(
					R.drawable.delete));
			createView();
			dialog2.dismiss();
			isDelete = false;
		}
		// Declined delete: leaves delete mode, and the rebuilt grid drops the selection.
		if (v.getId() == R.id.noo) {
			search_button.setImageDrawable(getResources().getDrawable(
					R.drawable.delete));
			createView();
			isDelete = false;
			dialog2.dismiss();
		}

		// The delete button toggles delete mode. Inside it, an empty selection just leaves the
		// mode and a non-empty one asks to confirm, e.g. two selected give "...delete 2 comic(s)".
		// Outside it, delete mode starts only when no download runs; otherwise a popup asks the
		// user to wait.
		if (v.getId() == R.id.search_button) {
			if (isDelete) {
				if (comic_to_delete.size() == 0) {
					search_button.setImageDrawable(getResources().getDrawable(
							R.drawable.delete));

					isDelete = false;
					createView();
				} else {
					initiateYesNoWindow("Are you sure you want to delete "
							+ comic_to_delete.size() + " comic(s)");
				}
			} else if (!pref.getBoolean("comic_is_downloading", false)) {
				search_button.setImageDrawable(getResources().getDrawable(
						R.drawable.editdone));
				isDelete = true;
				// Delete mode builds its own grid here instead of calling createView.
				mainPageLayout.removeAllViews();

				LinearLayout.LayoutParams paramstext = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				MyTextView textToDelete = new MyTextView(
						getApplicationContext());
				textToDelete
						.setText("Select the comics you want to delete & click on tick button.\nPress back to cancel.");

				paramstext.setMargins(5, 5, 5, 5);
				textToDelete.setGravity(Gravity.CENTER);
				textToDelete.setTextColor(getResources().getColor(
						R.color.black));
				textToDelete.setLayoutParams(paramstext);
				mainPageLayout.addView(textToDelete);

				// Clearing comicIdArray makes the cover and download-overlay loops below match
				// nothing while delete mode is shown.
				soundName.clear();
				sounds.clear();
				comic_images.clear();
				comicImageId.clear();
				comicIdArray.clear();
				comic_to_delete.clear();
				comicIdArrayToDelete.clear();
				comicIdName.clear();

				try {

					// use result2 when it is not empty, otherwise result
					JSONObject reader;
					if (result2.equalsIgnoreCase("")) {
						reader = new JSONObject(result);

					} else {
						reader = new JSONObject(result2);
					}

					// Locate the response in the JSON
					String response = reader.getString("response");
					JSONArray jsonArr2 = new JSONArray(response);

					for (int i = 0; i < jsonArr2.length(); i++) {
						JSONObject j1 = jsonArr2.getJSONObject(i);
						String volume_id = j1.getString("volume_id");

						if (volume_id.equalsIgnoreCase(vol_id)) {

							String comics = j1.getString("comics");
							JSONArray jsonArr3 = new JSONArray(comics);

							LinearLayout.LayoutParams params1 = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout horizontalLayout = new LinearLayout(
									getApplicationContext());
							horizontalLayout.setLayoutParams(params1);
							horizontalLayout
									.setOrientation(LinearLayout.HORIZONTAL);
							mainPageLayout.addView(horizontalLayout);

							progressLabels = new MyTextView[jsonArr3.length()];
							comicImage = new String[jsonArr3.length()];

							// number of downloaded comics shown so far
							int kk = 0;

							for (int k = 0; k < jsonArr3.length(); k++) {

								JSONObject j2 = jsonArr3.getJSONObject(k);
								String comics_id = j2.getString("comics_id");
								String comics_name = j2.getString("name");
								String comics_image = j2.getString("image");

								// Rows break on kk, the count of downloaded comics placed, so only
								// downloaded comics fill the columns; with every comic downloaded,
								// kk = 0, 3, 6 open rows.
								if (kk % 3 == 0) {

									horizontalLayout = new LinearLayout(
											getApplicationContext());
									horizontalLayout.setLayoutParams(params1);
									horizontalLayout
											.setOrientation(LinearLayout.HORIZONTAL);
									mainPageLayout.addView(horizontalLayout);

								}

								if (pref.getBoolean(comics_id + vol_id, false)) {

									kk++;
									comicIdArrayToDelete.add(comics_id);

									LinearLayout verticalLayout1 = new LinearLayout(
											getApplicationContext());
									LinearLayout.LayoutParams paramsVerticalLayout1 = new LinearLayout.LayoutParams(
											deviceWidth / 3,
											LayoutParams.WRAP_CONTENT);
									verticalLayout1
											.setLayoutParams(paramsVerticalLayout1);
									// Cell ids run 1, 2, 3 in display order and the empty tag
									// means unselected; onClick finds the cell by a + 1 and flips
									// the tag.
									verticalLayout1
											.setId(comicIdArrayToDelete.size());
									verticalLayout1.setTag("");

									verticalLayout1
											.setOrientation(LinearLayout.VERTICAL);
									horizontalLayout.addView(verticalLayout1);

									LinearLayout verticalLayout = new LinearLayout(
											getApplicationContext());
									LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									paramsVerticalLayout.setMargins(15, 15, 0,
											0);
									verticalLayout
											.setLayoutParams(paramsVerticalLayout);
									verticalLayout
											.setOrientation(LinearLayout.VERTICAL);
									verticalLayout1.addView(verticalLayout);

									RelativeLayout comicCoverLayout = new RelativeLayout(
											getApplicationContext());
									RelativeLayout.LayoutParams paramsComicCoverLayout = new RelativeLayout.LayoutParams(
											(int) (deviceWidth / 3.3),
											(int) ((deviceWidth / 3.3) * 1.25));
									comicCoverLayout
											.setLayoutParams(paramsComicCoverLayout);
									verticalLayout.addView(comicCoverLayout);

									ImageView comicCover = new ImageView(
											getApplicationContext());
									comicCover
											.setLayoutParams(paramsComicCoverLayout);
									// Delete-mode cover ids start at 5001, matched in onClick as a
									// + 5000 + 1.
									comicCover
											.setId(comicIdArrayToDelete.size() + 5000);
									comicCover.setOnClickListener(this);

									// Cover loading follows the same online and offline rules as
									// createView.
									if (isOnline()) {
										if (comics_image == null || comics_image.equalsIgnoreCase("null") || comics_image.equalsIgnoreCase("")) {
											comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_image_thumbnail));
										} else {
											Picasso.with(getApplicationContext())
													.load(comics_image)
													.placeholder(R.drawable.loading_thumbnail)
													.error(R.drawable.no_image_thumbnail)
													.resize((int) (deviceWidth / 3.3),
															(int) ((deviceWidth / 3.3) * 1.25)).centerInside()
													.into(comicCover);
										}
									} else {
										String path = Environment.getExternalStorageDirectory().getPath() +"/ComicToonss" +"/"+"ComicCovers"+ "/"+ comics_id;
										Picasso.with(getApplicationContext())
												.load(new File(path))
												.placeholder(R.drawable.loading_thumbnail)
												.error(R.drawable.no_image_thumbnail)
												.resize((int) (deviceWidth / 3.3),
														(int) ((deviceWidth / 3.3) * 1.25)).centerInside()
												.into(comicCover);
									}
									comicCoverLayout.addView(comicCover);

									comicCover
											.setScaleType(ScaleType.FIT_XY);
									LinearLayout.LayoutParams paramscomicCoverName = new LinearLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									MyTextView comicCoverName = new MyTextView(
											getApplicationContext());
									comicCoverName.setText(""+ comics_name);
									comicCoverName.setTextColor(getResources().getColor(R.color.black));
									if (highlightComicId.equals(comics_id)) {
										comicCoverName.setTextColor(getResources().getColor(R.color.white));
									}
									comicCoverName.setMaxLines(3);
									comicCoverName.setEllipsize(TextUtils.TruncateAt.END);
									comicCoverName.setLayoutParams(paramscomicCoverName);
									verticalLayout.addView(comicCoverName);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				initiatePopupWindow("Please wait while comic is downloading");
			}
		}

		// Cover ids are offset by 1000, download overlays by 3000 and
		// delete-mode covers by 5000
		for (int a = 0; a < comicIdArray.size(); a++) {
			if (v.getId() == a + 1000 + 1) {

				if (pref.getBoolean("comic_is_downloading", false) == false) {

					Intent i = new Intent(this,
							FrameZoomTechnologyTest.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					i.putExtra("comic__id", comicIdArray.get(a));
					i.putExtra("Volume__id", vol_id);
					i.putExtra("banner", banner);
					// The reader receives result2 under the key result3.
					i.putExtra("result3", result2);
					i.putExtra("pub_Name", pubName);
					i.putExtra("comic__name", comicIdName.get(a));

					openedComicName = comicIdName.get(a);
					i.putExtra("vol_name", volumename);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

				}

				else if (pref.getString("name_of_comic_downloading",
						"other comic").equalsIgnoreCase(comicIdName.get(a))) {

					initiateCancelPopupWindow();
				}

				else {

					Intent i = new Intent(this,
							FrameZoomTechnologyTest.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					i.putExtra("comic__id", comicIdArray.get(a));
					i.putExtra("Volume__id", vol_id);
					i.putExtra("banner", banner);
					i.putExtra("result3", result2);
					i.putExtra("pub_Name", pubName);
					i.putExtra("comic__name", comicIdName.get(a));

					openedComicName = comicIdName.get(a);
					i.putExtra("vol_name", volumename);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

				}

			}
		}

		// Download overlay tap: id a + 3001 starts downloading comicIdArray[a], but only when no
		// download is running and the device is online.
		for (int a = 0; a < comicIdArray.size(); a++) {

			if (v.getId() == a + 3000 + 1) {

				if (pref.getBoolean("comic_is_downloading", false) == false) {
					// Recorded so the tasks update this comic's progress label.
					comicNumber = a;
					if (isOnline()) {
						
						CustomLoader.createLoader(this);
						v.setVisibility(View.INVISIBLE);
						progressLabels[a].setVisibility(View.VISIBLE);

						String path = Environment.getExternalStorageDirectory().getPath() +"/ComicToonss" +"/"+"ComicCovers"+ "/"+ comicIdArray.get(a);
						// The cached cover is decoded at half size in each dimension to serve as
						// the notification's large icon.
						Options options = new Options();
						options.inSampleSize = 2;
						Bitmap bitmap11 = BitmapFactory.decodeFile(path,options);

						Intent myIntent = new Intent(this,MyCollectionComics.class);
						myIntent.putExtra("id", vol_id);
						myIntent.putExtra("result", result);
						myIntent.putExtra("volumename", volumename);
						myIntent.putExtra("pubname", pubName);
						myIntent.putExtra("highlightComicId", highlightComicId);

						mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mBuilder = new NotificationCompat.Builder(this);
						mBuilder.setContentTitle("" + comicIdName.get(a))
								.setContentText("Download in progress")
								.setSmallIcon(R.drawable.ic_launcher)
								.setLargeIcon(bitmap11);

						openedComicName = comicIdName.get(a);
						// The stored name lets createView and cover taps recognise the downloading
						// comic; keepdownloading is the flag each task checks before starting the
						// next step, and cancelling clears it.
						editor.putString("name_of_comic_downloading",
								comicIdName.get(a));
						editor.putBoolean("keepdownloading", true);
						editor.commit();

						// The busy flags are set later, by DownloadImageTask's constructor once
						// the page list has arrived.
						new LongOperation().execute(comicIdArray.get(a));
					} else {
						Toast.makeText(getApplicationContext(),
								"Please check your network connection",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					initiatePopupWindow("Please wait while "
							+ pref.getString("name_of_comic_downloading",
									"other comic") + " is downloading.");
				}

			}

		}

		// Delete-mode cover tap: id a + 5001 toggles selection of comicIdArrayToDelete[a] through
		// cell a + 1, e.g. cover 5003 flips cell 3. An empty tag selects, colouring the cell and
		// adding the id; the tag "tag" deselects and removes it.
		for (int a = 0; a < comicIdArrayToDelete.size(); a++) {
			if (v.getId() == a + 5000 + 1) {
				View vv = findViewById(a + 1);

				if (vv.getTag().toString().equalsIgnoreCase("")
						|| vv.getTag().toString() == null
						|| vv.getTag().toString().isEmpty()) {
					vv.setBackgroundColor(getResources().getColor(R.color.pack_of_comics));
					vv.setTag("tag");
					comic_to_delete.add(comicIdArrayToDelete.get(a) + "");
				} else {
					vv.setBackgroundColor(Color.TRANSPARENT);
					vv.setTag("");
					if (comic_to_delete.contains(comicIdArrayToDelete.get(a)
							+ "")) {
						comic_to_delete.remove(comicIdArrayToDelete.get(a)
								+ "");
					}
				}

			}
		}
		if (v.getId() == R.id.okk) {
			dialog.dismiss();

		}

		// Confirmed cancel: clears the busy flags, the downloaded flag, the progress and
		// keepdownloading, so the running task's onPostExecute stops the chain and marks the
		// notification canceled. networkerror is cleared so no error popup follows. Files already
		// written stay on disk.
		if (v.getId() == R.id.cancelyes) {
			editor.putBoolean(comic_id + vol_id, false);
			editor.putBoolean("comic_is_downloading", false);
			editor.putBoolean(comic_id + "is_downloading", false);
			editor.putBoolean("keepdownloading", false);
			editor.putBoolean("networkerror", false);
			editor.putInt("progess_of_comic", 0);
			editor.commit();

			createView();

			dialog3.dismiss();
		}
		if (v.getId() == R.id.cancelno) {

			dialog3.dismiss();

		}

	}

	/**
	 * Cancel-download prompt; its buttons route to onClick as cancelyes and cancelno, and an
	 * outside touch does not close it. Failures while building it are only printed.
	 */
	private void initiateCancelPopupWindow() {
		try {
			dialog3 = new Dialog(this);
			dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog3.setContentView(R.layout.canceldownloading);
			dialog3.setCanceledOnTouchOutside(false);

			Button cancelyes = (Button) dialog3.findViewById(R.id.cancelyes);
			cancelyes.setOnClickListener(this);
			Button cancelno = (Button) dialog3.findViewById(R.id.cancelno);
			cancelno.setOnClickListener(this);
			dialog3.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Info popup showing message; each call makes a new Dialog in the dialog field, which the okk
	 * branch of onClick dismisses.
	 */
	private void initiatePopupWindow(String message) {
		try {

			dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.toastpopup);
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
	 * Online only with an active network that is both connected and available; no active network
	 * gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Handles the page-list reply on the UI thread. On a status_code equal to the success string
	 * it stores the comic version and the whole reply under volume id plus comic id, collects page
	 * ids and URLs and every page and frame sound, creates the volume and comic folders and starts
	 * the page chain at page 0. A null reply, any other status or a JSON error falls through to
	 * the error path at the end.
	 */
	public void postResult(String result) {
		Log.d("mainPage", "result " + result);
		try {

			if (result != null) {
				JSONObject reader = new JSONObject(result);
				final String status_code = reader.getString("status_code");
				final String response = reader.getString("response");

				if (status_code.equalsIgnoreCase(getResources().getString(
						R.string.success))) {
					JSONObject json = new JSONObject(response);
					comic_id = json.getString("comic_id");
					volume_id = json.getString("volume_id");
					String pages = json.getString("pages");

					JSONArray jsonArr1 = new JSONArray(pages);

					// The version text goes through Float and the int cast truncates it: "2.0"
					// becomes 2 and "1.9" becomes 1.
					int version_of_comic = (int) Float.parseFloat(json
							.getString("comic_version"));
					editor.putInt(volume_id + comic_id + "version",
							version_of_comic);
					editor.putString(volume_id + comic_id, result);
					editor.commit();

					image = new String[jsonArr1.length()];

					JSONObject jsonObjectPackageData1;

					// Locating the array in json activity and inserting in to
					// array
					String id, soundpath, frames, soundss, sounda, finalsounda;

					for (int j = 0; j < jsonArr1.length(); j++) {
						jsonObjectPackageData1 = jsonArr1.getJSONObject(j);
						id = jsonObjectPackageData1.getString("id");
						final String image1 = jsonObjectPackageData1
								.getString("image");
						comic_images.add(id);
						frames = jsonObjectPackageData1.getString("frames");
						image[j] = image1;
						soundpath = jsonObjectPackageData1
								.getString("soundpath");

						sounda = jsonObjectPackageData1.getString("page_sound");
						// Spaces are encoded before the name is appended to the sound path, so "a
						// b.mp3" becomes "a%20b.mp3" in the URL.
						sounda = sounda.replaceAll(" ", "%20"); 
						finalsounda = soundpath + sounda;

						// A page sound is kept only when its text is neither empty nor "null";
						// sounds and soundName grow together, which keeps them parallel.
						if (!(sounda == null || sounda == ""
								|| sounda.isEmpty() || sounda == "null" || sounda
									.equalsIgnoreCase("null"))) {

							sounds.add(finalsounda);// storing the audio path
													// in array
							sounda = sounda.replaceAll("/", "ctoonsdontdelete");
							sounda = sounda.replaceAll(".mp3", "");
							soundName.add(sounda);// storing the audio name in
													// array
						}

						if (frames != null) {
							// Each frame may add its own sound under the same rules as the page
							// sound.
							JSONArray jsonArr2 = new JSONArray(frames);
							for (int i = 0; i < jsonArr2.length(); i++) {
								JSONObject j1 = jsonArr2.getJSONObject(i);

								soundss = j1.getString("sound");
								soundss = soundss.replaceAll(" ", "%20");
								String finalsound = soundpath + soundss;

								if (!(soundss == null || soundss == ""
										|| soundss.isEmpty()
										|| soundss == "null" || soundss
											.equalsIgnoreCase("null"))) {

									sounds.add(finalsound);// storing the audio
															// path in array

									soundss = soundss.replaceAll("/",
											"ctoonsdontdelete");
									soundss = soundss.replaceAll(".mp3", "");
									soundName.add(soundss);// storing the audio
															// name in array
								}
							}
						}

					}

					// Create the volume folder inside ComicToonss
					subFolder = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss/" + vol_id);

					// mkdir makes one level, so the volume folder must exist before the comic
					// folder inside it is made.
					if (!subFolder.exists()) {
						subFolder.mkdir();
					}

					// create the comic folder inside the volume folder
					subFolder = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss/" + vol_id + "/" + comic_id);
					if (!subFolder.exists()) {
						subFolder.mkdir();
					}

					// Only the first task is started here; each one starts the next from its
					// onPostExecute.
					DownloadImageTask task1 = new DownloadImageTask(0, image[0]);
					executeOnThreadPool(task1);
					return;
				}
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		// no page list: take down the loader and the progress on the cover and say so
		CustomLoader.dismiss();
		createView();
		initiatePopupWindow("A network error was encountered while downloading the comic.\n\nPlease ckeck your internet connection and try downloading again.");
	}

	/**
	 * Downloads one page, then chains to the next. Each page is fetched twice: the first stream is
	 * decoded at one-eighth size and saved as a JPEG at quality 40 under the page id plus "pt",
	 * and the second is copied byte for byte under the page id, both inside the comic folder.
	 */
	class DownloadImageTask extends AsyncTask<String, String, String> {

		int imageNumber;
		String urllink;

		public DownloadImageTask(int imageNumber, String url) {

			this.imageNumber = imageNumber;

			this.urllink = url;

			// Runs on the creating thread and sets both busy flags again for each page task.
			editor.putBoolean("comic_is_downloading", true);
			editor.putBoolean(comic_id + "is_downloading", true);
			editor.commit();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressLabels[comicNumber].setText("Click here to cancel downloading"
					+ "\n" + pref.getInt("progess_of_comic", 0) + "%");

		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... f_url) {
			HttpURLConnection urlConnection = null, urlConnection1 = null;
			InputStream input = null, input1 = null;
			OutputStream fOut = null, output1 = null;
			try {
				CustomLoader.dismiss();
			
				// define the url we have to connect with
				URL url = new URL(urllink);

				// make connect with url and send request
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("GET");

				urlConnection.setUseCaches(false);
				// These are process-wide system properties, not settings of this one connection.
				System.setProperty("http.keepAlive", "false");
				System.setProperty("java.net.preferIPv4Stack", "true");

				urlConnection.connect();

				input = urlConnection.getInputStream();

				// Pages fill 0 to 89 percent: with 10 pages, page 4 reports 90 * 4 / 10 = 36.
				int progress = ((90 * imageNumber) / image.length);

				editor.putInt("progess_of_comic", progress);
				editor.commit();

				// The notification shows the same percentage written to preferences for the
				// polling label.
				mBuilder.setProgress(100, progress, false);
				mBuilder.setContentText("Downloading " + progress
						+ "% complete");

				mNotifyManager.notify(notificationId, mBuilder.build());

				// downsampled thumbnail of the page, stored with a "pt" suffix
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				Bitmap mIcon11 = BitmapFactory.decodeStream(input, null,options);
				File comicDir = new File(Environment.getExternalStorageDirectory().getPath()+ "/ComicToonss" + "/" + vol_id + "/"+ comic_id);
				// fileInFolder throws if the page id resolves outside the comic folder, which
				// lands in the catch below.
				File myFile = fileInFolder(comicDir, comic_images.get(imageNumber)+ "pt");
				myFile.createNewFile();
				fOut = new FileOutputStream(myFile);
				mIcon11.compress(Bitmap.CompressFormat.JPEG, 40, fOut);
				fOut.flush();
				fOut.close();
				mIcon11.recycle();
				urlConnection.disconnect();
				input.close();

				// define the url we have to connect with
				URL url1 = new URL(urllink);

				// make connect with url and send request
				urlConnection1 = (HttpURLConnection) url1.openConnection();
				urlConnection1.setDoInput(true);
				urlConnection1.setRequestMethod("GET");

				urlConnection1.setUseCaches(false);

				urlConnection1.connect();

				input1 = urlConnection1.getInputStream();

				// Output stream : To write the data in HD
				output1 = new FileOutputStream(fileInFolder(
						comicDir, comic_images.get(imageNumber)));

				// 10 KB copy buffer.
				byte data[] = new byte[1024 * 10];

				// writing data to the file
				int count1;

				while ((count1 = input1.read(data)) != -1) {

					output1.write(data, 0, count1);
				}

				// flushing output and closing it
				output1.flush();
				output1.close();

				// disconnecting connection and closing it
				urlConnection1.disconnect();
				input1.close();

				System.gc();

			} catch (Exception e) {

				// Any failure marks the comic not downloaded, clears the busy flags and
				// keepdownloading, and sets networkerror, so onPostExecute takes its stop branch
				// and shows the error popup.
				editor.putBoolean(comic_id + vol_id, false);
				editor.putBoolean("comic_is_downloading", false);
				editor.putBoolean(comic_id + "is_downloading", false);

				editor.putBoolean("keepdownloading", false);

				editor.putBoolean("networkerror", true);
				editor.putInt("progess_of_comic", 0);
				editor.commit();
			} finally {
				// closeQuietly skips nulls and ignores close errors, so every stream and
				// connection is released whichever step failed.
				IOUtils.closeQuietly(input);
				IOUtils.closeQuietly(fOut);
				IOUtils.closeQuietly(input1);
				IOUtils.closeQuietly(output1);
				if (urlConnection != null)
					urlConnection.disconnect();
				if (urlConnection1 != null)
					urlConnection1.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// A missing keepdownloading key counts as true. While it holds, the next page follows;
			// after the last page, a comic without sounds is completed here, and otherwise the
			// sound chain starts at index 0.
			if (pref.getBoolean("keepdownloading", true)) {

				if (imageNumber < image.length - 1) {
					++imageNumber;

					DownloadImageTask task1 = new DownloadImageTask(imageNumber,image[imageNumber]);
					executeOnThreadPool(task1);

				} else if (soundName.size() == 0) {

					// Completes only if the downloaded flag is not yet set. The notification gets
					// a tap intent to the reader, with FLAG_CANCEL_CURRENT replacing any earlier
					// one of the same request code; the comic is marked downloaded and the busy
					// flags and progress are reset.
					if (pref.getBoolean(comic_id + vol_id, false) == false) {

						Intent myIntent = new Intent(MyCollectionComics.this,FrameZoomTechnologyTest.class);
						myIntent.putExtra("comic__id", comic_id);
						myIntent.putExtra("Volume__id", vol_id);
						myIntent.putExtra("comic__name", openedComicName);
						myIntent.putExtra("result3", result2);
						myIntent.putExtra("pub_Name", pubName);
						myIntent.putExtra("banner", banner);

						PendingIntent pendingIntent = PendingIntent.getActivity(MyCollectionComics.this, 0,myIntent,PendingIntent.FLAG_CANCEL_CURRENT);

						mBuilder.setContentText("Download complete");
						mBuilder.setProgress(0, 0, false).setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher)
								.setAutoCancel(true);
						mNotifyManager.notify(notificationId, mBuilder.build());

						editor.putBoolean(comic_id + vol_id, true);
						editor.putBoolean("comic_is_downloading", false);
						editor.putBoolean(comic_id + "is_downloading", false);
						editor.putInt("progess_of_comic", 0);

						editor.commit();
						// The grid and popup are refreshed only while this screen is shown;
						// otherwise onResume rebuilds the grid later.
						if (onthispage) {
							createView();
							initiatePopupWindow("Comic has been downloaded");

						}
					}

				} else {

					try {
						// Creates the first sound file empty before its task writes into it.
						File pp = fileInFolder(new File(Environment.getExternalStorageDirectory().getPath()+ "/ComicToonss" + "/" + vol_id+ "/" + comic_id), soundName.get(0));
						pp.createNewFile();

					} catch (IOException e1) {
						e1.printStackTrace();
					}

					DownloadSoundTask task = new DownloadSoundTask(0, sounds.get(0));
					executeOnThreadPool(task);

				}
			} else {
				if (onthispage && pref.getBoolean("networkerror", false)) {
					createView();
					initiatePopupWindow("A network error was encountered while downloading the comic.\n\nPlease ckeck your internet connection and try downloading again.");
					editor.putBoolean("networkerror", false);
					editor.commit();
				}

				mBuilder.setContentText("Downloading canceled");
				mBuilder.setProgress(0, 0, false).setSmallIcon(R.drawable.ic_launcher)
						.setAutoCancel(true);
				mNotifyManager.notify(notificationId, mBuilder.build());

			}
		}

	}

	/**
	 * Caches cover images one at a time under the covers folder, named by comic id, skipping those
	 * already on disk. onPreExecute sets the shared comicCoverFile on the UI thread before
	 * doInBackground reads it, and the loader appears only for a missing cover. onPostExecute
	 * dismisses the loader and starts the next index, whether or not this cover succeeded.
	 */
	class DownloadImageTaskComicCover extends AsyncTask<String, String, String> {

		int imageNumber;

		public DownloadImageTaskComicCover(int imageNumber) {

			this.imageNumber = imageNumber;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			comicCoverFile = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/ComicToonss"
					+ "/"
					+ "ComicCovers"
					+ "/"
					+ comicImageId.get(imageNumber));

			if (!comicCoverFile.exists()) {
				CustomLoader.createLoader(MyCollectionComics.this);

			}

		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... f_url) {

			URLConnection conection = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				// A cover already on disk is reused, so each one is fetched at most once per
				// successful write.
				if (!comicCoverFile.exists()) {
					// define the url we have to connect with
					URL url = new URL(f_url[0]);

					// make connect with url and send request
					conection = url.openConnection();

					conection.connect();

					// Bytes are read through url.openStream with a 10 KB buffer.
					input = new BufferedInputStream(url.openStream(), 10240);

					// Output stream : To write the data in HD
					output = new FileOutputStream(Environment
							.getExternalStorageDirectory().getPath()
							+ "/ComicToonss"
							+ "/"
							+ "ComicCovers"
							+ "/"
							+ comicImageId.get(imageNumber));

					byte data[] = new byte[1024];

					// writing data to the file
					int count;

					while ((count = input.read(data)) != -1) {

						output.write(data, 0, count);

					}

					// flushing output and closing it
					output.flush();
					output.close();

					input.close();
					
				}
			} catch (Exception e) {
				// a partial cover would pass the exists check for good
				comicCoverFile.delete();
			} finally {
				IOUtils.closeQuietly(input);
				IOUtils.closeQuietly(output);
				if (conection instanceof HttpURLConnection)
					((HttpURLConnection) conection).disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			CustomLoader.dismiss();

			// The chain stops after the last URL, e.g. at index 4 when there are 5 covers.
			if (imageNumber < comicImage.length - 1) {
				++imageNumber;

				new DownloadImageTaskComicCover(imageNumber)
						.execute(comicImage[imageNumber]);

			}

		}

	}

	/*
	 * Runs the task on AsyncTask's thread pool executor when it is
	 * available, otherwise falls back to the default execute().
	 */

	private File fileInFolder(File folder, String name) throws IOException {
		// Resolves name inside folder and rejects it unless its canonical path starts with the
		// folder's canonical path plus a separator, so a name such as "../x" throws IOException.
		File file = new File(folder, name);
		String base = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Looks up THREAD_POOL_EXECUTOR and executeOnExecutor by reflection so the task runs on the
	 * shared pool; if either lookup or the call fails, execute() runs it instead. The tasks read
	 * their URL from their own fields, so the null parameter array handed to doInBackground goes
	 * unused.
	 */
	private void executeOnThreadPool(AsyncTask<String, String, String> task) {
		try {
			Executor executor = (Executor) AsyncTask.class.getField(
					"THREAD_POOL_EXECUTOR").get(null);
			Method method = AsyncTask.class.getMethod("executeOnExecutor",
					Executor.class, Object[].class);
			method.invoke(task, executor, null);
		} catch (Exception e) {
			// Fallback to the default method
			task.execute();
		}
	}

	/**
	 * Held in a field so the polling Runnable can pass itself to removeCallbacks; a later
	 * createView poll replaces it.
	 */
	Runnable runable;

	/**
	 * Downloads one sound into the comic folder under its soundName entry, then chains to the
	 * next. Progress covers 90 to 99 percent: with 4 sounds, index 2 reports 10 * 2 / 4 + 90 = 95.
	 * A failure clears the busy flags and keepdownloading and sets networkerror, so onPostExecute
	 * stops the chain.
	 */
	private class DownloadSoundTask extends AsyncTask<String, String, String> {

		int soundNumber;
		String urldisplay;

		public DownloadSoundTask(int soundNumber, String urldisplay) {

			this.soundNumber = soundNumber;
			this.urldisplay = urldisplay;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressLabels[comicNumber].setText("Click here to cancel downloading"
					+ "\n" + pref.getInt("progess_of_comic", 0) + "%");

		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... urls) {
			HttpURLConnection conection = null;
			InputStream input = null;
			OutputStream output = null;
			try {

				// define the urL sound we have to connect with
				URL url = new URL(urldisplay);

				// make connect with ur_sound and send request
				conection = (HttpURLConnection) url
						.openConnection();
				conection.setDoInput(true);
				conection.setRequestMethod("GET");
				conection.connect();

				input = conection.getInputStream();

				output = new FileOutputStream(fileInFolder(
						MyCollectionComics.this.subFolder,
						MyCollectionComics.this.soundName
								.get(soundNumber)));

				byte data[] = new byte[1024];

				// writing data to the file
				int count1;

				// Progress is published after the connection opens and before the bytes are
				// copied.
				int progress = ((10 * soundNumber) / MyCollectionComics.this.soundName
						.size()) + 90;
				mBuilder.setProgress(100, progress, false);
				mBuilder.setContentText("Downloading " + progress
						+ "% complete");

				mNotifyManager.notify(notificationId, mBuilder.build());

				editor.putInt("progess_of_comic", progress);
				editor.commit();

				while ((count1 = input.read(data)) != -1) {

					output.write(data, 0, count1);
				}

				// flushing output and closing it
				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				// a sound that can't be had stops the download as a page does
				editor.putBoolean("comic_is_downloading", false);
				editor.putBoolean(comic_id + "is_downloading", false);
				editor.putBoolean("keepdownloading", false);
				editor.putBoolean("networkerror", true);
				editor.putInt("progess_of_comic", 0);
				editor.commit();
			} finally {
				IOUtils.closeQuietly(input);
				IOUtils.closeQuietly(output);
				if (conection != null)
					conection.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result1) {

			// Same stop rule as the page task; while it holds, the next index is started, and
			// after the last sound the comic is completed as in the page task.
			if (pref.getBoolean("keepdownloading", true)) {
				if (soundNumber < sounds.size() - 1) {
					++soundNumber;

					File pp = new File(Environment.getExternalStorageDirectory()
							.getPath()
							+ "/ComicToonss"
							+ "/"
							+ vol_id
							+ "/"
							+ comic_id
							+ "/" + soundName.get(soundNumber));

					if (pp.exists()) {

						DownloadSoundTask task = new DownloadSoundTask(
								soundNumber, sounds.get(soundNumber));

						executeOnThreadPool(task);

					} else {

						DownloadSoundTask task = new DownloadSoundTask(
								soundNumber, sounds.get(soundNumber));

						executeOnThreadPool(task);
					}

				} else {
					// Completes only once: the downloaded flag set below keeps a second pass from
					// repeating the notification and popup.
					if (pref.getBoolean(comic_id + vol_id, false) == false) {
						mBuilder.setContentText("Download complete");

						Intent myIntent = new Intent(MyCollectionComics.this,FrameZoomTechnologyTest.class);
						myIntent.putExtra("result3", result2);
						myIntent.putExtra("comic__id", comic_id);
						myIntent.putExtra("Volume__id", vol_id);
						myIntent.putExtra("comic__name", openedComicName);
						myIntent.putExtra("pub_Name", pubName);
						myIntent.putExtra("banner", banner);
						PendingIntent pendingIntent = PendingIntent.getActivity(MyCollectionComics.this, 0,myIntent,PendingIntent.FLAG_CANCEL_CURRENT);

						mBuilder.setProgress(0, 0, false).setContentIntent(pendingIntent)
								.setSmallIcon(R.drawable.ic_launcher)
								.setAutoCancel(true);

						mNotifyManager.notify(notificationId, mBuilder.build());
						editor.putBoolean(comic_id + vol_id, true);
						editor.putBoolean("comic_is_downloading", false);
						editor.putBoolean(comic_id + "is_downloading", false);
						editor.putInt("progess_of_comic", 0);
						editor.commit();

						if (onthispage) {
							createView();
							initiatePopupWindow("Comic has been downloaded");

						}

					}
				}
			} else {
				if (onthispage && pref.getBoolean("networkerror", false)) {
					createView();
					initiatePopupWindow("A network error was encountered while downloading the comic.\n\nPlease ckeck your internet connection and try downloading again.");
					editor.putBoolean("networkerror", false);
					editor.commit();
				}

				mBuilder.setContentText("Downloading canceled");
				mBuilder.setProgress(0, 0, false).setSmallIcon(R.drawable.ic_launcher)
						.setAutoCancel(true);
				mNotifyManager.notify(notificationId, mBuilder.build());

			}

		}

	}

	/**
	 * Posts the comic id and vol_id as a UTF-8 form to the pages web service and hands the body to
	 * postResult on the UI thread. BasicResponseHandler throws for a non-2xx status, which, like
	 * any I/O failure, leaves result1 null and sends postResult down its error path.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// a failed request gives null, not the previous download's reply
			result1 = null;
			try {
				String url = "http://toons.example/frontend/webservice/comics/pages";
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				BasicResponseHandler res = new BasicResponseHandler();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("id", params[0]));
				nameValuePairs.add(new BasicNameValuePair("volume_id", vol_id));
				httpPost.setEntity(new UrlEncodedFormEntity((nameValuePairs),
						HTTP.UTF_8));

				result1 = hc.execute(httpPost, res);
				hc.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result1;
		}

		@Override
		protected void onPostExecute(String result1) {

			postResult(result1);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Delete confirmation popup; its buttons route to onClick as yess and noo, and an outside
	 * touch does not close it.
	 */
	private void initiateYesNoWindow(String message) {
		try {

			dialog2 = new Dialog(this);
			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

	/**
	 * Running tasks continue; clearing the flag only keeps their popups and grid rebuilds from
	 * showing while away.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		onthispage = false;

	}

	/**
	 * Rebuilds the grid on each return, so downloads or deletes that finished in the meantime show
	 * up.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		onthispage = true;
		createView();
	}

}
