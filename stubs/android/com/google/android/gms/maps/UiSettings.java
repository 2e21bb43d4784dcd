/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps) used by ShowStore: the map's
 * UI settings, of which only the zoom controls switch is kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean _zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		_zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return _zoomControlsEnabled;
	}
}
