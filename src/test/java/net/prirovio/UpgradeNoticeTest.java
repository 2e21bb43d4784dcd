/*
 * Checks that the upgrade notice appears exactly once. It launches with an app version older than
 * the one the app check names, runs past the splash, and confirms the notice, whose link goes to
 * the app's store page. It then moves through the country list and Home, which ask again, and
 * counts every shown dialog with the notice's title.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import java.time.Duration;

import net.prirovio.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: after an app check naming a newer version, the upgrade notice shows once. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeNoticeTest {

	@Test
	public void newerVersionShowsTheUpgradeNoticeOnceWithTheStoreLink() {
		// The version is set before anything launches, so the app check run by the splash sees it.
		System.setProperty("shop.appVersion", "1.0.1");
		Host host = new Host();
		host.launch();
		// Two seconds pass the splash delay; with no country stored, the country list is in front.
		Activity countries = host.advance(Duration.ofSeconds(2));
		String title = countries.getString(R.string.upgrade_title);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run();
		// Confirming the notice sends one outside intent that views the app's store page.
		Intent store = host.outside().get(0);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=net.prirovio", store.getDataString());

		// Home and its pages ask again; the notice does not come back.
		((LinearLayout) countries.findViewById(R.id.country_selection_ll)).getChildAt(0).performClick();
		host.run().findViewById(R.id.home_teaser).performClick();
		assertTrue(host.run() instanceof Home);
		int notices = 0;
		// getShownDialogs lists the dialogs shown so far, so counting them by title catches any
		// repeat of the notice.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				notices++;
			}
		}
		assertEquals(1, notices);
	}
}
