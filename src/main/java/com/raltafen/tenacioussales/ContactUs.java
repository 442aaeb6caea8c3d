/*
 * Shows the contact page in a WebView and checks the user's account state with the server each
 * time the activity starts. onCreate loads the page only when online, keeps a progress dialog up
 * until the page reports 100 and turns JavaScript alerts into toasts. onStart asks CommonFunctions
 * for a location fix and runs ChekLoginStatus, which posts the user id and coordinates. Depending
 * on the reply, the user is either logged out, with preferences and scheduled alarms cleared
 * before the login screen opens, or sent to the subscription screen.
 */
package com.raltafen.tenacioussales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactUs extends Activity 
{
	private WebView  mWebView ;
	private ProgressDialog pDialog;
	AppPreferences appPreferences;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		appPreferences = new AppPreferences(getApplicationContext());		
			 
		Button header = (Button) findViewById(R.id.btn_header_title);
		header.setText("Contact US");

		
		mWebView = (WebView) findViewById(R.id.webView1);

		 // This client loads every URL inside the view; it is set below and then replaced by the
		 // later setWebViewClient call, so the later client decides navigation.
		 WebViewClient yourWebClient = new WebViewClient() {
		        // override shouldOverrideUrlLoading for controlling redirects
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return true;
		        }

		    }; 
		 if(CommonFunctions.isConnectedToInternet(getContext()))
		 {
		 mWebView.getSettings().setJavaScriptEnabled(true);
		 mWebView.getSettings().setSupportZoom(true);
		 mWebView.getSettings().setBuiltInZoomControls(true);
		 mWebView.setWebViewClient(yourWebClient);
		 // The cache is cleared before loading so the page is fetched fresh.
		 mWebView.clearCache(true);
         mWebView.loadUrl(getString(R.string.contactus));
 		 pDialog = new ProgressDialog(getContext());
 		 pDialog.setMessage("Please wait...");
 		 pDialog.setIndeterminate(true);
 		 // Back can dismiss it, but a touch outside cannot.
 		 pDialog.setCancelable(true);
 		 pDialog.setCanceledOnTouchOutside(false);
 		 pDialog.show();		
 		 mWebView.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int progress) {

	            	// Progress arrives as 0–100, so 45 becomes 4500. The dialog closes when 100 is
	            	// reported, or when the screen is destroyed.
	            	pDialog.setProgress(progress * 100);
	               if(progress == 100) 
	            	   pDialog.dismiss();
	            }
	            
	            @Override
        		public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
	            {
        			CommonFunctions.toastLong(getContext(), message);
        		    // confirm() completes the JavaScript alert so the page carries on; returning
        		    // true suppresses the WebView's own alert dialog.
        		    result.confirm();
        		    return true;
        		}
	        });

         mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) 
	            {
	                boolean result = false;
	                if (url != null && url.startsWith("http://")) 
	                {
	                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                    result = true;
	                }
	                return result;
	            }
	        });
		 }
		 else
		 {
			 // When offline nothing is loaded and no dialog is created, so pDialog stays null;
			 // onDestroy checks for that.
			 CommonFunctions.toastLong(getContext(), "No Internet Connection");
		 }
		
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Runs on every start, not only on creation, and only while online.
		if(CommonFunctions.isConnectedToInternet(getContext()))
		{
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
		}
	}
	
	/**
	 * Cancels each alarm whose request code is listed in the saved comma-separated ids, then
	 * clears the saved ids and time. "12,40" splits into two codes and "12" becomes one, while an
	 * empty string skips the loop but still clears both preferences.
	 */
	private void cancelAlarm()
	{
		 try 
		 {
			 Intent i = new Intent(getContext(),MyBroadcastReceiver.class);  
			 String lead_id=appPreferences.getAlarmIds();
			 int len=1;
			 String[] lead_id_list=null;
			 if(lead_id.toString().trim().length()>0)
			 {
				if(lead_id.contains(","))
				{
					lead_id_list=lead_id.split(",");
					len=lead_id_list.length;
				}
				else
				{
					lead_id_list=new String[] { lead_id.trim() };
				}
				// A non-numeric id makes parseInt throw outside the inner try; the outer catch
				// then takes over and the preference reset is skipped.
				for(int j=0;j<len;++j)
				{
					// With FLAG_NO_CREATE the call returns null when no matching broadcast exists,
					// so this tests whether an alarm with that request code is pending without
					// creating one.
					boolean isRefreshTimerActive = PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), i, PendingIntent.FLAG_NO_CREATE) != null;
					if(isRefreshTimerActive)
					{
						try 
						{
							Intent intent = new Intent(getContext(), MyBroadcastReceiver.class);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(),  Integer.parseInt(lead_id_list[j]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
							// Both the PendingIntent and its AlarmManager entry are cancelled.
							pendingIntent.cancel();
							alarmManager.cancel(pendingIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			appPreferences.setAlarmIds("");
		    appPreferences.setAlarmTime("");
		 } catch (Exception e) {
			e.printStackTrace();
		 }  
	}
			
	private Context getContext()
	{
		// Returns the activity itself for use inside the anonymous and inner classes.
		return this;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	// Back closes this screen directly.
	        	finish();
	            return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() 
	{
		mWebView.clearCache(true);
		// pDialog is null when the page was never loaded because the device was offline.
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	public void backbtnclick(View v)
	{
		try{
			finish();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Check Login Status and other Status
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The task's own preferences instance, created in doInBackground and reused in
		 * onPostExecute.
		 */
		AppPreferences appPreferences;
		/**
		 * showPurchase and purchaseExpired start empty, so a failed request or a missing key leads
		 * to no redirect in onPostExecute.
		 */
		String jsonstr,showPurchase="",purchaseExpired="";
		JSONObject jsonObject;
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted=false;
		
		@Override
		protected Void doInBackground(Void... args)
		{
			try 
			{
				appPreferences = new AppPreferences(getApplicationContext());
				String checkloginstatusUrl =  getString(R.string.connectionString)+getString(R.string.checkUserStatus);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId",appPreferences.getUserId()));
				// Both coordinates at exactly 0.0 count as having no fix: only isActive "0" is
				// sent, without latitude or longitude.
				if(CommonFunctions.start_lat==0.0 && CommonFunctions.start_lng==0.0)
				{
					params.add(new BasicNameValuePair("isActive",  "0"));
				}
				else
				{
					params.add(new BasicNameValuePair("latitude",  String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude",  String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive",  "1"));
				}
				
				JSONParser jsonParser = new JSONParser();
				jsonstr= jsonParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);
				// A reply that is not JSON throws here and is caught below, leaving isAccDeleted
				// false and both flags empty.
				jsonObject = new JSONObject(jsonstr);
				if(jsonObject!=null)
				{
					// isAccountDeleted matches "yes" in any case; subscription values are read
					// only for accounts that are not deleted.
					if(jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes"))
					{
						isAccDeleted=true;
					}
					else
					{
						if(jsonObject.getString("issubscribed").equalsIgnoreCase("true"))
						{
							appPreferences.setIsSubscribed(true);
							appPreferences.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));
						}
						showPurchase=jsonObject.getString("showPurchase");
						purchaseExpired=jsonObject.getString("PurchaseExpired");
					}
				}
				
			} catch (Exception e) 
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
				// For a deleted account, the ids and subscription data are cleared and the alarms
				// cancelled before the dashboard and this screen close and the login screen opens.
				if(isAccDeleted == true)
				{
					appPreferences = new AppPreferences(getApplicationContext());
					appPreferences.setUserId(null);
					appPreferences.setAdminId(null);
					appPreferences.setIsSubscribed(false);
					appPreferences.setExpiryDateOfSubscription(null);
		           	cancelAlarm();
					CommonFunctions.distroyDashboardActivity();
					finish();
					Intent intent=new Intent(getContext(),LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else
				{
					// showPurchase must be exactly "Yes". purchaseExpired "Yes" marks the
					// subscription expired, while "No" clears that mark and adds istrialover true;
					// any other value leaves the stored flag unchanged.
					if(showPurchase.equals("Yes"))
					{
						CommonFunctions.distroyDashboardActivity();
						finish();
						Intent i = new Intent(getContext(), Subscription.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if(purchaseExpired.equals("Yes"))
						{
							appPreferences.setIsSubscribedExpired(true);
						}
						else if(purchaseExpired.equals("No"))
						{
							appPreferences.setIsSubscribedExpired(false);
							i.putExtra("istrialover", true);
						}	
						startActivity(i);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
}
