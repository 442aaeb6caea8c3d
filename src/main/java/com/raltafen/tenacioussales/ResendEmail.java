/*
 * Screen that takes an email address and asks the server to resend an activation link. The
 * forgotpassword button handler checks connectivity and starts ResendEmailact. Its background step
 * reads and validates the address, sends a GET with an "email" parameter, and leaves its result in
 * the activity fields strMessage and SendSuccess. onPostExecute dismisses the progress dialog and
 * shows that message. On success, pressing OK closes this screen and opens LoginUser.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResendEmail extends Activity {
	
	EditText txtEmail;
	private ProgressDialog pDialog;
	
	/**
	 * Written by the background step and read in the dialog's OK handler to decide whether to
	 * leave for the login screen.
	 */
	Boolean SendSuccess = false;
	JSONParser jParser;
	JSONArray logindata = null;
	Boolean validChk = false;
	
	private Boolean isInternetPresent = false;
	/**
	 * Text shown by onPostExecute; each branch of doInBackground assigns it before the task
	 * returns.
	 */
	private String strMessage = "";
	
	alertDialog alert = new alertDialog();
	
	int UserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend_link);
		
		Button titlebtn = (Button) findViewById(R.id.btn_header_title);
		titlebtn.setText("Resend Activation Link");
		
		jParser = new JSONParser();
	}
	
	
	public void forgotpassword(View v)
	{
        // Checked here on the UI thread so no progress dialog appears when offline; the background
        // step checks again before the request.
        if (!CommonFunctions.isConnectedToInternet(getApplicationContext()))
        {
        	CommonFunctions.toastShort(getApplicationContext(), "No Internet Connection Available");
        }
        else
        {
		new ResendEmailact().execute();
        }
	}
	
	public void backbtnclick(View v)
	{
		try{
			ResendEmail.this.finish();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	class ResendEmailact extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(ResendEmail.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it before onPostExecute runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) 
		{
			txtEmail = (EditText) findViewById(R.id.email);
			String strEmail = txtEmail.getText().toString();
			
			String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
			"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			
			if (strEmail.trim().length() > 0)
			{
				Pattern p = Pattern.compile(regEx);
			    Matcher m = p.matcher(strEmail);
			    
			    if (m.matches())
			    {
			    	// build list of parameters to hit service
			    	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		        	
		        	params.add(new BasicNameValuePair("email", strEmail));
		        	
		        	try
		        	{
		                if (!CommonFunctions.isConnectedToInternet(getApplicationContext()))
		                {
		                	strMessage = getString(R.string.nointernet);
		                }
		                else
		                {
			        		// A failed request or an unexpected reply keeps this text.
			        		strMessage = "Problem in sending mail. Try again later.";
			        		SendSuccess = false;
			        		// The URL is the base connectionString followed by the resend_mail
			        		// path; the address travels as a query parameter.
			        		JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.connectionString)+ getString(R.string.resend_mail), "GET", params);
				    		
			            	// Only 1 and 0 set the message. Any other value, or an exception such
			            	// as a missing key, leaves the problem text set above.
			            	int success = json.getInt("success");
				            
				            if (success == 1)
				            {	            	
				            	strMessage = json.getString("message");
				            	SendSuccess = true;
				            }
				            else if (success == 0)
				            {
				            	strMessage = json.getString("message");
				            	SendSuccess = false;
				            }
		                }
	            	}
		        	catch(Exception ex)
		        	{
		        		ex.printStackTrace();
		        	}
			    }
			    else
			    {
			    	strMessage = "Invalid Email ID";
			    	SendSuccess = false;
			    }
			}
			else
			{
				strMessage = "Enter Email ID";
				SendSuccess = false;
			}
			
			// The return value is unused; results reach onPostExecute through the activity fields.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) 
		{
			
			// dismiss the progress dialog
			pDialog.dismiss();
			
			// Every run sets strMessage, so no message from an earlier run is shown again.
			if (!strMessage.equals(""))
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResendEmail.this);
		    	alertDialogBuilder.setTitle("Tenacious Sales");
				alertDialogBuilder.setMessage(strMessage).setCancelable(false).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// On failure the dialog only closes, so the user stays on this
								// screen to correct the address and retry.
								if (SendSuccess)
								{
									ResendEmail.this.finish();
									Intent newintent = new Intent(ResendEmail.this, LoginUser.class);
									// CLEAR_TOP removes activities above an existing LoginUser in
									// the back stack instead of stacking a new copy on them.
									newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(newintent);
								}
							}
				  });
	
		    	// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
		 
				// show it
				alertDialog.show();
			}
		}	
	 }
}
