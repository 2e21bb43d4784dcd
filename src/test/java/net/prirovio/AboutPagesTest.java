/*
 * Walks the about pages through Host and checks each page's HTML and where its buttons lead: the
 * cover's info button opens the brand page, the store tab's info button opens the stores' page,
 * and the club terms are started by intent.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import net.prirovio.activities.AboutPandora;
import net.prirovio.activities.AboutShops;
import net.prirovio.activities.ClubTerms;
import net.prirovio.activities.Cover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the about pages show their HTML; the two outside links leave the app as ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

	@Test
	public void aboutPagesShowTheirHtmlAndOpenTheOutsideLinks() {
		Host host = new Host();
		host.grantLocation(51.5074, -0.1278);
		Activity cover = host.loadCatalogue("United Kingdom");
		cover.findViewById(R.id.info).performClick();
		Activity about = host.run();
		assertTrue(about instanceof AboutPandora);
		assertHtml(about, R.string.about_pandora_countries);
		about.findViewById(R.id.facebook_button).performClick();
		about.findViewById(R.id.website_button).performClick();
		// The link taps are collected only after host.run, and they must give two http ACTION_VIEW
		// intents with different targets.
		host.run();
		assertEquals(2, host.outside().size());
		for (Intent link : host.outside()) {
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http", link.getData().getScheme());
		}
		assertNotEquals(host.outside().get(0).getData(), host.outside().get(1).getData());
		about.findViewById(R.id.back).performClick();
		assertTrue(host.run() instanceof Cover);

		// The stores' about page, from the store finder's brand store heading.
		cover.findViewById(R.id.tab_store).performClick();
		// The store tab's page has its own info button, and it leads to the stores' page, not the
		// brand page.
		host.run().findViewById(R.id.info).performClick();
		Activity shops = host.run();
		assertTrue(shops instanceof AboutShops);
		assertHtml(shops, R.string.about_pandora_shops);

		// Nothing in the app opens the club terms; started as the app would start them.
		Activity terms = host.start(new Intent(shops, ClubTerms.class));
		assertHtml(terms, R.string.pandora_terms);
		// OK on the terms must return to the page that started them, which here is the stores'
		// page.
		terms.findViewById(R.id.ok).performClick();
		assertTrue(host.run() instanceof AboutShops);
	}

	/**
	 * Compares exactly with the data last passed to loadDataWithBaseURL on R.id.details, so the
	 * page must load the resource text unchanged.
	 */
	private static void assertHtml(Activity page, int html) {
		WebView details = (WebView) page.findViewById(R.id.details);
		assertEquals(page.getString(html), shadowOf(details).getLastLoadDataWithBaseURL().data);
	}
}
