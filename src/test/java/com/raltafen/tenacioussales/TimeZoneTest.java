/*
 * Drives ChangeTimeZoneActivity against the in-process backend whose records live in Store. Each
 * test clears the shared statics and the Store records, writes the user id into AppPreferences,
 * builds the screen and settles its AsyncTasks before reading views. It then types into the static
 * AC_Timezone box, clicks a row or Continue, and checks the zone saved in Store, the latest toast
 * or the next started screen. Tests opened without the drawer extra follow the sign-up and login
 * routes, where the next screen depends on the account's trial state.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The time zone job: the zone list, filtering, picking a row, saving, and the route that follows. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneTest
{
	/**
	 * Store id of the account the screen was opened for, read back after Continue to check which
	 * zone was saved.
	 */
	private int userId;
	private ChangeTimeZoneActivity screen;
	private ListView list;

	@Before
	public void setUp()
	{
		// Both resets run before every test, so statics, queued tasks and account changes from an
		// earlier test cannot leak into this one.
		TestSupport.setUp();
		Store.reset();
	}

	private void open(String email, boolean fromDrawer)
	{
		userId = Store.userId(email);
		// Written before the build because setup() runs the screen's onCreate, which starts the
		// zone-list request.
		new AppPreferences(RuntimeEnvironment.getApplication()).setUserId("" + userId);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChangeTimeZoneActivity.class);
		// Without this extra the screen is opened as the sign-up and login routes open it, as the
		// last two tests do.
		if (fromDrawer)
			i.putExtra("isChangeTimeZone", true);
		screen = Robolectric.buildActivity(ChangeTimeZoneActivity.class, i).setup().get();
		// Runs the queued zone-list task and what it posts, so the list and the user's current
		// zone are filled before lv_timezone is read.
		TestSupport.settle();
		list = (ListView) screen.findViewById(R.id.lv_timezone);
	}

	/** Types into the box and waits for the filter, which runs on its own thread. */
	private void type(String text) throws InterruptedException
	{
		ChangeTimeZoneActivity.AC_Timezone.setText(text);
		// The filter publishes its rows from another thread, so this polls up to 50 times at 20
		// ms, about one second, until row 0 starts with the typed text, ignoring case, idling the
		// main looper each time so the published rows reach the adapter.
		for (int i = 0; i < 50 && !name(list.getAdapter(), 0).toLowerCase().startsWith(text.toLowerCase()); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String name(ListAdapter a, int row)
	{
		return ((ChangeTimeZoneObj) a.getItem(row)).getTz_name();
	}

	private void pressContinue()
	{
		screen.findViewById(R.id.btnContinue1).performClick();
		// Settling lets the update request and the screen started after it run before the test
		// asserts.
		TestSupport.settle();
	}

	@Test
	public void drawerListsFiltersPicksAndSavesZone() throws Exception
	{
		open("sam.carter@example.com", true);
		assertEquals("Asia/Kolkata", ((TextView) screen.findViewById(R.id.tv_timezone_usertimezone)).getText().toString());
		// More than 100 rows because the server lists every JDK region/city zone.
		assertTrue(list.getAdapter().getCount() > 100);

		type("Europe/L");
		ListAdapter a = list.getAdapter();
		// The prefix narrows the list to a handful, 2 to 9 rows, and each of them must keep that
		// prefix.
		assertTrue(a.getCount() > 1 && a.getCount() < 10);
		for (int row = 0; row < a.getCount(); row++)
			assertTrue(name(a, row).startsWith("Europe/L"));
		int london = 0;
		while (!name(a, london).equals("Europe/London"))
			london++;
		// The click goes to the row's TV_timezone view; the next assertion shows that this copies
		// the zone name into the box.
		a.getView(london, null, list).findViewById(R.id.TV_timezone).performClick();
		assertEquals("Europe/London", ChangeTimeZoneActivity.AC_Timezone.getText().toString());

		pressContinue();
		assertEquals("Europe/London", Store.account(userId).get("timeZone"));
		// A save started from the drawer is expected to lead to the Dashboard.
		assertEquals(".Dashboard", TestSupport.nextStarted().getComponent().getShortClassName());
	}

	@Test
	public void unlistedZoneIsRefused() throws Exception
	{
		open("sam.carter@example.com", true);
		type("Mars/Olympus");
		pressContinue();
		assertEquals("Select Proper Timezone", ShadowToast.getTextOfLatestToast());
		// The account keeps its earlier zone, so nothing was saved for the unlisted name.
		assertEquals("Asia/Kolkata", Store.account(userId).get("timeZone"));
	}

	@Test
	public void continueBeforeTheListLoadedAsksForAProperZone()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network while the screen opens, no zone list is loaded; the connection is
		// restored before Continue, so the refusal comes from the empty list and not from being
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		open("sam.carter@example.com", true);
		shadowOf(cm).setActiveNetworkInfo(online);
		ChangeTimeZoneActivity.AC_Timezone.setText("Europe/London");
		pressContinue();
		assertEquals("Select Proper Timezone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingWhileTheListLoadsTakesItsProgressDialog()
	{
		new AppPreferences(RuntimeEnvironment.getApplication()).setUserId("" + Store.userId("sam.carter@example.com"));
		// No settle here: the list task stays queued, so its progress dialog is still showing when
		// the activity is destroyed.
		ActivityController<ChangeTimeZoneActivity> c = Robolectric.buildActivity(ChangeTimeZoneActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		c.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// Running the queued task after destroy checks that its late result does not crash against
		// the closed screen.
		TestSupport.settle();
	}

	@Test
	public void googleSignUpSavesZoneAndGoesToDashboard() throws Exception
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("maya.rao@example.com", "com.google"));
		// With a Google account on the device the sign-in button completes; the unknown e-mail is
		// signed up by the server and, as asserted, sent to the time zone screen.
		Robolectric.buildActivity(LoginUser.class).setup().get().findViewById(R.id.btn_login_gmaillogin).performClick();
		TestSupport.settle();
		assertEquals(".ChangeTimeZoneActivity", TestSupport.nextStarted().getComponent().getShortClassName());
		open("maya.rao@example.com", false);
		// Lower case works because the typed filter ignores case and the server stores the zone in
		// its listed spelling.
		type("europe/berlin");
		pressContinue();
		assertEquals(".Dashboard", TestSupport.nextStarted().getComponent().getShortClassName());
	}

	@Test
	public void trialOverAfterZoneChangeFromLoginGoesToSubscription() throws Exception
	{
		Store.setTimeZone(Store.userId("lena.fischer@example.com"), "");
		// An empty zone and a day count of 45, past the 30-day trial, should make Continue lead to
		// Subscription with istrialover set.
		LoginUser.daycount = "45";
		open("lena.fischer@example.com", false);
		type("europe/berlin");
		pressContinue();
		assertEquals("Europe/Berlin", Store.account(userId).get("timeZone"));
		Intent next = TestSupport.nextStarted();
		assertEquals(".Subscription", next.getComponent().getShortClassName());
		assertTrue(next.getBooleanExtra("istrialover", false));
	}
}
