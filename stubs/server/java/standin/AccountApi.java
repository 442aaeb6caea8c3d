// Stand-in of the app's web backend: accounts and sessions (login, social login, register, activation, passwords, status, time zone, devices, feedback, Google user info).
package standin;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.Server.Reply;
import standin.Server.Req;
import standin.Store.Account;
import standin.Store.Payment;

/**
 * Binds backend handlers to Server and answers them from Store's shared static records. Each
 * handler reads request parameters as strings with r.p or as ints with r.i. It refuses through
 * fail, as success 0 with a message, or answers with a JSON or HTML Reply.
 */
final class AccountApi {

	/** The zone names getTimeZone offers: the JDK's region/city zones. */
	private static final List<String> ZONES = new ArrayList<>();

	static {
		// The TreeSet sorts the names, so the list goes out in alphabetical order. The pattern
		// keeps only names under the nine listed areas, built from letters, '_', '/' and '-'.
		// "America/Argentina/Buenos_Aires" is kept, while "UTC", "US/Eastern" and "Etc/GMT+5" are
		// dropped.
		for (String z : new TreeSet<>(ZoneId.getAvailableZoneIds())) {
			if (z.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[A-Za-z_/-]+")) {
				ZONES.add(z);
			}
		}
	}

	private AccountApi() {
	}

	static void routes() {
		// Handlers are bound either by service name (ws) or by URL path. /reset is the link that
		// forgotPassword mails out, and /oauth2/v1/userinfo answers lookups of Google tokens.
		Server.ws("login_service", AccountApi::login);
		Server.ws("service_login_fb_gmail", AccountApi::socialLogin);
		Server.ws("register_p", AccountApi::register);
		Server.ws("resend_mail", AccountApi::resendMail);
		Server.ws("forgot_password", AccountApi::forgotPassword);
		Server.ws("get_countrylist", AccountApi::countries);
		Server.ws("checkUserStatus", AccountApi::checkUserStatus);
		Server.ws("inactivate_user", AccountApi::inactivate);
		Server.ws("getTimeZone", AccountApi::getTimeZone);
		Server.ws("updateTimeZone", AccountApi::updateTimeZone);
		Server.ws("get_updatedevicetoken", AccountApi::deviceToken);
		Server.ws("send_feedback", AccountApi::feedback);
		Server.path("/push/register", AccountApi::pushRegister);
		Server.path("/activate", AccountApi::activate);
		Server.path("/reset", AccountApi::resetPassword);
		Server.path("/oauth2/v1/userinfo", AccountApi::googleUserInfo);
	}

	static Reply fail(String message) {
		// Every refusal below has this shape: success 0 and a readable message.
		return Reply.json(Json.obj("success", 0, "message", message));
	}

	private static Reply login(Req r) {
		Account a = Store.userByEmail(r.p("userName"));
		// An empty stored password always refuses, so an account with no password set cannot sign
		// in this way. The typed password is trimmed, but the stored one is compared as it is.
		if (a == null || a.password.isEmpty() || !a.password.equals(r.p("password").trim())) {
			return fail("No users found");
		}
		// Accounts that are not yet activated and accounts that are inactivated get the same
		// message, which differs from the one for bad credentials.
		if (!a.activated || a.inactivated) {
			return fail("Inactivate User");
		}
		a.deviceId = r.p("deviceId");
		// The device id is always overwritten, but a blank token keeps the token stored before.
		if (!r.p("devicetoken").trim().isEmpty()) {
			a.deviceToken = r.p("devicetoken").trim();
		}
		return Reply.json(session(a));
	}

	/** What both logins answer: the subscription state and the user's row with its counters. */
	private static Map<String, Object> session(Account a) {
		Payment p = Store.subscription(a.id);
		// Only a payment whose expiry is already past counts as lapsed. With no payment,
		// issubscribed is false and isPurchaseExpired is "false".
		boolean lapsed = p != null && p.expiry.isBefore(Store.now());
		// adminId and dayscount go out as strings, while userId goes out as a number.
		Map<String, Object> user = Json.obj("userId", a.id, "adminId", "" + a.adminId, "userRole", a.role, "email", a.email,
				"userName", a.name(), "firstName", a.firstName, "lastName", a.lastName, "dayscount", "" + Store.daysCount(a),
				"createddate", Store.fmt(a.created), "TodayDate", Store.fmt(Store.now()), "profilePicture", a.profilePicture);
		// The counters are merged into the same row, so a counter key equal to one of the fields
		// above would replace it.
		user.putAll(Store.counters(a.id));
		List<Object> users = new ArrayList<>();
		users.add(user);
		return Json.obj("success", 1, "message", "Login successful", "issubscribed", p != null, "expire_date", p == null ? "" : Store.fmt(p.expiry),
				"timeZone", a.timeZone, "isPurchaseExpired", lapsed ? "true" : "false", "tbluser", users);
	}

