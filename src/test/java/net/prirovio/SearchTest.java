/*
 * Drives Home's search through the Taps helpers. It loads one country's catalogue, moves from Home
 * to Search, and narrows two criteria through their dialogs. After each choice it checks that the
 * button's count follows, then opens the results and checks their count and description.
 */
package net.prirovio;

import static net.prirovio.Taps.tap;
import static net.prirovio.Taps.tapText;
import static net.prirovio.Taps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import net.prirovio.activities.Search;
import net.prirovio.activities.SearchList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: Home's search, a filter dialog per criterion, the live count and the described results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void filtersCountLiveAndResultsCarryTheirDescription() {
		Host host = new Host();
		// Each tap clicks and returns what Host.run leaves in front, so every step's result is the
		// next screen.
		Activity home = tap(host, host.loadCatalogue("United Kingdom"), R.id.home_teaser);
		Activity search = tap(host, home, R.id.home_search);
		assertTrue(search instanceof Search);
		assertEquals("Show 83 pieces", text(search, R.id.search_button));

		// Criteria are found by their shown text; tapText climbs to the first clickable parent,
		// which opens the criterion's dialog.
		tapText(host, search.getWindow().getDecorView(), "Material");
		// The option is searched in the newest dialog's window, since that is outside the search
		// screen's view tree.
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enamel");
		assertEquals("Show 18 pieces", text(search, R.id.search_button));
		tapText(host, search.getWindow().getDecorView(), "Stone");
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pearl");
		// Worked counts: 83 with no filter, 18 with one material, 2 once a stone is added.
		assertEquals("Show 2 pieces", text(search, R.id.search_button));

		Activity results = tap(host, search, R.id.search_button);
		assertTrue(results instanceof SearchList);
		assertEquals("2 results", text(results, R.id.search_details));
		// The grid's adapter holds as many items as the details line reports.
		assertEquals(2, ((GridView) results.findViewById(R.id.search_grid)).getAdapter().getCount());
		assertEquals("Showing jewellery made of enamel with pearl ", text(results, R.id.search_description));
	}
}
