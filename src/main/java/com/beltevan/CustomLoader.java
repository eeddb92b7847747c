package com.beltevan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;

public class CustomLoader {
   /**
    * A single static dialog; each createLoader call replaces it, so dismiss() closes only the
    * latest one. It is cleared when that loader goes, so a dismissed loader doesn't keep its
    * activity alive.
    */
   static SweetAlertDialog mProgress;

	public static void createLoader(Context context) {
		// This call's dialog is used through a local, as a later call replaces the static field.
		final SweetAlertDialog progress = new SweetAlertDialog(context);
		mProgress = progress;
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mProgress == progress) {
					mProgress = null;
				}
			}
		});
		progress.getProgressHelper().setBarColor(
				context.getResources().getColor(R.color.pack_of_comics));
		progress.getProgressHelper().setRimColor(Color.TRANSPARENT);
		progress.getProgressHelper().setBarWidth(10);
		progress.getProgressHelper().setRimWidth(10);
		progress.setTitleText(
				"Loading");
		progress.setCancelable(false);
		// context must be an Activity; a finishing activity gets no dialog.
		if (!((Activity) context).isFinishing()) {
			progress.show();
		}
		Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				} catch (Exception e) {
				}
			}
		};
		// Closes this call's loader after 20 s even if no response arrives.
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
