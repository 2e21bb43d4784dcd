package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import java.time.Duration;

import net.prirovio.activities.CountrySelection;
import net.prirovio.activities.Splashscreen;
import net.prirovio.factory.MyPandoraFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher's splash runs the app check and the country fetch, then hands over to Cover. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashChecksTheAppFetchesCountriesAndShowsCoverAfterTwoSeconds() {
		System.setProperty("shop.appVersion", "1.1");
		Host host = new Host();
		Activity front = host.launch();
		assertTrue(front instanceof Splashscreen);
		assertFalse("the app check's newer version is known", MyPandoraFactory.INSTANCE.isAppUpToDate(front));

		// What the splash fetched must serve the country list once the network is gone.
		host.setOnline(false);
		assertTrue(host.advance(Duration.ofMillis(1900)) instanceof Splashscreen);
		front = host.advance(Duration.ofMillis(100));
		// Cover came to the front and, with no country stored, opened the country list.
		assertTrue(front instanceof CountrySelection);
		assertEquals(6, ((LinearLayout) front.findViewById(R.id.country_selection_ll)).getChildCount());
	}
}
