/*
 * Shows the products of one category as a thumbnail grid. The category key and a display label
 * arrive as intent extras. Each resume queries the database, rebuilds the grid adapter and sets
 * the header label and count, and each pause clears the image downloader. A toggle switches
 * between four columns of small thumbnails and two columns of larger ones by rebuilding the
 * adapter. Tapping a tile publishes the current list on a shared channel and opens the detail
 * screen at that position.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.prirovio.Menu;
import net.prirovio.MyApplication;
import net.prirovio.MyImageDownloader;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.database.Database;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;
import net.prirovio.util;

public class CategoryList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView _backButton;
	private ImageView _searchButton;
	private ImageView _sizeToggleButton;
	private GridView _gridView;
	private TextView _description;
	private TextView _descriptionCount;
	private List<Product> _list;
	/**
	 * Static so the static adapter class can read it; it is set only in onCreate, so no adapter
	 * may draw before an instance has been created.
	 */
	private static float _scale;
	/**
	 * _category selects the rows from the database; _value is used only as the header label.
	 */
	private String _category;
	private String _value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.categorylist);

		_scale = getResources().getDisplayMetrics().density;

		Intent intent = getIntent();
		_category = intent.getStringExtra("category");
		_value = intent.getStringExtra("value");

		getGUIElements();
		setListeners();
		setFont();
		createMenu();
		createTab();
	}

	@Override
	public void onResume() {
		super.onResume();

		util.showDiscontinuePopupIfTime(this);

		// Running the query again on every resume picks up database changes made while another
		// screen was in front.
		performSearch();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clears image download state on leaving; the new adapter built in onResume requests the
		// thumbnails again.
		MyImageDownloader.INSTANCE.clearAll();
	}

	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(),
				0);
	}

	private void createMenu() {
		Menu.INSTANCE.createMenu(findViewById(android.R.id.content).getRootView());
	}

	private void getGUIElements() {
		_gridView = (GridView) findViewById(R.id.search_grid);
		_backButton = (ImageView) findViewById(R.id.back_button);
		_searchButton = (ImageView) findViewById(R.id.search_button);
		_sizeToggleButton = (ImageView) findViewById(R.id.search_size_toggle);
		_description = (TextView) findViewById(R.id.search_description);
		_descriptionCount = (TextView) findViewById(R.id.search_description_count);
	}

	private void setListeners() {
		_backButton.setOnClickListener(this);
		_searchButton.setOnClickListener(this);
		_sizeToggleButton.setOnClickListener(this);
		_gridView.setOnItemClickListener(this);
	}

	private void setFont() {
		_description.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_descriptionCount.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.search_button:
			Intent searchIntent = new Intent(getApplicationContext(),
					Search.class);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.default_transition_in,
					R.anim.fadeout);
			break;

		case R.id.search_size_toggle:
			// The button's selected state is the only record of the size mode; updateAdapter reads
			// it back.
			_sizeToggleButton.setSelected(!_sizeToggleButton.isSelected());
			updateAdapter();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyApplication.INSTANCE.trackPage("/App/Jewelry/Category/Product");		
		
		// The detail screen gets the list through this channel key rather than through the intent,
		// so the key here and the "channel" extra must match.
		Channel.INSTANCE.add("searchlist", _list);

		Intent detailedIntent = new Intent(getApplicationContext(),
				DetailedList.class);
		detailedIntent.putExtra("channel", "searchlist");
		// The grid position equals the list index because the adapter maps tiles one to one onto
		// _list.
		detailedIntent.putExtra("index", position);
		// CLEAR_TOP reuses a detail screen already in the task and closes anything above it,
		// instead of stacking another copy.
		detailedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(detailedIntent);
		overridePendingTransition(0, R.anim.fadeout);
	}

	private void performSearch() {
		_list = Database.INSTANCE.getProductWithCategory(_category);
		updateAdapter();
		buildSearchDescription();
	}

	private void buildSearchDescription() {
		// For example, 12 products give " (12)".
		String descriptionCount = String.format(" (%1$d)", _list.size());

		String description = _value;

		// A label longer than 15 characters keeps its first 14 and gains "...", so a 20-character
		// label shows as 17 characters; a label of exactly 15 stays whole.
		if (description.length() > 15) {
			description = description.substring(0, 14) + "...";
		}

		// A blank or all-space label hides both the label and the count.
		if (description.trim().equals("")) {

			_description.setVisibility(View.GONE);
			_descriptionCount.setVisibility(View.GONE);

		} else {

			_description.setVisibility(View.VISIBLE);
			_descriptionCount.setVisibility(View.VISIBLE);

			_description.setText(description);
			_descriptionCount.setText(descriptionCount);
		}

	}

	private void updateAdapter() {
		boolean largeImages = _sizeToggleButton.isSelected();
		// A new adapter is built rather than notifying the old one, because the image size is
		// fixed for each adapter instance.
		_gridView.setNumColumns(largeImages ? 2 : 4);
		_gridView.setAdapter(new CoverAdapter(getApplicationContext(), _list,
				largeImages));
	}

	/**
	 * Maps each position of the product list to a square tile; it keeps a reference to the
	 * activity's list.
	 */
	private static class CoverAdapter extends BaseAdapter {
		private Context _context;
		private List<Product> _list;
		private boolean _largeImage;

		public CoverAdapter(Context context, List<Product> list,
				boolean largeImage) {
			_context = context;
			_list = list;
			_largeImage = largeImage;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// A recycled tile is reused when one is given, so every field below has to be reset on
			// each call.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.smallcover, null);
			} else {
				v = convertView;
			}

			Product p = _list.get(position);
			String url = _largeImage ? p.getMediumThumbnail() : p
					.getSmallThumbnail();
			// Converts dp to pixels with rounding: at density 1.5, 141 gives 212 and 70 gives 105
			// (105.5 truncated); the same width sizes both the tile and the download.
			int width = (int) ((_largeImage ? 141 : 70) * _scale + 0.5f); // convert
																			// to
																			// pixels.

			v.setLayoutParams(new AbsListView.LayoutParams(width, width));

			ImageView iv = (ImageView) v.findViewById(R.id.img);

			MyImageDownloader.INSTANCE.downloadImage(url, iv, width);

			ImageView essence = (ImageView) v.findViewById(R.id.essence_badge);
			ImageView newTag = (ImageView) v.findViewById(R.id.newtag);

			boolean isEssence = p.getCollection().equals("04");
			boolean isNew = p.isNewest();

			if (isEssence)
				essence.setImageResource(R.drawable.essence_badge);
			if (isNew)
				newTag.setImageResource(R.drawable.new_badge);

			// Visibility is set for both outcomes because a recycled tile may still show another
			// product's badge; the badge image is set only when it is shown.
			essence.setVisibility(isEssence ? View.VISIBLE : View.GONE);
			newTag.setVisibility(isNew ? View.VISIBLE : View.GONE);

			return v;
		}
	}
}
