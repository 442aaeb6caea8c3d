/*
 * Shows one category of a user's sales leads, chosen by the "frompage" intent extra, with paged
 * loading, server-side search and a login/subscription check. That value picks the title, the
 * endpoint for each request, the saved total used to decide on the "load more" button, and the
 * "leads_isentifier" tag put on each row. LoadAllLeadDetails fetches the next page using the
 * current list size as the offset and adds the new rows to LeadList2. AsyncSearchList builds a
 * separate result list, and AllLeadsAdapter is rebuilt after each task. For the "today" category,
 * future reminders also become wake-up alarms whose ids and times are saved in AppPreferences, and
 * cancelAlarm later reads them back.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists leads on screen and owns the two list tasks, the shared progress dialog and the alarm
 * bookkeeping for reminders.
 */
public class AllLeads extends Activity {

	// JSON Node names
	public static final String TAG_LEADS = "tblleads";

	public static final String TAG_SUCCESS = "success";

	public static final String TAG_LEADDATE = "leadDate";
	public static final String TAG_LEADSTATUS = "leadStatusName";
	public static final String TAG_LEADSTATUSID = "leadStatusId";
	public static final String TAG_PRODUCTNAME = "productName";
	public static final String TAG_PRODUCTID = "productId";
	public static final String TAG_FIRSTNAME = "firstName";
	public static final String TAG_LASTNAME = "lastName";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_STREETNAME = "streetName";
	public static final String TAG_CITY = "city";
	public static final String TAG_STATE = "state";
	public static final String TAG_COUNTRY = "country";
	public static final String TAG_PHONENO = "phoneNo";
	public static final String TAG_MOBILENO = "mobileNo";
	public static final String TAG_FAXNO = "faxNo";
	public static final String TAG_COMPANYNAME = "companyName";
	public static final String TAG_DESIGNATION = "designation";
	public static final String TAG_SKYPEID = "skypeId";
	public static final String TAG_GTALKID = "gtalkId";
	public static final String TAG_POSTALCODE = "postalCode";
	public static final String TAG_LINKEDINID = "linkedInId";
	public static final String TAG_FACEBOOKID = "facebookId";
	public static final String TAG_TWITTERID = "twitterId";
	public static final String TAG_YAHOOID = "yahooId";
	public static final String TAG_WEBSITENAME = "websiteName";
	public static final String TAG_SOURCEID = "sourceId";
	public static final String TAG_SOURCENAME = "sourceName";
	public static final String TAG_BUISNESSCARDIMAGE = "businessCardImage";
	public static final String TAG_LATITIDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_LEADID = "leadId";
	public static final String TAG_ASSIGNSTATUS = "assignStatus";
	public static final String TAG_REMINDERID= "reminderId";
	public static final String TAG_CATEGORYID = "categoryId";
	public static final String TAG_CATEGORYNAME = "categoryName";
	
	
	public static final String TAG_CLOSEDLEADS = "closedLeads";
	public static final String TAG_TODAYSLEADS = "todaysLeads";
	public static final String TAG_UNATTENDEDLEADES = "unattendedLeads";
	public static final String TAG_PASTLEADES = "pastLeads";
	public static final String TAG_FUTURELEADS = "futureLeads";
	
	public static final String TAG_DEAL = "dealVal";
	public static final String TAG_PAYMENTRECEIVED = "paymentReceived";
	public static final String TAG_EXPECTEDAMOUNT = "expectedAmount";
	public static final String TAG_STARTDATETIME   = "startDateTime";
	public static final String TAG_REMINDDATETIME   = "remindDate";
	
	/**
	 * List view whose adapter is replaced after every load, search, or clearing of the search box.
	 */
	private ListView lv;
	public JSONParser jParser;
	/**
	 * Lead array of the latest response; both background tasks assign it, each in its own
	 * doInBackground.
	 */
	private JSONArray leads = null;
	private TextView nolead;
	private Button btnLoadMore;
	ImageView btn_search;
	AppPreferences appPrefs;
	private String userId;
	private EditText inputSearch;
	/**
	 * All leads loaded so far, in server order; its size is sent as the offset for the next page.
	 * onResume replaces it with a fresh list.
	 */
	private ArrayList<HashMap<String, String>> LeadList2;
	/**
	 * Category key from the starting intent; stays empty when the extra is missing.
	 */
	private String frompage = "";
	private AllLeadsAdapter adapter;
	private RelativeLayout assign_leads_layout;

