/*
 * Shows the products the user owns as a grid of covers and opens the paged detail view when one is
 * tapped. Each onResume rebinds the grid and reloads: the factory returns the current list and,
 * with this fragment as PandoraCallback, can push a newer list later through dataUpdated. Both
 * paths end in updateAdapter, which sizes the grid from the host MyPandora's large-image setting.
 */
package net.prirovio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.activities.DetailedList;
import net.prirovio.activities.MyPandora;
import net.prirovio.adapter.PandoraCoverAdapter;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;
import net.prirovio.webservice.ServiceHelperCallback;

public class JewelleryFragment extends Fragment implements View.OnClickListener, ServiceHelperCallback, MyPandoraFactory.PandoraCallback, AdapterView.OnItemClickListener {
	private GridView _grid;
	private ImageView _sizeToggleButton;
	/**
	 * Holds whichever list arrived most recently, either from reload or from dataUpdated. Item
	 * clicks index into this list.
	 */
	private List<Product> _products;

	public static JewelleryFragment createInstance() {
		JewelleryFragment f = new JewelleryFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wishlist_fragment, container, false);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		View v = getView();

		_grid = (GridView) v.findViewById(R.id.grid);
		_sizeToggleButton = (ImageView) v.findViewById(R.id.search_size_toggle);
		_grid.setOnItemClickListener(this);

		// Reloading on every resume picks up ownership changes made on the detail page.
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position + 1 <= size is the same as position < size, so a tap on a cell beyond the
		// current list is ignored.
		if (_products != null && position + 1 <= _products.size()) {
			// Update page tracking
			MyApplication.INSTANCE.trackPage("/App/MyPandora/Owned/Product");

			// The list is passed through the shared Channel under "searchlist", not through the
			// Intent. DetailedList opens it at "index", with tab 3.
			Channel.INSTANCE.add("searchlist", _products);
			Intent detailedIntent = new Intent(getActivity().getApplicationContext(), DetailedList.class);

			detailedIntent.putExtra("channel", "searchlist");
			detailedIntent.putExtra("index", position);
			detailedIntent.putExtra("tab", 3);
			startActivity(detailedIntent);

			getActivity().overridePendingTransition(0, R.anim.fadeout);
		}
	}

	@Override
	public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply) {
	}

	@Override
	public void onServiceFailed(int serviceID, Exception e) {
	}

	public void reload() {
		// Passing this registers the fragment for later dataUpdated calls. The returned list,
		// which may be null, is shown right away.
		_products = MyPandoraFactory.INSTANCE.getJewellery(this);

		updateAdapter();
	}

	private void updateAdapter() {
		MyPandora act = (MyPandora) getActivity();

		// getActivity() is null once the fragment is detached, so a late dataUpdated only stores
		// the list and skips the grid.
		if (act != null) {
			boolean largeImages = act.useLargeImages();

			// Large images use two columns and small images use four. A new adapter is built each
			// time, so the grid fully refreshes.
			_grid.setNumColumns(largeImages ? 2 : 4);
			_grid.setAdapter(new PandoraCoverAdapter(getActivity().getApplicationContext(), getActivity().getLayoutInflater(), _products, largeImages));
		}
	}

	@Override
	public void dataUpdated(List<Product> products) {
		// Called by MyPandoraFactory with a newer list. It replaces _products before rebuilding,
		// so taps then use the new data.
		_products = products;

		updateAdapter();
	}
}
