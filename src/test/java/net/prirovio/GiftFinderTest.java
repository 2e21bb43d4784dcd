/*
 * Opens the gift tab from Home and checks its search button while criteria are chosen. The button
 * shows the live match count and is disabled at zero. The results screen then lists the matching
 * gifts with a description of the chosen criteria. Each criterion is chosen by tapping its row's
 * text and then the value in the dialog that opens.
 */
package net.prirovio;

import static net.prirovio.Taps.tap;
import static net.prirovio.Taps.tapText;
import static net.prirovio.Taps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import net.prirovio.activities.Gift;
import net.prirovio.activities.GiftList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the gift tab, its four criteria with the live count, no search at 0, the described results. */
@RunWith(RobolectricTestRunner.class)
public class GiftFinderTest {

	@Test
	public void criteriaCountLiveDisableAtZeroAndResultsCarryTheirDescription() {
		Host host = new Host();
		Activity home = tap(host, host.loadCatalogue("United Kingdom"), R.id.home_teaser);
		Activity gift = tap(host, home, R.id.tab_gift);
		assertTrue(gift instanceof Gift);
		View button = gift.findViewById(R.id.search_button);
		// 83 is the count with no criteria chosen.
		assertEquals("Show 83 gifts", text(gift, R.id.search_button));

		choose(host, gift, "Jewellery", "Rings");
		choose(host, gift, "Metal", "Rose gold plated");
		assertEquals("Show 2 gifts", text(gift, R.id.search_button));
		choose(host, gift, "Colour", "Green");
		assertEquals("No matching gifts", text(gift, R.id.search_button));
		assertFalse(button.isEnabled());
		// The row now reads "Green", so it is found by that text and reset to "Any colour".
		choose(host, gift, "Green", "Any colour");
		assertTrue(button.isEnabled());

		Activity results = tap(host, button);
		assertTrue(results instanceof GiftList);
		assertEquals("2 results", text(results, R.id.search_details));
		assertEquals(2, ((GridView) results.findViewById(R.id.search_grid)).getAdapter().getCount());
		// The trailing space is part of the expected text.
		assertEquals("Showing gifts in the rings category made of rose gold plated ", text(results, R.id.search_description));
	}

	private static void choose(Host host, Activity gift, String row, String value) {
		// Looks the text up in the whole decor view, so the row's current label must be unique on
		// screen.
		tapText(host, gift.getWindow().getDecorView(), row);
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), value);
	}
}
