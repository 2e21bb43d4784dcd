/*
 * Drives the catalogue from the home teaser through the sliding category panel with the Taps
 * helpers. It checks the heading, the count label and the grid for one category, then the heading
 * and count for retired products.
 */
package net.prirovio;

import static net.prirovio.Taps.tap;
import static net.prirovio.Taps.tapText;
import static net.prirovio.Taps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import net.prirovio.activities.CategoryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the category menu opens a category's products, and the retired entry the retired ones. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoryTest {

	@Test
	public void menuListsCategoryAndRetiredProductsWithCountAndSizeToggle() {
		Host host = new Host();
		Activity home = tap(host, host.loadCatalogue("United Kingdom"), R.id.home_teaser);
		tap(host, home, R.id.panelHandle);
		Activity rings = tapText(host, home.findViewById(R.id.panelContentList), "Rings");

		assertTrue(rings instanceof CategoryList);
		// the stand-in's live rings: 4 + 2 + 2 + 1 metal variants
		assertEquals("Rings", text(rings, R.id.search_description));
		// The count label carries its own leading space and brackets, and its number must match
		// the adapter's item count checked below.
		assertEquals(" (9)", text(rings, R.id.search_description_count));
		GridView grid = rings.findViewById(R.id.search_grid);
		assertEquals(9, grid.getAdapter().getCount());
		// The grid starts at four columns, and one tap on the size toggle halves that to two on
		// the same GridView.
		assertEquals(4, grid.getNumColumns());
		tap(host, rings, R.id.search_size_toggle);
		assertEquals(2, grid.getNumColumns());

		// The panel is opened again from the category page itself, so its menu must be reachable
		// there too.
		tap(host, rings, R.id.panelHandle);
		Activity retired = tapText(host, rings.findViewById(R.id.panelContentList), "Retired");
		assertEquals("Retired", text(retired, R.id.search_description));
		assertEquals(" (20)", text(retired, R.id.search_description_count));
	}
}
