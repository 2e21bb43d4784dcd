/*
 * Tests the store finder, driven through Host. They cover the store tab's sectioned list, the shop
 * page's confirmation before each outside action, which location fix is kept, and how failed or
 * empty shop replies are handled. The helpers build Location fixes, flatten list rows to text and
 * answer confirmation dialogs. After each click or location change, host.run processes the app's
 * pending work before anything is read.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.prirovio.activities.AboutShops;
import net.prirovio.activities.FindStore;
import net.prirovio.activities.ShowStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {

	@Test
	public void storeTabListsShopsByDistanceAndShopPageAsksBeforeEachOutsideAction() {
		Host host = new Host();
		// grantLocation sets a last known GPS fix, which the second test reads back, so distances
		// are measured from these coordinates.
		host.grantLocation(51.5074, -0.1278);
		host.loadCatalogue("United Kingdom").findViewById(R.id.tab_store).performClick();
		Activity find = host.run();
		ViewGroup list = find.findViewById(R.id.shop_ll);
		// The list has two sections, each led by a title row. The first holds the nearest brand
		// store, and the second holds the other shops in rising distance.
		assertEquals(Arrays.asList(find.getString(R.string.findstore_closest_title), "Oxford Street Store 1.3 km",
				find.getString(R.string.findstore_closest_title2), "Covent Garden Jewellers 588 m", "Riverside Gifts 846 m",
				"Department Store Counter 2.6 km", "Greenwich Store 8.8 km", "Windsor Jewellery 33.7 km"), rows(list));

		// Child 0 is the first section's title row; its info button opens AboutShops with a fixed
		// text in its WebView.
		list.getChildAt(0).findViewById(R.id.info).performClick();
		Activity about = host.run();
		assertTrue(about instanceof AboutShops);
		assertEquals(about.getString(R.string.about_pandora_shops),
				shadowOf((WebView) about.findViewById(R.id.details)).getLastLoadDataWithBaseURL().data);
		// Going back returns to the list, so its rows can be tapped again.
		host.back();

		// Child 1 is the first store row under the title, so this opens that store's page.
		list.getChildAt(1).performClick();
		Activity show = host.run();
		assertTrue(show instanceof ShowStore);
		MapFragment map = (MapFragment) show.getFragmentManager().findFragmentById(R.id.map);
		List<Marker> pins = new ArrayList<>();
		// The callback collects the map's markers; run is called before pins is read.
		map.getMapAsync(googleMap -> pins.addAll(googleMap.getMarkers()));
		host.run();
		assertEquals(51.5154, pins.get(0).getPosition().latitude, 1e-9);
		// The title is found in the map fragment's view, where the info window's content is shown.
		assertEquals("Oxford Street Store", ((TextView) map.getView().findViewById(R.id.store_title)).getText().toString());

		ViewGroup details = show.findViewById(R.id.store_infolist);
		// Refusing the first detail's question starts nothing, so only confirmed actions reach the
		// outside list.
		answer(host, details.getChildAt(0), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.outside().isEmpty());
		List<String> questions = new ArrayList<>();
		for (int i = 0; i < details.getChildCount(); i++) {
			// Every detail row asks its own question; each is confirmed and adds one outside
			// intent in row order.
			questions.add(answer(host, details.getChildAt(i), DialogInterface.BUTTON_POSITIVE));
		}
		// A tap on the info window over the pin.
		questions.add(answer(host, ((ViewGroup) map.getView()).getChildAt(0), DialogInterface.BUTTON_POSITIVE));
		// The questions' order (phone, email, website, map) is also the order of the intents
		// checked below.
		assertEquals(Arrays.asList(show.getString(R.string.store_launch_phone), show.getString(R.string.store_launch_email),
				show.getString(R.string.store_launch_website), show.getString(R.string.store_launch_map)), questions);
		List<Intent> out = host.outside();
		assertEquals(Intent.ACTION_CALL, out.get(0).getAction());
		assertEquals("tel:+44 20 7946 0001", out.get(0).getDataString());
		// The second intent wraps the mail intent in its EXTRA_INTENT extra, so the mailto data is
		// read from there.
		assertEquals("mailto:oxford@shops.example",
				((Intent) out.get(1).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		assertEquals("http://www.shops.example/london-oxford", out.get(2).getDataString());
		// The directions link carries the pin as destination and the granted fix as start.
		assertEquals("http://maps.google.com/maps?daddr=51.5154,-0.141&saddr=51.5074,-0.1278", out.get(3).getDataString());
	}

	@Test
	public void mostAccurateCachedFixIsUsedAndOnlyBetterFixesReplaceIt() {
		Host host = new Host();
		host.grantLocation(52.5200, 13.4050);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// t, the time of the granted GPS fix, is the base for every fix time in this test.
		long t = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getTime();
		String gps = LocationManager.GPS_PROVIDER;
		String network = LocationManager.NETWORK_PROVIDER;
		// A newer but coarser fix in London loses against the Berlin ones.
		shadowOf(manager).setLastKnownLocation(network, fix(network, 51.5074, -0.1278, 500, t + 60000));
		// FindStore is started directly and chooses between the cached GPS fix in Berlin and the
		// network one.
		Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindStore.class));
		assertEquals("Kurfuerstendamm Store", nearestBrandStore(find));

		List<String> shown = new ArrayList<>();
		for (Location l : new Location[] {
				fix(network, 55.6761, 12.5683, 5, t - 180000), // more accurate, but over two minutes older
				fix(network, 55.6761, 12.5683, 100, t + 60000), // newer, less accurate, other provider
				fix(gps, 55.6761, 12.5683, 100, t + 60000), // newer, less accurate, same provider
				fix(network, -33.8688, 151.2093, 2000, t + 240000), // over two minutes newer
				fix(gps, 52.5200, 13.4050, 50, t + 180000) }) { // older, more accurate
			((LocationListener) find).onLocationChanged(l);
			// run lets the list rebuild before its nearest brand store is read.
			host.run();
			shown.add(nearestBrandStore(find));
		}
		// Trace: the 5 m fix is rejected as over two minutes older, and the network fix as newer
		// but less accurate from another provider. The same-provider newer fix is taken
		// (Copenhagen), then the 2000 m fix, over two minutes newer (Sydney). Last, the 50 m fix,
		// only a minute older than that one, is taken (Berlin).
		assertEquals(Arrays.asList("Kurfuerstendamm Store", "Kurfuerstendamm Store", "Stroeget Store", "Pitt Street Store",
				"Kurfuerstendamm Store"), shown);
	}

	@Test
	public void shopRepliesWithoutBrandStoreOrAnyShopOrOnlyABrandStoreAndFailedRequest() {
		Host host = new Host();
		// From this fix only one shop is within reach and no brand store, so only the second
		// section shows.
		host.grantLocation(51.48, -1.0);
		Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindStore.class));
		ViewGroup list = find.findViewById(R.id.shop_ll);
		List<String> windsorOnly = Arrays.asList(find.getString(R.string.findstore_closest_title2), "Windsor Jewellery 27.0 km");
		assertEquals(windsorOnly, rows(list));

		// Each fix below is three minutes after the previous one, over the two minutes that make a
		// fix newer in the previous test.
		long t = System.currentTimeMillis();
		// The shop can't be reached for this request: the proxy points at a closed port.
		host.setOnline(false);
		((LocationListener) find).onLocationChanged(fix(LocationManager.GPS_PROVIDER, 51.5074, -0.1278, 20, t + 180000));
		host.run();
		// The network comes back right after the failed request, so the later fixes reach the
		// shop.
		host.setOnline(true);
		assertEquals(find.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The failed request shows the no_network alert and leaves the previous rows in place.
		assertEquals(windsorOnly, rows(list));

		// Mid-Atlantic: no shop within reach.
		((LocationListener) find).onLocationChanged(fix(LocationManager.GPS_PROVIDER, 45.0, -30.0, 20, t + 360000));
		host.run();
		// With no shop in reach, the list is emptied, including its title rows.
		assertEquals(0, list.getChildCount());

		// In Kent only the brand store in Greenwich is within reach; it shows in its own section.
		((LocationListener) find).onLocationChanged(fix(LocationManager.GPS_PROVIDER, 51.40, 0.65, 20, t + 540000));
		host.run();
		// Only the brand store's section appears, with its title and the single row.
		assertEquals(Arrays.asList(find.getString(R.string.findstore_closest_title), "Greenwich Store 46.7 km"), rows(list));
	}

	/**
	 * Builds a fix for the given provider, with accuracy in metres and time in epoch milliseconds.
	 */
	private static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	/**
	 * Child 1 is the first row under the brand store title.
	 */
	private static String nearestBrandStore(Activity find) {
		return ((TextView) ((ViewGroup) find.findViewById(R.id.shop_ll)).getChildAt(1).findViewById(R.id.store_row_name))
				.getText().toString();
	}

	/** Taps the view, answers the question it asks with the given button; returns the question. */
	private static String answer(Host host, View view, int button) {
		view.performClick();
		// The newest alert dialog is the question the tap raised; the run after its button lets
		// the chosen action proceed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		host.run();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Title rows give their title alone, and store rows give "name distance", so both sections
	 * compare as one list.
	 */
	private static List<String> rows(ViewGroup list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView title = v.findViewById(R.id.findstore_title);
			rows.add(title != null ? title.getText().toString()
					: ((TextView) v.findViewById(R.id.store_row_name)).getText() + " "
							+ ((TextView) v.findViewById(R.id.store_row_distance)).getText());
		}
		return rows;
	}
}
