/*
 * Checks the calendar, a day's lead list and the monthly report through the screens themselves.
 * Before each test, sam.carter's id and admin id 1 are put in the preferences. The month grid is
 * read through CalendarAdapter.dayString, which holds one ISO date per grid cell. A cell is found
 * at that index less the grid's first visible position. Dates come from LocalDate.now, so the
 * expected titles, counts and cells follow the day the tests run.
 */
package com.raltafen.tenacioussales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** The calendar and monthly report jobs: the month grid, a day's leads, the report's bars. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest
{
	/**
	 * Matches the calendar title, for example "February 2025".
	 */
	private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);
	private final LocalDate today = LocalDate.now();
	private AppPreferences prefs;
	private int sam;

	@Before
	public void setUp()
	{
		TestSupport.setUp();
		Store.reset();
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		sam = Store.userId("sam.carter@example.com");
		prefs.setUserId("" + sam);
		prefs.setAdminId("1");
	}

	private Activity fromDashboard(int tile) throws Exception
	{
		// Opening the dashboard may start other screens. The loop drains them, so the next started
		// intent is the tile's.
		Activity dash = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
		while (TestSupport.nextStarted() != null)
			;
		dash.findViewById(tile).performClick();
		return TestSupport.open(TestSupport.nextStarted());
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The grid cell of that date (laid out), or null when the month shown lacks it. */
	private static View cell(CalendarView cal, LocalDate date)
	{
		// dayString holds dates as LocalDate.toString writes them, so indexOf finds a date's cell.
		// A result of -1 means the month shown lacks that date.
		int pos = CalendarAdapter.dayString.indexOf(date.toString());
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		// getChildAt counts only laid-out children, so the position is shifted by the first
		// visible one.
		return pos < 0 ? null : grid.getChildAt(pos - grid.getFirstVisiblePosition());
	}

	private static String count(CalendarView cal, LocalDate date)
	{
		// Throws when the date is not in the grid, since cell then answers null.
		return ((TextView) cell(cal, date).findViewById(R.id.tv_leads_count)).getText().toString();
	}

	private static void tap(CalendarView cal, LocalDate date)
	{
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		int pos = CalendarAdapter.dayString.indexOf(date.toString());
		// Passes the cell view and its position, as the grid itself would on a tap.
		grid.performItemClick(cell(cal, date), pos, pos);
	}

	private static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	@Test
	public void calendarShowsTheMonthsCountsAndSteps() throws Exception
	{
		CalendarView cal = (CalendarView) fromDashboard(R.id.li_dash_content_3);
		assertEquals(TITLE.format(today), text(cal, R.id.title));
		assertEquals(View.GONE, cal.findViewById(R.id.tv_calender_nolead).getVisibility());
		LocalDate first = today.withDayOfMonth(1);
		// ISO weekdays run 1 to 7 for Monday to Sunday, and % 7 makes Sunday 0, the grid's first
		// column. For a month starting on a Wednesday, lead is 3 and the 1st sits at index 3.
		int lead = first.getDayOfWeek().getValue() % 7;
		assertEquals(0, CalendarAdapter.dayString.size() % 7);
		assertEquals(first.toString(), CalendarAdapter.dayString.get(lead));
		// Cells before the 1st show no number, so the first cell is empty unless the month starts
		// on a Sunday.
		assertEquals(lead > 0 ? "" : "1", ((TextView) ((GridView) cal.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.date)).getText());
		// the seed has two reminders today
		assertEquals("2", count(cal, today));
		tap(cal, today);
		assertTrue(cell(cal, today).isSelected());
		Intent day = TestSupport.nextStarted();
		assertEquals(today.toString(), day.getStringExtra("searchdate"));
		// The day screen receives the date and that day's count as string extras.
		assertEquals("2", day.getStringExtra("totalleads"));

		// two months on, the seed has no reminders: blank counts, and a tap opens nothing
		click(cal, R.id.img_calendar_next);
		click(cal, R.id.img_calendar_next);
		LocalDate later = first.plusMonths(2);
		assertEquals(TITLE.format(later), text(cal, R.id.title));
		// later is the 1st of its month, so plus 14 days is the 15th, which is always in the grid.
		assertEquals("", count(cal, later.plusDays(14)));
		tap(cal, later.plusDays(14));
		assertTrue(cell(cal, later.plusDays(14)).isSelected());
		// A day with no leads is still selected, but no screen starts.
		assertNull(TestSupport.nextStarted());

		click(cal, R.id.img_calendar_previous);
		assertEquals(TITLE.format(first.plusMonths(1)), text(cal, R.id.title));
		// img_calendar returns to the current month from whichever month is shown.
		click(cal, R.id.img_calendar);
		assertEquals(TITLE.format(today), text(cal, R.id.title));
		assertEquals("2", count(cal, today));
	}

	@Test
	public void monthStepsFromThe31st() throws Exception
	{
		CalendarView cal = (CalendarView) TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CalendarView.class));
		// as the screen builds it when opened on 31 January 2025
		cal.month = new GregorianCalendar(2025, 0, 31);
		cal.adapter = new CalendarAdapter(cal, cal.month);
		((GridView) cal.findViewById(R.id.gridview)).setAdapter(cal.adapter);
		click(cal, R.id.img_calendar_next);
		assertEquals("February 2025", text(cal, R.id.title));
		// 1 February 2025 is a Saturday, so 6 leading cells plus 28 days make 34 cells, padded to
		// 35, five full weeks.
		assertEquals(35, CalendarAdapter.dayString.size());
		assertEquals("2025-02-01", CalendarAdapter.dayString.get(6));
		click(cal, R.id.img_calendar_previous);
		click(cal, R.id.img_calendar_previous);
		// Two steps back from February reach December 2024, across the year boundary.
		assertEquals("December 2024", text(cal, R.id.title));
		click(cal, R.id.img_calendar_next);
		assertEquals("January 2025", text(cal, R.id.title));
	}

	@Test
	public void aDayPagesSearchesAndOpensALead() throws Exception
	{
		for (int i = 0; i < 11; i++)
			Store.addLead(sam, "Extra" + i, "Bulk Co", "New", today + " 20:00:00", false);
		CalendarView cal = (CalendarView) TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CalendarView.class));
		assertEquals("13", count(cal, today));
		tap(cal, today);
		Activity day = TestSupport.open(TestSupport.nextStarted());
		assertEquals(today.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)), text(day, R.id.btn_header_title));
		ListView list = (ListView) day.findViewById(R.id.list_view);
		// The first page holds 10 leads. Load more fetches the other 3 and then hides its button.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, day.findViewById(R.id.btn_loadmore).getVisibility());
		day.findViewById(R.id.btn_loadmore).performClick();
		// runBackground runs only the page fetch. The rows are added when settle runs the UI
		// thread's part.
		TestSupport.runBackground();
		// the list shown grows only on the UI thread, once the page is in
		assertEquals(10, list.getAdapter().getCount());
		TestSupport.settle();
		// the day's count is what its pages deliver
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(View.GONE, day.findViewById(R.id.btn_loadmore).getVisibility());

		((TextView) day.findViewById(R.id.idSearchLeads)).setText("mehta");
		TestSupport.settle();
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = TestSupport.nextStarted();
		assertEquals(".UpdateLeads", open.getComponent().getShortClassName());
		assertEquals("1", open.getStringExtra("ListItemId"));
	}

	@Test
	public void monthlyReportDrawsBarsOnTheCodesScale() throws Exception
	{
		// A new user, so leads in the seed do not count toward the report.
		int user = Store.addUser("rita@example.com", "pw123456", "Rita", 1, 0, true, "Asia/Kolkata");
		prefs.setUserId("" + user);
		for (int i = 0; i < 15; i++)
			Store.setLeadField(Store.addLead(user, "L" + i, "Co", "New", "", false), "startDateTime", today.withDayOfMonth(i < 3 ? 1 : 2) + " 08:00:00");
		Activity report = fromDashboard(R.id.li_dash_content_6);
		assertEquals(View.GONE, report.findViewById(R.id.li_norecord).getVisibility());
		assertEquals(View.VISIBLE, report.findViewById(R.id.scrl).getVisibility());
		ViewGroup y = (ViewGroup) report.findViewById(R.id.lila_Yaxis);
		ViewGroup bars = (ViewGroup) report.findViewById(R.id.lila_Xaxis);
		ViewGroup dates = (ViewGroup) report.findViewById(R.id.li_date);
		// highest count 12: steps of 10 up to 100, 0 at the bottom
		assertEquals(11, y.getChildCount());
		assertEquals("100", ((TextView) y.getChildAt(0)).getText());
		assertEquals("0", ((TextView) y.getChildAt(10)).getText());
		int gap = y.getChildAt(0).getLayoutParams().height;
		assertEquals(2, bars.getChildCount());
		assertEquals("  01", ((TextView) dates.getChildAt(0)).getText());
		assertEquals("  02", ((TextView) dates.getChildAt(1)).getText());
		assertEquals("3", ((TextView) ((ViewGroup) bars.getChildAt(0)).getChildAt(0)).getText());
		assertEquals("12", ((TextView) ((ViewGroup) bars.getChildAt(1)).getChildAt(0)).getText());
		// Bar height is count / 10 label gaps plus 35. So 3 gives 0.3 × gap + 35 and 12 gives 1.2
		// × gap + 35.
		assertEquals(Math.round(0.3 * gap) + 35, bars.getChildAt(0).getLayoutParams().height);
		assertEquals(Math.round(1.2 * gap) + 35, bars.getChildAt(1).getLayoutParams().height);
	}

	@Test
	public void anEmptyMonthShowsTheNoLeadAndNoRecordViews() throws Exception
	{
		int user = Store.addUser("rita@example.com", "pw123456", "Rita", 1, 0, true, "Asia/Kolkata");
		prefs.setUserId("" + user);
		// no reminder, and started last month
		Store.setLeadField(Store.addLead(user, "Old", "Co", "New", "", false), "startDateTime", today.withDayOfMonth(1).minusDays(3) + " 08:00:00");
		Activity cal = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CalendarView.class));
		assertEquals(View.VISIBLE, cal.findViewById(R.id.tv_calender_nolead).getVisibility());
		Activity report = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MonthlyReport.class));
		assertEquals(View.VISIBLE, report.findViewById(R.id.li_norecord).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.scrl).getVisibility());
	}
}
