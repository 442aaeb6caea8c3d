// Stand-in for the GCM client library's GCMRegistrar: makes a registration id on the device, stores it and hands it to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "gcm-standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Every device the app runs on can take messages from the stand-in.
	}

	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Could not read the manifest of " + context.getPackageName(), e);
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/** Keeps the stored id (or makes one) and delivers it to the app's GCMIntentService as a REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		String registrationId = getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = "standin-" + UUID.randomUUID();
			prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("registration_id", registrationId);
		context.startService(toAppService(context, intent));
	}

	/** Points the intent at the app's own service, named package + ".GCMIntentService". */
	static Intent toAppService(Context context, Intent intent) {
		return intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
