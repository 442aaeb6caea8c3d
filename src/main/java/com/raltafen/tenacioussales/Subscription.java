/*
 * Runs the one-year in-app subscription purchase and shows the user's subscription state. On first
 * start it shows either a trial-over notice or, for subscribed users, an expired notice or a
 * remaining-days dialog based on the server's current date. Later starts recheck the account with
 * the server and feed the result back into the same status check. A purchase runs as a chain: a
 * server call logs the attempt and returns a request id, the billing helper runs the purchase
 * flow, the purchase is consumed, and the order id and request id are posted to the server, whose
 * expiry date is stored in preferences. Fields such as request_id, payKey, jParser, pDialog and
 * dialog carry state between these asynchronous steps.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.tenacioussales.InApp.IabHelper;
import com.raltafen.tenacioussales.InApp.IabResult;
import com.raltafen.tenacioussales.InApp.Inventory;
import com.raltafen.tenacioussales.InApp.Purchase;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Subscription extends Activity {

	/**
	 * Shared parser that several tasks reassign; GetCurrentTime uses whichever instance is stored
	 * here when it runs.
	 */
	JSONParser jParser;
	private AppPreferences appPrefs;
	Button btn_header_back;
	/**
	 * The custom dialog currently on screen; each status dialog overwrites it, and onPause
	 * dismisses and clears it.
	 */
	private Dialog dialog = null;
	/**
	 * SKU of the purchase in flight, set just before launchPurchaseFlow and compared in
	 * mPurchaseFinishedListener so only that product is consumed.
	 */
	private String selected = "";
	/**
	 * Becomes "inapp" once a purchase is launched; onActivityResult hands results to the billing
	 * helper only after that.
	 */
	private String purchase_type = "";
	private IabHelper mHelper;

	private static final int RC_REQUEST = 10001;
	private int isFinish = -1;

	/**
	 * Non-null while the logging request runs, so repeated Buy taps are ignored until its
	 * onPostExecute clears it.
	 */
	private paymentActivityLog objPaymentActivityLog = null;
	/**
	 * Order id of the consumed purchase, sent to the server as orderId.
	 */
	private String payKey = "";
	private AsyncDoPayment objAsyncDoPayment = null;
	private alertDialog alert = new alertDialog();

	private static final int REQUEST_CODE_PAYMENT = 1;
	boolean istrialover = false;
	/**
	 * Separates the first onStart, which uses only the intent extra, from later ones, which ask
	 * the server.
	 */
	boolean firstime = true;
	ProgressDialog pDialog = null;
	/**
	 * Raw server response from GetCurrentTime; its first space-separated token is parsed as
	 * yyyy-MM-dd.
	 */
	String currentDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup errors are only printed, so a failure here leaves the activity open with partly
		// wired views.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.subscription);
			jParser = new JSONParser();
			appPrefs = new AppPreferences(getContext());
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		if (firstime) {
			// Only the presence of the "istrialover" key matters; its value is never read.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("istrialover")) {
				istrialover = true;
				checkStatus(istrialover);
			} else {
				checkStatus(istrialover);
			}
			// Cleared so that returning to this activity, for example from the FAQ screen, takes
			// the server branch below.
			firstime = false;
		}

		else {
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				// Called before the task, which reads CommonFunctions.start_lat and start_lng when
				// it builds its request.
				CommonFunctions.getGPS(getContext());
				new ChekLoginStatusDash().execute();
			} else {
				alert.showAlertDialog(Subscription.this,
						"Internet Connection Error",
						"Please connect to working Internet connection", false);
			}
		}
		super.onStart();

	}

	@Override
	protected void onPause() {
		// Dropping the reference means the next status check builds a fresh dialog instead of
		// reusing one from a window that is going away.
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
		super.onPause();
	}

	private Context getContext() {
		return Subscription.this;
	}

	/**
	 * Cancels every alarm whose request code is stored in preferences as a comma-separated list,
	 * then clears the stored ids and alarm time. For "3,7" the list splits into two ids, and each
	 * is cancelled only if its PendingIntent still exists.
	 */
	private void cancelAlarm() {
		try {

			Intent i = new Intent(Subscription.this, MyBroadcastReceiver.class);
			String lead_id = appPrefs.getAlarmIds();
			String[] lead_id_list = null;
			// Stays 1 for a single stored id with no comma.
			int size = 1;
			if (lead_id.toString().trim().length() > 0) {
				if (lead_id.contains(",")) {
					lead_id_list = lead_id.split(",");
					size = lead_id_list.length;
				} else {
					// a single stored alarm id
					lead_id_list = new String[] { lead_id };
				}
				for (int j = 0; j < size; j++) {

					// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this
					// tests for a registered alarm without creating one. A non-numeric id throws
					// here, outside the inner try, and the outer catch then skips the clearing
					// below.
					boolean isRefreshTimerActive = (PendingIntent
							.getBroadcast(Subscription.this,
									Integer.parseInt(lead_id_list[j]), i,
									PendingIntent.FLAG_NO_CREATE) != null);
					if (isRefreshTimerActive) {
						try {
							Intent intent = new Intent(Subscription.this,
									MyBroadcastReceiver.class);
							// The same receiver class and request code rebuild a matching
							// PendingIntent, so cancelling it targets the stored alarm.
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(Subscription.this, Integer
											.parseInt(lead_id_list[j]), intent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager) Subscription.this
									.getSystemService(Context.ALARM_SERVICE);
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
	 * Sets the header title, wires the logout confirmation and starts billing setup, whose
	 * inventory query runs only after setup succeeds.
	 */
	private void setViews() {
		try {
			((Button) findViewById(R.id.btn_header_title))
					.setText("Subscription");
			btn_header_back = ((Button) findViewById(R.id.btn_header_back));
			Button logout = ((Button) findViewById(R.id.logout));
			logout.setVisibility(View.VISIBLE);
			logout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							Subscription.this);

					alertDialogBuilder.setTitle(getString(R.string.app_name));

					alertDialogBuilder
							.setMessage("Are you sure you want to Logout?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											// Logout clears user id, admin id, subscription flag
											// and expiry, then opens LoginUser with CLEAR_TOP;
											// finish() comes first so this screen is not kept
											// behind it.
											appPrefs = new AppPreferences(
													Subscription.this);
											appPrefs.setUserId(null);
											appPrefs.setAdminId(null);
											appPrefs.setIsSubscribed(false);
											appPrefs.setExpiryDateOfSubscription(null);
											finish();
											Intent intent = new Intent(
													Subscription.this,
													LoginUser.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();

					// The animation is set on the dialog window's attributes before show so it
					// applies when the dialog opens.
					alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					alertDialog.show();
				}
			});

			try {
				mHelper = new IabHelper(
						this,
						"YOUR_BASE64_ENCODED_PUBLIC_KEY");
				// Setup is asynchronous; on failure complain() shows the error and its OK button
				// leaves for Dashboard.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							complain("Problem setting up in-app billing: "
									+ result);
							return;
						}
						if (mHelper == null)
							return;
						// Looks for a subscription purchase the account already owns;
						// mGotInventoryListener handles the result.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True shows the trial-over dialog and hides the header back button. False acts only for
	 * subscribed users: an expired one gets the expired notice, otherwise the server date is
	 * fetched for the remaining-days dialog. An unsubscribed user with false sees nothing.
	 */
	private void checkStatus(boolean isTrialOver) {
		try {
			if (isTrialOver) {
				btn_header_back.setVisibility(View.INVISIBLE);
				dialog = new Dialog(Subscription.this);
				Window w = dialog.getWindow();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.push_notification_msg);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(w.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(lp);
				w.setBackgroundDrawableResource(android.R.color.transparent);

				TextView txt_message = (TextView) w
						.findViewById(R.id.txt_message);
				txt_message.setVisibility(View.VISIBLE);
				txt_message
						.setText("30 Days limit is now over.Purchase to get benefits.");
				Button btnOk = ((Button) w.findViewById(R.id.btn_show));
				btnOk.setText("Ok");
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				dialog.show();
			} else {
				if (appPrefs.isSubscribed()) {
					if (appPrefs.isSubscriptionExpired()) {
						AlertSubscriptionExpired();
					} else {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							new GetCurrentTime().execute();
						} else {
							alert.showAlertDialog(Subscription.this,
									"Internet Connection Error",
									"Please connect to working Internet connection",
									false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start of the purchase chain: the attempt is logged first because the server's request id is
	 * sent with the payment record later.
	 */
	public void onBuyPressed(View pressed) {
		try {
			if (CommonFunctions
					.isConnectedToInternet(Subscription.this.getApplicationContext())) {
				if (objPaymentActivityLog == null) {
					objPaymentActivityLog = new paymentActivityLog();
					objPaymentActivityLog.execute();
				}				
			} else {
				alert.showAlertDialog(Subscription.this,
						"Internet Connection Error",
						"Please connect to working Internet connection", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Before a purchase is launched, results are dropped without reaching super. After that, super
	 * runs only when the helper does not claim the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchase_type.equals("inapp")) {
			if (mHelper != null) {
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	public void onDestroy() {
		try {
			if (mHelper != null) {
				// Releases the billing helper when the activity is destroyed.
				mHelper.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * A failed purchase goes to complain(). A successful purchase of the selected SKU is consumed
	 * at once, which lets the product be bought again and continues the chain in
	 * mConsumeFinishedListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// if we were disposed of in the meantime, quit.
			try {
				if (mHelper == null)
					return;

				if (result.isFailure()) {
					complain("No Purchase Made");
					return;
				}

				if (purchase.getSku().equals(selected)) {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Request id returned by paymentActivityLog, sent with the payment record and the payment mail
	 * request.
	 */
	String request_id = "";

	/**
	 * Only a successful consume records a payment: the order id becomes payKey and AsyncDoPayment
	 * posts it.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			try {
				if (mHelper == null)
					return;
				if (result.isSuccess()) {
					payKey = purchase.getOrderId();
					if (CommonFunctions
							.isConnectedToInternet(Subscription.this
									.getApplicationContext())) {
						objAsyncDoPayment = new AsyncDoPayment();
						objAsyncDoPayment.execute();
					} else {
						alert.showAlertDialog(Subscription.this,
								"Internet Connection Error",
								"Please connect to working Internet connection",
								false);
					}
				} else {
					complain("Payment Request Failed");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * An owned subscription found at startup is consumed through a separate listener that posts no
	 * payment record.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// if we were disposed of in the meantime, quit.
			try {
				if (mHelper == null)
					return;

				Purchase p = null;
				// A null inventory throws here and is caught, so nothing is consumed.
				p = inventory.getPurchase("com.ttechies.1yearsubs");
				if (p != null) {
					mHelper.consumeAsync(p, mConsumeFinishedAlreadyOwnedListener);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedAlreadyOwnedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			try {
				if (mHelper == null)
					return;
				if (result.isSuccess()) {

				} else {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Every message, success included, ends at the OK button, which opens Dashboard with CLEAR_TOP
	 * and finishes this activity.
	 */
	void complain(String message) {

		AlertDialog.Builder bld = new AlertDialog.Builder(this);

		bld.setMessage(message);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Subscription.this, Dashboard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Subscription.this.finish();
			}
		});
		bld.create().show();

	}

	/**
	 * Records the consumed purchase on the server, then saves the returned expiry date and shows
	 * the result.
	 */
	private class AsyncDoPayment extends AsyncTask<String, String, String> {

		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so onPostExecute can dismiss it; it is non-cancelable
			// while the request runs.
			pDialog = new ProgressDialog(Subscription.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... param) {
			String response = "";
			try {

				jParser = new JSONParser();
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("orderId", payKey));
				params1.add(new BasicNameValuePair("userId", appPrefs
						.getUserId()));
				params1.add(new BasicNameValuePair("adminId", appPrefs
						.getAdminId()));
				params1.add(new BasicNameValuePair("request_id", request_id));
				params1.add(new BasicNameValuePair("purchased_from", "Android"));
				params1.add(new BasicNameValuePair("amount",
						getString(R.string.in_app_amount)));

				String URL = getResources().getString(R.string.connectionString)
						+ getString(R.string.insertPaymentPaypal);
				json = jParser.makeHttpRequest(URL, "POST", params1);
				// On any exception the response stays "", so onPostExecute matches neither message
				// and only hides the progress dialog.
				response = json.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;

		}

		protected void onPostExecute(String response) {
			try {
				pDialog.dismiss();
				objAsyncDoPayment = null;
				// Only the exact text "Payment Done" counts as success; the expiry date then comes
				// from the ExpiryDate field of the same response.
				if (response.equals("Payment Done")) {
					appPrefs.setIsSubscribed(true);
					appPrefs.setExpiryDateOfSubscription(json
							.getString("ExpiryDate"));
					appPrefs.setIsSubscribed(true);
					appPrefs.setIsSubscribedExpired(false);
					if (CommonFunctions
							.isConnectedToInternet(Subscription.this
									.getApplicationContext())) {
						// The mail request runs on its own thread and its result is ignored, so
						// the success message appears without waiting for it.
						Thread t = new Thread() {
							public void run() {
								try {
									jParser = new JSONParser();
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("reqid",
											request_id));
									String url = getString(R.string.connectionString)
											+ getString(R.string.paymentmail);
									jParser.makeHttpRequestString(url, "POST",
											params);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						t.start();
					}
					complain("You have been subscribed for One Year!");
				} else if (response.equals("Error occured")) {
					complain("There is an error occured during subscription");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the user id and last known location, then either ends the session for a deleted
	 * account or sets the expired flag and reruns checkStatus.
	 */
	public class ChekLoginStatusDash extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;
		String jsonstr;
		String showPurchase = "";
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;
		String purchaseExpired = "";

		@Override
		protected Void doInBackground(Void... context) {
			try {

				String checkloginstatusUrl = getString(R.string.connectionString)
						+ getString(R.string.checkUserStatus);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", new AppPreferences(
						getContext()).getUserId()));
				// A position of exactly 0,0 is treated as no location and sent as isActive 0 with
				// no coordinates.
				if (CommonFunctions.start_lat == 0
						&& CommonFunctions.start_lng == 0) {
					params.add(new BasicNameValuePair("isActive", "0"));
				} else {
					params.add(new BasicNameValuePair("latitude",
							String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude",
							String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}
				JSONParser jParser = new JSONParser();
				jsonstr = jParser.makeHttpRequestString(checkloginstatusUrl,
						"POST", params);
				// A missing key throws and is caught, which leaves isAccDeleted false and
				// showPurchase empty, so onPostExecute takes its last branch.
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					if (jsonObject.getString("isAccountDeleted")
							.equalsIgnoreCase("yes")) {
						isAccDeleted = true;
					} else {

						if (jsonObject.getString("issubscribed")
								.equalsIgnoreCase("true")) {

							// A subscribed answer refreshes the stored flag and expiry date; a
							// non-subscribed answer leaves them unchanged.
							appPrefs.setIsSubscribed(true);
							appPrefs.setExpiryDateOfSubscription(jsonObject
									.getString("expire_date"));
						}
						showPurchase = jsonObject.getString("showPurchase");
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
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A deleted account gets the full logout: session fields cleared, alarms
				// cancelled, dashboard closed, and LoginUser opened.
				if (isAccDeleted) {
					appPrefs.setUserId(null);
					appPrefs.setAdminId(null);
					appPrefs.setIsSubscribed(false);
					appPrefs.setExpiryDateOfSubscription(null);
					cancelAlarm();
					CommonFunctions.distroyDashboardActivity();
					if (pDialog != null) {
						pDialog.dismiss();
					}
					finish();
					Intent intent = new Intent(Subscription.this,
							LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else {

					// showPurchase "Yes" with PurchaseExpired "No" shows the trial-over dialog.
					// "Yes" with any other value marks the purchase expired, so checkStatus(false)
					// shows the expired notice for subscribed users. Any other showPurchase clears
					// the expired flag.
					if (showPurchase.equals("Yes")) {

						if (purchaseExpired.equals("No")) {
							appPrefs.setIsSubscribedExpired(false);
							checkStatus(true);
						} else {
							appPrefs.setIsSubscribedExpired(true);
							checkStatus(false);
						}
					} else {
						appPrefs.setIsSubscribedExpired(false);
						checkStatus(false);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same layout as the trial-over dialog; its OK button only dismisses it, so the user stays
	 * here to buy again.
	 */
	private void AlertSubscriptionExpired() {
		try {
			dialog = new Dialog(Subscription.this);
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.push_notification_msg);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			TextView txt_message = (TextView) w.findViewById(R.id.txt_message);
			txt_message.setVisibility(View.VISIBLE);
			txt_message
					.setText("Your purchase is expired. Purchase again to get benefits.");
			Button btnOk = ((Button) w.findViewById(R.id.btn_show));
			btnOk.setText("Ok");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Non-cancelable dialog showing whole days from the server's current date to the stored expiry
	 * date; its only button goes to Dashboard.
	 */
	private void AlertRemainingDaysToSubscriptionExpire() {
		try {
			dialog = new Dialog(Subscription.this);
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.push_notification);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);

			TextView txt_title = (TextView) w.findViewById(R.id.txt_title);
			txt_title.setVisibility(View.VISIBLE);
			txt_title.setText("Your subscription will expire after");

			TextView txt_message = (TextView) w.findViewById(R.id.txt_message);
			txt_message.setVisibility(View.VISIBLE);

			String strexpirydate = appPrefs.getExpiryDateOfSubscription();
			// Only the text before the first space is parsed, so a "date time" value is reduced to
			// its date.
			String[] arr_exprdate = strexpirydate.split(" ");
			String[] arr_currentdate = currentDate.split(" ");

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			Date dt_expirydate = formatter.parse(arr_exprdate[0]);
			Date dt_currentdate = formatter.parse(arr_currentdate[0]);

			// Both dates parse to midnight, so the difference is a whole number of days when no
			// clock change falls between them.
			long diff = dt_expirydate.getTime() - dt_currentdate.getTime();

			// 1000*60*60*24 is 86,400,000 ms per day; a difference of 172,800,000 ms gives 2 and
			// shows "2 days", and less than one day truncates to 0 and shows "Today".
			long days = diff / (1000 * 60 * 60 * 24);

			if (days == 0) {
				txt_message.setText("Today");
			} else if (days == 1) {
				txt_message.setText(days + " day");
			} else {
				txt_message.setText(days + " days");
			}

			Button btnOk = ((Button) w.findViewById(R.id.btn_show));
			btnOk.setText("OK");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Subscription.this,
							Dashboard.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

			});

			Button btnCancel = ((Button) w.findViewById(R.id.btn_cancel));
			// Only the OK button is shown, so leaving the dialog always goes to Dashboard.
			btnCancel.setVisibility(View.GONE);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click handler referenced from the layout; opens the FAQ screen on top of this one.
	 */
	public void onFaqPressed(View v) {
		startActivity(new Intent(this, SubscriptionFAQ.class));
	}

	/**
	 * Header back button handler; it is hidden while the trial-over dialog is shown.
	 */
	public void backbtnclick(View v) {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the server's current date-time as plain text, so the remaining-days count uses
	 * server time, not the device clock.
	 */
	public class GetCurrentTime extends AsyncTask<Void, Void, Void> {

		String json;

		@Override
		protected Void doInBackground(Void... args) {

			try {
				String getcurrenturl = getString(R.string.connectionString)
						+ getString(R.string.get_current_datetime);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPrefs
						.getUserId()));
				// Uses the shared jParser field rather than a local parser.
				json = jParser.makeHttpRequestString(getcurrenturl, "POST",
						params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Stored before the dialog is built because AlertRemainingDaysToSubscriptionExpire
			// reads currentDate.
			currentDate = json;
			AlertRemainingDaysToSubscriptionExpire();
		}
	}

	/**
	 * Logs the purchase attempt with user, admin, IP address and amount, and launches the billing
	 * flow only if the server returns a request id.
	 */
	private class paymentActivityLog extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String request_id = "";
			try {

				appPrefs = new AppPreferences(getContext());
				jParser = new JSONParser();
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("userId", appPrefs
						.getUserId()));
				params1.add(new BasicNameValuePair("adminId", appPrefs
						.getAdminId()));
				params1.add(new BasicNameValuePair("ipaddrs", LoginUser
						.getIpAddress()));
				params1.add(new BasicNameValuePair("amount",
						getString(R.string.in_app_amount)));
				String URL = getResources().getString(R.string.connectionString)
						+ getString(R.string.paymentTrack);
				JSONObject json = jParser
						.makeHttpRequest(URL, "POST", params1);
				// Written to the activity field for AsyncDoPayment and the payment mail, and also
				// returned as the task result.
				Subscription.this.request_id = json.getString("request_id");
				request_id = Subscription.this.request_id;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request_id;

		}

		@Override
		protected void onPostExecute(String response) {
			objPaymentActivityLog = null;
			try {
				// An empty result, from an error or a missing request_id, stops the chain with a
				// toast.
				if (response != null && response.trim().length() > 0) {
					purchase_type = "inapp";
					isFinish = 0;
					selected = "com.ttechies.1yearsubs";
					// Results come back through onActivityResult under RC_REQUEST and end in
					// mPurchaseFinishedListener; the payload is an empty string.
					mHelper.launchPurchaseFlow(Subscription.this, selected,
							RC_REQUEST, mPurchaseFinishedListener, "");
				} else {
					CommonFunctions.toastLong(getContext(),
							"Payment Request Failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
