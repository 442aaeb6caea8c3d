// Stand-in for the Facebook Android SDK's FacebookError: the error a sign-in listener is told of (the stand-in raises none).
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
