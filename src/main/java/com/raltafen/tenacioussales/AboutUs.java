/*
 * Shows a static About screen. Each time the screen becomes visible while online, it asks the
 * server for the user's account status and may leave the screen based on the answer. onCreate
 * draws a bundled image in a WebView, sized to the display width. onStart starts a ChekLoginStatus
 * task: its background step posts the user id and the last known coordinates, and its UI-thread
 * step either signs the user out or opens the subscription screen. Signing out calls cancelAlarm,
 * which reads the appPreferences field that onCreate sets, so onCreate must have run first.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AboutUs extends Activity {
	
	AppPreferences appPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		try {
			appPreferences = new AppPreferences(getApplicationContext());
			Button logintitle = (Button) findViewById(R.id.btn_header_title);
			logintitle.setText("About Us");
			
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        // Screen width in pixels, written into the image's width attribute so the picture
	        // spans the display and the zoom controls handle the rest.
	        int WebViewWidth = display.getWidth();
	        
			// The image path here is relative and only resolves because of the base URL passed
			// when the markup is loaded below.
			String image = "<html><meta name=\"viewport\" content=\"target-densitydpi=device-dpi," +
					  "width=device-width\">"
				    + "<head>"
				    + " <title>Title</title></head>"
				    + "<body><image id=\"myImage\" src=\"drawable/aboutus.png\" width=\""+WebViewWidth+"px\" /></body></html>";
		
			WebView view = (WebView) findViewById(R.id.webview_aboutus);
			view.loadDataWithBaseURL("file:///android_res/", image, "text/html", "utf-8", null);
			view.getSettings().setBuiltInZoomControls(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void backbtnclick(View v){
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs on every return to the foreground, so the status check repeats each time.
		// It is skipped without a connection.
		if(CommonFunctions.isConnectedToInternet(getContext())){
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
		}
	}
	
	/**
	 * The fields carry the parsed answer from doInBackground to onPostExecute. They keep their
	 * defaults ("" and false) when the request or the parsing fails.
	 */
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {
		
		String jsonstr = null;
		JSONObject jsonObject = null;
		AppPreferences appPreferences;
		String showPurchase="",purchaseExpired="";
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				appPreferences = new AppPreferences(getApplicationContext());
				String URL = getString(R.string.connectionString)
						+ getString(R.string.checkUserStatus);
				List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
				parameterList.add(new BasicNameValuePair("userId",appPreferences.getUserId()));
				// Both coordinates at exactly 0.0 count as no location fix, and only isActive "0"
				// is sent; otherwise latitude, longitude and isActive "1" go along.
				if (CommonFunctions.start_lat == 0.0
						&& CommonFunctions.start_lng == 0.0) {
					parameterList.add(new BasicNameValuePair("isActive", "0"));
				} else {
					parameterList.add(new BasicNameValuePair("latitude", String
							.valueOf(CommonFunctions.start_lat)));
					parameterList.add(new BasicNameValuePair("longitude", String
							.valueOf(CommonFunctions.start_lng)));
					parameterList.add(new BasicNameValuePair("isActive", "1"));
				}
				JSONParser jsonParser = new JSONParser();
				jsonstr = jsonParser.makeHttpRequestString(URL, "POST",
						parameterList);
				// A failed request, bad JSON or a missing key in the getString calls below throws
				// here. The throw is caught at the end and leaves showPurchase and isAccDeleted at
				// their defaults, so onPostExecute does nothing.
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null) {
					if(jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes")){
						isAccDeleted = true;
					}else{
						// Only a true subscription flag is written locally; any other value leaves
						// the stored IsSubscribed as it was.
						if (jsonObject.getString("issubscribed")
								.equalsIgnoreCase("true")) {
							appPreferences.setIsSubscribed(true);
							String dueDate = jsonObject.getString("expire_date");
							appPreferences.setExpiryDateOfSubscription(dueDate);
						} 
						
						showPurchase = jsonObject
								.getString("showPurchase");
						purchaseExpired = jsonObject
								.getString("PurchaseExpired");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			try {
				// Account deletion takes priority over the purchase check. Setting the ids to null
				// removes those keys, so later getUserId and getAdminId calls return "".
				if(isAccDeleted){
					appPreferences = new AppPreferences(getApplicationContext());
					appPreferences.setUserId(null);
					appPreferences.setAdminId(null);
					appPreferences.setIsSubscribed(false);
					appPreferences.setExpiryDateOfSubscription(null);
					cancelAlarm();
					CommonFunctions.distroyDashboardActivity();
					finish();
					Intent ii = new Intent(getContext(), LoginUser.class);
					// If a login screen is already in the task, the activities above it are
					// closed.
					ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ii);
				}else if(showPurchase.equals("Yes")){
					CommonFunctions.distroyDashboardActivity();
					finish();
					Intent i = new Intent(getContext(), Subscription.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// "Yes" marks the subscription expired; "No" clears that mark and adds the
					// istrialover extra; any other value changes neither.
					if (purchaseExpired.equals("Yes")) {
						appPreferences.setIsSubscribedExpired(true);
					} else {
						if (purchaseExpired.equals("No")) {
							appPreferences.setIsSubscribedExpired(false);
							i.putExtra("istrialover", true);
						}
					}
					startActivity(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each stored id is the request code of a broadcast PendingIntent for MyBroadcastReceiver. For
	 * example, "12,40" yields 12 and 40, and each is probed and cancelled in turn. The stored ids
	 * and alarm time are then emptied.
	 */
	private void cancelAlarm(){
		try {
			PendingIntent pendingIntent;
	        Intent checkintent = new Intent(getContext(), MyBroadcastReceiver.class);
	        String[] leadid_list = null;
	        String remainder = appPreferences.getAlarmIds();
	        
	        if (remainder.toString().trim().length() > 0)
	        {
	        	int splitLength = 1;
	        	leadid_list = new String[] { remainder };
		        // A single id without a comma is used whole. String.split drops trailing empty
		        // entries, so "12," also gives one id.
		        if (remainder.contains(","))
		        {
		        	leadid_list = remainder.split(",");
		        	splitLength = leadid_list.length;
		        }
		        
		        for(int s = 0;s < splitLength; s++){
		        	boolean isRefreshTimerActive = false;
		            // FLAG_NO_CREATE returns null instead of creating an intent, so this only
		            // tests whether an alarm with that request code exists. A non-numeric id
		            // throws here, outside the inner try, which ends the loop and skips the
		            // clearing below.
		            isRefreshTimerActive = (PendingIntent.getBroadcast(getContext(), Integer.parseInt(leadid_list[s]), checkintent, PendingIntent.FLAG_NO_CREATE) != null);

		            if(isRefreshTimerActive == true){
		            	try {
	            			Intent myIntent = new Intent(getContext(), MyBroadcastReceiver.class);
	            			pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(leadid_list[s]), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            			AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
	            			// Both calls are needed: cancel invalidates the PendingIntent, and
	            			// AlarmManager.cancel removes any scheduled alarm that matches it.
	            			pendingIntent.cancel();
	            			alarmManager.cancel(pendingIntent);
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
		            }   
		        }
	        }
	        
	        // Reached even when no ids were stored, so a run without exceptions resets both
	        // values.
	        appPreferences.setAlarmIds("");
	        appPreferences.setAlarmTime("");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Returns the activity itself, so intents and PendingIntent lookups use this screen as their
	 * context.
	 */
	private Context getContext(){
		return this;
	}
}
