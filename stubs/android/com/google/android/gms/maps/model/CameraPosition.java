/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps.model) used by ShowStore's
 * map: where the camera looks (target) and how close (zoom), read via GoogleMap.getCameraPosition.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
