/*
 * Stand-in for the shop's web services (the server at shop.example): the club's members and what
 * they keep there (profile, password, wishlist, jewellery). Seeded from stubs/shop/data/members.csv
 * and kept in memory; each answer is built from this state in the shapes the app's processors
 * read (net.prirovio.webservices.*Processor): {"OperationState":1} for success, and
 * {"OperationState":0,"OperationExceptionMessage":"..."} for a failure.
 */
package shop;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Members {

	public static final String WISHLIST = "wishlist";
	public static final String JEWELLERY = "jewellery";

	private final ShopData _data;
	private final Map<String, Member> _members = new LinkedHashMap<String, Member>();
	private final Random _random = new Random();
	private int _nextId = 1;

	public Members(ShopData data, File dir) throws IOException {
		_data = data;
		int lineNo = 0;
		for (String line : Files.readAllLines(new File(dir, "members.csv").toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] row = line.split(";", -1);
			if (row.length != 10) {
				throw new IOException("members.csv:" + lineNo + ": 10 fields expected, found " + row.length);
			}
			Member m = new Member();
			m.id = row[0].trim();
			m.email = row[1].trim();
			m.password = row[2].trim();
			m.firstName = row[3].trim();
			m.lastName = row[4].trim();
			m.gender = Integer.parseInt(row[5].trim());
			if (row[6].trim().length() > 0) {
				m.setBirthday(LocalDate.parse(row[6].trim()));
			}
			m.culture = row[7].trim();
			for (String id : row[8].split("\\|")) {
				if (id.trim().length() > 0) {
					m.wishlist.add(id.trim());
				}
			}
			for (String id : row[9].split("\\|")) {
				if (id.trim().length() > 0) {
					m.jewellery.add(id.trim());
				}
			}
			add(m);
		}
	}

	private void add(Member m) {
		_members.put(m.id, m);
		try {
			_nextId = Math.max(_nextId, Integer.parseInt(m.id) + 1);
		} catch (NumberFormatException e) {
			// a non-numeric id takes no part in numbering
		}
	}

	// ---------------------------------------------------------------- look-ups

	public synchronized Member byId(String id) {
		return id == null ? null : _members.get(id);
	}

	public synchronized Member byEmail(String email) {
		if (email == null) {
			return null;
		}
		for (Member m : _members.values()) {
			if (m.email.equalsIgnoreCase(email.trim())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The reason a login fails, or null when e-mail and password match a member.
	 */
	public synchronized String loginError(String email, String password) {
		if (email == null || email.trim().length() == 0) {
			return "Please enter your e-mail address";
		}
		Member m = byEmail(email);
		if (m == null) {
			return "No member has the e-mail address " + email.trim();
		}
		if (m.password == null || !m.password.equals(password)) {
			return "Wrong password";
		}
		return null;
	}

	// ---------------------------------------------------------------- answers

	static String ok() {
		Map<String, Object> reply = Json.object();
		reply.put("OperationState", Integer.valueOf(1));
		reply.put("OperationExceptionMessage", null);
		return Json.write(reply);
	}

	static String failed(String message) {
		Map<String, Object> reply = Json.object();
		reply.put("OperationState", Integer.valueOf(0));
		reply.put("OperationExceptionMessage", message);
		return Json.write(reply);
	}

	/**
	 * LoginProcessor: success is a non-empty AuthenticatedUserId; a failure leaves it out (a JSON
	 * null would read as the text "null").
	 */
	public synchronized String login(String email, String password) {
		String error = loginError(email, password);
		if (error != null) {
			return failed(error);
		}
		Map<String, Object> reply = Json.object();
		reply.put("AuthenticatedUserId", byEmail(email).id);
		reply.put("OperationState", Integer.valueOf(1));
		reply.put("OperationExceptionMessage", null);
		return Json.write(reply);
	}

	public synchronized String forgotPassword(String email) {
		Member m = byEmail(email);
		if (m == null) {
			return failed("No member has the e-mail address " + (email == null ? "" : email.trim()));
		}
		System.out.println("shop: mail to " + m.email + ": a link to choose a new password");
		return ok();
	}

	public synchronized String changePassword(String email, String oldPassword, String newPassword) {
		Member m = byEmail(email);
		if (m == null) {
			return failed("No member has the e-mail address " + (email == null ? "" : email.trim()));
		}
		if (m.password == null || !m.password.equals(oldPassword)) {
			return failed("The old password is wrong");
		}
		if (newPassword == null || newPassword.length() == 0) {
			return failed("Please enter a new password");
		}
		m.password = newPassword;
		return ok();
	}

	/**
	 * CreateProfileProcessor's body: email, gender, firstName, lastName, culture, birthday
	 * ("/Date(millis+hhmm)/"), source, postalCode. The new member's password goes out by mail.
	 */
	public synchronized String createProfile(Map<String, Object> body) {
		String email = string(body, "email");
		if (email.length() == 0) {
			return failed("Please enter your e-mail address");
		}
		if (byEmail(email) != null) {
			return failed("The e-mail address " + email + " is already registered");
		}
		Member m = new Member();
		String error = apply(m, body);
		if (error != null) {
			return failed(error);
		}
		m.id = Integer.toString(_nextId);
		m.password = newPassword();
		add(m);
		System.out.println("shop: mail to " + m.email + ": welcome, your password is " + m.password);
		Map<String, Object> reply = Json.object();
		reply.put("OperationState", Integer.valueOf(1));
		reply.put("OperationExceptionMessage", null);
		reply.put("UserId", m.id);
		return Json.write(reply);
	}

	/**
	 * A member who joins on the web page: the form's fields, birthday as yyyy-MM-dd. The reason it
	 * fails, or null.
	 */
	public synchronized String join(Map<String, String> form) {
		String email = form.getOrDefault("email", "").trim();
		String password = form.getOrDefault("password", "");
		String firstName = form.getOrDefault("firstName", "").trim();
		String lastName = form.getOrDefault("lastName", "").trim();
		if (firstName.length() == 0 || lastName.length() == 0) {
			return "Please enter your name";
		}
		if (email.length() == 0 || !email.contains("@")) {
			return "Please enter a valid e-mail address";
		}
		if (byEmail(email) != null) {
			return "The e-mail address " + email + " is already registered";
		}
		if (password.length() == 0) {
			return "Please choose a password";
		}
		Member m = new Member();
		String birthday = form.getOrDefault("birthday", "").trim();
		if (birthday.length() > 0) {
			try {
				m.setBirthday(LocalDate.parse(birthday));
			} catch (DateTimeParseException e) {
				return "Please enter the birthday as yyyy-mm-dd";
			}
		}
		try {
			m.gender = Integer.parseInt(form.getOrDefault("gender", "0").trim());
		} catch (NumberFormatException e) {
			return "Please choose a gender";
		}
		m.email = email;
		m.password = password;
		m.firstName = firstName;
		m.lastName = lastName;
		m.culture = form.getOrDefault("culture", "");
		m.id = Integer.toString(_nextId);
		add(m);
		return null;
	}

	/**
	 * FetchProfileProcessor: the state sits in OperationStatus.OperationState, the message of a
	 * failure at the top level; Birthday is "/Date(millis+hhmm)/" or "" when not known.
	 */
	public synchronized String profile(String id) {
		Member m = byId(id);
		Map<String, Object> status = Json.object();
		Map<String, Object> reply = Json.object();
		if (m == null) {
			String message = "No member has the id " + id;
			status.put("OperationState", Integer.valueOf(0));
			status.put("OperationExceptionMessage", message);
			reply.put("OperationStatus", status);
			reply.put("OperationExceptionMessage", message);
			return Json.write(reply);
		}
		status.put("OperationState", Integer.valueOf(1));
		status.put("OperationExceptionMessage", null);
		reply.put("OperationStatus", status);
		reply.put("UserId", m.id);
		reply.put("Email", m.email);
		reply.put("FirstName", m.firstName);
		reply.put("LastName", m.lastName);
		reply.put("Gender", Integer.valueOf(m.gender));
		reply.put("Birthday", m.birthdayOffset == null ? "" : "/Date(" + m.birthdayMillis + m.birthdayOffset + ")/");
		reply.put("Culture", m.culture);
		reply.put("PostalCode", m.postalCode);
		return Json.write(reply);
	}

	/**
	 * UpdateProfileProcessor's body: the CreateProfileProcessor fields plus userId.
	 */
	public synchronized String updateProfile(String id, Map<String, Object> body) {
		Member m = byId(id);
		if (m == null) {
			return failed("No member has the id " + id);
		}
		String email = string(body, "email");
		if (email.length() == 0) {
			return failed("Please enter your e-mail address");
		}
		Member other = byEmail(email);
		if (other != null && other != m) {
			return failed("The e-mail address " + email + " is already registered");
		}
		Member changed = m.copy();
		String error = apply(changed, body);
		if (error != null) {
			return failed(error);
		}
		m.takeProfile(changed);
		return ok();
	}

	/**
	 * Copies the profile fields of a create or update body; the reason they are not valid, or
	 * null.
	 */
	private static String apply(Member m, Map<String, Object> body) {
		String birthday = string(body, "birthday");
		if (birthday.length() > 0) {
			int open = birthday.indexOf('(');
			int close = birthday.indexOf(')');
			if (open < 0 || close < open) {
				return "The birthday is not valid";
			}
			String inner = birthday.substring(open + 1, close);
			String offset = null;
			int n = inner.length();
			if (n > 5 && (inner.charAt(n - 5) == '+' || inner.charAt(n - 5) == '-')) {
				offset = inner.substring(n - 5);
				inner = inner.substring(0, n - 5);
			}
			try {
				m.birthdayMillis = Long.parseLong(inner);
			} catch (NumberFormatException e) {
				return "The birthday is not valid";
			}
			m.birthdayOffset = offset != null ? offset : offset(m.birthdayMillis);
		}
		String gender = string(body, "gender");
		if (gender.length() > 0) {
			try {
				m.gender = Integer.parseInt(gender);
			} catch (NumberFormatException e) {
				return "The gender is not valid";
			}
		}
		m.email = string(body, "email");
		m.firstName = string(body, "firstName");
		m.lastName = string(body, "lastName");
		if (body.containsKey("culture")) {
			m.culture = string(body, "culture");
		}
		if (body.containsKey("postalCode")) {
			m.postalCode = string(body, "postalCode");
		}
		return null;
	}

	private static String string(Map<String, Object> body, String key) {
		Object value = body.get(key);
		if (value == null) {
			return "";
		}
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
			return Long.toString(((Double) value).longValue());
		}
		return value.toString().trim();
	}

	private String newPassword() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			out.append(letters.charAt(_random.nextInt(letters.length())));
		}
		return out.toString();
	}

	/**
	 * The offset of this JVM's zone at that instant, as "+hhmm".
	 */
	static String offset(long millis) {
		return new SimpleDateFormat("Z", Locale.ROOT).format(new Date(millis));
	}

	/**
	 * DownloadWishlistProcessor / DownloadJewelleryProcessor: {"ProductList":[{"ItemNumber":...}]}.
	 */
	public synchronized String list(String id, String which) {
		Member m = byId(id);
		if (m == null) {
			return failed("No member has the id " + id);
		}
		List<Object> list = new ArrayList<Object>();
		for (String item : m.list(which)) {
			Map<String, Object> entry = Json.object();
			entry.put("ItemNumber", item);
			list.add(entry);
		}
		Map<String, Object> reply = Json.object();
		reply.put("UserId", m.id);
		reply.put("ProductList", list);
		return Json.write(reply);
	}

	/**
	 * AddToWishlistProcessor / AddToMyJewelleryProcessor: adds or removes one item number (a
	 * product or one of its sizes).
	 */
	public synchronized String changeList(String id, String which, String item, boolean add) {
		Member m = byId(id);
		if (m == null) {
			return failed("No member has the id " + id);
		}
		Set<String> list = m.list(which);
		String name = WISHLIST.equals(which) ? "your wishlist" : "your jewellery";
		if (add) {
			if (!_data.isItemNumber(item)) {
				return failed("There is no product with the number " + item);
			}
			list.add(item);
		} else if (!list.remove(item)) {
			return failed("The product " + item + " is not in " + name);
		}
		return ok();
	}

	public static class Member {
		String id, email, password, firstName = "", lastName = "", culture = "", postalCode = "0";
		int gender;
		long birthdayMillis;
		/** null while no birthday is known. */
		String birthdayOffset;
		final Set<String> wishlist = new LinkedHashSet<String>();
		final Set<String> jewellery = new LinkedHashSet<String>();

		public String id() {
			return id;
		}

		public String firstName() {
			return firstName;
		}

		/**
		 * Midnight of that day in this JVM's zone, the way the app writes a birthday it edits.
		 */
		void setBirthday(LocalDate day) {
			birthdayMillis = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			birthdayOffset = offset(birthdayMillis);
		}

		Set<String> list(String which) {
			return WISHLIST.equals(which) ? wishlist : jewellery;
		}

		Member copy() {
			Member m = new Member();
			m.takeProfile(this);
			return m;
		}

		void takeProfile(Member from) {
			email = from.email;
			firstName = from.firstName;
			lastName = from.lastName;
			culture = from.culture;
			postalCode = from.postalCode;
			gender = from.gender;
			birthdayMillis = from.birthdayMillis;
			birthdayOffset = from.birthdayOffset;
		}
	}
}
