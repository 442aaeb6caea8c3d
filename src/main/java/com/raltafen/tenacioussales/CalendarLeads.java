/*
 * Shows the leads scheduled for one calendar date as a paged list, with a server-side search. The
 * date and a lead total come from the launching intent. onResume clears the list and starts
 * LoadAllLeadDetails, which fetches a page starting at the current list size; the Load More button
 * fetches the next page the same way. Typing three or more characters starts AsyncSearchList,
 * which shows matches through the same adapter, and clearing the box restores the paged list. Both
 * tasks share the progress dialog field, the leads array and the parser, and store the server's
 * lead counters in AppPreferences.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The calendar-date lead list screen; a row is a HashMap keyed by the JSON tag names below, so the
 * adapter reads the same keys the tasks write.
 */
public class CalendarLeads extends Activity {

	private JSONParser jParser;
	/**
	 * Rows of the paged list, in server order. Its size is both the offset of the next page
	 * request and the count checked against the calendar total.
	 */
	private ArrayList<HashMap<String, String>> LeadList2;
	// leads JSONArray
	private JSONArray leads = null;
	// Progress Dialog
	private ProgressDialog pDialog;

	/**
	 * Rebuilt with a new AllLeadsAdapter after every load, search result or cleared query, rather
	 * than updated in place.
	 */
	private AllLeadsAdapter adapter;

	private Button btnLoadMore;
	private ListView lv;
	private EditText inputSearch;
	private TextView nolead;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_LEADS = "leads";
	private static final String TAG_LEADID = "leadId";
	private static final String TAG_FIRSTNAME = "firstName";
	private static final String TAG_REMINDDATETIME = "remindDate";
	private static final String TAG_LEADSTATUS = "leadStatusName";
	private static final String TAG_COMPANYNAME = "companyName";
	private static final String TAG_DEAL = "dealVal";

	private ImageView btn_search;

	AppPreferences appPrefs;

	private String userId;

