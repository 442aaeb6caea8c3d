// Stand-in for the Facebook Android SDK's DialogError: the dialog failure a sign-in listener is told of (the stand-in raises none).
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
