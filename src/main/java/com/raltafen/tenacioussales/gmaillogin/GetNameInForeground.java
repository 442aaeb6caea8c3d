package com.raltafen.tenacioussales.gmaillogin;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.raltafen.tenacioussales.LoginUser;

import java.io.IOException;

/**
 * Gets the Google token for the chosen account while the login screen is in front.
 */
public class GetNameInForeground extends AbstractGetNameTask {

	public GetNameInForeground(LoginUser activity, String email, String scope) {
		super(activity, email, scope);
	}

	/**
	 * The token, or "" when none is granted; the caller then waits and asks once more.
	 */
	@Override
	protected String fetchToken() throws IOException {
		try {
			return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
		} catch (GoogleAuthException fatalException) {
			onError("Unrecoverable error " + fatalException.getMessage(), fatalException);
		}
		return "";
	}
}