	/** Facebook / Google: the user of that e-mail, or a new activated one (the provider vouches for the address). */
	private static Reply socialLogin(Req r) {
		String email = r.p("email").trim();
		// Only the presence of '@' is checked here; register applies a stricter pattern.
		if (email.isEmpty() || !email.contains("@")) {
			return fail("Could not read your e-mail address, please try again.");
		}
		Account a = Store.userByEmail(email);
		if (a == null) {
			// When the address is taken but no user has it, another kind of account holds it, so
			// no user is created for it.
			if (Store.emailTaken(email)) {
				return fail("This e-mail belongs to an admin account.");
			}
			String first = r.p("fname").trim().isEmpty() ? email.substring(0, email.indexOf('@')) : r.p("fname").trim();
			a = Store.newAccount("User", email, first, r.p("lname").trim(), 0);
			// Each new social user heads a new admin team of its own, named "<first>'s team", and
			// is activated at once without a mail.
			a.adminId = Store.newAdmin(first + "'s team", "");
			a.activated = true;
		} else if (!a.activated || a.inactivated) {
			return fail("Inactivate User");
		}
		a.deviceId = r.p("deviceId");
		// This service names the parameter device_token, while login uses devicetoken.
		if (!r.p("device_token").trim().isEmpty()) {
			a.deviceToken = r.p("device_token").trim();
		}
		return Reply.json(session(a));
	}

	/** A new salesperson, heading a new admin of its own, not yet activated; the activation mail is recorded. */
	private static Reply register(Req r) {
		String email = r.p("email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("Please enter a valid e-mail address.");
		}
		if (r.p("password").trim().isEmpty() || r.p("firstName").trim().isEmpty()) {
			return fail("Please enter your name and a password.");
		}
		if (Store.emailTaken(email)) {
			return fail("This e-mail is already registered.");
		}
		// The last name is always left empty at registration.
		Account a = Store.newAccount("User", email, r.p("firstName").trim(), "", 0);
		a.adminId = Store.newAdmin(a.firstName + "'s team", "");
		a.password = r.p("password").trim();
		a.countryId = r.p("countryId");
		a.mobileNo = r.p("mobileNo").trim();
		a.deviceId = r.p("deviceId");
		// The device token is stored as sent, untrimmed and even when blank, unlike in login.
		a.deviceToken = r.p("deviceToken");
		Store.activationMail(a);
		return Reply.json(Json.obj("success", 1, "message", "Registered. Please open the link we sent to " + email + " to activate your account.",
				"userId", a.id));
	}

	private static Reply resendMail(Req r) {
		Account a = Store.userByEmail(r.p("email"));
		if (a == null) {
			return fail("This e-mail is not registered.");
		}
		// Only accounts that are not yet activated get another activation mail.
		if (a.activated) {
			return fail("Your account is already activated.");
		}
		Store.activationMail(a);
		return Reply.json(Json.obj("success", 1, "message", "The activation link has been sent to " + a.email + "."));
	}

	private static Reply forgotPassword(Req r) {
		Account a = Store.userByEmail(r.p("email"));
		if (a == null) {
			return fail("This e-mail is not registered.");
		}
		// Every request makes a new key, and only the latest one matches in resetPassword, so
		// earlier links stop working.
		a.resetKey = java.util.UUID.randomUUID().toString();
		Store.mail(a.email, "Reset your password", "Hello " + a.firstName + ",\nopen this link to choose a new password:",
				Server.base() + "/reset?key=" + a.resetKey);
		return Reply.json(Json.obj("success", 1, "message", "A link to reset your password has been sent to " + a.email + "."));
	}

	/** The link of an activation mail. */
	private static Reply activate(Req r) {
		for (Account a : Store.accounts.values()) {
			// Deleted accounts are skipped, and clearing the key makes the link work only once.
			if (!a.deleted && a.activationKey != null && a.activationKey.equals(r.p("key"))) {
				a.activated = true;
				a.activationKey = null;
				return Reply.html("Account activated", "<p>" + Server.esc(a.email) + " is active. You can now log in from the app.</p>");
			}
		}
		return Reply.html("Activation failed", "<p>This activation link is unknown or was already used.</p>").status(404);
	}

