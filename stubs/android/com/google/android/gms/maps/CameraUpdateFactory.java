/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps) used by ShowStore: the
 * camera moves newLatLngZoom and scrollBy.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return CameraUpdate.moveTo(latLng, zoom);
	}

	public static CameraUpdate scrollBy(float xPixel, float yPixel) {
		return CameraUpdate.scroll(xPixel, yPixel);
	}
}
