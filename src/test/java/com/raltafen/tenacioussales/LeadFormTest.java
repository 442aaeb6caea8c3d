/*
 * Robolectric tests that drive the lead form through its views and dialogs, then check what
 * reached the Store, the AppPreferences counters and the shadow AlarmManager. Each test begins
 * from setUp, which resets the Store and sets user id 2 and admin id 1. The helpers open the form,
 * type into fields, search dialog view trees for pickers and buttons, pick lookup rows and press
 * submit. After each step that starts loading or saving, TestSupport.settle runs so results arrive
 * before the asserts. The expectations rest on the reset Store data: leads 1 to 3 exist and the
 * next added lead gets id 17.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The lead form: add, open, lookups, country, reminder picker, save and its checks, comments, call (sam.carter, user 2, admin 1). */
@RunWith(RobolectricTestRunner.class)
public class LeadFormTest
{
	private Application app;
	private AppPreferences prefs;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		prefs.setUserId("2");
		prefs.setAdminId("1");
		// The admin id also goes straight into the "name1" shared preferences, with a synchronous
		// commit, so it is stored before any activity is built.
		app.getSharedPreferences("name1", 0).edit().putString("AdminId", "1").commit();
	}

	/** The lead with that id in UpdateLeads, or a new one in AddLead when id is null. */
	private UpdateLeads open(String id)
	{
		// A null id picks AddLead, which the bounded wildcard requires to be an UpdateLeads
		// subclass, so every helper works on both forms; the null extra is still put.
		Class<? extends UpdateLeads> cls = id == null ? AddLead.class : UpdateLeads.class;
		// setup() runs the activity through create, start and resume, and settle then lets the
		// form's loading finish before the caller reads any field.
		UpdateLeads a = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("ListItemId", id)).setup().get();
		TestSupport.settle();
		return a;
	}

	private static String text(Object v)
	{
		// Casts, so it throws ClassCastException for any view that is not a TextView.
		return ((TextView) v).getText().toString();
	}

	private static void type(UpdateLeads a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The first view of that class (with that text, if given) under root. */
	private static <T extends View> T find(View root, Class<T> c, String label)
	{
		// Depth-first and pre-order: the root is tested before its children, so the first match in
		// tree order wins. A label is only usable when c is a TextView subclass, because text()
		// casts the view.
		if (c.isInstance(root) && (label == null || label.equals(text(root))))
			return c.cast(root);
		// The instanceof check repeats on each pass, so a leaf view runs the loop zero times.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			T t = find(((ViewGroup) root).getChildAt(i), c, label);
			if (t != null)
				return t;
		}
		return null;
	}

	private static View dialogView()
	{
		// Takes the most recent dialog of any kind, so it must be called after the click that
		// opens the wanted dialog.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void pickReminder(UpdateLeads a, LocalDateTime t)
	{
		a.findViewById(R.id.idRemindDate).performClick();
		// DatePicker months start at zero, so February (month value 2) is passed as 1.
		find(dialogView(), DatePicker.class, null).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		TimePicker time = find(dialogView(), TimePicker.class, null);
		time.setHour(t.getHour());
		time.setMinute(t.getMinute());
		// The confirm button is found by its literal text "Set", not by an id.
		find(dialogView(), Button.class, "Set").performClick();
	}

	private static void save(UpdateLeads a)
	{
		// The submit button is found by its label from R.string.lbl_submit, then settle waits for
		// the save to finish.
		find(a.getWindow().getDecorView(), Button.class, a.getString(R.string.lbl_submit)).performClick();
		TestSupport.settle();
	}

	private static String alertMessage()
	{
		// Reads the newest AlertDialog; it fails if no alert has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens a lookup's list and picks the row with that name. */
	private static void pick(UpdateLeads a, int button, String name)
	{
		a.findViewById(button).performClick();
		TestSupport.settle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(list).getItems();
		// The loop has no break, so it clicks every row with that name. If no row matches, nothing
		// is clicked and the assert below fails.
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().equals(name))
				shadowOf(list).clickOnItem(i);
		assertEquals(name, text(a.findViewById(button)));
	}

	/** Taps the "add" next to a lookup button and submits that name. */
	private static void addLookup(UpdateLeads a, int button, String name)
	{
		((ViewGroup) a.findViewById(button).getParent()).getChildAt(1).performClick();
		// The add dialog is the newest AlertDialog, opened by tapping the second child of the
		// lookup button's parent.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		find(d.getWindow().getDecorView(), EditText.class, null).setText(name);
		// The positive button submits the name; settle lets the add and its reload finish before
		// the caller checks toasts or the button text.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	@Test
	public void addLeadSavesItForTheUserWithReminderAlarmAndItShowsInListsAndEdit() throws Exception
	{
		UpdateLeads a = open(null);
		assertEquals("Add Lead", text(a.findViewById(R.id.btn_header_title)));
		// A new lead's comment field takes typing; an opened lead's does not (see the key-listener
		// check in the next test).
		assertTrue(((EditText) a.findViewById(R.id.idComment)).getKeyListener() != null);
		a.findViewById(R.id.idRemindDate).performClick();
		DatePicker date = find(dialogView(), DatePicker.class, null);
		// The reminder picker opens on today's date; getMonth() + 1 turns the zero-based month
		// back into a month value.
		assertEquals(LocalDate.now(), LocalDate.of(date.getYear(), date.getMonth() + 1, date.getDayOfMonth()));
		// Dismissing closes the picker without setting a reminder.
		ShadowDialog.getLatestDialog().dismiss();

		type(a, R.id.idFirstName, "Nora");
		type(a, R.id.idCompanyName, "Nora Tea");
		type(a, R.id.idStreetName, "1 Tea Road");
		type(a, R.id.idCity, "Pune");
		type(a, R.id.idComment, "Met at the fair");
		// The coordinates go into AddLead's static fields, which the save reads, so they must be
		// set before save.
		AddLead.dest_lat = "18.52";
		AddLead.dest_lng = "73.85";
		pick(a, R.id.idCategory, "Warm");
		pick(a, R.id.idLeadStatus, "New");
		pick(a, R.id.idLeadProduct, "Pro Plan");
		// Tomorrow at 10:00 is always in the future, so the future-time check passes.
		LocalDateTime remind = LocalDate.now().plusDays(1).atTime(10, 0);
		pickReminder(a, remind);
		save(a);

		assertEquals("Lead is Updated Successfully", alertMessage());
		Map<String, String> lead = Store.lead(17);
		// All fields are joined into one string, so a single failure shows every stored value at
		// once.
		assertEquals("2 Nora 1 Tea Road Pune 18.52 73.85 New Met at the fair", lead.get("ownerId") + " " + lead.get("firstName") + " "
				+ lead.get("streetName") + " " + lead.get("city") + " " + lead.get("latitude") + " " + lead.get("longitude") + " "
				+ lead.get("status") + " " + lead.get("comment"));
		// The reminder is stored as yyyy-MM-dd HH:mm:ss; for example, 10:00 tomorrow ends in "
		// 10:00:00".
		assertEquals(remind.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), lead.get("remindDate"));
		// The all-leads counter reads 15: one more than the 14 leads user 2 has in the reset
		// Store.
		assertEquals("15", prefs.getTotalAllLeads());
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// The alarm's PendingIntent request code is the new lead id, and the same id is recorded
		// in the alarm-id preference.
		assertEquals(17, shadowOf(alarms.get(0).operation).getRequestCode());
		assertEquals("17", prefs.getAlarmIds());

		AllLeads list = Robolectric.buildActivity(AllLeads.class, new Intent(app, AllLeads.class).putExtra("frompage", "allleads"))
				.setup().get();
		TestSupport.settle();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Row 0 is the new lead, since the list shows the newest lead first.
		assertEquals("Nora", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.firstname)));
		// Reopening id 17 checks that the picked lookups and the comment came back from storage.
		UpdateLeads edit = open("17");
		assertEquals("Nora Warm Pro Plan Met at the fair", text(edit.findViewById(R.id.idFirstName)) + " "
				+ text(edit.findViewById(R.id.idCategory)) + " " + text(edit.findViewById(R.id.idLeadProduct)) + " "
				+ text(edit.findViewById(R.id.idComment)));
	}

	@Test
	public void openLeadFillsTheFormSocialIconsSwitchAndCommentIsReadOnly()
	{
		UpdateLeads a = open("1");
		assertEquals("Arjun Mehta Textiles Hot Contacted Referral India", text(a.findViewById(R.id.idFirstName)) + " "
				+ text(a.findViewById(R.id.idCompanyName)) + " " + text(a.findViewById(R.id.idCategory)) + " "
				+ text(a.findViewById(R.id.idLeadStatus)) + " " + text(a.findViewById(R.id.idLeadSource)) + " "
				+ text(a.findViewById(R.id.idCountry)));
		assertEquals("Demo booked; send the price list before the call.", text(a.findViewById(R.id.idComment)));
		// A null key listener makes the comment field read-only for an opened lead.
		assertNull(((EditText) a.findViewById(R.id.idComment)).getKeyListener());
		// Tapping the Skype icon shows only the Skype field; the Facebook field stays hidden.
		a.findViewById(R.id.img_skype).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.idSkype).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.idFacebook).getVisibility());
		// Opening lead 1 copies its stored latitude into the static AddLead.dest_lat.
		assertEquals("19.0760", AddLead.dest_lat);
	}

	@Test
	public void lookupsLoadPickAndAddPerAdminRefusingBlankAndDuplicateNames()
	{
		UpdateLeads a = open("1");
		// These are parallel arrays. For each button: an existing name to pick, a new name to add,
		// and the label used in the blank-name message.
		int[] buttons = { R.id.idCategory, R.id.idLeadStatus, R.id.idLeadSource, R.id.idLeadProduct };
		String[][] names = { { "Cold", "VIP", "Category" }, { "Negotiation", "On hold", "Lead Status" },
				{ "Trade Show", "Partner", "Lead Source" }, { "Basic Plan", "Add-on", "Product" } };
		for (int i = 0; i < buttons.length; i++)
		{
			pick(a, buttons[i], names[i][0]);
			// A single space is refused as blank, so the form trims the name before checking.
			addLookup(a, buttons[i], " ");
			assertEquals(names[i][2] + " Name Cannot be Blank", ShadowToast.getTextOfLatestToast());
			// A name that is added successfully becomes the button's selection.
			addLookup(a, buttons[i], names[i][1]);
			assertEquals(names[i][1], text(a.findViewById(buttons[i])));
			// Adding the name already picked is refused as a duplicate.
			addLookup(a, buttons[i], names[i][0]);
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith("already exists"));
		}
		// Saving and reopening shows that the four added names were stored on the lead.
		save(a);
		UpdateLeads again = open("1");
		assertEquals("VIP On hold Partner Add-on", text(again.findViewById(R.id.idCategory)) + " "
				+ text(again.findViewById(R.id.idLeadStatus)) + " " + text(again.findViewById(R.id.idLeadSource)) + " "
				+ text(again.findViewById(R.id.idLeadProduct)));
	}

	@Test
	public void countryPickerSetsTheCountry()
	{
		UpdateLeads a = open("1");
		a.findViewById(R.id.idCountry).performClick();
		TestSupport.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.country_listview);
		// The country list holds 245 entries.
		assertEquals(245, lv.getAdapter().getCount());
		// Position 2 is Algeria; performItemClick takes the row view, its position and its id, and
		// the pick closes the dialog.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertEquals("Algeria", text(a.findViewById(R.id.idCountry)));
		assertTrue(!d.isShowing());
	}

	@Test
	public void reminderPickerStartsFromTheStoredReminderAndCancelKeepsIt()
	{
		// Lead 3's stored reminder is two days ahead at 11 o'clock, and the picker must open on
		// that value rather than on now.
		UpdateLeads a = open("3");
		String shown = text(a.findViewById(R.id.idRemindDate));
		a.findViewById(R.id.idRemindDate).performClick();
		DatePicker date = find(dialogView(), DatePicker.class, null);
		TimePicker time = find(dialogView(), TimePicker.class, null);
		assertEquals(LocalDate.now().plusDays(2), LocalDate.of(date.getYear(), date.getMonth() + 1, date.getDayOfMonth()));
		assertEquals(11, time.getHour());
		// Changing the date and then pressing Cancel must leave the shown reminder text unchanged.
		date.updateDate(2031, 0, 1);
		find(dialogView(), Button.class, "Cancel").performClick();
		assertEquals(shown, text(a.findViewById(R.id.idRemindDate)));
		pickReminder(a, LocalDateTime.of(2031, 2, 5, 9, 7));
		// The shown reminder format does not pad numbers: 9:07 on 5 February 2031 reads
		// "5-Feb-2031 9:7:00".
		assertEquals("5-Feb-2031 9:7:00", text(a.findViewById(R.id.idRemindDate)));
	}

	@Test
	public void saveStoresTheLeadCountersAlarmAndConvertsToDealKeepingCoordinates()
	{
		UpdateLeads a = open("1");
		type(a, R.id.idCity, "Pune");
		((android.widget.CheckBox) a.findViewById(R.id.cb_editlead_convertlead)).setChecked(true);
		pickReminder(a, LocalDate.now().plusDays(3).atTime(12, 0));
		save(a);
		assertEquals("Lead is Updated Successfully", alertMessage());
		// The deal flag becomes "1", and the latitude loaded when the lead opened is kept even
		// though none was set.
		assertEquals("Pune 1 19.0760", Store.lead(1).get("city") + " " + Store.lead(1).get("deal") + " " + Store.lead(1).get("latitude"));
		// The deals counter becomes 4 and exactly one alarm is set, for lead 1.
		assertEquals("4", prefs.getTotalDeals());
		assertEquals("1", prefs.getAlarmIds());
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void reminderAcrossADaylightSavingChangeRingsAtItsLocalTime()
	{
		TimeZone given = TimeZone.getDefault();
		ZoneId zone = ZoneId.of("America/New_York");
		// The JVM default zone is switched so the app's local time is New York time; the finally
		// block restores it so later tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		try
		{
			// the first noon from tomorrow on whose offset differs from the current one
			LocalDateTime remind = LocalDate.now(zone).plusDays(1).atTime(12, 0);
			// Steps one day at a time until the reminder's UTC offset differs from the current
			// one. In winter (-05:00), for example, this stops at the first noon under -04:00.
			while (zone.getRules().getOffset(remind).equals(zone.getRules().getOffset(Instant.now())))
				remind = remind.plusDays(1);
			UpdateLeads a = open("1");
			pickReminder(a, remind);
			save(a);
			// The expected instant uses the offset in force on the reminder date, not today's
			// offset.
			long due = remind.atZone(zone).toInstant().toEpochMilli();
			long rings = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).triggerAtTime;
			// The alarm must not ring early and may be at most 61 s late, so dropping seconds
			// passes but a one-hour shift fails.
			assertTrue("off by " + (rings - due) + " ms", rings >= due && rings - due < 61000);
		}
		finally
		{
			TimeZone.setDefault(given);
		}
	}

	@Test
	public void eachValidationMessageStopsTheSave()
	{
		UpdateLeads a = open("1");
		// Four bad values are entered at once; the asserts below check that each field gets its
		// own error. A 9-digit mobile is below 10 digits and a 6-digit phone is below 7.
		type(a, R.id.idFirstName, "");
		type(a, R.id.idEmail, "a@b");
		type(a, R.id.idMobile, "123456789");
		type(a, R.id.idPhoneNo, "123456");
		save(a);
		String[] errors = { "Enter First Name", "Invalid Email ID", "Mobile No Cant be less than 10 digit", "Phone No Cant be less than 7 digit" };
		int[] fields = { R.id.idFirstName, R.id.idEmail, R.id.idMobile, R.id.idPhoneNo };
		for (int i = 0; i < fields.length; i++)
			assertEquals(errors[i], ((EditText) a.findViewById(fields[i])).getError().toString());

		type(a, R.id.idFirstName, "Arjun");
		// Blank email, mobile and phone pass validation, so only the reminder checks remain.
		type(a, R.id.idEmail, "");
		type(a, R.id.idMobile, "");
		type(a, R.id.idPhoneNo, "");
		// A reminder yesterday fails the future-time check; one 30 days back fails the start-date
		// check with a different message.
		pickReminder(a, LocalDateTime.now().minusDays(1));
		save(a);
		assertEquals("Remindtime must be future time", alertMessage());
		pickReminder(a, LocalDateTime.now().minusDays(30));
		save(a);
		assertEquals("Reminddate must be after startdate", alertMessage());
		// The stored reminder still falls on today, so neither refused save wrote anything.
		assertTrue(Store.lead(1).get("remindDate").startsWith(LocalDate.now().toString()));

		UpdateLeads add = open(null);
		type(add, R.id.idFirstName, "Nora");
		save(add);
		// A new lead with only a first name gets one alert that names every missing item.
		assertEquals("Select Product , Lead Status , Category , Enter Lead Remind Date", alertMessage());
		assertNull(Store.lead(17));
	}

	@Test
	public void commentsAddListNewestFirstAndDeleteFollowsTheNewest() throws Exception
	{
		UpdateLeads a = open("1");
		// The add-comment dialog saves through btn_show, and the newest comment then appears in
		// the form's field.
		a.findViewById(R.id.btn_add_comment).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_comment)).setText("Price list sent");
		d.findViewById(R.id.btn_show).performClick();
		TestSupport.settle();
		assertEquals("Price list sent", text(a.findViewById(R.id.idComment)));

		a.findViewById(R.id.btn_comment_history).performClick();
		// TestSupport.open builds the activity from the intent that the history button started.
		CommentView history = (CommentView) TestSupport.open(TestSupport.nextStarted());
		ListView lv = (ListView) history.findViewById(R.id.lv_comment_history);
		// The count is 3: the two existing comments for lead 1 plus the one just added, which is
		// in row 0.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Price list sent", ((CommentViewObject) lv.getAdapter().getItem(0)).getCommentName());
		// Deleting row 0 asks for confirmation, given through btn_show; the field then falls back
		// to the next newest comment.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_comment_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_show).performClick();
		TestSupport.settle();
		assertEquals(2, Store.comments(1).size());
		assertEquals("Demo booked; send the price list before the call.", text(a.findViewById(R.id.idComment)));
	}

	@Test
	public void leadWithNoCommentsShowsTheNoCommentsView() throws Exception
	{
		// Lead 2 has no comments, so the field is empty and the history shows its empty view
		// instead of the list.
		UpdateLeads a = open("2");
		assertEquals("", text(a.findViewById(R.id.idComment)));
		a.findViewById(R.id.btn_comment_history).performClick();
		CommentView history = (CommentView) TestSupport.open(TestSupport.nextStarted());
		assertEquals(View.VISIBLE, history.findViewById(R.id.nolead).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.lv_comment_history).getVisibility());
	}

	@Test
	public void phoneAndMobileIconsCallOnlyFor6To14Characters()
	{
		UpdateLeads a = open("1");
		// The lengths are 5, 14, 15 and 6. Even indexes fall outside 6 to 14; odd ones fall
		// inside. The first two go to the phone field and the last two to the mobile field.
		String[] numbers = { "12345", "12345678901234", "123456789012345", "123456" };
		for (int i = 0; i < numbers.length; i++)
		{
			int field = i < 2 ? R.id.idPhoneNo : R.id.idMobile;
			type(a, field, numbers[i]);
			a.findViewById(field == R.id.idPhoneNo ? R.id.imgPhone : R.id.imgMobile).performClick();
			// nextStarted gives null when the tap started nothing.
			Intent call = TestSupport.nextStarted();
			if (i % 2 == 0)
				assertNull(call);
			else
				assertEquals(Intent.ACTION_CALL + " tel:" + numbers[i], call.getAction() + " " + call.getDataString());
		}
	}
}
