/*
 * Tests reminder alarms under Robolectric against the seeded Store. The splash start schedules
 * alarms, and a broadcast to MyBroadcastReceiver posts a notification and starts ReminderPopup.
 * RemindAlert's buttons snooze, dismiss or open the lead, and logout or a deleted account clears
 * the stored alarms. Alarms are read through the AlarmManager shadow. A stored alarm uses the lead
 * id as its request code, with the id also kept in AppPreferences.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** Reminders: alarms set at start, the alarm's notification and popup, RemindAlert's buttons, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest
{
	private Context app;
	private AppPreferences prefs;
	private AlarmManager alarms;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private List<ScheduledAlarm> scheduled()
	{
		// Alarms still set appear here, so an empty list after a cancel means nothing is left
		// pending.
		return shadowOf(alarms).getScheduledAlarms();
	}

	private void login(int userId)
	{
		prefs.setUserId(String.valueOf(userId));
		// AdminId is written straight into the "name1" preferences with mode 0 rather than through
		// AppPreferences.
		app.getSharedPreferences("name1", 0).edit().putString("AdminId", "1").commit();
	}

	private void splash()
	{
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Moving the clock ahead lets the splash's delayed start-up work run.
		TestSupport.advance(5);
	}

	/** An alarm as the app stores one: request code = lead id, the id kept in AppPreferences. */
	private void storedAlarm(int leadId)
	{
		// A later cancel matches a PendingIntent by request code and intent target, so these must
		// match what the cancel uses.
		PendingIntent pi = PendingIntent.getBroadcast(app, leadId, new Intent(app, MyBroadcastReceiver.class), 0);
		// The alarm is set one minute ahead so it is still pending when a test cancels it.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pi);
		prefs.setAlarmIds(String.valueOf(leadId));
	}

	private void assertCancelled()
	{
		assertEquals(0, scheduled().size());
		// All three must be cleared, and the id list and alarm time must be empty strings, not
		// null.
		assertEquals("", prefs.getAlarmIds());
		assertEquals("", prefs.getAlarmTime());
	}

	private Intent popupFor(String leadId)
	{
		// IDNum "7" is checked later to show the extra is carried unchanged through to
		// RemindAlert.
		app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class).putExtra("leadId", leadId).putExtra("IDNum", "7"));
		TestSupport.settle();
		Intent popup = TestSupport.nextStarted();
		assertEquals(".ReminderPopup", popup.getComponent().getShortClassName());
		return popup;
	}

	private Intent showLead(Intent popup) throws Exception
	{
		Activity p = TestSupport.open(popup);
		p.findViewById(R.id.btn_show).performClick();
		assertTrue(p.isFinishing());
		return TestSupport.nextStarted();
	}

	private static void assertRemindAlert(Intent i, String leadId)
	{
		assertEquals(".RemindAlert", i.getComponent().getShortClassName());
		assertEquals(leadId, i.getStringExtra("leadId"));
		assertEquals("7", i.getStringExtra("IDNum"));
	}

	@Test
	public void startSchedulesTodaysLaterRemindersOnly()
	{
		int user = Store.addUser("rem@example.com", "pw123456", "Rem", 1, 3, true, "Asia/Kolkata");
		// LocalDate.toString gives yyyy-MM-dd, so lead times read like "yyyy-MM-dd 23:59:59".
		String today = LocalDate.now().toString();
		int later = Store.addLead(user, "Later", "Acme", "New", today + " 23:59:59", false);
		// A reminder at midnight today is already past, so only the 23:59:59 one should be
		// scheduled.
		Store.addLead(user, "Past", "Acme", "New", today + " 00:00:00", false);
		login(user);
		splash();
		assertEquals(1, scheduled().size());
		ScheduledAlarm a = scheduled().get(0);
		// The expected time uses the JVM default zone, not the zone stored for the user; the 2000
		// ms margin covers time spent in start-up.
		long due = LocalDate.now().atTime(LocalTime.of(23, 59, 59)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(Math.abs(a.triggerAtTime - due) < 2000);
		// The lead id appears three times: as the request code, in the leadId extra and in the
		// saved id list.
		assertEquals(later, shadowOf(a.operation).getRequestCode());
		assertEquals(String.valueOf(later), shadowOf(a.operation).getSavedIntent().getStringExtra("leadId"));
		assertEquals(String.valueOf(later), prefs.getAlarmIds());
	}

	@Test
	public void alarmPostsNotificationAndPopupOpensRemindAlert() throws Exception
	{
		login(Store.userId("sam.carter@example.com"));
		Intent popup = popupFor("12");
		// The notification is posted under the lead id, 12.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
		assertEquals("You have Appointment Due", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertRemindAlert(shadowOf(n.contentIntent).getSavedIntent(), "12");
		assertRemindAlert(showLead(popup), "12");
	}

	@Test
	public void popupWithNoUserGoesToLoginWhichHandsOnToRemindAlert() throws Exception
	{
		// No login is done here, so Show leads to LoginUser instead of RemindAlert.
		Intent login = showLead(popupFor("12"));
		assertEquals(".LoginUser", login.getComponent().getShortClassName());
		Activity l = TestSupport.open(login);
		((EditText) l.findViewById(R.id.idUserName)).setText("sam.carter@example.com");
		((EditText) l.findViewById(R.id.idPassword)).setText("sales123");
		l.findViewById(R.id.btn_login).performClick();
		TestSupport.settle();
		// After login the same leadId and IDNum reach RemindAlert, so both extras survive the
		// detour.
		assertRemindAlert(TestSupport.nextStarted(), "12");
	}

	private static View button(Activity a, int text)
	{
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// This throws if no view shows the label.
		return found.get(0);
	}

	private Activity remindAlert()
	{
		Intent i = new Intent(app, RemindAlert.class).putExtra("leadId", "12").putExtra("IDNum", "7");
		return Robolectric.buildActivity(RemindAlert.class, i).setup().get();
	}

	@Test
	public void remindAlertSnoozesCancelsAndShowsDetails()
	{
		Activity a = remindAlert();
		button(a, R.string.lbl_snooze).performClick();
		assertTrue(a.isFinishing());
		ScheduledAlarm s = scheduled().get(0);
		long delay = s.triggerAtTime - System.currentTimeMillis();
		// Snooze reschedules about five minutes ahead; the window from 290000 to 300000 ms allows
		// up to 10 s between the click and this check.
		assertTrue(delay > 290000 && delay <= 300000);
		// The snoozed alarm keeps the lead id 12 as its request code and keeps IDNum.
		assertEquals(12, shadowOf(s.operation).getRequestCode());
		assertEquals("7", shadowOf(s.operation).getSavedIntent().getStringExtra("IDNum"));

		a = remindAlert();
		button(a, R.string.lbl_dismiss).performClick();
		assertTrue(a.isFinishing());
		// Dismiss only finishes the screen and starts nothing.
		assertEquals(null, TestSupport.nextStarted());

		a = remindAlert();
		button(a, R.string.lbl_show_lead).performClick();
		Intent details = TestSupport.nextStarted();
		assertEquals(".UpdateLeads", details.getComponent().getShortClassName());
		assertEquals("12", details.getStringExtra("ListItemId"));
	}

	@Test
	public void logoutCancelsStoredAlarms() throws Exception
	{
		login(Store.userId("sam.carter@example.com"));
		storedAlarm(12);
		Activity d = TestSupport.open(new Intent(app, Dashboard.class));
		ListView menu = findList(d.getWindow().getDecorView());
		// The LOGOUT row is built through the adapter and clicked directly; it opens a confirm
		// dialog whose positive button logs out.
		menu.getAdapter().getView(leftmenuAdapter.LOGOUT, null, menu).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertCancelled();
	}

	private static ListView findList(View v)
	{
		if (v instanceof ListView)
			return (ListView) v;
		// The search is depth-first and returns the first ListView found, or null if there is
		// none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	@Test
	public void deletedAccountAtStartCancelsStoredAlarms()
	{
		int user = Store.userId("sam.carter@example.com");
		login(user);
		storedAlarm(12);
		// The account is deleted only after the alarm is stored, so the splash's account check is
		// what must cancel it.
		Store.markDeleted(user);
		splash();
		assertCancelled();
	}
}
