/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps.model) used by ShowStore: a
 * marker image, kept as the drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int _resourceId;

	BitmapDescriptor(int resourceId) {
		_resourceId = resourceId;
	}

	/** The drawable resource id (the stand-in's own getter, for tests). */
	public int getResourceId() {
		return _resourceId;
	}
}
