/*
 * Drives the lead map and route screens under Robolectric against the seeded Store. Each test
 * resets the Store, logs in a seeded user through AppPreferences and zeroes CommonFunctions'
 * static start coordinates so no device position carries over from an earlier test. Map tests set
 * the filter's date buttons, press Go, then follow the intent TestSupport.nextStarted returns.
 * Markers are found by walking the map fragment's views for TextViews. Route tests open
 * TakeMeThere with address extras and compare the URL its WebView last loaded.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Leads on the map (filter, markers) and the route to a lead (device position, geocoder, route page). */
@RunWith(RobolectricTestRunner.class)
public class LeadsOnMapTest
{
	/**
	 * The saddr values are the coordinates placeDevice gives the GPS provider; each route test
	 * appends its expected destination after daddr=.
	 */
	private static final String DEVICE = "saddr=12.9716,77.5946&daddr=";
	private Context app;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		app = RuntimeEnvironment.getApplication();
		AppPreferences prefs = new AppPreferences(app);
		// The id is stored as text, so the int from Store.userId is turned into a String.
		prefs.setUserId("" + Store.userId("sam.carter@example.com"));
		prefs.setAdminId("1");
		// Both fields are static, so without this reset the marker test's start_lat check could
		// pass on a value left by another test.
		CommonFunctions.start_lat = CommonFunctions.start_lng = 0;
	}

	/** The device knows its position (Bangalore) from GPS. */
	private void placeDevice()
	{
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.9716);
		here.setLongitude(77.5946);
		// The provider must be both enabled and given a last-known fix; tests that skip
		// placeDevice run with no location at all.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private Activity filter()
	{
		Activity f = Robolectric.buildActivity(LeadsOnMapFilter.class).setup().get();
		TestSupport.settle();
		return f;
	}

	/**
	 * Calendar.add rolls over months and years, so an offset of 400 lands more than a year ahead
	 * and a negative offset goes back.
	 */
	private static Calendar day(int offset)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static String text(int offset)
	{
		// This is the text the date buttons show, so the tests can write dates straight onto the
		// buttons before pressing Go.
		return new SimpleDateFormat("dd/MM/yyyy").format(day(offset).getTime());
	}

	/** Sets the dates shown (null keeps one), taps Go and answers the screen it starts. */
	private Intent go(Activity f, String start, String end)
	{
		// A null argument leaves the button's current text, so go(f, null, null) uses the filter's
		// default range of today to a month ahead.
		if (start != null)
			((Button) f.findViewById(R.id.btn_map_startdt)).setText(start);
		if (end != null)
			((Button) f.findViewById(R.id.btn_map_enddt)).setText(end);
		f.findViewById(R.id.btn_map_go).performClick();
		TestSupport.settle();
		// This is null when Go started nothing, which is how the tests detect that a range was
		// refused.
		return TestSupport.nextStarted();
	}

	/** The marker rows of the stand-in map's view. */
	private static void collect(View v, List<TextView> rows)
	{
		if (v instanceof TextView)
			rows.add((TextView) v);
		// The instanceof check in the loop condition makes the loop run zero times for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), rows);
	}

	private static String loaded(Activity route)
	{
		// This is null when the WebView never loaded a page, as in the failure tests.
		return shadowOf((WebView) route.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private TakeMeThere routeTo(String street, String city, String country) throws Exception
	{
		return (TakeMeThere) TestSupport.open(new Intent(app, TakeMeThere.class).putExtra("streetname", street)
				.putExtra("city", city).putExtra("state", "").putExtra("country", country).putExtra("pincode", ""));
	}

	@Test
	public void goShowsTheRangesLeadsAsMarkersAndAMarkerOpensItsLead() throws Exception
	{
		placeDevice();
		LeadsOnMap map = (LeadsOnMap) TestSupport.open(go(filter(), null, null));
		// A delta of 0 means start_lat must equal the placed latitude exactly.
		assertEquals(12.9716, CommonFunctions.start_lat, 0);
		List<TextView> rows = new ArrayList<TextView>();
		collect(map.getSupportFragmentManager().findFragmentById(R.id.leadsmap).getView(), rows);
		// today to a month ahead: the seed's leads 1, 2, 3, 4, 11, 12 and 14
		assertEquals(7, rows.size());
		// Clicks the row whose text is the address line and the contact name joined by a newline.
		for (TextView row : rows)
			if (row.getText().toString().equals("Singapore, Singapore\nChen Wei"))
				row.performClick();
		Intent lead = TestSupport.nextStarted();
		assertEquals(".UpdateLeads", lead.getComponent().getShortClassName());
		assertEquals("11", lead.getStringExtra("ListItemId"));
	}

	@Test
	public void aRangeOverAYearOrEndingBeforeItsStartIsRefused()
	{
		Activity f = filter();
		// Zero days to 400 days ahead is longer than a year; the next check swaps the order,
		// running from 5 days ahead back to today.
		assertNull(go(f, text(0), text(400)));
		assertEquals("Remind duration must not be greater than 1 year", ShadowToast.getTextOfLatestToast());
		assertNull(go(f, text(5), text(0)));
		assertEquals("Invalid Reminder End Date", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondNarrowerGoShowsOnlyItsOwnLeads()
	{
		Activity f = filter();
		go(f, null, null);
		int[] buttons = {R.id.btn_map_startdt, R.id.btn_map_enddt};
		int[] offsets = {7, 10};
		for (int i = 0; i < 2; i++)
		{
			f.findViewById(buttons[i]).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			Calendar c = day(offsets[i]);
			// DatePickerDialog months are zero-based like Calendar.MONTH, so the fields pass
			// through unchanged.
			picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.settle();
		}
		assertEquals(text(10), ((Button) f.findViewById(R.id.btn_map_enddt)).getText().toString());
		assertEquals(".LeadsOnMap", go(f, null, null).getComponent().getShortClassName());
		// LatLngList is static and the first Go filled it with seven leads; a size of 1 after the
		// 7-to-10-day Go shows the list was replaced, not added to.
		assertEquals(1, LeadsOnMapFilter.LatLngList.size());
		assertEquals("11", LeadsOnMapFilter.LatLngList.get(0).get("id"));
	}

	@Test
	public void takeMeThereRoutesFromTheDeviceToTheLeadsStoredCoordinates() throws Exception
	{
		placeDevice();
		// Lead 1 carries stored coordinates, and these become the daddr part of the route.
		Activity lead = TestSupport.open(new Intent(app, UpdateLeads.class).putExtra("ListItemId", "1"));
		lead.findViewById(R.id.take_me_there).performClick();
		TakeMeThere route = (TakeMeThere) TestSupport.open(TestSupport.nextStarted());
		assertEquals(app.getString(R.string.maps_route_url) + "?" + DEVICE + "19.0760,72.8777", loaded(route));
	}

	@Test
	public void anAddressWithoutCoordinatesIsGeocodedOnThisMachine() throws Exception
	{
		placeDevice();
		// Only address parts are passed, so the daddr numbers must come from geocoding that
		// address.
		TakeMeThere route = routeTo("Rue de Rivoli", "Paris", "France");
		assertEquals(app.getString(R.string.maps_route_url) + "?" + DEVICE + "48.8566,2.3522", loaded(route));
	}

	@Test
	public void anAddressTheGeocoderCannotPlaceClosesTheRoute() throws Exception
	{
		placeDevice();
		TakeMeThere route = routeTo("1 Harbour Lane", "Atlantis", "Nowhere");
		assertEquals("PLease Enter valid Address", ShadowToast.getTextOfLatestToast());
		assertTrue(route.isFinishing());
		assertNull(loaded(route));
	}

	@Test
	public void withoutALocationTheRouteOffersTheLocationSettings() throws Exception
	{
		// There is no placeDevice call here, so no page loads and an alert appears instead.
		TakeMeThere route = routeTo("Rue de Rivoli", "Paris", "France");
		assertNull(loaded(route));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, TestSupport.nextStarted().getAction());
	}
}
