/*
 * Robolectric tests for the AllLeads list, which the "frompage" extra switches between lead
 * categories. They check rows, paging, search, alarms on the today page, the assign and delete
 * dialogs, and the AppPreferences counters. setUp resets the Store and sets the user, admin and
 * first name. Rows are read through the adapter's getView. TestSupport.runBackground runs only the
 * background part of a task, while settle finishes the UI part too, so some tests assert that the
 * list is unchanged in between.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The lead lists: each category paged to its counter, search, today's alarms, assign and delete (sam.carter, user 2, 14 seeded leads). */
@RunWith(RobolectricTestRunner.class)
public class LeadListsTest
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
		prefs.setFirstName("Sam");
	}

	private AllLeads open(String frompage)
	{
		Intent intent = new Intent(app, AllLeads.class).putExtra("frompage", frompage);
		AllLeads activity = Robolectric.buildActivity(AllLeads.class, intent).setup().get();
		TestSupport.settle();
		return activity;
	}

	private static ListView list(AllLeads a)
	{
		return (ListView) a.findViewById(R.id.list_view);
	}

	private static View row(AllLeads a, int position, View reused)
	{
		// Passing a view already shown as reused checks that a recycled row has all of its fields
		// redrawn.
		return list(a).getAdapter().getView(position, reused, list(a));
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean shown(AllLeads a, int id)
	{
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps Load more until it hides; the ids of the rows held, sorted. */
	private static String loadAll(AllLeads a)
	{
		// Capped at 10 taps, so a button that never hides cannot loop forever.
		for (int i = 0; i < 10 && shown(a, R.id.btn_loadmore); i++)
		{
			a.findViewById(R.id.btn_loadmore).performClick();
			TestSupport.settle();
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++)
			ids.add(Integer.valueOf(text(row(a, i, null), R.id.leadid)));
		Collections.sort(ids);
		return ids.toString();
	}

	private static void search(AllLeads a, String text)
	{
		((EditText) a.findViewById(R.id.idSearchLeads)).setText(text);
		a.findViewById(R.id.btn_search).performClick();
		TestSupport.settle();
	}

	private static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void eachPageListsItsCategoryWithDueDatesColoursAndOpensTheLead() throws Exception
	{
		// Expected ids for each page from the reset Store. Lead 3 appears in both pending and
		// deals, so pages can overlap.
		String[][] pages = {{"allleads", "[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14]"}, {"today", "[1, 2]"},
				{"pending", "[3, 4, 11, 12, 14]"}, {"missed", "[5, 6, 13]"}, {"unscheduled", "[7, 8]"}, {"closed", "[9, 10]"},
				{"deals", "[3, 6, 9]"}};
		for (String[] page : pages)
			assertEquals(page[0], page[1], loadAll(open(page[0])));

		// rows come newest lead first; years whose digits hold zeros still show whole
		Store.setLeadField(14, "remindDate", "2030-01-05 13:30:00");
		Store.setLeadField(13, "remindDate", "2000-03-04 16:45:00");
		AllLeads a = open("allleads");
		View v = row(a, 0, null);
		assertEquals("14 Grace Lee Consulting (New) 05-Jan-2030 13:30:00", text(v, R.id.leadid) + " " + text(v, R.id.firstname) + " "
				+ text(v, R.id.company_name) + " " + text(v, R.id.status) + " " + text(v, R.id.due_date));
		// A future reminder colours the status green; a past one colours it red.
		assertEquals(a.getResources().getColor(R.color.lead_pending_green), ((TextView) v.findViewById(R.id.status)).getCurrentTextColor());
		v = row(a, 1, v);
		assertEquals("04-Mar-2000 16:45:00", text(v, R.id.due_date));
		assertEquals(a.getResources().getColor(R.color.lead_missed_red), ((TextView) v.findViewById(R.id.status)).getCurrentTextColor());
		// Tapping a row starts UpdateLeads with the row's lead id in "ListItemId".
		v.performClick();
		Intent next = TestSupport.nextStarted();
		assertEquals(".UpdateLeads", next.getComponent().getShortClassName());
		assertEquals("13", next.getStringExtra("ListItemId"));
	}

	@Test
	public void pagingStopsWhenTheRowsHeldEqualTheCounter()
	{
		// Six extra leads make 20 for user 2. The first page shows 10, and one tap of Load more
		// reaches the counter of 20, which hides the button.
		for (int i = 0; i < 6; i++)
			Store.addLead(2, "Extra" + i, "Extra Co", "New", null, false);
		AllLeads a = open("allleads");
		assertEquals(10, list(a).getAdapter().getCount());
		assertTrue(shown(a, R.id.btn_loadmore));
		a.findViewById(R.id.btn_loadmore).performClick();
		TestSupport.runBackground();
		// the list shown grows only on the UI thread, once the page is in
		assertEquals(10, list(a).getAdapter().getCount());
		TestSupport.settle();
		assertEquals(20, list(a).getAdapter().getCount());
		assertEquals("20", prefs.getTotalAllLeads());
		assertTrue(!shown(a, R.id.btn_loadmore));
	}

	@Test
	public void searchFindsByNameOrCompanyWithinThePageAndClearingRestoresTheList()
	{
		AllLeads a = open("missed");
		// Two words still find a single match among the missed leads.
		search(a, "khan trad");
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("Fatima", text(row(a, 0, null), R.id.firstname));
		search(a, "tom");
		assertEquals("Baker Builders", text(row(a, 0, null), R.id.company_name));
		// Lead 1's surname is not on the missed page, so the search finds nothing and the empty
		// view replaces the list.
		search(a, "Mehta");
		assertTrue(shown(a, R.id.nolead));
		assertTrue(!shown(a, R.id.list_view));
		((EditText) a.findViewById(R.id.idSearchLeads)).setText("");
		assertEquals(3, list(a).getAdapter().getCount());
		assertTrue(shown(a, R.id.list_view));
		assertTrue(!shown(a, R.id.nolead));
	}

	@Test
	public void searchShowsAgainWhenAnEmptyPageGetsLeads()
	{
		// Moving leads 7 and 8 into the future empties the unscheduled page, which hides the
		// search bar.
		Store.setLeadField(7, "remindDate", "2030-01-05 13:30:00");
		Store.setLeadField(8, "remindDate", "2030-01-05 13:30:00");
		ActivityController<AllLeads> c = Robolectric.buildActivity(AllLeads.class,
				new Intent(app, AllLeads.class).putExtra("frompage", "unscheduled")).setup();
		TestSupport.settle();
		assertTrue(shown(c.get(), R.id.nolead) && !shown(c.get(), R.id.layoutSearch));
		Store.addLead(2, "Nina", "Nord Co", "New", null, false);
		// Pausing and resuming reloads the page, so the new unscheduled lead shows and the search
		// bar comes back.
		c.pause().resume();
		TestSupport.settle();
		assertEquals(1, list(c.get()).getAdapter().getCount());
		assertTrue(shown(c.get(), R.id.layoutSearch) && shown(c.get(), R.id.idSearchLeads));
	}

	@Test
	public void emptySearchAsksForText()
	{
		AllLeads a = open("allleads");
		// Text of only spaces counts as empty, and the first page of 10 rows is kept.
		search(a, "   ");
		assertEquals("Please Enter Search Text", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list(a).getAdapter().getCount());
	}

	@Test
	public void todayPageSetsAnAlarmForEachLeadDueLaterToday()
	{
		String today = LocalDate.now().toString();
		String later = today + " 23:59:59";
		// Lead 1 is due at 23:59:59 today, while lead 2's midnight has passed, so exactly one
		// alarm is set.
		Store.setLeadField(1, "remindDate", later);
		Store.setLeadField(2, "remindDate", today + " 00:00:00");
		open("today");
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(1, shadowOf(alarms.get(0).operation).getRequestCode());
		Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals("1", fired.getStringExtra("leadId"));
		// The fired intent carries the lead id and the lead's reminderId.
		assertEquals(Store.lead(1).get("reminderId"), fired.getStringExtra("IDNum"));
		assertEquals("1", prefs.getAlarmIds());
		// Timestamp.valueOf reads the time in the default zone; both the saved alarm time and the
		// trigger must be within 2 s of it.
		long due = java.sql.Timestamp.valueOf(later).getTime();
		assertTrue(Math.abs(Long.parseLong(prefs.getAlarmTime()) - due) < 2000);
		assertTrue(Math.abs(alarms.get(0).triggerAtTime - due) < 2000);
	}

	@Test
	public void assignMovesTheLeadToThePickedSalespersonAndOffTheList()
	{
		AllLeads a = open("allleads");
		// Row 0 is lead 14, the newest.
		row(a, 0, null).findViewById(R.id.imgassign).performClick();
		TestSupport.settle();
		assertEquals("Lena Fischer", shadowOf(dialog()).getItems()[0].toString());
		// Only one other active salesperson is offered.
		assertEquals(1, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		TestSupport.settle();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.runBackground();
		// the rows shown change only on the UI thread, with the list told
		assertEquals(10, list(a).getAdapter().getCount());
		TestSupport.settle();
		assertEquals("Lead is assign to Lena Fischer Successfully.", shadowOf(dialog()).getMessage().toString());
		assertEquals("3", Store.lead(14).get("ownerId"));
		assertEquals("1", Store.lead(14).get("assignStatus"));
		// The assigned lead drops off the list. The all-leads counter goes from 14 to 13, and
		// pending goes from 5 to 4 because lead 14 was pending.
		assertEquals(9, list(a).getAdapter().getCount());
		assertEquals("13", text(row(a, 0, null), R.id.leadid));
		assertEquals("13 4", prefs.getTotalAllLeads() + " " + prefs.getTotalPendingLeads());
	}

	@Test
	public void noOtherSalespersonSaysSo()
	{
		// With salesperson 3 deactivated there is nobody to assign to, so the owner stays 2.
		Store.setActivated(3, false);
		AllLeads a = open("allleads");
		row(a, 0, null).findViewById(R.id.imgassign).performClick();
		TestSupport.settle();
		assertEquals("No Salesperson Found.Please login to our website as an admin to add sales person.", ShadowToast.getTextOfLatestToast());
		assertEquals("2", Store.lead(14).get("ownerId"));
	}

	@Test
	public void deleteRemovesTheLeadAndUpdatesTheCounters()
	{
		AllLeads a = open("closed");
		// The closed page lists lead 10 and then lead 9, so row 1 is lead 9.
		row(a, 1, null).findViewById(R.id.imgdelete).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.runBackground();
		assertEquals(2, list(a).getAdapter().getCount());
		TestSupport.settle();
		assertEquals("Lead deleted successfully", ShadowToast.getTextOfLatestToast());
		assertNull(Store.lead(9));
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("10", text(row(a, 0, null), R.id.leadid));
		// Lead 9 was closed and a deal, so the counters go from 14, 2 and 3 down to 13, 1 and 2.
		assertEquals("13 1 2", prefs.getTotalAllLeads() + " " + prefs.getTotalClosedLeads() + " " + prefs.getTotalDeals());
	}
}
