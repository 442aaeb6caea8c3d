/*
 * Main menu screen of the sales app, whose layout sits inside a left sliding drawer. On creation
 * it compares a stored latest version code with the installed one and either redirects to the
 * upgrade screen or wires the menu tiles, then uploads the push registration token at most once
 * per calendar day. Each start runs a background login-status check whose reply can log the user
 * out, force the subscription screen or mark the subscription as not expired. The share tile posts
 * a promotional text through Facebook, Twitter or WhatsApp. `appPrefs` holds most shared state,
 * and `facebook` and `messageToPost` carry a pending post from the share choice into the login
 * callback.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.raltafen.tenacioussales.InApp.IabHelper;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Dashboard extends Activity
{
	AppPreferences appPrefs;
	public static String apiKey = "YOUR_API_KEY";
	private Button btn_today_leads_counter;
	FrameLayout adLayout;

	// fb app details
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	// The permissions to request from the user
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	// The storing credentials
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	/**
	 * `KEY` names the private SharedPreferences file holding the Facebook session, and `TOKEN` and
	 * `EXPIRES` are the entry names inside it, written by `saveCredentials` and read by
	 * `restoreCredentials`.
	 */
	private static final String KEY = "facebook-credentials";
	private Facebook facebook;
	/**
	 * Set before any login starts, so `LoginDialogListener.onComplete` can post the same text once
	 * authorization succeeds.
	 */
	private String messageToPost;

	// in-app purchase
	public IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListeber;

	private MenuDrawer mMenuDrawer;
	private ListView mList;
	private leftmenuAdapter mAdapter;
	/**
	 * Non-null while a token upload runs. `updateDeviceToken` starts a new task only when this is
	 * null, and `onPostExecute` resets it.
	 */
	private updateDeviceToken objupdtaedevicetoken;
	private String adSpace = "Takeover";
	/**
	 * Static, so the count survives across Dashboard instances in the same process. It is
	 * incremented by every navigation tile but not by export or share.
	 */
	private static int ad_count = 0;

	alertDialog alert = new alertDialog();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The drawer is attached first and the dashboard layout is set through it, so the layout
		// becomes the drawer's content. The menu lies behind it on the left and opens by dragging
		// the content.
		mMenuDrawer = MenuDrawer.attach(Dashboard.this, MenuDrawer.Type.BEHIND, net.simonvt.menudrawer.Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.dashboard);

		// Must exist before `showUpdateDialog` and `updateDeviceToken`, because both read
		// preferences.
		appPrefs = new AppPreferences(getContext());

		try
		{
			// show app version dialog if need to update the application
			showUpdateDialog();
			// update devicetoken every day
			updateDeviceToken();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// update device token in database every day.
	private void updateDeviceToken()
	{
		try
		{
			// A non-empty registration id that differs from the stored one replaces it. With an
			// empty id, the previously stored token is kept and still used.
			if (SplashActivity.regId.length() > 0)
				if (!appPrefs.getDeviceToken().equals(SplashActivity.regId))
					appPrefs.setDeviceToken(SplashActivity.regId);

			if (appPrefs.getDeviceToken().length() > 0)
			{
				// The stored date is compared as a day-month-year string, so any change of
				// calendar day allows one upload. A missing stored token skips the whole check.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				String dt_currdate = formatter.format(new Date());
				if (!appPrefs.getCurrentDate().equals(dt_currdate))
					if (CommonFunctions.isConnectedToInternet(getContext()))
						if (objupdtaedevicetoken == null)
						{
							// The date is saved before the task runs. A failed upload is therefore
							// not attempted again until the day changes.
							appPrefs.setCurrentDate(dt_currdate);

							objupdtaedevicetoken = new updateDeviceToken();
							objupdtaedevicetoken.execute();
						}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class updateDeviceToken extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The push token, user id, ANDROID_ID and a platform marker are sent as POST form
			// fields. The URL is the `connectionString` resource joined with
			// `get_updatedevicetoken`. The reply is not read.
			String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("devicetoken", appPrefs.getDeviceToken()));
			param.add(new BasicNameValuePair("userid", appPrefs.getUserId()));
			param.add(new BasicNameValuePair("deviceid", deviceid));
			param.add(new BasicNameValuePair("from", "Android"));
			try
			{
				JSONParser jParser = new JSONParser();
				String url = getResources().getString(R.string.connectionString) + getString(R.string.get_updatedevicetoken);
				jParser.makeHttpRequestString(url, "POST", param);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Clearing the reference lets the next day's check start a fresh task.
			objupdtaedevicetoken = null;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// check User's Login Status from Webservice
		if (CommonFunctions.isConnectedToInternet(getContext()))
		{
			// `getGPS` is called before the task starts. The task reads
			// `CommonFunctions.start_lat` and `start_lng` when it runs and treats both being 0 as
			// having no location.
			CommonFunctions.getGPS(getContext());
			// A new task is created on every start, so each return to the dashboard rechecks the
			// account.
			new ChekLoginStatusDash().execute();
		}
	}

	// Cancel all stored reminder alarms of the leads
	private void cancelAlarm()
	{
		try
		{
			Intent i = new Intent(Dashboard.this, MyBroadcastReceiver.class);
			// The stored value is a comma-separated list of lead ids, each used as a PendingIntent
			// request code. For example, "12,40" splits into codes 12 and 40, while "12" stays a
			// one-element array with size 1.
			String lead_id = appPrefs.getAlarmIds();
			String[] lead_id_list = new String[] { lead_id };
			if (lead_id.toString().trim().length() > 0)
			{
				int size = 1;
				if (lead_id.contains(","))
				{
					lead_id_list = lead_id.split(",");
					size = lead_id_list.length;
				}
				for (int j = 0; j < size; j++)
				{
					// `FLAG_NO_CREATE` returns null when no matching PendingIntent exists, so only
					// alarms still registered are cancelled. The intents differ only by request
					// code.
					boolean alarmUp = (PendingIntent.getBroadcast(Dashboard.this, Integer.parseInt(lead_id_list[j]), i,
							PendingIntent.FLAG_NO_CREATE) != null);
					if (alarmUp)
					{
						try
						{
							Intent intent = new Intent(Dashboard.this, MyBroadcastReceiver.class);
							// `FLAG_UPDATE_CURRENT` fetches the existing PendingIntent for that
							// code. It is then cancelled both as a PendingIntent and as an
							// AlarmManager registration.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(Dashboard.this,
									Integer.parseInt(lead_id_list[j]), intent, PendingIntent.FLAG_UPDATE_CURRENT);

							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

							pendingIntent.cancel();
							alarmManager.cancel(pendingIntent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// Reached only if every id parses as an integer. A non-numeric id throws from
			// `parseInt` into the outer catch and leaves both preferences unchanged.
			appPrefs.setAlarmIds("");
			appPrefs.setAlarmTime("");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Share App via WhatsApp
	private void whatsApp(String shareType)
	{
		try
		{
			// Each resolved activity whose package starts with a listed prefix is pinned with
			// `setPackage`. If none matches, the intent keeps no package.
			String[] whatsapps = { "com.whatsapp" };
			Intent whatsappIntent = new Intent();
			if (shareType == "gift")
			{
				whatsappIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales");
			}
			else
			{
				whatsappIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"I am using Tenacious Sales.It is the best Lead Management System for Individual Sales people and small business. http://www.crm-product.example");
			}

			whatsappIntent.setType("text/plain");

			List<ResolveInfo> list = getPackageManager().queryIntentActivities(whatsappIntent, PackageManager.MATCH_DEFAULT_ONLY);

			for (int i = 0; i < whatsapps.length; ++i)
				for (ResolveInfo resolveInfo : list)
				{
					String p = resolveInfo.activityInfo.packageName;
					if (p != null && p.startsWith(whatsapps[i]))
					{
						whatsappIntent.setPackage(p);
					}
				}
			try
			{
				// When no activity can handle the intent, the catch shows an alert instead of
				// crashing.
				startActivity(whatsappIntent);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
				alert.showAlertDialog(Dashboard.this, "", "WhatsApp app not installed ", false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// share app with twitter
	private void twitterShare(String shareType)
	{
		try
		{
			// Prefixes are tried in array order and each match overwrites the package. An
			// installed client later in this array therefore wins over an earlier one.
			String[] twitterApps = {
					"com.twitter.android",
					"com.levelup.touiteur",
					"com.twidroid",
					"com.handmark.tweetcaster",
					"com.thedeck.android"
			};
			Intent tweetIntent = new Intent();
			if (shareType == "gift")
			{
				tweetIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales");
			}
			else
			{
				tweetIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"I am using Tenacious Sales.It is the best Lead Management System for Individual Sales people and small business. http://www.crm-product.example");
			}

			tweetIntent.setType("text/plain");

			List<ResolveInfo> list = getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

			for (int i = 0; i < twitterApps.length; ++i)
				for (ResolveInfo resolveInfo : list)
				{
					String p = resolveInfo.activityInfo.packageName;
					if (p != null && p.startsWith(twitterApps[i]))
					{
						tweetIntent.setPackage(p);
					}
				}

			try
			{
				startActivity(tweetIntent);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
				alert.showAlertDialog(Dashboard.this, "", "Please install twitter app for tweet", false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Left Menu Drawer
	public void setLeftMenuAdapter()
	{
		try
		{
			// A new list and adapter are built on each call. Because `onResume` calls this, the
			// drawer menu is rebuilt every time the screen resumes.
			mList = new ListView(this);
			mAdapter = new leftmenuAdapter(this, mMenuDrawer);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// Forces the drawer to redraw while the menu list scrolls.
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void postToWallthroughfacebook(String shareType)
	{
		try
		{
			// A new session object is made per share and loaded with the stored token. With a
			// valid session the post goes out directly; otherwise login runs first and the
			// listener posts afterwards.
			facebook = new Facebook(APP_ID);
			restoreCredentials(facebook);

			// The share dialog passes "gmail", so its calls take the else text.
			if (shareType == "gift")
			{
				messageToPost = "Hello , Your friend has sent u a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales";
			}
			else
			{
				messageToPost = "I am using Tenacious Sales. It is the best Lead Management System for Individual Sales people and small business. http://www.crm-product.example";
			}

			if (!facebook.isSessionValid())
				loginAndPostToWall();
			else
				postToWall(messageToPost);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the token and expiry to the private file. `commit` writes synchronously, and its
	 * result is returned.
	 */
	public boolean saveCredentials(Facebook facebook)
	{
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		try
		{
			editor.putString(TOKEN, facebook.getAccessToken());
			editor.putLong(EXPIRES, facebook.getAccessExpires());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook)
	{
		try
		{
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
			// With nothing stored, the token is null and the expiry 0, and `isSessionValid`
			// decides the result from these.
			facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
			facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return facebook.isSessionValid();
	}

	public void loginAndPostToWall()
	{
		try
		{
			// Requests the `publish_stream` permission. The outcome arrives in
			// `LoginDialogListener`.
			facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class LoginDialogListener implements com.facebook.android.Facebook.DialogListener
	{
		public void onComplete(Bundle values)
		{
			// Saving first lets the next share reuse the session without logging in again.
			saveCredentials(facebook);
			if (messageToPost != null)
				postToWall(messageToPost);
		}

		public void onFacebookError(FacebookError error)
		{
			CommonFunctions.toastShort(getApplicationContext(), "Authentication with Facebook failed!");
		}

		public void onError(DialogError error)
		{
			CommonFunctions.toastShort(getApplicationContext(), "Authentication with Facebook failed!");
		}

		public void onCancel()
		{
			CommonFunctions.toastShort(getApplicationContext(), "Authentication with Facebook cancelled!");
		}
	}

	public void showUpdateDialog()
	{
		try
		{
			// This local shadows the field already created in `onCreate`.
			AppPreferences appPrefs = new AppPreferences(getContext());
			// An empty stored version skips the check and goes straight to `setViews`.
			if (appPrefs.getLatestAppVersion().length() > 0)
			{
				PackageInfo pInfo = null;
				try
				{
					pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				double installed_app_version = 0, latest_app_version = 0;
				try
				{
					// `versionCode` is compared as a double. With a stored "14" and an installed
					// 12, 14 > 12 leads to the upgrade screen. If `pInfo` is null or the stored
					// text does not parse, `latest_app_version` stays 0 and `setViews` runs.
					installed_app_version = pInfo.versionCode;
					latest_app_version = Double.parseDouble(appPrefs.getLatestAppVersion());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (latest_app_version > installed_app_version)
				{
					// Finishing here means `setViews` never runs for this instance.
					finish();
					Intent intent = new Intent(getContext(), AppVersionUpgrade.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else
					setViews();
			}
			else
				setViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setViews()
	{
		try
		{
			// init AppPreference
			appPrefs = new AppPreferences(getContext());

			// today lead count
			btn_today_leads_counter = (Button) findViewById(R.id.btn_todaylead_counter);
			// Shows the stored count of today's leads. `onResume` refreshes it again.
			btn_today_leads_counter.setText(appPrefs.getTotalTodaysLeads() + "");

			// Add Leads
			LinearLayout lila_addlead = (LinearLayout) findViewById(R.id.li_dash_content_1);
			lila_addlead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						// Each navigation tile bumps `ad_count` and stores this activity in
						// `GlobalApplicationClass.dashboardContext` before starting its screen
						// with `CLEAR_TOP`.
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), AddLead.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Today lead
			LinearLayout lila_todayslead = (LinearLayout) findViewById(R.id.li_dash_content_2);
			lila_todayslead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), AllLeads.class);
						// The `frompage` extra with value "today" is passed to `AllLeads`.
						intent.putExtra("frompage", "today");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Calendar
			LinearLayout lila_calendar = (LinearLayout) findViewById(R.id.li_dash_content_3);
			lila_calendar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), CalendarView.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Upgrade to pro
			LinearLayout lila_upgradetopro = (LinearLayout) findViewById(R.id.li_dash_content_4);
			lila_upgradetopro.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), Subscription.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Export To Excel
			LinearLayout lila_exporttoexcel = (LinearLayout) findViewById(R.id.li_dash_content_5);
			lila_exporttoexcel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						// No export happens on the device; the tile only shows a message dialog
						// built from the `push_notification` layout. The dialog is kept in a field
						// so the OK listener can dismiss it.
						dialog = new Dialog(Dashboard.this);
						Window w = dialog.getWindow();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.push_notification);

						// The current window attributes are copied, then widened to full width
						// with height fitted to content. The transparent background leaves only
						// the layout's own drawing visible.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(w.getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						w.setAttributes(lp);
						w.setBackgroundDrawableResource(android.R.color.transparent);

						// title
						TextView txt_title = (TextView) w.findViewById(R.id.txt_title);
						txt_title.setVisibility(View.VISIBLE);
						txt_title.setText("Please login to our website as an admin to export your leads.");

						// msg
						TextView txt_message = (TextView) w.findViewById(R.id.txt_message);
						// `INVISIBLE` keeps the message's space in the layout, while the cancel
						// button below uses `GONE` and takes no space.
						txt_message.setVisibility(View.INVISIBLE);

						// ok button
						Button btnOk = (Button) w.findViewById(R.id.btn_show);
						btnOk.setText("OK");
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
							}
						});

						// Cancel button
						Button btnCancel = (Button) w.findViewById(R.id.btn_cancel);
						btnCancel.setVisibility(View.GONE);
						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Monthly Report
			LinearLayout lila_monthlyreport = (LinearLayout) findViewById(R.id.li_dash_content_6);
			lila_monthlyreport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), MonthlyReport.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Feedback
			LinearLayout lila_feedback = (LinearLayout) findViewById(R.id.li_dash_content_7);
			lila_feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), Feedback.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Leads On Map
			LinearLayout lila_leadsonmap = (LinearLayout) findViewById(R.id.li_dash_content_8);
			lila_leadsonmap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), LeadsOnMapFilter.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Contact Us
			LinearLayout lila_contactus = (LinearLayout) findViewById(R.id.li_dash_content_9);
			lila_contactus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						ad_count = ad_count + 1;
						GlobalApplicationClass.dashboardContext = getContext();
						Intent intent = new Intent(getContext(), ContactUs.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Share
			LinearLayout lila_share = (LinearLayout) findViewById(R.id.li_dash_content_10);
			lila_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle("Share");

						final CharSequence[] choiceList = { "Facebook", "Twitter", "WhatsApp" };

						// -1 preselects nothing. Picking an item dismisses the dialog at once and
						// dispatches on its index: 0 Facebook, 1 Twitter, 2 WhatsApp.
						int selected = -1; // does not select anything
						builder.setNegativeButton("Cancel", null);
						builder.setSingleChoiceItems(choiceList, selected,

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								if (which == 0) // Facebook
								{
									postToWallthroughfacebook("gmail");
								}
								else if (which == 1) // Twitter
								{
									twitterShare("gmail");
								}
								else if (which == 2) // WhatsApp
								{
									whatsApp("gmail");
								}
							}
						});

						// This local shadows the `alert` field used by the share fallbacks.
						AlertDialog alert = builder.create();
						// The animation style is set on the window attributes before `show`.
						alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						alert.show();
					}

					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	ProgressDialog pDialog = null;

	public void postToWall(final String message)
	{
		// Shown on the UI thread before the background thread starts. It cannot be cancelled, so
		// it stays up until the result handler or a catch dismisses it.
		pDialog = new ProgressDialog(Dashboard.this);
		pDialog.setMessage(" Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();

		try
		{
			Thread postThread = new Thread()
			{
				public void run()
				{
					String response = null;
					try
					{
						Bundle parameters = new Bundle();
						parameters.putString("description", message);
						parameters.putString("caption", "via Example Studio");
						parameters.putString("name", "Tenacious Sales - The Best Sales Management Application");
						parameters.putString("link", "http://www.crm-product.example");
						parameters.putString("picture", getString(R.string.connection_fb_image_url));

						facebook.request("me");

						// Posts description, caption, name, link and picture to the user's feed. A
						// null, empty or "false" reply is reported as a failure on the UI thread.
						response = facebook.request("me/feed", parameters, "POST");
						final String res = response;

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								if (pDialog != null)
									pDialog.dismiss();
								if ((res == null || res.equals("")) || (res.equals("false")))
								{
									CommonFunctions.toastShort(getApplicationContext(), "There is a problem in posting message");

								}
								else
								{
									CommonFunctions.toastShort(getApplicationContext(), "Message posted to your facebook wall!");
								}
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
						if (pDialog != null)
							pDialog.dismiss();
					}
				}
			};
			postThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	@Override
	protected void onResume()
	{
		// Refreshes the counter on each resume so it shows the stored count, then rebuilds the
		// drawer menu. `super.onResume` runs last.
		btn_today_leads_counter = (Button) findViewById(R.id.btn_todaylead_counter);
		btn_today_leads_counter.setText(appPrefs.getTotalTodaysLeads() + "");

		// leftmenu Adapter
		setLeftMenuAdapter();

		super.onResume();
	}

	/**
	 * Opens or closes the left menu drawer.
	 */
	public void click(View v)
	{
		try
		{
			mMenuDrawer.toggleMenu();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes the dashboard before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Returns the activity itself, so inner classes can get a Context without qualifying `this`.
	 */
	private Context getContext()
	{
		return Dashboard.this;
	}

	/**
	 * Shared between the export dialog and its OK button listener.
	 */
	private Dialog dialog = null;

	public class ChekLoginStatusDash extends AsyncTask<Void, Void, Void>
	{
		String jsonstr;
		JSONObject jsonObject;
		String showPurchase = "";
		String purchaseExpired = "";
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;

		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				// Posts the user id together with either coordinates and isActive "1", or just
				// isActive "0" when both coordinates are 0.
				String checkloginstatusUrl = getString(R.string.connectionString) + getString(R.string.checkUserStatus);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPrefs.getUserId()));

				if (CommonFunctions.start_lat == 0 && CommonFunctions.start_lng == 0)
				{
					params.add(new BasicNameValuePair("isActive", "0"));
				}
				else
				{
					params.add(new BasicNameValuePair("latitude", String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}

				JSONParser jsonParser = new JSONParser();
				jsonstr = jsonParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);

				// A null or malformed reply throws here into the catch. The defaults then remain
				// (`isAccDeleted` false, `showPurchase` ""), so `onPostExecute` takes its last
				// branch.
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null)
				{
					// `getString` throws on a missing key, which stops parsing at that point and
					// keeps whatever was set before it.
					if (jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes"))
						isAccDeleted = true;
					else
					{
						// Only "true" changes the stored subscription. Any other value leaves the
						// existing subscribed flag and expiry as they were.
						if (jsonObject.getString("issubscribed").equalsIgnoreCase("true"))
						{
							appPrefs.setIsSubscribed(true);
							appPrefs.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));
						}

						showPurchase = jsonObject.getString("showPurchase");
						purchaseExpired = jsonObject.getString("PurchaseExpired");
					}
				}
			}
			catch (Exception e)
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
				// If user account deleted, clear the session, cancel alarms and show login screen
				if (isAccDeleted)
				{
					// Clears the user, admin and subscription data and cancels the lead reminder
					// alarms, then replaces the dashboard with the login screen.
					appPrefs = new AppPreferences(Dashboard.this);
					appPrefs.setUserId(null);
					appPrefs.setAdminId(null);
					appPrefs.setIsSubscribed(false);
					appPrefs.setExpiryDateOfSubscription(null);
					cancelAlarm();

					if (pDialog != null)
						pDialog.dismiss();

					finish();
					Intent i = new Intent(Dashboard.this, LoginUser.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				// check showpurchase for trail, to show subscription layout
				else if (showPurchase.equals("Yes"))
				{
					if (pDialog != null)
						pDialog.dismiss();

					finish();
					Intent i = new Intent(Dashboard.this, Subscription.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Both outcomes open Subscription. "No" marks the subscription not expired and
					// adds `istrialover`; any other value marks it expired.
					if (purchaseExpired.equals("No"))
					{
						appPrefs.setIsSubscribedExpired(false);
						i.putExtra("istrialover", true);
					}
					else
						appPrefs.setIsSubscribedExpired(true);

					startActivity(i);
				}
				else
					appPrefs.setIsSubscribedExpired(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
