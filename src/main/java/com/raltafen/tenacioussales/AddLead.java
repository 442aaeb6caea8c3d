package com.raltafen.tenacioussales;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds a lead: the UpdateLeads form started without a ListItemId, saved through add_leads with
 * the user, the admin and the lead's coordinates.
 */
public class AddLead extends UpdateLeads {

	/** Coordinates of the lead's address, filled by TakeMeThere's geocoder or by a loaded lead. */
	public static String dest_lat = "", dest_lng = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Button) findViewById(R.id.btn_header_title)).setText("Add Lead");
		// The lead has no id before it is saved, so the comment field is sent as its first comment.
		findViewById(R.id.btn_add_comment).setVisibility(View.GONE);
		findViewById(R.id.btn_comment_history).setVisibility(View.GONE);
	}

	@Override
	protected int saveEndpoint(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("userId", appPrefs.getUserId()));
		params.add(new BasicNameValuePair("adminId", appPrefs.getAdminId()));
		params.add(new BasicNameValuePair("latitude", dest_lat));
		params.add(new BasicNameValuePair("longitude", dest_lng));
		return R.string.add_leads;
	}
}
