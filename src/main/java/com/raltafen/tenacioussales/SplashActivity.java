/*
 * Splash screen that starts GCM registration, may fetch the latest app version, and routes the
 * user after a five-second delay. With no stored user id it opens LoginUser. When offline it shows
 * an alert and opens Dashboard. Otherwise it requests GPS and runs ChekLoginStatussplash, which
 * picks LoginUser, Dashboard or Subscription from the server reply, and Remiderclass, which
 * schedules today's future reminders with AlarmManager. Scheduled lead ids and trigger times are
 * kept in AppPreferences as parallel comma-separated lists; cancelAlarm reads the id list back to
 * cancel those broadcasts and then empties both lists.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity 
{
	AppPreferences appPrefs;
	private GPSTracker gps;
	JSONParser jsonParser;
	
	// Latest app version
	private getLatestAppVersion objgetLatestAppVersion = null;	
	
	private alertDialog alert = new alertDialog();
	private Dialog dialog = null;
	
	/**
	 * Static and filled from GCMRegistrar.getRegistrationId; an empty string means no registration
	 * id is stored yet.
	 */
	public static String regId = "";
	public static String TAG_REMINDERS = "Reminders";
	public static String TAG_LEADID = "leadId";
	public static String TAG_REMINDDATE = "remindDate";
	public static String TAG_REMINDERID = "reminderId";
	
	Remiderclass objremider = null;
	/** Holds the delayed navigation, which onDestroy removes when the user leaves first. */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		appPrefs = new AppPreferences(this);
		jsonParser = new JSONParser();
		
		try
		{
			// Make sure the device has the proper dependencies.
		      GCMRegistrar.checkDevice(this);
		      // Make sure the manifest was properly set.
		      GCMRegistrar.checkManifest(this);

		      // Get GCM registration id
		      regId = GCMRegistrar.getRegistrationId(this);
		      
		   // Register with GCM            
		      GCMRegistrar.register(this, Utils.GCMSenderId);
		      
		      // Check if regid already presents
		      if (regId.equals(""))
		      {
		        // Registration is not present, register now with GCM			
		        GCMRegistrar.register(this, Utils.GCMSenderId);
		      }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Runs also when a GCM call above throws, so the delayed navigation is always scheduled.
		versionUpgrade();
	}
	
	private void versionUpgrade()
	{
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			String dt_currdate = formatter.format(new Date()); 
			
			// Compares "dd-MM-yyyy" strings, so the version request is only attempted when the
			// date stored in preferences differs from today's.
			if(!appPrefs.getCurrentDate().equals(dt_currdate))
			{
				if(CommonFunctions.isConnectedToInternet(getApplicationContext()))
				{
					// Call "getLatestAppVersion" asynctask here
					if (objgetLatestAppVersion == null)
					{
						objgetLatestAppVersion = new getLatestAppVersion();
						objgetLatestAppVersion.execute();
					}
				}
			}
			
			
			// The 5000 ms delay starts whether or not the version task runs or finishes.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						// An empty stored user id is treated as not logged in.
						if (appPrefs.getUserId() == ""  ) 
						{
								finish();
								Intent intent = new Intent(SplashActivity.this, LoginUser.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
						}
						else 
						{
							if(CommonFunctions.isConnectedToInternet(SplashActivity.this))
							{
								// ChekLoginStatussplash reads CommonFunctions.start_lat and
								// start_lng. When both are 0, it sends isActive 0 without
								// coordinates.
								CommonFunctions.getGPS(getContext());
								// The two tasks run independently; routing onward from the splash
								// is done only by ChekLoginStatussplash, and Remiderclass only
								// schedules alarms.
								new ChekLoginStatussplash().execute();
								objremider = new Remiderclass();
								objremider.execute();
							}
							else
							{
								// The alert is shown and Dashboard is started straight away; this
								// path does not call finish on the splash.
								alert.showAlertDialog(SplashActivity.this, "Internet Connection Error","Please connect to working Internet connection", false);
								try
								{
									Intent intent = new Intent(SplashActivity.this,Dashboard.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}
					    }
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
			},5000);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	public Context getContext() 
	{
		return this;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	
	public class ChekLoginStatussplash extends AsyncTask<Void, Void, Void> 
	{
		

		/**
		 * Results carried from doInBackground to onPostExecute. If the request or JSON parse
		 * throws, jsonObject stays null and onPostExecute opens Dashboard.
		 */
		JSONObject jsonObject;
		String jsonstr;
		String showPurchase = "";
		String purchaseExpired = "";
		boolean isAccDeleted = false;
		
		@Override
		protected Void doInBackground(Void... args)
		{
			// CHECK USER
			try 
			{
				String checkloginstatusUrl = new StringBuilder()
						.append(getString(R.string.connectionString))
						.append(getString(R.string.checkUserStatus)).toString();
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("userId", appPrefs.getUserId()));
				
				// Both coordinates being exactly 0 is taken as having no location fix.
				if (CommonFunctions.start_lat == 0 && CommonFunctions.start_lng == 0)
				{
					// Inactive
					params.add(new BasicNameValuePair("isActive", "0"));
				}
				else
				{
					// Active
					params.add(new BasicNameValuePair("latitude", String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}
				jsonstr = jsonParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);

				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null)
				{
					// Matched case-insensitively; when the account is deleted, none of the
					// subscription keys are read.
					if(jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes"))
					{
						isAccDeleted = true;
					}
					else
					{
					
						// Only a "true" value writes to preferences; any other value leaves the
						// stored subscription flag and expiry as they were.
						if (jsonObject.getString("issubscribed").equalsIgnoreCase( "true"))
						{
							appPrefs.setIsSubscribed(true);
							appPrefs.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));
						}
						// If either key is missing, the exception skips this line. showPurchase
						// then stays "", so onPostExecute matches neither "Yes" nor "No" and does
						// not navigate.
						showPurchase = jsonObject.getString("showPurchase");
						purchaseExpired = jsonObject.getString("PurchaseExpired");
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			try 
			{
				if (isAccDeleted)
				{
					// Logout: the user and admin ids and the subscription data are cleared.
					// cancelAlarm runs before navigation and empties the stored alarm lists
					// itself.
					appPrefs = new AppPreferences(SplashActivity.this);
					appPrefs.setUserId(null);
					appPrefs.setAdminId(null);
					appPrefs.setIsSubscribed(false);
					appPrefs.setExpiryDateOfSubscription(null);
					cancelAlarm();
					
					finish();
					Intent intent = new Intent(SplashActivity.this,	LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if (jsonObject == null)
				{
					finish();
					Intent i = new Intent(SplashActivity.this, Dashboard.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
				{
					if (showPurchase.equals("No"))
					{
						finish();
						Intent i = new Intent(SplashActivity.this, Dashboard.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					 }
					
					 else if (showPurchase.equals("Yes")) 
					 {
						finish();
						Intent i = new Intent(getContext(),Subscription.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// A PurchaseExpired of "No" marks the subscription as not expired and
						// passes istrialover=true; any other value marks it expired and adds no
						// extra.
						if (purchaseExpired.equals("No")) 
						{
							appPrefs.setIsSubscribedExpired(false);
							i.putExtra("istrialover", true);
						} 
						else 
						{
							appPrefs.setIsSubscribedExpired(true);
						}
						startActivity(i);
					 }
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public class Remiderclass extends AsyncTask<Void, Void, Void>
	{
		String jsonstr;
		JSONObject jsonObject;
		JSONArray jsonArray;
		String leadId;
		String remindDate;
		String reminderId;
				
		@Override
		protected Void doInBackground(Void... args) 
		{
			try 
			{

				String remiderseturl = getString(R.string.connectionString)
				+ getString(R.string.gettodayreminders);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPrefs.getUserId()));
				
				JSONParser jsonParser = new JSONParser();
				jsonstr = jsonParser.makeHttpRequestString(remiderseturl,"POST", params);
								
				// A null reply leaves jsonObject null, and onPostExecute then does nothing. A
				// reply that fails to parse leaves jsonObject null with jsonstr set, which shows
				// the slow-connection toast.
				if (jsonstr != null) 
				{
					
					jsonObject = new JSONObject(jsonstr);
				}
				
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			try 
			{	
				if (jsonstr != null)
				{
					if(jsonObject != null)	
					{
						// "success" is read as a string; exactly "0" means there is nothing to
						// schedule.
						if(!jsonObject.getString("success").equals("0"))
						{
							// looping through all reminders
							
							jsonArray = jsonObject.getJSONArray(TAG_REMINDERS);
							
							for (int i = 0; i < jsonArray.length(); i++) 
							{
								JSONObject c = jsonArray.getJSONObject(i);
								leadId =  c.getString(TAG_LEADID);
								remindDate = c.getString(TAG_REMINDDATE);
								reminderId = c.getString(TAG_REMINDERID);
								
								Calendar cal1 = Calendar.getInstance();
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// The time is formatted and parsed back to drop milliseconds, so
								// both dates share one-second precision. For a reminder at
								// 10:30:00 with the clock at 10:00:00, setAlarm is 1,800,000 ms.
								String curDate = sdf1.format(cal1.getTime());
								
								Date currentTime = sdf1.parse(curDate);
								Date reminder_date = sdf1.parse(remindDate);
								
								long setAlarm = reminder_date.getTime() - currentTime.getTime();
								
								// Reminders at or before the current second are skipped and not
								// recorded.
								if(reminder_date.after(currentTime))
								{								
									Intent intent = new Intent(SplashActivity.this, MyBroadcastReceiver.class);
									intent.putExtra("IDNum", reminderId);
									intent.putExtra("leadId", leadId);
								    
									// The lead id is parsed as the request code, so a non-numeric
									// id throws and the outer catch stops the loop. Intent
									// matching ignores extras, so reminders sharing a lead id
									// resolve to one PendingIntent and AlarmManager keeps only the
									// last time set for it.
									PendingIntent pendingIntent = PendingIntent.getBroadcast(SplashActivity.this, Integer.parseInt(leadId), intent, 0);
									
									AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE); 
									
									// RTC_WAKEUP with now plus the computed offset, so the device
									// wakes at the reminder time.
									alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + setAlarm, pendingIntent);
									
									// Each scheduled reminder appends its lead id, and the time
									// list below gets the matching entry in the same position.
									// Later runs keep appending, so an id scheduled twice appears
									// twice.
									String alarm_id = appPrefs.getAlarmIds();
									if(alarm_id.toString().trim().length()>0)
									{
										alarm_id = alarm_id + "," + leadId;
										appPrefs.setAlarmIds(alarm_id);
									}
									else
									{
										appPrefs.setAlarmIds(String.valueOf(leadId));
									}
										
									String alarm_time = appPrefs.getAlarmTime();
									if(alarm_time.toString().trim().length()>0)
									{
										alarm_time = alarm_time + "," + String.valueOf(System.currentTimeMillis() + setAlarm);
										appPrefs.setAlarmTime(alarm_time);
									}
									else
									{
										appPrefs.setAlarmTime(String.valueOf(System.currentTimeMillis() + setAlarm));
									}
									
								}
								
							}
			            }	
					}
					else
					{
						Toast.makeText(SplashActivity.this, "Slow Internet Connection ", Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	private void cancelAlarm()
	{
		try 
		{
			// Used only to look up existing broadcasts. It names the same receiver as the
			// scheduled alarms, which is all Intent matching needs since extras are ignored.
			Intent i = new Intent(this, MyBroadcastReceiver.class);
			String lead_id = appPrefs.getAlarmIds();
			String[] lead_id_list = null;
			if (lead_id.toString().trim().length() > 0)
			{
				// A list without a comma becomes a one-element array; "12,7" splits into two ids.
				int size = 1;
				if (lead_id.contains(",")) 
				{
					lead_id_list = lead_id.split(",");
					size = lead_id_list.length;
				}
				else
				{
					lead_id_list = new String[] { lead_id };
				}
				for (int j = 0; j < size; j++)
				{
					// FLAG_NO_CREATE returns null when no PendingIntent exists for this request
					// code, so only ids with a live broadcast are cancelled.
					boolean isRefreshTimerActive = (PendingIntent
							.getBroadcast(this, Integer
									.parseInt(lead_id_list[j]), i,
									PendingIntent.FLAG_NO_CREATE) != null);
					if (isRefreshTimerActive) 
					{
						try
						{
							Intent intent = new Intent(this, MyBroadcastReceiver.class);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(lead_id_list[j]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							// The PendingIntent and its alarm are both cancelled so the receiver
							// no longer fires for this lead.
							pendingIntent.cancel();
							alarmManager.cancel(pendingIntent);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
			
			// Both lists are emptied even when some ids failed to parse or cancel.
			appPrefs.setAlarmIds("");
			appPrefs.setAlarmTime("");
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Get the latest app version
	private class getLatestAppVersion extends AsyncTask<String, String, String>
	{
		String latest_app_version = "";	
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();			
		}

		@Override
		protected String doInBackground(String... args)
		{
			try
			{
				String packagename = getApplicationContext().getPackageName();
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("packagename", packagename));
				params1.add(new BasicNameValuePair("phonetype", "android"));
				JSONParser jParser = new JSONParser();
	    		// Package name and platform are sent, and the raw response string is stored as the
	    		// latest version without parsing.
	    		latest_app_version = jParser.makeHttpRequestString(getResources().getString(R.string.version_upgrade_url), "GET", params1);
	    		
	    		// Store the latest version
	    		appPrefs.setLatestAppVersion(latest_app_version);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return latest_app_version;
		}

		protected void onPostExecute(String latest_app_version)
		{
			// Clearing the field lets a later versionUpgrade call start a fresh version task.
			objgetLatestAppVersion = null;
		}
	}
}
