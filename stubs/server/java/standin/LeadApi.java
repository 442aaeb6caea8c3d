// Stand-in of the app's web backend: one lead (read, create, update, assign, delete), its comments, the admin's lookups and salespeople.
package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Server.Reply;
import standin.Server.Req;
import standin.Store.Account;
import standin.Store.Comment;
import standin.Store.Lead;
import standin.Store.Lookup;

final class LeadApi {

	/** Per lookup kind: the get and add endpoints, the array, the name and id keys of a row, the add request's name key and the add reply's id key, a label. */
	private static final String[][] KINDS = {
		{"category", "get_category", "add_category", "tblcategory", "categoryName", "categoryId", "categoryName", "categoryid", "Category"},
		{"source", "get_leadsource", "add_lead_source", "sourcelist", "SourceName", "SourceId", "leadSourceName", "leadsourceId", "Lead source"},
		{"status", "get_leadstatus", "add_leadstatus", "tblleadstatus", "leadStatusName", "leadStatusId", "leadStatusName", "leadStatusId", "Lead status"},
		{"product", "get_product", "add_product", "tblproduct", "productName", "productId", "productName", "productId", "Product"},
	};

	private LeadApi() {
	}

	static void routes() {
		Server.ws("getleads_by_leadId", LeadApi::byId);
		Server.ws("update_leads", r -> save(r, false));
		Server.ws("add_leads", r -> save(r, true));
		Server.ws("assignLeadToSalesPerson", LeadApi::assign);
		Server.ws("deleteLead", LeadApi::delete);
		Server.ws("getAllSalesPersonFromAdmin", LeadApi::salesPeople);
		Server.ws("leadcomment", LeadApi::comment);
		for (String[] k : KINDS) {
			Server.ws(k[1], r -> lookups(r, k));
			Server.ws(k[2], r -> addLookup(r, k));
		}
	}

	/** The lead's full row, in the order UpdateLeads reads it. */
	private static Reply byId(Req r) {
		Lead l = Store.leads.get(r.i("leadId"));
		if (l == null) {
			return AccountApi.fail("Lead not found");
		}
		Map<String, Object> row = Json.obj();
		for (String k : new String[] {"firstName", "lastName", "companyName", "city", "state", "country"}) {
			row.put(k, l.get(k));
		}
		row.put("latitude", l.get("latitude").isEmpty() ? null : l.get("latitude"));
		row.put("longitude", l.get("longitude").isEmpty() ? null : l.get("longitude"));
		for (String k : new String[] {"postalCode", "designation", "streetName"}) {
			row.put(k, l.get(k));
		}
		row.put("categoryName", Store.name(l.categoryId));
		for (String k : new String[] {"phoneNo", "mobileNo", "email", "websiteName"}) {
			row.put(k, l.get(k));
		}
		row.put("deals", l.deal);
		row.put("leadStatusName", Store.name(l.statusId));
		row.put("productName", Store.name(l.productId));
		row.put("sourceName", Store.name(l.sourceId));
		row.put("remindDate", l.remind == null ? null : Store.fmt(l.remind));
		row.put("reminderId", l.remind == null ? "" : "" + l.reminderId);
		for (String k : new String[] {"expectedAmount", "paymentReceived", "facebookId"}) {
			row.put(k, l.get(k));
		}
		row.put("yahooId", Store.newestComment(l.id));
		for (String k : new String[] {"twitterId", "gtalkId", "faxNo", "skypeId", "linkedInId", "businessCardImage"}) {
			row.put(k, l.get(k));
		}
		row.put("startDateTime", Store.fmt(l.start));
		row.put("productId", "" + l.productId);
		row.put("categoryId", "" + l.categoryId);
		row.put("leadStatusId", "" + l.statusId);
		row.put("sourceId", "" + l.sourceId);
		row.put("assignStatus", l.assignStatus);
		List<Object> rows = new ArrayList<>();
		rows.add(row);
		return Reply.json(Json.obj("success", 1, "tblleads", rows));
	}

	/** update_leads (by leadId; keeps coordinates and comments) or add_leads (for userId; takes coordinates, the first comment in yahooId). */
	private static Reply save(Req r, boolean create) {
		Lead l;
		Account owner;
		if (create) {
			owner = Store.user(r.i("userId"));
			l = null;
		} else {
			l = Store.leads.get(r.i("leadId"));
			owner = l == null ? null : Store.accounts.get(l.ownerId);
		}
		String error = owner == null ? (create ? "Unknown user" : "Lead not found")
				: r.p("firstName").trim().isEmpty() ? "Please enter the first name" : null;
		LocalDateTime remind = Store.parse(r.p("remindDate"));
		if (error == null && remind == null && !create) {
			error = "Please choose a valid reminder date";
		}
		if (error != null) {
			Map<String, Object> m = Json.obj("success", 0, "message", error);
			m.putAll(Store.counters(owner == null ? -1 : owner.id));
			return Reply.json(m);
		}
		if (create) {
			l = Store.newLead(owner);
			for (String k : new String[] {"latitude", "longitude"}) {
				String v = r.p(k).trim();
				l.text.put(k, v.equals("null") ? "" : v);
			}
			if (!r.p("yahooId").trim().isEmpty()) {
				Store.addComment(l.id, r.p("yahooId").trim(), null);
			}
		}
		for (String k : Store.TEXT) {
			if (!k.equals("latitude") && !k.equals("longitude")) {
				l.text.put(k, r.p(k).trim());
			}
		}
		l.categoryId = id(r, "categoryId", "category");
		l.statusId = id(r, "leadStatusId", "status");
		l.productId = id(r, "leadProductId", "product");
		l.sourceId = id(r, "leadSourceId", "source");
		l.deal = "1".equals(r.p("deals").trim()) ? 1 : 0;
		LocalDateTime start = Store.parse(r.p("startDateTime"));
		if (start != null) {
			l.start = start;
		}
		Store.setReminder(l, remind);
		Map<String, Object> m = Json.obj("success", 1, "message", create ? "Lead is Added Successfully" : "Lead is Updated Successfully",
				"leadId", l.id);
		if (l.remind != null) {
			m.put("reminderId", l.reminderId);
		}
		m.putAll(Store.counters(owner.id));
		return Reply.json(m);
	}

