// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Google Play services are not available (" + errorCode + ")");
		return dialog;
	}
}