	/**
	 * Running search task, or null; the search button starts a new one only while this is null,
	 * and the task clears it when it finishes.
	 */
	private AsyncSearchList asyncsearchlistobj = null;
	/**
	 * Running page task, or null; used like asyncsearchlistobj so onResume and "load more" never
	 * start a second page load at the same time.
	 */
	private LoadAllLeadDetails loadallleaddetailobj = null;
	/**
	 * Shared by both tasks: each onPreExecute creates and shows a new dialog here, and each
	 * onPostExecute dismisses whatever dialog this holds.
	 */
	private ProgressDialog pDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, so the activity stays open even if a view
		// lookup fails.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.all_leads);

			assign_leads_layout = (RelativeLayout)findViewById(R.id.assign_leads_layout);
			jParser = new JSONParser();
			appPrefs = new AppPreferences(getApplicationContext());
			userId = appPrefs.getUserId();

			Intent intent = getIntent();
			// With no extra, frompage stays "" and no branch below or in the tasks matches. The
			// title keeps its layout text, json stays null, and json.getInt then throws; the task
			// catches that and shows the no-lead view.
			if (intent.hasExtra("frompage"))
				frompage = intent.getExtras().getString("frompage");

			lv = (ListView) this.findViewById(R.id.list_view);

			this.LeadList2 = new ArrayList<HashMap<String, String>>();

			Button leadsTitle = (Button) findViewById(R.id.btn_header_title);
			
			// Same category chain as in the tasks; a value not listed leaves the header text as
			// set in the layout.
			if (frompage.equalsIgnoreCase("allleads"))
				leadsTitle.setText(getResources().getString(R.string.allleads));
			else if (frompage.equalsIgnoreCase("today"))
				leadsTitle.setText(getResources().getString(R.string.todaylead));
			else if (frompage.equalsIgnoreCase("unscheduled"))
				leadsTitle.setText(getResources().getString(R.string.unattendedleads));
			else if (frompage.equalsIgnoreCase("missed"))
				leadsTitle.setText(getResources().getString(R.string.missedleads));
			else if (frompage.equalsIgnoreCase("closed"))
				leadsTitle.setText(getResources().getString(R.string.closeleads));
			else if (frompage.equalsIgnoreCase("pending"))
				leadsTitle.setText(getResources().getString(R.string.pendingleads));
			else if (frompage.equalsIgnoreCase("deals"))
			{
				leadsTitle.setText(getResources().getString(R.string.deals));
				// The deals list hides the assign label and icon, while the other categories keep
				// them.
				TextView assignid = (TextView) findViewById(R.id.assignid);
				ImageView assign_image = (ImageView) findViewById(R.id.assign_image);
				assignid.setVisibility(View.GONE);
				assign_image.setVisibility(View.GONE);
			}
			

			nolead = (TextView) findViewById(R.id.nolead);
			btnLoadMore = (Button) findViewById(R.id.btn_loadmore);
			inputSearch = (EditText) findViewById(R.id.idSearchLeads);
			
