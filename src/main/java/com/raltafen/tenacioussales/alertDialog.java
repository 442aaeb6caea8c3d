package com.raltafen.tenacioussales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a one-button alert. The title argument is ignored; the app name is always used.
 */
public class alertDialog {
    /**
     * Function to display simple Alert Dialog
     * @param context - context used to build the dialog
     * @param title - not used; the dialog title is always the app name
     * @param message - alert message
     * @param status - success flag
     *          false - for error message
     *          true - for success message
     *          null - no icon
     * */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// context should be an Activity, since a dialog needs a window to attach to.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(context.getString(R.string.app_name));

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		if (status != null)
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Left empty: the OK button only closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The animation style is set before show() so it applies to the window when the dialog
		// appears.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Showing Alert Message
		alertDialog.show();
	}
}
