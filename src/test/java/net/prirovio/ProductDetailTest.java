/*
 * Loads the Denmark catalogue, opens the Rings category from Home's sliding panel and taps product
 * 3012 in its grid. The test checks the detail pager: its start page, name and Danish-formatted
 * price, prev and next, and the flip between picture and description. It then checks the image
 * viewer's content and both share paths. Mail leaves through an intent that Host records in
 * outside(). The social post stores a token, clears the waiting text and adds no outside intent. A
 * retired product shows the retired text as its price, the share dialog still works after a
 * recreation, and an image viewer started without an image closes at once.
 */
package net.prirovio;

import static net.prirovio.Taps.tap;
import static net.prirovio.Taps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import net.prirovio.activities.DetailedList;
import net.prirovio.activities.ImageViewer;
import net.prirovio.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 8: a product tapped in a category opens the pager of detail pages there; prev/next, the
 * price in the country's format or the retired text, the flip, the picture and both shares.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	@Test
	public void detailPagesShowPriceFlipPictureAndShare() throws Exception {
		Host host = new Host();
		Activity home = tap(host, host.loadCatalogue("Denmark"), R.id.home_teaser);
		tap(host, home, R.id.panelHandle);
		Activity rings = tapText(host, home.findViewById(R.id.panelContentList), "Rings");
		// the grid shows the category's query; the test picks 3012 from the same query
		int index = 0;
		// Walks the same query the grid shows until 3012; if 3012 is missing, get throws
		// IndexOutOfBoundsException.
		while (!"3012".equals(Database.INSTANCE.getProductWithCategory("03").get(index).getItemNumber())) {
			index++;
		}
		// 3012, the band ring in 14k gold: 40 x 4 x 9 = 1440 kroner
		DetailedList detail = (DetailedList) tapGrid(host, rings, index);
		ViewPager pager = detail.findViewById(R.id.detailed_pager);
		// The pager opens at the tapped grid position, so grid and pager must share the query's
		// order.
		assertEquals(index, pager.getCurrentItem());
		View page = page(detail).getView();
		assertEquals("Band Ring", ((TextView) page.findViewById(R.id.detail_name)).getText().toString());
		// The Danish format puts a dot between thousands: 1440 becomes "DKK 1.440".
		assertEquals("DKK 1.440", ((TextView) page.findViewById(R.id.detail_price)).getText().toString());

		// page keeps the view of the first page; its right button moves the pager to index + 1.
		tap(host, page.findViewById(R.id.detail_rightbutton));
		assertEquals(index + 1, pager.getCurrentItem());
		// A fresh page(detail) is needed here, because the left button belongs to the page now
		// shown.
		tap(host, page(detail).getView().findViewById(R.id.detail_leftbutton));
		assertEquals(index, pager.getCurrentItem());

		tap(host, page.findViewById(R.id.detail_flip_picture));
		// One second of looper time lets the flip animation finish before the visibilities are
		// read.
		host.advance(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.detail_description_view).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.detail_picture_view).getVisibility());
		tap(host, page.findViewById(R.id.detail_flip_details));
		host.advance(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.detail_picture_view).getVisibility());

		Activity viewer = tap(host, page.findViewById(R.id.detail_picture));
		assertTrue(viewer instanceof ImageViewer);
		WebView web = viewer.findViewById(R.id.image_image);
		// The viewer loads HTML data rather than a URL, and that data must name the 640x640 image
		// of 3012.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("/640x640/3012.png"));
		host.back();

		tap(host, detail, R.id.share_button);
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "By e-mail");
		// The mail intent has no component, so Host records it in outside() instead of starting an
		// activity.
		Intent mail = host.outside().get(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the message, so a failure shows the whole shared text.
		assertTrue(text, text.contains("Band Ring\nItem no.: 3012\nCollection: Classic\nMetal: 14k gold"));

		tap(host, detail, R.id.share_button);
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Post on social media");
		assertNotNull(detail.getSharedPreferences("facebook", Context.MODE_PRIVATE).getString("access_token", null));
		// The post's answer clears the text that waits for it.
		Field waiting = DetailedList.class.getDeclaredField("_facebookText");
		waiting.setAccessible(true);
		assertNull(waiting.get(detail));
		// Still one outside intent: the post did not go through another app.
		assertEquals(1, host.outside().size());

		Activity list = tap(host, detail, R.id.back_button);
		tap(host, list, R.id.panelHandle);
		// "Udgået" is the panel entry for retired products in the Danish catalogue.
		Activity retired = tapText(host, list.findViewById(R.id.panelContentList), "Udgået");
		DetailedList retiredDetail = (DetailedList) tapGrid(host, retired, 0);
		assertEquals("Udgået", ((TextView) page(retiredDetail).getView().findViewById(R.id.detail_price)).getText().toString());

		// Recreated (a rotation) while the share dialog shows, its buttons still share.
		tap(host, retiredDetail, R.id.share_button);
		// Recreated while the share dialog shows; the latest dialog must still route its buttons
		// to sharing.
		host.recreate();
		tapText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "By e-mail");
		// The second recorded outside intent is this e-mail share.
		assertEquals(Intent.ACTION_SEND, host.outside().get(1).getAction());

		// An image viewer started without an image closes at once.
		assertSame(host.front(), host.start(new Intent(detail, ImageViewer.class)));
	}

	private static Activity tapGrid(Host host, Activity activity, int position) {
		GridView grid = activity.findViewById(R.id.search_grid);
		// The child at the same index is passed as the clicked view, and host.run() then brings
		// the started activity to the front.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return host.run();
	}

	private static Fragment page(DetailedList detail) {
		ViewPager pager = detail.findViewById(R.id.detailed_pager);
		// For a position that already has a fragment, FragmentStatePagerAdapter.instantiateItem
		// returns that fragment, here the current page.
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
	}
}
