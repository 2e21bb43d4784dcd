/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps.model) used by ShowStore: a
 * marker on the map, with the position and icon it was added with; showInfoWindow asks its map
 * to show the marker's info window.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/** The map a marker belongs to (the stand-in's link from this package to GoogleMap). */
	public interface Host {
		public void showInfoWindow(Marker marker);
	}

	private final Host _host;
	private final LatLng _position;
	private final BitmapDescriptor _icon;

	public Marker(Host host, MarkerOptions options) {
		_host = host;
		_position = options.getPosition();
		_icon = options.getIcon();
	}

	public LatLng getPosition() {
		return _position;
	}

	/** The icon it was added with (the stand-in's own getter, for tests). */
	public BitmapDescriptor getIcon() {
		return _icon;
	}

	public void showInfoWindow() {
		_host.showInfoWindow(this);
	}
}
