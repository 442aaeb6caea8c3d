/*
 * Loads one lead from a server by the id in the launching intent's "ListItemId" extra, shows it in
 * an editable form, and posts the edited values back. onCreate sets up the views and starts
 * LoadLeadDetails. That task fills the activity's String fields on a background thread and then
 * copies them into the views. submitDetails reverses this: getControlVales copies the views into
 * the same fields, checkFormValidations checks them, and clseditlead posts them and may schedule a
 * reminder alarm. Pickers for category, status, product, source and country each fetch a list in
 * an AsyncTask and store the chosen name on a button and its id in an add*Id or countryid field.
 * These fields, and the single pDialog that each task except ChekLoginStatus replaces, are shared
 * between the UI thread and the background tasks without locking.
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
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.tenacioussales.adapter.CountryAdapter;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a lead's details and lets the user edit them.
 */

public class UpdateLeads extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Date-time picker, built again on each remindDate call so that it starts from the current
	 * RemindDate.
	 */
	private CustomDateTimePicker custom;
	/**
	 * Key of the array of lead records in the getleads_by_leadId response; LoadLeadDetails reads
	 * every element of it.
	 */
	private static final String TAG_LEAD = "tblleads";
	private static final String TAG_SUCCESS = "success";
	/**
	 * JSON keys of a lead record read by LoadLeadDetails. The picker tasks reuse several of them,
	 * such as TAG_CATEGORYNAME with TAG_CATEGORYID for tblcategory rows and TAG_LEADPRODUCT with
	 * TAG_PRODUCTID for tblproduct rows.
	 */
	private static final String TAG_FIRSTNAME = "firstName";
	private static final String TAG_LASTNAME = "lastName";
	private static final String TAG_COMPANYNAME = "companyName";
	private static final String TAG_CITY = "city";
	private static final String TAG_STATE = "state";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_POSTALCODE = "postalCode";
	private static final String TAG_DESIGNATION = "designation";
	private static final String TAG_STREETNAME = "streetName";
	private static final String TAG_MOBILENO = "mobileNo";
	private static final String TAG_PHONENO = "phoneNo";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_WEBSITE = "websiteName";
	private static final String TAG_DEALS = "deals";
	private static final String TAG_LEADSTART = "startDateTime";
	private static final String TAG_CATEGORYNAME = "categoryName";
	private static final String TAG_LEADSTATUS = "leadStatusName";
	private static final String TAG_LEADPRODUCT = "productName";
	private static final String TAG_LEADSOURCE = "sourceName";
	private static final String TAG_EXPECTEDAMOUNT = "expectedAmount";
	private static final String TAG_PAYMENTRECEIVED = "paymentReceived";
	private static final String TAG_FACEBOOKID = "facebookId";
	private static final String TAG_TWITTERID = "twitterId";
	private static final String TAG_SKYPEID = "skypeId";
	private static final String TAG_LINKEDINID = "linkedInId";
	private static final String TAG_GTALKID = "gtalkId";
	private static final String TAG_BUSINESSCARDIMAGE = "businessCardImage";
	/**
	 * The lead's reminder arrives under this key. A missing value or the text "null" becomes "N/A"
	 * in RemindDate.
	 */
	private static final String TAG_REMINDALERT = "remindDate";
	private static final String TAG_CATEGORYID = "categoryId";
	private static final String TAG_LONGITUDE = "longitude";
	private static final String TAG_LATITUDE = "latitude";
	private static final String TAG_FAX = "faxNo";
	private static final String TAG_SOURCEID = "sourceId";
	private static final String TAG_LEADSTATUSID = "leadStatusId";
	private static final String TAG_PRODUCTID = "productId";
	/**
	 * The text shown in the comment field is read from this key and posted back under "yahooId" by
	 * clseditlead.
	 */
	private static final String TAG_str_comment = "yahooId";

	/**
	 * Progress dialog shared by the tasks. Each task except ChekLoginStatus creates a new one in
	 * onPreExecute, and its onPostExecute dismisses whichever dialog the field holds at that
	 * moment.
	 */
	private ProgressDialog pDialog = null;
	/**
	 * JSON client used for requests. Several tasks replace it with a new instance just before
	 * their own request.
	 */
	private JSONParser jParser;
	/**
	 * Admin id read from the "name1" preferences, or "" if absent. It is sent as adminId with
	 * every list and add request.
	 */
	private String AdminId;
	/**
	 * Id of the lead being edited; null when the intent carries no "ListItemId". clseditlead can
	 * replace it with the server's leadId, and it also serves as the PendingIntent request code
	 * and the stored alarm id, so it must parse as an int for an alarm to be set.
	 */
	private String strleadId;
	private SharedPreferences pref;
	private String firstName;
	private String lastName;
	/**
	 * City and State follow typing through text watchers. Country comes from the country picker or
	 * the country button's text.
	 */
	private String City, State, Country;
	/**
	 * Display form of RemindDate, produced by CommonFunctions.DateConversion.
	 */
	private String remindtime;
	private JSONArray leaddata = null;
	private JSONArray categorydata;
	private JSONArray leadstatusdata;
	private JSONArray productdata;
	private JSONArray leadsourcedata;
	private String companyName;
	private String streetName;
	private String email;
	private String phoneNo;
	private String mobileNo;
	private String Postalcode;
	private String Designation;
	private String expectedAmount;
	private String paymentReceived;
	private String facebookId;
	private String twitterId;
	private String skypeId;
	private String linkedInId;
	private String gtalkId;
	private String websiteName;
	/**
	 * Sent unchanged with every save; only LoadLeadDetails replaces the "" default.
	 */
	private String businessCardImage = "";
	private String str_comment;
	/**
	 * The comment field, reassigned in initializeControls and in LoadLeadDetails.onPostExecute.
	 * Because the field is static, it points at the view of the most recently set-up screen.
	 */
	public static EditText txtcomment;
	/**
	 * Amounts as loaded, used only to fill the views. expectedAmount and paymentReceived hold what
	 * is submitted.
	 */
	private String strexpectedAmount;
	private String strpaymentReceived;
	private String fax;
	private String strSourcename;

	/**
	 * Lead start date and time in "yyyy-MM-dd HH:mm:ss", the pattern checkFormValidations parses
	 * it with; the raw value is what gets posted.
	 */
	private String sdate;
	private String categoryname;
	private String leadStatusname;
	private String productname;
	/**
	 * Ids of the selected category, status, product and source, kept as strings. "-1" means
	 * nothing is selected (see newLeadDefaults), and checkFormValidations parses them as ints to
	 * detect that case.
	 */
	private String addleadStatusId;
	private String addcategoryId;
	private String addproductId;
	private String addleadSourceId;

	/**
	 * Reminder as "year-month-day hour:minute:00", or "N/A" when unset. A '-' in the value is how
	 * the code tells a real date from "N/A". Values written by remindDate are not zero-padded;
	 * SimpleDateFormat still parses them because its numeric fields here are separated by
	 * delimiters.
	 */
	private String RemindDate;
	/**
	 * Reminder as loaded or defaulted. When RemindDate still equals it, the future-time and
	 * after-start checks are skipped.
	 */
	private String oldRemindDate;

	/**
	 * Parallel arrays filled by clsLoadCategories: a name and its id share an index, so the index
	 * chosen in the dialog maps a name to its id. The status, product and source pairs below work
	 * the same way.
	 */
	private CharSequence[] categorylist;
	private CharSequence[] categoryid;

	private CharSequence[] leadstatuslist;
	private CharSequence[] leadstatusid;

	private CharSequence[] productlist;
	private CharSequence[] productid;

	private CharSequence[] leadsourcelist;
	private CharSequence[] leadsourceid;

	/**
	 * Buttons showing the selected names. The Async add tasks write a newly created name here.
	 */
	private Button btnLeadSource, btnCategory, btnLeadStatus, btnleadProduct;

	private EditText txtfirstName, txtlastName, txtcompanyName, txtstreetName,
			txtemail, txtwebsiteName, txtphoneNo, txtmobileNo, txtcity,
			txtstate, txtpostalcode, txtdesignation, txtexpectedAmount,
			txtpaymentReceived, txtfacebookId, txtskypeId, txtlinkedInId,
			txtgtalkId, txttwitterId, txtfax;
	/**
	 * Same view ids as the buttons above, looked up again in LoadLeadDetails.onPostExecute to show
	 * the loaded names.
	 */
	private Button txtCategory, txtleadStart, txtremindTime, txtleadStatus,
			txtleadSource, txtleadProduct;
	/**
	 * Country picker button; its text is the value read into Country.
	 */
	private Button btncountry; 
	private String dateconvert;
	/**
	 * Deal checkbox. Its label is set from the loaded deals flag, and clseditlead reads that label
	 * to decide what checked means.
	 */
	private CheckBox cb_convert_leads;
	/**
	 * Results of the latest checkFormValidations run. An empty email, mobile or phone counts as
	 * valid.
	 */
	private boolean ValidEmailChk = false, ValidMoblieNumber = false,
			ValidPhoneNumber = false;
	/**
	 * Comment typed in the add-comment dialog, kept in a field because addComment reads it on its
	 * background thread.
	 */
	private String newComment = "";

	// Class for Multiple Alert Message Dialogs
	alertDialog alert = new alertDialog();
	/**
	 * Address last used for a route, or as loaded. take_me_there reuses the stored coordinates
	 * only while the current address equals these values.
	 */
	private String temp_state = "";
	private String temp_city = "";
	private String temp_country = "";
	private String temp_pincode = "";
	private String temp_streetname = "";
	/**
	 * Non-null while a comment request runs, which stops a second one from starting.
	 * addComment.onPostExecute resets it.
	 */
	private addComment objAddComment = null;
	/**
	 * Result text of clseditlead; onPostExecute compares it to the success text to pick the
	 * success or failure dialog.
	 */
	private String strMessage = "";
	/**
	 * Rows of country_name, country_id and country_code. It is cleared each time the picker opens,
	 * and onItemClick indexes it.
	 */
	ArrayList<HashMap<String, String>> countrylist;
	CountryAdapter countryadapter;
	ListView country_listview;
	Dialog countrydialog;
	AppPreferences appPrefs;

	/**
	 * Builds the form, wires the call icons and the country picker, and starts LoadLeadDetails
	 * when online. Offline, the form keeps the new-lead defaults or stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.add_lead);
			// Keeps the soft keyboard closed when the screen opens.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			countrylist = new ArrayList<HashMap<String, String>>();	
			appPrefs = new AppPreferences(getApplicationContext()); 
			// Null when started without the extra, which marks a new lead.
			strleadId = getIntent().getStringExtra("ListItemId");
			// AddLead passes no ListItemId: nothing is loaded and the form starts as a new lead.
			if (strleadId == null)
				newLeadDefaults();
			jParser = new JSONParser();
			pref = getApplicationContext().getSharedPreferences("name1", Context.MODE_PRIVATE);
			AdminId = pref.getString("AdminId", "");
			// Must follow setContentView, because it looks up the views and attaches listeners to
			// them.
			initializeControls();

			ImageView imgPhone = (ImageView) findViewById(R.id.imgPhone);
			imgPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String mobileno = txtphoneNo.getText().toString()
								.trim();
						// Dials only when the trimmed number has 6 to 14 characters: "12345" does
						// nothing, while "0123456789" starts a call. ACTION_CALL dials directly
						// and needs the CALL_PHONE permission; a refusal is caught and printed.
						if (mobileno.length() >= 6 && mobileno.length() <= 14) {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + mobileno));
							startActivity(callIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageView imgMobile = (ImageView) findViewById(R.id.imgMobile);
			imgMobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String mobileno = txtmobileNo.getText().toString()
								.trim();
						if (mobileno.length() >= 6 && mobileno.length() <= 14) {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + mobileno));
							startActivity(callIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try, so the load is attempted even if setting up controls threw.
		if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {
			// Also runs for a new lead. Its background step then skips the request, and
			// onPostExecute still fills the views from the fields.
			new LoadLeadDetails().execute();
		} else {
			CommonFunctions.toastShort(getApplicationContext(),
					getString(R.string.nointernet));
		}

		Button btnTitle = (Button) findViewById(R.id.btn_header_title);
		btnTitle.setText(getResources().getString(R.string.leaddetails));
		
		btncountry = (Button) findViewById(R.id.idCountry);
		// Each click clears countrylist and builds a fresh dialog. Countrylist then fills the list
		// and shows the dialog.
		btncountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Countrylist appends rows, so the list is cleared first to avoid showing each
				// country twice on a second opening.
				countrylist.clear();
				countrydialog = new Dialog(UpdateLeads.this);
				countrydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				countrydialog.setContentView(R.layout.countrylist);
				country_listview = (ListView) countrydialog.findViewById(R.id.country_listview);
				country_listview.setDividerHeight(0);
				if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
					alert.showAlertDialog(UpdateLeads.this, "Internet Connection Error",
							"Please connect to working Internet connection",
							false);
				} else {
					new Countrylist().execute();
				}
			}
		});
		
	}

	/**
	 * Runs each time the screen becomes visible: it refreshes the location and checks the account
	 * and subscription state, which may close this screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			CommonFunctions.getGPS(getContext());
			// ChekLoginStatus sends CommonFunctions.start_lat and start_lng with the status
			// request.
			new ChekLoginStatus().execute();
		}
	}
	
	/**
	 * Cancels all reminder alarms whose ids are stored in the preferences.
	 */
	private void cancelAlarm() {
		// Reads the comma-separated lead ids that clseditlead stores in the preferences. Each id
		// is the request code of a broadcast PendingIntent aimed at MyBroadcastReceiver, and the
		// alarm behind every one still found is cancelled. Both stored lists are then cleared. A
		// non-numeric id throws inside parseInt; the outer catch then skips the clearing.
		try {
			Intent i;
			i = new Intent(getContext(), MyBroadcastReceiver.class);
			boolean isRefreshTimerActive = false;
			String lead_id = appPrefs.getAlarmIds();
			// With a single id the list is just the whole string; e.g. "12,40" is split into two
			// ids below.
			String lead_id_list[] = { lead_id };
			if (lead_id.toString().trim().length() > 0) {

				int size = 1;
				if (lead_id.contains(",")) {
					lead_id_list = lead_id.split(",");
					size = lead_id_list.length;
				}

				for (int j = 0; j < size; j++) {
					// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only
					// alarms still registered are cancelled.
					if (PendingIntent.getBroadcast(getContext(),
							Integer.parseInt(lead_id_list[j]), i,
							PendingIntent.FLAG_NO_CREATE) != null) {
						isRefreshTimerActive = true;
					} else {
						isRefreshTimerActive = false;
					}

					if (isRefreshTimerActive == true) {
						try {
							Intent intent = new Intent(getContext(),
									MyBroadcastReceiver.class);
							// Same target class and request code as when the alarm was set, so
							// this matches the existing PendingIntent; Intent matching ignores
							// extras.
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(getContext(),
											Integer.parseInt(lead_id_list[j]),
											intent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager) getContext()
									.getSystemService(Context.ALARM_SERVICE);
							// Cancels both the PendingIntent and the alarm that uses it.
							pendingIntent.cancel();
							alarmManager.cancel(pendingIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Clears both stored lists even when some ids had no live alarm.
			appPrefs.setAlarmIds("");
			appPrefs.setAlarmTime("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Context getContext() {
		// The activity itself, used where a dialog, adapter or PendingIntent needs an activity
		// context.
		return UpdateLeads.this;
	}

	/**
	 * A new lead starts now, with no reminder and "-1" (not selected) for the ids.
	 */
	private void newLeadDefaults() {
		// Start time is now, in the same pattern checkFormValidations parses.
		sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// "N/A" has no '-', so a save first asks for a remind date. Because old and new values
		// match, the past-time check stays skipped until one is picked.
		RemindDate = oldRemindDate = "N/A";
		addcategoryId = addproductId = addleadStatusId = addleadSourceId = "-1";
	}

	/**
	 * The string name of the endpoint a save posts to; AddLead adds its own params and names add_leads.
	 */
	protected int saveEndpoint(List<NameValuePair> params) {
		// clseditlead calls this on its background thread after all params are added and just
		// before the request.
		return R.string.update_leads;
	}

	public void remindDate(View view) {

		// Layout click handler that opens the picker. On set, the button shows
		// "day-shortMonth-year hour:min:00" while RemindDate keeps the numeric form used for
		// parsing and posting.
		custom = new CustomDateTimePicker(this,
				new CustomDateTimePicker.ICustomDateTimeListener() {

					@Override
					public void onSet(Dialog dialog, Calendar calendarSelected,
							Date dateSelected, int year, String monthFullName,
							String monthShortName, int monthNumber, int date,
							String weekDayFullName, String weekDayShortName,
							int hour24, int hour12, int min, int sec,
							String AM_PM) {
						((Button) findViewById(R.id.idRemindDate))
								.setText(calendarSelected.get(Calendar.DAY_OF_MONTH)
										+ "-"
										+ monthShortName
										+ "-"
										+ year
										+ " "
										+ hour24
										+ ":"
										+ min + ":" + "00");

						// Adds 1 to monthNumber, treating it as zero-based like Calendar months.
						// Minutes and hours are not padded, e.g. 9:5 becomes "9:5:00".
						RemindDate = year + "-" + (monthNumber + 1) + "-"
								+ calendarSelected.get(Calendar.DAY_OF_MONTH)
								+ " " + hour24 + ":" + min + ":" + "00";

					}

					@Override
					public void onCancel() {
					}
				});

		/**
		 * Show the stored remind date when the picker pops up.
		 **/
		custom.set24HourFormat(false);
		// stringToCalendar returns null when RemindDate is "N/A" or cannot be parsed.
		custom.setDate(stringToCalendar());
		custom.showDialog();

	}

	/**
	 * Dialog with a text box. OK starts AsyncAddCategory unless the device is offline or the name
	 * is blank.
	 */
	public void addcategory(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Category");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", null);

		final EditText txtCategory = new EditText(this);
		builder.setView(txtCategory);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int whichbutton) {
				// Stored in a field because AsyncAddCategory reads the name on its background
				// thread.
				txtCategoryName = txtCategory.getText().toString().trim();
				if (!CommonFunctions
						.isConnectedToInternet(getApplicationContext())) {
					CommonFunctions
							.toastShort(
									getApplicationContext(),
									getString(R.string.nointernet));
				} else {
					if (txtCategoryName.trim().length() <= 0) {
						CommonFunctions
								.toastShort(getApplicationContext(),
										"Category Name Cannot be Blank");
					} else {
						// Only one add-category request at a time; the task's onPostExecute resets
						// the field so that another can start.
						if (objAsyncAddCategory == null) {
							objAsyncAddCategory = new AsyncAddCategory();
							objAsyncAddCategory
									.execute(new String[] { "" });
						}
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Lead Category Alert Show
	public void category(View v) {
		// Fetches the category list again on each tap, then clsLoadCategories shows it as a choice
		// dialog.
		try {
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
				CommonFunctions.toastShort(getApplicationContext(),
						getString(R.string.nointernet));
			} else {
				new clsLoadCategories().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as addcategory, for lead statuses, with AsyncAddStatus doing the request.
	 */
	public void addLeadStatus(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Lead Status");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", null);

		final EditText txtLeadStatus = new EditText(this);
		builder.setView(txtLeadStatus);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int whichbutton) {
				if (!CommonFunctions
						.isConnectedToInternet(getApplicationContext())) {
					CommonFunctions
							.toastShort(
									getApplicationContext(),
									getString(R.string.nointernet));
				} else {
					txtLeadStatusName = txtLeadStatus.getText().toString()
							.trim();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("leadStatusName",
							txtLeadStatusName));
					params.add(new BasicNameValuePair("adminId", AdminId));
					if (txtLeadStatusName.trim().equals("")) {
						CommonFunctions
								.toastShort(getApplicationContext(),
										"Lead Status Name Cannot be Blank");
					} else {
						// Only one add-status request at a time; AsyncAddStatus.onPostExecute
						// resets the field.
						if (objAsyncAddStatus == null) {
							objAsyncAddStatus = new AsyncAddStatus();
							objAsyncAddStatus
									.execute(new String[] { "" });
						}
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void leadstatus(View v) {
		try {
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
				CommonFunctions.toastShort(getApplicationContext(),
						getString(R.string.nointernet));
			} else {
				// loadLeadStatus fetches the list and shows it as a single-choice dialog.
				new loadLeadStatus().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as addcategory, for lead sources, with AsyncAddLeadSource doing the request.
	 */
	public void addLeadSource(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Lead Source");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", null);

		final EditText txtLeadSource = new EditText(this);
		builder.setView(txtLeadSource);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int whichbutton) {

				if (!CommonFunctions
						.isConnectedToInternet(getApplicationContext())) {
					CommonFunctions
							.toastShort(
									getApplicationContext(),
									getString(R.string.nointernet));
				} else {
					txtLeadSourceName = txtLeadSource.getText().toString()
							.trim();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("leadSourceName",
							txtLeadSourceName));
					params.add(new BasicNameValuePair("adminId", AdminId));

					if (txtLeadSourceName.trim().equals("")) {
						CommonFunctions
								.toastShort(getApplicationContext(),
										"Lead Source Name Cannot be Blank");
					} else {

						// Only one add-source request at a time; AsyncAddLeadSource.onPostExecute
						// resets the field.
						if (objAsyncAddLeadSource == null) {
							objAsyncAddLeadSource = new AsyncAddLeadSource();
							objAsyncAddLeadSource
									.execute(new String[] { "" });
						}
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void leadsource(View v) {
		try {
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
				CommonFunctions.toastShort(getApplicationContext(),
						getString(R.string.nointernet));
			} else {
				new loadLeadSource().execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as addcategory, for products, with AsyncAddProduct doing the request.
	 */
	public void addProduct(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Product");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", null);

		final EditText txtLeadProduct = new EditText(this);
		builder.setView(txtLeadProduct);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int whichbutton) {
				if (!CommonFunctions
						.isConnectedToInternet(getApplicationContext())) {
					CommonFunctions
							.toastShort(
									getApplicationContext(),
									getString(R.string.nointernet));
				} else {
					txtLeadProductName = txtLeadProduct.getText().toString()
							.trim();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("productName",
							txtLeadProductName));
					params.add(new BasicNameValuePair("adminId", AdminId));
					if (txtLeadProductName.trim().equals("")) {
						CommonFunctions
								.toastShort(getApplicationContext(),
										"Product Name Cannot be Blank");
					} else {
						// Only one add-product request at a time; AsyncAddProduct.onPostExecute
						// resets the field.
						if (objAsyncAddProduct == null) {
							objAsyncAddProduct = new AsyncAddProduct();
							objAsyncAddProduct
									.execute(new String[] { "" });
						}
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void leadproduct(View v) {
		try {
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
				CommonFunctions.toastShort(getApplicationContext(),
						getString(R.string.nointernet));
			} else {
				new loadLeadProduct().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Save button handler. It clears the last result message and copies the views into the fields,
	 * and checkFormValidations then either starts clseditlead or reports what is missing.
	 */
	public void submitDetails(View v) {
		strMessage = "";
		if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {
			// Must run first, because the checks and clseditlead read only the fields, not the
			// views.
			getControlVales();
			checkFormValidations();
		} else {
			CommonFunctions.toastShort(getApplicationContext(),
					getString(R.string.nointernet));
		}
	}

	/**
	 * Two passes over the same rules. If all hold, clseditlead starts. Otherwise invalid text
	 * fields get inline errors, or, when those are fine, one dialog lists the missing picks and
	 * reminder problems. A null or badly formatted sdate makes parse throw; the outer catch prints
	 * it and nothing is shown.
	 */
	private void checkFormValidations() {
		try {
			Boolean trueRemind = true;
			String strError = "";

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date startd = dateFormat.parse(sdate);

			java.util.Date remindd = null;
			// remindd is parsed only for a real date; with "N/A" it stays null and the later
			// checks are guarded by the same '-' test.
			if (RemindDate.contains("-")) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				remindd = dateFormat.parse(RemindDate);
			}

			String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

			// An empty email is allowed.
			if (email.trim().length() <= 0) {
				ValidEmailChk = true;
			} else {
				Pattern pattern = Pattern.compile(emailPattern);
				Matcher matcherObj = pattern.matcher(email);
				if (matcherObj.matches()) {
					ValidEmailChk = true;
				} else {
					ValidEmailChk = false;
				}
			}

			// An empty mobile number is allowed; otherwise only the length counts, at least 10
			// characters, so "98765" fails and any 10 characters pass.
			if (txtmobileNo.getText().toString().trim().length() <= 0) {
				ValidMoblieNumber = true;
			} else {
				if (txtmobileNo.getText().toString().trim().length() >= 10) {
					ValidMoblieNumber = true;
				} else {
					ValidMoblieNumber = false;
				}
			}

			// Same rule for the phone number with a minimum of 7 characters.
			if (txtphoneNo.getText().toString().trim().length() <= 0) {
				ValidPhoneNumber = true;
			} else {
				if (txtphoneNo.getText().toString().trim().length() >= 7) {
					ValidPhoneNumber = true;
				} else {
					ValidPhoneNumber = false;
				}
			}

			// An unchanged reminder is not re-checked. This lets a lead whose stored reminder is
			// already past be saved without choosing a new one. oldRemindDate is set only by
			// LoadLeadDetails or newLeadDefaults, so this relies on one of them having run.
			if (oldRemindDate.equals(RemindDate)) {
				trueRemind = true;
			} else {
				// Formatting now to "yyyy-MM-dd HH:mm" and parsing it back drops seconds. At
				// 10:30:40 a reminder at 10:30 is not after 10:30:00 and is rejected, while 10:31
				// passes.
				String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(new Date());
				java.util.Date cDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.parse(currentDate);

				if (RemindDate.contains("-")) {
					try {
						// The reminder must be strictly after both the start date and the current
						// minute.
						if (remindd.after(startd)) {
							if (remindd.after(cDate)) {
								trueRemind = true;
							} else {
								trueRemind = false;
							}
						} else {
							trueRemind = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Every condition must hold to save. RemindDate must contain a date, so a lead with no
			// reminder ("N/A") cannot be saved until one is picked.
			if (ValidEmailChk == true && firstName.trim().length() > 0
					&& RemindDate.contains("-") && addcategoryId.length() > 0
					&& sdate.length() > 0 && addproductId.length() > 0
					&& addleadStatusId.length() > 0 && trueRemind == true
					&& ValidMoblieNumber == true && ValidPhoneNumber == true) {

				// Connectivity is checked again just before the request starts.
				if (!CommonFunctions.isConnectedToInternet(getApplicationContext())) {
					CommonFunctions.toastShort(getApplicationContext(),
							"No Internet Connection Available");
				} else {
					new clseditlead().execute();
				}
			} else {
				try {
					// When the text fields are valid, the problem lies in the picks or the
					// reminder, so one error message is built; otherwise the fields themselves are
					// marked.
					if (firstName.trim().length() > 0 && ValidEmailChk == true
							&& ValidMoblieNumber == true && ValidPhoneNumber == true) {

						// "-1" means not selected. With product and status both missing the text
						// becomes "Select Product , Lead Status". A non-numeric id throws here;
						// the catch below prints it and no dialog appears.
						if (Integer.parseInt(addproductId) < 0) {
							strError = "Select Product";
						}

						if (Integer.parseInt(addleadStatusId) < 0) {
							if (!strError.equals("")) {
								strError = strError + " , " + "Lead Status";
							} else {
								strError = "Select Lead Status";
							}
						}

						if (Integer.parseInt(addcategoryId) < 0) {
							if (!strError.equals("")) {
								strError = strError + " , " + "Category";
							} else {
								strError = "Select Category";
							}
						}

						if (sdate.trim().length() <= 0) {
							if (!strError.equals("")) {
								strError = strError + " , " + "Enter Lead Start Date";
							} else {
								strError = "Enter Lead Start Date";
							}
						}

						if (!RemindDate.contains("-")) {
							if (!strError.equals("")) {
								strError = strError + " , " + "Enter Lead Remind Date";
							} else {
								strError = "Enter Lead Remind Date";
							}
						}

						// Repeats the reminder checks of the first pass, this time to add their
						// reasons to the message.
						if (oldRemindDate.equals(RemindDate)) {
							trueRemind = true;
						} else {
							if (RemindDate.contains("-")) {
								try {
									String currentDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
									java.util.Date cDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(currentDate1);

									if (remindd.after(startd)) {

										if (remindd.after(cDate1)) {
											trueRemind = true;
										} else {
											trueRemind = false;
											if (!strError.equals("")) {
												strError = strError + " and Remindtime must be future time";
											} else {
												strError = "Remindtime must be future time";
											}
										}
									} else {
										trueRemind = false;
										if (!strError.equals("")) {
											strError = strError + " and Reminddate must be after startdate";
										} else {
											strError = "Reminddate must be after startdate";
										}

									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// No dialog when nothing was collected.
						if (strError.length() > 0) {
							alert.showAlertDialog(UpdateLeads.this, "Error", strError,
									false);
						}

					} else {
						// Checks run in the order email, first name, mobile, phone, and each
						// invalid one requests focus, so the last invalid field ends up focused:
						// with email and phone both invalid, phone gets the focus.
						if (ValidEmailChk == false) {
							txtemail.setError("Invalid Email ID");
							txtemail.requestFocus();
						} else {
							txtemail.setError(null);
						}

						if (firstName.trim().length() <= 0) {
							txtfirstName.setError("Enter First Name");
							txtfirstName.requestFocus();
						} else {
							txtfirstName.setError(null);
						}

						if (ValidMoblieNumber == false) {
							txtmobileNo.setError("Mobile No Cant be less than 10 digit");
							txtmobileNo.requestFocus();
						} else {
							txtmobileNo.setError(null);
						}

						if (ValidPhoneNumber == false) {
							txtphoneNo.setError("Phone No Cant be less than 7 digit");
							txtphoneNo.requestFocus();
						} else {
							txtphoneNo.setError(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the form views and attaches listeners. The text watchers keep City, State,
	 * Postalcode and streetName current while typing, since take_me_there compares them with the
	 * temp_* address.
	 */
	private void initializeControls() {
		try {
			Button add_comment = (Button) findViewById(R.id.btn_add_comment);
			add_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showCustomAlert(UpdateLeads.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button comment_history = (Button) findViewById(R.id.btn_comment_history);
			comment_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(UpdateLeads.this,
								CommentView.class);
						// CommentView receives the lead id under "leadid"; it is null for a new
						// lead.
						intent.putExtra("leadid", strleadId);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// initialising controls
			btnLeadSource = (Button) findViewById(R.id.idLeadSource);
			btnCategory = (Button) findViewById(R.id.idCategory);
			btnLeadStatus = (Button) findViewById(R.id.idLeadStatus);
			btnleadProduct = (Button) findViewById(R.id.idLeadProduct);

			// initialising controls
			txtfirstName = (EditText) findViewById(R.id.idFirstName);
			txtlastName = (EditText) findViewById(R.id.idLastName);
			txtcompanyName = (EditText) findViewById(R.id.idCompanyName);
			txtcity = (EditText) findViewById(R.id.idCity);
			txtcity.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					// Updated on every change, so the field matches the view without a
					// getControlVales call.
					City = txtcity.getText().toString().trim();
				}
			});
			txtstate = (EditText) findViewById(R.id.idState);
			txtstate.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					State = txtstate.getText().toString().trim();
				}
			});
			txtpostalcode = (EditText) findViewById(R.id.idPostalCode);
			txtpostalcode.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					Postalcode = txtpostalcode.getText().toString().trim();
				}
			});
			txtdesignation = (EditText) findViewById(R.id.idDesignation);
			txtstreetName = (EditText) findViewById(R.id.idStreetName);
			txtstreetName.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					streetName = txtstreetName.getText().toString().trim();
				}
			});

			txtemail = (EditText) findViewById(R.id.idEmail);
			txtwebsiteName = (EditText) findViewById(R.id.idWebsite);
			txtphoneNo = (EditText) findViewById(R.id.idPhoneNo);
			txtmobileNo = (EditText) findViewById(R.id.idMobile);
			txtexpectedAmount = (EditText) findViewById(R.id.idExpectedAmount);
			txtpaymentReceived = (EditText) findViewById(R.id.idPaymentReceived);
			txtfacebookId = (EditText) findViewById(R.id.idFacebook);
			txtskypeId = (EditText) findViewById(R.id.idSkype);
			txtlinkedInId = (EditText) findViewById(R.id.idLinkedIn);
			txtgtalkId = (EditText) findViewById(R.id.idGtalk);
			txttwitterId = (EditText) findViewById(R.id.idTwitter);
			txtcomment = (EditText) findViewById(R.id.idComment);
			txtfax = (EditText) findViewById(R.id.idFax);

			cb_convert_leads = (CheckBox) findViewById(R.id.cb_editlead_convertlead);
			
			ImageView take_me_there=(ImageView) findViewById(R.id.take_me_there);
			take_me_there.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {
						// Refreshes all fields, Country included, before the address comparison.
						getControlVales();
						// Stored coordinates are reused only when both are non-empty and street,
						// postal code, city, state and country equal the remembered address.
						if (AddLead.dest_lat.toString().trim().length()>0 
								&& AddLead.dest_lng.toString().trim().length()>0
								&&	temp_streetname.equals(streetName.toString().trim()) &&
								temp_pincode.equals(Postalcode.toString().trim()) &&
								temp_city.equals(City.toString().trim()) &&
								temp_state.equals(State.toString().trim()) &&
								temp_country.equals(Country.toString().trim()))
						{
							Intent intent=new Intent(UpdateLeads.this, TakeMeThere.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						else
						{
							// Street, city and country are required for a route; state and postal
							// code may be empty.
							if (streetName.toString().trim().length()<=0 || City.toString().trim().length()<=0 || Country.toString().trim().length()<=0) {
								CommonFunctions.toastShort(getApplicationContext(), "Enter street name, city and country to get route on map.");
							}
							else
							{
								// Remembers this address so that the next tap with the same
								// address can reuse the coordinates.
								temp_city = City.toString().trim();
								temp_pincode = Postalcode.toString().trim();
								temp_country = Country.toString().trim();
								temp_streetname = streetName.toString().trim();
								temp_state = State.toString().trim(); 
								
								// Clears the stored coordinates because they belong to the
								// previous address.
								AddLead.dest_lat = "";
								AddLead.dest_lng = "";
								
								Intent intent=new Intent(UpdateLeads.this, TakeMeThere.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("streetname", streetName);
								intent.putExtra("city", City);
								intent.putExtra("state", State);
								intent.putExtra("country", Country);
								intent.putExtra("pincode", Postalcode);
								startActivity(intent);
							}
						}
					} else {
						CommonFunctions.toastShort(getApplicationContext(), getString(R.string.nointernet));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the trimmed text of every form field into its String field; Country is taken from the
	 * country button's text. An exception stops the copying at that point and leaves the rest
	 * unchanged.
	 */
	private void getControlVales() {
		try {
			firstName = txtfirstName.getText().toString().trim();
			lastName = txtlastName.getText().toString().trim();
			companyName = txtcompanyName.getText().toString().trim();
			streetName = txtstreetName.getText().toString().trim();
			email = txtemail.getText().toString().trim();
			websiteName = txtwebsiteName.getText().toString().trim();
			phoneNo = txtphoneNo.getText().toString().trim();
			mobileNo = txtmobileNo.getText().toString().trim();
			City = txtcity.getText().toString().trim();
			State = txtstate.getText().toString().trim();
			Country = btncountry.getText().toString().trim();
			Postalcode = txtpostalcode.getText().toString().trim();
			Designation = txtdesignation.getText().toString().trim();
			expectedAmount = txtexpectedAmount.getText().toString().trim();
			paymentReceived = txtpaymentReceived.getText().toString().trim();
			facebookId = txtfacebookId.getText().toString().trim();
			skypeId = txtskypeId.getText().toString().trim();
			linkedInId = txtlinkedInId.getText().toString().trim();
			gtalkId = txtgtalkId.getText().toString().trim();
			twitterId = txttwitterId.getText().toString().trim();
			str_comment = txtcomment.getText().toString().trim();
			fax = txtfax.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns Calendar object of the remind date, or null if it cannot be parsed.
	 * 
	 * @return
	 * @throws ParseException
	 */
	private Calendar stringToCalendar() throws ParseException {
		// A parse failure leaves date null, and Calendar.setTime(null) then throws
		// NullPointerException; the outer catch turns that into a null result, so "N/A" yields
		// null.
		Calendar cal = null;
		try {
			final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATETIME);
			java.util.Date date = null;
			try {
				date = sdf.parse(RemindDate);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/** 
	 * 	Button back Click
	 */
	public void backbtnclick(View v) {
		// Clears the shared coordinates in AddLead so that the next lead screen does not treat
		// them as this lead's.
		try {
			AddLead.dest_lat = "";
			AddLead.dest_lng = "";
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 	Converts the given local date and time to milliseconds.
	 * @param day
	 * @param month
	 * @param year
	 * @param hour
	 * @param minute
	 * @return
	 */
	public long Date_to_MilliSeconds(final int day, final int month,
			final int year, final int hour, final int minute) {

		// Stays 0 if Calendar throws. Calendar is lenient by default, so out-of-range values roll
		// over: minute 75 becomes the next hour plus 15 minutes.
		long i_milli_seconds = 0;

		try {
			// The device's zone, so a daylight-saving shift between the two instants being
			// subtracted counts. Seconds are forced to 0, so both instants are counted from the
			// start of their minute.
			Calendar c = Calendar.getInstance();
			c.set(year, month, day, hour, minute, 0);
			i_milli_seconds = c.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return i_milli_seconds;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the shared coordinates, closes the screen and returns true so the
		// event is consumed; other keys go to the default handling.
		boolean res = false;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AddLead.dest_lat = "";
				AddLead.dest_lng = "";
				finish();
				res=true;
			}else
			{
				res = super.onKeyDown(keyCode, event);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Show Custom alert for adding a comment.
	 * 
	 * @param c
	 */
	@SuppressWarnings("deprecation")
	private void showCustomAlert(Context c) {
		// Builds an untitled dialog from the push_notification layout, hides its title and message
		// views, and shows its comment box instead. Save starts addComment; Cancel just closes the
		// dialog.
		final Dialog dialog = new Dialog(c);
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.push_notification);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current window attributes so that only width and height change: full width,
		// height wrapped to the content.
		lp.copyFrom(w.getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);

		w.setBackgroundDrawableResource(android.R.color.transparent);

		TextView dialogtitle=(TextView) w.findViewById(R.id.dialogtitle);
		dialogtitle.setText("Add Comment");
		
		TextView txt_title = (TextView) w.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		
		TextView txt_message = (TextView) w.findViewById(R.id.txt_message);
		txt_message.setVisibility(View.GONE);
		final EditText comment = (EditText) w.findViewById(R.id.edt_comment);
		comment.setVisibility(View.VISIBLE);

		Button btnOk = (Button) w.findViewById(R.id.btn_show);
		btnOk.setText("Save");

		btnOk.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// newComment is a field because addComment reads it in the background, not from its
				// arguments.
				newComment = comment.getText().toString().trim();
				txtcomment.requestFocus();
				if (newComment.length() <= 0) {
					CommonFunctions.toastShort(getApplicationContext(),
							"Please Enter Comment");
				} else {
					dialog.dismiss();
					// Starts a request only when none is running. Offline, a toast is shown after
					// the dialog has already closed.
					if (objAddComment == null) {
						if (CommonFunctions
								.isConnectedToInternet(getApplicationContext())) {
							if (objAddComment == null) {
								objAddComment = new addComment();
								objAddComment.execute("");
							}
						} else {
							CommonFunctions
									.toastShort(
											getApplicationContext(),
											getString(R.string.nointernet));
						}
					}
				}
			}
		});

		Button btnCancel = (Button) w.findViewById(R.id.btn_cancel);
		btnCancel.setText("Cancel");

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtcomment.requestFocus();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Asynchronous Call which checks internet connection and if its true then
	 * loads the lead's details and fills the form with them.
	 * 
	 * 
	 */
	private class LoadLeadDetails extends AsyncTask<String, String, String> {
		
		/**
		 * Lead's deals flag from the server; it stays 0 when nothing is loaded and picks the
		 * checkbox label in onPostExecute.
		 */
		private int deals;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// No request for a new lead or when offline; onPostExecute still runs and fills
				// the views from whatever the fields hold.
				if (strleadId != null && CommonFunctions.isConnectedToInternet(getApplicationContext())) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("leadId", strleadId));   
					String url = getResources().getString(R.string.connectionString) + getString(R.string.getleads_by_leadId);
					JSONObject json = jParser.makeHttpRequest(url,
							"POST", params);
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						leaddata = json.getJSONArray(TAG_LEAD);
						// Each record overwrites the same fields, so if several are returned the
						// last one is shown.
						for (int i = 0; i < leaddata.length(); i++) {
							JSONObject c = leaddata.getJSONObject(i);

							firstName = c.getString(TAG_FIRSTNAME).trim();
							lastName = c.getString(TAG_LASTNAME).trim();
							companyName = c.getString(TAG_COMPANYNAME).trim();
							City = c.getString(TAG_CITY).trim();
							// Each temp_* copy starts equal to the loaded address, so
							// take_me_there reuses the stored coordinates until the address is
							// edited.
							temp_city=City;
							
							State = c.getString(TAG_STATE).trim();
							temp_state=State;
							
							Country = c.getString(TAG_COUNTRY).trim();
							temp_country=Country;
							
							// org.json returns a JSON null from getString as the text "null", so
							// that text is filtered; the coordinates then keep their previous
							// values.
							if(!c.getString(TAG_LATITUDE).equals(null) && !c.getString(TAG_LATITUDE).equals("null"))
							{
								AddLead.dest_lat=c.getString(TAG_LATITUDE).trim();
							}
							if(!c.getString(TAG_LONGITUDE).equals(null) && !c.getString(TAG_LONGITUDE).equals("null"))
							{
								AddLead.dest_lng=c.getString(TAG_LONGITUDE).trim();
							}
							Postalcode = c.getString(TAG_POSTALCODE).trim();
							temp_pincode=Postalcode;
							
							Designation = c.getString(TAG_DESIGNATION).trim();
							streetName = c.getString(TAG_STREETNAME).trim();
							temp_streetname=streetName;
							
							categoryname = c.getString(TAG_CATEGORYNAME).trim();
							phoneNo = c.getString(TAG_PHONENO).trim();
							mobileNo = c.getString(TAG_MOBILENO).trim();
							email = c.getString(TAG_EMAIL).trim();
							websiteName = c.getString(TAG_WEBSITE).trim();
							deals = c.getInt(TAG_DEALS); 
							leadStatusname = c.getString(TAG_LEADSTATUS).trim();
							productname = c.getString(TAG_LEADPRODUCT).trim();
							strSourcename = c.getString(TAG_LEADSOURCE).trim();

							// Read in its own try so that a failure here does not skip the
							// remaining fields.
							try {
								RemindDate = c.getString(TAG_REMINDALERT).trim();
								oldRemindDate = c.getString(TAG_REMINDALERT).trim();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// "N/A" marks no reminder; it contains no '-', which the rest of the
							// screen relies on.
							if (RemindDate == null || RemindDate.equals("null")) {
								RemindDate = "N/A";
								oldRemindDate = "N/A";
							}

							strexpectedAmount = c.getString(TAG_EXPECTEDAMOUNT).trim();
							strpaymentReceived = c.getString(TAG_PAYMENTRECEIVED).trim();
							facebookId = c.getString(TAG_FACEBOOKID).trim();
							str_comment = c.getString(TAG_str_comment).trim();
							
							// The text "null" or an empty value leaves the comment field blank so
							// that its hint shows.
							if(str_comment==null || str_comment.equals("null") || str_comment.length()<=0)
							{
								str_comment="";
							}
							
							twitterId = c.getString(TAG_TWITTERID).trim();
							gtalkId = c.getString(TAG_GTALKID).trim();
							fax = c.getString(TAG_FAX).trim();
							skypeId = c.getString(TAG_SKYPEID).trim();
							linkedInId = c.getString(TAG_LINKEDINID).trim();
							businessCardImage = c.getString(TAG_BUSINESSCARDIMAGE).trim();
							// Kept raw for posting and validation; it must match "yyyy-MM-dd
							// HH:mm:ss" for checkFormValidations to parse it.
							sdate = c.getString(TAG_LEADSTART).trim();

							// Ids kept as strings; checkFormValidations parses them as ints.
							addproductId = c.getString(TAG_PRODUCTID).trim();
							addcategoryId = c.getString(TAG_CATEGORYID).trim();
							addleadStatusId = c.getString(TAG_LEADSTATUSID).trim();
							addleadSourceId = c.getString(TAG_SOURCEID).trim();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Sets the deal label, looks the views up again, wires the social-id icons and copies
			// the loaded fields into the views.
			try {
				pDialog.dismiss();
				// With deals 1 the label reads "Deals To Custom Lead". clseditlead reads this
				// label, so checking the box flips the current state in either case.
				if(deals==1){
					cb_convert_leads.setText("Deals To Custom Lead");
				}else{
					cb_convert_leads.setText("Convert To Deal");
				}
				txtfirstName = (EditText) findViewById(R.id.idFirstName);
				txtlastName = (EditText) findViewById(R.id.idLastName);
				txtcompanyName = (EditText) findViewById(R.id.idCompanyName);
				txtstreetName = (EditText) findViewById(R.id.idStreetName);
				txtcity = (EditText) findViewById(R.id.idCity);
				txtstate = (EditText) findViewById(R.id.idState);
				btncountry = (Button) findViewById(R.id.idCountry);
				txtpostalcode = (EditText) findViewById(R.id.idPostalCode);
				txtdesignation = (EditText) findViewById(R.id.idDesignation);

				txtemail = (EditText) findViewById(R.id.idEmail);
				txtwebsiteName = (EditText) findViewById(R.id.idWebsite);
				txtphoneNo = (EditText) findViewById(R.id.idPhoneNo);
				txtmobileNo = (EditText) findViewById(R.id.idMobile);
				txtexpectedAmount = (EditText) findViewById(R.id.idExpectedAmount);
				txtpaymentReceived = (EditText) findViewById(R.id.idPaymentReceived);
				txtfacebookId = (EditText) findViewById(R.id.idFacebook);
				txtskypeId = (EditText) findViewById(R.id.idSkype);
				txtlinkedInId = (EditText) findViewById(R.id.idLinkedIn);
				txtgtalkId = (EditText) findViewById(R.id.idGtalk);

				txtfax = (EditText) findViewById(R.id.idFax);

				txttwitterId = (EditText) findViewById(R.id.idTwitter);
				txtcomment = (EditText) findViewById(R.id.idComment);
				// For an existing lead the comment field becomes read-only; comments are added
				// through the + Comment button and viewed through History.
				if (strleadId != null) {
				txtcomment.setHint("No Latest Comment");
				txtcomment.setKeyListener(null);
				txtcomment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {							
							CommonFunctions.toastShort(getApplicationContext(), "Please click on + Comment button to add new comment and History button to view comment.");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				}

				txtCategory = (Button) findViewById(R.id.idCategory);
				txtleadStart = (Button) findViewById(R.id.idLeadStartDate);

				txtleadStatus = (Button) findViewById(R.id.idLeadStatus);
				txtleadProduct = (Button) findViewById(R.id.idLeadProduct);
				txtleadSource = (Button) findViewById(R.id.idLeadSource);

				txtremindTime = (Button) findViewById(R.id.idRemindDate);

				ImageView img_fb = (ImageView) findViewById(R.id.img_fb);
				// The five social-id icons each show their own field, focus it and hide the other
				// four.
				img_fb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							txtfacebookId.setVisibility(View.VISIBLE);
							txtfacebookId.requestFocus();
							txtskypeId.setVisibility(View.GONE);
							txtlinkedInId.setVisibility(View.GONE);
							txtgtalkId.setVisibility(View.GONE);
							txttwitterId.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				ImageView img_skype = (ImageView) findViewById(R.id.img_skype);
				img_skype.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							txtfacebookId.setVisibility(View.GONE);
							txtskypeId.setVisibility(View.VISIBLE);
							txtskypeId.requestFocus();
							txtlinkedInId.setVisibility(View.GONE);
							txtgtalkId.setVisibility(View.GONE);
							txttwitterId.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				ImageView img_linkedin = (ImageView) findViewById(R.id.img_linkedin);
				img_linkedin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							txtfacebookId.setVisibility(View.GONE);
							txtskypeId.setVisibility(View.GONE);
							txtlinkedInId.setVisibility(View.VISIBLE);
							txtlinkedInId.requestFocus();
							txtgtalkId.setVisibility(View.GONE);
							txttwitterId.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				ImageView img_gtalk = (ImageView) findViewById(R.id.img_gtalk);
				img_gtalk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							txtfacebookId.setVisibility(View.GONE);
							txtskypeId.setVisibility(View.GONE);
							txtlinkedInId.setVisibility(View.GONE);
							txtgtalkId.setVisibility(View.VISIBLE);
							txtgtalkId.requestFocus();
							txttwitterId.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				ImageView img_twitter = (ImageView) findViewById(R.id.img_twitter);
				img_twitter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							txtfacebookId.setVisibility(View.GONE);
							txtskypeId.setVisibility(View.GONE);
							txtlinkedInId.setVisibility(View.GONE);
							txtgtalkId.setVisibility(View.GONE);
							txttwitterId.setVisibility(View.VISIBLE);
							txttwitterId.requestFocus();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				txtfirstName.setText(firstName);
				txtlastName.setText(lastName);
				txtcompanyName.setText(companyName);
				txtstreetName.setText(streetName);
				txtcity.setText(City);
				// Display form of the start date; sdate keeps the raw value that is submitted.
				dateconvert = CommonFunctions.DateConversion(sdate);

				txtstate.setText(State);
				btncountry.setText(Country);
				txtpostalcode.setText(Postalcode);
				txtdesignation.setText(Designation);
				txtCategory.setText(categoryname);

				txtphoneNo.setText(phoneNo);
				txtmobileNo.setText(mobileNo);
				txtemail.setText(email);
				txtwebsiteName.setText(websiteName);

				txtleadStart.setText(dateconvert);

				txtleadStatus.setText(leadStatusname);
				txtleadProduct.setText(productname);
				txtleadSource.setText(strSourcename);

				// The reminder button is set only for a real date; "N/A" leaves the layout's own
				// text.
				if (RemindDate != null && RemindDate.contains("-")) {

					remindtime = CommonFunctions.DateConversion(RemindDate);
					txtremindTime.setText(remindtime);
				}

				txtexpectedAmount.setText(strexpectedAmount);
				txtpaymentReceived.setText(strpaymentReceived);
				txtfacebookId.setText(facebookId);
				txtcomment.setText(str_comment);
				txttwitterId.setText(twitterId);
				txtgtalkId.setText(gtalkId);
				txtlinkedInId.setText(linkedInId);
				txtskypeId.setText(skypeId);
				txtfax.setText(fax);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Names typed in the add dialogs, read by the Async add tasks on their background threads.
	 */
	private String txtCategoryName = "", txtLeadProductName = "",
			txtLeadStatusName = "", txtLeadSourceName = "";
	/**
	 * Each is non-null while its add request runs and reset in that task's onPostExecute.
	 */
	private AsyncAddCategory objAsyncAddCategory = null;
	private AsyncAddProduct objAsyncAddProduct = null;
	private AsyncAddLeadSource objAsyncAddLeadSource = null;
	private AsyncAddStatus objAsyncAddStatus = null;

	/**
	 * Adds Category in AdminUser Category List.
	 * 
	 * 
	 */
	private class AsyncAddCategory extends AsyncTask<String, String, String> {
		/**
		 * success stays 0 when the request throws, so onPostExecute shows msg instead of selecting
		 * anything.
		 */
		int categoryid, success;
		String msg = "";

		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(UpdateLeads.this);
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("categoryName",
						txtCategoryName));
				params1.add(new BasicNameValuePair("adminId", AdminId));
				params1.add(new BasicNameValuePair("userid", appPrefs.getUserId()));
				try {
					jParser = new JSONParser();
					String url = getResources().getString(
							R.string.connectionString)
							+ getResources().getString(R.string.add_category);
					JSONObject json = jParser.makeHttpRequest(url,
							"POST", params1);
					success = json.getInt("success");
					if (success == 1) {
						// The id of the new category becomes the selection in onPostExecute.
						categoryid = json.getInt("categoryid");
					} else {
						msg = json.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Covers a failed request or a missing key; a server refusal keeps the
					// server's own message.
					msg = "Problem in Adding Lead Category. Try again Later.";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
				if (success == 1) {
					// Selects the new category as if picked from the list: its name goes on the
					// button and its id into addcategoryId.
					btnCategory.setText(txtCategoryName);
					addcategoryId = String.valueOf(categoryid);
					CommonFunctions.toastShort(getApplicationContext(),
							"Category Added Sucessfully");
				} else {
					CommonFunctions.toastShort(getApplicationContext(), msg);
				}
				objAsyncAddCategory = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds Lead Source in AdminUser Source List.
	 * 
	 * 
	 */
	private class AsyncAddLeadSource extends AsyncTask<String, String, String> {
		/**
		 * Same flow as AsyncAddCategory for lead sources. This request sends only the name and
		 * adminId, without userid.
		 */
		int leadSourceId;
		String msg = "";
		int success;

		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(UpdateLeads.this);
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("leadSourceName",
						txtLeadSourceName));
				params1.add(new BasicNameValuePair("adminId", AdminId));

				jParser = new JSONParser();
				String url = getResources().getString(
						R.string.connectionString)
						+ getString(R.string.add_lead_source);
				JSONObject json = jParser.makeHttpRequest(url,
						"POST", params1);
				success = json.getInt("success");
				if (success == 1) {
					leadSourceId = json.getInt("leadsourceId");
				} else {
					msg = json.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "Problem in Adding Lead Source. Try again Later.";
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
				if (success == 1) {
					// Selects the new source: its name goes on the button and its id into
					// addleadSourceId.
					btnLeadSource.setText(txtLeadSourceName);
					addleadSourceId = String.valueOf(leadSourceId);
					CommonFunctions.toastShort(getApplicationContext(),
							"Lead Source Added Sucessfully");
				} else {
					CommonFunctions.toastShort(getApplicationContext(), msg);
				}
				objAsyncAddLeadSource = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds Product in AdminUser Product List.
	 * 
	 * 
	 */
	private class AsyncAddProduct extends AsyncTask<String, String, String> {

		/**
		 * Same flow as AsyncAddCategory for products; the new id comes back under "productId".
		 */
		int prductid, success;
		String msg = "";

		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(UpdateLeads.this);
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("productName",
						txtLeadProductName));
				params1.add(new BasicNameValuePair("adminId", AdminId));
				params1.add(new BasicNameValuePair("userid", appPrefs.getUserId()));

				jParser = new JSONParser();
				String url = getResources().getString(
						R.string.connectionString)
						+ getString(R.string.add_product);
				JSONObject json = jParser.makeHttpRequest(url,
						"POST", params1);
				success = json.getInt("success");
				if (success == 1) {
					prductid = json.getInt("productId");
				} else {
					msg = json.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "Problem in Adding Lead Product. Try again Later.";
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
				if (success == 1) {
					// Selects the new product: its name goes on the button and its id into
					// addproductId.
					btnleadProduct.setText(txtLeadProductName);
					addproductId = String.valueOf(prductid);
					CommonFunctions.toastShort(getApplicationContext(),
							"Product Added Sucessfully");
				} else {
					CommonFunctions.toastShort(getApplicationContext(), msg);
				}
				objAsyncAddProduct = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds Lead Status in AdminUser Status List.
	 * 
	 * 
	 */
	private class AsyncAddStatus extends AsyncTask<String, String, String> {

		/**
		 * Same flow as AsyncAddCategory for lead statuses; the new id comes back under
		 * "leadStatusId".
		 */
		int leadStatusId, success;
		String msg = "";

		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(UpdateLeads.this);
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("leadStatusName",
						txtLeadStatusName));
				params1.add(new BasicNameValuePair("adminId", AdminId));
				params1.add(new BasicNameValuePair("userid", appPrefs.getUserId()));

				jParser = new JSONParser();
				String url = getResources().getString(
						R.string.connectionString)
						+ getString(R.string.add_leadstatus);
				JSONObject json = jParser.makeHttpRequest(url,
						"POST", params1);
				success = json.getInt("success");
				if (success == 1) {
					leadStatusId = json.getInt("leadStatusId");
				} else {
					msg = json.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "Problem in Adding Status. Try again Later.";
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
				if (success == 1) {
					// Selects the new status: its name goes on the button and its id into
					// addleadStatusId.
					btnLeadStatus.setText(txtLeadStatusName);
					addleadStatusId = String.valueOf(leadStatusId);
					CommonFunctions.toastShort(getApplicationContext(),
							"Lead Status Added Sucessfully");
				} else {
					CommonFunctions.toastShort(getApplicationContext(), msg);
				}
				objAsyncAddStatus = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Class Check Login Status of User; if the account was deleted it logs the
	 * user out and cancels the user's alarms, if a purchase is required it
	 * opens the subscription screen.
	 */
	public class ChekLoginStatus extends AsyncTask<Void, Void, Void> {
		/**
		 * Parsed status response. If the request or parsing throws, showPurchase stays "" and
		 * onPostExecute does nothing.
		 */
		JSONObject jsonObject;
		String jsonstr;
		String showPurchase = "";
		String purchaseExpired = "";
		AppPreferences appPreferences;
		private alertDialog alert = new alertDialog();
		boolean isAccDeleted = false;

		@Override
		protected Void doInBackground(Void... args) {
			try {
				appPreferences = new AppPreferences(
						getApplicationContext());
				String checkloginstatusUrl = getString(R.string.connectionString)
						+ getString(R.string.checkUserStatus);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", appPreferences
						.getUserId()));
				// Both coordinates at 0.0 are treated as no location: only isActive "0" is sent,
				// without latitude and longitude.
				if (CommonFunctions.start_lat == 0.0
						&& CommonFunctions.start_lng == 0.0) {
					params.add(new BasicNameValuePair("isActive", "0"));
				} else {
					params.add(new BasicNameValuePair("latitude", String
							.valueOf(CommonFunctions.start_lat)));
					params.add(new BasicNameValuePair("longitude", String
							.valueOf(CommonFunctions.start_lng)));
					params.add(new BasicNameValuePair("isActive", "1"));
				}
				JSONParser jsonParser = new JSONParser();
				jsonstr = jsonParser.makeHttpRequestString(checkloginstatusUrl,
						"POST", params);
				// makeHttpRequestString returns raw text, and the JSONObject constructor throws on
				// text that is not valid JSON.
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) {
					// "yes" in any letter case means the account is gone; otherwise the
					// subscription state and the purchase flags are stored.
					if (jsonObject.getString("isAccountDeleted")
							.equalsIgnoreCase("yes")) {
						isAccDeleted = true;
					} else {
						if (jsonObject.getString("issubscribed")
								.equalsIgnoreCase("true")) {
							appPreferences.setIsSubscribed(true);
							appPreferences.setExpiryDateOfSubscription(jsonObject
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
				// A deleted account clears the stored user, admin and subscription values, cancels
				// the stored alarms, closes the dashboard and this screen, and opens LoginUser.
				if (isAccDeleted) {
					appPreferences = new AppPreferences(
							getApplicationContext());
					appPreferences.setUserId(null);
					appPreferences.setAdminId(null);
					appPreferences.setIsSubscribed(false);
					appPreferences.setExpiryDateOfSubscription(null);
					cancelAlarm();
					CommonFunctions.distroyDashboardActivity();
					if (pDialog != null) {
						pDialog.dismiss();
					}
					finish();
					Intent intent = new Intent(getContext(), LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// Exact "Yes" closes the dashboard and this screen and opens Subscription.
					// purchaseExpired "Yes" marks the subscription expired, "No" marks it not
					// expired and passes istrialover, and any other value sets neither.
					if (showPurchase.equals("Yes")) {
						CommonFunctions.distroyDashboardActivity();
						if (pDialog != null) {
							pDialog.dismiss();
						}
						finish();
						Intent i = new Intent(getContext(), Subscription.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						if (purchaseExpired.equals("Yes")) {
							appPreferences.setIsSubscribedExpired(true);
						} else if (purchaseExpired.equals("No")) {
							appPreferences.setIsSubscribedExpired(false);
							i.putExtra("istrialover", true);
						}

						startActivity(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Lead Category Alert Show
	class clsLoadCategories extends AsyncTask<String, String, String> {

		/**
		 * Fetches the admin's categories with GET and shows them as a single-choice dialog; the
		 * chosen name goes on the category button and its id into addcategoryId.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... param) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("adminId", AdminId));
			try {
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.connectionString)
						+ getString(R.string.get_category), "GET", params);
				int success = json.getInt("success");
				if (success == 1) {
					// Names and ids go into parallel arrays at the same index.
					categorydata = json.getJSONArray("tblcategory");
					categorylist = new CharSequence[categorydata.length()];
					categoryid = new CharSequence[categorydata.length()];
					for (int i = 0; i < categorydata.length(); i++) {
						JSONObject c = categorydata.getJSONObject(i);
						categorylist[i] = c.getString(TAG_CATEGORYNAME);
						categoryid[i] = c.getString(TAG_CATEGORYID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UpdateLeads.this);
			builder.setTitle("Select Category");
			// -1 means no item is preselected.
			int selected = -1;

			// Uses whatever the arrays hold, which is the previous list when this request failed
			// after an earlier success.
			builder.setSingleChoiceItems(categorylist, selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Button btnCategoty = (Button) findViewById(R.id.idCategory);
							btnCategoty.setText(categorylist[which]);
							// The id at the same index as the chosen name.
							addcategoryId = categoryid[which].toString();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// Lead Source Alert Show
	class loadLeadSource extends AsyncTask<String, String, String> {

		/**
		 * Like clsLoadCategories, but with POST and the "sourcelist" array, whose rows use
		 * "SourceName" and "SourceId".
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("adminId", AdminId));

			try {
				jParser = new JSONParser();
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.connectionString)
						+ getString(R.string.get_leadsource), "POST", param);
				int success = json.getInt("success");
				if (success == 1) {
					leadsourcedata = json.getJSONArray("sourcelist");
					leadsourcelist = new CharSequence[leadsourcedata.length()];
					leadsourceid = new CharSequence[leadsourcedata.length()];
					for (int i = 0; i < leadsourcedata.length(); i++) {
						JSONObject c = leadsourcedata.getJSONObject(i);
						leadsourcelist[i] = c.getString("SourceName");
						leadsourceid[i] = c.getString("SourceId");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UpdateLeads.this);
			builder.setTitle("Select Lead Source");

			builder.setSingleChoiceItems(leadsourcelist, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Button btnLeadSource = (Button) findViewById(R.id.idLeadSource);
							btnLeadSource.setText(leadsourcelist[which]);
							addleadSourceId = leadsourceid[which].toString();
						}
					});
			// The dialog appears only once a source list has been loaded; otherwise a toast asks
			// the user to add one.
			if (leadsourcelist != null) {
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				CommonFunctions.toastShort(getApplicationContext(),
						"Add Lead Source");
			}
		}
	}

	// Lead Status Alert Show
	class loadLeadStatus extends AsyncTask<String, String, String> {

		/**
		 * Like clsLoadCategories for lead statuses, using the "tblleadstatus" array and the lead
		 * record's status keys.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			List<NameValuePair> paramleadstatus = new ArrayList<NameValuePair>();

			paramleadstatus.add(new BasicNameValuePair("adminId", AdminId));
			try {
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.connectionString)
						+ getString(R.string.get_leadstatus), "GET",
						paramleadstatus);
				int success = json.getInt("success");
				if (success == 1) {
					leadstatusdata = json.getJSONArray("tblleadstatus");
					leadstatuslist = new CharSequence[leadstatusdata.length()];
					leadstatusid = new CharSequence[leadstatusdata.length()];
					for (int i = 0; i < leadstatusdata.length(); i++) {
						JSONObject c = leadstatusdata.getJSONObject(i);
						leadstatuslist[i] = c.getString(TAG_LEADSTATUS);
						leadstatusid[i] = c.getString(TAG_LEADSTATUSID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UpdateLeads.this);
			builder.setTitle("Select Lead Status");
			int selected = -1;

			builder.setSingleChoiceItems(leadstatuslist, selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Button btnLeadStatus = (Button) findViewById(R.id.idLeadStatus);
							btnLeadStatus.setText(leadstatuslist[which]);
							addleadStatusId = leadstatusid[which].toString();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// Lead Product Alert Show
	class loadLeadProduct extends AsyncTask<String, String, String> {

		/**
		 * Like clsLoadCategories for products, using the "tblproduct" array and the lead record's
		 * product keys.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			List<NameValuePair> paramleadproduct = new ArrayList<NameValuePair>();

			paramleadproduct.add(new BasicNameValuePair("adminId", AdminId));
			try {
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.connectionString)
						+ getString(R.string.get_product), "GET",
						paramleadproduct);
				int success = json.getInt("success");
				if (success == 1) {
					productdata = json.getJSONArray("tblproduct");
					productlist = new CharSequence[productdata.length()];
					productid = new CharSequence[productdata.length()];
					for (int i = 0; i < productdata.length(); i++) {
						JSONObject c = productdata.getJSONObject(i);
						productlist[i] = c.getString(TAG_LEADPRODUCT);
						productid[i] = c.getString(TAG_PRODUCTID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UpdateLeads.this);
			builder.setTitle("Select Lead Product");
			int selected = -1;

			builder.setSingleChoiceItems(productlist, selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Button btnLeadProduct = (Button) findViewById(R.id.idLeadProduct);
							btnLeadProduct.setText(productlist[which]);
							addproductId = productid[which].toString();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Submitted record of Lead on server and update it.
	 * 
	 * 
	 */
	private class clseditlead extends AsyncTask<String, String, String> {

		/**
		 * Posts the form, stores the lead counters from the response, and on success may schedule
		 * a reminder alarm. onPostExecute shows the result; on success its OK button closes the
		 * screen.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... param) {
			// Sends the fields as last copied by getControlVales, with the comment text under
			// "yahooId" and leadId null for a new lead.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("firstName", firstName));
			params.add(new BasicNameValuePair("lastName", lastName));
			params.add(new BasicNameValuePair("companyName", companyName));
			params.add(new BasicNameValuePair("streetName", streetName));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("websiteName", websiteName));
			params.add(new BasicNameValuePair("phoneNo", phoneNo));
			params.add(new BasicNameValuePair("mobileNo", mobileNo));
			params.add(new BasicNameValuePair("categoryId", addcategoryId));
			params.add(new BasicNameValuePair("startDateTime", sdate));
			params.add(new BasicNameValuePair("city", City));
			params.add(new BasicNameValuePair("country", Country));
			params.add(new BasicNameValuePair("postalCode", Postalcode));
			params.add(new BasicNameValuePair("state", State));
			params.add(new BasicNameValuePair("designation", Designation));
			params.add(new BasicNameValuePair("leadStatusId", addleadStatusId));
			params.add(new BasicNameValuePair("leadProductId", addproductId));
			params.add(new BasicNameValuePair("leadSourceId", addleadSourceId));
			params.add(new BasicNameValuePair("expectedAmount", expectedAmount));
			params.add(new BasicNameValuePair("paymentReceived",
					paymentReceived));
			params.add(new BasicNameValuePair("facebookId", facebookId));
			params.add(new BasicNameValuePair("skypeId", skypeId));
			params.add(new BasicNameValuePair("yahooId", str_comment));
			params.add(new BasicNameValuePair("twitterId", twitterId));
			params.add(new BasicNameValuePair("linkedInId", linkedInId));
			params.add(new BasicNameValuePair("gtalkId", gtalkId));
			params.add(new BasicNameValuePair("businessCardImage",
					businessCardImage));
			params.add(new BasicNameValuePair("remindDate", RemindDate));
			params.add(new BasicNameValuePair("leadId", strleadId));
			params.add(new BasicNameValuePair("faxNo", fax));
			// Label "Deals To Custom Lead" (already a deal): checked sends 0, unchecked 1. Any
			// other label: checked sends 1, unchecked 0.
			if (cb_convert_leads.getText().toString().trim().equals("Deals To Custom Lead")) {
				if (cb_convert_leads.isChecked()) {
					params.add(new BasicNameValuePair("deals", "0"));
				} else {
					params.add(new BasicNameValuePair("deals", "1"));
				}
			}else{
				if (cb_convert_leads.isChecked()) {
					params.add(new BasicNameValuePair("deals", "1"));
				} else {
					params.add(new BasicNameValuePair("deals", "0"));
				}
			}

			try {
				jParser = new JSONParser();
				String url = getResources().getString(
						R.string.connectionString)
						+ getString(saveEndpoint(params));
				JSONObject jsonadd = jParser.makeHttpRequest(url,
						"POST", params);
				// The counters are stored before success is checked. A missing key throws, and the
				// catch leaves strMessage "", so the failure dialog shows no text.
				int success = jsonadd.getInt("success");
				AppPreferences appPrefs = new AppPreferences(UpdateLeads.this);
				String todayleads = jsonadd.getString("today_leads");
				appPrefs.setTotalTodaysLeads(todayleads);
				
				String allleads = jsonadd.getString("all_leads");
				appPrefs.setTotalAllLeads(allleads);
				
				String pendingleads = jsonadd.getString("pending_leads");
				appPrefs.setTotalPendingLeads(pendingleads);
				
				String missedleads = jsonadd.getString("missed_leads");
				appPrefs.setTotalMissedLeads(missedleads);
				
				String unscheduledleads = jsonadd.getString("unscheduled_leads");
				appPrefs.setTotalUnscheduledLeads(unscheduledleads);
				
				String closedleads = jsonadd.getString("closed_leads");
				appPrefs.setTotalClosedLeads(closedleads);
				
				String deals = jsonadd.getString("deals");
				appPrefs.setTotalDeals(deals);
				
				if (success == 1) {
					// optString keeps the current id when the response has no leadId.
					strleadId = jsonadd.optString("leadId", strleadId);
					strMessage = "Lead is Updated Successfully";
					if (!RemindDate.equals("null") || !RemindDate.equals("N/A")) {

						// Formatting now and parsing it back drops milliseconds;
						// Date_to_MilliSeconds then also drops seconds.
						Calendar cal1 = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String curDate = sdf.format(cal1.getTime());

						java.util.Date convertNowDate = sdf.parse(curDate);

						// Date.getYear() is years since 1900, so 1900 is added back. getMonth() is
						// zero-based, as Calendar.set takes it.
						long startTime = Date_to_MilliSeconds(
								convertNowDate.getDate(),
								convertNowDate.getMonth(),
								convertNowDate.getYear() + 1900,
								convertNowDate.getHours(),
								convertNowDate.getMinutes());

						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						java.util.Date convertedDate = dateFormat
								.parse(RemindDate);

						long remindTime = Date_to_MilliSeconds(
								convertedDate.getDate(),
								convertedDate.getMonth(),
								convertedDate.getYear() + 1900,
								convertedDate.getHours(),
								convertedDate.getMinutes());

						// Only the difference between the two converted values is used. Example:
						// reminder 10:30, now 10:05:50 on the same day. Both are cut to the minute,
						// giving 25 minutes = 1,500,000 ms. The alarm is set for the real current
						// time plus that, which is about 10:30:50. It can therefore fire up to 59
						// seconds after the chosen minute.
						long setAlarm = remindTime - startTime;

						// Schedules only a reminder later than the current minute; a past reminder
						// or one in the current minute sets no alarm.
						if (remindTime - startTime > 0) {
							Intent intent = new Intent(UpdateLeads.this,
									MyBroadcastReceiver.class);
							// A missing reminderId throws here after strMessage is already set, so
							// the success dialog still shows but no alarm is set.
							intent.putExtra("IDNum",
									String.valueOf(jsonadd.getInt("reminderId")));
							intent.putExtra("leadId", strleadId);
							// The lead id is the request code, so a later save of the same lead
							// matches this PendingIntent and AlarmManager.set replaces the earlier
							// alarm.
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(UpdateLeads.this,
											Integer.parseInt(strleadId), intent, 0);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis() + setAlarm, pendingIntent);

							// Appends the lead id to the comma-separated list that cancelAlarm
							// reads; saving the same lead again adds it a second time.
							String alarm_id = appPrefs.getAlarmIds();
							if (alarm_id.toString().trim().length() > 0) {
								alarm_id = alarm_id + "," + strleadId;
								appPrefs.setAlarmIds(alarm_id);
							} else {
								appPrefs.setAlarmIds(strleadId);
							}

							// Times in epoch milliseconds, kept in a list parallel to the alarm
							// ids.
							String alarm_time = appPrefs.getAlarmTime();
							if (alarm_time.toString().trim().length() > 0) {
								alarm_time = alarm_time
										+ ","
										+ String.valueOf(System
												.currentTimeMillis() + setAlarm);
								appPrefs.setAlarmTime(alarm_time);
							} else {
								appPrefs.setAlarmTime(String
										.valueOf(System.currentTimeMillis()
												+ setAlarm));
							}
						}
					}
				} else {
					strMessage = "Error Occured";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
				// Nulled here; ChekLoginStatus checks pDialog for null before dismissing it.
				pDialog = null;
				if (strMessage.equals("Lead is Updated Successfully")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							UpdateLeads.this);
					alertDialogBuilder
							.setTitle(getString(R.string.app_name));
					alertDialogBuilder.setIcon(R.drawable.success);
					alertDialogBuilder
							.setMessage(strMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											finish();
											// The shared coordinates are cleared after finish so
											// that the next lead screen does not reuse them.
											AddLead.dest_lat="";
											AddLead.dest_lng="";
										}
									});

					try {
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							UpdateLeads.this);
					alertDialogBuilder
							.setTitle(getString(R.string.app_name));
					alertDialogBuilder.setIcon(R.drawable.fail);
					alertDialogBuilder
							.setMessage(strMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});

					try {
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Add comment on lead. Add comment then it submit comment on server.
	 * 
	 * 
	 */
	private class addComment extends AsyncTask<String, String, String> {
		/**
		 * response stays 0 when the request throws, which leads to the failure toast.
		 */
		int response;
		String comment ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Sends an addnote action with the lead id, the typed note, the user id and the local
			// time as "yyyy-MM-dd HH:mm:ss".
			param.add(new BasicNameValuePair("action", "addnote"));
			param.add(new BasicNameValuePair("leadid", strleadId));
			param.add(new BasicNameValuePair("note", newComment));
			param.add(new BasicNameValuePair("userid", appPrefs.getUserId()));

			Calendar cal1 = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String curDate = sdf.format(cal1.getTime());
			param.add(new BasicNameValuePair("date", curDate));
			try {
				jParser = new JSONParser();
				String url = getResources().getString(R.string.connectionString) + getString(R.string.leadcomment);
				JSONObject json = jParser.makeHttpRequest(url, "POST", param);
				if (json != null) {
					if (json.getString("result").equalsIgnoreCase("success")) {
						// The comment text as returned by the server, shown in the comment field
						// on success.
						comment=json.getString("comment");
						response = 1;
					} else {
						response = 0;
					}
				} else {
					response = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (response == 1) {
				// The field shows the comment text returned by the server, not newComment as typed.
				txtcomment.setText(comment);
				CommonFunctions.toastShort(getApplicationContext(), "Comment Added Successfully");
			} else {
				CommonFunctions.toastShort(getApplicationContext(),"Problem in Adding Comment. Try again later.");
			}
			// Cleared after either outcome so that another comment can be added.
			objAddComment = null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the item id, not the position, as the index into countrylist, so it depends on
		// CountryAdapter returning the row index as the id.
		HashMap<String, String> countrydetail = countrylist.get((int) id);
		countryid = countrydetail.get("country_id");
		btncountry.setText(countrydetail.get("country_name"));
		// Country is updated at once, so take_me_there and a later save see the new country.
		Country = btncountry.getText().toString().trim();
		countrydialog.dismiss(); 
		
	}
	
	
	/**
	 * Id of the country picked in the dialog, set by onItemClick.
	 */
	String countryid = null;

	public class Countrylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		JSONParser jsonParser;
		HashMap<String, String> countrymap = new HashMap<String, String>();
		JSONArray tblcountry;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateLeads.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String countrylisturl = getString(R.string.connectionString)
						+ getString(R.string.get_countrylist);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				jsonParser = new JSONParser();
				// POST with no parameters; a failure leaves jsonObject null.
				jsonObject = jsonParser.makeHttpRequest(countrylisturl, "POST", params);

			} catch (Exception e) {
				e.printStackTrace();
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
				// A null response shows "Slow Internet Connection" and the dialog is not shown.
				if (jsonObject == null) {
					Toast.makeText(UpdateLeads.this,
							"Slow Internet Connection", Toast.LENGTH_LONG)
							.show();
				} else {
					// success is compared as the text "1"; any other value is shown in a toast.
					if (jsonObject.getString("success").equals("1")) {

						tblcountry = jsonObject.getJSONArray("tblcountry");
						for (int i = 0; i < tblcountry.length(); i++) {
							JSONObject c = tblcountry.getJSONObject(i);
							// A new map for each row; reusing one map would make every row show
							// the last country.
							countrymap = new HashMap<String, String>();
							countrymap.put("country_name",
									c.getString("country_name"));
							countrymap.put("country_id",
									c.getString("country_id"));
							countrymap.put("country_code",
									c.getString("country_code"));
							countrylist.add(countrymap);
						}

						countryadapter = new CountryAdapter(getContext(),
								countrylist);
						country_listview.setAdapter(countryadapter);
						// The dialog appears only after the list is filled, and this activity's
						// onItemClick handles the choice.
						countrydialog.show();
						country_listview.setOnItemClickListener(UpdateLeads.this);
					} else {
						Toast.makeText(UpdateLeads.this,
								jsonObject.getString("success"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