	/**
	 * frompage is handed to every adapter; searchdate is the year-month-day string sent to both
	 * endpoints; totalleads is the expected lead count for that date.
	 */
	private String frompage = "",searchdate = "", totalleads = "";
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_leads);

		jParser = new JSONParser();

		appPrefs = new AppPreferences(getApplicationContext());
		userId = appPrefs.getUserId();
		frompage = "calendarleads";
		
		Intent intent = getIntent();
		// Both extras must be present, because calling toString on a null result throws a
		// NullPointerException before the screen is built.
		searchdate = intent.getExtras().get("searchdate").toString();
		totalleads = intent.getExtras().get("totalleads").toString();
		// Stored so that afterTextChanged and onPostExecute can compare LeadList2's size with this
		// total when deciding whether Load More stays visible.
		appPrefs.setTotalCalendarLeads(totalleads);
		
		btn_search = (ImageView) findViewById(R.id.btn_search);

		lv = (ListView) findViewById(R.id.list_view);

		// Hashmap for ListView
		LeadList2 = new ArrayList<HashMap<String, String>>();

		Button leadsTitle = (Button) findViewById(R.id.btn_header_title);
		
		// Turns the year-month-day search date into day, short month name and year for the header
		// button. If parsing fails, the header keeps its layout text.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = sdf.parse(searchdate);
			sdf.applyPattern("dd MMM yyyy");
			String newDateString = sdf.format(d);
			leadsTitle.setText(newDateString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		nolead = (TextView) findViewById(R.id.nolead);

		// Buttons
		btnLoadMore = (Button) findViewById(R.id.btn_loadmore);

		inputSearch = (EditText) findViewById(R.id.idSearchLeads);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Any text in the box hides Load More, since search results come in one response
				// and are not paged.
				if (s.length() > 0) {
					btnLoadMore.setVisibility(View.GONE);

				} else {
					// An empty box rebuilds the adapter over LeadList2 with no search list,
					// bringing back the paged list that existed before searching.
					adapter = new AllLeadsAdapter(CalendarLeads.this, LeadList2,
							null, nolead, btnLoadMore, inputSearch, lv, frompage);
					lv.setAdapter(adapter);
					nolead.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();

					
					// For example, 20 rows loaded of 35 shows Load More, and 35 of 35 hides it. If
					// the list holds more rows than the total, neither branch runs and visibility
					// is left as it was.
					int totalAllLeads = Integer.parseInt(appPrefs
							.getTotalCalendarLeads());
					if (LeadList2.size() == totalAllLeads) {
						btnLoadMore.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						inputSearch.setVisibility(View.VISIBLE);
						nolead.setVisibility(View.GONE);

					} else if (LeadList2.size() < totalAllLeads) {
						lv.setVisibility(View.VISIBLE);
						inputSearch.setVisibility(View.VISIBLE);
						nolead.setVisibility(View.GONE);
						btnLoadMore.setVisibility(View.VISIBLE);

					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change with three or more trimmed characters sends a search; shorter
				// text sends nothing and the list stays as afterTextChanged left it.
				try {

					String searchString = s.toString().trim();
					if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {

						if (searchString.length() >= 3) {
							
							new AsyncSearchList(searchString).execute();
						}
					} else {

						CommonFunctions.toastShort(getApplicationContext(),getString(R.string.nointernet));

					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// loading load more leads
				new LoadAllLeadDetails().execute();
			}
		});

	}

	/**
	 * Closes the screen. The public signature taking a View is the form a layout onClick attribute
	 * calls.
	 */
	public void backbtnclick(View v) {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Clearing the box runs the watcher with an empty query first. The list is emptied
			// afterwards so the reload starts at startlimit 0 and earlier rows are not shown
			// twice.
			inputSearch.setText(null);
			if (LeadList2 != null) {
				LeadList2.clear();
			}
			lv.setAdapter(null);
			LeadList2 = new ArrayList<HashMap<String, String>>();

			// When offline, the list, search box, search icon and Load More are hidden and the
			// no-lead text is shown instead of fetching.
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {

				CommonFunctions.toastShort(getApplicationContext(),getString(R.string.nointernet));

				lv.setVisibility(View.GONE);
				btnLoadMore.setVisibility(View.GONE);
				inputSearch.setVisibility(View.GONE);
				btn_search.setVisibility(View.GONE);
				nolead.setVisibility(View.VISIBLE);

			}

			else {

				lv.setVisibility(View.VISIBLE);
				btnLoadMore.setVisibility(View.VISIBLE);
				btn_search.setVisibility(View.VISIBLE);
				nolead.setVisibility(View.GONE);

				// getting complete leads listing making HTTP request
				new LoadAllLeadDetails().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Background Async Task to load the calendar leads by making HTTP Request
	 * */
	private class LoadAllLeadDetails extends AsyncTask<String, String, String> {
		/**
		 * Number of rows in this response, including any later dropped as duplicates;
		 * onPostExecute uses it to scroll to the old end of the list.
		 */
		private int loadMoreLeadCount = 0;
		/** The new rows of this page; the UI thread adds them to LeadList2 in onPostExecute. */
		private ArrayList<HashMap<String, String>> pageLeads = new ArrayList<HashMap<String, String>>();

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task writes its own dialog into the shared pDialog field, and onPostExecute
			// dismisses whatever the field holds at that time.
			pDialog = new ProgressDialog(CalendarLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All leads from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				// startlimit is the number of rows already loaded, so with 10 rows shown the
				// server is asked for leads from offset 10 on.
				params1.add(new BasicNameValuePair("userid", userId)); // userId
				params1.add(new BasicNameValuePair("startlimit", String
						.valueOf(LeadList2.size()))); // startlimit
				params1.add(new BasicNameValuePair("SearchDate",searchdate)); // selected date (SearchDate)
				
				// A new parser is created for every request instead of reusing the one built in
				// onCreate.
				jParser = new JSONParser();


				// getting JSON string from URL
				
				JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.connectionString) + getString(R.string.getCalendarLeadsDetail),"GET", params1);

				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// A success value of 0 means no leads were returned, but the counters for the
				// other lead lists are still saved to preferences.
				if (success == 0) {
					// getting Old Data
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
					// leads found
					// Getting Array of leads
					leads = json.getJSONArray(TAG_LEADS);
					// The page's rows arrive under "leads". The summary strings built below are
					// filled in but not used further in this method.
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
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value

							map.put(TAG_LEADID, c.getString(TAG_LEADID));
							map.put(TAG_FIRSTNAME, c.getString(TAG_FIRSTNAME));
							map.put(TAG_COMPANYNAME,
									c.getString(TAG_COMPANYNAME));
							// A dealVal of 1 adds "/Deal" to the status text, so the status column
							// shows, for example, "Open/Deal".
							int isDeal = c.getInt(TAG_DEAL);
							if (isDeal == 1) {
								map.put(TAG_LEADSTATUS,
										c.getString(TAG_LEADSTATUS) + "/Deal");
							} else {
								map.put(TAG_LEADSTATUS,
										c.getString(TAG_LEADSTATUS));
							}

							// org.json's getString returns the text "null" for a JSON null, which
							// is shown as "N/A".
							if (c.getString(TAG_REMINDDATETIME).equals("null")) {
								map.put(TAG_REMINDDATETIME, "N/A");
							} else {
								map.put(TAG_REMINDDATETIME,
										c.getString(TAG_REMINDDATETIME));
							}
							map.put("leads_isentifier", "all");

							// storing Leads data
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

							// A lead whose id is already in LeadList2 is skipped, so pages that
							// overlap after a server-side change add no repeated rows. LeadList2
							// is only read here on the background thread.
							boolean isLeadALreadyPresent = false;
							String leadid = c.getString(TAG_LEADID);
							for (int j = 0; j < LeadList2.size(); j++) {
								String llid = LeadList2.get(j).get(TAG_LEADID);
								if (leadid.equals(llid)) {
									isLeadALreadyPresent = true;
									break;
								}
							}
							if (!isLeadALreadyPresent)
								pageLeads.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is unused. If parsing throws part way through, pageLeads keeps the rows
			// built before the failure, and those are still shown.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and shot
		 * to listview
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading leads
			pDialog.dismiss();
			// New rows are appended on the UI thread, after the background work has finished
			// reading LeadList2.
			LeadList2.addAll(pageLeads);
			try {
				if (LeadList2.size() > 0) {
					int totalleadcount = Integer.parseInt(appPrefs
							.getTotalCalendarLeads());
					inputSearch.setVisibility(View.VISIBLE);
					// Load More disappears once the loaded count equals the calendar total from
					// preferences.
					if (LeadList2.size() == totalleadcount)
						btnLoadMore.setVisibility(View.GONE);
					else
						btnLoadMore.setVisibility(View.VISIBLE);

					adapter = new AllLeadsAdapter(CalendarLeads.this, LeadList2, null,
							nolead, btnLoadMore, inputSearch, lv, frompage);
					lv.setAdapter(adapter);
					// Scrolls to the last row of the previous page: with 10 rows shown before and
					// 5 new, the position is 15 - 5 - 1 = 9.
					lv.setSelection(LeadList2.size() - loadMoreLeadCount - 1);

					adapter.notifyDataSetChanged();
					nolead.setVisibility(View.GONE);
				} else {

					
					// No rows after loading hides the list, search box and Load More and shows the
					// no-lead text.
					lv.setVisibility(View.GONE);
					inputSearch.setVisibility(View.GONE);
					btnLoadMore.setVisibility(View.GONE);
					nolead.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs one search for the chosen date and shows its matches. It keeps results in its own list
	 * so LeadList2 stays ready for when the query is cleared.
	 */
	private class AsyncSearchList extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
		private String searchText = "";
		private int loadMoreLeadCount = 0;

		/**
		 * The query is captured when the task is created, so later typing does not change a search
		 * already running.
		 */
		public AsyncSearchList(String searchtext) {
			this.searchText = searchtext;

		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CalendarLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				// Unlike the page request, this goes by POST to the search_calendar endpoint, with
				// the query text and date but no offset.
				params1.add(new BasicNameValuePair("userId", userId)); // userId
				params1.add(new BasicNameValuePair("SearchText", searchText)); // searchtext
				params1.add(new BasicNameValuePair("SearchDate", searchdate)); // selected date (SearchDate)

				// getting JSON string from URL
				jParser = new JSONParser();
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.connectionString)
						+ getString(R.string.search_calendar), "POST", params1);

				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 0) {
					// getting Old Data
					String todayleads = json.getString("today_leads");
					appPrefs.setTotalTodaysLeads(todayleads);
					String allleads = json.getString("all_leads");
					appPrefs.setTotalAllLeads(allleads);
					String pendingleads = json.getString("pending_leads");
					appPrefs.setTotalPendingLeads(pendingleads);
					String missedleads = json.getString("missed_leads");
					appPrefs.setTotalMissedLeads(missedleads);
					String unscheduledleads = json
							.getString("unscheduled_leads");
					appPrefs.setTotalUnscheduledLeads(unscheduledleads);
					String closedleads = json.getString("closed_leads");
					appPrefs.setTotalClosedLeads(closedleads);
					String deals = json.getString("deals");
					appPrefs.setTotalDeals(deals);
				}

				if (success == 1) {
					// leads found
					// Getting Array of leads
					leads = json.getJSONArray("tblleads");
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
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_LEADID, c.getString(TAG_LEADID));
							map.put(TAG_FIRSTNAME, c.getString(TAG_FIRSTNAME));
							map.put(TAG_COMPANYNAME,
									c.getString(TAG_COMPANYNAME));
							int isDeal = c.getInt(TAG_DEAL);
							if (isDeal == 1) {
								map.put(TAG_LEADSTATUS,
										c.getString(TAG_LEADSTATUS) + "/Deal");
							} else {
								map.put(TAG_LEADSTATUS,
										c.getString(TAG_LEADSTATUS));
							}

							if (c.getString(TAG_REMINDDATETIME).equals("null")) {
								map.put(TAG_REMINDDATETIME, "N/A");
							} else {
								map.put(TAG_REMINDDATETIME,
										c.getString(TAG_REMINDDATETIME));
							}
							map.put("leads_isentifier", "all");

							// storing Leads data
							String todayleads = json.getString("today_leads");
							appPrefs.setTotalTodaysLeads(todayleads);
							String allleads = json.getString("all_leads");
							appPrefs.setTotalAllLeads(allleads);
							String pendingleads = json
									.getString("pending_leads");
							appPrefs.setTotalPendingLeads(pendingleads);
							String missedleads = json.getString("missed_leads");
							appPrefs.setTotalMissedLeads(missedleads);
							String unscheduledleads = json
									.getString("unscheduled_leads");
							appPrefs.setTotalUnscheduledLeads(unscheduledleads);
							String closedleads = json.getString("closed_leads");
							appPrefs.setTotalClosedLeads(closedleads);
							String deals = json.getString("deals");
							appPrefs.setTotalDeals(deals);

							boolean isLeadALreadyPresent = false;

							String leadid = c.getString(TAG_LEADID);
							// Duplicates are checked only within this search's results, not
							// against LeadList2, because the two lists are shown separately.
							for (int j = 0; j < searchList.size(); j++) {
								String llid = searchList.get(j).get(TAG_LEADID);
								if (leadid.equals(llid)) {
									isLeadALreadyPresent = true;
									break;
								}
							}

							if (!isLeadALreadyPresent)
								searchList.add(map);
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

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading leads
			pDialog.dismiss();
			try {
				// Load More is always hidden while search results are shown.
				btnLoadMore.setVisibility(View.GONE);
				if (searchList.size() > 0) {
					// The adapter gets both the full list and the search results. An empty query
					// later rebuilds it with only LeadList2.
					adapter = new AllLeadsAdapter(CalendarLeads.this, LeadList2,
							searchList, nolead, btnLoadMore, inputSearch, lv,
							frompage);
					lv.setAdapter(adapter);
					lv.setSelection(searchList.size() - loadMoreLeadCount - 1);
					adapter.notifyDataSetChanged();
					lv.setVisibility(View.VISIBLE);
					nolead.setVisibility(View.GONE);
				} else {
					
					// No matches hides the list and shows the no-lead text. The search box stays
					// visible so the user can change or clear the query.
					lv.setVisibility(View.GONE);
					nolead.setVisibility(View.VISIBLE);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
