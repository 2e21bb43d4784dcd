/*
 * Tests the club's rules below the screens by calling MyPandoraFactory, the web-service processors
 * and EditMyDetails directly. Processor tests feed handleResponse hand-written JSON and read the
 * result map's "success", "msg" and payload keys, or parse getPostData to see what would be sent.
 * Profiles reach the processors and EditMyDetails through Channel, under the key passed as
 * channel_key. Tests that change JVM-wide settings (a system property, the default time zone and
 * locale) restore them in finally blocks.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.prirovio.activities.EditMyDetails;
import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Product;
import net.prirovio.model.Profile;
import net.prirovio.service.Channel;
import net.prirovio.webservice.Processor;
import net.prirovio.webservices.AddToMyJewelleryProcessor;
import net.prirovio.webservices.AddToWishlistProcessor;
import net.prirovio.webservices.CreateProfileProcessor;
import net.prirovio.webservices.DownloadJewelleryProcessor;
import net.prirovio.webservices.DownloadWishlistProcessor;
import net.prirovio.webservices.FetchProfileProcessor;
import net.prirovio.webservices.ForgotPasswordProcessor;
import net.prirovio.webservices.LoginProcessor;
import net.prirovio.webservices.UpdatePasswordProcessor;
import net.prirovio.webservices.UpdateProfileProcessor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the club's jobs rest on: the app check's version comparison, how club calls fail, the
 * replies of the club's processors, the birthday's form on the wire and EditMyDetails' checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubRulesTest {
	/**
	 * A success reply: state 1 and no message.
	 */
	private static final String OK = "{\"OperationState\":1,\"OperationExceptionMessage\":null}";
	/**
	 * A refusal: state 0, with the message the processors must pass on as "msg".
	 */
	private static final String REFUSED = "{\"OperationState\":0,\"OperationExceptionMessage\":\"Wrong password\"}";

	private final Application _app = RuntimeEnvironment.getApplication();

	@Test
	public void appIsUpToDateUnlessTheCheckNamesAHigherDottedVersion() {
		Host host = new Host();
		assertTrue(MyPandoraFactory.INSTANCE.isAppUpToDate(_app));
		// With the installed version at 1.9, each latest version below is compared against it.
		shadowOf(_app.getPackageManager()).getInternalMutablePackageInfo(_app.getPackageName()).versionName = "1.9";
		// Numbers, not text; a missing part counts as 0; an earlier part decides.
		String[] latest = { "1.10", "1.9.0", "1.8.12" };
		boolean[] upToDate = { false, true, true };
		try {
			for (int i = 0; i < latest.length; i++) {
				// The latest version is supplied through this property, which is cleared in
				// finally so other tests see none.
				System.setProperty("shop.appVersion", latest[i]);
				MyPandoraFactory.INSTANCE.performAppCheck(false);
				host.run();
				assertEquals(latest[i], upToDate[i], MyPandoraFactory.INSTANCE.isAppUpToDate(_app));
			}
		} finally {
			System.clearProperty("shop.appVersion");
		}
	}

	@Test
	public void clubCallsFailWithTheRepliesMessageOrTheNetworkError() {
		Host host = new Host();
		// Sets a logged-in state with a user id that no member has, so the server refuses both
		// online calls with its own message.
		CookieManager.getInstance().setCookie("http://shop.example", "AuthenticatedUserId=9999");
		MyPandoraFactory.INSTANCE.setSuccessfulLogin();
		List<String> messages = new ArrayList<String>();
		MyPandoraFactory.ProfileCallback profile = new MyPandoraFactory.ProfileCallback() {
			public void profile(Profile p) {
				messages.add("profile");
			}

			public void profileFailed(String message) {
				messages.add(message);
			}
		};
		Product product = new Product();
		product.setItemNumber("1011");
		MyPandoraFactory.INSTANCE.getProfile(profile);
		MyPandoraFactory.INSTANCE.addToWishlist(product, true, new MyPandoraFactory.ProductStatusCallback() {
			public void productAdded() {
				messages.add("added");
			}

			public void productRemoved() {
				messages.add("removed");
			}

			public void callFailed(String msg) {
				messages.add(msg);
			}
		});
		// Both online calls fail with the reply's message. Offline, the profile and password calls
		// fail with the network error string, and the list must hold all four in that order.
		host.run();
		host.setOnline(false);
		MyPandoraFactory.INSTANCE.getProfile(profile);
		MyPandoraFactory.INSTANCE.forgotPassword("anna@example.com", new MyPandoraFactory.PasswordCallback() {
			public void succeeded() {
				messages.add("sent");
			}

			public void failed(String msg) {
				messages.add(msg);
			}
		});
		host.run();
		host.setOnline(true);
		String network = _app.getString(R.string.network_error);
		assertEquals(List.of("No member has the id 9999", "No member has the id 9999", network, network), messages);
		// The refused add leaves the local wishlist empty.
		assertTrue(Database.INSTANCE.getWishlist().isEmpty());
	}

	@Test
	public void loginReplySucceedsOnlyWithAUserId() {
		LoginProcessor login = new LoginProcessor(_app, params("username", "anna@example.com", "password", "secret1"));
		// A reply counts as success only when it carries AuthenticatedUserId, which comes back as
		// "userId".
		Map<String, Object> reply = login.handleResponse("{\"AuthenticatedUserId\":\"1001\",\"OperationState\":1}");
		assertEquals(true, reply.get("success"));
		assertEquals("1001", reply.get("userId"));
		reply = login.handleResponse(REFUSED);
		assertEquals(false, reply.get("success"));
		assertEquals("Wrong password", reply.get("msg"));
		// A body that is not JSON gets a fixed message instead of an error.
		assertEquals("You could not login", login.handleResponse("<html>").get("msg"));
	}

	@Test
	public void stateRepliesSucceedOnStateOneElseCarryTheMessage() {
		Profile profile = profile(new GregorianCalendar(1985, 10, 20).getTime());
		Channel.INSTANCE.add("rule", profile);
		// One map carries every key the five processors use, and each picks its own. The profile
		// sits on Channel under the "rule" key that channel_key names.
		HashMap<String, Object> params = params("userId", "1002", "channel_key", "rule", "email", "ben@example.com",
				"oldPassword", "secret2", "newPassword", "secret4", "itemNumberId", "1011", "add", Boolean.TRUE);
		Processor[] processors = { new UpdateProfileProcessor(_app, params), new UpdatePasswordProcessor(_app, params),
				new ForgotPasswordProcessor(_app, params), new AddToWishlistProcessor(_app, params),
				new AddToMyJewelleryProcessor(_app, params) };
		for (Processor processor : processors) {
			String name = processor.getClass().getSimpleName();
			// Each processor is checked both ways, and its class name labels any failure.
			assertEquals(name, true, processor.handleResponse(OK).get("success"));
			Map<String, Object> reply = processor.handleResponse(REFUSED);
			assertEquals(name, false, reply.get("success"));
			assertEquals(name, "Wrong password", reply.get("msg"));
		}
	}

	@Test
	public void profileReplyReadsTheNestedStateAndTheMembersFields() {
		FetchProfileProcessor fetch = new FetchProfileProcessor(_app, params("userId", "1002"));
		// Here the state sits inside OperationStatus, not at the top level as in the other
		// replies.
		Map<String, Object> reply = fetch.handleResponse("{\"OperationStatus\":{\"OperationState\":1},\"Email\":"
				+ "\"ben@example.com\",\"FirstName\":\"Ben\",\"LastName\":\"Carter\",\"Gender\":1,\"Birthday\":\"\"}");
		Profile profile = (Profile) reply.get("profile");
		assertEquals(true, reply.get("success"));
		assertEquals("ben@example.com Ben Carter 1", profile.getEmail() + " " + profile.getFirstname() + " "
				+ profile.getLastname() + " " + profile.getGender());
		// An empty Birthday string gives a null date.
		assertNull(profile.getBirthday());
		reply = fetch.handleResponse("{\"OperationStatus\":{\"OperationState\":0},\"OperationExceptionMessage\":\"Gone\"}");
		assertEquals(false, reply.get("success"));
		assertEquals("Gone", reply.get("msg"));
	}

	@Test
	public void birthdayTravelsAsMillisWithItsDaysOffsetInAsciiDigitsAndComesBack() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
		// A device whose language writes numbers in other digits.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			// 15 July 1990, summer time: the offset is that day's, not today's.
			Profile profile = profile(new GregorianCalendar(1990, 6, 15).getTime());
			Channel.INSTANCE.add("rule", profile);
			String sent = new JSONObject(new UpdateProfileProcessor(_app, params("userId", "1002", "channel_key", "rule"))
					.getPostData()).getString("birthday");
			assertEquals("/Date(647992800000+0200)/", sent);
			// Creating a profile must encode the birthday identically.
			assertEquals(sent, new JSONObject(new CreateProfileProcessor(_app, params("channel_key", "rule")).getPostData())
					.getString("birthday"));
			Profile back = (Profile) new FetchProfileProcessor(_app, params("userId", "1002")).handleResponse(
					"{\"OperationStatus\":{\"OperationState\":1},\"Birthday\":\"" + sent + "\"}").get("profile");
			// Parsing the sent form back must give the same instant.
			assertEquals(profile.getBirthday(), back.getBirthday());
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	@Test
	public void downloadedListsReplaceTheStoredLists() {
		String list = "{\"ProductList\":[{\"ItemNumber\":\"1011\"},{\"ItemNumber\":\"3011-54\"}]}";
		assertEquals(true, new DownloadWishlistProcessor(_app, params("userId", "1001")).handleResponse(list).get("success"));
		assertEquals(true, new DownloadJewelleryProcessor(_app, params("userId", "1001")).handleResponse(list).get("success"));
		// Item numbers are stored as received, size suffix included.
		assertEquals(Set.of("1011", "3011-54"), Database.INSTANCE.getWishlist());
		assertEquals(Set.of("1011", "3011-54"), Database.INSTANCE.getJewellery());
		// A refusal holds no list: the stored one is emptied.
		new DownloadWishlistProcessor(_app, params("userId", "1001")).handleResponse(REFUSED);
		assertTrue(Database.INSTANCE.getWishlist().isEmpty());
	}

	@Test
	public void editMyDetailsRefusesMissingValuesAndAMalformedEmail() {
		Host host = new Host();
		Profile profile = profile(new GregorianCalendar(1985, 10, 20).getTime());
		Channel.INSTANCE.add("profile", profile);
		Activity edit = host.start(new Intent(_app, EditMyDetails.class).putExtra("channel_key", "profile"));
		String missing = edit.getString(R.string.editmydetails_missingvalue);
		// Each pass spoils one field and restores it afterwards, so each submit has a single
		// fault. The three faults are a first name of only spaces, a new password on its own, and
		// an address with no @.
		int[] fields = { R.id.mydetails_firstname, R.id.mydetails_newpassword, R.id.mydetails_email };
		String[] values = { "  ", "secret4", "ben.example.com" };
		String[] expected = { missing, missing, edit.getString(R.string.editmydetails_invalidemail) };
		for (int i = 0; i < fields.length; i++) {
			EditText field = edit.findViewById(fields[i]);
			String was = field.getText().toString();
			field.setText(values[i]);
			edit.findViewById(R.id.mydetails_submit).performClick();
			// Nothing was sent (no user is logged in, so the server would have refused).
			assertSame(edit, host.run());
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			field.setText(was);
		}
	}

	/**
	 * Builds a profile with email, names and birthday; gender is never set.
	 */
	private static Profile profile(java.util.Date birthday) {
		Profile profile = new Profile();
		profile.setEmail("ben@example.com");
		profile.setFirstname("Ben");
		profile.setLastname("Carter");
		profile.setBirthday(birthday);
		return profile;
	}

	/**
	 * Turns alternating key and value arguments into a map. Keys must be Strings and the count
	 * must be even, or the cast or the pair lookup throws.
	 */
	private static HashMap<String, Object> params(Object... pairs) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		return params;
	}
}
