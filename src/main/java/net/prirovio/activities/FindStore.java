/*
 * Lists shops ordered by distance from the device's position. onResume picks a provider (network
 * when Wi-Fi is on, GPS otherwise), registers for updates and passes the most accurate cached fix
 * to updateList. updateList stores that fix in the application-wide location when isBetterLocation
 * accepts it, then requests shops from ServiceHelper. onServiceSuccess measures each shop against
 * the stored location, sorts the shops, takes out the first shop of one fixed type for a separate
 * section, and createList rebuilds the rows. Each row carries its Shop as a tag, which
 * StoreClickListener hands through Channel to ShowStore.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;
import net.prirovio.model.Shop;
import net.prirovio.service.Channel;
import net.prirovio.util;
import net.prirovio.webservice.ServiceHelper;
import net.prirovio.webservice.ServiceHelperCallback;
import net.prirovio.webservices.GetShopsService;

public class FindStore extends Activity implements View.OnClickListener, LocationListener, ServiceHelperCallback {
	// GUI
	private ProgressBar _progress;
	private LinearLayout _shopList;
	
	// Field
	private List<Shop> _shops;
	/**
	 * Set by removeNearestPandoraShop after sorting, so it is the closest matching shop, or null
	 * when none matches; createList shows it in its own section above the others.
	 */
	private Shop _nearestPandoraShop;
	
	// Location
	private LocationManager _locationManager;
	private String locationProvider;
	/**
	 * Milliseconds: 120000 for two minutes, 300000 for five.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int FIVE_MINUTES = 1000 * 60 * 5;
	
	// Listeners
	private View.OnClickListener _storeClickListener = new StoreClickListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_shop);
		
		getGUIElements();
		setListeners();
		setFont();

		createTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		util.showDiscontinuePopupIfTime(this);
		Tracking.postPageView("Stores");

		// Get location
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on selects the network provider; otherwise GPS, regardless of which providers are
        // enabled.
        if (wifi.isWifiEnabled()) {
        	locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
        	locationProvider = LocationManager.GPS_PROVIDER;
        }
		
        // Try to update location with most recent value - just to refresh location
        Location l = getBestLastKnownLocation();
        // With no cached fix, minTime 0 asks for a fix as soon as the provider has one;
        // onLocationChanged then re-registers at five minutes if nothing was stored yet.
        if (l == null) {
        	// Force location request as soon as possible
        	_locationManager.requestLocationUpdates(locationProvider, 0, 0, this);
        } else {
        	// Force location request after 5 minutes
        	_locationManager.requestLocationUpdates(locationProvider, FIVE_MINUTES, 0, this);
        }
        
        // Use the last known location where it beats the stored one; without a cached fix the
        // stored location stays. A shop request is sent only when a location is stored.
        updateList(l != null ? l : MyApplication.INSTANCE.getLastKnownLocation());
	}
	
	/**
	 * Checks every enabled provider and keeps the non-null cached fix with the smallest accuracy
	 * radius; for radii 50 and 20 the 20 fix wins, and an equal radius keeps the earlier one.
	 * Returns null when no provider has a cached fix.
	 */
	private Location getBestLastKnownLocation() {
		
		List<String> providers = _locationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = _locationManager.getLastKnownLocation(provider);
			
			_locationManager.isProviderEnabled(provider);
			
			// Keep the most accurate known location
			if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
				bestLocation = l;
			} 
		}
		return bestLocation;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stops updates while the activity is in the background; onResume registers them again.
		_locationManager.removeUpdates(this);
	}
	
	private void getGUIElements() {
		_shopList = (LinearLayout) findViewById(R.id.shop_ll);
		_progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	
	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 2);
	}

	
	private void setListeners() {
	}

	private void setFont() {
	}
	
	
	/**
	 * Rebuilds every row from _shops and _nearestPandoraShop. A null _shops leaves the list blank;
	 * an empty one still shows _nearestPandoraShop when it is set.
	 */
	public void createList() {

		// Remove old items
		_shopList.removeAllViews();
		
		// _shops stays null until onServiceSuccess sets it, so nothing is drawn before the first
		// reply.
		if (_shops != null) {
			// Load Pandora Shop
			Shop s = _nearestPandoraShop;
			View v;
			TextView tt;

			// The separate section is a title row with an info icon that opens AboutShops,
			// followed by one shop row with its divider cleared.
			if (s != null) {
	
				v = getLayoutInflater().inflate(R.layout.findstore_title, null);
				tt = (TextView) v.findViewById(R.id.findstore_title);
				tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
				
				ImageView iv = (ImageView) v.findViewById(R.id.info);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), AboutShops.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					
				});
				
				_shopList.addView(v);
				
				v = getLayoutInflater().inflate(R.layout.store_row, null);
	
				tt = (TextView) v.findViewById(R.id.store_row_name);
				tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
				tt.setText(s.getName());
	
				tt = (TextView) v.findViewById(R.id.store_row_street);
				tt.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
				tt.setText(s.getStreet());
	
				tt = (TextView) v.findViewById(R.id.store_row_distance);
				// A distance of -1 or less counts as not measured and hides the distance text.
				if (s.getDistance() > -1) {
					tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
					String d;
					// Under 1000 shows whole meters, e.g. 850 with the meters string; otherwise
					// kilometers as a float, e.g. 2500 becomes 2.5.
					if (s.getDistance() < 1000) {
						d = getString(R.string.findstore_distance_meters, s.getDistance());
					} else {
						d = getString(R.string.findstore_distance_km, s.getDistance() / 1000f);
					}
					tt.setText(d);
					tt.setVisibility(View.VISIBLE);
				} else {
					tt.setVisibility(View.GONE);
				}
	
				// StoreClickListener reads this tag to know which shop was tapped.
				v.setTag(s);
				v.setOnClickListener(_storeClickListener);
				
				// Hide divider
				v.findViewWithTag("divider").setBackgroundResource(0);
				
				_shopList.addView(v);
				
			}
			
			// shops
			if (_shops.size() > 0) {
				
				// The second title appears only when shops remain after the separate one was taken
				// out.
				v = getLayoutInflater().inflate(R.layout.findstore_title2, null);
				tt = (TextView) v.findViewById(R.id.findstore_title);
				tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
				
				_shopList.addView(v);
				
				// Rows follow the order of _shops, which onServiceSuccess has sorted by distance.
				for (int t = 0; t < _shops.size(); t++) {
					s = _shops.get(t);

					v = getLayoutInflater().inflate(R.layout.store_row, null);
		
					tt = (TextView) v.findViewById(R.id.store_row_name);
					tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
					tt.setText(s.getName());
					
	
					tt = (TextView) v.findViewById(R.id.store_row_street);
					tt.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
					tt.setText(s.getStreet());
		
					tt = (TextView) v.findViewById(R.id.store_row_distance);
					if (s.getDistance() > -1) {
						tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
						
						String d;
						if (s.getDistance() < 1000) {
							d = getString(R.string.findstore_distance_meters, s.getDistance());
						} else {
							d = getString(R.string.findstore_distance_km, s.getDistance() / 1000f);
						}
						tt.setText(d);
						tt.setVisibility(View.VISIBLE);
					} else {
						tt.setVisibility(View.GONE);
					}
		
					v.setTag(s);
					v.setOnClickListener(_storeClickListener);
					_shopList.addView(v);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Stores the location only if it beats the stored one, then queries with whatever is stored; a
	 * first call with null stores null and sends nothing. The progress bar stays visible until a
	 * service callback hides it.
	 */
	private void updateList(Location location) {
		if (isBetterLocation(location, MyApplication.INSTANCE.getLastKnownLocation())) {
			// Store better location
			MyApplication.INSTANCE.setLastKnownLocation(location);
		}
		
		if (MyApplication.INSTANCE.getLastKnownLocation() != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("location", MyApplication.INSTANCE.getLastKnownLocation());

			_progress.setVisibility(View.VISIBLE);
			ServiceHelper.INSTANCE.newService(this, 8, params, this, GetShopsService.class);
		}
	}

	/**
	 * Needs a non-null location whenever currentBestLocation is non-null. A fix over two minutes
	 * newer always wins and one over two minutes older always loses. Otherwise a smaller radius
	 * wins; a newer fix wins if it is no less accurate, or at most 200 less accurate from the same
	 * provider. Example: one minute newer and 150 less accurate wins from the same provider and
	 * loses from a different one.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		
		// Always return true as first location
	    if (currentBestLocation == null) {
	        return true;
	    }

	    // Check whether the current location is newer or older than the previous one
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;
	    
	    // If the new location is more than two minutes newer, always update!
	    if (isSignificantlyNewer) {
	        return true;
	    // If the new location is more than two minutes older, it must be worse
	    } else if (isSignificantlyOlder) {
	        return false;
	    }
	    
	    // Calculate the difference in accuracy between current and previous location
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if both locations are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	    // Determine location quality using a combination of newness and accuracy
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    
	    return false;
	}
	
	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		// After the first fix when nothing was stored, replaces the immediate registration with a
		// five-minute interval.
		if (MyApplication.INSTANCE.getLastKnownLocation() == null) {
			_locationManager.removeUpdates(this);
			// Start location tracking every 5 minute(s)
			_locationManager.requestLocationUpdates(locationProvider, FIVE_MINUTES, 0, this);
		}
		
		updateList(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply) {
		_progress.setVisibility(View.GONE);
		
		// The reply must hold a List<Shop> under "shops"; if it is missing, the helpers below skip
		// null and createList draws nothing. Distances are set before sorting because the
		// comparator reads them, and the special shop is taken out after sorting so the first
		// match is the nearest.
		_shops = (List<Shop>) reply.get("shops");
		setDistanceToShops(_shops);
		sortShopsAccordingToDistance(_shops);
		_nearestPandoraShop = removeNearestPandoraShop(_shops);
		
		createList();
	}

	@Override
	public void onServiceFailed(int serviceID, Exception e) {
		// On failure the list keeps its previous rows and only a dialog is shown.
		_progress.setVisibility(View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.no_network_title));
		builder.setMessage(getString(R.string.no_network))
		.setPositiveButton(getString(R.string.ok), null)
		.show();
	}
	
	private class StoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The Shop goes into Channel under "shop" and only that key travels in the intent;
			// ShowStore reads the shop back from Channel with it.
			if (v.getTag() != null && v.getTag() instanceof Shop) {
				String key = "shop";
				Shop s = (Shop) v.getTag();
				Channel.INSTANCE.add(key, s);
				
				Intent intent = new Intent(getApplicationContext(), ShowStore.class);
				intent.putExtra("channel_key", key);
				startActivity(intent);
				overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
			}
		}
	}

/**
 * Walks the list from the front and stops at the first shop whose type equals the fixed string; s
 * is reset on each miss, so null comes back when nothing matches. The match is removed from
 * _shops, the same list onServiceSuccess passes in.
 */
private Shop removeNearestPandoraShop(List<Shop> shops) {
	if (shops != null) {
		Shop s = null;
		int t = 0;
		while (t < shops.size()) {
			s = shops.get(t);
			if ("Pandora Store".equals(s.getType())) {
				break;
			} else {
				s = null;
			}
			t++;
		}
		
		if (s != null) {
			_shops.remove(s);
		}
		
		return s;
	}
	return null;
}

/**
 * Skips everything when no location is stored. Coordinates of exactly 0,0 count as missing and
 * leave that shop's distance unchanged. distanceTo gives meters as a float, truncated here, so
 * 1234.9 becomes 1234.
 */
private void setDistanceToShops(List<Shop> shops) {
	if (shops != null && MyApplication.INSTANCE.getLastKnownLocation() != null) {
		for (int t = 0; t < shops.size(); t++) {
			Shop s = shops.get(t);
			
			double lat = s.getLatitude();
			double lon = s.getLongitude();
			if (lat != 0 || lon != 0) {
				Location loc = new Location("");
				loc.setLatitude(lat);
				loc.setLongitude(lon);
				float distance = MyApplication.INSTANCE.getLastKnownLocation().distanceTo(loc);
				s.setDistance((int) distance);
			}
		}
	}
}


private void sortShopsAccordingToDistance(List<Shop> shops) {
	if (shops != null) {
		Collections.sort(shops, new Comparator<Shop>() {

			@Override
			public int compare(Shop lhs, Shop rhs) {
				// Sorts by ascending distance; a negative distance (not measured) comes after every
				// measured shop.
				int left = lhs.getDistance() < 0 ? Integer.MAX_VALUE : lhs.getDistance();
				int right = rhs.getDistance() < 0 ? Integer.MAX_VALUE : rhs.getDistance();
				// Collections.sort is stable, so shops with equal distance, including all
				// unmeasured ones, keep the order of the reply.
				return left < right ? -1 : left > right ? 1 : 0;
			}
			
		});
	}
}
}
