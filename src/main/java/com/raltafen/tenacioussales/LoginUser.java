/*
 * Runs the sign-in screen: email/password login against the app's web service, plus sign-in
 * through Facebook or the device's Google account. onCreate checks the stored latest app version
 * and either opens the upgrade screen or calls setViews, which wires the views and also creates
 * appPrefs, jParser and facebook, so every later login path needs it to have run. A password login
 * may first register the GCM device token with RegisterDeviceToken, which always chains into
 * clsLogin; a Facebook login goes authorize → save token → fetch profile → AsyncLoginWithFB. Both
 * login tasks store the returned user row and lead counts in AppPreferences and the "name1" shared
 * preferences, then choose the next screen from subscription state, trial day count, the time zone
 * and any leadId/IDNum extras on the launching intent. The tasks share pDialog, LoginSuccess,
 * UserId, AdminId and logindata as activity fields.
 */
package com.raltafen.tenacioussales;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.raltafen.tenacioussales.common.CommonFunctions;
import com.raltafen.tenacioussales.common.Debugger;
import com.raltafen.tenacioussales.gmaillogin.AbstractGetNameTask;
import com.raltafen.tenacioussales.gmaillogin.GetNameInForeground;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser extends Activity {
	
	/**
	 * Created in setViews from APP_ID; holds the token that restoreCredentials loads from, and
	 * saveCredentials writes to, the KEY preferences file.
	 */
	private Facebook facebook;
	/**
	 * Assigned in setViews, not onCreate; btnloginuser and both login tasks read it, so they
	 * depend on setViews having run, which does not happen when the upgrade screen is opened.
	 */
	private AppPreferences appPrefs;

	/**
	 * Name of the private preferences file, followed by the keys under which saveCredentials
	 * stores the Facebook access token and its expiry time.
	 */
	private static final String KEY = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String[] PERMISSIONS = new String[] { "email,user_birthday" };
	/**
	 * Set true by whichever login task finds a usable user row, and false when the server does not
	 * report success; both onPostExecute methods branch on it. As an activity field, its value
	 * carries over from one attempt to the next.
	 */
	private Boolean LoginSuccess = false;
	private String AdminId;
	/**
	 * Day count taken from the server's user row during login; it is public static, so it can be
	 * read without this activity instance. clsLogin compares it with 30 when the user is not
	 * subscribed.
	 */
	public static String daycount;
	private int UserId;

	private Button btn_login;
	private EditText edt_username;
	private EditText edt_password;
	private JSONParser jParser;
	/**
	 * Holds the last tbluser array returned by either login service.
	 */
	private JSONArray logindata = null;
	private Button btn_fblogin;
	/**
	 * Non-null while a Facebook login task is pending; postToWall only starts a new one when this
	 * is null, and AsyncLoginWithFB.onPostExecute resets it on both of its exits.
	 */
	private AsyncLoginWithFB objLoginWithFB = null;
	/**
	 * One progress dialog reference shared by postToWall and all three tasks; whichever of them
	 * runs last overwrites it.
	 */
	private ProgressDialog pDialog = null;
	private LinearLayout layout_user, layout_password;
	private ImageView img_user, img_password;
	private Button btn_gmaillogin;

	/**
	 * Acvitivity Calls....
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before showUpdateDialog, because setViews looks up its views in
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		showUpdateDialog();
	}

	/*
	 * Sign in button onClick
	 */
	public void btnloginuser() {

		// Validates both fields and the email format, then picks one of three paths. An empty
		// stored device token, or a SplashActivity.regId that differs from the stored token, leads
		// to fetching the GCM registration id, storing it, and running RegisterDeviceToken
		// followed by clsLogin. Otherwise clsLogin runs directly. Example: a stored token equal to
		// regId skips registration.
		try {
			String strUserName = edt_username.getText().toString().trim();
			String strPassword = edt_password.getText().toString().trim();
			if (strUserName.trim().length() > 0
					&& strPassword.trim().length() > 0) {
				if (CommonFunctions.isEmailValid(strUserName)) {

					// These calls throw if the device or manifest cannot use GCM; the outer catch
					// then only prints the trace, and no login starts.
					GCMRegistrar.checkDevice(LoginUser.this);
					GCMRegistrar.checkManifest(LoginUser.this);

					if (!CommonFunctions
							.isConnectedToInternet(getApplicationContext())) {
						alert.showAlertDialog(LoginUser.this,
								"Internet Connection Error",
								"Please connect to working Internet connection",
								false);
					} else if (CommonFunctions
							.isConnectedToInternet(getApplicationContext())) {
						if (appPrefs.getDeviceToken().length() <= 0) {
							final String regId = GCMRegistrar
									.getRegistrationId(this);
							// Keeps the static SplashActivity.regId and the stored token equal, so
							// the next tap can take the direct clsLogin branch.
							SplashActivity.regId = regId;
							appPrefs.setDeviceToken(SplashActivity.regId);

							new RegisterDeviceToken().execute();

						} else if (!SplashActivity.regId.equals(appPrefs
								.getDeviceToken())) {
							final String regId = GCMRegistrar
									.getRegistrationId(this);

							SplashActivity.regId = regId;
							appPrefs.setDeviceToken(SplashActivity.regId);

							new RegisterDeviceToken().execute();
						} else {

							// Same token as before, so no registration is needed and pDialog is
							// still null; clsLogin creates its own dialog.
							new clsLogin().execute();
						}
					}

				} else {
					edt_username.setError("Invalid Email");
					edt_username.requestFocus();
				}
			} else {
				// Both empty-field checks always run, so both errors can show at once. The
				// username check runs second, so it takes focus when both fields are empty.
				if (strPassword.trim().length() <= 0) {
					edt_password.setError("Enter Password");
					edt_password.requestFocus();
				} else
					edt_password.setError(null);
				if (strUserName.trim().length() <= 0) {
					edt_username.setError("Enter Email ID");
					edt_username.requestFocus();
				} else
					edt_username.setError(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Get Ip Address of the Device...
	 */
	public static String getIpAddress() {
		// Walks every interface and every address on it, overwriting the result on each
		// non-loopback IPv4 match, so it returns the last one found. The result stays empty when
		// no address matches or the lookup throws. clsLogin sends it as ipAddress.
		String ipaddrs = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils
							.isIPv4Address(inetAddress.getHostAddress())) {
						ipaddrs = inetAddress.getHostAddress();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipaddrs;
	}

	/** Alert Dialog **/
	private alertDialog alert = new alertDialog();

	/* For Subscription Expired check. */
	private boolean checkIfSubscriptionExpired() {

		// Clears the stored expired flag first, so a missing or unparsable expiry date leaves the
		// flag false and returns false. Both dates pass through the same pattern; formatting and
		// re-parsing "now" drops milliseconds. An expiry in the current second therefore counts as
		// not expired, while one a second earlier sets the flag and returns true.
		boolean isSubscriptionExpired = false;
		try {
			appPrefs.setIsSubscribedExpired(false);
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

	/*
	 * App Version Update Dialog and Onclick
	 */
	public void showUpdateDialog() {
		try {
			// A local AppPreferences is needed here because the field is only created later, in
			// setViews.
			AppPreferences appPrefs = new AppPreferences(LoginUser.this);
			if (appPrefs.getLatestAppVersion().length() > 0) {
				PackageInfo pInfo = null;
				try {
					pInfo = LoginUser.this.getApplicationContext()
							.getPackageManager().getPackageInfo(
									LoginUser.this.getApplicationContext()
									.getPackageName(),
									PackageManager.GET_META_DATA);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Worked cases: if getPackageInfo failed, pInfo is null and the first assignment
				// throws before the parse, so both values stay 0 and the login views are set up.
				// With a latest version of "12" and a versionCode of 11, the upgrade screen opens
				// instead.
				double installed_app_version = 0;
				double latest_app_version = 0;
				try {
					installed_app_version = pInfo.versionCode;
					latest_app_version = Double.parseDouble(appPrefs
							.getLatestAppVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (latest_app_version > installed_app_version) {
					// Finishing this activity and clearing the top means back does not return to
					// this screen, whose views were never wired on this path.
					closeActivity();
					Intent intent = new Intent(LoginUser.this,
							AppVersionUpgrade.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else {
					setViews();
				}
			} else {
				setViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Initialization and SetListner to UI elements...
	 */
	private void setViews() {
		// Looks up and wires every view and also creates jParser, facebook and appPrefs. An
		// exception anywhere stops the remaining wiring, so later buttons keep no listener.
		try {
			Button btnheadername = (Button) findViewById(R.id.btn_header_title);
			btnheadername.setText("Tenacious Sales");

			tv_activate_link = (TextView) findViewById(R.id.tv_activate_link);

			tv_activate_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(LoginUser.this,
							ResendEmail.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			});

			/**
			 * Login Button Click Event
			 * */

			btn_login = (Button) findViewById(R.id.btn_login);

			// The login button is the only caller of btnloginuser shown here.
			btn_login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						btnloginuser();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			jParser = new JSONParser();
			facebook = new Facebook(APP_ID);
			appPrefs = new AppPreferences(getApplicationContext());

			/*
			 * Set onClick to UI Elements by which we change the background of
			 * EditText
			 */
			edt_username = (EditText) findViewById(R.id.idUserName);
			layout_user = (LinearLayout) findViewById(R.id.lila_login_user);
			layout_password = (LinearLayout) findViewById(R.id.lila_login_password);
			img_user = (ImageView) findViewById(R.id.img_login_user);
			img_password = (ImageView) findViewById(R.id.img_login_password);
			// Both touch listeners only swap backgrounds and icons to mark the active field;
			// returning false lets the EditText still handle the touch for focus and the cursor.
			edt_username.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					layout_user
					.setBackgroundResource(R.drawable.shape_border_blue_wihout_padding);
					layout_password
					.setBackgroundResource(R.drawable.shape_without_padding);
					img_user.setImageResource(R.drawable.login_active_user);
					img_password
					.setImageResource(R.drawable.login_inactive_lock);
					return false;
				}
			});
			edt_password = (EditText) findViewById(R.id.idPassword);
			edt_password.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					layout_password
					.setBackgroundResource(R.drawable.shape_border_blue_wihout_padding);
					layout_user
					.setBackgroundResource(R.drawable.shape_without_padding);
					img_password.setImageResource(R.drawable.login_active_lock);
					img_user.setImageResource(R.drawable.login_inactive_user);
					return false;
				}
			});

			/*
			 * Button Click event of Login with FB, Gmail
			 */
			btn_fblogin = (Button) findViewById(R.id.btn_login_fblogin);

			// Needs a connection only to decide between starting the Facebook flow and showing a
			// toast; the flow itself continues in restoreFBCredentials.
			btn_fblogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (CommonFunctions
								.isConnectedToInternet(getContext())) {
							restoreFBCredentials();
						} else {
							CommonFunctions.toastLong(getContext(),
									"No Internet Connection");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btn_gmaillogin = (Button) findViewById(R.id.btn_login_gmaillogin);

			btn_gmaillogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (CommonFunctions
								.isConnectedToInternet(getContext())) {
							try {
								int status = GooglePlayServicesUtil
										.isGooglePlayServicesAvailable(getBaseContext());
								// When Play Services are missing or outdated, the library's own
								// error dialog is shown with request code 10; otherwise the
								// device's Google account is used for sign-in.
								if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
									int requestCode = 10;
									Dialog dialog = GooglePlayServicesUtil
											.getErrorDialog(status,
													getActivity(),
													requestCode);
									dialog.show();

								} else { // Google Play Services are available

									syncGoogleAccount();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							CommonFunctions.toastLong(getContext(),
									"No Internet Connection");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/*
			 * Click Event for forgot password link to open activity
			 */
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			TextView txtForgotPassword = (TextView) findViewById(R.id.idforgotPassword);
			txtForgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(LoginUser.this,
							ForgotPassword.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
			/*
			 * Click Event for signup link to open activity
			 */

			TextView tv_login_signup = (TextView) findViewById(R.id.tv_login_signup);
			tv_login_signup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(LoginUser.this, RegisterUser.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/*
	 * 
	 * Get all Accounts of Device...
	 */
	private String[] getAccountNames() {
		// Returns the names of Google-type accounts in the order AccountManager gives them, or an
		// empty array when there are none.
		mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager
				.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	/*
	 * Synchronize Google Account login and profile details.
	 */
	public void syncGoogleAccount() {
		// Only the first Google account is used, with no chooser; the task receives this activity
		// together with that email and SCOPE.
		String[] accountarrs = getAccountNames();
		if (accountarrs.length > 0) {
			getTask(LoginUser.this, accountarrs[0], SCOPE).execute();
		} else {
			CommonFunctions.toastLong(getContext(), "No Google Account Sync!");
		}
	}

	private AbstractGetNameTask getTask(LoginUser activity, String email,
			String scope) {
		return new GetNameInForeground(activity, email, scope);
	}

	/* GooglePlus Login */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	/* Facebook Login */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	AccountManager mAccountManager;

	TextView tv_activate_link;

	String token;

	/*
	 * Facebook Login onClick
	 */
	private void restoreFBCredentials() {

		// restoreCredentials loads the saved token and expiry into facebook and reports whether
		// the session is valid. A valid stored session skips the login dialog and goes straight to
		// fetching the profile; otherwise authorizeFB shows the dialog.
		if (restoreCredentials(facebook)) {
			if (!facebook.isSessionValid()) {
				authorizeFB();
			} else {
				postToWall();
			}
		} else {
			authorizeFB();
		}
	}

	public void authorizeFB() {
		// FORCE_DIALOG_AUTH asks the SDK to use its own login dialog; the outcome arrives in
		// LoginDialogListener.
		facebook.authorize(getActivity(), PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
				new LoginDialogListener());
	}

	public void postToWall() {

		// Fetches the "me" profile on a plain thread because the request blocks. It returns to the
		// UI thread with runOnUiThread to dismiss the dialog and start AsyncLoginWithFB. The
		// progress dialog is dismissed on success, on a bad response and on an exception in the
		// thread.
		pDialog = new ProgressDialog(getContext());
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		try {

			Thread jsonthread = new Thread() {
				@Override
				public void run() {

					try {

						final String response = facebook.request("me");

						final JSONObject json = new JSONObject(response);
						Debugger.debugE("JSON", json.toString());

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (pDialog != null)
									pDialog.dismiss();
								// An empty or "false" response yields only a toast, and no server
								// login is attempted.
								if (response != null && !response.equals("")
										&& !response.equals("false")) {

									if (objLoginWithFB == null) {
										if (CommonFunctions
												.isConnectedToInternet(getContext())) {
											// Slots: 0 first name, 1 last name, 2 email, 3 gender,
											// 4 birthday, 5 picture URL.
											// AsyncLoginWithFB.doInBackground sends only slots 0
											// to 2.
											String[] param = new String[6];
											objLoginWithFB = new AsyncLoginWithFB();

											try {
												param[0] = json
														.getString("first_name");
												param[1] = json
														.getString("last_name");
												param[2] = String.valueOf(Html
														.fromHtml(json
																.getString("email")));
												param[3] = json
														.getString("gender");

												// The birthday is split on '/' and its parts are
												// reversed, so "A/B/C" becomes "C-B-A".
												String[] bdayarr = json
														.getString("birthday")
														.split("/");

												String bday = bdayarr[2] + "-"
														+ bdayarr[1] + "-"
														+ bdayarr[0];
												param[4] = bday;
												// Without an id, the picture slot is set to an empty
												// string rather than being left null.
												if (json.has("id")) {
													param[5] = "https://graph.facebook.com/"
															+ json.getString("id")
															+ "/picture";
												} else {
													param[5] = "";
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
											objLoginWithFB.execute(param);
										} else {
											CommonFunctions.toastLong(
													getContext(),
													"No Internet Connection");
										}
									}
								} else {
									CommonFunctions.toastLong(getContext(),
											"Problem While Facebook Login");
								}

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						if (pDialog != null)
							pDialog.dismiss();
					}
					return;
				}
			};
			jsonthread.start();

		} catch (Exception e) {
			e.printStackTrace();
			if (pDialog != null)
				pDialog.dismiss();
		}

	}

	/* Login Dialog Start */

	public boolean saveCredentials(Facebook facebook) {
		// Writes the token and expiry with commit, so the returned boolean reports whether the
		// write finished; onComplete calls this before postToWall.
		Editor editor = getContext().getApplicationContext()
				.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, this sets a null token and a zero expiry on facebook before the
		// session check.
		String token = sharedPreferences.getString(TOKEN, null);
		facebook.setAccessToken(token);

		long expires = sharedPreferences.getLong(EXPIRES, 0);
		facebook.setAccessExpires(expires);

		boolean isValid = facebook.isSessionValid();
		return isValid;
	}

	/**
	 * Only onComplete continues the login: it saves the new token first, so a later tap can reuse
	 * it through restoreCredentials, and then fetches the profile. The other three callbacks only
	 * show a toast.
	 */
	private class LoginDialogListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");

		}

		@Override
		public void onError(DialogError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
		}

		@Override
		public void onCancel() {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook cancelled!");
		}

	}

	/* Login Dialog End */

	private class AsyncLoginWithFB extends AsyncTask<String, String, String> {
		/**
		 * Kept as a field so onPostExecute can tell no response (null) apart from a rejected one.
		 */
		JSONObject json = null;
		private String strErrorMessage = "";
		String timezone = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces pDialog; onPostExecute dismisses it but leaves the reference set.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				// Posts the profile's email and names, with the GCM token, device id, app id and
				// IP, to the service shared by Facebook and Gmail login.
				String url = getString(R.string.connectionString)
						+ getString(R.string.service_login_fb_gmail);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", param[2]));
				params.add(new BasicNameValuePair("fname", param[0]));
				params.add(new BasicNameValuePair("lname", param[1]));
				params.add(new BasicNameValuePair("device_type", "android"));
				params.add(new BasicNameValuePair("device_token", SplashActivity.regId));
				params.add(new BasicNameValuePair("deviceId",
						CommonFunctions.getDeviceId(getActivity())));
				params.add(new BasicNameValuePair("appId", Utils.AppID));
				params.add(new BasicNameValuePair("ipAddress",
						CommonFunctions.getIpAddress()));

				json = jParser.makeHttpRequest(url, "POST", params);

				if (json != null) {

					// A success value of 1 stores subscription state, expiry and time zone, then
					// reads tbluser; any other value keeps the server's message for onPostExecute.
					int success = json.getInt("success");

					if (success == 1) {

						boolean issubscribed = json.getBoolean("issubscribed");
						appPrefs.setIsSubscribed(issubscribed);
						String expirydateofsubscription = json
								.getString("expire_date");
						timezone = json.getString("timeZone");
						appPrefs.setExpiryDateOfSubscription(expirydateofsubscription);
						logindata = json.getJSONArray("tbluser");

						// The break stops after the first row whose fields all read; a row missing
						// a field throws, and the next row is tried. Unlike clsLogin, no email or
						// role match is required.
						for (int i = 0; i < logindata.length(); i++) {
							try {
								JSONObject c = logindata.getJSONObject(i);

								LoginSuccess = true;
								UserId = c.getInt("userId");
								AdminId = c.getString("adminId").toString();
								daycount = c.getString("dayscount");
								appPrefs.setPersonName(c.getString("userName").toString().trim());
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
								appPrefs.setFirstName(c.getString("firstName"));
								appPrefs.setProfilePic(c.getString("profilePicture"));
								appPrefs.setPersonEmail(c.getString("email"));						
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						strErrorMessage = json.getString("message");
						LoginSuccess = false;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			// Order of steps: dismiss the dialog; with no response, show a slow-connection toast;
			// on success, store the ids and route; on failure, show the activation dialog or the
			// server's message. objLoginWithFB is cleared on both exits, so another Facebook login
			// can start.
			try {
				pDialog.dismiss();
				if (json == null) {
					// No Response
					CommonFunctions
					.toastLong(
							getActivity(),
							"Internet Connection is Slow. Please Try Again Later...");
				} else {
					if (LoginSuccess == true) {

						// Only subscribed users have their stored expiry compared with the current
						// time; the method's effect here is the expired flag it writes to
						// AppPreferences.
						if (appPrefs.isSubscribed() == true) {
							checkIfSubscriptionExpired();
						}

						// Storing the User Name and UserId using Shared
						// Preferences
						SharedPreferences pref = LoginUser.this
								.getSharedPreferences("name1", Context.MODE_PRIVATE);

						// The "name1" file gets the server's user name, the user id, the admin id
						// and a "true" login marker; the ids are also copied into AppPreferences.
						SharedPreferences.Editor edit = pref.edit();

						edit.putString("UserName", appPrefs.getPersonName());
						edit.putInt("UserId", UserId);
						edit.putString("AdminId", AdminId);
						edit.putString("login", "true");
						edit.commit();

						appPrefs.setUserId(String.valueOf(UserId));
						appPrefs.setAdminId(AdminId);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
						params.add(new BasicNameValuePair("userId", String
								.valueOf(UserId)));

						if (!CommonFunctions
								.isConnectedToInternet(getActivity())) {
							alert.showAlertDialog(
									getActivity(),
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);

						} else {

							try {
								// Routing rules. A time zone that is empty, or the text "null"
								// (what getString returns for a JSON null), opens
								// ChangeTimeZoneActivity. Otherwise, leadId and IDNum extras on
								// the launching intent open RemindAlert for that lead, and without
								// them Dashboard opens.
								if (timezone.length() > 0
										&& !timezone.equals("")
										&& !timezone.equals("null")
										&& !timezone.equals(null)) {
									Intent in = getIntent();
									if (in.hasExtra("leadId")
											&& in.hasExtra("IDNum")) {
										final String leadId = in
												.getStringExtra("leadId");
										final String IDnum = in
												.getStringExtra("IDNum");

										// If both extras exist but leadId is null, nothing is
										// started and this activity stays open.
										if (leadId != null) {

											closeActivity();
											Intent i = new Intent(
													getActivity(),
													RemindAlert.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("leadId", leadId);
											i.putExtra("IDNum", IDnum);
											startActivity(i);

										}
									} else {

										closeActivity();
										Intent i = new Intent(getActivity(),
												Dashboard.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);

									}
								} else {

									closeActivity();
									Intent i = new Intent(getActivity(),
											ChangeTimeZoneActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							} catch (Exception e) {
								// Any exception while routing still closes this screen and opens
								// Dashboard.
								e.printStackTrace();
								closeActivity();
								Intent i = new Intent(getActivity(),
										Dashboard.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						}

					} else {

						if (strErrorMessage.equals("Inactivate User")) {

							try {
								Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle(getString(R.string.app_name));
								builder.setCancelable(true);
								builder.setMessage("Please Activate your account to use Tenacious Sales.");
								builder.setPositiveButton(
										"OK",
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
							alert.showAlertDialog(getActivity(),
									"Invalid User Details", strErrorMessage,
									false);
						}
					}
				}
				objLoginWithFB = null;
			} catch (Exception e) {
				objLoginWithFB = null;
				e.printStackTrace();
			}
		}

	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Both helpers return this activity, so anonymous and inner classes can pass it as a Context
	 * or an Activity.
	 */
	private Context getContext() {
		return this;
	}

	private Activity getActivity() {
		return LoginUser.this;
	}

	/*****************************
	 * 
	 * Register DeviceToken
	 * 
	 * *****************************
	 */

	private class RegisterDeviceToken extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Creates pDialog and leaves it showing. clsLogin, started from onPostExecute, finds
			// it non-null, reuses it, then dismisses and clears it.
			pDialog = new ProgressDialog(LoginUser.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}
		@Override
		protected String doInBackground(final String... regid) {
			try {
				// Sends the stored GCM token, app id, platform name and ANDROID_ID with a GET
				// request. The request is skipped when the stored token is blank, and its response
				// is not read.
				List<NameValuePair> paramstatus = new ArrayList<NameValuePair>();
				paramstatus.add(new BasicNameValuePair("devicetoken",
						appPrefs.getDeviceToken().toString().trim()));
				paramstatus.add(new BasicNameValuePair("appid", Utils.AppID));
				paramstatus.add(new BasicNameValuePair("name", "android"));
				String deviceid = android.provider.Settings.Secure.getString(
						LoginUser.this.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				paramstatus.add(new BasicNameValuePair("deviceid", deviceid));
				if (appPrefs.getDeviceToken().toString().trim().length() > 0)
					jParser.makeHttpRequestString(getResources().getString(
							R.string.url_pushnot_register), "GET", paramstatus);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String res) {
			// Login always follows, whether or not registration succeeded.
			new clsLogin().execute();

		}

	}

	/**
	 *****************************
	 * 
	 * Calling Login Service
	 * 
	 * *****************************
	 */
	String todaydate, createddate;

	/**
	 * Password login: reads the two fields, posts the credentials with device token, app id,
	 * source and IP to the login service, and routes according to subscription state and trial
	 * days.
	 */
	private class clsLogin extends AsyncTask<String, String, String> {

		private String strErrorMessage = "";
		String timezone = "", subscribe, purchaseexpired;

		String strUserName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is only shown when none is pending; after RegisterDeviceToken, the
			// existing one stays up.
			if (pDialog == null) {
				pDialog = new ProgressDialog(LoginUser.this);
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();

			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			// These locals hide the strUserName field; the field is filled later in onPostExecute
			// for userDetail.
			String strUserName = edt_username.getText().toString().trim();
			String strPassword = edt_password.getText().toString().trim();

			String deviceid = android.provider.Settings.Secure.getString(
					LoginUser.this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userName", strUserName));
			params.add(new BasicNameValuePair("password", strPassword));
			params.add(new BasicNameValuePair("deviceId", deviceid));
			params.add(new BasicNameValuePair("devicetoken", appPrefs
					.getDeviceToken().toString().trim()));
			params.add(new BasicNameValuePair("appId", Utils.AppID));
			params.add(new BasicNameValuePair("from", "Android"));
			String ipadrs = getIpAddress();
			params.add(new BasicNameValuePair("ipAddress", ipadrs));

			try {

				JSONObject json = jParser.makeHttpRequest(
						(getResources()
								.getString(R.string.connectionString) + getString(R.string.login_service)),
								"POST", params);

				// A null response makes this throw. The catch leaves LoginSuccess as it was and
				// strErrorMessage empty, which onPostExecute reports as "Problem in Login" when
				// LoginSuccess is false.
				int success = json.getInt("success");

				if (success == 1) {

					boolean issubscribed = json.getBoolean("issubscribed");
					appPrefs.setIsSubscribed(issubscribed);
					String expirydateofsubscription = json
							.getString("expire_date");
					timezone = json.getString("timeZone");
					subscribe = json.getString("issubscribed");
					// isPurchaseExpired is kept as text for onPostExecute. A missing key throws
					// here, before tbluser is read, so LoginSuccess is not set.
					purchaseexpired = json.getString("isPurchaseExpired");
					appPrefs.setExpiryDateOfSubscription(expirydateofsubscription);
					logindata = json.getJSONArray("tbluser");

					for (int i = 0; i < logindata.length(); i++) {
						try {
							JSONObject c = logindata.getJSONObject(i);

							// Only a row whose email equals the typed name, ignoring case, and
							// whose role is exactly "User" logs in. When no row matches,
							// LoginSuccess is left unchanged.
							if (c.getString("email").equalsIgnoreCase(
									strUserName)
									&& c.getString("userRole").equals("User")) {
								LoginSuccess = true;
								UserId = c.getInt("userId");
								AdminId = c.getString("adminId").toString();
								daycount = c.getString("dayscount");
								createddate = c.getString("createddate");
								todaydate = c.getString("TodayDate");
								appPrefs.setCreatedDate(createddate);
								appPrefs.setPersonName(c.getString("userName").toString().trim());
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
								appPrefs.setFirstName(c.getString("firstName"));
								appPrefs.setProfilePic(c.getString("profilePicture"));
								appPrefs.setPersonEmail(c.getString("email"));							
								break;						
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					strErrorMessage = json.getString("message");
					LoginSuccess = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Clearing the reference lets the next clsLogin create and show a fresh dialog.
			pDialog = null;

			// Untrimmed field text, unlike the trimmed value sent to the server; userDetail and
			// the branches below store it in "name1".
			strUserName = edt_username.getText().toString();
			if (LoginSuccess == true) {

				if (appPrefs.isSubscribed() == true) {

					// For subscribed users, "false" goes through userDetail to Dashboard or
					// RemindAlert. "true" stores the session and routes to Subscription instead of
					// Dashboard. Any other text starts nothing, and the login screen stays.
					if (purchaseexpired.equals("false")) {

						appPrefs.setIsSubscribedExpired(false);
						userDetail();

					} else if (purchaseexpired.equals("true")) {

						appPrefs.setIsSubscribedExpired(true);
						// Storing the User Name and UserId using Shared Preferences
						SharedPreferences pref = getApplicationContext().getSharedPreferences("name1", 0);
						SharedPreferences.Editor edit = pref.edit();

						edit.putString("UserName", strUserName);
						edit.putInt("UserId", UserId);
						edit.putString("AdminId", AdminId);
						edit.putString("login", "true");
						edit.commit();
						appPrefs.setUserId(String.valueOf(UserId));
						appPrefs.setAdminId(AdminId);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userId", String.valueOf(UserId)));
						if (!CommonFunctions
								.isConnectedToInternet(getApplicationContext())) {
							alert.showAlertDialog(
									LoginUser.this,
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);
						} else {
							try {
								if (timezone.length() > 0
										&& !timezone.equals("")
										&& !timezone.equals("null")
										&& !timezone.equals(null)) {

									Intent in = getIntent();
									if (in.hasExtra("leadId")
											&& in.hasExtra("IDNum")) {
										final String leadId = in
												.getStringExtra("leadId");
										final String IDnum = in
												.getStringExtra("IDNum");

										if (leadId != null) {

											closeActivity();
											Intent i = new Intent(
													LoginUser.this,
													RemindAlert.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("leadId", leadId);
											i.putExtra("IDNum", IDnum);
											startActivity(i);

										}
									} else {

										closeActivity();
										Intent i = new Intent(LoginUser.this,
												Subscription.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);

									}
								} else {
									closeActivity();
									Intent i = new Intent(LoginUser.this,
											ChangeTimeZoneActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);

								}
							} catch (Exception e) {
								e.printStackTrace();
								closeActivity();
								Intent i = new Intent(LoginUser.this,
										Subscription.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						}
					}

				} else if (!appPrefs.isSubscribed()) {

					// For unsubscribed users, more than 30 days ends the trial. For example, "31"
					// opens Subscription with istrialover set to true, while "30" goes through
					// userDetail like a paid user.
					if (Integer.parseInt(daycount) > 30) {

						// Storing the User Name and UserId using Shared Preferences
						SharedPreferences pref = getApplicationContext().getSharedPreferences("name1", 0);
						SharedPreferences.Editor edit = pref.edit();

						edit.putString("UserName", strUserName);
						edit.putInt("UserId", UserId);
						edit.putString("AdminId", AdminId);
						edit.putString("login", "true");
						edit.commit();
						appPrefs.setUserId(String.valueOf(UserId));
						appPrefs.setAdminId(AdminId);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userId", String
								.valueOf(UserId)));

						if (!CommonFunctions
								.isConnectedToInternet(getApplicationContext())) {
							alert.showAlertDialog(
									LoginUser.this,
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);
						} else {
							try {
								if (timezone.length() > 0
										&& !timezone.equals("")
										&& !timezone.equals("null")
										&& !timezone.equals(null)) {
									Intent in = getIntent();
									if (in.hasExtra("leadId")
											&& in.hasExtra("IDNum")) {
										final String leadId = in
												.getStringExtra("leadId");
										final String IDnum = in
												.getStringExtra("IDNum");
										if (leadId != null) {
											closeActivity();
											Intent i = new Intent(
													LoginUser.this,
													RemindAlert.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("leadId", leadId);
											i.putExtra("IDNum", IDnum);
											startActivity(i);
										}
									} else {
										closeActivity();
										Intent i = new Intent(LoginUser.this,
												Subscription.class);
										i.putExtra("istrialover", true);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
									}
								} else {
									closeActivity();
									Intent i = new Intent(LoginUser.this,
											ChangeTimeZoneActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
								closeActivity();
								Intent i = new Intent(LoginUser.this,
										Subscription.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						}
					} else {
						userDetail();

					}
				}
			} else {

				// On failure, "Inactivate User" clears both fields and asks for valid credentials.
				// "No users found" clears the password and reports invalid credentials. Any other
				// message, including the empty one, shows a general login problem.
				if (strErrorMessage.equals("Inactivate User")) {

					try {

						edt_password.setText("");
						edt_username.setText("");
						Builder builder = new AlertDialog.Builder(LoginUser.this);
						builder.setTitle(getString(R.string.app_name));
						builder.setCancelable(true);
						builder.setMessage("Please Enter vaild Email or Password.");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int whichbutton) {
								arg0.dismiss();

							}

						});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (strErrorMessage.equals("No users found")) {
					edt_password.setText("");

					alert.showAlertDialog(LoginUser.this,
							"Invalid User Details", "Invalid Credentials",
							false);
				} else {
					edt_password.setText("");
					alert.showAlertDialog(LoginUser.this,
							"Invalid User Details", "Problem in Login", false);
				}
			}
		}

		/*
		 * Set the user details
		 */
		private void userDetail() {
			// Storing the User Name and UserId using Shared Preferences
			SharedPreferences pref = getApplicationContext().getSharedPreferences(
					"name1", Context.MODE_PRIVATE);
			// Saves the session to "name1" and AppPreferences, then routes as the other branches
			// do. A missing time zone opens ChangeTimeZoneActivity, lead extras open RemindAlert,
			// and otherwise Dashboard opens; an exception while routing falls back to Dashboard.
			SharedPreferences.Editor edit = pref.edit();

			edit.putString("UserName", strUserName);
			edit.putInt("UserId", UserId);
			edit.putString("AdminId", AdminId);
			edit.putString("login", "true");
			edit.commit();
			appPrefs.setUserId(String.valueOf(UserId));
			appPrefs.setAdminId(AdminId);


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", String.valueOf(UserId)));

			if (!CommonFunctions
					.isConnectedToInternet(getApplicationContext())) {
				alert.showAlertDialog(
						LoginUser.this,
						"Internet Connection Error",
						"Please connect to working Internet connection",
						false);
			} else {
				try {
					if (timezone.length() > 0 && !timezone.equals("")
							&& !timezone.equals("null")
							&& !timezone.equals(null)) {

						Intent in = getIntent();
						if (in.hasExtra("leadId") && in.hasExtra("IDNum")) {
							final String leadId = in.getStringExtra("leadId");
							final String IDnum = in.getStringExtra("IDNum");

							if (leadId != null) {

								closeActivity();
								Intent i = new Intent(LoginUser.this,
										RemindAlert.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("leadId", leadId);
								i.putExtra("IDNum", IDnum);
								startActivity(i);

							}
						} else {

							closeActivity();
							Intent i = new Intent(LoginUser.this, Dashboard.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);

						}
					} 
					else
					{
						closeActivity();
						Intent i = new Intent(LoginUser.this,
								ChangeTimeZoneActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeActivity();
					Intent i = new Intent(LoginUser.this, Dashboard.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		}
	}

}
