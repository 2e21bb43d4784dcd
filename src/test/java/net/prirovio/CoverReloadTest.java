package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.prirovio.activities.Cover;
import net.prirovio.model.Country;
import net.prirovio.service.PreferenceService;
import net.prirovio.services.parser.CountryParser;
import net.prirovio.webservice.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cover's reload decision once a catalogue is stored (>= 100 products): it asks only when the
 * stored country comes with a newer date, keeps the old one on No, loads on Yes; with no countries
 * (offline) it warns and shows the cached teaser.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverReloadTest {

	@Test
	public void storedCatalogueIsReplacedOnlyWhenItsCountryIsNewerAndTheUserSaysYes() throws IOException {
		Host host = new Host();
		Cover cover = (Cover) host.loadCatalogue("United Kingdom");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_no).performClick();
		Date stored = PreferenceService.INSTANCE.getSelectedCountryCreatedDate();

		// The same dates, or a newer date for other countries only: nothing is asked.
		cover.countries(countries(cover));
		System.setProperty("shop.generated", "2030-01-01T00:00:00");
		List<Country> others = countries(cover);
		others.removeIf(c -> c.getCountryCode().equals("GB"));
		cover.countries(others);
		host.run();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Newer for the stored country: the question first; No keeps the stored catalogue.
		cover.countries(countries(cover));
		host.run();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cover.getString(R.string.content_updated), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run();
		assertEquals(stored, PreferenceService.INSTANCE.getSelectedCountryCreatedDate());

		// Yes loads it and stores the new date; the club popup is not offered again.
		cover.countries(countries(cover));
		host.run();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run();
		assertTrue(PreferenceService.INSTANCE.getSelectedCountryCreatedDate().after(stored));
		assertEquals(3, ShadowDialog.getShownDialogs().size());

		// No countries (offline): the no-network alert and the teaser cached by the last download.
		host.setOnline(false);
		ImageView teaser = (ImageView) cover.findViewById(R.id.home_teaser);
		Drawable before = teaser.getDrawable();
		cover.countries(null);
		host.run();
		assertEquals(cover.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotSame(before, teaser.getDrawable());
		assertEquals(720, ((BitmapDrawable) teaser.getDrawable()).getBitmap().getWidth());
	}

	/** The countries as the service sends them now. */
	private static List<Country> countries(Cover cover) throws IOException {
		return new CountryParser().parse(new WebService(cover.getString(R.string.webservice_countries), "", true).start());
	}
}
