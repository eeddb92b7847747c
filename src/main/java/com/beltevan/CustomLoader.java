package com.beltevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

public class CustomLoader {
   /**
    * A single static dialog; each createLoader call replaces it, so dismiss() closes only the
    * latest one.
    */
   static SweetAlertDialog mProgress;

	public static void createLoader(Context context) {
		mProgress = new SweetAlertDialog(context);
		mProgress.getProgressHelper().setBarColor(
				context.getResources().getColor(R.color.pack_of_comics));
		mProgress.getProgressHelper().setRimColor(Color.TRANSPARENT);
		mProgress.getProgressHelper().setBarWidth(10);
		mProgress.getProgressHelper().setRimWidth(10);
		mProgress.setTitleText(
				"Loading");
		mProgress.setCancelable(false);
		// context must be an Activity; a finishing activity gets no dialog.
		if (!((Activity) context).isFinishing()) {
			mProgress.show();
		}
		Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				} catch (Exception e) {
				}
			}
		};
		// Closes the loader after 20 s even if no response arrives.
		handler.postDelayed(runable, 20000);
	}

	public static void dismiss() {
 
		try {
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
}
