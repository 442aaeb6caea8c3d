/*
 * Shows a reminder for one lead, taking leadId and IDNum from the launching intent, and lets the
 * user snooze, dismiss, or open the lead. Snoozing rebuilds the broadcast to MyBroadcastReceiver
 * with the same extras and sets a one-shot alarm; showing details opens UpdateLeads for the lead.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RemindAlert extends Activity {

	String leadId;
	String IDnum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remind_alert);
		try {
			Button btnTitle = (Button) findViewById(R.id.btn_header_title);
			btnTitle.setText("Remind Alert");

			Button btnBack = (Button) findViewById(R.id.btn_header_back);
			btnBack.setVisibility(View.INVISIBLE);

			Intent in = getIntent();
			leadId = in.getStringExtra("leadId");
			IDnum = in.getStringExtra("IDNum");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Schedules the reminder broadcast again after the snooze interval
	public void snoozeClick(View view) {
		Intent intent = new Intent(this, MyBroadcastReceiver.class);

		intent.putExtra("IDNum", IDnum);
		intent.putExtra("leadId", leadId);
		// The request code is the parsed leadId, so a later snooze for the same lead replaces its
		// pending alarm; a non-numeric or missing leadId throws here, outside any try.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				Integer.parseInt(leadId), intent,
				0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// The resource holds minutes: 5 gives 5 * 60 * 1000 = 300000 ms. The product is int
		// arithmetic, so values above 35791 overflow.
		int snooze_alam_time = Integer.parseInt(getString(R.string.snoozealarm_time));
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (snooze_alam_time * 1 * 60 * 1000), pendingIntent);
		finish();
	}

	public void cancelClick(View view) {

		try {
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	
	public void ShowDetails(View view) {
		finish();
		Intent i =new Intent(this, UpdateLeads.class);
		// CLEAR_TOP reuses an UpdateLeads already in the task, removing screens above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ListItemId",leadId );
		startActivity(i);
	}
}
