/*
 * Checks the typed address in order: empty, then rejected by CommonFunctions.isEmailValid, then no
 * network. The first failure stops the check with an alert or a toast. When every check passes,
 * ForgotPasswordact sends the address as the email query parameter of a GET to the forgot_password
 * endpoint, behind a non-cancelable progress dialog. strEmail is set on the main thread before
 * execute and read in the background; strMessage and SendSuccess carry the outcome to
 * onPostExecute, which shows it in one alert.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Screen that asks the server to mail a password reset link to the email address typed into
 * R.id.edt_forgot_email.
 */
public class ForgotPassword extends Activity {
	
	EditText txtEmail;
	private ProgressDialog pDialog;
	JSONParser jParser;
	private String strEmail = "";
	private String strMessage = "";
	private Boolean SendSuccess = false;
	
	alertDialog alert = new alertDialog();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		Button titlebtn = (Button) findViewById(R.id.btn_header_title);
		titlebtn.setText("Forgot Password");
		
		txtEmail = (EditText) findViewById(R.id.edt_forgot_email);
		jParser = new JSONParser();
	}
	
	public void sendpassword(View v)
	{
		// Trimmed, so leading or trailing spaces neither fail the pattern nor reach the server.
		strEmail = txtEmail.getText().toString().trim();
		if (strEmail.length() <= 0)
		{
			alert.showAlertDialog(ForgotPassword.this, "Forgot Password", "Enter Email ID", false);
		}
		else if (!CommonFunctions.isEmailValid(strEmail))
		{
			alert.showAlertDialog(ForgotPassword.this, "Forgot Password", "Invalid Email ID", false);
		}
		else if (!CommonFunctions.isConnectedToInternet(getApplicationContext()))
		{
			CommonFunctions.toastShort(getApplicationContext(), "No Internet Connection Available");
		}
		else
		{
			new ForgotPasswordact().execute();
		}
	}
	
	public void backbtnclick(View v)
	{
		try{
			ForgotPassword.this.finish();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	class ForgotPasswordact extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(ForgotPassword.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) 
		{
			// A failed request or a reply without success/message keeps this text.
			strMessage = "Problem in sending mail. Try again later.";
			SendSuccess = false;
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			// JSONParser URL-encodes the value, so a '+' in the address reaches the server as %2B
			// rather than as a space.
			params.add(new BasicNameValuePair("email", strEmail));
			try
			{
				JSONObject json = jParser.makeHttpRequest(getString(R.string.connectionString) + getString(R.string.forgot_password), "GET", params);
				// A null reply makes getInt throw; the catch then leaves SendSuccess false and the
				// default text in place.
				SendSuccess = json.getInt("success") == 1;
				strMessage = json.getString("message");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) 
		{
			pDialog.dismiss();
			alert.showAlertDialog(ForgotPassword.this, "Forgot Password", strMessage, SendSuccess);
		}	
	 }
}