			btn_search = (ImageView) findViewById(R.id.btn_search);
			// Starts a server-side search for the trimmed box text. It does nothing while a search
			// is running, shows a toast for empty text, and shows another toast when offline.
			btn_search.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					try
					{
						String searchString = inputSearch.getText().toString().trim();
						if (CommonFunctions.isConnectedToInternet(getApplicationContext())) 
						{
							if (searchString.length()>0)
							{
								if (asyncsearchlistobj == null)
								{
									asyncsearchlistobj = new AsyncSearchList(searchString);
									asyncsearchlistobj.execute();
								}
							}
							else
								CommonFunctions.toastShort(getContext(), "Please Enter Search Text");
						}
						else 
						{
							CommonFunctions.toastShort(getApplicationContext(),
									getString(R.string.nointernet));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			// The text watcher only acts after a change. Typing hides "load more". Clearing the
			// box rebuilds the full-list adapter from LeadList2 and restores the paging controls.
			inputSearch.addTextChangedListener(new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{  }
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
				{ }
				
				@Override
				public void afterTextChanged(Editable s) 
				{
					if (s.length() > 0)
						btnLoadMore.setVisibility(View.GONE);
					else 
					{
						// Passing null for the search list tells the adapter to show LeadList2.
						adapter = new AllLeadsAdapter(AllLeads.this,LeadList2, null, nolead,btnLoadMore, inputSearch, lv, frompage);
						lv.setAdapter(adapter);
						nolead.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();	
						
						// The saved totals are strings written by the tasks, so each is parsed
						// here. A category not in the chain leaves the total at 0.
						int totalAllLeads = 0;
						if (frompage.equalsIgnoreCase("allleads"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalAllLeads());
						else if (frompage.equalsIgnoreCase("today"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalTodaysLeads());
						else if (frompage.equalsIgnoreCase("unscheduled"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalUnscheduledLeads());
						else if (frompage.equalsIgnoreCase("missed"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalMissedLeads());
						else if (frompage.equalsIgnoreCase("closed"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalClosedLeads());
						else if (frompage.equalsIgnoreCase("pending"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalPendingLeads());
						else if (frompage.equalsIgnoreCase("deals"))
							totalAllLeads = Integer.parseInt(appPrefs.getTotalDeals());
						
						// Equal sizes mean every lead is loaded, so "load more" stays hidden. If
						// the list is larger than the saved total, neither branch runs and
						// visibility is left unchanged.
						if(LeadList2.size()==totalAllLeads)
						{
							btnLoadMore.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							inputSearch.setVisibility(View.VISIBLE);
							nolead.setVisibility(View.GONE);
							
							assign_leads_layout.setVisibility(android.view.View.VISIBLE);
						}
						else if (LeadList2.size() < totalAllLeads) 
						{
							lv.setVisibility(View.VISIBLE);
							inputSearch.setVisibility(View.VISIBLE);
							nolead.setVisibility(View.GONE);
							
							assign_leads_layout.setVisibility(android.view.View.VISIBLE);
							btnLoadMore.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
			// Loads the next page unless a page load is already running. Shows a toast when
			// offline.
			btnLoadMore.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					if (CommonFunctions.isConnectedToInternet(getApplicationContext())) 
					{
						if (loadallleaddetailobj == null) 
						{
							loadallleaddetailobj = new LoadAllLeadDetails();
							loadallleaddetailobj.execute();
						}
					}
					else 
					{
						CommonFunctions.toastShort(getApplicationContext(),
								getString(R.string.nointernet));
					}
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each time the screen becomes visible while online, the location is refreshed and the login
	 * and subscription status is checked in the background.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (CommonFunctions.isConnectedToInternet(getContext())) 
		{
			// Called before the status task so that CommonFunctions.start_lat and start_lng are
			// set when the task reads them.
			CommonFunctions.getGPS(getContext());
			new ChekLoginStatus().execute();
		}
	}
	
	
	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void backbtnclick(View v) {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each resume throws away the loaded pages and reloads from the first one. Leads changed on
	 * other screens are therefore fetched again.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		try {
			// Clearing the box fires afterTextChanged first, which builds an adapter over the old
			// list. The following lines then detach it and swap in a new list.
			inputSearch.setText(null);
			if (LeadList2 != null)
				LeadList2.clear();
			lv.setAdapter(null);
			// A new list object, so adapters created from now on share this list and not the
			// cleared one.
			LeadList2 = new ArrayList<HashMap<String, String>>();
			
			// Offline, the list, search box, paging button and assign bar are hidden and only the
			// no-lead view is shown.
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
				CommonFunctions.toastShort(getApplicationContext(),
						getString(R.string.nointernet));
				lv.setVisibility(View.GONE);
				inputSearch.setVisibility(View.GONE);
				nolead.setVisibility(View.VISIBLE);
				btnLoadMore.setVisibility(View.GONE);
				
				assign_leads_layout.setVisibility(android.view.View.GONE);
			} 
			else 
			{
				lv.setVisibility(View.VISIBLE);
				nolead.setVisibility(View.GONE);
				
				assign_leads_layout.setVisibility(android.view.View.VISIBLE);

				// The guard stops a second load when a page load started by "load more" is still
				// running.
				if (loadallleaddetailobj == null)
				{
					loadallleaddetailobj = new LoadAllLeadDetails();
					loadallleaddetailobj.execute();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the activity itself, for inner classes and listeners that need a Context.
	 */
	public Context getContext()
	{
		return this;	
	}
	
	/**
	 * Background Async Task to Load the leads of the current page by making
	 * HTTP Request
	 * */
	private class LoadAllLeadDetails extends AsyncTask<String, String, String> {
		/**
		 * Map held by the task; doInBackground declares a local String of the same name, which
		 * hides it there.
		 */
		HashMap<String, String> allleads = new HashMap<String, String>();
		/**
		 * Number of rows in this page's response, counted before duplicates are skipped; used to
		 * place the list selection.
		 */
		private int loadMoreLeadCount =0 ;
		/** The new rows of this page; the UI thread adds them to LeadList2 in onPostExecute. */
		private ArrayList<HashMap<String, String>> pageLeads = new ArrayList<HashMap<String, String>>();
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(AllLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the next leads from url
		 * */
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("userId",
						userId));
				// Offset paging: "getLeadId" is the number of leads already shown. For example,
				// with 20 leads shown the server is asked for rows after the first 20.
				params1.add(new BasicNameValuePair("getLeadId",
						String.valueOf(LeadList2.size())));

				jParser = new JSONParser();
				JSONObject json = null;
				
				if (frompage.equalsIgnoreCase("allleads"))
				 	json = jParser.makeHttpRequest(
					getResources().getString(R.string.connectionString)+
					getString(R.string.get_all_lead_status), "POST", params1);
				else if (frompage.equalsIgnoreCase("today"))
					json = jParser.makeHttpRequest(
							getResources().getString(R.string.connectionString)+
							getString(R.string.get_todays_leads), "POST", params1);
				else if (frompage.equalsIgnoreCase("unscheduled"))
					json = jParser.makeHttpRequest(
							getResources().getString(R.string.connectionString)+
							getString(R.string.get_unattended_leads), "POST", params1);
				else if (frompage.equalsIgnoreCase("missed"))
					json = jParser.makeHttpRequest(
							getResources().getString(R.string.connectionString)+
							getString(R.string.get_past_leads), "POST", params1);
				else if (frompage.equalsIgnoreCase("closed"))
					json = jParser.makeHttpRequest(
							getResources().getString(R.string.connectionString)+
							getString(R.string.get_closed_leads), "POST", params1);
				else if (frompage.equalsIgnoreCase("pending"))
					json = jParser.makeHttpRequest(
							getResources().getString(R.string.connectionString)+
							getString(R.string.get_future_leads), "POST", params1);			
				else if (frompage.equalsIgnoreCase("deals"))
					json = jParser.makeHttpRequest(
							getResources().getString(R.string.connectionString)+
							getString(R.string.getUserDeals), "POST", params1);		
				
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// A success value of 0 carries no rows, only the per-category totals, which are
				// saved so the paging checks have current numbers.
				if (success == 0)
				{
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
				
				// A success value of 1 carries the page rows in "tblleads" along with the same
				// totals.
				if (success == 1) {
					// leads found
					// Getting Array of leads
					leads = json.getJSONArray(TAG_LEADS);
					loadMoreLeadCount = leads.length();
					String[] leadSummaries = new String[leads.length()];

					try {
						// looping through All leads
						for (int i = 0; i < leads.length(); i++) {
							JSONObject c = leads.getJSONObject(i);
							leadSummaries[i] = "First Name: "
									+ c.getString(TAG_FIRSTNAME)
									+ "\ncompanyName: "
									+ c.getString(TAG_COMPANYNAME)
									+ "\nlead status: "
									+ c.getString(TAG_LEADSTATUS);
							// Storing each json item in variable
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TAG_LEADID, c.getString(TAG_LEADID));
							map.put(TAG_FIRSTNAME,
									c.getString(TAG_FIRSTNAME));
							map.put(TAG_COMPANYNAME,
									c.getString(TAG_COMPANYNAME));
							map.put(TAG_ASSIGNSTATUS,
									c.getString(TAG_ASSIGNSTATUS));
							
							// Deal rows get "/Deal" added to their status, so a status "Hot" with
							// dealVal 1 is shown as "Hot/Deal".
							int isDeal = c.getInt(TAG_DEAL);
							if (isDeal == 1) {
								map.put(TAG_LEADSTATUS, c.getString(TAG_LEADSTATUS) + "/Deal");
							} else {
								map.put(TAG_LEADSTATUS, c.getString(TAG_LEADSTATUS));
							}

							// Unscheduled leads always show "N/A". Any other category shows N/A
							// only when the reminder field is empty or holds the text "null".
							if (frompage.equalsIgnoreCase("unscheduled")) {
								map.put(TAG_REMINDDATETIME, "N/A");
							} else if (!c.getString(TAG_REMINDDATETIME).trim()
									.equals("null")
									&& !c.getString(TAG_REMINDDATETIME).trim()
											.equals(null)
									&& !c.getString(TAG_REMINDDATETIME).trim()
											.equals("")) {
								map.put(TAG_REMINDDATETIME,
										c.getString(TAG_REMINDDATETIME));

								// Only the "today" list schedules alarms; other categories just
								// show the reminder text.
								if (frompage.equalsIgnoreCase("today")) {
									String remind_datetime = c
											.getString(TAG_REMINDDATETIME);

									Calendar cal1 = Calendar.getInstance();
									SimpleDateFormat sdf1 = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String curDate = sdf1.format(cal1.getTime());

									// Now is formatted and parsed back so that it is cut to whole
									// seconds, like the reminder. For example, reminder 10:30:00
									// and now 10:00:00 give setAlarm = 1,800,000 ms.
									Date currentTime = sdf1.parse(curDate);
									Date reminder_date = sdf1
											.parse(remind_datetime);

									long setAlarm = reminder_date.getTime()
											- currentTime.getTime();

									// Past or current reminders get no alarm; only later ones are
									// scheduled.
									if (reminder_date.after(currentTime)) {
										// create the object
										AlarmManager alarmManager;
										PendingIntent pendingIntent;
										Intent intent = new Intent(
												AllLeads.this,
												MyBroadcastReceiver.class);
										intent.putExtra("IDNum",
												c.getString(TAG_REMINDERID));
										intent.putExtra("leadId",
												c.getString(TAG_LEADID));

										// The lead id is the request code, so each lead has its
										// own PendingIntent. cancelAlarm rebuilds it from the same
										// id and receiver class.
										pendingIntent = PendingIntent
												.getBroadcast(
														AllLeads.this,
														Integer.parseInt(c
																.getString(TAG_LEADID)),
														intent, 0);

										// RTC_WAKEUP at now plus the computed gap, so the receiver
										// fires at the reminder's wall-clock second even if the
										// device is asleep.
										alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
										// set alarm

										alarmManager.set(
												AlarmManager.RTC_WAKEUP,
												System.currentTimeMillis()
														+ setAlarm,
												pendingIntent);

										// Alarm lead ids are kept in preferences as a
										// comma-separated list. An empty list becomes "12", and
										// adding 15 to it gives "12,15".
										String alarm_id = appPrefs
												.getAlarmIds();
										if (alarm_id.toString().trim()
												.length() > 0) {
											alarm_id = alarm_id
													+ ","
													+ c.getString(TAG_LEADID);
											appPrefs.setAlarmIds(alarm_id);
										} else
											appPrefs.setAlarmIds(c
													.getString(TAG_LEADID));

										// Trigger times in milliseconds are kept in a second
										// comma-separated list, in the same order as the ids.
										String alarm_time = appPrefs
												.getAlarmTime();
										if (alarm_time.toString().trim()
												.length() > 0) {
											alarm_time = alarm_time
													+ ","
													+ String.valueOf(System
															.currentTimeMillis()
															+ setAlarm);
											appPrefs.setAlarmTime(alarm_time);
										} else
											appPrefs.setAlarmTime(String
													.valueOf(System
															.currentTimeMillis()
															+ setAlarm));
									}
								}
							} else {
								map.put(TAG_REMINDDATETIME, "N/A");
							}

							// The "leads_isentifier" tag is read by the adapter. Deals are tagged
							// "all", and the unscheduled tag is "unattendend".
							if (frompage.equalsIgnoreCase("allleads"))
								map.put("leads_isentifier", "all");
							else if (frompage.equalsIgnoreCase("today"))
								map.put("leads_isentifier", "today");
							else if (frompage.equalsIgnoreCase("unscheduled"))
								map.put("leads_isentifier", "unattendend");
							else if (frompage.equalsIgnoreCase("missed"))
								map.put("leads_isentifier", "missed");
							else if (frompage.equalsIgnoreCase("closed"))
								map.put("leads_isentifier", "closed");
							else if (frompage.equalsIgnoreCase("pending"))
								map.put("leads_isentifier", "pending");
							else if (frompage.equalsIgnoreCase("deals"))
								map.put("leads_isentifier", "all");
							
							// The totals are read from the top level of the response, so each row
							// writes the same values. onPostExecute then compares the list size
							// against them.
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
							
							// Skips a lead whose id already appears among the rows shown from
							// earlier pages. Rows gathered into pageLeads during this call are not
							// part of that check.
							boolean isLeadALreadyPresent = false;
							String leadid = c.getString(TAG_LEADID);
							for (int j = 0; j < LeadList2.size(); j++) {
								HashMap<String, String> listedLead = LeadList2.get(j);
								String llid = listedLead.get(TAG_LEADID);
								if (leadid.equals(llid)) 
								{
									isLeadALreadyPresent = true;
									break;
								}
							}
							
							if (!isLeadALreadyPresent) {
								pageLeads.add(map);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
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
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread. The dialog is dismissed first so that it closes even if later
			// steps throw.
			pDialog.dismiss();
			// Rows are added only here, on the UI thread, after the background scan of LeadList2
			// is done.
			LeadList2.addAll(pageLeads);
			// updating ListView
			try {
				// An empty list, whether from no results, an unknown category or a failed request,
				// hides the list, search bar, paging button and assign bar and shows the no-lead
				// view.
				if (LeadList2.size() > 0) 
				{
					int totalleadcount = 0;
					if (frompage.equalsIgnoreCase("allleads"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalAllLeads());
					else if (frompage.equalsIgnoreCase("today"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalTodaysLeads());
					else if (frompage.equalsIgnoreCase("unscheduled"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalUnscheduledLeads());
					else if (frompage.equalsIgnoreCase("missed"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalMissedLeads());
					else if (frompage.equalsIgnoreCase("closed"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalClosedLeads());
					else if (frompage.equalsIgnoreCase("pending"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalPendingLeads());
					else if (frompage.equalsIgnoreCase("deals"))
						totalleadcount = Integer.parseInt(appPrefs.getTotalDeals());
					
					findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
					inputSearch.setVisibility(View.VISIBLE);
					// "Load more" stays visible until the loaded count equals the saved total. For
					// example, 20 of 45 keeps it shown, and 45 of 45 hides it.
					if (LeadList2.size() == totalleadcount)
						btnLoadMore.setVisibility(View.GONE);
					else
						btnLoadMore.setVisibility(View.VISIBLE);

					adapter = new AllLeadsAdapter(AllLeads.this, LeadList2,null,nolead,btnLoadMore,inputSearch, lv, frompage);
					lv.setAdapter(adapter);
					// Scrolls to the last row of the previous page. For example, 20 earlier rows
					// plus 10 new ones gives a size of 30 and a selection of 30 − 10 − 1 = 19.
					lv.setSelection(LeadList2.size()-loadMoreLeadCount-1);
					adapter.notifyDataSetChanged();					
					nolead.setVisibility(View.GONE);
					
					assign_leads_layout.setVisibility(android.view.View.VISIBLE);
				} 
				else {
					lv.setVisibility(View.GONE);
					RelativeLayout layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
					layoutSearch.setVisibility(View.GONE);
					btnLoadMore.setVisibility(View.GONE);
					nolead.setVisibility(View.VISIBLE);
					
					assign_leads_layout.setVisibility(android.view.View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared last so that "load more" and onResume can start the next page load.
			loadallleaddetailobj = null;
		}
	}

	// check the login and subscription status of the user
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		String jsonstr;
		AppPreferences appPreferences;
		/**
		 * Stays "" when the request or parsing fails, so onPostExecute then takes neither branch.
		 */
		String showPurchase = "";
		String purchaseExpired = "";
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				appPreferences = new AppPreferences(getApplicationContext());
				String checkloginstatusUrl = getString(R.string.connectionString)
						+ getString(R.string.checkUserStatus);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPreferences
						.getUserId()));
				// Zero latitude and longitude together count as having no location: the request
				// then sends isActive=0 and no coordinates.
				if (CommonFunctions.start_lat == 00
						&& CommonFunctions.start_lng == 00) {
					params.add(new BasicNameValuePair("isActive", "0"));
				} else {
					params.add(new BasicNameValuePair("latitude", String
							.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String
							.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}

				jsonstr = new JSONParser().makeHttpRequestString(
						checkloginstatusUrl, "POST", params);

				// The JSONObject constructor throws on text that is not JSON. The catch then
				// leaves isAccDeleted false and the purchase flags empty.
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null) {
					if (jsonObject.getString("isAccountDeleted")
							.equalsIgnoreCase("yes"))
						isAccDeleted = true;
					else {
						// A subscribed account gets its flag and expiry date saved. An account
						// that is not subscribed leaves the saved values as they were.
						if (jsonObject.getString("issubscribed")
								.equalsIgnoreCase("true")) {
							appPreferences.setIsSubscribed(true);
							appPreferences
									.setExpiryDateOfSubscription(jsonObject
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

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A deleted account clears the saved user, admin and subscription data, cancels
				// the saved reminder alarms and returns to the login screen with CLEAR_TOP.
				if (isAccDeleted) {

					appPreferences = new AppPreferences(getApplicationContext());
					appPreferences.setUserId(null);
					appPreferences.setAdminId(null);
					appPreferences.setIsSubscribed(false);
					appPreferences.setExpiryDateOfSubscription(null);

					// Runs while appPrefs still holds the saved alarm ids, because cancelAlarm
					// needs them to find each PendingIntent.
					cancelAlarm();
					CommonFunctions.distroyDashboardActivity();
					if (pDialog != null)
						pDialog.dismiss();
					finish();

					Intent intent = new Intent(getContext(), LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (showPurchase.equals("Yes")) {
					CommonFunctions.distroyDashboardActivity();
					if (pDialog != null)
						pDialog.dismiss();
					finish();

					Intent i = new Intent(getContext(), Subscription.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// An expired purchase sets the expired flag. A "No" clears that flag and sends
					// "istrialover" to the subscription screen. Any other value leaves the flag
					// and extra unset.
					if (purchaseExpired.equals("Yes"))
						appPreferences.setIsSubscribedExpired(true);
					else if (purchaseExpired.equals("No")) {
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

	// asyn search lead.....
	private class AsyncSearchList extends AsyncTask<String, String, String> {
		/**
		 * Row count of the search response before duplicates are removed; used for the selection
		 * index.
		 */
		private int loadMoreLeadCount = 0;
		private String searchText = "";

		public AsyncSearchList(String searchtext) {
			this.searchText = searchtext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Matches from this search only; each search task starts with an empty list.
		 */
		private ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// The search request sends the user and the text, but no offset, so all matches
				// come back in one response.
				params1.add(new BasicNameValuePair("userId", userId));
				params1.add(new BasicNameValuePair("SearchText",
						this.searchText));

				jParser = new JSONParser();
				JSONObject json = null;
				if (frompage.equalsIgnoreCase("allleads"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_all), "POST", params1);
				else if (frompage.equalsIgnoreCase("today"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_today), "POST", params1);
				else if (frompage.equalsIgnoreCase("unscheduled"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_unscheduled), "POST", params1);
				else if (frompage.equalsIgnoreCase("missed"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_missed), "POST", params1);
				else if (frompage.equalsIgnoreCase("closed"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_closed), "POST", params1);
				else if (frompage.equalsIgnoreCase("pending"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_pending), "POST", params1);
				else if (frompage.equalsIgnoreCase("deals"))
					json = jParser.makeHttpRequest(getResources().getString(
							R.string.connectionString)
							+ getString(R.string.search_userdeal), "POST", params1);
				
				int success = json.getInt(TAG_SUCCESS);

				// As in the page task, a success value of 0 carries no rows and only updates the
				// saved totals.
				if (success == 0) 
				{
					// no leads found, only refresh the counts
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
				
				if (success == 1)
				{
					// leads found
					// Getting Array of leads
					leads = json.getJSONArray(TAG_LEADS);

					loadMoreLeadCount = leads.length();
					String[] leadSummaries = new String[leads.length()];

					try {
						// looping through All leads
						for (int i = 0; i < leads.length(); i++) 
						{
							JSONObject c = leads.getJSONObject(i);
							leadSummaries[i] = "First Name: "
									+ c.getString(TAG_FIRSTNAME)
									+ "\ncompanyName: "
									+ c.getString(TAG_COMPANYNAME)
									+ "\nlead status: "
									+ c.getString(TAG_LEADSTATUS);
							// Storing each json item in variable
							HashMap<String, String> map = new HashMap<String, String>();
							// The literal keys equal the TAG_ constant values, so search rows use
							// the same keys as page rows.
							map.put("leadId", c.getString(TAG_LEADID));
							map.put("firstName", c.getString(TAG_FIRSTNAME));
							map.put("companyName",
									c.getString(TAG_COMPANYNAME));
							map.put("assignStatus",
									c.getString(TAG_ASSIGNSTATUS));

							int isDeal = c.getInt(TAG_DEAL);
							if (isDeal == 1) {
								map.put("leadStatusName",
										c.getString(TAG_LEADSTATUS) + "/Deal");
							} else {
								map.put("leadStatusName",
										c.getString(TAG_LEADSTATUS));
							}

							// Only the exact text "null" becomes "N/A" here; search results never
							// schedule alarms.
							if (c.getString(TAG_REMINDDATETIME).equals("null"))
								map.put("remindDate", "N/A");
							else
								map.put("remindDate",
										c.getString(TAG_REMINDDATETIME));

							if (frompage.equalsIgnoreCase("allleads"))
								map.put("leads_isentifier", "all");
							else if (frompage.equalsIgnoreCase("today"))
								map.put("leads_isentifier", "today");
							else if (frompage.equalsIgnoreCase("unscheduled"))
								map.put("leads_isentifier", "unattendend");
							else if (frompage.equalsIgnoreCase("missed"))
								map.put("leads_isentifier", "missed");
							else if (frompage.equalsIgnoreCase("closed"))
								map.put("leads_isentifier", "closed");
							else if (frompage.equalsIgnoreCase("pending"))
								map.put("leads_isentifier", "pending");
							else if (frompage.equalsIgnoreCase("deals"))
								map.put("leads_isentifier", "all");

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
							
							boolean isLeadALreadyPresent = false;
							String leadid = c.getString(TAG_LEADID);
							// Duplicates are checked within this response's own results, so a lead
							// id listed twice is shown once.
							for (int j = 0; j < searchList.size(); j++) {
								HashMap<String, String> listedLead = searchList.get(j);
								String llid = listedLead.get(TAG_LEADID);
								if (leadid.equals(llid)) 
								{
									isLeadALreadyPresent = true;
									break;
								}
							}
							
							if (!isLeadALreadyPresent)
							{
								searchList.add(map);
							}
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();
			// show the search results, or the empty view if nothing was found
			try {
				// Paging does not apply to search results, so "load more" is hidden whatever the
				// outcome.
				btnLoadMore.setVisibility(View.GONE);
				if (searchList.size() > 0) 
				{
					// getting adapter
					adapter = new AllLeadsAdapter(AllLeads.this,LeadList2, searchList, nolead, btnLoadMore, inputSearch, lv, frompage);
					lv.setAdapter(adapter);
					// Trace: when no duplicate was dropped, searchList.size() equals
					// loadMoreLeadCount, so the index is −1. With 12 rows and 2 dropped, it is 10
					// − 12 − 1 = −3.
					lv.setSelection(searchList.size() - loadMoreLeadCount - 1);
					adapter.notifyDataSetChanged();
					lv.setVisibility(View.VISIBLE);
					nolead.setVisibility(View.GONE);
					
					assign_leads_layout.setVisibility(android.view.View.VISIBLE);
				} 
				else 
				{
					lv.setVisibility(View.GONE);
					nolead.setVisibility(View.VISIBLE);
					
					assign_leads_layout.setVisibility(android.view.View.GONE);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Cleared so that the search button can start another search.
			asyncsearchlistobj = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels every reminder alarm whose lead id is stored in preferences, then empties both
	 * stored lists.
	 */
	private void cancelAlarm() {
		try {
			PendingIntent pendingIntent;
			Intent i;
			AlarmManager alarmManager;
			boolean isRefreshTimerActive;

			i = new Intent(getContext(), MyBroadcastReceiver.class);
			String lead_id = appPrefs.getAlarmIds();
			// With no comma the whole stored text is the only id, so size stays 1. For example,
			// "12" gives one entry and "12,15" gives two.
			String[] lead_id_list = new String[] { lead_id };
			if (lead_id.toString().trim().length() > 0) 
			{
				int size = 1;
				if (lead_id.contains(",")) {
					lead_id_list = lead_id.split(",");
					size = lead_id_list.length;
				}

				for (int j = 0; j < size; j++) 
				{
					// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so leads
					// whose alarm is already gone are skipped. A non-numeric id makes parseInt
					// throw, which the outer catch handles.
					isRefreshTimerActive = (PendingIntent.getBroadcast(
							getContext(), Integer.parseInt(lead_id_list[j]), i,
							PendingIntent.FLAG_NO_CREATE) != null);
					if (isRefreshTimerActive) {
						try {
							// Matching ignores extras, so an intent built with only the receiver
							// class finds the PendingIntent created with this request code.
							pendingIntent = PendingIntent
									.getBroadcast(
											getContext(),
											Integer.parseInt(lead_id_list[j]),
											new Intent(getContext(),
													MyBroadcastReceiver.class),
											PendingIntent.FLAG_UPDATE_CURRENT);
							alarmManager = (AlarmManager) (getContext()
									.getSystemService(Context.ALARM_SERVICE));

							// The PendingIntent and its alarm are both cancelled, so the alarm
							// does not fire later.
							pendingIntent.cancel();
							alarmManager.cancel(pendingIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The lists are cleared even when no alarm was found or a step threw inside the loop.
			appPrefs.setAlarmIds("");
			appPrefs.setAlarmTime("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
