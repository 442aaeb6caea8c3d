/*
 * Activity that shows a month grid marked with lead counts per date, backed by a server that also
 * reports account and subscription state. When online, onStart reads GPS and starts two background
 * tasks. ChekLoginStatus may log the user out or redirect to the subscription screen. LoadAllLeads
 * fills the static LeadList2 and stores summary totals in preferences, then calls setView once
 * data exists. setView creates month, itemmonth, items, adapter and handler, which refreshCalendar
 * and calendarUpdater need, so neither may run before it. Month navigation changes the shared
 * month, and refreshCalendar re-renders from it.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarView extends Activity {

	/**
	 * month is the month the grid and title display. itemmonth starts as a copy of it and is moved
	 * forward on its own by calendarUpdater.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.

	public CalendarAdapter adapter;// adapter instance
	public Handler handler;// for grabbing some event values for showing the dot
							// marker.
	public ArrayList<String> items; // container to store calendar items which
									// needs showing the event marker
	private GridView gridview;
	AppPreferences appPreferences;
	ProgressDialog pDialog;
	private ImageView img_calendar;

	private TextView tv_nolead;
	/**
	 * Static, so calendarUpdater reads whatever the latest LoadAllLeads run left here; each run
	 * replaces the list with a new one before filling it.
	 */
	public static ArrayList<HashMap<String, String>> LeadList2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		try {

			appPreferences = new AppPreferences(getApplicationContext());
			tv_nolead = (TextView) findViewById(R.id.tv_calender_nolead);

			// The offline check only shows a toast; onStart checks connectivity again before doing
			// any network work.
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {

				CommonFunctions.toastShort(getApplicationContext(), getString(R.string.nointernet));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);

		// The adapter must rebuild its days before notifyDataSetChanged, or the grid would redraw
		// the old month's cells.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		// Posting the updater re-attaches the lead markers to the refreshed days on the main
		// thread.
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			// Clearing first stops markers from earlier runs piling up in the shared list.
			items.clear();

			// Step through the next seven days
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			for (int i = 0; i < 7; i++) {
				// The formatted string is not kept; each run of this loop moves itemmonth forward
				// by seven days.
				df.format(itemmonth.getTime());
				itemmonth.add(GregorianCalendar.DATE, 1);
				for (int j = 0; j < LeadList2.size(); j++) {
					// Each marker string is the reminddate value, then "--", then the totalleads
					// value, for example a count of 5 becomes the date followed by "--5".
					items.add(LeadList2.get(j).get("reminddate") + "--" + LeadList2.get(j).get("totalleads"));
				}
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};

	protected void setNextMonth() {
		// At the last month of the year (index 11 for GregorianCalendar), this moves to the first
		// month of the next year on day 1. Otherwise it only increments the MONTH field.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) + 1);
		}

	}

	protected void setPreviousMonth() {
		// The mirror of setNextMonth: the first month steps back to the last month of the previous
		// year on day 1. Any other month decrements MONTH.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
			new LoadAllLeads().execute();
		}
	}

	/**
	 * This task reports the user's state to the server and reacts to the reply on the main thread.
	 * If the request or parsing throws, the defaults (isAccDeleted false, showPurchase "") make
	 * onPostExecute do nothing.
	 */
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {
		AppPreferences appPreferences;
		JSONObject jsonObject;
		String jsonstr;
		String showPurchase = "", purchaseExpired = "";
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				appPreferences = new AppPreferences(getApplicationContext());
				String checkloginstatusUrl = getString(R.string.connectionString) + getString(R.string.checkUserStatus);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPreferences.getUserId()));
				// When both coordinates are exactly 0.0, no position is sent and isActive is "0".
				// Otherwise latitude and longitude go with isActive "1".
				if (CommonFunctions.start_lat == 0.0 && CommonFunctions.start_lng == 0.0) {
					params.add(new BasicNameValuePair("isActive", "0"));
				} else {
					params.add(new BasicNameValuePair("latitude", String.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}

				JSONParser jParser = new JSONParser();
				jsonstr = jParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					// The deletion check ignores case and takes priority; when it matches, the
					// subscription fields are not read.
					if (jsonObject.getString("isAccountDeleted").equalsIgnoreCase("yes")) {
						isAccDeleted = true;
					} else {
						// Only an "issubscribed" value of "true" (any case) stores subscription
						// and expiry; other values leave the stored preferences as they were.
						if (jsonObject.getString("issubscribed").equalsIgnoreCase("true")) {
							appPreferences.setIsSubscribed(true);
							appPreferences.setExpiryDateOfSubscription(jsonObject.getString("expire_date"));

						}
						showPurchase = jsonObject.getString("showPurchase");
						purchaseExpired = jsonObject.getString("PurchaseExpired");
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A deleted account clears stored identity and subscription, cancels the scheduled
				// alarms, and closes the dashboard and this screen before opening the sign-in
				// screen.
				if (isAccDeleted) {
					appPreferences = new AppPreferences(getApplicationContext());
					appPreferences.setUserId(null); // set user id to null
					appPreferences.setAdminId(null); // set Admin id to null
					appPreferences.setIsSubscribed(false);
					appPreferences.setExpiryDateOfSubscription(null);
					cancelAlarm();

					CommonFunctions.distroyDashboardActivity();

					// dismiss dialog
					if (pDialog != null) {
						pDialog.dismiss();
					}
					// Finish activity
					finish();

					// open signin page
					Intent intent = new Intent(getContext(), LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (showPurchase.equals("Yes")) {
					CommonFunctions.distroyDashboardActivity();

					if (pDialog != null) {
						pDialog.dismiss();
					}
					finish();
					Intent i = new Intent(getContext(), Subscription.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// "Yes" marks the subscription expired. "No" marks it not expired and tells
					// Subscription the trial is over. Any other value changes neither.
					if (purchaseExpired.equals("Yes")) {

						appPreferences.setIsSubscribedExpired(true);

					} else if (purchaseExpired.equals("No")) {
						appPreferences.setIsSubscribedExpired(false);

						i.putExtra("istrialover", true);
					}
					startActivity(i);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * fetch the lead counts per date for the calendar
	 * */
	private class LoadAllLeads extends AsyncTask<String, String, String> {
		JSONObject json;
		/**
		 * -1 means no success value was read, for example after a network or parse failure.
		 */
		int success = -1;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the outer pDialog field, so ChekLoginStatus can dismiss it too
			// if it finishes first.
			pDialog = new ProgressDialog(CalendarView.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting calendar leads from url
		 * */
		protected String doInBackground(String... args) {
			try {

				LeadList2 = new ArrayList<HashMap<String, String>>();

				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				AppPreferences appPrefs = new AppPreferences(getApplicationContext());
				String userId = appPrefs.getUserId();
				params1.add(new BasicNameValuePair("userid", userId));

				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequest(getResources().getString(R.string.connectionString) + getString(R.string.getCalendarLeads), "GET", params1);

				if (json != null) {
					success = json.getInt("success");

					// success 0 carries only the summary totals, with no per-date leads.
					if (success == 0) {
						String todayleads = json.getString("today_leads");
						appPrefs.setTotalTodaysLeads(todayleads);
						String allleads = json.getString("all_leads");
						appPrefs.setTotalAllLeads(allleads);
						String pendingleads = json.getString("pending_leads");
						appPrefs.setTotalPendingLeads(pendingleads);
						String missedleads = json.getString("missed_leads");
						appPrefs.setTotalMissedLeads(missedleads);
						String unscheduledleads = json.getString("unscheduled_leads");
						appPrefs.setTotalUnscheduledLeads(unscheduledleads);
						String closedleads = json.getString("closed_leads");
						appPrefs.setTotalClosedLeads(closedleads);
						String deals = json.getString("deals");
						appPrefs.setTotalDeals(deals);

					}
					if (success == 1) {
						JSONArray leads = json.getJSONArray("leads");
						try {
							for (int i = 0; i < leads.length(); i++) {
								JSONObject c = leads.getJSONObject(i);

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("totalleads", c.getString("totalleads"));
								map.put("reminddate", c.getString("reminddate"));

								// The summary totals come from the top-level object, so each pass
								// of the loop writes the same values again.
								String todayleads = json.getString("today_leads");
								appPrefs.setTotalTodaysLeads(todayleads);
								String allleads = json.getString("all_leads");
								appPrefs.setTotalAllLeads(allleads);
								String pendingleads = json.getString("pending_leads");
								appPrefs.setTotalPendingLeads(pendingleads);
								String missedleads = json.getString("missed_leads");
								appPrefs.setTotalMissedLeads(missedleads);
								String unscheduledleads = json.getString("unscheduled_leads");
								appPrefs.setTotalUnscheduledLeads(unscheduledleads);
								String closedleads = json.getString("closed_leads");
								appPrefs.setTotalClosedLeads(closedleads);
								String deals = json.getString("deals");
								appPrefs.setTotalDeals(deals);

								LeadList2.add(map);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog *
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting the calendar leads
			pDialog.dismiss();

			try {
				// Any loaded entry builds the grid, whatever the success code. An empty list shows
				// the no-leads text only for success 0; other cases leave visibility unchanged.
				if (LeadList2.size() > 0) {

					setView();
					tv_nolead.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);

				} else if (success == 0) {
					tv_nolead.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void cancelAlarm() {
		try {
			String lead_id = "";
			String[] lead_id_list = null;
			int count = 0;
			Intent i = new Intent(getContext(), MyBroadcastReceiver.class);

			// Stored alarm ids are comma-separated integers, for example "12,40" gives two ids,
			// and each one is the request code of a broadcast PendingIntent.
			lead_id = appPreferences.getAlarmIds();

			if (lead_id.toString().trim().length() > 0) {

				if (lead_id.contains(",")) {
					lead_id_list = lead_id.split(",");
					count = lead_id_list.length;
				} else {
					lead_id_list = new String[] { lead_id };
					count = 1;
				}
				for (int j = 0; j < count; j++) {
					// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only
					// alarms that are still registered are cancelled.
					boolean alarmUp = (PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), i, PendingIntent.FLAG_NO_CREATE) != null);
					if (alarmUp) {

						try {
							Intent intent = new Intent(getContext(), MyBroadcastReceiver.class);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(lead_id_list[j]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
							// Both the PendingIntent and its AlarmManager registration are
							// cancelled, so a later FLAG_NO_CREATE lookup will not find it.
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

	/**
	 * Returns the activity itself rather than the application context, for building intents,
	 * PendingIntents and system service lookups.
	 */
	private Context getContext() {
		return CalendarView.this;
	}

	private void setView() {
		try {
			// Forcing the US locale keeps the "MMMM yyyy" titles and calendar fields from
			// depending on the device language.
			Locale.setDefault(Locale.US);
			month = (GregorianCalendar) GregorianCalendar.getInstance();
			// A clone, so the updater can advance itemmonth without moving the displayed month.
			itemmonth = (GregorianCalendar) month.clone();
			img_calendar = (ImageView) findViewById(R.id.img_calendar);
			items = new ArrayList<String>();
			adapter = new CalendarAdapter(this, month);
			gridview = (GridView) findViewById(R.id.gridview);
			gridview.setAdapter(adapter);
			handler = new Handler();
			handler.post(calendarUpdater);

			img_calendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The calendar icon jumps back to the current month with a new adapter instead
					// of using refreshCalendar.
					month = (GregorianCalendar) GregorianCalendar.getInstance();
					itemmonth = (GregorianCalendar) month.clone();
					TextView title = (TextView) findViewById(R.id.title);
					title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
					adapter = new CalendarAdapter(CalendarView.this, month);
					GridView gridview = (GridView) findViewById(R.id.gridview);
					gridview.setAdapter(adapter);
					handler.post(calendarUpdater);
				}
			});

			TextView title = (TextView) findViewById(R.id.title);
			title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

			ImageView previous = (ImageView) findViewById(R.id.img_calendar_previous);
			previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPreviousMonth();
					refreshCalendar();
				}
			});
			ImageView next = (ImageView) findViewById(R.id.img_calendar_next);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setNextMonth();
					refreshCalendar();
				}
			});

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					((CalendarAdapter) parent.getAdapter()).setSelected(v);
					TextView tv = (TextView) v.findViewById(R.id.tv_leads_count);
					// The tapped position indexes CalendarAdapter's static dayString list, which
					// gives that cell's date.
					String selectedGridDate = CalendarAdapter.dayString.get(position);
					((CalendarAdapter) parent.getAdapter()).setSelected(v);
					String totallads = tv.getText().toString();
					// Only cells whose lead-count text is not empty open CalendarLeads, with that
					// date and count.
					if (totallads.length() > 0) {

						try {
							Intent nextAct = new Intent(CalendarView.this, CalendarLeads.class);
							nextAct.putExtra("searchdate", selectedGridDate);
							nextAct.putExtra("totalleads", totallads);
							nextAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(nextAct);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes this screen, returning to whatever is below it in the task's back stack.
	 */
	public void backbtnclick(View v) {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
