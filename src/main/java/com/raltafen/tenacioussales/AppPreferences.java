/*
 * Keeps the signed-in user's profile, subscription state, lead counters, dates and alarm
 * bookkeeping in one private SharedPreferences file, with a getter and a setter for each value.
 * Getters return a fixed default when a key is absent: "" for most strings, "0" for the lead
 * counts, "10" for the snooze time and false for the booleans. Every setter writes through the
 * editor made in the constructor and commits at once, so the value is on disk before the call
 * returns. Passing null to a string setter removes the key, after which the getter yields its
 * default again.
 */
package com.raltafen.tenacioussales;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	
	/**
	 * Every instance opens the file by this one name. Android hands back the same preferences
	 * object for a given name, so a value committed through one instance is visible through the
	 * others.
	 */
	private static final String APP_SHARED_PREFS =  "com.raltafen.tenacioussales";
	private SharedPreferences appSharedPrefs;
	/**
	 * Each setter puts one key and commits it straight away, so no change waits in this editor
	 * between calls.
	 */
	private SharedPreferences.Editor prefsEditor;

	  /**
	   * The context is only used to open the file and is not kept.
	   */
	  public AppPreferences(Context context){
	    this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
	    this.prefsEditor = appSharedPrefs.edit();
	  }

	  /**
	   * The key strings in these methods are the names stored on disk. Renaming one leaves values
	   * saved under the old name unreachable.
	   */
	  public String getPersonName(){
	    return appSharedPrefs.getString("PersonName", "");
	  }
	  
	  public void setPersonName(String PersonName){
	    prefsEditor.putString("PersonName", PersonName);
	    prefsEditor.commit();
	  }
	  
	  public String getPersonEmail(){
		    return appSharedPrefs.getString("PersonEmail", "");
		  }
		  
	  public void setPersonEmail(String PersonEmail){
		    prefsEditor.putString("PersonEmail", PersonEmail);
		    prefsEditor.commit();
		 }
	  
	  public String getProfilePic(){
		    return appSharedPrefs.getString("profilepic", "");
		  }
		  
	  public void setProfilePic(String ProfilePic){
		    prefsEditor.putString("profilepic", ProfilePic);
		    prefsEditor.commit();
		 }
	  
	  public boolean isSubscribed() {
			return appSharedPrefs.getBoolean("IsSubscribed", false);
		}

	  /**
	   * There is no separate remove for this flag, so clearing it means writing false, as the
	   * sign-out path in the activities does.
	   */
	  public void setIsSubscribed(boolean issubscribe) {
			prefsEditor.putBoolean("IsSubscribed", issubscribe);
			prefsEditor.commit();  
		}
	  
	  public boolean isSubscriptionExpired() {
			return appSharedPrefs.getBoolean("IsSubscriptionExpired", false);
		}

	  /**
	   * The setter's name differs from the getter isSubscriptionExpired, but both use the key
	   * IsSubscriptionExpired.
	   */
	  public void setIsSubscribedExpired(boolean issubscriptionexpired) {
			prefsEditor.putBoolean("IsSubscriptionExpired", issubscriptionexpired);
			prefsEditor.commit();
		}
		
	    public String getExpiryDateOfSubscription(){
		    return appSharedPrefs.getString("ExpiryDateOfSubscription", "");
	    }
		  
	    public void setExpiryDateOfSubscription(String expirydate){
		    prefsEditor.putString("ExpiryDateOfSubscription", expirydate);
		    prefsEditor.commit();
	    }
		  
		  public String getFirstName(){
			    return appSharedPrefs.getString("first_name", "");
			  }
			  
		  public void setFirstName(String firstname){
			    prefsEditor.putString("first_name", firstname);
			    prefsEditor.commit();
		 }
		  
		  public String getUserId(){
			    return appSharedPrefs.getString("userId", "");
		  }
			  
		  public void setUserId(String userId){
			    prefsEditor.putString("userId", userId);
			    prefsEditor.commit();
		 }
		  
		  public String getAdminId(){
			    return appSharedPrefs.getString("adminId", "");
		  }
			  
		  public void setAdminId(String adminId){
			    prefsEditor.putString("adminId", adminId);
			    prefsEditor.commit();
		 }
		  
		  public String getDeviceToken(){
			    return appSharedPrefs.getString("devicetoken", "");
			  }
			  
		  public void setDeviceToken(String devicetoken){
			    prefsEditor.putString("devicetoken", devicetoken);
			    prefsEditor.commit();
		 }
		  
		  public String getLatestAppVersion(){
			    return appSharedPrefs.getString("latest_app_version", "");
			  }
			  
		  public void setLatestAppVersion(String appversion){
			    prefsEditor.putString("latest_app_version", appversion);
			    prefsEditor.commit();
		 }
		  
		  /**
		   * Stored as text with a default of "10", so any numeric use needs parsing.
		   */
		  public String getSnoozetime(){
			    return appSharedPrefs.getString("snoozetime", "10");
		  }
			  
		  public void setSnoozetime(String snoozetime){
			    prefsEditor.putString("snoozetime", snoozetime);
			    prefsEditor.commit();
		 }
		  
		  /**
		   * The lead counts are stored as strings defaulting to "0", so a missing count reads as
		   * "0" rather than "".
		   */
		  public String getTotalTodaysLeads() {
			    return appSharedPrefs.getString("total_today_lead", "0");
		  }

		  public void setTotalTodaysLeads(String totalsalesleads) {
			    prefsEditor.putString("total_today_lead", totalsalesleads);
			    prefsEditor.commit();
		 }
		 
		  public String getTotalAllLeads() {
			    return appSharedPrefs.getString("total_all_lead", "0");
		  }

		  public void setTotalAllLeads(String totalsalesleads) {
			    prefsEditor.putString("total_all_lead", totalsalesleads);
			    prefsEditor.commit();
		 }
		  
		  public String getTotalCalendarLeads() {
			    return appSharedPrefs.getString("total_calendar_lead", "0");
		  }

		  public void setTotalCalendarLeads(String totalsalesleads) {
			    prefsEditor.putString("total_calendar_lead", totalsalesleads);
			    prefsEditor.commit();
		 }
		  
		  public String getTotalPendingLeads() {
			    return appSharedPrefs.getString("total_pending_lead", "0");
		  }

		  public void setTotalPendingLeads(String totalsalesleads) {
			    prefsEditor.putString("total_pending_lead", totalsalesleads);
			    prefsEditor.commit();
		 }
		  
		  public String getTotalMissedLeads() {
			    return appSharedPrefs.getString("total_missed_lead", "0");
		  }

		  public void setTotalMissedLeads(String totalsalesleads) {
			    prefsEditor.putString("total_missed_lead", totalsalesleads);
			    prefsEditor.commit();
		 }
		  
		  public String getTotalDeals() {
			    return appSharedPrefs.getString("total_deals", "0");
		  }

		  public void setTotalDeals(String total_deals) {
			    prefsEditor.putString("total_deals", total_deals);
			    prefsEditor.commit();
		 }
		  
		  public String getTotalUnscheduledLeads() {
			    return appSharedPrefs.getString("total_unscheduled_lead", "0");
		  }

		  public void setTotalUnscheduledLeads(String total_lead) {
			    prefsEditor.putString("total_unscheduled_lead", total_lead);
			    prefsEditor.commit();
		 }
		  
		  /**
		   * This key has a capital C, unlike the other count keys, and lookups are case-sensitive.
		   */
		  public String getTotalClosedLeads() {
			    return appSharedPrefs.getString("total_Closed_lead", "0");
		  }

		  public void setTotalClosedLeads(String total_lead) {
			    prefsEditor.putString("total_Closed_lead", total_lead);
			    prefsEditor.commit();
		 }
		 
		  public void setDate(String date){
			    prefsEditor.putString("date", date);
			    prefsEditor.commit();
		 }
		  
		  public String getDate(){
			    return appSharedPrefs.getString("date", "");
		  }
		  
		  public void setAutoRenewedPopup(boolean showpopup){
			    prefsEditor.putBoolean("showautorenewedpopup", showpopup);
			    prefsEditor.commit();
		 }
		  
		  public boolean getAutoRenewedPopup(){
			    return appSharedPrefs.getBoolean("showautorenewedpopup", false);
		  }
		  
		  public void setCurrentDate(String currdate){
			    prefsEditor.putString("curr_date", currdate);
			    prefsEditor.commit();
		 }
		  
		  public String getCurrentDate(){
			    return appSharedPrefs.getString("curr_date", "");
		  }
		  
		  /**
		   * Reset to "" together with the alarm ids whenever the activities cancel alarms.
		   */
		  public void setAlarmTime(String remindtime){
			    prefsEditor.putString("alarm_time", remindtime);
			    prefsEditor.commit();
		 }
		  
		  public String getAlarmTime(){
			    return appSharedPrefs.getString("alarm_time", "");
		  }
		  
		  /**
		   * Holds alarm request codes as one comma-separated string, for example "12,40".
		   * cancelAlarm splits it, parses each part as an int and resets it to "" afterwards. The
		   * key name alarm_leadid differs from the method name.
		   */
		  public void setAlarmIds(String remindtimeleadid){
			    prefsEditor.putString("alarm_leadid", remindtimeleadid);
			    prefsEditor.commit();
		 }
		  
		  public String getAlarmIds(){
			    return appSharedPrefs.getString("alarm_leadid", "");
		  }
		  
		  public void setCreatedDate(String createddate){
			    prefsEditor.putString("createddate", createddate);
			    prefsEditor.commit();
		 }
		  
		  public String getCreatedDate(){
			    return appSharedPrefs.getString("createddate", "");
		  }
		  
		  
		  
		  public void setTimeZone(String timezone){
			    prefsEditor.putString("ctimezone", timezone);
			    prefsEditor.commit();
		 }
		  
		  public String getTimeZone(){
			    return appSharedPrefs.getString("ctimezone", "");
		  }
}
