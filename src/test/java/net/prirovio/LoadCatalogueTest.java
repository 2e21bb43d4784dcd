/*
 * Loads the United Kingdom catalogue and checks that Cover stored 103 products, the essence text
 * and the 720-pixel-wide teaser, and that it shows the tab bar. It then works the club popup. Join
 * and Already each open Login, and back returns to Cover with the same popup. No closes it without
 * a further dialog.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.prirovio.activities.Cover;
import net.prirovio.activities.Login;
import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: Cover loads the chosen country's catalogue and teaser, then offers the club once. */
@RunWith(RobolectricTestRunner.class)
public class LoadCatalogueTest {

	@Test
	public void coverStoresTheCatalogueShowsTheTeaserAndOffersTheClubOnce() {
		Host host = new Host();
		Activity cover = host.loadCatalogue("United Kingdom");
		assertTrue(cover instanceof Cover);
		// 103 products, at or above the 100 that CoverReloadTest treats as a stored catalogue.
		assertEquals(103, Database.INSTANCE.getTotalProductCount());
		assertTrue(MyPandoraFactory.INSTANCE.getEssenceText().startsWith("Express the essence of you"));
		ImageView teaser = (ImageView) cover.findViewById(R.id.home_teaser);
		assertEquals(720, ((BitmapDrawable) teaser.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.tabbar_layout).getVisibility());

		// The latest dialog after loading is the club popup.
		Dialog club = ShadowDialog.getLatestDialog();
		assertTrue(club.isShowing());
		club.findViewById(R.id.button_join).performClick();
		assertTrue(host.run() instanceof Login);
		// Back returns to Cover, and the same popup reference still has working buttons.
		assertTrue(host.back() instanceof Cover);
		club.findViewById(R.id.button_already).performClick();
		assertTrue(host.run() instanceof Login);
		host.back();
		club.findViewById(R.id.button_no).performClick();
		// Coming back to Cover neither asks about the catalogue nor offers the club again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
