// Stand-in for Google Play services' GooglePlayServicesUtil: the services always count as present;
// an error dialog is a plain dialog naming the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode).create();
	}

	public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
		getErrorDialog(errorCode, activity, requestCode).show();
		return true;
	}
}
