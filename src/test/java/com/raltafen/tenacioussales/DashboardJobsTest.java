/*
 * Checks the dashboard's tiles, drawer rows, share and gift lists, feedback, profile and info
 * pages for sam.carter. His id, admin id, name, email, picture and two lead counters are put in
 * the preferences before each test. start builds a fresh Dashboard and keeps the first ListView in
 * its view tree as the drawer menu. Rows are built from that list's adapter and clicked, tiles are
 * clicked by id, and the screen each starts is taken from TestSupport.nextStarted. start must run
 * before the row, tile and button helpers, which read dash and menu.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.simonvt.menudrawer.MenuDrawer;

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

/** The Dashboard and drawer jobs: tiles, counters, menu, share and gift, feedback, profile, info pages. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest
{
	private Application app;
	private AppPreferences prefs;
	private Dashboard dash;
	/**
	 * The drawer's list: the first ListView in a depth-first walk of the dashboard's views, set by
	 * start.
	 */
	private ListView menu;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		prefs.setUserId("" + Store.userId("sam.carter@example.com"));
		prefs.setAdminId("1");
		prefs.setPersonName("Sam Carter");
		prefs.setPersonEmail("sam.carter@example.com");
		prefs.setProfilePic("profiles/user2_sam_carter.png");
		prefs.setTotalTodaysLeads("3");
		prefs.setTotalPendingLeads("5");
	}

	private void start()
	{
		// Each call builds a new Dashboard, so a test can start it again after changing the
		// preferences or the Store.
		dash = Robolectric.buildActivity(Dashboard.class).setup().get();
		TestSupport.settle();
		menu = (ListView) find(dash.getWindow().getDecorView(), v -> v instanceof ListView);
	}

	private static View find(View v, Predicate<View> p)
	{
		// Depth first in pre-order: a view is tested before its children, the first match wins,
		// and the result is null when nothing matches.
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View button(Activity a, String text)
	{
		// contentEquals compares the button's CharSequence text with the label exactly.
		return find(a.getWindow().getDecorView(), v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
	}

	/** The drawer row at that position, as the drawer's list builds it. */
	private View row(int position)
	{
		// getView with no view to recycle builds a fresh row whose click runs that row's action,
		// even while the drawer is closed.
		return menu.getAdapter().getView(position, null, menu);
	}

	private Intent tapRow(int position)
	{
		row(position).performClick();
		TestSupport.settle();
		return TestSupport.nextStarted();
	}

	private Intent tapTile(int id)
	{
		dash.findViewById(id).performClick();
		TestSupport.settle();
		return TestSupport.nextStarted();
	}

	private static String screen(Intent i)
	{
		return i.getComponent().getShortClassName();
	}

	/** Chooses an entry of the share or gift list that is showing. */
	private void choose(int which)
	{
		// Index as the list shows it. In the gift list the tests use 0 for Facebook, 1 for email,
		// 3 for message and 4 for WhatsApp. In the share list they use 0 for Facebook, 1 for
		// Twitter and 2 for WhatsApp.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		TestSupport.settle();
	}

	/** Waits for work on plain threads, running the main looper meanwhile. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Up to 400 checks 25 ms apart, about ten seconds of sleeping, with the main looper
		// settled between checks.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(25);
			TestSupport.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void dashboardShowsCountsAndDrawerRowsOpenTheirScreens()
	{
		prefs.setDeviceToken("tok-1");
		start();
		assertEquals("3", ((TextView) dash.findViewById(R.id.btn_todaylead_counter)).getText().toString());
		// sam's account id is 2, and starting the dashboard sends the device token saved in the
		// preferences.
		assertEquals("tok-1", Store.account(2).get("deviceToken"));
		assertEquals("0", Store.account(2).get("isActive"));
		// the token goes to the server once a day
		prefs.setDeviceToken("tok-2");
		start();
		// The second start, with tok-2 saved, leaves tok-1 in the Store.
		assertEquals("tok-1", Store.account(2).get("deviceToken"));

		MenuDrawer drawer = (MenuDrawer) find(dash.getWindow().getDecorView(), v -> v instanceof MenuDrawer);
		button(dash, dash.getString(R.string.lbl_menu)).performClick();
		// idleFor moves the main looper's clock on a second, so the drawer's open or close
		// finishes before isMenuVisible is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isMenuVisible());
		button(dash, dash.getString(R.string.lbl_menu)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isMenuVisible());

		assertEquals("Sam Carter", ((TextView) row(0).findViewById(R.id.textViewLeftmenuPersonName)).getText().toString());
		assertEquals("sam.carter@example.com", ((TextView) row(0).findViewById(R.id.textViewLeftmenuPersonEmail)).getText().toString());
		// Row 2 shows the pending counter saved in the preferences.
		assertEquals("5", ((TextView) row(2).findViewById(R.id.imageViewLeftMenu2)).getText().toString());
		assertEquals(".UserProfile", screen(tapRow(0)));
		String[] lists = { "allleads", "pending", "missed", "unscheduled", "closed", "deals" };
		for (int i = 0; i < lists.length; i++)
		{
			// The six lead rows follow FIRST_LEADS_ITEM in order, and each opens AllLeads with its
			// own frompage value.
			Intent next = tapRow(leftmenuAdapter.FIRST_LEADS_ITEM + i);
			assertEquals(".AllLeads", screen(next));
			assertEquals(lists[i], next.getStringExtra("frompage"));
		}
		assertEquals(".AboutUs", screen(tapRow(leftmenuAdapter.ABOUT_US)));
		assertEquals(".BusinessOpp", screen(tapRow(leftmenuAdapter.BUSINESS_OPP)));
		assertEquals(".MoreApps", screen(tapRow(leftmenuAdapter.MORE_APPS)));
		Intent zone = tapRow(leftmenuAdapter.TIME_ZONE);
		assertEquals(".ChangeTimeZoneActivity", screen(zone));
		assertTrue(zone.getBooleanExtra("isChangeTimeZone", false));

		// only the back key leaves the dashboard
		start();
		// A key other than back leaves the dashboard running.
		dash.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(dash.isFinishing());
		dash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dash.isFinishing());
	}

	@Test
	public void accountCheckSendsTrialOverToSubscriptionAndDeletedToLogin()
	{
		String sam = prefs.getUserId();
		// lena.fischer's trial is over, so the account check opens Subscription with istrialover
		// and finishes the dashboard.
		prefs.setUserId("" + Store.userId("lena.fischer@example.com"));
		start();
		Intent next = TestSupport.nextStarted();
		assertEquals(".Subscription", screen(next));
		assertTrue(next.getBooleanExtra("istrialover", false) && dash.isFinishing());

		prefs.setUserId(sam);
		// For a deleted account, the login screen opens and the saved user id is cleared.
		Store.markDeleted(Integer.parseInt(sam));
		start();
		assertEquals(".LoginUser", screen(TestSupport.nextStarted()));
		assertEquals("", prefs.getUserId());
	}

	@Test
	public void tilesOpenTheirScreensAndExportShowsItsNotice()
	{
		start();
		int[] tiles = { R.id.li_dash_content_1, R.id.li_dash_content_2, R.id.li_dash_content_3, R.id.li_dash_content_4,
				R.id.li_dash_content_6, R.id.li_dash_content_7, R.id.li_dash_content_8, R.id.li_dash_content_9 };
		String[] screens = { ".AddLead", ".AllLeads", ".CalendarView", ".Subscription", ".MonthlyReport", ".Feedback",
				".LeadsOnMapFilter", ".ContactUs" };
		for (int i = 0; i < tiles.length; i++)
		{
			Intent next = tapTile(tiles[i]);
			assertEquals(screens[i], screen(next));
			// Only the second tile, the lead list, carries frompage "today".
			if (i == 1)
				assertEquals("today", next.getStringExtra("frompage"));
		}
		// The export tile starts no screen. It shows a dialog whose title mentions export.
		assertEquals(null, tapTile(R.id.li_dash_content_5));
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
		assertTrue(title.getText().toString().contains("export"));
	}

	@Test
	public void facebookShareLogsInFirstThenGiftUsesTheSavedSession() throws Exception
	{
		start();
		// Added after start, so the share's login finds it. The token it saves in
		// facebook-credentials is what the gift then reuses.
		AccountManager.get(app).addAccountExplicitly(new Account("sam.fb", Facebook.ACCOUNT_TYPE), null, null);
		tapTile(R.id.li_dash_content_10);
		choose(0);
		// The post finishes off the main thread, so the toast is awaited.
		await(() -> "Message posted to your facebook wall!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Facebook.posts.get(0).getString("description").startsWith("I am using Tenacious Sales"));
		assertEquals("standin-sam.fb", app.getSharedPreferences("facebook-credentials", 0).getString("access_token", null));

		ShadowToast.reset();
		tapRow(leftmenuAdapter.GIFT);
		choose(0);
		// A second post together with a toast marks the end of the gift.
		await(() -> Facebook.posts.size() == 2 && ShadowToast.getTextOfLatestToast() != null);
		assertTrue(Facebook.posts.get(1).getString("description").contains("sent you a gift"));
	}

	@Test
	public void facebookWithoutAccountCancelsLogin()
	{
		start();
		tapTile(R.id.li_dash_content_10);
		choose(0);
		assertEquals("Authentication with Facebook cancelled!", ShadowToast.getTextOfLatestToast());
		assertTrue(Facebook.posts.isEmpty());
	}

	@Test
	public void giftEmailMessageRateLikeAndMoreAppsStartTheirIntents() throws Exception
	{
		start();
		tapRow(leftmenuAdapter.GIFT);
		choose(1);
		// Gifting by email starts an intent for the Gmail app's package.
		assertEquals("com.google.android.gm", TestSupport.nextStarted().getComponent().getPackageName());
		tapRow(leftmenuAdapter.GIFT);
		choose(3);
		Intent sms = TestSupport.nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("gift"));
		Intent rate = tapRow(leftmenuAdapter.RATE_US);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(dash.getString(R.string.market_tenacioussales), rate.getDataString());
		Intent like = tapRow(leftmenuAdapter.LIKE_US);
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertTrue(like.getDataString().startsWith("https://www.facebook.com/"));
		Activity more = TestSupport.open(tapRow(leftmenuAdapter.MORE_APPS));
		more.findViewById(R.id.layout_quizi).performClick();
		assertEquals(dash.getString(R.string.market_quizi), TestSupport.nextStarted().getDataString());
	}

	@Test
	public void twitterAndWhatsAppStartTheirAppOrSayItIsNotInstalled() throws Exception
	{
		start();
		// checkActivities(true) makes startActivity throw for intents that no installed activity
		// handles, so Twitter and WhatsApp show their not-installed alerts.
		shadowOf(app).checkActivities(true);
		tapTile(R.id.li_dash_content_10);
		choose(1);
		assertEquals("Please install twitter app for tweet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tapRow(leftmenuAdapter.GIFT);
		choose(4);
		assertEquals("WhatsApp app not installed ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Registering WhatsApp's ContactPicker with a SEND filter for text/plain lets the share
		// intent resolve, so it starts with package com.whatsapp.
		ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
		tapTile(R.id.li_dash_content_10);
		choose(2);
		Intent sent = TestSupport.nextStarted();
		assertEquals("com.whatsapp", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am using Tenacious Sales"));
	}

	@Test
	public void feedbackIsSentAndStoredButAnEmptyOneIsRefused() throws Exception
	{
		start();
		Activity feedback = TestSupport.open(tapTile(R.id.li_dash_content_7));
		EditText text = (EditText) feedback.findViewById(R.id.edt_feedback);
		// Text of only spaces counts as empty: the field shows an error and nothing is stored.
		text.setText("   ");
		button(feedback, feedback.getString(R.string.lbl_send)).performClick();
		TestSupport.settle();
		assertEquals("Please Enter Feedback", text.getError());
		assertTrue(Store.feedback().isEmpty());

		text.setText("Please add a lead import");
		button(feedback, feedback.getString(R.string.lbl_send)).performClick();
		TestSupport.settle();
		assertEquals("Please add a lead import", Store.feedback().get(0).get("message"));
		assertEquals("2", Store.feedback().get(0).get("userId"));
		assertEquals("Thank you for your feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After sending, the field is cleared for the next message.
		assertEquals("", text.getText().toString());
	}

	@Test
	public void userProfileShowsStoredProfileAndPictureOrTheDefault() throws Exception
	{
		start();
		Activity profile = TestSupport.open(tapRow(0));
		assertEquals("Sam Carter", ((TextView) profile.findViewById(R.id.tv_userprofile_name)).getText().toString());
		assertEquals("sam.carter@example.com", ((TextView) profile.findViewById(R.id.tv_userprofile_email)).getText().toString());
		ImageView pic = (ImageView) profile.findViewById(R.id.img_userprofile_pic);
		// The picture arrives later, so the test waits for a bitmap. The 48 pixel width confirms
		// it is the stored picture.
		await(() -> pic.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());

		prefs.setProfilePic("profiles/nobody_here.png");
		profile = TestSupport.open(tapRow(0));
		ImageView none = (ImageView) profile.findViewById(R.id.img_userprofile_pic);
		// Nothing signals a failed load, so the test sleeps, settles and then expects the default
		// drawable.
		Thread.sleep(500);
		TestSupport.settle();
		assertEquals(R.drawable.login_inactive_user, shadowOf(none.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void infoPagesShowTheImageAndTheServedPages() throws Exception
	{
		start();
		WebView about = (WebView) TestSupport.open(tapRow(leftmenuAdapter.ABOUT_US)).findViewById(R.id.webview_aboutus);
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("src=\"drawable/aboutus.png\""));
		String[] pages = { dash.getString(R.string.contactus), dash.getString(R.string.business_opp) };
		// Array initializers run left to right, so the tile's screen is taken before the row's.
		Intent[] opens = { tapTile(R.id.li_dash_content_9), tapRow(leftmenuAdapter.BUSINESS_OPP) };
		for (int i = 0; i < pages.length; i++)
		{
			WebView web = (WebView) TestSupport.open(opens[i]).findViewById(R.id.webView1);
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
			// Each page URL also answers 200 to a plain GET, so the page the WebView loads is
			// actually served.
			HttpURLConnection con = (HttpURLConnection) new URL(pages[i]).openConnection();
			assertEquals(200, con.getResponseCode());
		}
	}
}
