/*
 * Displays a list of sales leads, one row per lead, taken either from a full list or from a search
 * result list. Each row is coloured by its reminder time and status, shows a formatted due date,
 * and offers assign, delete and open actions. Assign and delete run background tasks that post to
 * the server, store the returned category totals in AppPreferences, remove the lead from both
 * lists and then recompute which list, search, load-more and empty-message widgets are visible.
 * Click handlers pass values to these tasks through shared fields (leadid, selecteduserid,
 * salespersonname), and the tasks share one progress dialog field, pDialog.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class AllLeadsAdapter extends BaseAdapter {

	/**
	 * Every lead loaded so far, as key/value maps read by keys such as "leadId", "remindDate",
	 * "leadStatusName" and "assignStatus"; assign and delete remove entries from it in place.
	 */
	private ArrayList<HashMap<String, String>> original_list;
	/**
	 * When non-null, this list is what the adapter shows and counts instead of original_list, and
	 * setVisibility then hides load-more.
	 */
	private ArrayList<HashMap<String, String>> search_list;
	
	private Activity activity;	
	private ListView lv;
	private Button btnloadmore;
	private EditText inputsearch;
	private TextView noloead;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater=null;
	
	TextView txtCompanyName,txtLeadStatus,txtLeadId,txtfirstname,txtDuedate;
	TextView tv1,tv2,tv4;
	ImageView imgDelete,imgAssign;
	private LinearLayout layout_assign_delete;
	private ImageView img_lead_color;
	/**
	 * Server-side total for the current page, read from AppPreferences in setVisibility; it keeps
	 * its previous value, initially 0, when frompage matches no known page.
	 */
	private int toatalLeadCount;
	HashMap<String, String> leads;
	/**
	 * leadid is set by the assign and delete click handlers and read later by the background
	 * tasks, so it must be assigned before a task is executed.
	 */
	String lead_identifier=null,leadid="";
	String selecteduserid="";
	String salespersonname;
	/**
	 * One progress dialog shared by all three tasks; each onPreExecute replaces it with a new
	 * dialog.
	 */
	private ProgressDialog pDialog=null;
	private String frompage="";
		
	/**
	 * Adapter state (frompage, lists and widgets) is fixed here; frompage selects which stored
	 * total is compared, whether assign/delete controls show, and how due dates are formatted.
	 */
	public AllLeadsAdapter(Activity activity,ArrayList<HashMap<String, String>> originallist,ArrayList<HashMap<String, String>> searchlist,TextView nolead,Button btnloadmore,EditText inputsearch,ListView lv,String frompage) {
		this.activity = activity;
		original_list = originallist;
		this.search_list = searchlist;	
		this.lv=lv;		
		this.inputsearch=inputsearch;
		this.btnloadmore=btnloadmore;
		this.noloead=nolead;
		this.frompage=frompage;
		inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Counts the search list whenever it exists, even an empty one, so an empty search shows zero
	 * rows rather than falling back to original_list.
	 */
	public int getCount() {
		if(search_list!=null)
		return search_list.size();
		else
			return original_list.size();
	}

	/**
	 * Returns the position itself rather than the lead map; callers look the lead up in the active
	 * list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rebinds the widget fields to this row's views, colours and fills them, then attaches click
	 * handlers; setColor and setVisibility work on these fields, so they must be assigned first.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	    // ONLY inflate the view if it hasn't been done already. 
		if(convertView == null)
		vi = inflater.inflate(R.layout.list_item, null); 
		try {
		txtLeadId = (TextView)vi.findViewById(R.id.leadid); 
		txtCompanyName = (TextView)vi.findViewById(R.id.company_name); 
		txtfirstname=(TextView)vi.findViewById(R.id.firstname);
		txtLeadStatus = (TextView)vi.findViewById(R.id.status);			
		txtDuedate=(TextView)vi.findViewById(R.id.due_date);
		img_lead_color=(ImageView)vi.findViewById(R.id.img_lead_color);
		tv1=(TextView)vi.findViewById(R.id.tv1);
		tv2=(TextView)vi.findViewById(R.id.tv2);
		tv4=(TextView)vi.findViewById(R.id.tv4);
		layout_assign_delete=(LinearLayout)vi.findViewById(R.id.layout_assign_delete);
		imgDelete=(ImageView)vi.findViewById(R.id.imgdelete);
		imgAssign=(ImageView)vi.findViewById(R.id.imgassign);
		
		// The "deals" page never shows the assign and delete icons.
		if(frompage.equalsIgnoreCase("deals"))
		{
			layout_assign_delete.setVisibility(View.GONE);
		}
		// The active list is chosen the same way as in getCount, so position indexes the same list
		// the row count came from.
		leads= new HashMap<String, String>();
		if(search_list!=null)
			leads = search_list.get(position);
		else
		leads = original_list.get(position);
		// Runs on every row bind, so visibility and the stored total are re-checked each time a
		// row is drawn.
		setVisibility();
		Calendar cal = Calendar.getInstance();	
		// The current time is formatted and then parsed back with several patterns so that it can
		// be compared at full precision and by calendar day alone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		String curDate = sdf.format(cal.getTime());			
		String remindDate=leads.get("remindDate");
		String leadStatus=leads.get("leadStatusName");
		String assignStatus=leads.get("assignStatus");
		
		try
		{
			// Starts from the row's own "leads_isentifier" value; it is replaced by "today" below
			// only when the reminder falls on the current day.
			lead_identifier=leads.get("leads_isentifier");
			// A reminder without a dash is taken as unscheduled and gets orange; a dated reminder
			// gets green or red, which may then be replaced by purple and finally brown.
			if(remindDate.contains("-")){				
				Date today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(curDate);
				Date predefined = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(remindDate);				
				Date t1 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
				Date p1 = new SimpleDateFormat("yyyy-MM-dd").parse(remindDate);						
				// Comparing the day-only parses makes "today" independent of the time of day in
				// both values.
				if(t1.equals(p1)){
					lead_identifier="today";
				}								
				// A reminder time still ahead gives green, and one reached or passed gives red;
				// the branch below gives the same result for other days.
				if(lead_identifier.equals("today")){
					if(today.before(predefined)){					
						setColor("green");
					}else{				
						setColor("red");
					}

				}
				else{

					// Equal times count as green here, so a reminder is red only once the current
					// time is strictly after it.
					if(today.before(predefined))
					{					
						setColor("green");
					}			
					else if(today.equals(predefined)){								
						setColor("green");
					}			
					else if(today.after(predefined)){							
						setColor("red");
					}			
				}

				// Closed status overrides the time-based colour.
				if(leadStatus.equalsIgnoreCase("closed")|| leadStatus.equalsIgnoreCase("closed/Deal")){
					setColor("purple");
				}

				// An assigned lead overrides every other colour, because this call comes last.
				if(assignStatus.equalsIgnoreCase("1"))
				{
					setColor("brown");
				}
			}
			else{
				// Also reached when the remind date holds "N/A", since that text has no dash.
				setColor("orange");
			}			
		}
		catch(Exception e){					
			e.printStackTrace();
		}

		// These lookups assume every key is present; a missing key throws, and the outer catch
		// then leaves the rest of the row and its click handlers unset.
		txtLeadId.setText(leads.get("leadId").trim());
		txtfirstname.setText(leads.get("firstName").trim());
		txtCompanyName.setText(leads.get("companyName").trim());
		txtLeadStatus.setText("("+leads.get("leadStatusName").trim()+")");

		// On the calendar page every dated reminder is reformatted; other pages reformat only
		// under the conditions below.
		if(frompage.equals("calendarleads"))
		{
			if(leads.get("remindDate").trim().equals(""))
			{
				txtDuedate.setText(leads.get("remindDate"));
			}
			else
			{
				// The value is split on whitespace into date and time, and the date is split on
				// "-" into year, month and day; for example "YYYY-MM-DD hh:mm" becomes "DD/MM/YY
				// hh:mm" before conversion.
				String[] temp_date_time =leads.get("remindDate").split("\\s+");
				String remindtime=leads.get("remindDate").split("\\s+")[1].trim();
				String[] temp_date =temp_date_time[0].split("-");
				// Keeps the last two characters of the year, so a four-digit year becomes two
				// digits.
				String temp_year=temp_date[0].substring(temp_date[0].length()-2);
				// The rebuilt day/month/two-digit-year string with its time is handed to
				// CommonFunctions.DateConversion2 for the text that is shown.
				String convertDate = CommonFunctions.DateConversion2(temp_date[2]+"/"+ temp_date[1] + "/"  +temp_year +" "+remindtime);
				txtDuedate.setText(convertDate);
			}
			
		}
		else
		{
			// A lead marked "today" has its reminder reformatted whenever the value is not blank.
			if(lead_identifier.equals("today"))
			{
				if(leads.get("remindDate").trim().equals(""))
				{
					txtDuedate.setText(leads.get("remindDate"));
				}
				else
				{
					String[] temp_date_time =leads.get("remindDate").split("\\s+");
					String remindtime=leads.get("remindDate").split("\\s+")[1].trim();
					String[] temp_date =temp_date_time[0].split("-");
					String temp_year=temp_date[0].substring(temp_date[0].length()-2);
					String convertDate = CommonFunctions.DateConversion2(temp_date[2]+"/"+ temp_date[1] + "/"  +temp_year +" "+remindtime);
					txtDuedate.setText(convertDate);
				}
				
			}
			else
			{
				// Other leads are reformatted only when the reminder is neither "N/A" nor empty;
				// otherwise the raw text is shown as it is.
				if((!leads.get("remindDate").equals("N/A")) && (!remindDate.equals("")))
				{
					String[] temp_date_time =leads.get("remindDate").split("\\s+");
					String remindtime=leads.get("remindDate").split("\\s+")[1].trim();
					String[] temp_date =temp_date_time[0].split("-");
					String temp_year=temp_date[0].substring(temp_date[0].length()-2);
					String convertDate = CommonFunctions.DateConversion2(temp_date[2]+"/"+ temp_date[1] + "/"  +temp_year +" "+remindtime);
					txtDuedate.setText(convertDate);
				}
				else
				{
					txtDuedate.setText(leads.get("remindDate"));
				}
			}
		}

	// Each click handler captures this row's position and reads the lead again when clicked,
	// because the shared leads field has by then been overwritten by later rows.
	imgAssign.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(search_list!=null)
					leads = search_list.get(position);
				else
				leads = original_list.get(position);
				
				leadid=leads.get("leadId").trim();
				if(leadid.equals(""))
				{
					
				}
				else
				{
					// The salesperson list is fetched only when online; a lead with an empty id
					// does nothing.
					if(!CommonFunctions.isConnectedToInternet(activity))
					{
						CommonFunctions.toastShort(activity,"No Internet Connection Available");
					}
					else
					{
						// Starts the chain: fetch salespeople, choose one, confirm, then
						// assignLead.
						new getAllSalesPersonFromAdmin(position).execute();
					}
				}
			}
		});
	
	// Delete asks for confirmation and then runs the deleteLead task; a lead with an empty id does
	// nothing.
	imgDelete.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			if(search_list!=null)
				leads = search_list.get(position);
			else
			leads = original_list.get(position);
			
			leadid=leads.get("leadId").trim();
			if(leadid.equals(""))
			{
				
			}
			else
			{
				deleteLead();
			}
		}

		// Checks connectivity, then shows a confirmation dialog that cannot be cancelled by
		// touching outside; only Yes starts the request.
		private void deleteLead() {
			try
			{
				if(!CommonFunctions.isConnectedToInternet(activity))
				{
					CommonFunctions.toastShort(activity,"No Internet Connection Available");
				}
				else
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					alertDialogBuilder.setTitle(activity.getString(R.string.app_name));
					alertDialogBuilder
						.setMessage("Are you sure you want to delete this lead?")
						.setCancelable(false)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// Here deleteLead names the AsyncTask class, not the enclosing helper
							// method of the same name.
							new deleteLead().execute();
						}
					  })
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	});
	
	// Tapping the row opens UpdateLeads for the lead, passing its id as "ListItemId"; CLEAR_TOP
	// reuses an existing instance in the back stack.
	vi.setOnClickListener(new View.OnClickListener() {		
		public void onClick(View arg0) { 				
		if(search_list!=null)
			leads = search_list.get(position);
		else
		leads = original_list.get(position);
			 String leadid=leads.get("leadId").trim();	
					if(leadid.equals("")){
						
					}else{												
						Intent in = new Intent(activity,UpdateLeads.class);
						in.putExtra("ListItemId",leadid);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(in);
					}					
				}
	                    });
	
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		return vi;
	}
	
	/**
	 * Decides which widgets show by comparing the number of loaded leads with the stored total for
	 * frompage; any failure, such as a non-numeric stored total, is printed and leaves visibility
	 * unchanged.
	 */
	private void setVisibility(){
		try
		{
		// For example, 20 leads loaded against a total of 35 shows load-more, search and the list.
		int listSize=original_list.size();
		AppPreferences appPrefs = new AppPreferences(activity);
		
		// Each page reads its own stored total; the assign and delete tasks refresh every one of
		// these except the calendar total.
		if(frompage.equals("today"))
		{
			String totaltodaysleads=appPrefs.getTotalTodaysLeads();
			toatalLeadCount=Integer.parseInt(totaltodaysleads);
		}
		else if(frompage.equals("unscheduled"))
		{
			String totalunscheduledleads=appPrefs.getTotalUnscheduledLeads();
			toatalLeadCount=Integer.parseInt(totalunscheduledleads);
		}
		else if(frompage.equals("missed"))
		{
			String totalmissedleads=appPrefs.getTotalMissedLeads();
			toatalLeadCount=Integer.parseInt(totalmissedleads);
		}
		else if(frompage.equals("pending"))
		{
			String totalpendingleads=appPrefs.getTotalPendingLeads();
			toatalLeadCount=Integer.parseInt(totalpendingleads);
		}
		else if(frompage.equals("allleads"))
		{
			String totalallleads=appPrefs.getTotalAllLeads();
			toatalLeadCount=Integer.parseInt(totalallleads);
		}
		else if(frompage.equals("closed"))
		{
			String totalclosedleads=appPrefs.getTotalClosedLeads();
			toatalLeadCount=Integer.parseInt(totalclosedleads);
		}
		else if(frompage.equals("calendarleads"))
		{
			String totalcalendarleads=appPrefs.getTotalCalendarLeads();
			toatalLeadCount=Integer.parseInt(totalcalendarleads);
		}
		else if(frompage.equalsIgnoreCase("deals"))
		{
			String totaldeals=appPrefs.getTotalDeals();
			toatalLeadCount=Integer.parseInt(totaldeals);
		}
		
		// Neither branch matches when more leads are loaded than the total, and visibility then
		// stays as it was.
		if(listSize<toatalLeadCount){
			btnloadmore.setVisibility(View.VISIBLE);
			inputsearch.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			noloead.setVisibility(View.GONE);
		}else if (listSize==0){
			activity.finish();
			Intent nextAct=new Intent(activity,AllLeads.class);
			nextAct.putExtra("frompage",frompage);
			nextAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(nextAct);
		}
		else if(toatalLeadCount==0){
			btnloadmore.setVisibility(View.GONE);			
			inputsearch.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			noloead.setVisibility(View.VISIBLE);		
		}
		else if(listSize==toatalLeadCount){
			btnloadmore.setVisibility(View.GONE);				
			lv.setVisibility(View.VISIBLE);
			noloead.setVisibility(View.GONE);
			inputsearch.setVisibility(View.VISIBLE);
		}
		
		// An active search overrides the decisions above, hiding load-more and showing the list or
		// the empty message according to the search list size.
		if(search_list!=null){
			btnloadmore.setVisibility(View.GONE);
			listSize=search_list.size();
			if(listSize>0){
				noloead.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}else if (listSize==0){
				lv.setVisibility(View.GONE);
				noloead.setVisibility(View.VISIBLE);
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
	}
	
	 /**
	  * Sets both the row marker drawable and the status text colour; an unknown colour name
	  * changes nothing.
	  */
	 private void setColor(String color){
   	  
		 try
		 {
	    	  if(color.equals("red")){
	    		  img_lead_color.setBackgroundResource(R.drawable.red);
		   		  txtLeadStatus.setTextColor(activity.getResources().getColor(R.color.lead_missed_red));
	    	  }else if(color.equals("green")){
	    		  img_lead_color.setBackgroundResource(R.drawable.gree);
		   		  txtLeadStatus.setTextColor(activity.getResources().getColor(R.color.lead_pending_green));		    		
	    	  }else if(color.equals("orange")){
	    		  img_lead_color.setBackgroundResource(R.drawable.orange);
		   		  txtLeadStatus.setTextColor(activity.getResources().getColor(R.color.lead_unscheduled_orange));		    		
	    	  }
	    	  else if(color.equals("purple")){
	    		  img_lead_color.setBackgroundResource(R.drawable.purple);
		   		  txtLeadStatus.setTextColor(activity.getResources().getColor(R.color.lead_closed_purple));		    		
	    	  }
	    	  else if(color.equals("brown")){
	    		  img_lead_color.setBackgroundResource(R.drawable.brown);
		   		  txtLeadStatus.setTextColor(activity.getResources().getColor(R.color.assign_leadstatus));		    		
	    	  }
		 }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
 /**
  * Posts the reassignment of leadid from the logged-in user to selecteduserid, and on success
  * removes the lead from this user's lists.
  */
 private class assignLead extends AsyncTask<String,String,String>{
		 
		 /**
		  * Runs on the UI thread before the request, showing a dialog that cannot be cancelled so
		  * no other action starts meanwhile.
		  */
		 protected void onPreExecute()
	     {
	         super.onPreExecute();
	         pDialog = new ProgressDialog(activity);
	         pDialog.setMessage("Please wait...");
	         pDialog.setIndeterminate(false);
	         pDialog.setCancelable(false);
	         pDialog.show();
	     }
		 
		@Override
		protected String doInBackground(String... args) {
			String res="";
			try
			{
				AppPreferences appPrefs = new AppPreferences(activity);
				String userId=appPrefs.getUserId();							
				
				// The assignstatus value is always sent as "1".
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("useridold", userId));
				params.add(new BasicNameValuePair("useridnew", selecteduserid));
				params.add(new BasicNameValuePair("leadid", leadid));
				params.add(new BasicNameValuePair("firstName", appPrefs.getFirstName()));
				params.add(new BasicNameValuePair("assignstatus", "1"));
				JSONParser jParser = new JSONParser(); 
			    JSONObject json_object = jParser.makeHttpRequest(activity.getResources().getString(R.string.connectionString)+activity.getResources().getString(R.string.assignLeadToSalesPerson), "POST", params);
			    res=json_object.getString("success");
			    
			    // On success the server returns fresh totals for seven categories, and each is
			    // stored so that setVisibility compares against them.
			    if(res.equals("1"))
			    {
			    	String todayleads=json_object.getString("today_leads");
			    	appPrefs.setTotalTodaysLeads(todayleads);
			    	
			    	String allleads=json_object.getString("all_leads");
			    	appPrefs.setTotalAllLeads(allleads);
			    	
			    	String pendingleads=json_object.getString("pending_leads");
			    	appPrefs.setTotalPendingLeads(pendingleads);
			    	
			    	String missedleads=json_object.getString("missed_leads");
			    	appPrefs.setTotalMissedLeads(missedleads);
			    	
			    	String unscheduledleads=json_object.getString("unscheduled_leads");
			    	appPrefs.setTotalUnscheduledLeads(unscheduledleads);
			    	
			    	String closedleads=json_object.getString("closed_leads");
			    	appPrefs.setTotalClosedLeads(closedleads);
			    	
			    	String deals=json_object.getString("deals");
			    	appPrefs.setTotalDeals(deals);
			    	
			    }
			    
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return res;
		}		
		
		@Override
        protected void onPostExecute(String response) {
			
			// The shared pDialog is released here. The lists are changed here on the UI thread,
			// so the ListView never sees them change before it is told.
			pDialog.dismiss();    
			pDialog=null;
			
			// Any value other than "1", including the empty string from a failed request, shows
			// the failure toast.
			if(response.equals("1"))
 			{
			    	// Only the first entry with a matching leadId is removed from each list,
			    	// because the loop stops at the first match.
			    	if(search_list!=null){
			    	for(int i=0;i<search_list.size();i++)
			    	{
			    		String llid=search_list.get(i).get("leadId");
			    		if(leadid.equals(llid))
			    		{
			    			search_list.remove(i);
			    			break;
			    		}
			    	}
			    	}
			    	for(int i=0;i<original_list.size();i++)
			    	{
			    		String llid=original_list.get(i).get("leadId");
			    		if(leadid.equals(llid))
			    		{
			    			original_list.remove(i);
			    			break;
			    		}
			    	}
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setTitle(activity.getString(R.string.app_name));
				alertDialogBuilder
					.setMessage("Lead is assign to "+salespersonname+" Successfully.")
					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				  });
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
 			}
			else
			{
				CommonFunctions.toastShort(activity, "Problem in assigning Lead");
			}
			// Runs on both success and failure, so the row count and widget visibility are
			// recomputed either way; setVisibility may restart the screen if the list is now
			// empty.
			notifyDataSetChanged();
	    	setVisibility();
			
		}
		 
	 }
	
	 /**
	  * Posts a delete for leadid on behalf of the logged-in user and mirrors assignLead: totals
	  * are stored on success, and the lead is removed from both lists afterwards.
	  */
	 private class deleteLead extends AsyncTask<String,String,String>{
		 
		 protected void onPreExecute()
	     {
	         super.onPreExecute();
	         pDialog = new ProgressDialog(activity);
	         pDialog.setMessage("Please wait...");
	         pDialog.setIndeterminate(false);
	         pDialog.setCancelable(false);
	         pDialog.show();
	     }
		 
		@Override
		protected String doInBackground(String... args) {
			String res="";
			try
			{
				AppPreferences appPrefs = new AppPreferences(activity);
				String userId=appPrefs.getUserId();							
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userId));
				params.add(new BasicNameValuePair("leadid", leadid));
				JSONParser jParser = new JSONParser(); 
			    JSONObject json_object = jParser.makeHttpRequest(activity.getResources().getString(R.string.connectionString)+activity.getResources().getString(R.string.deleteLead), "POST", params);
			    // A missing or unreadable response leaves res empty, which onPostExecute treats as
			    // failure.
			    res=json_object.getString("success");
			    
			    if(res.equals("1"))
			    {
			    	String todayleads=json_object.getString("today_leads");
			    	appPrefs.setTotalTodaysLeads(todayleads);
			    	
			    	String allleads=json_object.getString("all_leads");
			    	appPrefs.setTotalAllLeads(allleads);
			    	
			    	String pendingleads=json_object.getString("pending_leads");
			    	appPrefs.setTotalPendingLeads(pendingleads);
			    	
			    	String missedleads=json_object.getString("missed_leads");
			    	appPrefs.setTotalMissedLeads(missedleads);
			    	
			    	String unscheduledleads=json_object.getString("unscheduled_leads");
			    	appPrefs.setTotalUnscheduledLeads(unscheduledleads);
			    	
			    	String closedleads=json_object.getString("closed_leads");
			    	appPrefs.setTotalClosedLeads(closedleads);
			    	
			    	String deals=json_object.getString("deals");
			    	appPrefs.setTotalDeals(deals);
			    }
			    
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return res;
		}		
		
		@Override
        protected void onPostExecute(String response) {
			
			pDialog.dismiss();    
			pDialog=null;
			
			// Same removal rule as for assignment: the first matching leadId in the search list,
			// if any, then in the full list.
			if(response.equals("1"))
				{
			    	if(search_list!=null){
			    	for(int i=0;i<search_list.size();i++)
			    	{
			    		String llid=search_list.get(i).get("leadId");
			    		if(leadid.equals(llid))
			    		{
			    			search_list.remove(i);
			    			break;
			    		}
			    	}
			    	}
			    	
			    	for(int i=0;i<original_list.size();i++)
			    	{
			    		String llid=original_list.get(i).get("leadId");
			    		if(leadid.equals(llid))
			    		{
			    			original_list.remove(i);
			    			break;
			    		}
			    	}
					CommonFunctions.toastShort(activity, "Lead deleted successfully");
				}
				else
				{
					CommonFunctions.toastShort(activity, "Problem in deleting Lead");
				}
				// The adapter is refreshed and setVisibility rechecked after both outcomes.
				notifyDataSetChanged();
		    	setVisibility();
			
		}
		 
	 }
	
	/**
	 * Fetches the salespeople under the admin stored in AppPreferences and shows a single-choice
	 * picker that leads on to a confirmation and then assignLead.
	 */
	private class getAllSalesPersonFromAdmin extends AsyncTask<String,String,String>{
		/**
		 * Parallel arrays: the name at index i belongs to the user id at the same index, so a
		 * picker index selects both.
		 */
		CharSequence[] salespersonlist;
		CharSequence[] userid;
		private int pos=0;
		
		/**
		 * The clicked row's position is stored in pos.
		 */
		public getAllSalesPersonFromAdmin(int position)
		{
			pos=position;
		}
		
		protected void onPreExecute()
	     {
	         super.onPreExecute();
	         pDialog = new ProgressDialog(activity);
	         pDialog.setMessage("Please wait...");
	         pDialog.setIndeterminate(false);
	         pDialog.setCancelable(false);
	         pDialog.show();
	     }
		 
		@Override
		protected String doInBackground(String... args) {
			String response="";
			
			 try{
				 
			      AppPreferences appPrefs = new AppPreferences(activity);
			      String userId=appPrefs.getUserId();
			      String adminId=appPrefs.getAdminId();
			      
			      List<NameValuePair> params = new ArrayList<NameValuePair>();				
					params.add(new BasicNameValuePair("userid", userId));
					params.add(new BasicNameValuePair("adminid", adminId));
									
		    	  JSONParser jParser = new JSONParser(); 					    
				  JSONObject json = jParser.makeHttpRequest(activity.getResources().getString(R.string.connectionString)+activity.getResources().getString(R.string.getAllSalesPersonFromAdmin), "POST", params);
		    	  // success is read as an integer and returned as its string form, so only 1
		    	  // continues to the picker.
		    	  int success = json.getInt("success");
		    	  response=String.valueOf(success);
		    	  if(success==1)
		    	  {
		    		  JSONArray users = json.getJSONArray("users");   
			    	  
			    	  // Both arrays are sized from the same users array, which keeps their indexes
			    	  // aligned.
			    	  salespersonlist=new CharSequence[users.length()];
			    	  userid=new CharSequence[users.length()];
				        for(int i = 0; i < users.length(); i++){				            					           
				            	JSONObject c = users.getJSONObject(i);													            	
				            	salespersonlist[i]=c.getString("firstname");				        
				            	userid[i]=c.getString("userid");
				        }			      						
		    	  } 
		    	}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return response;	
		}
		
		@Override
        protected void onPostExecute(String response) {
			
			// This task dismisses the shared dialog but does not clear the field; assignLead
			// creates its own dialog in onPreExecute.
			pDialog.dismiss();    
			if(response.equals("1"))
 			{
				// A successful response with no users shows nothing at all, not the failure toast.
				if(salespersonlist!=null && salespersonlist.length>0)
				{
					try
					{
						
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Select Salesperson");
						builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
								}
							});
						// A checked item of -1 means no name is preselected.
						builder.setSingleChoiceItems(salespersonlist,-1,
							new DialogInterface.OnClickListener() {
								// Choosing a name closes the picker at once; connectivity is
								// checked again before the confirmation is shown.
								public void onClick(DialogInterface dialog,final int which){
									dialog.dismiss();
									if(!CommonFunctions.isConnectedToInternet(activity))
										{
											CommonFunctions.toastShort(activity,"No Internet Connection Available");
										}
									else
										{
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
											alertDialogBuilder.setTitle(activity.getString(R.string.app_name));
											alertDialogBuilder
												.setMessage("Are you sure to assign this lead to "+salespersonlist[which]+ " ?")
												.setCancelable(false)
												.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													dialog.dismiss();
													// The chosen id and name are stored in fields before
													// the task starts, since assignLead reads
													// selecteduserid and salespersonname from them.
													selecteduserid=userid[which].toString();
													salespersonname=salespersonlist[which].toString();
													new assignLead().execute();													
												}
											  })
											.setNegativeButton("No",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.show();
										}
									}    
								});
						AlertDialog alert=builder.create();
						alert.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				CommonFunctions.toastShort(activity, "No Salesperson Found.Please login to our website as an admin to add sales person.");
			}
			// Refreshes the list after both outcomes, even though this task changes no list data.
			notifyDataSetChanged();
		}
	}
}
