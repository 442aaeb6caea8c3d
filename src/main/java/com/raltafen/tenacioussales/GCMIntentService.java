package com.raltafen.tenacioussales;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.raltafen.tenacioussales.common.Debugger;

/**
 * Receives the GCM registration id and the push messages of the app.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(Utils.GCMSenderId);
	}

	/**
	 * Keeps the id where LoginUser and Dashboard look for it. They compare it with the stored
	 * device token and send it to the server when it is new, so the stored token is left to them.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		SplashActivity.regId = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		SplashActivity.regId = "";
	}

	/**
	 * Shows the pushed "message" in PushNotification_MSG.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("message");
			if (message == null) {
				return;
			}
			Intent i = new Intent(context, PushNotification_MSG.class);
			i.putExtra("message", message);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Debugger.debugE("GCM", errorId);
	}
}
