// Stand-in for Google Play services' GoogleAuthUtil: grants a token for any Google account present on the device.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	/** Answers "standin-" + the account name when that account is on the device. */
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName))
				return "standin-" + account.name;
		}
		throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
