// Stand-in of the app's web backend: the lead lists and searches, the calendar, the monthly report, the map and today's reminders.
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Server.Reply;
import standin.Server.Req;
import standin.Store.Lead;

final class ListApi {

	/** endpoint, search endpoint, list (as in Store.LISTS). */
	private static final String[][] LISTS = {
		{"get_all_lead_status", "search_all", "all"},
		{"get_todays_leads", "search_today", "today"},
		{"get_future_leads", "search_pending", "pending"},
		{"get_past_leads", "search_missed", "missed"},
		{"get_unattended_leads", "search_unscheduled", "unscheduled"},
		{"get_closed_leads", "search_closed", "closed"},
		{"getUserDeals", "search_userdeal", "deals"},
	};

	private ListApi() {
	}

	static void routes() {
		for (String[] l : LISTS) {
			Server.ws(l[0], r -> page(r, l[2]));
			Server.ws(l[1], r -> search(r, l[2]));
		}
		Server.ws("getCalendarLeads", ListApi::calendar);
		Server.ws("getCalendarLeadsDetail", ListApi::calendarDay);
		Server.ws("search_calendar", ListApi::calendarSearch);
		Server.ws("salesleads_report", ListApi::report);
		Server.ws("leads_on_map", ListApi::map);
		Server.ws("gettodayreminders", ListApi::todayReminders);
	}

	/** A list row; the calendar rows are the same. */
	private static Map<String, Object> row(Lead l) {
		Map<String, Object> m = Json.obj("leadId", "" + l.id, "firstName", l.get("firstName"), "lastName", l.get("lastName"),
				"companyName", l.get("companyName"), "leadStatusName", Store.name(l.statusId), "assignStatus", l.assignStatus,
				"dealVal", l.deal, "remindDate", l.remind == null ? null : Store.fmt(l.remind));
		if (l.remind != null) {
			m.put("reminderId", "" + l.reminderId);
		}
		return m;
	}

	/** success 1 with the rows under that key, or 0 with a message; the user's counters either way. */
	private static Reply rows(List<Lead> leads, String key, int userId) {
		List<Object> rows = new ArrayList<>();
		for (Lead l : leads) {
			rows.add(row(l));
		}
		Map<String, Object> m = rows.isEmpty() ? Json.obj("success", 0, "message", "No leads found") : Json.obj("success", 1, key, rows);
		m.putAll(Store.counters(userId));
		return Reply.json(m);
	}

	/** A page of a list from the offset the app sends (the rows it holds). */
	private static List<Lead> page(List<Lead> all, int offset) {
		offset = Math.max(0, offset);
		return offset >= all.size() ? new ArrayList<>() : all.subList(offset, Math.min(all.size(), offset + Store.PAGE));
	}

	private static Reply page(Req r, String list) {
		int user = r.i("userId");
		return rows(Store.user(user) == null ? new ArrayList<>() : page(Store.list(user, list), r.i("getLeadId")), "tblleads", user);
	}

	/** Whether the lead's names or company contain the text (any case). */
	private static boolean matches(Lead l, String text) {
		String t = text.trim().toLowerCase();
		String hay = (l.get("firstName") + " " + l.get("lastName") + "\n" + l.get("firstName") + l.get("lastName") + "\n" + l.get("companyName")).toLowerCase();
		return !t.isEmpty() && hay.contains(t);
	}

	private static Reply search(Req r, String list) {
		int user = r.i("userId");
		List<Lead> found = new ArrayList<>();
		if (Store.user(user) != null) {
			for (Lead l : Store.list(user, list)) {
				if (matches(l, r.p("SearchText"))) {
					found.add(l);
				}
			}
		}
		return rows(found, "tblleads", user);
	}

	/** The user's leads with a reminder on that day (all of them when day is null), by reminder time. */
	private static List<Lead> reminders(int userId, LocalDate day) {
		List<Lead> out = new ArrayList<>();
		for (Lead l : Store.list(userId, "all")) {
			if (l.remind != null && (day == null || l.remind.toLocalDate().equals(day))) {
				out.add(l);
			}
		}
		out.sort((a, b) -> a.remind.equals(b.remind) ? a.id - b.id : a.remind.compareTo(b.remind));
		return out;
	}

