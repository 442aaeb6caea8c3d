/*
 * Turns a fired lead alarm into a reminder. It picks a message from the entering extra and opens
 * the reminder popup activity at once. It then posts a notification whose tap leads to the
 * reminder screen for a logged-in user, or to login otherwise. The leadId extra must be a numeric
 * string, because it is both the PendingIntent request code and the notification id; a missing or
 * non-numeric value throws, and the whole alert is skipped.
 */
package com.raltafen.tenacioussales;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			String notmsg = "";

			// Choose the message depending on whether the alert is for entering
			Boolean entering = intent.getBooleanExtra("entering", false);
			if(entering)
			{ 
				notmsg = "Entering in";
			}else
			notmsg = "You have Appointment Due";

			
			Bundle bundle = intent.getExtras();
			int requestcode = Integer.parseInt(bundle.getString("leadId"));
			Intent notificationIntent;
			PendingIntent contentIntent;
			String leadId=bundle.getString("leadId");		
			int noIcon = R.drawable.stat_notify_chat;
			AppPreferences appprefs = new AppPreferences(context);
			// A non-empty stored user id counts as logged in. Both targets receive the same leadId
			// and IDNum extras.
			if (appprefs.getUserId().trim().length() > 0) {

				notificationIntent = new Intent(context,RemindAlert.class);
				notificationIntent.putExtra("leadId", leadId);
				notificationIntent.putExtra("IDNum", bundle.getString("IDNum"));

			} else {
				notificationIntent = new Intent(context,LoginUser.class);
				notificationIntent.putExtra("leadId", leadId);
				notificationIntent.putExtra("IDNum", bundle.getString("IDNum"));

			}
			// Using the lead id as request code keeps each lead's tap intent separate. With flags
			// 0, an existing matching PendingIntent for that lead is reused as it is.
			contentIntent = PendingIntent.getActivity(context,requestcode, notificationIntent, 0);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Resources res = context.getResources();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(contentIntent)
			.setSmallIcon(noIcon)
			.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.stat_notify_chat))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(notmsg);


			// Show the reminder popup as well as the notification
			Intent i = new Intent();
			i.setClassName("com.raltafen.tenacioussales" , "com.raltafen.tenacioussales.ReminderPopup");
			// NEW_TASK is required because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 i.putExtra("title",context.getString(R.string.app_name));
			 i.putExtra("message",notmsg);
			 i.putExtra("leadId",leadId);
			 i.putExtra("IDNum", bundle.getString("IDNum"));
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 context.startActivity(i);

			Notification n = builder.getNotification();
			n.defaults =  Notification.DEFAULT_ALL;
			// Posting with the same lead id replaces that lead's earlier notification instead of
			// adding another. DEFAULT_ALL adds the default sound, vibration and lights.
			nm.notify(Integer.parseInt(leadId), n);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}  
}
