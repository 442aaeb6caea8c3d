// Stand-in for the Facebook Android SDK's Facebook class: signs in the "com.facebook.standin" device account and answers the Graph calls from its profile.
package com.facebook.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	/** The account type a run adds to AccountManager; its user data is the profile. */
	public static final String ACCOUNT_TYPE = "com.facebook.standin";
	/** Wall posts made through request("me/feed", params, "POST"), oldest first. */
	public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final String[] PROFILE_KEYS = { "id", "name", "first_name", "last_name", "email", "gender", "birthday" };
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			listener.onCancel();
			return;
		}
		accessToken = tokenOf(accounts[0]);
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Answers "me" with the signed-in account's profile and records a POST to "me/feed" in {@link #posts}. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		try {
			return answer(graphPath, parameters, httpMethod);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private String answer(String graphPath, Bundle parameters, String httpMethod) throws Exception {
		// The SDK sends requests with no Context; the stand-in reads the device accounts through the running application.
		AccountManager manager = AccountManager.get((Context) Class.forName("android.app.ActivityThread")
				.getMethod("currentApplication").invoke(null));
		Account account = null;
		for (Account each : manager.getAccountsByType(ACCOUNT_TYPE)) {
			if (tokenOf(each).equals(accessToken))
				account = each;
		}
		if (account == null)
			return error("Invalid OAuth access token.");
		if (graphPath.equals("me") && httpMethod.equals("GET")) {
			JSONObject profile = new JSONObject();
			for (String key : PROFILE_KEYS) {
				String value = manager.getUserData(account, key);
				if (value != null)
					profile.put(key, value);
			}
			return profile.toString();
		}
		if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
			Bundle post = new Bundle(parameters);
			post.putString("from", account.name);
			posts.add(post);
			return new JSONObject().put("id", account.name + "_" + posts.size()).toString();
		}
		return error("Unsupported request: " + httpMethod + " " + graphPath);
	}

	private static String tokenOf(Account account) {
		return "standin-" + account.name;
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException")).toString();
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