	/** A lookup id as sent when it names a lookup of that kind, else -1 (none). */
	private static int id(Req r, String key, String kind) {
		Lookup k = Store.lookup(r.i(key));
		return k == null || !k.kind.equals(kind) ? -1 : k.id;
	}

	private static Reply assign(Req r) {
		Account from = Store.user(r.i("useridold"));
		Account to = Store.user(r.i("useridnew"));
		Lead l = Store.leads.get(r.i("leadid"));
		if (from == null || to == null || l == null || l.ownerId != from.id || to.id == from.id || to.adminId != from.adminId) {
			return AccountApi.fail("Problem in assigning Lead");
		}
		l.ownerId = to.id;
		l.assignStatus = "1";
		Map<String, Object> m = Json.obj("success", 1, "message", "Lead assigned to " + to.name());
		m.putAll(Store.counters(from.id));
		return Reply.json(m);
	}

	private static Reply delete(Req r) {
		Lead l = Store.leads.get(r.i("leadid"));
		if (l == null || l.ownerId != r.i("userid")) {
			return AccountApi.fail("Problem in deleting Lead");
		}
		Store.leads.remove(l.id);
		Store.comments.removeIf(c -> c.leadId == l.id);
		Map<String, Object> m = Json.obj("success", 1, "message", "Lead deleted successfully");
		m.putAll(Store.counters(r.i("userid")));
		return Reply.json(m);
	}

	/** The other live salespeople under the caller's admin. */
	private static Reply salesPeople(Req r) {
		Account me = Store.user(r.i("userid"));
		List<Object> rows = new ArrayList<>();
		for (Account a : Store.accounts.values()) {
			if (me != null && Store.user(a.id) != null && a.id != me.id && a.adminId == me.adminId && a.activated && !a.inactivated) {
				rows.add(Json.obj("userid", "" + a.id, "firstname", a.name()));
			}
		}
		return rows.isEmpty() ? AccountApi.fail("No Salesperson Found") : Reply.json(Json.obj("success", 1, "users", rows));
	}

	private static Reply comment(Req r) {
		String action = r.p("action");
		if (action.equals("addnote")) {
			Lead l = Store.leads.get(r.i("leadid"));
			if (l == null || r.p("note").trim().isEmpty()) {
				return result("fail", "Lead not found or empty note");
			}
			Comment c = Store.addComment(l.id, r.p("note").trim(), Store.parse(r.p("date")));
			return Reply.json(Json.obj("result", "success", "comment", c.message, "id", "" + c.id));
		}
		if (action.equals("viewComment")) {
			List<Object> rows = new ArrayList<>();
			for (Comment c : Store.commentsOf(r.i("leadid"))) {
				rows.add(Json.obj("id", "" + c.id, "leadid", "" + c.leadId, "message", c.message, "logdate", Store.fmt(c.logdate)));
			}
			return rows.isEmpty() ? result("fail", "No comments") : Reply.json(Json.obj("result", "success", "comments", rows));
		}
		boolean update = action.equals("updatecomment");
		int leadId = r.i(update ? "leadId" : "leadid");
		for (Comment c : Store.comments) {
			if (c.id == r.i("id") && c.leadId == leadId && (action.equals("deletecomment") || update && !r.p("comment").trim().isEmpty())) {
				if (update) {
					c.message = r.p("comment").trim();
				} else {
					Store.comments.remove(c);
				}
				return result("success", update ? "Comment updated" : "Comment deleted");
			}
		}
		return result("fail", "Comment not found or unknown action");
	}

	private static Reply result(String result, String message) {
		return Reply.json(Json.obj("result", result, "message", message));
	}

	private static Reply lookups(Req r, String[] k) {
		List<Object> rows = new ArrayList<>();
		for (Lookup x : Store.lookups(r.i("adminId"), k[0])) {
			rows.add(Json.obj(k[4], x.name, k[5], "" + x.id));
		}
		return rows.isEmpty() ? AccountApi.fail("No " + k[8].toLowerCase() + " found") : Reply.json(Json.obj("success", 1, k[3], rows));
	}

	private static Reply addLookup(Req r, String[] k) {
		Account admin = Store.accounts.get(r.i("adminId"));
		String name = r.p(k[6]).trim();
		if (admin == null || !"Admin".equals(admin.role)) {
			return AccountApi.fail("Unknown admin");
		}
		if (name.isEmpty()) {
			return AccountApi.fail("Please enter a name");
		}
		if (Store.find(admin.id, k[0], name) != null) {
			return AccountApi.fail(k[8] + " \"" + name + "\" already exists");
		}
		return Reply.json(Json.obj("success", 1, "message", k[8] + " added", k[7], Store.lookupFor(admin.id, k[0], name).id));
	}
}
