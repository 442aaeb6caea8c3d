/*
 * Runs the sales person registration screen: it collects email, first name, password, a country
 * picked from a server-supplied list and a mobile number, validates them, and posts them to the
 * register endpoint. Tapping the country label clears countrylist, builds a dialog, and runs
 * Countrylist, whose onPostExecute fills the list and shows the dialog. Picking a row in
 * onItemClick stores countryid and shows the dial code. Tapping Register checks connectivity, runs
 * CheckValidations, and starts AsyncRegisterUser only when objAsyncRegisterUser holds no task.
 * Both tasks share the pDialog field and the str_* fields that validation fills before the upload
 * reads them.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.tenacioussales.adapter.CountryAdapter;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterUser extends Activity implements AdapterView.OnItemClickListener {

	private EditText edt_email_id, edt_firstname,
			edt_password, edt_retype_password,edt_mobilenumber;
	/**
	 * Trimmed copies of the inputs, written by the validation methods; AsyncRegisterUser reads
	 * str_password from here, so validation must run before the upload.
	 */
	private String str_email, str_fname, str_password;
	private String str_retype_password;
	private String str_contact_number;
	private alertDialog alert = new alertDialog();
	private ProgressDialog pDialog;
	private JSONParser jsonParser;
	TextView countryname , country_code;
	TextView plus_sign;
	Dialog countrydialog;
	String namecountry;
	ListView country_listview;
	String base64string = "";
	CountryAdapter countryadapter;
	/**
	 * Rows keyed country_name, country_id and country_code from the server; cleared on each
	 * country tap and indexed by onItemClick.
	 */
	ArrayList<HashMap<String, String>> countrylist;
	/**
	 * Holds the running registration task; null means none is in flight, which lets the Register
	 * button start a new one.
	 */
	private AsyncRegisterUser objAsyncRegisterUser = null;
	Bitmap bm;
  /**
   * Server id of the chosen country; it stays empty until a row is picked, and an empty value
   * fails validation.
   */
  String countryid = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user);
		
		// Must exist before any country tap, since the click handler clears it and Countrylist
		// appends to it.
		countrylist = new ArrayList<HashMap<String,String>>();
		setViews();
	}

	private void setViews() {
		// Any failure while wiring views is printed and swallowed, leaving the screen partly set
		// up.
		try {
			Button btnTitle = (Button) findViewById(R.id.btn_header_title);
			btnTitle.setText("Sales Person Registration");
			btnTitle.setTextSize(16);
			
			jsonParser = new JSONParser();

			edt_email_id = (EditText) findViewById(R.id.edt_register_email);
			edt_firstname = (EditText) findViewById(R.id.edt_register_fname);
			edt_password = (EditText) findViewById(R.id.edt_register_password);
			edt_retype_password = (EditText) findViewById(R.id.edt_register_retypepassword);
			
			countryname = (TextView) findViewById(R.id.countryname);
			country_code = (TextView) findViewById(R.id.country_code);
			plus_sign = (TextView) findViewById(R.id.plus_sign);
			edt_mobilenumber = (EditText) findViewById(R.id.edt_mobilenumber);
			
			countryname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Cleared first so a second tap does not append the server's rows after those
					// from the previous load.
					countrylist.clear();
					// A fresh dialog is built on each tap but only shown by Countrylist once the
					// list arrives, so no dialog appears when offline or when the request fails.
					countrydialog = new Dialog(RegisterUser.this);
					countrydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					countrydialog.setContentView(R.layout.countrylist);
					country_listview = (ListView) countrydialog.findViewById(R.id.country_listview);
					country_listview .setDividerHeight(0);
					if(!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
						alert.showAlertDialog(RegisterUser.this,"Internet Connection Error","Please connect to working Internet connection", false);
					}else {
						new Countrylist().execute();
					}
				}
			});
			
			
			Button btn_register = (Button) findViewById(R.id.btnRegister);
			btn_register.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					try {
						if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
							alert.showAlertDialog(RegisterUser.this,"Internet Connection Error","Please connect to working Internet connection", false);
						} else {

							// countryid is passed in and checked for emptiness, so a country must
							// be picked before registering.
							boolean isValidData = CheckValidations(edt_email_id, edt_firstname, edt_password, edt_retype_password,edt_mobilenumber,countryid);

							if (isValidData) {
								setErrorNull();
								// Ignores taps while a registration is in flight;
								// AsyncRegisterUser resets the field to null when it finishes.
								if (objAsyncRegisterUser == null) {
									objAsyncRegisterUser = new AsyncRegisterUser();
									objAsyncRegisterUser.execute();
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the activity itself, used as the Context for toasts and the country adapter,
	 * including from the inner task classes.
	 */
	public Context getContext() {
		return this;
	}

	/**
	 * Clears the error marks on four text fields; the mobile number field is not touched here, and
	 * CheckValidations clears it itself when the number is in range.
	 */
	protected void setErrorNull() {

		try {
			edt_email_id.setError(null);
			edt_firstname.setError(null);
			edt_password.setError(null);
			edt_retype_password.setError(null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reads and trims all five fields into the str_* fields, marks problems with setError, and
	 * returns false if any check fails. When the email is empty or the name is shorter than 2
	 * characters, only those two fields are checked; otherwise email format, password, retype,
	 * country and number are checked, the last two even after an earlier failure.
	 */
	protected boolean CheckValidations(EditText edt_emailid, EditText edt_fname,
			EditText edt_pswd, EditText edt_retype_pswd, EditText edt_contactnum, String countryid) {

		boolean isValidData = true;
		try {
			setErrorNull();

			str_email = edt_emailid.getText().toString().trim();
			str_fname = edt_fname.getText().toString().trim();
			str_password = edt_pswd.getText().toString().trim();
			str_retype_password = edt_retype_pswd.getText().toString().trim();
			str_contact_number = edt_contactnum.getText().toString().trim();
			

			// Example: an empty email and the name "J" take this branch; the email gets "Enter
			// Email Address", the name ends with the 2-character message, and focus lands on the
			// name field since it is requested last. Password, country and number are not examined
			// here.
			if (str_email.trim().length() <= 0 || str_fname.trim().length() < 2 ) {
				isValidData = false;
				if (str_email.trim().length() == 0) {
					edt_emailid.setError("Enter Email Address");
					edt_emailid.requestFocus();
				} else {
					edt_emailid.setError(null);
				}

				if (str_fname.trim().length() == 0) {
					edt_fname.setError("Enter First Name");
					edt_fname.requestFocus();
				} else {
					edt_fname.setError(null);
				}

				// For an empty name this runs after the check above and replaces "Enter First
				// Name" with this message.
				if (str_fname.trim().length() < 2) {
					edt_fname.setError("Please enter at least 2 characters.");
					edt_fname.requestFocus();
				} else {
					edt_fname.setError(null);
				}

			} else {

				if (CommonFunctions.isEmailValid(str_email)) {
					if (str_password.trim().length() > 0) {
						
						// Length counts the trimmed text, and the trimmed text is what gets sent,
						// so " abc1234 " passes with 7 characters.
						if(str_password.trim().length() >= 7){
							if (str_retype_password.trim().length() > 0) {
								// Compares the trimmed values, so surrounding spaces in either
								// field do not cause a mismatch.
								if (!(str_password.equals(str_retype_password))
										) {
									isValidData = false;
									edt_retype_pswd.setError("Retype Password not match");
									edt_retype_pswd.requestFocus();
								}
							} else {
								isValidData = false;
								if (str_retype_password.trim().length() == 0) {
									edt_retype_pswd.setError("Enter Retype Password");
									edt_retype_pswd.requestFocus();
								} else {
									edt_retype_pswd.setError(null);
								}
							}
						
						}else{
							isValidData = false;
							edt_pswd.setError("Please enter at least 7 characters.");
							edt_pswd.requestFocus();                                      
						}
						
					} else {
						isValidData = false;
						if (str_password.trim().length() == 0) {
							edt_pswd.setError("Enter Password");
							edt_pswd.requestFocus();
						} else {
							edt_pswd.setError(null);
						}
					}
				} else {
					isValidData = false;
					edt_emailid.setError("Invalid Email ID");
					edt_emailid.requestFocus();
				}
				
				  // Runs whatever the email and password results were, so a missing country is
				  // reported together with other errors, as a toast because there is no field to
				  // mark.
				  if (countryid.trim().length() == 0) {
						isValidData = false;
						CommonFunctions.toastShort(getContext(), "Please Select Country");
						
					}
				
				// Accepted trimmed lengths are 6 to 20 inclusive: 5 characters fails, 6 and 20
				// pass, 21 fails. Only the length is checked, not whether the characters are
				// digits.
				if (str_contact_number.trim().length() == 0 )
				{
					isValidData = false;
					edt_contactnum.setError("Enter Valid Contact Number");
					edt_contactnum.requestFocus();
				} else if (str_contact_number.trim().length() < 6) {
				    isValidData = false;
					edt_contactnum.setError("Contact no greater than 6 digit");
					edt_contactnum.requestFocus();
					
				} else if (str_contact_number.trim().length() > 20) {
				    isValidData = false;
					edt_contactnum.setError("Contact no less than 20 digit");
					edt_contactnum.requestFocus();
				}
				
				else
				{
					edt_contactnum.setError (null);
				}
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isValidData;
	}
	
	/**
	 * Same checks as CheckValidations without country and number, and the name only has to be
	 * non-empty; lengths are read without a second trim since the strings are trimmed when read.
	 */
	protected boolean CheckValidations2(EditText edt_emailid, EditText edt_fname,
			EditText edt_pswd, EditText edt_retype_pswd) {

		boolean isValidData = true;
		try {
			setErrorNull();

			str_email = edt_emailid.getText().toString().trim();
			str_fname = edt_fname.getText().toString().trim();
			str_password = edt_pswd.getText().toString().trim();
			str_retype_password = edt_retype_pswd.getText().toString().trim();

			if (str_email.length() <= 0 || str_fname.length() <= 0 ) {
				isValidData = false;

				if (str_email.length() == 0) {
					edt_emailid.setError("Enter Email Address");
					edt_emailid.requestFocus();
				} else {
					edt_emailid.setError(null);
				}

				if (str_fname.length() == 0) {
					edt_fname.setError("Enter First Name");
					edt_fname.requestFocus();
				} else {
					edt_fname.setError(null);
				}

			} else {

				if (CommonFunctions.isEmailValid(str_email)) {
					if (str_password.length() > 0) {
						
						if(str_password.length() >= 7){
							if (str_retype_password.length() > 0) {
								if (!(str_password.equals(str_retype_password))
										) {
									isValidData = false;
									edt_retype_pswd.setError("Retype Password not match");
									edt_retype_pswd.requestFocus();
								}
							} else {
								isValidData = false;
								if (str_retype_password.length() == 0) {
									edt_retype_pswd.setError("Enter Retype Password");
									edt_retype_pswd.requestFocus();
								} else {
									edt_retype_pswd.setError(null);
								}
							}
						
						}else{
							isValidData = false;
							edt_pswd.setError("Password must have atleast 7 characters");
							edt_pswd.requestFocus();                                      
						}
						
					} else {
						isValidData = false;
						if (str_password.length() == 0) {
							edt_pswd.setError("Enter Password");
							edt_pswd.requestFocus();
						} else {
							edt_pswd.setError(null);
						}
					}
				} else {
					isValidData = false;
					edt_emailid.setError("Invalid Email ID");
					edt_emailid.requestFocus();
				}
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isValidData;
	}

	

	
	/**
	 * Finishes the activity, returning to whichever screen lies below it in the back stack.
	 */
	public void backbtnclick(View v){
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id argument, not position, indexes countrylist, so the adapter's item ids must match
		// list positions.
		HashMap<String, String> countrydetail = countrylist.get((int) id);
		// The plus sign is revealed only once there is a dial code to follow it.
		plus_sign.setVisibility(View.VISIBLE);
		countryid = countrydetail.get("country_id");
		countryname.setText(countrydetail.get("country_name"));
		country_code.setText(countrydetail.get("country_code"));
		 // Dismisses the dialog built on the most recent country tap.
		 countrydialog.dismiss();
	}
	
	
	/**
	 * Shows a full-width, non-cancelable confirmation whose OK button finishes the activity; the
	 * transparent window background lets the layout draw its own background.
	 */
	private void ShowRegisterSuccessDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			Window w = dialog.getWindow();
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.register_success);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(w.getAttributes());
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		   
		    w.setAttributes(lp);
		    w.setBackgroundDrawableResource(android.R.color.transparent);

			Button btnOk = (Button) w.findViewById(R.id.btn_register_success_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						RegisterUser.this.finish();
					} catch (Exception ex) {
						 ex.printStackTrace();
					}
					
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception ex) {
			 ex.printStackTrace();
		}
	}

	
	
	/**
	 * Posts the registration off the UI thread and shows the server's answer; the non-cancelable
	 * progress dialog blocks further input until onPostExecute.
	 */
	class AsyncRegisterUser extends AsyncTask<String, String, String> {
		private JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(RegisterUser.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... param) {
			try {
				str_email = edt_email_id.getText().toString().trim();
				str_fname = edt_firstname.getText().toString().trim();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
								
			 // The device's ANDROID_ID is sent to the server alongside the push token held by
			 // SplashActivity.
			 String deviceid=	Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				
				
				params.add(new BasicNameValuePair("userRole", "User"));
				params.add(new BasicNameValuePair("email", str_email));
				// str_password holds the trimmed value set by CheckValidations, while the mobile
				// number below is sent as typed, untrimmed.
				params.add(new BasicNameValuePair("password", str_password));
				params.add(new BasicNameValuePair("firstName",str_fname));
				params.add(new BasicNameValuePair("deviceId",deviceid));
				params.add(new BasicNameValuePair("deviceToken", SplashActivity.regId));
				params.add(new BasicNameValuePair("deviceType", "android"));
				params.add(new BasicNameValuePair("appId", Utils.AppID));
				params.add(new BasicNameValuePair("countryId", countryid));
				params.add(new BasicNameValuePair("mobileNo",edt_mobilenumber.getText().toString()));

				
				jsonParser = new JSONParser();

				json = jsonParser.makeHttpRequest(getResources().getString(R.string.connectionString)+ getString(R.string.register_p), "POST", params);
				
			} catch (Exception ex) {
				 ex.printStackTrace();
			}
			// The response travels through the json field rather than the return value, so this
			// null says nothing about success.
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			try {
				if (json != null) {
					// A success value of 0 shows the server's message; any other value counts as
					// registered. A missing success key throws and is caught, so neither dialog
					// appears.
					if (json.getInt("success") == 0) {
						
						alert.showAlertDialog(RegisterUser.this, "",
								json.getString("message"), false);
						
					} else {

						ShowRegisterSuccessDialog();
					}
				} else {
					// A null json means the request produced no parsed response.
					alert.showAlertDialog(RegisterUser.this, "",
							"Internet Connection is Slow. Please Try Again Later...",
							false);
				}
			} catch (Exception ex) {
				 ex.printStackTrace();
			}
			// Placed after the catch so it runs even when reading the response throws, making the
			// Register button usable again.
			objAsyncRegisterUser = null;
		}
	}
	
/**
 * Loads the country list with an empty POST body, fills countrylist and shows the dialog prepared
 * by the country click handler.
 */
public class Countrylist extends AsyncTask<Void, Void, Void> {

		
		JSONObject jsonObject;
		JSONArray tblcountry;
		HashMap<String, String> country = new HashMap<String, String>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(RegisterUser.this);
			// pDialog is shared with AsyncRegisterUser; each task's onPostExecute dismisses
			// whatever dialog the field holds at that moment.
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				
				String countrylisturl = getString(R.string.connectionString) + getString(R.string.get_countrylist);
				List<NameValuePair> countrylistnameValuePairs = new ArrayList<NameValuePair>();
				jsonParser = new JSONParser();

				jsonObject = jsonParser.makeHttpRequest(countrylisturl,
						"POST", countrylistnameValuePairs);
			} catch (Exception w) {
				 w.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null) {

				pDialog.dismiss();

			}

			try {

				
				if (jsonObject == null) {
					Toast.makeText(RegisterUser.this,"Slow Internet Connection", Toast.LENGTH_LONG).show();

				} else {

					// Here success is compared as the string "1", unlike the integer read in
					// AsyncRegisterUser; any other value is shown in a toast.
					if (((jsonObject.getString("success"))).equals("1")) {

						tblcountry = jsonObject.getJSONArray("tblcountry");
						for (int z = 0; z < tblcountry.length(); z++) {

							JSONObject c = tblcountry.getJSONObject(z);

							// A new map per row is needed; reusing one would make every list entry
							// the same object holding the last country.
							country = new HashMap<String, String>();

							country.put("country_name", c.getString("country_name"));
							country.put("country_id", c.getString("country_id"));
							country.put("country_code", c.getString("country_code"));
							countrylist.add(country);
							
						}

						countryadapter = new CountryAdapter(getContext(),
								countrylist);
						country_listview.setAdapter(countryadapter);
						countrydialog.show();

						// Row taps route to onItemClick, which reads the row from countrylist
						// filled above.
						country_listview.setOnItemClickListener(RegisterUser.this);
						

					} else {
						Toast.makeText(RegisterUser.this,jsonObject.getString("success"),Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
