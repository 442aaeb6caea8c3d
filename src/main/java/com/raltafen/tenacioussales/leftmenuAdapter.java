/*
 * Backs the app's slide-out navigation drawer with sixteen fixed labels and turns taps on them
 * into actions. getView shows one of three sections of a shared row layout, chosen by position:
 * the profile header, the lead counters or the icon rows. It also tags the row for the drawer's
 * active indicator and wires its click to performNavigation. performNavigation records the active
 * row, matches the tapped label text and opens screens, confirmation dialogs, share intents or the
 * logout flow, then closes the drawer. Account inactivation runs through an AsyncTask held in one
 * field. Facebook sharing restores a stored token, logs in when needed and posts from a worker
 * thread.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Row positions and labels must line up. The public constants index into menuItems, while clicks
 * are matched on the label strings, so adding or reordering a label means updating both.
 */
public class leftmenuAdapter extends BaseAdapter{

	/**
	 * The hosting activity. It serves as the Context for views, preferences and dialogs, and the
	 * timezone, logout and inactivation flows finish it.
	 */
	private Activity context;
	private LayoutInflater mInflater; 
	/**
	 * Drawer labels in display order. They are filled once in the constructor, so getCount reports
	 * sixteen.
	 */
	private ArrayList<String> menuItems=new ArrayList<String>();
	private MenuDrawer mMenuDrawer;
	/**
	 * Position of the last tapped row, or -1 before any tap. getView re-applies the drawer's
	 * active marker to the row at this position whenever that row is rebuilt.
	 */
	private int mActivePosition = -1;
	/**
	 * The logout and inactivation paths replace this with fresh instances before writing to it;
	 * the constructor's instance serves getView.
	 */
	AppPreferences appPrefs;
	JSONParser jsonParser;
	/**
	 * Non-null only while an inactivation request is running. The dialog's Yes handler starts a
	 * task only when this is null, and onPostExecute clears it.
	 */
	private inactivateAccount objInactivateAccount = null;
	private alertDialog alert= new alertDialog();
	/**
	 * Progress dialog shown by postToWall and dismissed either from its worker thread or from the
	 * UI callback.
	 */
	ProgressDialog pDialog = null;
	
