/*
 * Shows a route in a WebView from the device's current position to a destination held in the
 * static AddLead.dest_lat and dest_lng strings. If both are already non-empty, onCreate reads the
 * position and loads the route at once. Otherwise it joins the address extras into one
 * comma-separated string, reads the position, and runs getDestinationLatLng, which geocodes that
 * address, writes the coordinates into the same AddLead fields, and then loads the route or
 * finishes with a toast. displayRoute relies on start_lat and start_lng having been set first.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TakeMeThere extends Activity {
	private WebView mapView;
	private GPSTracker gps;
	private double start_lat, start_lng;
	private String streetname;
	private String city;
	private String state;
	private String country; 
	private String postalcode;
	/**
	 * Starts empty so the joining steps in onCreate can test its length to decide whether a comma
	 * goes in front of the next part.
	 */
	private String address = "";
	private ProgressDialog pDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_me_there);
		try {
			mapView = (WebView) findViewById(R.id.webView1);
			// Trim means a coordinate of only spaces counts as missing and sends control to the
			// geocoding branch.
			if(AddLead.dest_lat.toString().trim().length()>0 && AddLead.dest_lng.toString().trim().length()>0){
				getGPS();
				displayRoute();
			}else{
				Intent intent = getIntent();
				Bundle data1 = intent.getExtras();
				streetname = data1.getString("streetname");
				city = data1.getString("city");
				state = data1.getString("state");
				country = data1.getString("country");
				postalcode = data1.getString("pincode");
				// A part is added only if it is non-empty, and a comma only if something came
				// before it: street "", city "A", state "B", country "", pincode "9" gives
				// "A,B,9". A missing extra returns null, its length call throws, and the outer
				// catch ends onCreate with no route.
				if (streetname.length() > 0)
					address += streetname;
				if (city.length() > 0)
					if (address.length() > 0)
						address += "," + city;
					else
						address += city;
				if (state.length() > 0)
					if (address.length() > 0)
						address += "," + state;
					else
						address += state;
				if (country.length() > 0)
					if (address.length() > 0)
						address += "," + country;
					else
						address += country;
				if (postalcode.length() > 0)
					if (address.length() > 0)
						address += "," + postalcode;
					else
						address += postalcode;
				GPS();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only records the current position; if none is available it shows the settings alert, and
	 * start_lat and start_lng keep their earlier values, 0.0 on a fresh activity, for the route
	 * that displayRoute builds next.
	 */
	private void getGPS() {
		try {
			gps = new GPSTracker(this);
			if (gps.canGetLocation()) {
				start_lat = gps.getLatitude();
				start_lng = gps.getLongitude();
			} else {
				// Can't get user's current location
				gps.showSettingsAlert();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike getGPS, starts geocoding only after a position is read and a connection exists;
	 * otherwise no route is loaded.
	 */
	private void GPS() {
		try {
			gps = new GPSTracker(this);
			if (gps.canGetLocation()) {
				start_lat = gps.getLatitude();
				start_lng = gps.getLongitude();

				// Geocode the entered address before showing the route
				if (CommonFunctions.isConnectedToInternet(getApplicationContext())) {
					new getDestinationLatLng().execute();
				} else {
					CommonFunctions.toastShort(getApplicationContext(), "No Internet Connection Available");
				}
			} else {
				// Can't get user's current location
				gps.showSettingsAlert();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the route URL from the start coordinates and the AddLead destination strings and
	 * loads it in the WebView, which gets JavaScript and zoom controls.
	 */
	private void displayRoute() {
		try {
			WebViewClient yourWebClient = new WebViewClient() {
				@Override
				// Override page so it's load on my view only
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps each followed link inside this
					// WebView instead of passing it to another app.
					view.loadUrl(url);
					return true;
				}
			};
			mapView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
				}
			});
			mapView.setVisibility(View.VISIBLE);
			mapView.getSettings().setJavaScriptEnabled(true);
			mapView.getSettings().setSupportZoom(true);
			mapView.getSettings().setBuiltInZoomControls(true);
			mapView.setWebViewClient(yourWebClient);
			// Passing true clears disk-cached files as well as memory, so the route page is
			// fetched fresh.
			mapView.clearCache(true);
			// Example: start 12.5, 77.25 and destination "13.0", "77.6" append
			// "?saddr=12.5,77.25&daddr=13.0,77.6" to the base URL string resource.
			final String myURL = getString(R.string.maps_route_url) + "?saddr=" + Double.toString(start_lat) + ","
					+ Double.toString(start_lng) + "&daddr=" + AddLead.dest_lat + "," + AddLead.dest_lng;
			mapView.loadUrl(myURL);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isRecordFound is set on the background thread and read in onPostExecute on the UI thread
	 * once the request has finished.
	 */
	class getDestinationLatLng extends AsyncTask<String, String, String> {
		boolean isRecordFound;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the user cannot dismiss it while the request runs; onPostExecute
			// always dismisses it.
			pDialog = new ProgressDialog(TakeMeThere.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... param) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				JSONParser jParser = new JSONParser();

				// getting JSON from URL
				String URL = getString(R.string.geocoder_url);
				// Sends the comma-joined address as the lookup text together with a fixed
				// sensor=false parameter.
				params.add(new BasicNameValuePair("sensor", "false"));
				params.add(new BasicNameValuePair("address", address));

				JSONObject json = jParser.makeHttpRequest(URL, "GET", params);

				// Expects a "results" array and uses only its first entry's geometry.location lat
				// and lng. An empty array, a missing key or a failed request all leave
				// isRecordFound false.
				JSONArray posts = json.getJSONArray("results");

				if (posts.length() > 0) {
					isRecordFound = true;
					JSONObject geometry1 = posts.getJSONObject(0).getJSONObject("geometry");
					JSONObject location = geometry1.getJSONObject("location");
					// Written as strings into the static fields, so displayRoute reads them next
					// and a later TakeMeThere start takes the direct branch in onCreate.
					AddLead.dest_lat = location.getString("lat");
					AddLead.dest_lng = location.getString("lng");
				} else {
					isRecordFound = false;
				}
			} catch (Exception e) {
				isRecordFound = false;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (isRecordFound) {

				displayRoute();

			} else {
				// With no coordinates found there is nothing to route to, so the screen closes
				// after the toast.
				CommonFunctions.toastShort(getApplicationContext(), "PLease Enter valid Address");
				finish();
			}

		}
	}
}
