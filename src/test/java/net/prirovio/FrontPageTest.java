/*
 * Loads the United Kingdom catalogue, opens Home from the Cover teaser and checks the front page
 * that Home keeps in Channel under "frontpage_products". That list must hold 52 distinct products,
 * none discontinued. They are shown on four ViewPager pages, each with its own indicator and 13
 * bitmap tiles. It is then reshuffled by the button and by accelerometer readings, and after a
 * recreation the shown page's tiles are animated.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.prirovio.activities.Home;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 4: the teaser opens Home: four pages of 13 live products, reshuffled by the button or a shake.
 * Home is instrumented so that its clock (System.currentTimeMillis) is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.prirovio.activities")
public class FrontPageTest {

	/**
	 * Indicators in page order: indicator i must be selected exactly when page i is current.
	 */
	private static final int[] INDICATORS = { R.id.pager_1, R.id.pager_2, R.id.pager_3, R.id.pager_4 };

	@Test
	public void teaserOpensFourPagesOfThirteenProductsThatShuffleOnButtonAndShake() {
		Host host = new Host();
		host.loadCatalogue("United Kingdom").findViewById(R.id.home_teaser).performClick();
		Home home = (Home) host.run();
		List<Product> products = frontPage();
		Set<String> items = new HashSet<String>();
		for (Product product : products) {
			assertNotEquals("discontinued", product.getState());
			items.add(product.getItemNumber());
		}
		// 52 is four pages of 13 tiles; a set is used, so any duplicate item number would lower
		// the count.
		assertEquals(52, items.size());

		ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			// Lets the looper handle the page change before the indicators and tiles are read.
			host.run();
			for (int i = 0; i < 4; i++) {
				assertEquals(i == page, home.findViewById(INDICATORS[i]).isSelected());
			}
			// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>",
			// which finds the page's fragment.
			View tiles = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + page).getView();
			for (int t = 1; t <= 13; t++) {
				// Tile ids are looked up by name, presentation_image_1 to presentation_image_13.
				ImageView tile = (ImageView) tiles.findViewById(home.getResources().getIdentifier("presentation_image_" + t, "id", home.getPackageName()));
				assertTrue(tile.getDrawable() instanceof BitmapDrawable);
			}
		}

		home.findViewById(R.id.home_shuffle_button).performClick();
		host.run();
		// Identity check only: it passes when Channel holds a new list object, whatever its order.
		assertNotSame(products, frontPage());

		products = frontPage();
		// Three readings swinging on x, each followed by a full run of the app.
		for (float x : new float[] { 12, 0, 12 }) {
			host.accelerate(x, 0, 0);
		}
		assertNotSame(products, frontPage());
		assertEquals(52, frontPage().size());

		// Recreated (a rotation), Home still shuffles the page it shows: its tiles flip.
		home = (Home) host.recreate();
		pager = (ViewPager) home.findViewById(R.id.home_pager);
		home.findViewById(R.id.home_shuffle_button).performClick();
		View shown = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + pager.getCurrentItem()).getView();
		// Checked straight after the click, with no host.run(), so the animation must already be
		// set by the click itself.
		assertNotNull(shown.findViewById(R.id.presentation_image_1).getAnimation());
	}

	@SuppressWarnings("unchecked")
	private static List<Product> frontPage() {
		return (List<Product>) Channel.INSTANCE.getObject("frontpage_products");
	}
}
