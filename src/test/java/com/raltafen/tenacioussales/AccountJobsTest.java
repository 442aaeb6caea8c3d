/*
 * Drives the account screens end to end. Each test builds real activities with Robolectric, types
 * into their fields and clicks. It then checks the alerts, field errors, started screens and the
 * records that Store holds. Every helper that clicks calls TestSupport.settle before anything is
 * read. Work that ends on plain threads is polled with waitFor. The screens an activity starts are
 * taken one at a time from TestSupport.nextStarted, and nextScreen keeps the last one in next so a
 * test can read its extras. Store.reset runs before each test, so every test starts from the same
 * Store contents.
 */
package com.raltafen.tenacioussales;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;
import com.raltafen.tenacioussales.common.CommonFunctions;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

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

/** The account jobs: register, activate, resend link, forgot password, the three logins, push, logout and inactivation. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	/**
	 * SAM logs in with PW and reaches the dashboard in the login tests, and registering SAM again
	 * is refused as already known.
	 */
	private static final String SAM = "sam.carter@example.com", PW = "sales123";
	private final Application app = RuntimeEnvironment.getApplication();
	private AppPreferences prefs;
	/**
	 * Set by nextScreen, so a test can read the started intent's extras after that call returns.
	 */
	private Intent next;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		// Tests add users, payments, mails and inactivations, so the Store is reset before each
		// one reads it.
		Store.reset();
		prefs = new AppPreferences(app);
	}

	/**
	 * Polls the condition up to 200 times, 25 ms apart, running TestSupport.settle between checks.
	 * That is about five seconds of sleeping plus settling before assertTrue fails the test. A
	 * condition that is already true returns at once without sleeping.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 200 && !ok; i++)
		{
			Thread.sleep(25);
			TestSupport.settle();
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	/** Waits for the next started screen (plain threads may start it) and answers its short name. */
	private String nextScreen() throws InterruptedException
	{
		// The assignment inside the lambda keeps the intent in next, so extras such as leadId can
		// be read after this returns. A null result keeps the polling going.
		waitFor(() -> (next = TestSupport.nextStarted()) != null);
		return next.getComponent().getShortClassName();
	}

	private Intent loginIntent()
	{
		return new Intent(app, LoginUser.class);
	}

	private LoginUser login(String email, String password, Intent intent)
	{
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginUser a = Robolectric.buildActivity(LoginUser.class, intent).setup().get();
		((EditText) a.findViewById(R.id.idUserName)).setText(email);
		((EditText) a.findViewById(R.id.idPassword)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		// Settling after the click lets the login's dialogs and field errors appear before the
		// test reads them. Screens started from plain threads still need nextScreen.
		TestSupport.settle();
		return a;
	}

	private static String alert()
	{
		// Reads the most recent alert dialog and throws when none was shown, so call it only after
		// a step that shows one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void clickAlert(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.settle();
	}

	private static void tap(Activity a, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the words, ignoring case. The
		// exact equals check below therefore clicks only the view labelled exactly so. With no
		// match, nothing is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (((TextView) v).getText().toString().equals(text))
				v.performClick();
		TestSupport.settle();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String error(Activity a, int id)
	{
		// Null when the field shows no error, so assertNull can check a field that was accepted.
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static int get(String url) throws Exception
	{
		// A plain HTTP GET of a link, such as a mailed activation link, that answers only its
		// status code.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	/** Fills the registration form (the first country of the picker) and presses Register. */
	private RegisterUser register(String email, String password)
	{
		// The country comes from the picker dialog. Clicking the country field opens it and item 0
		// is chosen, which the first test shows as Afghanistan with code 93.
		RegisterUser a = Robolectric.buildActivity(RegisterUser.class).setup().get();
		a.findViewById(R.id.countryname).performClick();
		TestSupport.settle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_listview)).performItemClick(null, 0, 0);
		((EditText) a.findViewById(R.id.edt_register_fname)).setText("Maya");
		((EditText) a.findViewById(R.id.edt_register_email)).setText(email);
		((EditText) a.findViewById(R.id.edt_register_password)).setText(password);
		((EditText) a.findViewById(R.id.edt_register_retypepassword)).setText(password);
		((EditText) a.findViewById(R.id.edt_mobilenumber)).setText("9812345678");
		a.findViewById(R.id.btnRegister).performClick();
		TestSupport.settle();
		return a;
	}

	/** Opens the dashboard's drawer row as a tap on it. */
	private static void drawer(Activity dashboard, int row) throws Exception
	{
		// Dashboard keeps its drawer list in the field mList. Reading it gives the ListView whose
		// adapter builds the rows.
		Field f = Dashboard.class.getDeclaredField("mList");
		// setAccessible lets the reflective read work whatever access the field is declared with.
		f.setAccessible(true);
		ListView list = (ListView) f.get(dashboard);
		// getView builds a fresh row for that position, and clicking it runs the row's action, so
		// the drawer need not be open.
		list.getAdapter().getView(row, null, list).performClick();
		TestSupport.settle();
	}

	@Test
	public void registerThenActivateThroughTheMailedLink() throws Exception
	{
		// A fresh address, so the Store holds no account for it before the form is sent.
		RegisterUser a = register("maya.k@example.com", "secret77");
		assertEquals("Afghanistan", text(a, R.id.countryname));
		assertEquals("93", text(a, R.id.country_code));
		assertEquals(View.VISIBLE, a.findViewById(R.id.plus_sign).getVisibility());
		Dialog done = ShadowDialog.getLatestDialog();
		int id = Store.userId("maya.k@example.com");
		// The new account starts with activated false. GETting the first mailed activation link
		// turns it to true in the Store.
		assertEquals("false", Store.account(id).get("activated"));
		assertEquals(200, get(Store.activationLinks().get(0)));
		assertEquals("true", Store.account(id).get("activated"));
		// Pressing OK on the success dialog finishes the registration screen.
		done.findViewById(R.id.btn_register_success_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerRefusesShortPasswordAndShowsServerMessageForKnownEmail()
	{
		RegisterUser a = register("maya.k@example.com", "abc12");
		// abc12 has five characters, below the seven the form asks for. The field shows the error
		// and no account is created.
		assertEquals("Please enter at least 7 characters.", error(a, R.id.edt_register_password));
		assertEquals(-1, Store.userId("maya.k@example.com"));
		// SAM already exists, so the server's own message shows in an alert.
		register(SAM, "secret77");
		assertEquals("This e-mail is already registered.", alert());
	}

	@Test
	public void resendActivationLinkMailsAndReturnsToLogin()
	{
		ResendEmail a = Robolectric.buildActivity(ResendEmail.class).setup().get();
		((EditText) a.findViewById(R.id.email)).setText("new.joiner@example.com");
		tap(a, "Send");
		assertEquals("The activation link has been sent to new.joiner@example.com.", alert());
		assertEquals(1, Store.activationLinks().size());
		// Pressing OK on that alert starts the login screen.
		clickAlert(BUTTON_POSITIVE);
		assertEquals(".LoginUser", TestSupport.nextStarted().getComponent().getShortClassName());
	}

	@Test
	public void resendRefusesUnknownAndMalformedEmails()
	{
		ResendEmail a = Robolectric.buildActivity(ResendEmail.class).setup().get();
		((EditText) a.findViewById(R.id.email)).setText("nobody@example.com");
		tap(a, "Send");
		assertEquals("This e-mail is not registered.", alert());
		((EditText) a.findViewById(R.id.email)).setText("nick@example");
		tap(a, "Send");
		assertEquals("Invalid Email ID", alert());
		// Neither the unknown nor the malformed address sends any mail.
		assertTrue(Store.mails().isEmpty());
		// a request that fails says so, instead of the last attempt's answer
		((EditText) a.findViewById(R.id.email)).setText("new.joiner@example.com");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("http.nonProxyHosts", "");
		try
		{
			tap(a, "Send");
		}
		finally
		{
			// Cleared in finally, so later tests connect normally even when the tap throws.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
		assertEquals("Problem in sending mail. Try again later.", alert());
	}

	@Test
	public void forgotPasswordFromLoginMailsAWorkingResetLink() throws Exception
	{
		LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
		login.findViewById(R.id.idforgotPassword).performClick();
		// Forgot password starts its screen through an intent, which TestSupport.open builds into
		// an activity.
		Activity a = TestSupport.open(TestSupport.nextStarted());
		((EditText) a.findViewById(R.id.edt_forgot_email)).setText(SAM);
		tap(a, "Send");
		assertEquals("A link to reset your password has been sent to " + SAM + ".", alert());
		// The reset mail goes to the address typed in.
		assertEquals(SAM, Store.mails().get(0).to);
	}

	@Test
	public void emailLoginRegistersNewPushTokenFirstThenOpensDashboard() throws Exception
	{
		// Registering with GCM first gives a token before the login, so the login can send it
		// before opening the dashboard.
		GCMRegistrar.register(app, Utils.GCMSenderId);
		String token = GCMRegistrar.getRegistrationId(app);
		login(SAM, PW, loginIntent());
		assertEquals(".Dashboard", nextScreen());
		// The token reaches both the push registrations and the account's deviceToken, and the
		// user id is saved in the preferences.
		assertEquals(token, Store.pushRegistrations().get(0).get("devicetoken"));
		int sam = Store.userId(SAM);
		assertEquals(token, Store.account(sam).get("deviceToken"));
		assertEquals("" + sam, prefs.getUserId());
		// The login also stores AdminId 1 in the name1 preferences.
		assertEquals("1", app.getSharedPreferences("name1", 0).getString("AdminId", ""));
	}

	@Test
	public void loginRoutesByTrialSubscriptionTimeZoneAndReminder() throws Exception
	{
		// lena.fischer's trial is over, so Subscription opens with istrialover set to true.
		login("lena.fischer@example.com", PW, loginIntent());
		assertEquals(".Subscription", nextScreen());
		assertTrue(next.getBooleanExtra("istrialover", false));
		int sam = Store.userId(SAM);
		// An empty time zone sends the login to ChangeTimeZoneActivity instead of the dashboard.
		Store.setTimeZone(sam, "");
		login(SAM, PW, loginIntent());
		assertEquals(".ChangeTimeZoneActivity", nextScreen());
		Store.setTimeZone(sam, "Asia/Kolkata");
		// With a time zone set, leadId and IDNum extras on the login intent send it to
		// RemindAlert, and both values are passed on unchanged.
		login(SAM, PW, loginIntent().putExtra("leadId", "7").putExtra("IDNum", "3"));
		assertEquals(".RemindAlert", nextScreen());
		assertEquals("7", next.getStringExtra("leadId"));
		assertEquals("3", next.getStringExtra("IDNum"));
		// After Store.addPayment(sam, -1) the login goes to Subscription without istrialover.
		// After a payment of 300 is added, it reaches the dashboard.
		Store.addPayment(sam, -1);
		login(SAM, PW, loginIntent());
		assertEquals(".Subscription", nextScreen());
		assertFalse(next.hasExtra("istrialover"));
		Store.addPayment(sam, 300);
		login(SAM, PW, loginIntent());
		assertEquals(".Dashboard", nextScreen());
	}

	@Test
	public void loginChecksFieldsAndRefusesUnknownAndInactiveUsers()
	{
		// Empty fields get both field errors and no request is made.
		LoginUser a = login("", "", loginIntent());
		assertEquals("Enter Email ID", error(a, R.id.idUserName));
		assertEquals("Enter Password", error(a, R.id.idPassword));
		// An address ending at @ is refused on the field itself, and no alert is shown.
		a = login("sam.carter@", PW, loginIntent());
		assertEquals("Invalid Email", error(a, R.id.idUserName));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a = login(SAM, "wrong-pass", loginIntent());
		assertEquals("Invalid Credentials", alert());
		// A wrong password clears only the password field. An inactive account clears the email
		// field instead. Neither case starts a screen.
		assertEquals("", text(a, R.id.idPassword));
		a = login("new.joiner@example.com", "welcome1", loginIntent());
		assertEquals("Please Enter vaild Email or Password.", alert());
		assertEquals("", text(a, R.id.idUserName));
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void facebookLoginSignsUpTheDeviceAccount() throws Exception
	{
		Bundle profile = new Bundle();
		// Key and value pairs: index i holds the key and i + 1 its value, copied into the
		// account's bundle below.
		String[] data = { "id", "1001", "first_name", "Ravi", "last_name", "Menon", "email", "ravi.menon@example.com", "gender", "male",
				"birthday", "04/21/1990" };
		for (int i = 0; i < data.length; i += 2)
			profile.putString(data[i], data[i + 1]);
		// An account of the Facebook type, with the profile as its user data, is what the Facebook
		// login reads.
		AccountManager.get(app).addAccountExplicitly(new Account("Ravi Menon", Facebook.ACCOUNT_TYPE), null, profile);
		LoginUser a = Robolectric.buildActivity(LoginUser.class).setup().get();
		a.findViewById(R.id.btn_login_fblogin).performClick();
		assertEquals(".ChangeTimeZoneActivity", nextScreen());
		int id = Store.userId("ravi.menon@example.com");
		assertEquals("" + id, prefs.getUserId());
		assertEquals("Ravi", prefs.getFirstName());
		// The new Facebook signup leaves daycount at 0.
		assertEquals("0", LoginUser.daycount);
	}

	@Test
	public void facebookLoginWithoutAccountIsCancelled()
	{
		LoginUser a = Robolectric.buildActivity(LoginUser.class).setup().get();
		a.findViewById(R.id.btn_login_fblogin).performClick();
		TestSupport.settle();
		// With no Facebook account on the device, the login is cancelled with a toast and no
		// screen starts.
		assertEquals("Authentication with Facebook cancelled!", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void gmailLoginUsesTheFirstGoogleAccountsProfile() throws Exception
	{
		// A single com.google account for SAM is what the Gmail login picks.
		shadowOf(AccountManager.get(app)).addAccount(new Account(SAM, "com.google"));
		LoginUser a = Robolectric.buildActivity(LoginUser.class).setup().get();
		a.findViewById(R.id.btn_login_gmaillogin).performClick();
		assertEquals(".Dashboard", nextScreen());
		assertEquals("" + Store.userId(SAM), prefs.getUserId());
		assertEquals("Sam Carter", prefs.getPersonName());
	}

	@Test
	public void pushStoresRegistrationIdAndShowsPushedMessage() throws Exception
	{
		GCMRegistrar.register(app, Utils.GCMSenderId);
		// register starts the GCM service. Building it from that started intent and running
		// startCommand delivers the registration.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The id must be non-empty as well as equal, so two empty values do not pass.
		waitFor(() -> SplashActivity.regId.equals(GCMRegistrar.getRegistrationId(app)) && !SplashActivity.regId.isEmpty());
		// A RECEIVE intent with a message extra, given to a second service instance, opens
		// PushNotification_MSG showing that text.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Call Anil at 5 pm");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
		assertEquals(".PushNotification_MSG", nextScreen());
		Activity msg = TestSupport.open(next);
		assertEquals("Call Anil at 5 pm", text(msg, R.id.txt_message));
		msg.findViewById(R.id.btn_show).performClick();
		assertTrue(msg.isFinishing());
	}

	@Test
	public void drawerLogoutClearsSessionAndReportsTheUserInactive() throws Exception
	{
		CommonFunctions.start_lat = 12.97;
		CommonFunctions.start_lng = 77.59;
		int sam = Store.userId(SAM);
		login(SAM, PW, loginIntent());
		nextScreen();
		Activity dash = TestSupport.open(next);
		assertEquals("1", Store.account(sam).get("isActive"));
		// The LOGOUT row asks for confirmation. Its positive button clears the user id and returns
		// to the login screen.
		drawer(dash, leftmenuAdapter.LOGOUT);
		clickAlert(BUTTON_POSITIVE);
		assertEquals(".LoginUser", nextScreen());
		assertEquals("", prefs.getUserId());
		// The inactive flag may reach the Store after the login screen starts, so it is polled.
		waitFor(() -> "0".equals(Store.account(sam).get("isActive")));
	}

	@Test
	public void subscriptionLogoutClearsSession() throws Exception
	{
		login("lena.fischer@example.com", PW, loginIntent());
		nextScreen();
		Activity sub = TestSupport.open(next);
		sub.findViewById(R.id.logout).performClick();
		clickAlert(BUTTON_POSITIVE);
		assertEquals(".LoginUser", nextScreen());
		assertEquals("", prefs.getUserId());
	}

	@Test
	public void inactivateNeedsALongReasonThenLoginIsRefused() throws Exception
	{
		login(SAM, PW, loginIntent());
		nextScreen();
		drawer(TestSupport.open(next), leftmenuAdapter.INACTIVATE);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The reason field of the inactivate dialog has id 1.
		EditText reason = ask.findViewById(1);
		reason.setText("too short");
		ask.getButton(BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		// "too short" is refused: the dialog stays open and no inactivation is stored.
		assertEquals("Too Short Reason", reason.getError().toString());
		assertTrue(Store.inactivations().isEmpty());
		reason.setText("Leaving the sales team");
		ask.getButton(BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("Your Request has been sent to Admin for approval.", alert());
		clickAlert(BUTTON_POSITIVE);
		assertEquals(".LoginUser", nextScreen());
		assertEquals("", prefs.getUserId());
		assertEquals("Leaving the sales team", Store.inactivations().get(0).get("reason"));
		// After the request, the account's login fails with the same message an inactive user
		// gets.
		login(SAM, PW, loginIntent());
		assertEquals("Please Enter vaild Email or Password.", alert());
	}
}
