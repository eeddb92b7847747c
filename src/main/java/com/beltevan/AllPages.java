/*
 * Shows a grid of page thumbnails, three per row, for the pages listed in showPage's imagePath
 * array, and returns a chosen page to showPage. onCreate measures the screen, sizes the action bar
 * and back button, and starts a chain of LongOperation tasks at index 0. Each task builds one tile
 * on the UI thread and then starts the task for the next index. Tile labels use their page index
 * as their view id, which is how onClick maps a tap to a page. executee launches each task on the
 * thread pool when the platform allows it.
 */
package com.beltevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class AllPages extends Activity implements View.OnClickListener {
	ImageView backbutton;
	MyTextView actionBarHeading;
	RelativeLayout actionBar;
	FrameZoomTechnologyTest showPage;
	/**
	 * Screen size in pixels, read once in onCreate; the action bar, back button and every tile are
	 * sized as fractions of it.
	 */
	int deviceWidth;
	int deviceHeight;
	/**
	 * The row that new tiles are added to; LongOperation replaces it with a fresh row every third
	 * tile.
	 */
	LinearLayout horizontalLayout = null;
	LinearLayout mainPageLayout;
	ImageView search_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allpages);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		mainPageLayout = (LinearLayout) findViewById(R.id.mainPageLayout);
		// Supplies imagePath (one entry per page) and pageSelected (the index to highlight), and
		// receives the chosen index through callService.
		showPage = new FrameZoomTechnologyTest();
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		// A 1920-pixel-tall screen gives an action bar of 1920 / 15 = 128 pixels.
		actionBar.getLayoutParams().height = deviceHeight / 15;
		actionBar.requestLayout();

		backbutton = (ImageView) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(this);
		backbutton.getLayoutParams().width = deviceWidth / 10;
		backbutton.requestLayout();

		actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);

		search_button = (ImageView) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);

		actionBarHeading.setTypeface(null, Typeface.BOLD);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		horizontalLayout = new LinearLayout(getApplicationContext());
		horizontalLayout.setLayoutParams(params);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainPageLayout.addView(horizontalLayout);
		// Only index 0 is started here; each task's onPostExecute starts the next index, so tiles
		// appear one by one, in order.
		LongOperation task = new LongOperation(0);
		executee(task);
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

		// Tile labels carry view ids equal to their page index, so tapping the label of page 4
		// (index 3) matches index 3 here and passes 3 to callService before the screen closes.
		for (int index = 0; index < showPage.imagePath.length; index++) {
			if (v.getId() == index) {
				showPage.callService(index);
				finish();
			}
		}
		
		
		if (v.getId() == R.id.search_button) {
			Intent i = new Intent(AllPages.this, Search.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	/**
	 * Holds the page index i for one tile; the work is done in onPreExecute on the UI thread, and
	 * onPostExecute continues the chain.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		int i;

		public LongOperation(int i) {
			this.i = i;
		}

		@Override
		protected String doInBackground(String... params) {
			// No background work; the empty result only gets control to onPostExecute so the next
			// tile is built in a separate pass.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Stops after the last index, imagePath.length - 1; with 5 paths, indexes 0 to 4 are
			// built.
			if (i < showPage.imagePath.length-1) {
				i++;
				LongOperation task = new LongOperation(i);
				executee(task);
			}
		}

		@Override
		protected void onPreExecute() {
			// Indexes 0, 3, 6 and so on each open a new row, so every row holds three tiles.
			if (i % 3 == 0) {
				horizontalLayout = new LinearLayout(getApplicationContext());
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				horizontalLayout.setLayoutParams(params);
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				mainPageLayout.addView(horizontalLayout);
			}

			RelativeLayout verticalLayout = new RelativeLayout(
					getApplicationContext());
			// Each tile is a third of the screen wide and half of it tall; on a 1080-pixel-wide
			// screen that is 360 by 540 pixels.
			RelativeLayout.LayoutParams paramsVerticalLayout = new RelativeLayout.LayoutParams(
					deviceWidth / 3, (deviceWidth / 2));
			verticalLayout.setLayoutParams(paramsVerticalLayout);
			// Only the tile for showPage's pageSelected gets the highlight background.
			if (i == showPage.pageSelected) {
				verticalLayout.setBackgroundColor(getResources().getColor(
						R.color.pack_of_comics));
			}

			horizontalLayout.addView(verticalLayout);

			ImageView comicCover = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams paramsComicCover = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			paramsComicCover.setMargins(20, 20, 0, 0);
			paramsComicCover.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			comicCover.setLayoutParams(paramsComicCover);
			comicCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
			comicCover.setOnClickListener(AllPages.this);

			// The thumbnail is the page path with "pt" appended; when that file is absent the
			// no_page drawable is set directly and Picasso is not used.
			File imageFile = new File(showPage.imagePath[i] + "pt");
			if (imageFile.exists()) {
				Picasso.with(getApplicationContext())
						.load(new File(showPage.imagePath[i] + "pt"))
						.placeholder(R.drawable.loading_thumbnail)
						.error(R.drawable.no_page)
						.resize(deviceWidth / 3, deviceWidth / 2)
						.centerInside().into(comicCover);
			} else {
				comicCover.setImageDrawable(getResources().getDrawable(R.drawable.no_page));
			}

			verticalLayout.addView(comicCover);

			// The page number label, shown as i + 1, is laid over the cover with the same layout
			// params and carries id i, which onClick relies on.
			MyTextView tv1 = new MyTextView(AllPages.this);
			tv1.setText("" + (i + 1));
			tv1.setLayoutParams(paramsComicCover);
			tv1.setTextColor(getResources().getColor(R.color.white));
			tv1.setTypeface(null, Typeface.BOLD);
			tv1.setGravity(Gravity.CENTER);
			tv1.setId(i);
			
			// Every tile except the selected one is dimmed with a half-transparent black label.
			if (i != showPage.pageSelected) {
				tv1.setAlpha(.5f);
				tv1.setBackgroundColor(getResources().getColor(R.color.black));
			}
			tv1.setTextSize(22f);
			tv1.setOnClickListener(AllPages.this);
			verticalLayout.addView(tv1);

		}
	}

	private void executee(AsyncTask<String, Void, String> asyncTask) {
		// Run on the thread pool executor via reflection; fall back to a plain execute.
	    try {
	        // If the field lookup, method lookup or invocation throws, the catch falls back to
	        // execute(); the null passed as the params array reaches doInBackground, which ignores
	        // it.
	        Executor executor = (Executor) AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(null);
	        Method executeMethod = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
	        executeMethod.invoke(asyncTask, executor, null);
	    } catch (Exception e) {
	        asyncTask.execute();
	    }
	}
}
