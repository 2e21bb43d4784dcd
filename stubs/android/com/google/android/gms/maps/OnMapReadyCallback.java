/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps) used by ShowStore:
 * the callback through which MapFragment.getMapAsync hands over the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	public void onMapReady(GoogleMap map);
}
