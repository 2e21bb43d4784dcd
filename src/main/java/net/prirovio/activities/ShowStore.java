/*
 * Shows one shop's address, contact rows and map location, with each action confirmed through a
 * yes/no dialog. onCreate reads a channel key from the launching intent, gets the Shop from
 * Channel and finishes if either is missing; otherwise it binds views, fills the address and
 * contact rows, and requests the map asynchronously. When the map is ready, onMapReady places a
 * red pin, positions the camera and shows a custom info window that is reopened whenever it closes
 * or the map is tapped. The address line and the info window share mapListener, which offers
 * driving directions from the last known location.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowCloseListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Shop;
import net.prirovio.service.Channel;

public class ShowStore extends Activity implements OnClickListener,OnMapReadyCallback, OnInfoWindowCloseListener,OnInfoWindowLongClickListener, OnInfoWindowClickListener, OnMapClickListener {
	
	// Our Activity Objects or Values
	private Marker _pin;
	/**
	 * Set only in onCreate, and every other method and listener reads it, so they all rely on the
	 * null check there having passed.
	 */
	private Shop _shop;
	
	//GUI Elements
	private ImageView _backButton;
	private TextView _backButtonText;
	private MapFragment _map;
	private TextView _title;
	private TextView _street;
	private TextView _streetExtended;
	private LinearLayout _infoList;
	/**
	 * Created in onMapReady and holds the single popup view reused for the pin's info window.
	 */
	private CustomInfoWindowAdapter _mapInfoWindow;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_store);

		// With no key or no shop, the activity finishes before any view is bound or the map
		// requested, so no callback reads a null _shop.
		String channelKey = getIntent().getStringExtra("channel_key"); 
		if (channelKey==null){
			finish();
		} else{
			_shop = (Shop) Channel.INSTANCE.removeObject(channelKey);
			if(_shop==null){
				finish();
			} else {
				// Order matters: the view fields must be looked up before listeners, fonts and
				// texts use them, and getMapAsync comes last because onMapReady uses _shop.
				getGUIElements();
				setListeners();
				setFont();
				buildInformation();
				createTab();
				_map.getMapAsync(this);		
			}
		}
		
	}

	@Override
	public void onResume() {	
		super.onResume();
		Tracking.postPageView("Stores > Show store");
		MyPandoraFactory.INSTANCE.performAppCheck(false);
	}

	@Override
	public void onPause() {	
		super.onPause();
	}
	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 2);
	}


	@Override
	public void onMapReady(GoogleMap map) {
		LatLng position = new LatLng(_shop.getLatitude(), _shop.getLongitude());
		_pin = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red)).position(position));
		// The camera is centred on the shop at zoom 18, then scrolled by -40dp converted to
		// pixels, for example -120 px at density 3.0, so the pin sits lower and its info window
		// fits above it.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18));		
		map.moveCamera(CameraUpdateFactory.scrollBy(0, -40*getResources().getDisplayMetrics().density)); // Move it down 40dp
		map.getUiSettings().setZoomControlsEnabled(true);
		_mapInfoWindow = new CustomInfoWindowAdapter();
		// Taps on the info window also reach mapListener through onInfoWindowClick and
		// onInfoWindowLongClick.
		_mapInfoWindow.popup.setOnClickListener(mapListener);
		map.setInfoWindowAdapter(_mapInfoWindow);
		map.setOnInfoWindowCloseListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setOnInfoWindowLongClickListener(this);
		map.setOnMapClickListener(this);
		_pin.showInfoWindow();		
	}
	
	/**
	 * Shared by the extended address line and the info window callbacks; it ignores its View
	 * argument and only asks whether to launch directions.
	 */
	private OnClickListener mapListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Location loc = MyApplication.INSTANCE.getLastKnownLocation();
						// Without a last known location, answering yes does nothing.
						if(loc!=null){
							// Target Location
							String shopLatitude=(""+_shop.getLatitude()).replace(",", ".");
							String shopLongitude=(""+_shop.getLongitude()).replace(",", ".");
							// Current Location
							String userLatitude=(""+loc.getLatitude()).replace(",", ".");
							String userLongitude=(""+loc.getLongitude()).replace(",", ".");
							// Generate Intent and start it. ;)
							String address = String.format("http://maps.google.com/maps?daddr=%s,%s&saddr=%s,%s", shopLatitude,shopLongitude,userLatitude,userLongitude);
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
							startActivity(mapIntent); 
						}						
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						dialog.cancel();
						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(ShowStore.this);
			builder.setMessage(getString(R.string.store_launch_map)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
		}
	};
	
	/**
	 * Fills the title and street, builds the second address line, then adds one confirmable row
	 * each for phone, email and website.
	 */
	private void buildInformation() {
		_title.setText(_shop.getName());
		_street.setText(_shop.getStreet());
		// For example, postal code 12345, city Springfield and country US give "12345 Springfield,
		// US"; with only a country the line becomes ", US".
		String extended="";
		String postalCode = _shop.getPostalCode();
		if(postalCode!=null&&postalCode.length()>0) extended+=postalCode+" ";
		String city = _shop.getCity();
		if(city!=null&&city.length()>0) extended+=city;
		String country = _shop.getCountry();
		if(country!=null&&country.length()>0) extended+=", "+country;
		_streetExtended.setText(extended);
		_streetExtended.setOnClickListener(mapListener);
		
		// Phone Call
		addDetails(R.string.store_phone, _shop.getPhone(), R.string.store_launch_phone, new Runnable(){

			@Override
			public void run() {
				// ACTION_CALL dials at once rather than opening the dialer, so the app needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+_shop.getPhone()));
				startActivity(intent);
			}
		});
		
		// Send Email
		addDetails(R.string.store_email, _shop.getEmail(), R.string.store_launch_email, new Runnable(){

			@Override
			public void run() {		
				final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+_shop.getEmail()));
				intent.putExtra(Intent.EXTRA_EMAIL, _shop.getEmail());
				// The chooser lets the user pick which app sends the message.
				startActivity(Intent.createChooser(intent, "Send email..."));				
			}
		});
		
		// Open Website
		addDetails(R.string.store_web, _shop.getWebsite(), R.string.store_launch_website, new Runnable(){
			@Override
			public void run() {
				String http = _shop.getWebsite();
				if(!http.contains("http")) http="http://"+http;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(http));
				startActivity(intent);
			}
		});
	}

	/**
	 * Adds no row when the value is null, empty or the text "null" in any letter case, so shops
	 * without a phone, email or website simply show fewer rows. Otherwise it inflates a row with
	 * the title and value, appends it to _infoList, and on tap asks with stringResource's message,
	 * running run only on yes.
	 */
	private void addDetails(final int title, final String value, final int stringResource, final Runnable run) {
		if(value!=null && value.length()>0 && !"null".equals(value.toLowerCase())){
			String titleValue = getString(title);
			View v = getLayoutInflater().inflate(R.layout.address_row, null);
			TextView tt = (TextView) v.findViewById(R.id.row_name);
			tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
			tt.setText(titleValue);
			TextView att = (TextView) v.findViewById(R.id.row_value);
			att.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
			att.setText(value);
			String s=att.getText().toString();
			float currentWidth=att.getPaint().measureText(s);
			float phoneDensity=getResources().getDisplayMetrics().density;
			// Shrink the text until it fits into 200dp
			while(currentWidth > 200*phoneDensity){
				att.setTextSize(TypedValue.COMPLEX_UNIT_PX, (att.getTextSize()-1));
				currentWidth=att.getPaint().measureText(s);
			}
			_infoList.addView(v);
			v.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								run.run();							
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								dialog.cancel();
								break;
							}
						}


					};
					AlertDialog.Builder builder = new AlertDialog.Builder(ShowStore.this);
					builder.setMessage(getString(stringResource)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
				}
			});
		}
	}

	private void getGUIElements() {
		// The map fragment comes from the inflated layout, not from a view lookup.
		_map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		_infoList=(LinearLayout) findViewById(R.id.store_infolist);
		_backButton=(ImageView) findViewById(R.id.back_button);
		_title=(TextView) findViewById(R.id.shop_title);
		_street=(TextView) findViewById(R.id.store_street);
		_streetExtended=(TextView) findViewById(R.id.store_street_extra);
		_backButtonText=(TextView) findViewById(R.id.back_button_text);
	}

	private void setListeners() {
		_backButton.setOnClickListener(this);
	}
	private void setFont() {
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_street.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_streetExtended.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_backButtonText.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
	
	/**
	 * Builds the popup once with the shop's name and type. Because getInfoWindow returns a view,
	 * the Maps API uses it as the whole window and does not call getInfoContents.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {

		private final View popup;

		CustomInfoWindowAdapter() {
			popup = getLayoutInflater().inflate(R.layout.store_info, null);
			TextView tv = (TextView) popup.findViewById(R.id.store_title);
			tv.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
			tv.setText(_shop.getName());
			tv = (TextView) popup.findViewById(R.id.store_type);
			tv.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
			tv.setText(_shop.getType());
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return(popup);
		}

		@Override
		public View getInfoContents(Marker marker) {
			return(null);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicks and long clicks both open the same directions dialog.
		mapListener.onClick(_map.getView());
	}

	@Override
	public void onInfoWindowLongClick(Marker marker) {
		mapListener.onClick(_map.getView());
	}

	@Override
	public void onInfoWindowClose(Marker marker) {
		// Reopening the window as soon as it closes keeps it visible at all times.
		marker.showInfoWindow();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on the map would otherwise leave the info window hidden, so it is shown again.
		_pin.showInfoWindow();
	}

}
