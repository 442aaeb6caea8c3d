/*
 * Lets the user pick a date range and whether to include unscheduled leads, downloads the lead
 * locations in that range, and opens the map screen when any arrive. setViews fills the date
 * buttons with today and one month ahead. Go checks the range, turns the button dates into
 * yyyy-MM-dd in startdate and enddate, clears the static LatLngList and runs GetLATLNGListforMap,
 * which fills the list in the background and then starts LeadsOnMap. Separately, each onStart
 * posts the user's status and position through ChekLoginStatus, which may clear the stored login,
 * cancel alarms and send the user to login or subscription.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadsOnMapFilter extends Activity {

	private AppPreferences appPrefs;
	private Button btn_mapstartdt, btn_mapenddt, btn_map_go;
	/**
	 * Non-null while a fetch is running, so further Go taps are ignored until the task's
	 * onPostExecute sets it back to null.
	 */
	private GetLATLNGListforMap objGetLATLNGList = null;
	/**
	 * Static, so it outlives this activity instance. It is recreated in setViews, cleared before
	 * each Go and filled by GetLATLNGListforMap.
	 */
	public static ArrayList<HashMap<String, String>> LatLngList;
	/**
	 * Hold the yyyy-MM-dd form sent to the server, not the dd/MM/yyyy form shown on the buttons.
	 */
	private String startdate="", enddate="";
	private CheckBox isUncheduledChecked;
	/**
	 * Shared by the fetch task, which creates and shows it, and ChekLoginStatus, which dismisses
	 * it before leaving this screen.
	 */
	ProgressDialog pDialog;
	private SimpleDateFormat format;
	private DatePickerDialog datePicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leads_on_map_filter);

		setViews();	
	}

	private void setViews(){
		try {
			
			appPrefs = new AppPreferences(this);
			((Button) findViewById(R.id.btn_header_title)).setText("Leads On Map");
			LatLngList = new ArrayList<HashMap<String,String>>();
			isUncheduledChecked = (CheckBox) findViewById(R.id.cb_map_unscheduledlead);
			
			// One pattern both formats the button text and parses it back in the Go handler, so
			// the two must stay in step.
			format = new SimpleDateFormat("dd/MM/yyyy");
			
			btn_mapstartdt = (Button) findViewById(R.id.btn_map_startdt);
			Date curr_date = new Date();
			final Calendar cal = Calendar.getInstance();
			cal.setTime(curr_date);
			curr_date = cal.getTime();
			String current_date = format.format(curr_date);	// current date
			btn_mapstartdt.setText(current_date);
			btn_mapstartdt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showDatePickerDialog(((Button) v), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			btn_mapenddt = (Button) findViewById(R.id.btn_map_enddt);
            // Moves to the same day of the next month; Calendar clamps the day to that month's
            // last day when the next month is shorter.
            cal.add(Calendar.MONTH, 1);
            curr_date = cal.getTime();
        	String current_date_1month = format.format(curr_date);	// 1 month ahead date
			btn_mapenddt.setText(current_date_1month);
			btn_mapenddt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showDatePickerDialog(((Button) v), false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			btn_map_go = (Button) findViewById(R.id.btn_map_go);
			btn_map_go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Dates are re-read from the button text here, so this replaces whatever
						// onDateSet stored in startdate and enddate.
						startdate = btn_mapstartdt.getText().toString();
						enddate = btn_mapenddt.getText().toString();
						Date dt_start = format.parse(startdate);
						Date dt_end = format.parse(enddate);
						// Whole days by integer division: buttons 40 days apart give 40, the same
						// date gives 0 and is accepted, and an end before the start gives a
						// negative count and the "Invalid" toast.
						long days = ((dt_end.getTime() - dt_start.getTime()) / 1000 /60 /60 /24);
						if (days >= 0 && days <= 365) {
							
							if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {
								// A fetch already in flight makes this tap do nothing, with no
								// message.
								if (objGetLATLNGList==null) {
									// Splitting "dd/MM/yyyy" on "/" gives [dd, MM, yyyy], so
									// indexes 2, 1, 0 build "yyyy-MM-dd".
									String stdat[] = startdate.split("/"); 
									startdate = stdat[2] + "-" + stdat[1] + "-" + stdat[0];
									String endat[] = enddate.split("/"); 
									enddate = endat[2] + "-" + endat[1] + "-" + endat[0];
									// The static list survives earlier fetches, so it is emptied
									// before the task adds new rows.
									LatLngList.clear();
									objGetLATLNGList = new GetLATLNGListforMap();
									objGetLATLNGList.execute();
	            				}
							} else {
								CommonFunctions.toastShort(getApplicationContext(), getString(R.string.nointernet));
							}
						
						} else if (days > 365) {
								CommonFunctions.toastShort(getApplicationContext(), "Remind duration must not be greater than 1 year");
						} else {
								CommonFunctions.toastShort(getApplicationContext(), "Invalid Reminder End Date");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Always opens at today's date, whatever the button shows. On a pick it writes the display
     * form to the button and the server form to startdate or enddate, chosen by is_start_date.
     */
    protected void showDatePickerDialog(final Button v, final boolean is_start_date) {
		final Calendar mcurrentTime = Calendar.getInstance();
		int currentYear = mcurrentTime.get(Calendar.YEAR);
		int currentMonth = mcurrentTime.get(Calendar.MONTH);
		int currentDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		
		datePicker=new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int selected_year,
							int selected_month, int selected_day) {
						try {
							String day = String.valueOf(selected_day);
							// DatePicker months are zero-based, so +1 gives the calendar month;
							// padding then makes day 5 of month index 2 read "05/03/...".
							String month = String.valueOf(selected_month + 1);
							if (day.length() == 1) day = "0" + day;
							if (month.length() == 1) month = "0" + month;
							String selecteddate = day + "/" + month + "/" + selected_year;
							// to save in server
							if (is_start_date)
								startdate = selected_year + "-" + month + "-" + day;
							else
								enddate = selected_year + "-" + month + "-" + day;
							
							v.setText(selecteddate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, currentYear, currentMonth, currentDay);
		datePicker.setTitle("Select Lead Date");
		datePicker.show();
	}

    @Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so the status check repeats on every
		// return to it.
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			CommonFunctions.getGPS(getContext());
			// checking whether subscription expire or not
			new ChekLoginStatus().execute();
		 }
	}
	
    /**
     * Posts the user id and last known position, then reads the account state. On a parse failure
     * or missing key, isAccDeleted stays false and showPurchase stays "", so onPostExecute changes
     * nothing.
     */
    public class ChekLoginStatus extends AsyncTask<Void, Void, Void>{
		
		String jsonstr;
		JSONObject jsonObject;
		String showPurchase="", purchaseExpired="";
		AppPreferences appPreferences;
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;
		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				appPreferences = new AppPreferences(getApplicationContext());
				String checkloginstatusUrl = getString(R.string.connectionString) + getString(R.string.checkUserStatus);
	  			
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPreferences.getUserId()));
				// A position of exactly 0,0 is taken as no fix: coordinates are left out and
				// isActive is "0".
				if (CommonFunctions.start_lat==0 && CommonFunctions.start_lng==0) {
					params.add(new BasicNameValuePair("isActive", "0"));
				} else {
					params.add(new BasicNameValuePair("latitude", String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}
				
				JSONParser jParser = new JSONParser();
				jsonstr = jParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject!=null) {
					// getString throws when the key is absent, which the outer catch absorbs,
					// leaving the remaining fields at their defaults.
					String isdeleted = jsonObject.getString("isAccountDeleted");
					if (isdeleted.equalsIgnoreCase("yes")) {
						isAccDeleted = true;
					} else {
						String isSubscribed = jsonObject.getString("issubscribed");
						if (isSubscribed.equalsIgnoreCase("true")) {
							// expire date of subscription
							appPreferences.setIsSubscribed(true);
							appPreferences.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));
						}
						showPurchase = jsonObject.getString("showPurchase");
						purchaseExpired = jsonObject.getString("PurchaseExpired");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A deleted account wipes the stored ids and subscription, cancels reminders while
				// appPrefs still holds their ids, then replaces this screen with login.
				if (isAccDeleted) {
					appPreferences = new AppPreferences(getApplicationContext());
					appPreferences.setUserId(null);
					appPreferences.setAdminId(null);
					appPreferences.setIsSubscribed(false);
					appPreferences.setExpiryDateOfSubscription(null);
					// distroying all activities before login
					CommonFunctions.distroyDashboardActivity();
					cancelAlarm();
					if (pDialog !=null) {	pDialog.dismiss();	}
					finish();
					Intent intent = new Intent(getContext(), LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// Only the exact value "Yes" leads to the subscription screen; any other value
					// keeps the user here.
					if (showPurchase.equals("Yes")) {
						if (pDialog !=null) {	pDialog.dismiss();	}
						// distroying all activities before subscription
						CommonFunctions.distroyDashboardActivity();
						finish();
						Intent i = new Intent(getContext(), Subscription.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// "No" means the purchase has not expired but the trial has, which the
						// subscription screen receives as istrialover.
						if (purchaseExpired.equals("No")) {
							appPrefs.setIsSubscribedExpired(false);
							i.putExtra("istrialover", true);
						} else {
							appPrefs.setIsSubscribedExpired(true);
						}
						startActivity(i);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    private Context getContext() {
		return this;
	}
    
    /**
     * Stored alarm ids are a comma-separated list, each used as the request code of a broadcast to
     * MyBroadcastReceiver. "12,40" gives two ids and "7" gives one. Each id with a live
     * PendingIntent is cancelled both as an intent and in AlarmManager, and the stored ids and
     * time are then emptied.
     */
    private void cancelAlarm() {
		try {
			// to cancel the timer
			Intent i = new Intent(getContext(), MyBroadcastReceiver.class);
			boolean isActive;
			String lead_id = appPrefs.getAlarmIds();
			String[] lead_id_list = null;
			// An empty list skips the loop but still reaches the clearing of the stored ids and
			// time.
			if (lead_id.toString().trim().length()>0) {
				int size = 1;
				if (lead_id.contains(",")) {
					lead_id_list = lead_id.split(",");
					size = lead_id_list.length;
				} else {
					lead_id_list = new String[] { lead_id };
				}
				for (int j = 0; j < size; j++) {
					// FLAG_NO_CREATE returns null instead of creating an intent, so this only
					// tests for an existing alarm. A non-numeric id throws here to the outer
					// catch, skipping the clearing below.
					isActive = PendingIntent.getBroadcast(
							getContext(), Integer.parseInt(lead_id_list[j]), i,
							PendingIntent.FLAG_NO_CREATE) != null;
					if (isActive) {
						try {
							Intent intent = new Intent(getContext(), MyBroadcastReceiver.class);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							/* Get the AlarmManager service */
							AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(ALARM_SERVICE);
							pendingIntent.cancel();
							alarmManager.cancel(pendingIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			appPrefs.setAlarmIds("");
			appPrefs.setAlarmTime("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Public, void and taking a View: the signature a layout's onClick attribute requires.
     */
    public void backbtnclick(View v){
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Sends the range and unscheduled flag, copies each returned lead into LatLngList, and on
	 * completion either opens the map or shows the server message.
	 */
	private class GetLATLNGListforMap extends AsyncTask<String, String, String> {
		String msg = "";
		String response = "";
		
		 @Override
		 protected void onPreExecute() {
		    super.onPreExecute();
			// Not cancelable, so the user waits for the request to finish.
			pDialog = new ProgressDialog(LeadsOnMapFilter.this);
		    pDialog.setMessage("Sending request...");
		    pDialog.setIndeterminate(false);
		    pDialog.setCancelable(false);
		    pDialog.show();
		 }

		protected String doInBackground(String... args) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("AdminId", appPrefs.getAdminId()));
				params.add(new BasicNameValuePair("UserId", appPrefs.getUserId()));
				params.add(new BasicNameValuePair("FrmDate", startdate));
				params.add(new BasicNameValuePair("ToDate", enddate));
				if (isUncheduledChecked.isChecked())
					params.add(new BasicNameValuePair("isUnscheduled", "Yes"));
				else
					params.add(new BasicNameValuePair("isUnscheduled", "No"));
				
				String URL = getResources().getString(R.string.connectionString)+ getString(R.string.leads_on_map);

				JSONParser jsonParser = new JSONParser();
	            JSONObject json = jsonParser.makeHttpRequest(URL, "POST", params);
	            if (json!=null) {
	            	try {
			   				// A success value other than "1" or "0" leaves response empty, and
			   				// onPostExecute then toasts the still-empty msg.
			   				if (json.getString("success").equals("1")) {
								response = "1";
			   					
								JSONArray jArray = json.getJSONArray("tblleads");
								
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jObj = jArray.getJSONObject(i);
									// One map per lead, keyed by the field names the server
									// returns.
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", jObj.getString("id"));
									map.put("name", jObj.getString("name"));
									map.put("address", jObj.getString("address"));
									map.put("latitude", jObj.getString("latitude"));
									map.put("longitude", jObj.getString("longitude"));
									map.put("comment", jObj.getString("comment"));
									
									LatLngList.add(map);
								}
			   				} else if (json.getString("success").equals("0")) { 
								response = "0";
								msg = json.getString("message");
			   				}
	            			} catch (JSONException jee) { jee.printStackTrace();}
                } 
			} catch (Exception e) { e.printStackTrace(); }
			return null;
		}
		
		protected void onPostExecute(String result) {
			if (pDialog !=null) {	pDialog.dismiss();	}
			// Success with no leads neither opens the map nor shows a message.
			if (response.equals("1")) {
				if (LatLngList!=null && LatLngList.size()>0) {
					Intent i = new Intent(LeadsOnMapFilter.this, LeadsOnMap.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} else {
				CommonFunctions.toastShort(getApplicationContext(), msg);
			}
			
			// Cleared on every outcome so the next Go can start a new fetch.
			objGetLATLNGList = null;
		}
	}
}
