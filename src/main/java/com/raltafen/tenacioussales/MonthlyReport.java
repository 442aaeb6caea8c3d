/*
 * Shows a bar chart of lead counts for the month named in the header, fetched from a server for
 * the stored admin and user IDs. onCreate starts in the no-records state and, when online, starts
 * getMonthlyLeadsCount. That task fills MonthlyLeadCountList and max_lead_count in the background,
 * and on success switches to the chart view and calls displayMonthlyReport. displayMonthlyReport
 * first runs doSettingForChart to size the chart from the screen height and pick the axis step,
 * then draws the Y labels and one bar per entry with drawBar. Separately, each onStart runs
 * ChekLoginStatus, which may clear the session and send the user to LoginUser or Subscription.
 */
package com.raltafen.tenacioussales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyReport extends Activity {
	LinearLayout li_layout_Xaxis,li_layout_Yaxis,li_layout_dates;
	private ScrollView scrl;
	private LinearLayout noRecord;
	/**
	 * Handle for the running fetch task; it is null whenever no fetch is in progress, because
	 * onPostExecute clears it.
	 */
	private getMonthlyLeadsCount objGetMonthlyLeadsCount = null;
	private AppPreferences appPrefs;
	private ArrayList<HashMap<String, String>> MonthlyLeadCountList;
	/**
	 * limit is the value step between Y-axis labels and stays 0 until doSettingForChart runs;
	 * max_lead_count is raised by the background fetch as rows arrive.
	 */
	int limit=0;
	int max_lead_count=0;
    /**
     * Pixel height of one Y step and pixel width of one bar; these defaults are overwritten by
     * doSettingForChart before anything is drawn.
     */
    int limit_between_two_point=80;
    int width_of_bar=70;
    /**
     * Created by getMonthlyLeadsCount and also dismissed by ChekLoginStatus before it finishes the
     * activity, so both tasks check or use this shared field.
     */
    ProgressDialog pDialog = null;
	 @SuppressLint("SimpleDateFormat")
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.monthly_report);
	        try{
	        	Button btnTitle = (Button) findViewById(R.id.btn_header_title);

	        	// The parentheses in the pattern are printed literally, giving the abbreviated
	        	// month and four-digit year in the default locale.
	        	DateFormat df = new SimpleDateFormat("(MMM - yyyy)");
	    		String now = df.format(new Date());
	        	btnTitle.setText("Monthly Report "+now);
	        	Button btnreset=(Button) findViewById(R.id.button2);
	        	btnreset.setVisibility(View.GONE);
	        	noRecord=(LinearLayout) findViewById(R.id.li_norecord);
	        	scrl = (ScrollView)findViewById(R.id.scrl); 
	        	li_layout_Xaxis=(LinearLayout) findViewById(R.id.lila_Xaxis);
	        	li_layout_Yaxis=(LinearLayout) findViewById(R.id.lila_Yaxis);
	        	li_layout_dates=(LinearLayout) findViewById(R.id.li_date);
	        	// The chart stays hidden and the no-records panel stays shown until a fetch
	        	// reports success.
	        	scrl.setVisibility(View.GONE);
	        	li_layout_dates.setVisibility(View.GONE);
	        	noRecord.setVisibility(View.VISIBLE);
	        	appPrefs = new AppPreferences(this);
	        	MonthlyLeadCountList = new  ArrayList<HashMap<String, String>>();
	        	
	  			// A new fetch starts only when no task is held, and only when a connection is
	  			// detected; offline, the user just sees a toast.
	  			if (objGetMonthlyLeadsCount ==null) {
	  				 if (CommonFunctions.isConnectedToInternet(getApplicationContext())) 
	  	        	 {
	  					if (objGetMonthlyLeadsCount ==null) {
	  						objGetMonthlyLeadsCount = new getMonthlyLeadsCount();
	  						objGetMonthlyLeadsCount.execute();
	  						}
	  						
	  			  	  } else{
	  						CommonFunctions.toastShort(getApplicationContext(), getString(R.string.nointernet));
	  					}
	  			}
	        	
	        	
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	       
	}
	 
	 @Override
		protected void onStart() {
		    super.onStart();
		    // refresh location and verify the account state with the server
		    if (CommonFunctions.isConnectedToInternet(getContext())) { 
		    	CommonFunctions.getGPS(getContext());
		    	new ChekLoginStatus().execute();
		    }	   
		}
	 
	 /**
	  * Posts the user ID, plus the last coordinates when known, and reads the account flags. On
	  * the UI thread it either logs the user out (deleted account) or redirects to Subscription
	  * (showPurchase is "Yes"). Otherwise it leaves the screen as it is.
	  */
	 public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {
			JSONObject jsonObject;
			String jsonstr;
			AppPreferences appPreferences;
			String showPurchase = "",purchaseExpired="";
			private alertDialog alert = new alertDialog();
		    boolean isAccDeleted = false;
		    
			@Override
			protected Void doInBackground(Void... args) {
		    	try
		    	{
		    		appPreferences = new AppPreferences(getApplicationContext());
		    		String checkloginstatusUrl=getString(R.string.connectionString)+getString(R.string.checkUserStatus);
		    		List<NameValuePair> params = new ArrayList<NameValuePair>();
		    		params.add(new BasicNameValuePair("userId", appPreferences.getUserId()));
		    		// Both coordinates at exactly 0.0 are treated as having no fix, so only
		    		// isActive "0" is sent, without a location.
		    		if (CommonFunctions.start_lat == 0.0 && CommonFunctions.start_lng == 0.0) {
		    			 params.add(new BasicNameValuePair("isActive", "0"));
		    		 } else {
		    			 params.add(new BasicNameValuePair("latitude", String.valueOf(CommonFunctions.start_lat)));
		    			 params.add(new BasicNameValuePair("longitude", String.valueOf(CommonFunctions.start_lng)));
		    			 params.add(new BasicNameValuePair("isActive", "1"));
		    		 }

		    		jsonstr = new JSONParser().makeHttpRequestString(checkloginstatusUrl, "POST", params);
		    		// A reply that is not valid JSON makes the constructor throw; the catch leaves
		    		// isAccDeleted false and both strings empty, so onPostExecute takes neither
		    		// branch.
		    		jsonObject = new JSONObject(jsonstr);
		    		if (jsonObject != null) {
		    			// getString throws when a key is missing, which skips every later read in
		    			// this block and keeps their defaults.
		    			if (jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes")) {
		    				isAccDeleted = true;
		    			} else {
		    				// This only ever sets the subscription to true; a reply other than
		    				// "true" leaves the stored flag and expiry unchanged.
		    				if(jsonObject.getString("issubscribed").equalsIgnoreCase("true")){
		    					appPreferences.setIsSubscribed(true);
		    					appPreferences.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));
		    				}
		    				showPurchase = jsonObject.getString("showPurchase");
		    				purchaseExpired = jsonObject.getString("PurchaseExpired");
		    			}
		    		}
		    	} catch(Exception e){
		    		e.printStackTrace();
		    	}
			    return null;
			}
			@Override
			protected void onPostExecute(Void result) {
		    	super.onPostExecute(result);
			    try{
			    	 // A deleted account clears the stored user, admin and subscription data,
			    	 // cancels the scheduled lead alarms and closes the dashboard before it
			    	 // returns to the login screen.
			    	 if (isAccDeleted) {
		    			 appPreferences = new AppPreferences(getApplicationContext());
		    			 appPreferences.setUserId(null);
		    			 appPreferences.setAdminId(null);
		    			 appPreferences.setIsSubscribed(false);
		    			 appPreferences.setExpiryDateOfSubscription(null);
		    			 cancelAlarm();
		    			 CommonFunctions.distroyDashboardActivity();
		    			 if (pDialog != null) {
								pDialog.dismiss();
							}
						 finish();
			    		Intent intent = new Intent(getContext(), LoginUser.class);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		startActivity(intent);
			    	} else if (showPurchase.equals("Yes")) {
			    		CommonFunctions.distroyDashboardActivity();
			    		if (pDialog != null) {
							pDialog.dismiss();
						}
			    		finish();
			    		Intent i = new Intent(getContext(),Subscription.class);	
			    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		if(purchaseExpired.equals("No")){
			    			appPrefs.setIsSubscribedExpired(false);
			    			i.putExtra("istrialover", true);
			    		} else {
			    			appPrefs.setIsSubscribedExpired(true);
			    		}
			    		
		    			 startActivity(i);
			    	}
			      }catch(Exception e){
			    	e.printStackTrace();
				}
			}
		 
	 }
	 /**
	  * The preferences hold alarm IDs as a comma-separated string, and each ID is the request code
	  * of a broadcast PendingIntent aimed at MyBroadcastReceiver. For "12,45", the two intents are
	  * looked up and cancelled, and then the stored IDs and time are cleared.
	  */
	 private void cancelAlarm() {
		   try {
			   Intent i = new Intent(getContext(), MyBroadcastReceiver.class);
			   String lead_id=appPrefs.getAlarmIds();
			   String lead_id_list[]=null;
			   // A null ID string throws here, and a non-numeric ID throws at parseInt below. Both
			   // go to the outer catch, which skips the remaining IDs and the clearing of the
			   // preferences.
			   if(lead_id.toString().trim().length()>0){
				   String idCount="";
				   if(lead_id.contains(",")){
					   lead_id_list=lead_id.split(",");
					   // split drops trailing empty pieces, so "12,45," yields two IDs; pieces are
					   // not trimmed, so "12, 45" fails on " 45".
					   idCount=String.valueOf(lead_id_list.length);
				   }else{
					   lead_id_list=new String[]{lead_id.trim()};
					   idCount="1";
				   }
				   for(int j=0;j<Integer.parseInt(idCount);j++)
						{	
								 // With FLAG_NO_CREATE, getBroadcast returns null instead of
								 // creating an intent when none matches this request code and
								 // intent, so only alarms that exist are touched.
								 boolean isRefreshTimerActive = (PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), i, PendingIntent.FLAG_NO_CREATE) != null);
							
								if (isRefreshTimerActive) {
								   try {
										Intent intentToFire = new Intent(getContext(), MyBroadcastReceiver.class);
										PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
										AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(ALARM_SERVICE);
										// The PendingIntent is cancelled and also removed from
										// AlarmManager, so the alarm can no longer fire.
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
		 * Gives the inner tasks and helpers the activity as their Context.
		 */
		private Context getContext() {
	 	  	return this;
	 	  }
		/**
		 * Y labels run from 0 to 10 steps, each in a band limit_between_two_point pixels tall, so
		 * they use the same scale as the bars. With limit 10 the labels are 0, 10, …, 100. Bars
		 * are drawn in the order the server returned the rows.
		 */
		private void displayMonthlyReport() {
			try {
				
			
			// This must run first: with limit still at 0 every label would read 0, and drawBar
			// would divide by zero.
			doSettingForChart();
	    	int[] l=new int[11];
	    	int k=0;
	    	for(int i=0;i<=10;i++)
	    	{
	    		try {
	        		l[i]=k;
	        		k=k+limit;
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    	}
	    	// Labels are added from the highest value down, so the vertical layout shows 0 at the
	    	// bottom.
	    	for(int i = l.length-1;i>=0;i--)
	    	{
	    		final TextView tv;
	        	tv=new TextView(this);
	        	tv.setText(String.valueOf(l[i]));
	        	tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, limit_between_two_point));
	        	tv.setTextColor(Color.BLACK);
	        	tv.setPadding(5,0, 5, 0);
	        	tv.setGravity(Gravity.BOTTOM);
	        	li_layout_Yaxis.addView(tv);
	    	}
	    	
		
	      
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	  getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	  // Each total was already parsed once in doInBackground, so parsing it again here
	    	  // cannot fail for rows that reached the list.
	    	  for(int j=0;j<MonthlyLeadCountList.size();j++)
	    		{
		    		  drawBar(Integer.parseInt(MonthlyLeadCountList.get(j).get("total")),MonthlyLeadCountList.get(j).get("leaddate"));	
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	}
	    	 /**
	    	  * Bar height in pixels is total divided by limit, times the step height. For example,
	    	  * total 37, limit 10 and a 50-pixel step give 3.7 × 50 = 185 pixels. The container
	    	  * adds 35 pixels for the count label above the bar, and a matching date label is
	    	  * added to the separate dates row.
	    	  */
	    	 public void drawBar(int total,String leaddate)
	    	 {
	    		 
	    		try
	    		{
						// Keeps the characters from index 8 on as the bar's date label; a value
						// shorter than eight characters throws, and the catch skips the whole bar.
						String s=leaddate.substring(8);
		    		// Float division keeps fractional steps, so 37 / 10 gives 3.7 rather than 3.
		    		double cal=(float)total/(float)limit;
		    		double h1=cal*limit_between_two_point;
		    		int h=(int) Math.round(h1);
		 
		    			LinearLayout layout = new LinearLayout(getApplicationContext()); 
		    			layout.setLayoutParams(new LayoutParams(width_of_bar, h+35)); 
		    			layout.setOrientation(LinearLayout.VERTICAL); 
		             LayoutParams params = (LayoutParams) layout.getLayoutParams(); 
		             params.setMargins(3, 0, 0, 0);
		
		             
		             // Add the View to the layout.
		             View view = new View(this);	  
		            
		            view.setBackgroundColor(getResources().getColor(R.color.dashboard_header)); // Set the bar colour (background.)
		            view.setLayoutParams(new LayoutParams(width_of_bar, h));
		            view.setLayoutParams(params);
		
		            // Now set the margins.
		            params = (LayoutParams) view.getLayoutParams();
		            params.setMargins(3, 0, 0, 0);
		
		    	    final TextView tv;
		        	
		        	tv = new TextView(this);
		        	tv.setText(String.valueOf(total));
		        	// This 35-pixel label height is the extra 35 added to the container height, so
		        	// the count and the bar fit exactly.
		        	tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 35));
		        	params = (LayoutParams) tv.getLayoutParams();
		        	params.setMargins(0, 0, 0, 0);
		        	params.gravity=Gravity.CENTER;
		            tv.setTextColor(getResources().getColor(R.color.btn_green));
		        	tv.setGravity(Gravity.CENTER);
		        	tv.setTextSize(15);
		        	// The count is added before the bar, so in the vertical container it sits
		        	// above the bar.
		        	layout.addView(tv);
		            // Finally add the new views to the parent layout (i.e. LinearLayout)
		            layout.addView(view);

		            li_layout_Xaxis.addView(layout);
		            
		            	final TextView tv_date;
			        	
			        	tv_date = new TextView(this);
			        	tv_date.setText("  "+s);
			        	// The date label uses the bar width and the same 3-pixel left margin, so
			        	// each date lines up under its bar.
			        	tv_date.setLayoutParams(new LayoutParams(width_of_bar, LayoutParams.WRAP_CONTENT));
			        	params = (LayoutParams) tv_date.getLayoutParams();
			        	params.setMargins(3, 0, 0, 0);
			        	params.gravity=Gravity.CENTER;
			        	tv_date.setTextColor(Color.BLACK);
			        	tv_date.setPadding(0, 5, 0, 5);
			        	tv_date.setGravity(Gravity.CENTER);
			            li_layout_dates.addView(tv_date);
	    		}
	    		catch(Exception e){
	    			e.printStackTrace();
	    		}

	        	}
	    	 /**
	    	  * Buckets the screen height into step and bar sizes. For example, a height of 800
	    	  * gives a 60-pixel step and 50-pixel bars. Heights under 320 match no range and fall
	    	  * through to the largest sizes, 100 and 80.
	    	  */
	    	 private void doSettingForChart() {
	    		 try {
					
	    		 Display mDisplay = getWindowManager().getDefaultDisplay();
	    		 int height = mDisplay.getHeight();
	    		 if(height>=320 && height<=480)
	    		 {
	    			 limit_between_two_point=40;
	    			 width_of_bar=30;
	    		 }else if(height>480 && height<=720)
	    		 {
	    			 limit_between_two_point=50;
	    			 width_of_bar=40;
	    		 }else if(height>720 && height<=800)
	    			{
	    				limit_between_two_point=60;
	    				width_of_bar=50;
	    			}else if(height>800 && height<=1024)
	    			{
	    				limit_between_two_point=80;
	    				width_of_bar=60;
	    	 }else
	    	 {
	    		 limit_between_two_point=100;
	    		 width_of_bar=80;
	    	 }
	    		
	    	    	 // Chooses a step size so the largest count fits under the top label (10 *
	    	    	 // limit). For example, 73 uses step 10 and tops out at 100, and 500 uses step
	    	    	 // 50 and tops out exactly at 500. A count of 0 matches no range and gets
	    	    	 // 10000, which keeps the divisor in drawBar non-zero. Counts above 100000
	    	    	 // would rise past the top label.
	    	    	 if(max_lead_count>=1 && max_lead_count <=10)
	    	    	 {
	    	    		 limit=1;
	    	    	 }else  if(max_lead_count>10 && max_lead_count<=100)
	    	    		 {
	 	    	    		 limit=10;
	 	    	    	 }else  if(max_lead_count>100 && max_lead_count<=500)
	    	    		 {
	 	    	    		 limit=50;
	 	    	    	 }else  if(max_lead_count>500 && max_lead_count<=1000)
	    	    		 {
	 	    	    		 limit=100;
	 	    	    	 }else  if(max_lead_count>1000 && max_lead_count<=5000)
	    	    		 {
	 	    	    		 limit=500;
	 	    	    	 }else  if(max_lead_count>5000 && max_lead_count<=10000)
	    	    		 {
	 	    	    		 limit=1000;
	 	    	    	 }else  if(max_lead_count>10000 && max_lead_count<=50000)
	    	    		 {
	 	    	    		 limit=5000;
	 	    	    	 }else 
	    	    		 {
	 	    	    		limit=10000;
	 	    	    	 }
	    	    
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	 }
	    	 private class getMonthlyLeadsCount extends AsyncTask<String, String, String> {
	 			/**
	 			 * 1 means the server reported success and every count was read, 0 means the server
	 			 * reported failure, and 2 means there was no response. If an exception is thrown, the
	 			 * value stays at its default of 0, and the no-records view is shown.
	 			 */
	 			int response;
	 			/**
	 			 * The dialog is modal and cannot be cancelled, so the user waits until
	 			 * onPostExecute dismisses it.
	 			 */
	 			@Override
	 			  protected void onPreExecute() {
	 			    super.onPreExecute();
	 			    // Showing progress dialog before sending http request
	 			    pDialog = new ProgressDialog(
	 			    		MonthlyReport.this);
	 			    pDialog.setMessage("Please wait...");
	 			    pDialog.setIndeterminate(false);
	 			    pDialog.setCancelable(false);
	 			    pDialog.show();
	 			  }

	 			  
	 			  /**
	 			   * Posts AdminId and UserId. When success is "1", each row's leaddate and total
	 			   * are stored as strings in the shared list while max_lead_count tracks the
	 			   * largest total. If a row fails midway, the rows before it stay in the list.
	 			   */
	 			  protected String doInBackground(String... args) {
	 			  	
	 					try {
	 						    			    	// Building Parameters
	 						    			List<NameValuePair> params = new ArrayList<NameValuePair>();
	 						    			 params.add(new BasicNameValuePair("AdminId", appPrefs.getAdminId()));
	 						    			 params.add(new BasicNameValuePair("UserId", appPrefs.getUserId()));
	 							    		
	 							    		// getting the monthly lead counts by making HTTP request
	 							            String URl=getResources().getString(R.string.connectionString);
	 							            URl+=getString(R.string.salesleads_report);
	 							       
	 							            JSONObject json = new JSONParser().makeHttpRequest(URl, "POST", params);
	 							            // check for success tag
	 							            
	 							            if (json != null) {
	 							            if(json.getString("success").equalsIgnoreCase("1")) {
	 							            	
	 							               
	 							                JSONArray jArray = json.getJSONArray("tblleads");

	 							                for (int i = 0; i < jArray.length(); i++) {
	 							                    JSONObject jObj = jArray.getJSONObject(i);
	 							                    HashMap<String, String> map = new HashMap<String, String>();
	 							                   map.put("leaddate",jObj.getString("leaddate"));
	 							                   // Parsing here, rather than only while drawing,
	 							                   // makes a non-numeric total fail in the background
	 							                   // and leaves response at 0.
	 							                   int total=Integer.parseInt(jObj.getString("total"));
	 							                   if(total>max_lead_count)
	 							                   {
	 							                	   max_lead_count=total;
	 							                   }
	 							                   map.put("total", jObj.getString("total"));
	 							                   MonthlyLeadCountList.add(map);
	 							                }
	 							                response=1;
	 							     
	 							        } else {
	 							        	response=0;
	 							        }
	 							            } else {
	 							            	response=2;
	 							            }

	 						} catch (Exception e) {
	 							e.printStackTrace();
	 						}
	 				

	 			    return "";
	 			  }

	 			  /**
	 			   * The dialog is dismissed first in every case. Then response picks the view: 1
	 			   * shows the chart, 0 shows no records, and 2 also shows a retry toast.
	 			   */
	 			  protected void onPostExecute(String file_url) {
	 			   pDialog.dismiss();
	 			   	 try {
	 						  
	 			
	 							if(response==1)
	 							  {
	 							  	
	 								  
	 								  scrl.setVisibility(View.VISIBLE);
	 								  noRecord.setVisibility(View.GONE);
	 								  li_layout_dates.setVisibility(View.VISIBLE);
	 								  displayMonthlyReport();
	 								  // Posting delays the scroll until the views just added have
	 								  // been laid out, so scrolling reaches the real bottom of the
	 								  // new content.
	 								  scrl.post(new Runnable() {
	 				 					    @Override
	 				 					    public void run() {
	 				 					        scrl.fullScroll(View.FOCUS_DOWN);
	 				 					    }
	 				 					});
	 								   
	 								
	 							  }
	 							  else if(response==0)
	 							  {
	 								  
	 								  scrl.setVisibility(View.GONE);
	 								  li_layout_dates.setVisibility(View.GONE);
	 								  noRecord.setVisibility(View.VISIBLE);
	 							  }else if(response ==2){
	 			    				
	 			    				scrl.setVisibility(View.GONE);
	 								  li_layout_dates.setVisibility(View.GONE);
	 								  noRecord.setVisibility(View.VISIBLE);
	 			    				CommonFunctions.toastShort(getApplicationContext(),
	 										"Problem in Loading Report. Try again later.");
	 			    			}
	 					
	 						} catch (Exception e) {
	 							e.printStackTrace();
	 						}
	 							
	 				// Clearing the handle lets the null check in onCreate start a new fetch later.
	 				objGetMonthlyLeadsCount = null;
	 			  }
	 	}
	 /**
	  * It is public, returns void and takes a View, which is the signature an android:onClick
	  * layout attribute requires; it just closes this screen.
	  */
	 public void backbtnclick(View v)
		{
		   try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

}
