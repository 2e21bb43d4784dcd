/*
 * Checks the country screen from a cold launch. Offline, the list stays empty with the progress
 * indicator hidden. Back online, returning from Cover loads the list in the service's order.
 * Tapping a row then stores both the country name and its ISO code in PreferenceService, and Cover
 * opens.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import net.prirovio.activities.CountrySelection;
import net.prirovio.activities.Cover;
import net.prirovio.service.PreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the country list from the service; a failed fetch leaves it empty, a tap stores the country. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryTest {

	@Test
	public void countryListShowsTheServiceCountriesAndATapStoresOne() {
		Host host = new Host();
		host.setOnline(false);
		host.launch();
		Activity front = host.advance(Duration.ofSeconds(2));
		LinearLayout rows = (LinearLayout) front.findViewById(R.id.country_selection_ll);
		assertEquals(0, rows.getChildCount());
		assertEquals(View.GONE, front.findViewById(R.id.progress).getVisibility());

		// Back on the network, the list comes again when Cover reopens it.
		host.setOnline(true);
		// Host.back() returns the screen now in front, which must again be CountrySelection.
		front = host.back();
		assertTrue(front instanceof CountrySelection);
		rows = (LinearLayout) front.findViewById(R.id.country_selection_ll);
		String[] names = { "Australia", "Denmark", "Germany", "Switzerland", "United Kingdom", "United States" };
		assertEquals(names.length, rows.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.country_selection_row_name)).getText().toString());
		}

		// Index 2 is Germany in the names order above, so both the stored name and the "DE" code
		// must come from that row.
		rows.getChildAt(2).performClick();
		assertEquals("Germany", PreferenceService.INSTANCE.getSelectedCountry());
		assertEquals("DE", PreferenceService.INSTANCE.getSelectedCountryIso());
		assertTrue(host.run() instanceof Cover);
	}
}
