/*
 * Shows the message extra of its starting intent in a dialog-styled window with no title, full
 * width, height fitted to content and a transparent background; its single button closes it.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PushNotification_MSG extends Activity{
	final Context context = this;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try
		{
			// Without extras the bundle is null, and the exception is caught before setContentView
			// runs, leaving an empty window.
			Bundle bundle = getIntent().getExtras();
			String msg = bundle.getString("message");
			setContentView(R.layout.push_notification_msg);
			Window w = getWindow();
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    // Copying the current attributes first keeps every setting except the width and height
		    // changed below.
		    lp.copyFrom(w.getAttributes());
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    w.setAttributes(lp);
		    w.setBackgroundDrawableResource(android.R.color.transparent);
		    
		    TextView Message = (TextView) findViewById(R.id.txt_message);
		    Message.setText(msg);
		    Button show = (Button) findViewById(R.id.btn_show);
		    show.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});  
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
