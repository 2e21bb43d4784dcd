/*
 * Stand-in for the map renderer's API (com.google.android.gms.maps) used by ShowStore: the
 * fragment that holds the map. Nothing is drawn; its view is a plain light surface that shows the
 * info window and passes a tap on the surface to the map as a map click.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private static final int _BACKGROUND = 0xFFEDEAE2;

	private GoogleMap _map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(_BACKGROUND);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMap().click();
			}
		});
		return view;
	}

	/**
	 * Hands this fragment's one map to the callback from the main looper, after the current
	 * message is done, as the real call reports later on the main thread.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(getMap());
			}
		});
	}

	private GoogleMap getMap() {
		if (_map == null) {
			_map = new GoogleMap(this);
		}
		return _map;
	}
}