	/** The link of a reset mail: a form, then the new password. */
	private static Reply resetPassword(Req r) {
		Account a = null;
		// There is no break, so if two accounts held the same key, the last one iterated would
		// win.
		for (Account c : Store.accounts.values()) {
			if (!c.deleted && c.resetKey != null && c.resetKey.equals(r.p("key"))) {
				a = c;
			}
		}
		if (a == null) {
			return Reply.html("Reset failed", "<p>This link is unknown or was already used.</p>").status(404);
		}
		// A request without a password, or with a blank one, gets the form, which posts the key
		// back to /reset together with the new password.
		if (r.p("password").trim().isEmpty()) {
			return Reply.html("Reset your password", "<form method=\"post\" action=\"/reset\"><input type=\"hidden\" name=\"key\" value=\""
					+ Server.esc(a.resetKey) + "\"><input type=\"password\" name=\"password\" placeholder=\"New password\">"
					+ " <button type=\"submit\">Save</button></form>");
		}
		a.password = r.p("password").trim();
		// Clearing the key makes the link single-use; a second visit gets the 404 page.
		a.resetKey = null;
		return Reply.html("Password changed", "<p>You can now log in with your new password.</p>");
	}

	private static Reply countries(Req r) {
		List<Object> rows = new ArrayList<>();
		for (String[] c : Store.countries) {
			rows.add(Json.obj("country_id", c[0], "country_name", c[1], "country_code", c[2]));
		}
		// An empty country table is reported as a failure, not as an empty list.
		return rows.isEmpty() ? fail("No countries") : Reply.json(Json.obj("success", 1, "tblcountry", rows));
	}

	/** The session check: records last-seen data and derives the subscription state from the records. */
	private static Reply checkUserStatus(Req r) {
		Account a = Store.user(r.i("userId"));
		if (a == null) {
			// When no user has this id, the answer marks the account as deleted and turns every
			// purchase flag off.
			return Reply.json(Json.obj("isAccountDeleted", "yes", "issubscribed", "false", "expire_date", "", "showPurchase", "No",
					"PurchaseExpired", "No"));
		}
		a.isActive = r.p("isActive");
		a.lastSeen = Store.now();
		// The location is updated only when both coordinates are given.
		if (!r.p("latitude").isEmpty() && !r.p("longitude").isEmpty()) {
			a.lastLat = r.p("latitude");
			a.lastLng = r.p("longitude");
		}
		Payment p = Store.subscription(a.id);
		if (p != null) {
			// For a paying user, showPurchase and PurchaseExpired both follow the expiry: "Yes"
			// once it has passed.
			String lapsed = p.expiry.isBefore(Store.now()) ? "Yes" : "No";
			return Reply.json(Json.obj("isAccountDeleted", "no", "issubscribed", "true", "expire_date", Store.fmt(p.expiry),
					"showPurchase", lapsed, "PurchaseExpired", lapsed));
		}
		// Without a payment this is the trial: at day 31 and later showPurchase is "Yes", while
		// day 30 still gives "No"; PurchaseExpired stays "No".
		return Reply.json(Json.obj("isAccountDeleted", "no", "issubscribed", "false", "expire_date", "",
				"showPurchase", Store.daysCount(a) > 30 ? "Yes" : "No", "PurchaseExpired", "No"));
	}

	/** Records the request for the admin and inactivates the account, which login then refuses. */
	private static Reply inactivate(Req r) {
		Account a = Store.user(r.i("userid"));
		// The admin id is compared as a string against the trimmed parameter: adminId 7 matches "7
		// " but not "07".
		if (a == null || !("" + a.adminId).equals(r.p("adminid").trim())) {
			return fail("Unknown user");
		}
		if (r.p("reason").trim().isEmpty()) {
			return fail("Please give a reason");
		}
		Store.inactivations.add(Store.strings("userId", "" + a.id, "adminId", "" + a.adminId, "reason", r.p("reason").trim(),
				"date", Store.fmt(Store.now())));
		// From now on login refuses this account with "Inactivate User".
		a.inactivated = true;
		return Reply.json(Json.obj("success", 1, "message", "Your Request has been sent to Admin for approval."));
	}

