/*
 * Shows a screen of tappable rows, each opening a link taken from a string resource, and re-checks
 * the user's account with the server each time the screen starts. onStart needs an internet
 * connection; it requests a location, then runs ChekLoginStatus. That task posts the user id and
 * coordinates in the background, then on the UI thread either logs the user out, clearing
 * preferences and lead alarms through cancelAlarm, or sends them to the Subscription screen. The
 * activity's own appPreferences, set in onCreate, is the one cancelAlarm uses.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MoreApps extends Activity {
	/**
	 * Created in onCreate; cancelAlarm reads and clears the alarm ids through it. The status task
	 * keeps a separate field of the same name.
	 */
	AppPreferences appPreferences;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapps);
		// Any failure while wiring views, such as an id missing from the layout, is only logged
		// and leaves the later rows without click handlers.
		try
		{
				appPreferences = new AppPreferences(getApplicationContext());
				Button btn_header_title = (Button)findViewById(R.id.btn_header_title);
				btn_header_title.setText("Our Apps");
			
				LinearLayout l1 = (LinearLayout) findViewById(R.id.layout_cityangel247);
				// Each row follows the same pattern: build an ACTION_VIEW intent from a string
				// resource, start it, then apply the slide animation. If no app can handle the
				// URI, startActivity throws and the exception is only logged.
				l1.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_cityangel247)));
							startActivity(intent);
							// Called right after startActivity so that the slide animation applies
							// to this transition.
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				LinearLayout l2 = (LinearLayout) findViewById(R.id.layout_yarnworld);
				l2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_yarnworld)));
							startActivity(intent);
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
							
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				
				LinearLayout l4 = (LinearLayout) findViewById(R.id.layout_cityangel247movie);
				l4.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_cityangel247movie)));
							startActivity(intent);
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				LinearLayout l5 = (LinearLayout) findViewById(R.id.layout_buzzmyevent);
				l5.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_buzzmyevent)));
							startActivity(intent);
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			
				LinearLayout l6 = (LinearLayout) findViewById(R.id.layout_quizi);
				l6.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_quizi)));
							startActivity(intent);
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			
			LinearLayout l7 = (LinearLayout) findViewById(R.id.layout_surattextile);
			l7.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_surattextile)));
						startActivity(intent);
						overridePendingTransition(R.anim.left_in,R.anim.right_out);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Takes a View so it can serve as a click handler; finishing returns to whatever activity lies
	 * below on the back stack.
	 */
	public void backbtnclick(View v){
		try
		{
			finish();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Runs on every start, including when returning from an opened link, so the account check
	 * repeats each time the screen becomes visible. Without a connection nothing is checked.
	 */
	@Override
    protected void onStart() { 
		super.onStart();	

		if(CommonFunctions.isConnectedToInternet(getContext())){

			// Location is requested before the task starts. The task sends coordinates only if
			// start_lat and start_lng are not both 0.0 when it runs.
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
		}
		
	}
	/* Checks with the server whether the account was deleted or a subscription purchase is required, and redirects accordingly */
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {

		/**
		 * Shadows the activity field; it is assigned in doInBackground and reused by
		 * onPostExecute.
		 */
		AppPreferences appPreferences;
		JSONObject jsonObject;
		String jsonstr;
		/**
		 * The empty defaults mean no redirect happens if the request or parsing fails before these
		 * values are read.
		 */
		String showPurchase = "",purchaseExpired="";

		private alertDialog alert = new alertDialog();

		/**
		 * Set only on the background thread and read in onPostExecute, which runs after
		 * doInBackground returns.
		 */
		boolean isAccDeleted = false;


		@Override
		protected Void doInBackground(final Void... args) {
			try{
					appPreferences = new AppPreferences(getApplicationContext());

					// The endpoint is the base connection string followed by the status path, both
					// taken from string resources.
					String checkloginstatusUrl = new StringBuilder().append(getString(R.string.connectionString)).append(getString(R.string.checkUserStatus)).toString();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId",appPreferences.getUserId()));
					
					// Both coordinates at exactly 0.0 count as no fix. The request then carries
					// only userId and isActive 0, instead of latitude, longitude and isActive 1.
					if(CommonFunctions.start_lat == 0.0 && CommonFunctions.start_lng == 0.0){
						params.add(new BasicNameValuePair("isActive","0"));
					}else
					{
						params.add(new BasicNameValuePair("latitude",String.valueOf(CommonFunctions.start_lat)));
						params.add(new BasicNameValuePair("longitude",String.valueOf(CommonFunctions.start_lng)));
						params.add(new BasicNameValuePair("isActive","1"));
					}
					
					jsonstr = new JSONParser().makeHttpRequestString(checkloginstatusUrl, "POST", params);

					// A missing key in the reply makes getString throw JSONException; the catch
					// logs it and keeps whatever was already set. For example, a reply without
					// isAccountDeleted leaves every default, so onPostExecute does nothing.
					jsonObject = new JSONObject(jsonstr);

					if(jsonObject !=null){
						//Check whether the account is deleted; otherwise read the subscription state
						if(jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes")){
							isAccDeleted = true;	
						}else{
							// Only a true value updates the stored subscription; a false reply
							// leaves the previously stored subscription state as it was.
							if(jsonObject.getString("issubscribed").equalsIgnoreCase("true"))
							{
								appPreferences.setIsSubscribed(true);
								appPreferences.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));
							}
							showPurchase = jsonObject.getString("showPurchase");
							purchaseExpired = jsonObject.getString("PurchaseExpired");
						}
					}
					
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			try
			{
					// Account deletion takes precedence over the purchase check: preferences are
					// wiped, alarms are cancelled, and then the login screen is opened.
					if(isAccDeleted){
						//Clear the user's preferences and alarms, then go back to the login screen
						appPreferences = new AppPreferences(getApplicationContext());
						appPreferences.setUserId(null);
						appPreferences.setAdminId(null);
						appPreferences.setIsSubscribed(false);
						appPreferences.setExpiryDateOfSubscription(null);
						
						// The alarm ids are still stored at this point because the resets above do
						// not touch them; cancelAlarm reads them and clears them itself.
						cancelAlarm();
						CommonFunctions.distroyDashboardActivity();
						
						finish();
						Intent i = new Intent(getContext(),LoginUser.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}else
					{
						// Comparisons are exact-case. showPurchase must be "Yes" to redirect. A
						// PurchaseExpired of "No" stores not-expired and adds the istrialover
						// extra; any other value, including empty, is stored as expired.
						if(showPurchase.equals("Yes"))
						{
							CommonFunctions.distroyDashboardActivity();
							finish();
							Intent i = new Intent(getContext(), Subscription.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if(purchaseExpired.equals("No"))
							{
								appPreferences.setIsSubscribedExpired(false);
								i.putExtra("istrialover",true);
							}else
							{
								appPreferences.setIsSubscribedExpired(true);
							}
							startActivity(i);
						}
					}
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/* Cancels every scheduled lead alarm and clears the stored alarm ids */
	private void cancelAlarm() {
		try{
				// The lookup intent must match the one used to schedule the alarm: the same
				// receiver class, with the lead id as request code. PendingIntent matching ignores
				// extras.
				Intent i = new Intent(getContext(), MyBroadcastReceiver.class);
				String lead_id = appPreferences.getAlarmIds();
				boolean isRefreshTimerActive = false;
				int totalcount = 0;
				String[] lead_id_list = null;
				// Ids are stored as one comma-separated string: "12,15" gives two ids, "7" gives
				// one. An empty string skips the loop, but the stored values below are still
				// cleared.
				if (lead_id.toString().trim().length() > 0)
				{
					if (lead_id.contains(","))
					{
						lead_id_list = lead_id.split(",");
						totalcount = lead_id_list.length;
					} else
					{
						lead_id_list = new String[] { lead_id };
						totalcount = 1;
					}

					for (int j = 0; j < totalcount; j++)
					{
						// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so
						// only alarms that are still registered get cancelled. A non-numeric id
						// makes parseInt throw here, outside the inner try, which skips the
						// remaining ids and the clearing at the end.
						PendingIntent sender = PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), i, PendingIntent.FLAG_NO_CREATE);
						if(sender != null)
							isRefreshTimerActive = true;
						else
							isRefreshTimerActive = false;

						if (isRefreshTimerActive)
						{
							try {
									Intent intent = new Intent(getContext(),MyBroadcastReceiver.class);
									PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
									AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
									// Cancelling both the PendingIntent and the AlarmManager entry
									// removes the scheduled alarm, and later FLAG_NO_CREATE
									// lookups then return null.
									pendingIntent.cancel();
									alarmManager.cancel(pendingIntent);
							} catch (final Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				
				appPreferences.setAlarmIds("");
				appPreferences.setAlarmTime("");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}  
	
	/**
	 * Returns the activity itself, so code inside the inner task and the listeners gets a Context
	 * rather than its own this.
	 */
	private Context getContext() {
		return this;
	}

}
