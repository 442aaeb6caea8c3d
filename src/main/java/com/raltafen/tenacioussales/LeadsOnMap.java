/*
 * Shows the leads held in LeadsOnMapFilter.LatLngList as map markers and opens UpdateLeads for the
 * lead whose info window is tapped, matching marker and lead by their shared index. Each time the
 * screen starts with a network connection, it refreshes the GPS position and posts it with the
 * stored user id to the server, whose reply decides what happens next. A deleted account clears
 * the stored login and subscription values, cancels the scheduled lead alarms and returns to
 * LoginUser. A reply asking for purchase closes this screen and the dashboard and opens
 * Subscription.
 */
package com.raltafen.tenacioussales;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LeadsOnMap extends FragmentActivity{

	GoogleMap mGoogleMap;
	/**
	 * Filled in drawMarker at the same index as the lead in LatLngList, so the click handler can
	 * turn a marker back into a lead id by position.
	 */
	Marker markerList[];
	ArrayList<Double> lat = new ArrayList<Double>();
	ArrayList<Double> lag = new ArrayList<Double>();
	LatLng myposition;
	AppPreferences appPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.leads_on_map);
		
		appPreferences = new AppPreferences(getApplicationContext());
		
		// check for google play services is available or not
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		
		Button btnTitle  = (Button) findViewById(R.id.btn_header_title);
		btnTitle.setText("Leads On Map");
		
		// When Play services are missing or outdated, only the error dialog is shown with request
		// code 10, and no map, markers or click listener are set up.
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;				
			try {				
			    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			    dialog.show();			    
			} catch (Exception e) {
			    e.printStackTrace();			    
			}
			
		} else {
			try {
			    // Getting reference to the SupportMapFragment
			    SupportMapFragment fm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.leadsmap);
    	
			    // Getting reference to GoogleMap object
			    mGoogleMap = fm.getMap();
			    
			    String lastLat="", lastLng="";
			    
			    // The array is sized to the list before the loop, so drawMarker can store each
			    // marker at its lead's index.
			    markerList = new Marker[LeadsOnMapFilter.LatLngList.size()];
            	
        		// If the list is empty, lastLat and lastLng stay empty and the parseDouble for the
        		// camera throws. The catch below logs it, so the camera does not move and no click
        		// listener is set.
        		for(int k = 0; k< LeadsOnMapFilter.LatLngList.size(); k++){
        			lastLat = LeadsOnMapFilter.LatLngList.get(k).get("latitude");
        			lastLng = LeadsOnMapFilter.LatLngList.get(k).get("longitude");
            		
        			String name = LeadsOnMapFilter.LatLngList.get(k).get("name");
        			String address = LeadsOnMapFilter.LatLngList.get(k).get("address");
        			
            		// Coordinates arrive as strings; a non-numeric one throws here and ends the
            		// loop, so leads after it get no marker.
            		LatLng position = new LatLng(Double.parseDouble(lastLat), Double.parseDouble(lastLng));
            		drawMarker(position, address, name, k);
            	}
        		
        		// The camera centres on the last lead, since lastLat and lastLng keep the values
        		// from the final loop pass.
        		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lastLat), Double.parseDouble(lastLng))));
            	
        		// on infowindow click event
			    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						
						@Override
						public void onInfoWindowClick(Marker arg0) {
							try{
								// Linear search over the markers; the index found is the lead's
								// index in LatLngList, whose id is passed to UpdateLeads.
								for(int i=0;i<markerList.length; i++){
									if(markerList[i].equals(arg0)){
										// on google map info window title click
										Intent intent = new Intent(LeadsOnMap.this, UpdateLeads.class);
										intent.putExtra("ListItemId",LeadsOnMapFilter.LatLngList.get(i).get("id"));
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										return;
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
				});
			    
			    
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, including a return from UpdateLeads, and does nothing at all when
		// offline.
		if(CommonFunctions.isConnectedToInternet(getContext())){						
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
		}
	}
	
	// cancel scheduled lead alarms
	private void cancelAlarm() {
		try{
			Intent intent = null;
			intent = new Intent(getContext(), MyBroadcastReceiver.class);							
			String[] ids = null;
			// Alarm ids are stored as one comma-separated string, e.g. "12,15" gives the ids 12
			// and 15, each used as a PendingIntent request code. A single id without a comma
			// becomes a one-element array.
			String id = appPreferences.getAlarmIds();
        	if(id.toString().trim().length()>0) {
        		if(id.contains(",")) {
        			ids = id.split(",");
        		} else {
        			ids = new String[1];
        			ids[0] = id;
        		}
        		for(String ide : ids) {
        			// FLAG_NO_CREATE returns null rather than creating an intent, so this only
        			// tests whether an alarm with this request code is still registered.
        			boolean alarmUp = (PendingIntent.getBroadcast(getContext(), 
        					Integer.parseInt(ide), 
			        			intent, 
			        			PendingIntent.FLAG_NO_CREATE) != null);
        			if(alarmUp)  {
        				try
        				{
        					Intent myIntent = new Intent(getContext(),  MyBroadcastReceiver.class);        			
        				    // The same receiver class and request code match the existing
        				    // PendingIntent, which is then cancelled both itself and in
        				    // AlarmManager.
        				    PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(ide), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);        				
        				    AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        				    pendingIntent.cancel();
        					alarmManager.cancel(pendingIntent);
        				}
        				catch (Exception e)
        				{
        					e.printStackTrace();
        				}
        			}
        			
        		}
        	}
        	// The stored ids and time are cleared whether or not any alarm was found or cancelled.
        	appPreferences.setAlarmIds("");
        	appPreferences.setAlarmTime("");			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/*** getContext - Method to Return Context- ***/
	private Context getContext() {
		return this;
	}
	
	/*** Method to mark the markers on the map - ***/
	/**
	 ** @param point - Latitude and Longitude of location to be marked
	 ** @param title - Address of the location to be marked
	 ** @param snippet - Name shown below the title
	 ** @param i - Index of the marker in markerList
	 **/
	private void drawMarker(LatLng point, String title, String snippet, int i){
		try{
		// Creating an instance of MarkerOptions
		MarkerOptions markerOptions = new MarkerOptions();
		
		// Setting latitude and longitude for the marker
		markerOptions.position(point);
		
		markerOptions.title(title);
		markerOptions.snippet(snippet);
		
		markerList[i] = mGoogleMap.addMarker(markerOptions);	
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}		
	
	/*** backbtnclick - Method that close activity if you click on this button- ***/
	public void backbtnclick(View v) {
		try{
		finish();
		} catch(Exception e){
			e.printStackTrace();
		}
	}			
	
		
	/*
	 * user chekckLoginStatus asynctask to chek user isaccount deleted or not on server side
	 */
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {		
	
		JSONObject jsonObject ;
		String jsonstr;
		AppPreferences appPreferences;
		String showPurchase = "", purchaseExpired="";
		private alertDialog alert = new alertDialog();
		
		boolean isAccDeleted=false;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				appPreferences = new AppPreferences(getApplicationContext());
				
				// create connection string
				String checkloginstatusUrl = getString(R.string.connectionString)+getString(R.string.checkUserStatus);
				
				// fill parameter list
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPreferences.getUserId()));	
				// A position of exactly 0,0 is taken to mean no fix yet, so only isActive 0 is
				// sent and no coordinates.
				if(CommonFunctions.start_lat == 0 && CommonFunctions.start_lng == 0){
					params.add(new BasicNameValuePair("isActive", "0"));				
				} else {
					params.add(new BasicNameValuePair("latitude", String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}	
				
				JSONParser jParser = new JSONParser();
				
				// make request to server
				jsonstr = jParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);
					
				// If parsing or a key lookup fails, the exception is logged and onPostExecute sees
				// only the flags set before it. With the defaults, isAccDeleted false and
				// showPurchase empty, neither branch runs.
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					// check  user membership
					if(jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes")){
						isAccDeleted=true;
					}
					else{
						// Subscription values are only written when the server says subscribed;
						// any other reply leaves earlier stored values in place.
						if(jsonObject.getString("issubscribed").equalsIgnoreCase("true")){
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
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			try{
			// Runs on the UI thread after doInBackground; a deleted account takes precedence over
			// the purchase check.
			if(isAccDeleted){
				// on account delete reset appPreferences
				appPreferences = new AppPreferences(getApplicationContext());
				appPreferences.setUserId(null);
				appPreferences.setAdminId(null);
				appPreferences.setIsSubscribed(false);
				appPreferences.setExpiryDateOfSubscription(null);
				
				// cancel alarm, finish current activity
				cancelAlarm();
				CommonFunctions.distroyDashboardActivity();
				finish();
				
				Intent getBack = new Intent(getContext(),LoginUser.class);
				getBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(getBack);
			} else if(showPurchase.equals("Yes")){
				
				// go to subscription screen
				CommonFunctions.distroyDashboardActivity();
				finish();
				Intent getBack = new Intent(getContext(),Subscription.class);
				getBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// checking is trial over or not
				if(purchaseExpired.equals("No")){
					appPreferences.setIsSubscribedExpired(false);
					getBack.putExtra("istrialover", true);
				} else {
					appPreferences.setIsSubscribedExpired(true);
				}
				
				startActivity(getBack);
			}			
			}catch(Exception e){
				e.printStackTrace();
			}   	
		}
	}	
}