	private static Reply getTimeZone(Req r) {
		Account a = Store.user(r.i("userid"));
		if (a == null) {
			return fail("Unknown user");
		}
		List<Object> rows = new ArrayList<>();
		for (String z : ZONES) {
			rows.add(Json.obj("tz_name", z));
		}
		// Every known user gets the same full list, and usertimezone may be empty when no zone is
		// set.
		return Reply.json(Json.obj("success", 1, "usertimezone", a.timeZone, "tbltimezone", rows));
	}

	private static Reply updateTimeZone(Req r) {
		Account a = Store.user(r.i("userid"));
		for (String z : ZONES) {
			// The match ignores case and stores the listed spelling: "europe/berlin" is saved as
			// "Europe/Berlin". If the user is unknown, nothing matches and the answer is "Unknown
			// user".
			if (a != null && z.equalsIgnoreCase(r.p("seltimezone").trim())) {
				a.timeZone = z;
				return Reply.json(Json.obj("success", 1, "message", "Time zone updated"));
			}
		}
		return fail(a == null ? "Unknown user" : "Unknown time zone");
	}

	private static Reply deviceToken(Req r) {
		Account a = Store.user(r.i("userid"));
		if (a == null || r.p("devicetoken").trim().isEmpty()) {
			return fail("Unknown user or empty token");
		}
		a.deviceToken = r.p("devicetoken").trim();
		// Only the token is checked; the device id is stored as sent, even when empty.
		a.deviceId = r.p("deviceid");
		return Reply.json(Json.obj("success", 1));
	}

	/** A device registered for push; one entry per device id. */
	private static Reply pushRegister(Req r) {
		if (r.p("devicetoken").trim().isEmpty()) {
			return fail("Empty device token");
		}
		// An entry with the same non-empty device id is replaced. Entries with an empty device id
		// are never removed, so each such registration adds a new one.
		Store.pushRegistrations.removeIf(m -> !r.p("deviceid").isEmpty() && m.get("deviceid").equals(r.p("deviceid")));
		Store.pushRegistrations.add(Store.strings("devicetoken", r.p("devicetoken").trim(), "appid", r.p("appid"), "name", r.p("name"),
				"deviceid", r.p("deviceid")));
		return Reply.json(Json.obj("success", 1));
	}

	private static Reply feedback(Req r) {
		Account a = Store.user(r.i("userId"));
		if (a == null) {
			return fail("Unknown user");
		}
		if (r.p("message").trim().isEmpty()) {
			return fail("Please write your feedback");
		}
		// The admin id is taken from the request as sent, not from the account.
		Store.feedback.add(Store.strings("userId", "" + a.id, "adminId", r.p("adminId"), "message", r.p("message").trim(),
				"date", Store.fmt(Store.now())));
		return Reply.json(Json.obj("success", 1, "message", "Thank you for your feedback"));
	}

	/** Google's user info for a token of the app's Google sign-in stand-in ("standin-" + account name). */
	private static Reply googleUserInfo(Req r) {
		String token = r.p("access_token");
		String prefix = "standin-";
		// Only tokens of the form "standin-" + an address with '@', as GoogleAuthUtil's getToken
		// makes them, are accepted; any other token gets a Google-style 401.
		if (!token.startsWith(prefix) || !token.substring(prefix.length()).contains("@")) {
			return Reply.json(Json.obj("error", Json.obj("code", 401, "message", "Invalid Credentials"))).status(401);
		}
		String email = token.substring(prefix.length());
		// The names come from the local part, split once on '.', '_' or '-': "maya.rao" gives
		// "Maya" and "Rao", and "a.b.c" gives "A" and "B.c".
		String[] parts = email.substring(0, email.indexOf('@')).split("[._-]+", 2);
		String given = cap(parts[0]);
		String family = parts.length > 1 ? cap(parts[1]) : "";
		String picture = "fb_share.png";
		Account a = Store.userByEmail(email);
		// An existing account's names, and its picture when it has one, take precedence over the
		// derived ones.
		if (a != null) {
			given = a.firstName;
			family = a.lastName;
			picture = a.profilePicture.isEmpty() ? picture : a.profilePicture;
		}
		// The id comes from the lower-cased address, so it stays the same for each address
		// whatever its case. Widening to long before Math.abs keeps it non-negative even for
		// Integer.MIN_VALUE.
		return Reply.json(Json.obj("id", "" + Math.abs((long) email.toLowerCase().hashCode()), "email", email, "verified_email", true,
				"name", (given + " " + family).trim(), "given_name", given, "family_name", family, "gender", "",
				"picture", Server.base() + "/pictures/" + picture));
	}

	private static String cap(String s) {
		// Only the first character is upper-cased; the rest is kept as given.
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
