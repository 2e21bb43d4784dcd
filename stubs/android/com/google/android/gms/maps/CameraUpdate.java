/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps) used by ShowStore: a camera
 * move made by CameraUpdateFactory and applied by GoogleMap.moveCamera. A move to a target sets
 * target and zoom; a scroll shifts the target by screen pixels on a Web Mercator world of
 * 256 dp times 2^zoom, keeping the zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng _target;
	private final float _zoom;
	private final float _xPixel;
	private final float _yPixel;

	private CameraUpdate(LatLng target, float zoom, float xPixel, float yPixel) {
		_target = target;
		_zoom = zoom;
		_xPixel = xPixel;
		_yPixel = yPixel;
	}

	static CameraUpdate moveTo(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, 0, 0);
	}

	static CameraUpdate scroll(float xPixel, float yPixel) {
		return new CameraUpdate(null, 0, xPixel, yPixel);
	}

	CameraPosition apply(CameraPosition current, float density) {
		if (_target != null) {
			return new CameraPosition(_target, _zoom);
		}
		double worldSize = 256 * density * Math.pow(2, current.zoom);
		double sinLatitude = Math.sin(Math.toRadians(current.target.latitude));
		double x = (current.target.longitude + 180) / 360 * worldSize + _xPixel;
		double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize + _yPixel;
		double longitude = ((x / worldSize * 360) % 360 + 360) % 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new CameraPosition(new LatLng(latitude, longitude), current.zoom);
	}
}
