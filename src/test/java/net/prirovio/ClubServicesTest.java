/*
 * Two Robolectric tests start the login and profile-creation web services through ServiceHelper,
 * as the app does, and check the answer that reaches the success callback. The call helper builds
 * the parameter map, registers a callback that copies the answer into a plain map, and lets Host
 * run the queued service. The profile to create is not a parameter: it is put into the shared
 * Channel singleton under a key, and only that key is passed as "channel_key". The email used
 * decides whether the server answers with success or with its failure message.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.model.Profile;
import net.prirovio.service.Channel;
import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.ServiceHelper;
import net.prirovio.webservice.ServiceHelperCallback;
import net.prirovio.webservices.CreateProfileService;
import net.prirovio.webservices.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClubServicesTest {

	@Test
	public void loginAndCreateProfileServicesReplyWithTheServersAnswer() {
		Host host = new Host();
		// Parameters come as alternating keys and values; the server accepts this email and
		// password.
		Map<String, Object> login = call(host, LoginService.class, "username", "anna@example.com", "password", "secret1");
		assertEquals(true, login.get("success"));
		// The user id is expected as a string, not a number.
		assertEquals("1001", login.get("userId"));

		Profile profile = newProfile("carla@example.com");
		// The Channel entry has to exist before call, because the service only runs inside
		// host.run().
		Channel.INSTANCE.add("new_profile", profile);
		assertEquals(true, call(host, CreateProfileService.class, "channel_key", "new_profile").get("success"));
	}

	@Test
	public void loginAndCreateProfileFailuresReplyWithTheServersMessage() {
		Host host = new Host();
		Map<String, Object> login = call(host, LoginService.class, "username", "ben@example.com", "password", "secret1");
		assertEquals(false, login.get("success"));
		assertEquals("Wrong password", login.get("msg"));

		Profile profile = newProfile("ben@example.com");
		Channel.INSTANCE.add("new_profile", profile);
		Map<String, Object> create = call(host, CreateProfileService.class, "channel_key", "new_profile");
		assertEquals(false, create.get("success"));
		assertEquals("The e-mail address ben@example.com is already registered", create.get("msg"));
	}

	/**
	 * Only the email differs between the tests; the rest of the profile is fixed.
	 */
	private static Profile newProfile(String email) {
		Profile profile = new Profile();
		profile.setEmail(email);
		profile.setFirstname("Carla");
		profile.setLastname("Dahl");
		profile.setBirthday(new Date(638928000000L));
		profile.setGender(1);
		return profile;
	}

	/** Starts the service through ServiceHelper as the app does, lets the host run it, returns the reply. */
	private static Map<String, Object> call(Host host, Class<? extends HttpPostService> service, String... params) {
		// Pairs params[i] with params[i + 1], so an odd count throws
		// ArrayIndexOutOfBoundsException.
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		// Stays empty if no callback fires, so the assertions then see null rather than a value.
		Map<String, Object> reply = new HashMap<>();
		ServiceHelperCallback callback = new ServiceHelperCallback() {
			@Override
			public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> answer) {
				reply.putAll(answer);
			}

			@Override
			public void onServiceFailed(int serviceID, Exception e) {
				// A failed service fails the test, thrown from inside host.run() where the
				// callback is invoked.
				throw new AssertionError(e);
			}
		};
		ServiceHelper.INSTANCE.newService(RuntimeEnvironment.getApplication(), 100, map, callback, service);
		// Robolectric only records started services; host.run() takes each one and runs it, so
		// reply is filled only after this line.
		host.run();
		return reply;
	}
}
