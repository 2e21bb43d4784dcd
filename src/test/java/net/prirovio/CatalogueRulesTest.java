/*
 * Drives the catalogue screens and Database under Robolectric to pin down which products each
 * query returns and how the search and gift screens word their filters. Each test builds a new
 * Host and loads the United Kingdom catalogue through it. It then either taps through screens with
 * the Taps helpers or queries Database.INSTANCE and MyPandoraFactory.INSTANCE directly. The
 * private helpers turn views and product lists into plain values. live() also fails the test on
 * any product that is not active, so a count taken through it proves the query left retired
 * products out.
 */
package net.prirovio;

import static net.prirovio.Taps.tap;
import static net.prirovio.Taps.tapText;
import static net.prirovio.Taps.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The catalogue's rules the screens rest on: which products the menu, the categories, the
 * counts and the club lists take (retired ones, the 'DISCONTINUED' category, size variants), and
 * the description lines of SearchList and GiftList.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

	@Test
	public void retiredProductsOnlyInTheRetiredEntryGroupedByCategoryAndLeftOutOfCounts() {
		Host host = new Host();
		// The home menu rows are read in order, and the retired entry must come after the
		// alphabetical categories.
		Activity home = tap(host, host.loadCatalogue("United Kingdom"), R.id.home_teaser);
		assertEquals(Arrays.asList("Bracelets", "Charms", "Earrings", "Gifts", "Necklaces", "Rings", "Retired"),
				texts(home.findViewById(R.id.panelContentList), R.id.metadata_name));

		Database db = Database.INSTANCE;
		// Rings: 9 live of 14, in their category and in the gift finder; pearls: 2 live of 8 in
		// the search.
		assertEquals(9, live(db.getProductWithCategory("03")));
		// The four-argument getProduct and its count must match the category query, so both paths
		// drop retired products the same way.
		assertEquals(9, live(db.getProduct(null, "03", null, null)));
		assertEquals(9, db.getProductCount(null, "03", null, null));
		assertEquals(2, live(db.getProduct(null, null, null, "S02", null, null)));
		assertEquals(2, db.getProductCount(null, null, null, "S02", null, null));
		// A category is appended only when the string does not already end with it, so the string
		// records category runs in order: 05, 05, 04 gives "0504". Matching "0504010203" therefore
		// proves that the retired products come grouped by category in that order, with no
		// category coming back later.
		String categories = "";
		for (Product p : db.getProductWithCategory("DISCONTINUED")) {
			assertEquals("discontinued", p.getState());
			categories += categories.endsWith(p.getCategory()) ? "" : p.getCategory();
		}
		assertEquals("0504010203", categories);
		// Cover counts every product; the searches only the live ones.
		assertEquals(103, db.getTotalProductCount());
		assertEquals(83, db.getProductCount(null, null, null, null, null, null));
	}

	@Test
	public void clubListsFindSizeVariantsAndKeepRetiredProducts() {
		Host host = new Host();
		host.loadCatalogue("United Kingdom");
		// "3011-54" carries a size suffix and "9999" never comes back. The lists below must
		// resolve the first to 3011 and drop the second.
		Database.INSTANCE.saveJewellery(Arrays.asList("1101", "3011-54"));
		Database.INSTANCE.saveWishlist(Arrays.asList("1041", "2011-19", "9999"));
		assertEquals(Arrays.asList("1101", "3011"), numbers(MyPandoraFactory.INSTANCE.getJewellery(null)));
		List<Product> wishlist = MyPandoraFactory.INSTANCE.getWishlist(null);
		assertEquals(Arrays.asList("1041", "2011"), numbers(wishlist));
		assertEquals("discontinued", wishlist.get(0).getState());
	}

	@Test
	public void pricesListInOrderAndDescriptionLinesWordTheChosenFilters() {
		Host host = new Host();
		Activity home = tap(host, host.loadCatalogue("United Kingdom"), R.id.home_teaser);
		Activity search = tap(host, home, R.id.home_search);
		Activity all = tap(host, search, R.id.search_button);
		// With no filter chosen, the description line is hidden rather than left empty.
		assertEquals(View.GONE, all.findViewById(R.id.search_description).getVisibility());
		tap(host, all, R.id.back_button);

		tapText(host, search.getWindow().getDecorView(), "Price");
		View prices = ShadowDialog.getLatestDialog().findViewById(R.id.metadata_selection_ll);
		assertEquals(Arrays.asList("Any", "Under 50 GBP", "50 - 100 GBP", "100 - 200 GBP", "200 - 400 GBP", "Over 400 GBP"),
				texts(prices, R.id.metadata_selection_row_name));
		tapText(host, prices, "50 - 100 GBP");
		choose(host, search, "Colour", "Gold");
		Activity results = tap(host, search, R.id.search_button);
		// The description lowercases the price label and ends with a space, and the whole string
		// is compared exactly.
		assertEquals("Showing jewellery in gold in the price range 50 - 100 gbp ", text(results, R.id.search_description));

		Activity gift = tap(host, results, R.id.tab_gift);
		choose(host, gift, "Price", "Over 400 GBP");
		choose(host, gift, "Colour", "White");
		Activity gifts = tap(host, gift, R.id.search_button);
		// For the open-ended top range, the gift screen says "priced over" instead of "in the
		// price range".
		assertEquals("Showing gifts in white priced over 400 gbp ", text(gifts, R.id.search_description));
	}

	/**
	 * Taps the row label on the screen, then taps the value in whatever dialog is latest, so that
	 * dialog must be the one the row opened.
	 */
	private static void choose(Host host, Activity screen, String row, String value) {
		tapText(host, screen.getWindow().getDecorView(), row);
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), value);
	}

	/**
	 * Fails on the first product whose state is not "active" and otherwise returns the size; an
	 * empty list gives 0.
	 */
	private static int live(List<Product> products) {
		for (Product p : products) {
			assertEquals("active", p.getState());
		}
		return products.size();
	}

	/**
	 * Reads the TextView with that id in each direct child, in child order. A child without one
	 * makes the lookup or the cast fail.
	 */
	private static List<String> texts(View list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> numbers(List<Product> products) {
		List<String> numbers = new ArrayList<>();
		for (Product p : products) {
			numbers.add(p.getItemNumber());
		}
		return numbers;
	}
}
