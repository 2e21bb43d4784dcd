/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps) used by ShowStore: the map
 * handed over by MapFragment.getMapAsync. It keeps its markers, camera, UI settings and listeners
 * and shows a marker's info window, the view its InfoWindowAdapter gives, in the fragment's view.
 * As with a drawn info window, taps on it reach the info-window click listeners, not the view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		public View getInfoWindow(Marker marker);
		public View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick(Marker marker);
	}

	public interface OnInfoWindowLongClickListener {
		public void onInfoWindowLongClick(Marker marker);
	}

	public interface OnInfoWindowCloseListener {
		public void onInfoWindowClose(Marker marker);
	}

	public interface OnMapClickListener {
		public void onMapClick(LatLng point);
	}

	private final MapFragment _fragment;
	private final UiSettings _uiSettings = new UiSettings();
	private final List<Marker> _markers = new ArrayList<Marker>();
	// Where a new map looks before its first camera move.
	private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 0);

	private InfoWindowAdapter _infoWindowAdapter;
	private OnInfoWindowClickListener _onInfoWindowClickListener;
	private OnInfoWindowLongClickListener _onInfoWindowLongClickListener;
	private OnInfoWindowCloseListener _onInfoWindowCloseListener;
	private OnMapClickListener _onMapClickListener;

	// The frame that holds the info window's view, and the marker whose window is open.
	private FrameLayout _infoWindow;
	private Marker _infoWindowMarker;

	private final Marker.Host _markerHost = new Marker.Host() {
		@Override
		public void showInfoWindow(Marker marker) {
			GoogleMap.this.showInfoWindow(marker);
		}
	};

	GoogleMap(MapFragment fragment) {
		_fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(_markerHost, options);
		_markers.add(marker);
		return marker;
	}

	/** The markers added so far, oldest first (the stand-in's own getter, for tests). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(_markers);
	}

	/** Needs the fragment to be attached, as scrolling turns pixels into degrees by its density. */
	public void moveCamera(CameraUpdate update) {
		_camera = update.apply(_camera, _fragment.getResources().getDisplayMetrics().density);
	}

	public CameraPosition getCameraPosition() {
		return _camera;
	}

	public UiSettings getUiSettings() {
		return _uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		_infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		_onInfoWindowClickListener = listener;
	}

	public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
		_onInfoWindowLongClickListener = listener;
	}

	public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
		_onInfoWindowCloseListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		_onMapClickListener = listener;
	}

	/**
	 * A tap on the map's surface: an open info window closes first, then the map click listener
	 * gets the camera's target (the stand-in has no projection from screen to map).
	 */
	void click() {
		if (_infoWindowMarker != null) {
			hideInfoWindow();
		}
		if (_onMapClickListener != null) {
			_onMapClickListener.onMapClick(_camera.target);
		}
	}

	/**
	 * Asks the adapter for getInfoWindow, then getInfoContents when that is null, and shows the
	 * view in the fragment's view. Another marker's open window is closed first; the same marker's
	 * window is built again. Without an adapter view (a marker here has no title to show by
	 * default) or without the fragment's view nothing is shown.
	 */
	private void showInfoWindow(Marker marker) {
		if (_infoWindowMarker != null && _infoWindowMarker != marker) {
			hideInfoWindow();
		}
		View content = null;
		if (_infoWindowAdapter != null) {
			content = _infoWindowAdapter.getInfoWindow(marker);
			if (content == null) {
				content = _infoWindowAdapter.getInfoContents(marker);
			}
		}
		ViewGroup mapView = (ViewGroup) _fragment.getView();
		if (content == null || mapView == null) {
			return;
		}
		if (_infoWindow == null) {
			_infoWindow = createInfoWindow(mapView.getContext());
		}
		if (_infoWindow.getParent() != mapView) {
			if (_infoWindow.getParent() != null) {
				((ViewGroup) _infoWindow.getParent()).removeView(_infoWindow);
			}
			mapView.addView(_infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		_infoWindow.removeAllViews();
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		_infoWindow.addView(content);
		_infoWindowMarker = marker;
	}

	private void hideInfoWindow() {
		Marker marker = _infoWindowMarker;
		_infoWindowMarker = null;
		_infoWindow.removeAllViews();
		if (_onInfoWindowCloseListener != null) {
			_onInfoWindowCloseListener.onInfoWindowClose(marker);
		}
	}

	private FrameLayout createInfoWindow(Context context) {
		FrameLayout frame = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				// Touches stop here, so the content view's own listeners never see them.
				return true;
			}
		};
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_infoWindowMarker != null && _onInfoWindowClickListener != null) {
					_onInfoWindowClickListener.onInfoWindowClick(_infoWindowMarker);
				}
			}
		});
		frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (_infoWindowMarker != null && _onInfoWindowLongClickListener != null) {
					_onInfoWindowLongClickListener.onInfoWindowLongClick(_infoWindowMarker);
				}
				return true;
			}
		});
		return frame;
	}
}
