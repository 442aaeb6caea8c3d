/*
 * Shows a pushed reminder's title and message in a full-width window over a transparent
 * background, with Show Lead and Cancel buttons. Show Lead forwards leadId and IDNum to
 * RemindAlert when AppPreferences holds a user id, or to LoginUser otherwise, finishing this
 * screen either way.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ReminderPopup extends Activity {
	final Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {

			// If the intent has no extras, the failure on the next line is caught before any
			// layout is set, leaving an empty window.
			final Bundle extras = getIntent().getExtras();

			String titleText = extras.getString("title");
			String msg = extras.getString("message");

			setContentView(R.layout.push_notification);
			
			Window w = getWindow();
			
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(w.getAttributes());
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		   
		    w.setAttributes(lp);
		    w.setBackgroundDrawableResource(android.R.color.transparent);

			TextView title = (TextView) findViewById(R.id.txt_title);
			title.setText(titleText);
			
			TextView Message = (TextView) findViewById(R.id.txt_message);
			Message.setText(msg);
			
			

			Button show = (Button) findViewById(R.id.btn_show);

			show.setText("Show Lead");
			// leadId is read once here, while IDNum is read from extras only when the button is
			// tapped.
			final String leadId = extras.getString("leadId");
			
			show.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppPreferences appprefs = new AppPreferences(context);
					

					// A non-blank stored user id is treated as signed in; otherwise the lead
					// extras go to the login screen.
					if (appprefs.getUserId().trim().length() > 0) {
						
						finish();
						Intent notificationIntent = new Intent(context, RemindAlert.class);
						notificationIntent.putExtra("leadId", leadId);

						notificationIntent.putExtra("IDNum", extras.getString("IDNum"));
						// CLEAR_TOP brings back an existing instance in the task instead of
						// stacking another.
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(notificationIntent);

					} else {
						
						finish();
						Intent notificationIntent = new Intent(context, LoginUser.class);
						notificationIntent.putExtra("leadId", leadId);

						notificationIntent.putExtra("IDNum", extras.getString("IDNum"));
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(notificationIntent);
							
					}
					
				
				}
			});
			
			
			
			Button cancel = (Button) findViewById(R.id.btn_cancel);
			cancel.setText("Cancel");
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