	private static Reply calendar(Req r) {
		int user = r.i("userid");
		Map<LocalDate, Integer> days = new TreeMap<>();
		if (Store.user(user) != null) {
			for (Lead l : reminders(user, null)) {
				days.merge(l.remind.toLocalDate(), 1, Integer::sum);
			}
		}
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<LocalDate, Integer> e : days.entrySet()) {
			rows.add(Json.obj("reminddate", e.getKey().toString(), "totalleads", "" + e.getValue()));
		}
		Map<String, Object> m = rows.isEmpty() ? Json.obj("success", 0, "message", "No leads found") : Json.obj("success", 1, "leads", rows);
		m.putAll(Store.counters(user));
		return Reply.json(m);
	}

	private static LocalDate day(Req r, String key) {
		java.time.LocalDateTime t = Store.parse(r.p(key));
		return t == null ? null : t.toLocalDate();
	}

	private static Reply calendarDay(Req r) {
		int user = r.i("userid");
		LocalDate day = day(r, "SearchDate");
		List<Lead> leads = Store.user(user) == null || day == null ? new ArrayList<>() : page(reminders(user, day), r.i("startlimit"));
		return rows(leads, "leads", user);
	}

	private static Reply calendarSearch(Req r) {
		int user = r.i("userId");
		LocalDate day = day(r, "SearchDate");
		List<Lead> found = new ArrayList<>();
		if (Store.user(user) != null && day != null) {
			for (Lead l : reminders(user, day)) {
				if (matches(l, r.p("SearchText"))) {
					found.add(l);
				}
			}
		}
		return rows(found, "tblleads", user);
	}

	/** The user's leads started on each day of the current month. */
	private static Reply report(Req r) {
		int user = r.i("UserId");
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		Map<LocalDate, Integer> days = new TreeMap<>();
		if (Store.user(user) != null) {
			for (Lead l : Store.list(user, "all")) {
				LocalDate d = l.start.toLocalDate();
				if (!d.isBefore(first) && d.isBefore(first.plusMonths(1))) {
					days.merge(d, 1, Integer::sum);
				}
			}
		}
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<LocalDate, Integer> e : days.entrySet()) {
			rows.add(Json.obj("leaddate", e.getKey().toString(), "total", "" + e.getValue()));
		}
		return rows.isEmpty() ? AccountApi.fail("No record found") : Reply.json(Json.obj("success", 1, "tblleads", rows));
	}

	private static boolean number(String s) {
		try {
			return Double.isFinite(Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The user's placed leads with a reminder in the range (and those without one when isUnscheduled is Yes). */
	private static Reply map(Req r) {
		int user = r.i("UserId");
		LocalDate from = day(r, "FrmDate");
		LocalDate to = day(r, "ToDate");
		if (from == null || to == null || to.isBefore(from)) {
			return AccountApi.fail("Please choose a valid date range");
		}
		List<Object> rows = new ArrayList<>();
		for (Lead l : Store.user(user) == null ? new ArrayList<Lead>() : Store.list(user, "all")) {
			LocalDate d = l.remind == null ? null : l.remind.toLocalDate();
			boolean inRange = d == null ? r.p("isUnscheduled").equalsIgnoreCase("Yes") : !d.isBefore(from) && !d.isAfter(to);
			if (inRange && number(l.get("latitude")) && number(l.get("longitude"))) {
				List<String> parts = new ArrayList<>();
				for (String k : new String[] {"streetName", "city", "state", "country"}) {
					if (!l.get(k).trim().isEmpty()) {
						parts.add(l.get(k).trim());
					}
				}
				String address = String.join(", ", parts);
				rows.add(Json.obj("id", "" + l.id, "name", (l.get("firstName") + " " + l.get("lastName")).trim(), "address", address,
						"latitude", l.get("latitude").trim(), "longitude", l.get("longitude").trim(), "comment", Store.newestComment(l.id)));
			}
		}
		return rows.isEmpty() ? AccountApi.fail("No leads with a location in this period") : Reply.json(Json.obj("success", 1, "tblleads", rows));
	}

	private static Reply todayReminders(Req r) {
		int user = r.i("userId");
		List<Object> rows = new ArrayList<>();
		for (Lead l : Store.user(user) == null ? new ArrayList<Lead>() : Store.list(user, "today")) {
			rows.add(Json.obj("leadId", "" + l.id, "remindDate", Store.fmt(l.remind), "reminderId", "" + l.reminderId));
		}
		return rows.isEmpty() ? AccountApi.fail("No reminders today") : Reply.json(Json.obj("success", 1, "Reminders", rows));
	}
}