	/**
	 * Builds the label list immediately, so the adapter is fully populated before the drawer first
	 * asks for getCount.
	 */
	public leftmenuAdapter(Activity context,MenuDrawer mMenuDrawer)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context); 
		appPrefs=new AppPreferences(context);
		jsonParser=new JSONParser();
		this.mMenuDrawer=mMenuDrawer;
		fillMenu();
	}
	
	/**
	 * Labels are compared verbatim in performNavigation, so spelling and case here must match
	 * those checks.
	 */
	private void fillMenu()
	{
		try
		{
			menuItems.add("UserProfile");
			menuItems.add("All Leads");
			menuItems.add("Pending Leads");
			menuItems.add("Missed Leads");
			menuItems.add("Unscheduled Leads");
			menuItems.add("Closed Leads");
			menuItems.add("Deals");
			menuItems.add("Change Timezone");
			menuItems.add("Inactivate Account");
			menuItems.add("Rate Us");
			menuItems.add("About Us");
			menuItems.add("Gift This App");
			menuItems.add("Like Us");
			menuItems.add("Business Opportunity");
			menuItems.add("More Apps");
			menuItems.add("Logout");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Returning false makes ListView ask isEnabled for each row. BaseAdapter's default still
	 * reports every row as enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}
	
	/**
	 * Every row inflates the same layout and shows one of its three sections. A recycled
	 * convertView may arrive with any section visible, which is why each branch sets all three
	 * visibilities.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v=convertView;
		if (v == null) 			
			v = mInflater.inflate(R.layout.leftcategory, parent, false);
		try
		{
			LinearLayout lila_1=(LinearLayout)v.findViewById(R.id.lila_leftmenu_1);
			LinearLayout lila_3=(LinearLayout)v.findViewById(R.id.lila_leftmenu_3);
			LinearLayout lila_4=(LinearLayout)v.findViewById(R.id.lila_leftmenu_4);
			TextView tv1=(TextView)v.findViewById(R.id.buttonLeft1);
			// All three label views get the same text; only the one in the visible section is
			// seen.
			tv1.setText(menuItems.get(position));
			TextView tv2=(TextView)v.findViewById(R.id.buttonLeft2);
			tv2.setText(menuItems.get(position));
			TextView tv2_number=(TextView) v.findViewById(R.id.imageViewLeftMenu2);
			TextView tv3=(TextView)v.findViewById(R.id.buttonLeft3);
			tv3.setText(menuItems.get(position));
			ImageView iv=(ImageView)v.findViewById(R.id.imageViewLeftMenu3);
			if(position==0)
			{
				lila_1.setVisibility(View.VISIBLE);
				lila_3.setVisibility(View.GONE);
				lila_4.setVisibility(View.GONE);
				
				//Insert Profile picture
				ImageLoader imageLoader=new ImageLoader(context);
				ImageView profile_pic=(ImageView)v.findViewById(R.id.img_profile_pic);
				TextView personName = (TextView) v.findViewById(R.id.textViewLeftmenuPersonName);
				TextView personEmail = (TextView) v.findViewById(R.id.textViewLeftmenuPersonEmail);
				// Stored picture path. It is appended to the base URL from resources before
				// loading.
				String url_profile=appPrefs.getProfilePic();
				try
				{
					// Offline, the picture is requested whatever the stored value is. Online, it
					// is requested only when the value doesn't end in "null" and is longer than
					// ten characters, so a stored "photo.jpg" (nine characters) is not loaded.
					if(!CommonFunctions.isConnectedToInternet(context))
					{
						try
						{
							url_profile=context.getString(R.string.profile_pic_url)+url_profile;
							imageLoader.DisplayImage(url_profile, profile_pic,context.getResources());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else if(!url_profile.endsWith("null") && url_profile.length()>10)
					{
						url_profile=context.getString(R.string.profile_pic_url)+url_profile;
						imageLoader.DisplayImage(url_profile, profile_pic,context.getResources());
					}
					// Name and email share the enclosing try with the online picture load, so an
					// exception there skips them. The offline load has its own catch and does not.
					String name=appPrefs.getPersonName();
					personName.setText(name);
					String email=appPrefs.getPersonEmail();
					personEmail.setText(email);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(position>=FIRST_LEADS_ITEM && position<=LAST_LEADS_ITEM)
			{
				lila_1.setVisibility(View.GONE);
				lila_3.setVisibility(View.VISIBLE);
				lila_4.setVisibility(View.GONE);
				tv2_number.setTextSize(11);
				// Show the number of leads in each category
				if(position==1)
				{
					tv2_number.setText(appPrefs.getTotalAllLeads());
				}
				else if(position==2)
				{
					tv2_number.setText(appPrefs.getTotalPendingLeads());
				}
				else if(position==3)
				{
					tv2_number.setText(appPrefs.getTotalMissedLeads());
				}
				else if(position==4)
				{
					tv2_number.setText(appPrefs.getTotalUnscheduledLeads());
				}
				else if(position==5)
				{
					tv2_number.setText(appPrefs.getTotalClosedLeads());
				}
				else if(position==6)
				{
					tv2_number.setText(appPrefs.getTotalDeals());
				}				
			}		
			else if(position>=TIME_ZONE && position<=LOGOUT)
			{
				lila_1.setVisibility(View.GONE);
				lila_3.setVisibility(View.GONE);
				lila_4.setVisibility(View.VISIBLE);
				if(position==TIME_ZONE)
				{
					iv.setImageResource(R.drawable.leftmenu_timezone);
				}
				else if(position==INACTIVATE)
				{
					iv.setImageResource(R.drawable.leftmenu_inactive_user);
				}
				else if(position==RATE_US)
				{
					iv.setImageResource(R.drawable.leftmenu_rateus);
				}
				else if(position==ABOUT_US)
				{
					iv.setImageResource(R.drawable.leftmenu_aboutus);
				}
				else if(position==GIFT)
				{
					iv.setImageResource(R.drawable.leftmenu_gift);
				}
				else if(position==LIKE_US)
				{
					iv.setImageResource(R.drawable.leftmenu_likeus);
				}
				else if(position==BUSINESS_OPP)
				{
					iv.setImageResource(R.drawable.leftmenu_business);
				}
				else if(position==MORE_APPS)
				{
					iv.setImageResource(R.drawable.leftmenu_moreapps);
				}
				else if(position==LOGOUT)
				{
					iv.setImageResource(R.drawable.leftmenu_logout);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The tag lets the drawer library find this row for its active indicator. It is set after
		// the try, so a row whose binding failed stays tappable and tracked.
		v.setTag(R.id.mdActiveViewPosition, position);
		// Marks the rebuilt row as active again, so the indicator follows the last tapped row when
		// views are recycled.
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(v, position);
		}
		// A new listener is set on every bind. The captured position decides the action, not the
		// view's tag.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performNavigation(v, position);
			}
		});
		return v;
		
	}
	public static final int FIRST_LEADS_ITEM=1;
	public static final int LAST_LEADS_ITEM=6;
	public static final int TIME_ZONE=7;
	public static final int INACTIVATE=8;
	public static final int RATE_US=9;
	public static final int ABOUT_US=10;
	public static final int GIFT=11;
	public static final int LIKE_US=12;
	public static final int BUSINESS_OPP=13;
	public static final int MORE_APPS=14;
	public static final int LOGOUT=15;
	
	/**
	 * Dispatches on the label text at the position, not on the index constants. Each branch
	 * catches its own exceptions, and the drawer is closed afterwards. In the dialog branches the
	 * work continues after the drawer has closed.
	 */
	protected void performNavigation(View view, int position)
	{
		mActivePosition = position;
		mMenuDrawer.setActiveView(view, position);
		try
		{
		if(menuItems.get(position).equals("UserProfile"))
		{
			try
			{
				// The activity is stored globally before launching, and the same is done for
				// several other screens below.
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,UserProfile.class);
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("All Leads"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,AllLeads.class);
				// AllLeads serves all six lead lists; the frompage extra selects which one, here
				// all leads.
				intent.putExtra("frompage", "allleads");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Pending Leads"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,AllLeads.class);				
				intent.putExtra("frompage", "pending");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Missed Leads"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,AllLeads.class);				
				intent.putExtra("frompage", "missed");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Unscheduled Leads"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,AllLeads.class);
				intent.putExtra("frompage", "unscheduled");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Closed Leads"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,AllLeads.class);
				intent.putExtra("frompage", "closed");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Deals"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent=new Intent(context,AllLeads.class);
				intent.putExtra("frompage", "deals");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Change Timezone"))
		{
			try
			{				
				// The current activity is finished before the timezone screen starts, so it leaves
				// the back stack. The extra marks this launch as a change request.
				context.finish();
				Intent in = new Intent(context, ChangeTimeZoneActivity.class);
				in.putExtra("isChangeTimeZone", true);
				context.startActivity(in);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Inactivate Account"))
		{
			try
			{
				// Connectivity is checked here before the dialog opens, and again on Yes, because
				// it can drop while the user types.
				if(CommonFunctions.isConnectedToInternet(context))
				{					 
					 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); 
					 alertDialogBuilder.setTitle(context.getString(R.string.app_name));
					 // Reason field placed in the dialog. The second layout params replace the
					 // first, so the field ends up wrap-content with horizontal margins only.
					 final EditText input = new EditText(context);
					 input.setId(1);
					 input.setHint("Reason");
					 input.setMaxLines(3);
					 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					 lp.setMargins(10, 10, 10, 10);
					 input.setLayoutParams(lp);
					 lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					 lp.setMargins(10, 0, 10, 0);
					 input.setLayoutParams(lp);
					 alertDialogBuilder.setView(input);
					 alertDialogBuilder.setMessage("Request to inactivate your Account?")
					 .setCancelable(true)
					 // The real handler is set on the shown dialog's button below
					 .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog,int id) {
					 		}
					 	})
					 		.setNegativeButton("Assign", new DialogInterface.OnClickListener() {
						 	// Assign closes the dialog and opens the all-leads list with
						 	// CLEAR_TOP. That brings an existing AllLeads instance forward and
						 	// drops the screens above it.
						 	public void onClick(DialogInterface dialog,int id) {
						 		dialog.cancel();
						 		Intent nextAct=new Intent(context, AllLeads.class);
                                nextAct.putExtra("frompage", "allleads");
                                nextAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                                  
                                context.startActivity(nextAct);
                                
						 	}
					 	})
					 		.setNeutralButton("Cancel",new DialogInterface.OnClickListener() 
					 		{
								@Override
									public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							});
					// The dialog must be shown before getButton is called, since the buttons don't
					// exist until then.
					final AlertDialog alertDialog =alertDialogBuilder.create();
					alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					alertDialog.show();
					// Setting the listener on the button itself stops the dialog from closing on
					// its own, so validation errors stay visible. The reason is trimmed first. An
					// empty reason gets one error and one of one to ten characters gets another,
					// so "not needed" (ten characters) is refused while "not needed!" (eleven)
					// passes.
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
				        {
			                    @Override
			                    public void onClick(View v)
			                    {
			                    	String text=input.getText().toString().trim();
			                    	if(text.length()==0)
			                    	{
			                    		input.setError("Enter Reason");
			                    	}
			                    	else if(text.length()<=10)
			                    	{
			                    		input.setError("Too Short Reason");
			                    	}
			                    	else
			                    	{
			                    		if(!CommonFunctions.isConnectedToInternet(context))
			                    		{
			                    			CommonFunctions.toastShort(context, "No Internet Connection Available");
			                    		}
			                    		else
			                    		{
			                    			    // The null check drops repeat taps while a request
			                    			    // runs. The dialog is dismissed only when a task
			                    			    // actually starts.
			                    			    if(objInactivateAccount == null)
												{
			                    			    	alertDialog.dismiss();
			                    			    	objInactivateAccount =  new inactivateAccount(text);
													objInactivateAccount.execute();
												}
			                    		}
			                    	}			                     
			                    }
			                });
				}
				else
				{					
					CommonFunctions.toastShort(context, context.getString(R.string.nointernet));
				}
			}
			catch (Exception e)
			{
				
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Rate Us"))
		{
			try
			{
				// Opens the store listing held in a string resource. If nothing handles it, the
				// exception is only printed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.market_tenacioussales)));
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else		
		if(menuItems.get(position).equals("About Us"))
		{
			try
			{
				// CLEAR_TOP returns to an existing AboutUs instance in the task instead of
				// stacking another one.
				GlobalApplicationClass.dashboardContext=getContext();
				Intent i=new Intent(context,AboutUs.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Gift This App"))
		{
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle("Gift This App");
		        // Choice indexes map to the share paths in onClick: 0 Facebook, 1 email, 2
		        // Twitter, 3 SMS and 4 WhatsApp.
		        final CharSequence[] choiceList = { "Facebook", "Email", "Twitter", "Message", "WhatsApp" };
		        // -1 means no item starts checked, so any tap counts as a selection.
		        int selected = -1;
		        builder.setNegativeButton("Ok", null);
		        builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		                dialog.dismiss();
		                if(which == 0) 
		                {
		                	postToWallthroughfacebook("gift");
		                } 
		                else if(which == 1) 
		                {		                	
		                	emailShare();
		                }
		                else if(which == 2) 
		                {
		                	twitterShare("gift");
		                } 
		                else if(which == 3) 
		                {
		                	messageShare();
		                } 
		                else if(which == 4) 
		                {
		                	whatsApp("gift");
		                } 
		                
		               
		            }
		            // Opens the messaging app through ACTION_VIEW with the SMS MIME type, an empty
		            // recipient and the gift text prefilled.
		            private void messageShare() 
		            {
		            	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
 					   	sendIntent.setType("vnd.android-dir/mms-sms");
 					   	sendIntent.putExtra("address","");
 					   	sendIntent.putExtra("sms_body","Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales");
 					   	context.startActivity(sendIntent);
		            	
					}
					// Targets one mail app's compose activity by its explicit class name. If that
					// app is absent, the ActivityNotFoundException is printed and nothing opens.
					private void emailShare() 
		            {
					  try
					  {
						  Intent gmailIntent = new Intent();
						  gmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
						  gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LeadPro - The Best Sales Management Application");
						  gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales");
						  context.startActivity(gmailIntent);					
					  }
					  catch (ActivityNotFoundException ex)
					  {
						 ex.printStackTrace();
					  }
		            	
					}
		        });
		        // This local name hides the adapter's alert helper field within this branch.
		        AlertDialog alert=builder.create();
		        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		        alert.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Like Us"))
		{
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the page in whichever app handles the web URL.
				i.setData(Uri.parse("https://www.facebook.com/pages/LeadPro-Studio/000000000000000?ref=br_rs"));
				context.startActivity(i);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Business Opportunity"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent1=new Intent(context,BusinessOpp.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);
	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("More Apps"))
		{
			try
			{
				GlobalApplicationClass.dashboardContext=getContext();
				Intent intent1=new Intent(context,MoreApps.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);
	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		if(menuItems.get(position).equals("Logout"))
		{
			try
			{
				// The dialog is not cancelable, so the user must pick Yes or No.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); 
				alertDialogBuilder.setTitle(context.getString(R.string.app_name));
				alertDialogBuilder.setMessage("Are you sure you want to Logout?")
				.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					CommonFunctions.getGPS(context);
					// The id is read before the preferences are cleared below. This final copy
					// keeps it available to the worker thread after setUserId(null) has run.
					final String userId=appPrefs.getUserId();
					if(CommonFunctions.isConnectedToInternet(getContext()))
			    	{
			    		// Fire-and-forget request that marks the user inactive on the server. Its
			    		// reply is ignored and logout goes on without waiting; offline, no request
			    		// is sent.
			    		Thread t=new Thread()
			    		{
			    			public void run() 
			    			{
			    				super.run();
					    		final String checkloginstatusUrl= context.getString(R.string.connectionString)+ context.getString(R.string.checkUserStatus);
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("userId", userId));
								params.add(new BasicNameValuePair("isActive", "0"));
								jsonParser.makeHttpRequestString(checkloginstatusUrl, "POST", params);
			    			}
			    		};
			    		t.start();
			    	}
					
					// Clears the session keys and removes scheduled lead alarms, then returns to
					// the login screen.
					appPrefs=new AppPreferences(context);
					appPrefs.setUserId(null);
					appPrefs.setAdminId(null);
					appPrefs.setIsSubscribed(false);
					appPrefs.setExpiryDateOfSubscription(null);
					// cancelAlarm reads the alarm ids still stored in preferences, which this flow
					// has not cleared.
					cancelAlarm();
					context.finish();
					Intent intent=new Intent(context, LoginUser.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				}
				});
				final AlertDialog alertDialog =alertDialogBuilder.create();
				alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				alertDialog.show();				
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
		mMenuDrawer.closeMenu();
	}
	
	/**
	 * Lets the anonymous classes above reach the activity as a plain Context.
	 */
	private Context getContext()
	{
		return context;
	}
	
	 /**
	  * Sends the inactivation request off the UI thread. doInBackground returns null; the parsed
	  * reply reaches onPostExecute through the json field instead.
	  */
	 private class inactivateAccount extends AsyncTask<String, String, String>
	 {
			/**
			 * This task's own progress dialog. Inside the task it hides the adapter field of the
			 * same name.
			 */
			ProgressDialog pDialog;
			JSONObject json=null;
			String Reason=null;
			
			public inactivateAccount(String reason)
			{
				super();
				Reason=reason;
			}
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				// Runs on the UI thread before doInBackground, so the dialog is up before the
				// network call starts.
				pDialog = new ProgressDialog(context);
				pDialog.setMessage("Sending request...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();		
			}
			@Override
			protected String doInBackground(String... urls) 
			{
				try 
				{
					// Reads the current user and admin ids at send time. The reason is left out
					// only when it is exactly "-".
					appPrefs=new AppPreferences(context);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", appPrefs.getUserId()));
					params.add(new BasicNameValuePair("adminid", appPrefs.getAdminId()));
					if(!Reason.equals("-"))
					params.add(new BasicNameValuePair("reason", Reason));
					

					JSONParser jParser = new JSONParser();
					
					// The URL is the base connection string joined with the inactivation path. An
					// exception here is printed and leaves json null.
					json=jParser.makeHttpRequest(context.getResources().getString(R.string.connectionString)+context.getResources().getString(R.string.inactivate_user), "POST", params);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}			
			protected void onPostExecute(String file_url) 
			{	
				// If the request failed, json is still null and the problem dialog appears. A reply
				// without success throws into the catch below. Either way the task reference is
				// cleared so the user can try again.
				pDialog.dismiss();
				try
				{					
					if(json!=null && json.getInt("success")==1)
					{						
						// On success, the OK handler finishes this activity, clears the stored
						// session keys and opens the login screen.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setTitle(context.getString(R.string.app_name));
						alertDialogBuilder.setMessage("Your Request has been sent to Admin for approval.")
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
							context.finish();
							appPrefs=new AppPreferences(context);
							appPrefs.setUserId(null);
							appPrefs.setAdminId(null);
							appPrefs.setIsSubscribed(false);
							appPrefs.setExpiryDateOfSubscription(null);
							Intent myintent = new Intent(context, LoginUser.class);	                   
							myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(myintent);
							}
						
						});
						AlertDialog alertDialog=alertDialogBuilder.create();
						alertDialog.show();							
					}
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setTitle(context.getString(R.string.app_name));
						alertDialogBuilder.setMessage("There is a problem in sending Request. Try after some time")
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
							}
						});
						AlertDialog alertDialog=alertDialogBuilder.create();
						alertDialog.show();						
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				objInactivateAccount =  null;
			}
	 }	
			
	/**
	 * Publishing permission requested during Facebook authorization.
	 */
	private static final String[] PERMISSIONS =
	             new String[] {"publish_stream"};
	private Facebook facebook;
	/**
	 * Writes the token and its expiry to a private preferences file so later shares can skip
	 * login. Returns the result of the commit.
	 */
	public boolean saveCredentials(Facebook facebook) 
	{
		SharedPreferences.Editor editor=null;
		try
		{
			editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, facebook.getAccessToken());
			editor.putLong(EXPIRES, facebook.getAccessExpires());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return editor.commit();
	}	 

	/**
	 * Loads the stored token and expiry into the given session and reports whether the session is
	 * valid. With nothing stored, the token is null and the expiry zero, so the result is false
	 * and a login follows.
	 */
	public boolean restoreCredentials(Facebook facebook) 
	{
		try
		{
			SharedPreferences sharedPreferences =context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
			facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
			facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return facebook.isSessionValid();
	}
	 	 
	/**
	 * Preference file and keys shared by saveCredentials and restoreCredentials.
	 */
	private static final String KEY = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	
	/**
	 * FORCE_DIALOG_AUTH makes the SDK show its own login dialog instead of handing off to another
	 * app.
	 */
	public void loginAndPostToWall() 
	{
		 // The post itself happens in LoginDialogListener.onComplete.
		 facebook.authorize(context, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());                
	}
	
	/**
	 * Authorization callbacks. Only success leads to a post; each failure path just shows a toast.
	 */
	class LoginDialogListener implements Facebook.DialogListener 
	{
		@Override
		public void onComplete(Bundle values) 
		{
			// Saving first lets the next share reuse the session. messageToPost was set before
			// authorize, so the pending message is posted here.
			saveCredentials(facebook);
			if (messageToPost != null) 
			{
				postToWall(messageToPost);
			}
		}
		public void onFacebookError(FacebookError error) 
		{
			CommonFunctions.toastShort(context,"Authentication with Facebook failed!");
		}
		public void onError(DialogError error) 
		{
			CommonFunctions.toastShort(context,"Authentication with Facebook failed!");
		}
		public void onCancel() 
		{
			CommonFunctions.toastShort(context,"Authentication with Facebook cancelled!");
		}
	}

	/**
	 * Shows a blocking progress dialog, then runs the Graph requests on a worker thread because
	 * they are network calls. The outcome is reported back on the UI thread.
	 */
	public void postToWall(final String msg) 
	{    
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(" Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
		try
		{
			Thread t = new Thread() 
			{
			    public void run() 
			    {
			    	 try
						{
						    	Bundle parameters = new Bundle();
				                parameters.putString("description", msg);
				                parameters.putString("caption","via LeadPro Studio");
				                parameters.putString("name", "LeadPro - The Best Sales Management Application");
				                parameters.putString("link", "http://leadpro.example");
				                parameters.putString("picture", context.getString(R.string.connection_fb_image_url));
				                					                
				                // Profile request made ahead of the feed post; its result is not
				                // used.
				                facebook.request("me");
				                final String res = facebook.request("me/feed", parameters, "POST");
							
				                context.runOnUiThread(new Runnable() {
								    
								    public void run() 
								    {
								    	if(pDialog!=null)
								    	{
								    		pDialog.dismiss();
								    	}
								    	// A null, empty or "false" reply counts as a failure;
								    	// anything else counts as posted.
								    	if(res != null && !res.equals("") && !res.equals("false")) 
								    	{
								    		CommonFunctions.toastShort(context,"Message posted to your facebook wall!");
								    	}
								    	else 
								    	{
								    		CommonFunctions.toastShort(context,"There is a problem in posting message");
								    	}	   
								    }
								 });
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							if(pDialog!=null)
					    	{
					    		pDialog.dismiss();
					    	}
						}	   
				   }			           
				};
				t.start();	            
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(pDialog!=null)
	    	{
	    		pDialog.dismiss();
	    	}
		}
	}
	/**
	 * Message chosen by postToWallthroughfacebook. It is kept in a field so the login callback can
	 * post it after authorization.
	 */
	private String messageToPost;
	/**
	 * Shares plain text with the app whose package name starts with the listed prefix. If the
	 * launch throws ActivityNotFoundException, an alert says the app isn't installed.
	 */
	private void whatsApp(String type) {
		try
		{
			String WHATS_APP_PACK = "com.whatsapp";
			final String[] whatsapps = { WHATS_APP_PACK };
			Intent whatsappIntent = new Intent();
            // The gift type selects the gift text; any other type selects the recommendation text.
            if(type=="gift")
               whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales");
            else
           	   whatsappIntent.putExtra(Intent.EXTRA_TEXT, "I am using LeadPro.It is the best Lead Management System for Individual Sales people and small business. http://leadpro.example");
            whatsappIntent.setType("text/plain");
            PackageManager packManager = context.getPackageManager();
            List<ResolveInfo> list = packManager.queryIntentActivities(whatsappIntent, PackageManager.MATCH_DEFAULT_ONLY);	
    		
    		    // Each match overwrites the package set before it, so the last matching activity
    		    // wins.
    		    for(int i=0;i<whatsapps.length;i++)
    		    {
    		        for(ResolveInfo resolveInfo: list)
    		        {
    		            String p = resolveInfo.activityInfo.packageName;
    		            if (p != null && p.startsWith(whatsapps[i])) 
    		            {
    		            	whatsappIntent.setPackage(p);
    		            }
    		        }
    		        
    		    }	    
    		 try
    		 {
    			 context.startActivity(whatsappIntent);
    		 }
    		 catch(ActivityNotFoundException ex)
    		 {
    			 ex.printStackTrace();
    			 alert.showAlertDialog(context,"","WhatsApp app not installed ", false);
    		 }
    		
    		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same text choice and package matching as whatsApp, but over five client prefixes.
	 */
	private void twitterShare(String type) 
	{
		try
		{
			String TWITTER_PACK = "com.twitter.android";
			String LEVEL_UP_PACK="com.levelup.touiteur";
			String TWIDROID_PACT="com.twidroid";
			String HANDMARK_PACK="com.handmark.tweetcaster";
			String DECK_PACK="com.thedeck.android";
			final String[] twitters={TWITTER_PACK,LEVEL_UP_PACK,TWIDROID_PACT,HANDMARK_PACK,DECK_PACK};
			Intent tweetIntent = new Intent();
		    if(type=="gift")
		       tweetIntent.putExtra(Intent.EXTRA_TEXT, "Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales");
		    else
		   	   tweetIntent.putExtra(Intent.EXTRA_TEXT, "I am using LeadPro.It is the best Lead Management System for Individual Sales people and small business. http://leadpro.example");
		    tweetIntent.setType("text/plain");
		    PackageManager packManager = context.getPackageManager();
		    List<ResolveInfo> list = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		    // Prefixes are scanned in order and each match overwrites the package, so the last
		    // listed prefix with an installed app is used. For example, with clients for the first
		    // and fourth prefixes installed, the fourth one opens.
		    for(int i=0;i<twitters.length;i++)
		    {
		        for(ResolveInfo resolveInfo: list)
		        {
		            String p = resolveInfo.activityInfo.packageName;
		            if (p != null && p.startsWith(twitters[i])) 
		            {
		            	tweetIntent.setPackage(p);
		            }
		        }
		        
		    }
		   try
		   {
			   context.startActivity(tweetIntent);
		   }
		   catch(ActivityNotFoundException ex)
		   {
			   ex.printStackTrace();
			   alert.showAlertDialog(context,"","Please install twitter app for tweet", false);
		   }
		    
		    
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds a fresh session on each call and restores any saved token. It then stores the message
	 * and posts directly if the session is valid, or logs in first.
	 */
	private void postToWallthroughfacebook(String type)
	{
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		restoreCredentials(facebook);
		if(type=="gift")
		   messageToPost="Hello , Your friend has sent you a gift.Please click the below link to have a look. https://play.google.com/store/apps/details?id=com.raltafen.tenacioussales";
		else
	       messageToPost="I am using LeadPro. It is the best Lead Management System for Individual Sales people and small business. http://leadpro.example";
		
		if (!facebook.isSessionValid()) 
		{
			loginAndPostToWall();            
        } 
		else
        {
			postToWall(messageToPost);
        }
		
	}

	
	/**
	 * Cancels every alarm whose request code appears in the stored comma-separated ids, then
	 * clears the stored ids and alarm time.
	 */
	private void cancelAlarm() {
		try
		{
			Intent intent1 = new Intent(context, MyBroadcastReceiver.class);
			String lead_id=appPrefs.getAlarmIds();
			
			String[] lead_id_list=null;
			
			// An empty value skips the loop but still reaches the clearing of the stored values.
			if(lead_id.toString().trim().length()>0)
			{
				int total=1;
				// For example, "12,34" yields request codes 12 and 34, and "12" alone yields one.
				// Split parts are not trimmed, so with "12, 34" parseInt throws, the outer catch
				// ends the method and the stored ids are kept.
				if(lead_id.contains(","))
				{
					lead_id_list=lead_id.split(",");
					total=lead_id_list.length;
				}
				else
				{
					lead_id_list=new String[]{lead_id.trim()};
				}
				
				for(int j=0;j<total;j++)
				{
					// FLAG_NO_CREATE only looks up an existing broadcast PendingIntent with this
					// request code and an equal intent. It returns null instead of creating one,
					// so ids without a live alarm are skipped.
					boolean isRefreshTimerActive = (PendingIntent.getBroadcast(context, Integer.parseInt(lead_id_list[j]), intent1, PendingIntent.FLAG_NO_CREATE) != null);
					if(isRefreshTimerActive)
					{
						try
						{
							Intent intent = new Intent(context, MyBroadcastReceiver.class);
							// The same request code and receiver intent give back the same
							// PendingIntent, which is what AlarmManager matches when cancelling.
							PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(lead_id_list[j]), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);	
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
							sender.cancel();
							alarmManager.cancel(sender);
						}
						catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}
			}
			appPrefs.setAlarmIds("");
			appPrefs.setAlarmTime("");
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
