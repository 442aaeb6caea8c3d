// Stand-in of the app's web backend: the data it holds in memory, its seed (seed.txt, places.txt), the lead rules, and the hooks tests use to set state.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class Store {

	static final Object LOCK = new Object();
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Rows a paged list answers at once. */
	public static final int PAGE = 10;
	/** The counter keys, and the list each one counts (same order). */
	static final String[] COUNTERS = {"today_leads", "all_leads", "pending_leads", "missed_leads", "unscheduled_leads", "closed_leads", "deals"};
	static final String[] LISTS = {"today", "all", "pending", "missed", "unscheduled", "closed", "deals"};
	/** The free text fields of a lead, under the names the app sends and reads. */
	static final String[] TEXT = {"firstName", "lastName", "companyName", "city", "state", "country", "latitude", "longitude", "postalCode",
			"designation", "streetName", "phoneNo", "mobileNo", "email", "websiteName", "expectedAmount", "paymentReceived", "facebookId",
			"twitterId", "gtalkId", "faxNo", "skypeId", "linkedInId", "businessCardImage"};

	private static final Pattern LOOSE_DATE = Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*");

	static final class Account {
		int id, adminId;
		String role, email, password = "", firstName = "", lastName = "", timeZone = "", profilePicture = "", mobileNo = "", countryId = "";
		String deviceId = "", deviceToken = "", isActive = "", lastLat = "", lastLng = "", activationKey, resetKey;
		LocalDateTime created, lastSeen;
		boolean activated, inactivated, deleted;

		String name() {
			return (firstName + " " + lastName).trim();
		}
	}

	static final class Lead {
		int id, ownerId, adminId, deal, categoryId = -1, statusId = -1, productId = -1, sourceId = -1, reminderId;
		String assignStatus = "0";
		LocalDateTime start, remind;
		final Map<String, String> text = new HashMap<>();

		String get(String key) {
			String v = text.get(key);
			return v == null ? "" : v;
		}
	}

	static final class Comment {
		int id, leadId;
		String message;
		LocalDateTime logdate;
	}

	static final class Lookup {
		int id, adminId;
		String kind, name;
	}

	static final class PayRequest {
		String id, adminId, ip, amount;
		int userId;
		LocalDateTime at;
		Payment payment;
	}

	static final class Payment {
		String orderId, requestId, amount;
		int userId;
		LocalDateTime at, expiry;
	}

	/** A mail the server would send; it sends none, it keeps and prints them. */
	public static final class Mail {
		public final String to, subject, body, link;

		Mail(String to, String subject, String body, String link) {
			this.to = to;
			this.subject = subject;
			this.body = body;
			this.link = link;
		}

		@Override
		public String toString() {
			return "To: " + to + "\nSubject: " + subject + "\n\n" + body + (link == null ? "" : "\n" + link);
		}
	}

	static final Map<Integer, Account> accounts = new LinkedHashMap<>();
	static final Map<Integer, Lead> leads = new TreeMap<>();
	static final List<Comment> comments = new ArrayList<>();
	static final List<Lookup> lookups = new ArrayList<>();
	static final List<String[]> defaultLookups = new ArrayList<>();
	static final List<Mail> mails = new ArrayList<>();
	static final List<Map<String, String>> feedback = new ArrayList<>();
	static final List<Map<String, String>> inactivations = new ArrayList<>();
	static final List<Map<String, String>> pushRegistrations = new ArrayList<>();
	static final List<Map<String, String>> contacts = new ArrayList<>();
	static final Map<String, PayRequest> payRequests = new LinkedHashMap<>();
	static final List<Payment> payments = new ArrayList<>();
	/** id, name, dialling code. */
	static final List<String[]> countries = new ArrayList<>();
	/** name, latitude, longitude, formatted address. */
	static final List<String[]> places = new ArrayList<>();
	static final Map<String, byte[]> pictures = new HashMap<>();
	private static final Map<String, Integer> seqs = new HashMap<>();
	/** The versionCode /version answers; the app's own is 1. */
	private static volatile int latestVersion = 1;

	private Store() {
	}

	// ---------------------------------------------------------------- hooks for tests

	/** Drops everything and loads the seed again (the latest version goes back to 1). */
	public static void reset() {
		synchronized (LOCK) {
			accounts.clear();
			leads.clear();
			comments.clear();
			lookups.clear();
			defaultLookups.clear();
			mails.clear();
			feedback.clear();
			inactivations.clear();
			pushRegistrations.clear();
			contacts.clear();
			payRequests.clear();
			payments.clear();
			countries.clear();
			places.clear();
			pictures.clear();
			seqs.clear();
			latestVersion = 1;
			loadSeed(read("seed.txt"));
			loadCountries();
			for (String line : read("places.txt")) {
				places.add(line.split("\\|", -1));
			}
		}
	}

	/** Adds a salesperson ("User") under adminId, created that many days ago, with that time zone ("" or null for none); answers its id. */
	public static int addUser(String email, String password, String firstName, int adminId, int createdDaysAgo, boolean activated, String timeZone) {
		synchronized (LOCK) {
			Account a = newAccount("User", email, firstName, "", adminId);
			a.password = password;
			a.activated = activated;
			a.timeZone = timeZone == null ? "" : timeZone;
			a.created = now().minusDays(createdDaysAgo);
			return a.id;
		}
	}

	/** The id of the live "User" account with that e-mail, or -1. */
	public static int userId(String email) {
		synchronized (LOCK) {
			Account a = userByEmail(email);
			return a == null ? -1 : a.id;
		}
	}

	/** Adds a lead owned by userId with a status of that name (created in the admin's list if missing) and a reminder (DATETIME, or null / "" for none); answers its id. */
	public static int addLead(int userId, String firstName, String companyName, String statusName, String remindDate, boolean deal) {
		synchronized (LOCK) {
			Account a = accounts.get(userId);
			Lead l = newLead(a);
			l.text.put("firstName", firstName);
			l.text.put("companyName", companyName);
			if (statusName != null && !statusName.isEmpty()) {
				l.statusId = lookupFor(a.adminId, "status", statusName).id;
			}
			setReminder(l, parse(remindDate));
			l.start = (l.remind != null && l.remind.isBefore(now()) ? l.remind : now()).minusDays(1);
			l.deal = deal ? 1 : 0;
			return l.id;
		}
	}

	/** Sets a lead's text field (e.g. latitude, city), or "remindDate", "startDateTime" (DATETIME). */
	public static void setLeadField(int leadId, String key, String value) {
		synchronized (LOCK) {
			Lead l = leads.get(leadId);
			if ("remindDate".equals(key)) {
				setReminder(l, parse(value));
			} else if ("startDateTime".equals(key)) {
				l.start = parse(value);
			} else {
				l.text.put(key, value);
			}
		}
	}

	public static void markDeleted(int userId) {
		synchronized (LOCK) {
			accounts.get(userId).deleted = true;
		}
	}

	public static void setActivated(int userId, boolean activated) {
		synchronized (LOCK) {
			accounts.get(userId).activated = activated;
		}
	}

	public static void setTimeZone(int userId, String timeZone) {
		synchronized (LOCK) {
			accounts.get(userId).timeZone = timeZone == null ? "" : timeZone;
		}
	}

	/** Records a completed payment for userId whose subscription ends that many days from now (negative: already lapsed). */
	public static void addPayment(int userId, int expiresInDays) {
		synchronized (LOCK) {
			Payment p = new Payment();
			p.orderId = "TEST-" + next("order");
			p.requestId = "";
			p.amount = "";
			p.userId = userId;
			p.at = now();
			p.expiry = now().plusDays(expiresInDays);
			payments.add(p);
		}
	}

	public static void setLatestVersion(int versionCode) {
		latestVersion = versionCode;
	}

	public static int latestVersion() {
		return latestVersion;
	}

	/** Every mail the server would have sent, oldest first. */
	public static List<Mail> mails() {
		synchronized (LOCK) {
			return new ArrayList<>(mails);
		}
	}

	/** The links of the activation mails, oldest first. */
	public static List<String> activationLinks() {
		synchronized (LOCK) {
			List<String> out = new ArrayList<>();
			for (Mail m : mails) {
				if (m.link != null && m.link.contains("/activate?")) {
					out.add(m.link);
				}
			}
			return out;
		}
	}

	/** Feedback messages: userId, adminId, message, date. */
	public static List<Map<String, String>> feedback() {
		synchronized (LOCK) {
			return new ArrayList<>(feedback);
		}
	}

	/** Inactivation requests: userId, adminId, reason, date. */
	public static List<Map<String, String>> inactivations() {
		synchronized (LOCK) {
			return new ArrayList<>(inactivations);
		}
	}

	/** Devices registered for push: devicetoken, appid, name, deviceid. */
	public static List<Map<String, String>> pushRegistrations() {
		synchronized (LOCK) {
			return new ArrayList<>(pushRegistrations);
		}
	}

	/** Recorded payments: orderId, requestId, userId, amount, date, expiry. */
	public static List<Map<String, String>> payments() {
		synchronized (LOCK) {
			List<Map<String, String>> out = new ArrayList<>();
			for (Payment p : payments) {
				out.add(strings("orderId", p.orderId, "requestId", p.requestId, "userId", "" + p.userId, "amount", p.amount,
						"date", fmt(p.at), "expiry", fmt(p.expiry)));
			}
			return out;
		}
	}

	/** A view of an account, or null: email, role, adminId, activated, inactivated, deleted, timeZone, deviceToken, isActive, latitude, longitude, password. */
	public static Map<String, String> account(int id) {
		synchronized (LOCK) {
			Account a = accounts.get(id);
			return a == null ? null : strings("email", a.email, "role", a.role, "adminId", "" + a.adminId, "activated", "" + a.activated,
					"inactivated", "" + a.inactivated, "deleted", "" + a.deleted, "timeZone", a.timeZone, "deviceToken", a.deviceToken,
					"isActive", a.isActive, "latitude", a.lastLat, "longitude", a.lastLng, "password", a.password);
		}
	}

	/** A view of a lead, or null: its text fields, ownerId, assignStatus, deal, status, remindDate, reminderId, startDateTime, comment (newest). */
	public static Map<String, String> lead(int id) {
		synchronized (LOCK) {
			Lead l = leads.get(id);
			if (l == null) {
				return null;
			}
			Map<String, String> m = new LinkedHashMap<>(l.text);
			m.putAll(strings("ownerId", "" + l.ownerId, "assignStatus", l.assignStatus, "deal", "" + l.deal, "status", name(l.statusId),
					"remindDate", fmt(l.remind), "reminderId", "" + l.reminderId, "startDateTime", fmt(l.start), "comment", newestComment(l.id)));
			return m;
		}
	}

	/** The texts of a lead's comments, newest first. */
	public static List<String> comments(int leadId) {
		synchronized (LOCK) {
			List<String> out = new ArrayList<>();
			for (Comment c : commentsOf(leadId)) {
				out.add(c.message);
			}
			return out;
		}
	}

	/** The seven counters of a user, as the app receives them. */
	public static Map<String, Object> counters(int userId) {
		synchronized (LOCK) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i < COUNTERS.length; i++) {
				m.put(COUNTERS[i], user(userId) == null ? 0 : list(userId, LISTS[i]).size());
			}
			return m;
		}
	}

	// ---------------------------------------------------------------- dates

	static LocalDateTime now() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
	}

	static String fmt(LocalDateTime t) {
		return t == null ? "" : DT.format(t);
	}

	/** A DATE or DATETIME, padded or not ("2025-3-5 9:7:00"); null when it is neither. */
	static LocalDateTime parse(String s) {
		Matcher m = s == null ? null : LOOSE_DATE.matcher(s);
		if (m == null || !m.matches()) {
			return null;
		}
		try {
			return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
					m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
					m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	/** A live (not deleted) "User" account by id, or null. */
	static Account user(int id) {
		Account a = accounts.get(id);
		return a != null && !a.deleted && "User".equals(a.role) ? a : null;
	}

	static Account userByEmail(String email) {
		for (Account a : accounts.values()) {
			if (!a.deleted && "User".equals(a.role) && a.email.equalsIgnoreCase(email.trim())) {
				return a;
			}
		}
		return null;
	}

	static boolean emailTaken(String email) {
		for (Account a : accounts.values()) {
			if (!a.deleted && a.email.equalsIgnoreCase(email.trim())) {
				return true;
			}
		}
		return false;
	}

	static Account newAccount(String role, String email, String firstName, String lastName, int adminId) {
		Account a = new Account();
		a.id = next("account");
		a.role = role;
		a.email = email;
		a.firstName = firstName;
		a.lastName = lastName;
		a.adminId = adminId;
		a.created = now();
		accounts.put(a.id, a);
		return a;
	}

	/** A new admin with its own copy of the default lookups; answers its id. */
	static int newAdmin(String name, String email) {
		Account a = newAccount("Admin", email, name, "", 0);
		a.adminId = a.id;
		a.activated = true;
		for (String[] d : defaultLookups) {
			lookupFor(a.id, d[0], d[1]);
		}
		return a.id;
	}

	/** Days since the account was created: the trial age. */
	static long daysCount(Account a) {
		return ChronoUnit.DAYS.between(a.created.toLocalDate(), LocalDate.now());
	}

	/** The user's payment with the latest expiry, or null when the user never paid. */
	static Payment subscription(int userId) {
		Payment best = null;
		for (Payment p : payments) {
			if (p.userId == userId && (best == null || p.expiry.isAfter(best.expiry))) {
				best = p;
			}
		}
		return best;
	}

	/** Records a mail (printed, never sent). */
	static void mail(String to, String subject, String body, String link) {
		Mail m = new Mail(to, subject, body, link);
		mails.add(m);
		System.out.println("[stand-in mail]\n" + m + "\n");
	}

	/** Gives the account a new activation key and records the mail that carries its link. */
	static void activationMail(Account a) {
		a.activationKey = UUID.randomUUID().toString();
		mail(a.email, "Activate your account", "Hello " + a.firstName + ",\nopen this link to activate your account:",
				Server.base() + "/activate?key=" + a.activationKey);
	}

	// ---------------------------------------------------------------- lookups

	static Lookup lookup(int id) {
		for (Lookup k : lookups) {
			if (k.id == id) {
				return k;
			}
		}
		return null;
	}

	/** The name of a lookup, "" for none. */
	static String name(int lookupId) {
		Lookup k = lookup(lookupId);
		return k == null ? "" : k.name;
	}

	static Lookup find(int adminId, String kind, String name) {
		for (Lookup k : lookups) {
			if (k.adminId == adminId && k.kind.equals(kind) && k.name.equalsIgnoreCase(name.trim())) {
				return k;
			}
		}
		return null;
	}

	/** The admin's lookup of that kind and name, added when missing. */
	static Lookup lookupFor(int adminId, String kind, String name) {
		Lookup k = find(adminId, kind, name);
		if (k == null) {
			k = new Lookup();
			k.id = next("lookup");
			k.adminId = adminId;
			k.kind = kind;
			k.name = name.trim();
			lookups.add(k);
		}
		return k;
	}

	static List<Lookup> lookups(int adminId, String kind) {
		List<Lookup> out = new ArrayList<>();
		for (Lookup k : lookups) {
			if (k.adminId == adminId && k.kind.equals(kind)) {
				out.add(k);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- leads

	static Lead newLead(Account owner) {
		Lead l = new Lead();
		l.id = next("lead");
		l.ownerId = owner.id;
		l.adminId = owner.adminId;
		l.start = now();
		leads.put(l.id, l);
		return l;
	}

	/** Sets or clears the lead's single reminder; it keeps its id while it exists. */
	static void setReminder(Lead l, LocalDateTime when) {
		l.remind = when;
		if (when == null) {
			l.reminderId = 0;
		} else if (l.reminderId == 0) {
			l.reminderId = next("reminder");
		}
	}

	static boolean closed(Lead l) {
		return name(l.statusId).equalsIgnoreCase("Closed");
	}

	/** Whether the lead belongs to that list, judged now: reminders today, after today (pending), before today (missed); closed leads need no follow-up. */
	static boolean in(String list, Lead l) {
		LocalDate today = LocalDate.now();
		LocalDate day = l.remind == null ? null : l.remind.toLocalDate();
		switch (list) {
		case "all": return true;
		case "closed": return closed(l);
		case "deals": return l.deal == 1;
		case "unscheduled": return !closed(l) && day == null;
		case "today": return !closed(l) && day != null && day.equals(today);
		case "pending": return !closed(l) && day != null && day.isAfter(today);
		case "missed": return !closed(l) && day != null && day.isBefore(today);
		default: throw new IllegalArgumentException(list);
		}
	}

	/** The user's leads in that list, in the list's stable order. */
	static List<Lead> list(int userId, String list) {
		List<Lead> out = new ArrayList<>();
		for (Lead l : leads.values()) {
			if (l.ownerId == userId && in(list, l)) {
				out.add(l);
			}
		}
		Comparator<Lead> byId = Comparator.comparingInt(l -> l.id);
		if (list.equals("today") || list.equals("pending")) {
			out.sort(Comparator.comparing((Lead l) -> l.remind).thenComparing(byId));
		} else if (list.equals("missed")) {
			out.sort(Comparator.comparing((Lead l) -> l.remind).thenComparing(byId).reversed());
		} else {
			out.sort(byId.reversed());
		}
		return out;
	}

	// ---------------------------------------------------------------- comments

	static Comment addComment(int leadId, String text, LocalDateTime when) {
		Comment c = new Comment();
		c.id = next("comment");
		c.leadId = leadId;
		c.message = text;
		c.logdate = when == null ? now() : when;
		comments.add(c);
		return c;
	}

	/** A lead's comments, newest first. */
	static List<Comment> commentsOf(int leadId) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments) {
			if (c.leadId == leadId) {
				out.add(c);
			}
		}
		out.sort(Comparator.comparing((Comment c) -> c.logdate).thenComparingInt(c -> c.id).reversed());
		return out;
	}

	static String newestComment(int leadId) {
		List<Comment> cs = commentsOf(leadId);
		return cs.isEmpty() ? "" : cs.get(0).message;
	}

	// ---------------------------------------------------------------- seed and files

	static int next(String kind) {
		int n = seqs.getOrDefault(kind, 0) + 1;
		seqs.put(kind, n);
		return n;
	}

	private static void bump(String kind, int id) {
		seqs.put(kind, Math.max(seqs.getOrDefault(kind, 0), id));
	}

	/** The non-comment lines of stubs/server/<name>, found from the directory standin.dir or from the working directory and its parents. */
	private static List<String> read(String name) {
		Path p = null;
		String dir = System.getProperty("standin.dir");
		if (dir != null) {
			p = Paths.get(dir, name);
		} else {
			for (Path d = Paths.get("").toAbsolutePath(); d != null && p == null; d = d.getParent()) {
				Path c = d.resolve("stubs/server/" + name);
				p = Files.isRegularFile(c) ? c : null;
			}
		}
		if (p == null || !Files.isRegularFile(p)) {
			throw new IllegalStateException("Stand-in server: cannot find stubs/server/" + name + " (set -Dstandin.dir)");
		}
		List<String> out = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					out.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out;
	}

	/** Every country with a dialling code, by English name; its id is its place in that order. */
	private static void loadCountries() {
		PhoneNumberUtil phone = PhoneNumberUtil.getInstance();
		List<String[]> all = new ArrayList<>();
		for (String region : phone.getSupportedRegions()) {
			all.add(new String[] {"", new Locale("", region).getDisplayCountry(Locale.ENGLISH), String.valueOf(phone.getCountryCodeForRegion(region))});
		}
		all.sort(Comparator.comparing((String[] c) -> c[1], String.CASE_INSENSITIVE_ORDER));
		for (String[] c : all) {
			c[0] = String.valueOf(countries.size() + 1);
			countries.add(c);
		}
	}

	private static void loadSeed(List<String> lines) {
		LocalDate today = LocalDate.now();
		Map<Integer, Integer> leadIds = new HashMap<>();
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "lookup":
				if (f[1].equals("*")) {
					defaultLookups.add(new String[] {f[2], f[3]});
				} else {
					lookupFor(Integer.parseInt(f[1]), f[2], f[3]);
				}
				break;
			case "admin": {
				bump("account", Integer.parseInt(f[1]) - 1);
				int id = newAdmin(f[2], f[3]);
				accounts.get(id).created = now().minusDays(365);
				break;
			}
			case "user": {
				bump("account", Integer.parseInt(f[1]) - 1);
				Account a = newAccount("User", f[3], f[5], f[6], Integer.parseInt(f[2]));
				a.password = f[4];
				a.created = now().minusDays(Integer.parseInt(f[7]));
				a.activated = f[8].equals("yes");
				a.timeZone = f[9];
				a.profilePicture = f[10];
				a.mobileNo = f[11];
				break;
			}
			case "lead": {
				Account owner = accounts.get(Integer.parseInt(f[2]));
				Lead l = newLead(owner);
				leadIds.put(Integer.parseInt(f[1]), l.id);
				String[] keys = {"firstName", "lastName", "companyName", "city", "country", "latitude", "longitude"};
				for (int i = 0; i < keys.length; i++) {
					l.text.put(keys[i], f[3 + i]);
				}
				String[] kinds = {"status", "product", "category", "source"};
				int[] ids = new int[4];
				for (int i = 0; i < 4; i++) {
					ids[i] = f[10 + i].isEmpty() ? -1 : lookupFor(owner.adminId, kinds[i], f[10 + i]).id;
				}
				l.statusId = ids[0];
				l.productId = ids[1];
				l.categoryId = ids[2];
				l.sourceId = ids[3];
				l.deal = Integer.parseInt(f[14]);
				l.start = LocalDateTime.of(today.minusDays(Integer.parseInt(f[15])), LocalTime.of(9, 30));
				if (!f[16].isEmpty()) {
					String[] r = f[16].split("@");
					setReminder(l, LocalDateTime.of(today.plusDays(Integer.parseInt(r[0])), LocalTime.parse(r[1])));
				}
				l.text.put("email", f[17]);
				l.text.put("phoneNo", f[18]);
				break;
			}
			case "comment":
				addComment(leadIds.get(Integer.parseInt(f[1])), f[3],
						LocalDateTime.of(today.minusDays(Integer.parseInt(f[2])), LocalTime.of(11, 0)).plusMinutes(comments.size()));
				break;
			case "picture":
				pictures.put(f[1], png(48, 48, Integer.parseInt(f[2], 16)));
				break;
			default:
				throw new IllegalStateException("Stand-in seed: unknown line " + line);
			}
		}
	}

	/** A solid width x height RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static Map<String, String> strings(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
