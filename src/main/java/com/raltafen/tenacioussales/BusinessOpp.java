/*
 * Shows a remote business-opportunity page in a WebView with JavaScript and zoom, and repeats the
 * account status check each time the screen becomes visible. When online, onCreate loads the URL
 * from a string resource and shows a progress dialog that the chrome client dismisses at full
 * progress. Page alerts become long toasts, and plain-http links go to an outside viewer. Offline,
 * onCreate only shows a toast. ChekLoginStatus and cancelAlarm either sign the user out and open
 * the login screen or open the subscription screen.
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

public class BusinessOpp extends Activity {
	private WebView mWebView;
	private ProgressDialog pDialog;
	
AppPreferences appPreferences;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.contactus);
	    appPreferences = new AppPreferences(getApplicationContext());
	    Button logintitle = (Button) findViewById(R.id.btn_header_title);
		logintitle.setText("Business Opportunity");
	    mWebView = (WebView) findViewById(R.id.webView1);

		WebViewClient yourWebClient = new WebViewClient() {
			 // Override page so it's load on my view only
			
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView  view, String  url) {
	            view.loadUrl(url);
	            return true;
	            
	        }
		};
		
		if(CommonFunctions.isConnectedToInternet(getContext())){
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setWebViewClient(yourWebClient);
		    // Clearing the cache before loading makes the page come from the network each time the
		    // screen is created.
		    mWebView.clearCache(true);
		    mWebView.loadUrl(getString(R.string.business_opp));
		    
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			// Closes with the back key but not on outside taps; otherwise it is dismissed when
			// progress reaches 100 or the screen is destroyed.
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		  
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
						pDialog.setProgress(progress * 100);
					// The dialog is dismissed only when progress reports 100. A load that stops
					// short leaves it open until the back key or onDestroy closes it.
					if(progress == 100) {
						pDialog.dismiss();
					}
				}
				@Override
				 public boolean onJsAlert(WebView view, String url, String message, final JsResult  result) {
					 	CommonFunctions.toastLong(getContext(), message);
				        result.confirm();
				        return true;
				    }
			});
			
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            if (url != null && url.startsWith("http://")) {
		                view.getContext().startActivity(
		                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		                return true;
		            } else {
		                return false;
		            }
				}  
			});  
	    }else{
	    	// Offline, no client, dialog or page is set up, so pDialog stays null.
	    	CommonFunctions.toastLong(getContext(), "No Internet Connection");
	    }
	}
		
	@Override
	protected void onStart()
	{
		super.onStart();
		if(CommonFunctions.isConnectedToInternet(getContext())){
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
		}
	}
	
	/**
	 * The fields pass the parsed answer from the background step to onPostExecute. They keep their
	 * defaults ("" and false) if the request fails or any expected key is missing.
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
				// Coordinates of exactly 0.0 on both axes count as no fix, so only isActive "0" is
				// sent.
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
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null) {
					if(jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes")){
						isAccDeleted = true;
					}else{
						// Only a true flag is written; any other value leaves the stored
						// subscription state unchanged.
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
				// A deleted account takes priority. Ids set to null are removed, so getUserId and
				// getAdminId then return "", and alarms are cancelled before the login screen
				// opens.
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
					ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ii);
				}else if(showPurchase.equals("Yes")){
					CommonFunctions.distroyDashboardActivity();
					finish();
					Intent i = new Intent(getContext(), Subscription.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
	 * Reads the comma-separated request codes, for example "40,41", and cancels each matching
	 * MyBroadcastReceiver alarm that still exists. It then empties the stored ids and the alarm
	 * time.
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
		        if (remainder.contains(","))
		        {
		        	leadid_list = remainder.split(",");
		        	splitLength = leadid_list.length;
		        }
		        
		        for(int s = 0;s < splitLength; s++){
		        	boolean isRefreshTimerActive = false;
		            // FLAG_NO_CREATE only looks up an existing intent and returns null if there is
		            // none, so the probe registers nothing. A non-numeric id throws here and skips
		            // the clearing at the end.
		            isRefreshTimerActive = (PendingIntent.getBroadcast(getContext(), Integer.parseInt(leadid_list[s]), checkintent, PendingIntent.FLAG_NO_CREATE) != null);

		            if(isRefreshTimerActive == true){
		            	try {
	            			Intent myIntent = new Intent(getContext(), MyBroadcastReceiver.class);
	            			pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(leadid_list[s]), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            			AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
	            			// Cancelling both the PendingIntent and the AlarmManager entry removes
	            			// the intent as well as its scheduled alarm.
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
	
	private Context getContext(){
		return this;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the activity right away, whatever pages the WebView has visited.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // when back button press then activity is destroyed
			finish();
			return true;
        }

        return super.onKeyDown(keyCode, event);
    }
	
    @Override
    protected void onDestroy() {
        mWebView.clearCache(true);
        // pDialog is null when onCreate ran offline, hence the check.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }
    
    /**
     * Closes the screen; onDestroy then clears the cache and dismisses the dialog.
     */
    public void backbtnclick(View v){
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
