/*
 * An AsyncTask that, on a background thread, gets an OAuth token from a subclass's fetchToken,
 * calls the Google userinfo URL with it, and keeps the raw JSON body in a static string. Back on
 * the UI thread, onPostExecute parses that JSON and starts the inner LoginWithGmail task with the
 * profile's names and the account email. LoginWithGmail posts to the app's login service, saves
 * the returned account data and lead statistics in AppPreferences and a private SharedPreferences
 * file, and then opens RemindAlert, Dashboard or ChangeTimeZoneActivity. isGotUserProfile and
 * GOOGLE_USER_DATA carry the profile from doInBackground to onPostExecute, and objLoginWithGmail
 * stays non-null while a login task is running.
 */
package com.raltafen.tenacioussales.gmaillogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.raltafen.tenacioussales.AppPreferences;
import com.raltafen.tenacioussales.ChangeTimeZoneActivity;
import com.raltafen.tenacioussales.Dashboard;
import com.raltafen.tenacioussales.JSONParser;
import com.raltafen.tenacioussales.LoginUser;
import com.raltafen.tenacioussales.R;
import com.raltafen.tenacioussales.RemindAlert;
import com.raltafen.tenacioussales.SplashActivity;
import com.raltafen.tenacioussales.Utils;
import com.raltafen.tenacioussales.alertDialog;
import com.raltafen.tenacioussales.common.CommonFunctions;
import com.raltafen.tenacioussales.common.Debugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the Google user profile and logs the user in with it
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "TokenInfoTask";
    protected LoginUser mActivity;
    protected String mScope;
    protected String mEmail;
    /**
     * Set true only after the userinfo call answers HTTP 200, so onPostExecute starts a login only
     * for a profile that was actually read.
     */
    private boolean isGotUserProfile=false;
   /**
    * Static, so the last profile body read by any instance is shared by all of them and outlives
    * the task.
    */
   public static String GOOGLE_USER_DATA = "No_data";
    private String token = "";
    AppPreferences appPrefs;
    /**
     * Non-null from the moment a login task is created until the end of that task's onPostExecute,
     * so a second onPostExecute cannot start a duplicate login meanwhile.
     */
    LoginWithGmail objLoginWithGmail=null;
    protected int mRequestCode;

    AbstractGetNameTask(LoginUser activity, String email, String scope) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = email;
    }

    /**
     * Runs on the background thread; the result must not be null, because
     * fetchNameFromProfileServer calls trim on it.
     */
    protected abstract String fetchToken() throws IOException;

    /**
     * send user full details to server on perfect validation
     */
    @Override
    protected void onPostExecute(Void result) {
    	try{
    		 if (isGotUserProfile) {
    	    		JSONObject profileData = new JSONObject(GOOGLE_USER_DATA);
    	    		
    	            // A login already in flight is left alone and this profile is dropped.
    	            if(objLoginWithGmail==null){
    	            	objLoginWithGmail=new LoginWithGmail();
    	            	String[] param=new String[5];
    	            	// The keys are read in slot order, so a missing key stops the reads and
    	            	// leaves that slot and every later one null; for example, a profile
    	            	// without "gender" leaves slots 3 and 4 null. The task still runs, and the
    	            	// login service receives only slots 0 to 2.
    	            	try {
							param[0]=profileData.getString("given_name");
							param[1]=profileData.getString("family_name");
							param[2]=mEmail;
							param[3]=profileData.getString("gender");
							param[4]=profileData.getString("picture");
						} catch (JSONException e) {
							e.printStackTrace();
						}
    	            	
       	             objLoginWithGmail.execute(param);
    	            }
                }
    	    }
    	catch(Exception e){    		
    		e.printStackTrace();    		
    	}
        super.onPostExecute(result);
    }

    /**
     * fetch user all details from service
     */
    @Override
    protected Void doInBackground(Void... params) {       
        // Exceptions thrown by the profile fetch are routed to onError, which does nothing here
        // and can be overridden by subclasses.
        try {            	
            fetchNameFromProfileServer();
        } catch (IOException ex) {
            onError("Following Error occured, please try again. " + ex.getMessage(), ex);           
        } catch (JSONException e) {            	
            onError("Bad response: " + e.getMessage(), e);          
        }
        return null;
    }

    protected void onError(String msg, Exception e) {
    }

    /**
     * Shows the toast only when an exception is given.
     */
    protected void onAuthError(String msg, Exception e) {
        if (e != null) {
        	CommonFunctions.toastLong(mActivity,"Please Click Login With Gmail Button Again To Login");
        }
    }

    /**
     * Fetches a token (retrying once after a pause if it is empty) and reads
     * the user profile from Google with it.
     */
    private void fetchNameFromProfileServer() throws IOException, JSONException {
        try{
        token = fetchToken();      
        
        // A blank first token leads to a four-second wait and one more fetchToken call before the
        // profile request is built.
        if (token.trim().length() == 0) {
          Thread.sleep(4000);
          if (token.length() == 0) {
               token = fetchToken();
          }
        }
        	        
        // The token travels as the access_token query parameter on the userinfo URL taken from the
        // string resources.
        URL url = new URL(mActivity.getString(R.string.google_userinfo_url) + "?access_token=" + token);
        
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        
        // getResponseCode sends the request and blocks until the status line arrives.
        int sc = con.getResponseCode();        
        
        	if (sc == HttpURLConnection.HTTP_OK) { 
        		InputStream is = con.getInputStream();
        		Debugger.debugE(is.toString());
        		
        		GOOGLE_USER_DATA=readResponse(is);
        		isGotUserProfile=true;
        		is.close();
              
        	} else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
        		// On 401 the cached token is invalidated through GoogleAuthUtil, so the next
        		// fetchToken call cannot return the same rejected token.
        		GoogleAuthUtil.invalidateToken(mActivity, token);
        		onAuthError("Server auth error, please try again.", null);
        	} else {
        		onError("Server returned the following error code: " + sc, null);
        	}
        }
        	catch(Exception e){ 
        		// Any failure here is only printed; isGotUserProfile stays false, so onPostExecute
        		// starts no login.
        		e.printStackTrace();
        		
        	}
        		
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1, then decodes all the bytes as
     * UTF-8. A 5000-byte body is read as 2048, 2048 and 904 bytes.
     */
    private static String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }
    
    /**
     * Logs the user in with the Google profile. It expects params in the order given name, family
     * name, email, gender, picture, and it leaves its outcome in json, LoginSuccess and
     * strErrorMessage for onPostExecute.
     */
    private class LoginWithGmail extends AsyncTask<String, String, String> {
		// Progress Dialog
		ProgressDialog pDialog = null;
		JSONObject json = null;
		private String strErrorMessage = "";
		String timezone="";
		private JSONArray logindata = null;
		private int UserId;
		private String AdminId;
		private Boolean LoginSuccess=false;
		private alertDialog alert = new alertDialog();
		
		/**
		 * The dialog cannot be cancelled and is dismissed only in onPostExecute, so the screen is
		 * blocked for the whole request.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mActivity);
			pDialog.setMessage("Please Wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		
		protected String doInBackground(String... param) {
			try {
				
				// Building Parameters
				String url = mActivity.getString(R.string.connectionString)
						+ mActivity.getString(R.string.service_login_fb_gmail);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", param[2]));
				params.add(new BasicNameValuePair("fname", param[0]));
				params.add(new BasicNameValuePair("lname", param[1]));
				params.add(new BasicNameValuePair("device_type", "android"));
				// The push registration id saved by SplashActivity is sent as the device token.
				params.add(new BasicNameValuePair("device_token", SplashActivity.regId));
				params.add(new BasicNameValuePair("deviceId", CommonFunctions.getDeviceId(mActivity)));
				params.add(new BasicNameValuePair("appId", Utils.AppID));
				params.add(new BasicNameValuePair("ipAddress",CommonFunctions.getIpAddress()));
				
				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequest(url, "POST", params);
				
				// check for login response
				if (json != null) {
					
					// A success value of 1 means the service accepted the login. Any other value
					// leaves LoginSuccess false and keeps the service's message for the failure
					// dialogs.
					int success = json.getInt("success");
					
					if (success == 1) {

						// Check For Is SubScribedUser(Yes or No)
						boolean issubscribed = json.getBoolean("issubscribed");
						appPrefs = new AppPreferences(mActivity);
						appPrefs.setIsSubscribed(issubscribed);
						
                        //GET EXPIRY DATE OF SUBSCRIPTION FROM DATABASE	
						String expirydateofsubscription = json.getString("expire_date");
						
						timezone=json.getString("timeZone");
						// We need to store this value in shared preference
						appPrefs.setExpiryDateOfSubscription(expirydateofsubscription);
						
						

						// store json response in shared preference
						logindata = json.getJSONArray("tbluser");

						// looping through All data
						for (int i = 0; i < logindata.length(); i++) {
							// Returns after the first row whose fields all read cleanly.
							// LoginSuccess is set before the reads, so if a row throws partway
							// through, the flag stays true, that row's earlier values remain
							// stored, and the loop moves on to the next row.
							try {
								JSONObject c = logindata.getJSONObject(i);
								LoginSuccess = true;
								// Read login details
								UserId = c.getInt("userId");
								AdminId = c.getString("adminId");
								// Stored in a static field of LoginUser rather than in
								// preferences.
								LoginUser.daycount = c.getString("dayscount");
								
								// Store Welcome Person Name in shared preference
								appPrefs.setPersonName(c.getString("userName")
										.toString().trim());

								//GET STATISTICAL VALUES FROM SERVER
								String todayleads = c.getString("today_leads");
								appPrefs.setTotalTodaysLeads(todayleads);
                                String allleads = c.getString("all_leads");
                                appPrefs.setTotalAllLeads(allleads);
                                String pendingleads = c.getString("pending_leads");
                                appPrefs.setTotalPendingLeads(pendingleads);
                                String missedleads = c.getString("missed_leads");
                                appPrefs.setTotalMissedLeads(missedleads);
                                String unscheduledleads = c.getString("unscheduled_leads");
                                appPrefs.setTotalUnscheduledLeads(unscheduledleads);
                                String closedleads = c.getString("closed_leads");
                                appPrefs.setTotalClosedLeads(closedleads);
                                String deals = c.getString("deals");
                                appPrefs.setTotalDeals(deals);
								
								// Read login details
	                            appPrefs.setFirstName(c.getString("firstName"));
								appPrefs.setProfilePic(c.getString("profilePicture"));
								appPrefs.setPersonEmail(c.getString("email"));
								
								return null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						
						
						strErrorMessage = json.getString("message");
						LoginSuccess=false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String status) {
			try {
				//close loading msg box
				pDialog.dismiss();
				
				// json is null when the request gave no response or threw before json was
				// assigned, so this is reported as a slow connection.
				if(json==null){
					CommonFunctions.toastLong(mActivity,"Internet Connection is Slow. Please Try Again Later...");
				} else if (LoginSuccess) {
					
					// Only subscribed users are checked. The result is stored in preferences by
					// checkIfSubscriptionExpired, and its return value is not used here.
					if (appPrefs.isSubscribed()) {
		        		 checkIfSubscriptionExpired(); 
		        	 }
					// These keys in the private "name1" file hold the session. Login is written as
					// the string "true", not as a boolean.
					SharedPreferences pref = mActivity.getSharedPreferences("name1", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("UserName",appPrefs.getPersonName());
					edit.putInt("UserId", UserId);
					edit.putString("AdminId", AdminId);
					edit.putString("login", "true");
					edit.commit();

					appPrefs.setUserId(String.valueOf(UserId));
					appPrefs.setAdminId(AdminId);
					
					// Building Parameters to update user reg id
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", String
							.valueOf(UserId)));

						// check for Internet status
						if (CommonFunctions.isConnectedToInternet(mActivity)) {
							
							try{
							
							// A time zone is used only if it is non-empty and not the literal text
							// "null"; any other value sends the user to ChangeTimeZoneActivity to
							// choose one.
							if(timezone.length()>0 && !timezone.equals("") && !timezone.equals("null") && !timezone.equals(null)){	
							Intent in = mActivity.getIntent();

							// When LoginUser was opened with both leadId and IDNum extras, the
							// reminder for that lead opens instead of the dashboard. If leadId is
							// null, no new screen starts and LoginUser stays open.
							if (in.hasExtra("leadId") && in.hasExtra("IDNum")) {
								String leadId = in.getStringExtra("leadId");
								String IDnum= in.getStringExtra("IDNum");
								if (leadId != null) {
									mActivity.finish();
									Intent i = new Intent(mActivity,RemindAlert.class);

									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.putExtra("leadId", leadId);
									i.putExtra("IDNum", IDnum);
									mActivity.startActivity(i);
								}

							} else {
								mActivity.finish();
								Intent i = new Intent(mActivity,Dashboard.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mActivity.startActivity(i);
							}
							}
							else{
	                            mActivity.finish();
								
								Intent i = new Intent(mActivity, ChangeTimeZoneActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mActivity.startActivity(i);
								
							}
							}
							catch(Exception e){
								// If routing fails for any reason, the user still lands on the
								// Dashboard.
								e.printStackTrace();
								mActivity.finish();
								Intent i = new Intent(mActivity,Dashboard.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mActivity.startActivity(i);
							}
						} else {
							alert.showAlertDialog(mActivity,
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);
						}

				} else {					
						
					// An inactive account gets its own dialog with a fixed message instead of the
					// service's text.
					if (strErrorMessage.equals("Inactivate User")) {

						try {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									mActivity);
							builder.setTitle(mActivity
									.getString(R.string.app_name));
							builder.setCancelable(true);

							builder.setMessage("Please Activate your account to use Tenacious Sales.");
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0,
												int whichbutton) {
											arg0.dismiss();
										}
									});

							AlertDialog alert = builder.create();
							alert.show();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						
						// show invalid credentials
						alert.showAlertDialog(mActivity,
								"Invalid User Details", strErrorMessage, false);

					}
				}	
				// Cleared on both success and failure, so a later profile result can start a new
				// login.
				objLoginWithGmail=null;
				} catch (Exception e) {
				objLoginWithGmail=null;
				e.printStackTrace();
			}
		}

	}
    public void closeActivity() {
		mActivity.finish();
    }

	/**
	 * Records in AppPreferences whether the stored expiry timestamp lies before the current time,
	 * and also returns that result. The flag is first reset to false, so an expiry string that
	 * cannot be parsed leaves the subscription marked as not expired. Because before is strict, an
	 * expiry equal to now counts as not expired, while one a second earlier counts as expired.
	 */
	private boolean checkIfSubscriptionExpired() {

		boolean isSubscriptionExpired = false;

		try {

			appPrefs = new AppPreferences(mActivity);

			appPrefs.setIsSubscribedExpired(false);

			// The current time is formatted and parsed back with the same pattern, so both dates
			// are compared at whole-second precision without milliseconds.
			String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			String strexpirydate = appPrefs.getExpiryDateOfSubscription();

			Date dt_expirydate = formatter.parse(strexpirydate);
			Date dt_currentdate = formatter.parse(currentDate);

			if (dt_expirydate.before(dt_currentdate)) {
				isSubscriptionExpired = true;
				appPrefs.setIsSubscribedExpired(true);
			} else {
				appPrefs.setIsSubscribedExpired(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSubscriptionExpired;
	}
	
}
