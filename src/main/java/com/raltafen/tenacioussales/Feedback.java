/*
 * Takes the typed feedback and, when it is not empty and a network is up, posts it with the stored
 * user and admin ids to the send_feedback endpoint through SendFeedback. sendfeedback fills
 * strFeedback before execute. doInBackground sets SendSuccess and strMessage, which onPostExecute
 * shows in one alert, clearing the text box after a success. A non-cancelable progress dialog
 * covers the screen while the request runs.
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
 * Screen where the logged-in user writes feedback and sends it to the server.
 */
public class Feedback extends Activity {
	
	EditText txtFeedback;
	private ProgressDialog pDialog;
	JSONParser jParser;
	AppPreferences appPrefs;
	private String strFeedback = "";
	private String strMessage = "";
	private Boolean SendSuccess = false;
	
	alertDialog alert = new alertDialog();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		Button titlebtn = (Button) findViewById(R.id.btn_header_title);
		titlebtn.setText("Feedback");
		
		txtFeedback = (EditText) findViewById(R.id.edt_feedback);
		appPrefs = new AppPreferences(getApplicationContext());
		jParser = new JSONParser();
	}
	
	public void sendfeedback(View v)
	{
		// Trimmed, so text of only spaces counts as empty and gets the field error.
		strFeedback = txtFeedback.getText().toString().trim();
		if (strFeedback.length() <= 0)
		{
			txtFeedback.setError("Please Enter Feedback");
			txtFeedback.requestFocus();
		}
		else if (!CommonFunctions.isConnectedToInternet(getApplicationContext()))
		{
			CommonFunctions.toastShort(getApplicationContext(), getString(R.string.nointernet));
		}
		else
		{
			// Clears an error left over from an earlier empty attempt.
			txtFeedback.setError(null);
			new SendFeedback().execute();
		}
	}
	
	public void backbtnclick(View v)
	{
		try{
			Feedback.this.finish();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	class SendFeedback extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Feedback.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) 
		{
			// A failed request or a reply without success/message keeps this text.
			strMessage = "Problem in sending feedback. Try again later.";
			SendSuccess = false;
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			params.add(new BasicNameValuePair("userId", appPrefs.getUserId()));
			params.add(new BasicNameValuePair("adminId", appPrefs.getAdminId()));
			params.add(new BasicNameValuePair("message", strFeedback));
			try
			{
				JSONObject json = jParser.makeHttpRequest(getString(R.string.connectionString) + getString(R.string.send_feedback), "POST", params);
				// makeHttpRequest returns null when the request or the parse fails, so getInt
				// throws here, and the catch keeps SendSuccess false with the default text.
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
			// The dialog cannot be cancelled by the user, so it is closed only here.
			pDialog.dismiss();
			// Sent feedback is cleared so that it is not sent twice.
			if (SendSuccess)
			{
				txtFeedback.setText("");
			}
			alert.showAlertDialog(Feedback.this, "Feedback", strMessage, SendSuccess);
		}	
	 }
}
