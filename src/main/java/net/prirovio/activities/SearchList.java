/*
 * Shows the products that match filter keys received as intent extras, in a grid of thumbnails.
 * onCreate reads the extras and loads the name/value lists for every metadata type. onResume
 * queries the database once and fills the grid, the result count title and a readable description
 * built by mapping each filter key to its display value. A toggle switches between large covers in
 * two columns and small covers in four by rebuilding the adapter. Tapping a cover stores the whole
 * result list in Channel and opens DetailedList at that position.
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

import net.prirovio.MyApplication;
import net.prirovio.MyImageDownloader;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.database.Database;
import net.prirovio.factory.ProductFactory;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;

import org.apache.http.message.BasicNameValuePair;

public class SearchList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static so the static CoverAdapter can turn dp sizes into pixels; it is set in onCreate
	 * before any adapter is built.
	 */
	private static float _scale;
	private GridView _gridView;
	private List<Product> _list;
	private ImageView _backButton;
	private ImageView _sizeToggleButton;
	private TextView _description;
    private String _price;
	private String _collection;
	private String _metal;
	private String _stone;
	private String _material;
	private String _color;
	private TextView _title;
	private List<BasicNameValuePair> _collectionNames;
	private List<BasicNameValuePair> _metalNames;
	private List<BasicNameValuePair> _stoneNames;
	private List<BasicNameValuePair> _materialNames;
	private List<BasicNameValuePair> _colorNames;
	private List<BasicNameValuePair> _priceNames;
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		_scale = getResources().getDisplayMetrics().density;
		Intent i = getIntent();
		_price = i.getStringExtra("price");
		// Search puts only price, material, stone and color, so collection and metal read as null
		// when opened from there.
		_collection = i.getStringExtra("collection");
		_metal = i.getStringExtra("metal");
		_stone = i.getStringExtra("stone");
		_material = i.getStringExtra("material");
		_color = i.getStringExtra("color");
		getGUIElements();
		setListeners();
		setFont();
		_collectionNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.COLLECTION);
		_metalNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.METAL);
		_stoneNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.STONE);
		_materialNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.MATERIAL);
		_colorNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.COLOR);
		_priceNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.PRICE);
		createTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The query runs only while _list is null, so returning from DetailedList keeps the
		// existing results instead of searching again.
		if (_list == null) {
			performSearch();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MyImageDownloader.INSTANCE.clearAll();
	}
	
	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(),0);
	}

	private void getGUIElements() {
		_gridView = (GridView) findViewById(R.id.search_grid);
		_backButton = (ImageView) findViewById(R.id.back_button);
		_sizeToggleButton = (ImageView) findViewById(R.id.search_size_toggle);
		_title = (TextView) findViewById(R.id.search_details);
		_description = (TextView) findViewById(R.id.search_description);
	}
	
	private void setListeners() {
		_backButton.setOnClickListener(this);
		_sizeToggleButton.setOnClickListener(this);
		_gridView.setOnItemClickListener(this);
	}
	
	private void setFont() {
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_description.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			finish();
		} else if (id == R.id.search_size_toggle) {
			// The selected state of the toggle is the only record of the size mode; updateAdapter
			// reads it back.
			_sizeToggleButton.setSelected(!_sizeToggleButton.isSelected());
			updateAdapter();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		MyApplication.INSTANCE.trackPage("/App/Jewelry/Search/ShowResults/Product");
		// The full result list is stored under "searchlist", and that same key is sent as the
		// channel extra so DetailedList can fetch it; position indexes into this list.
		Channel.INSTANCE.add("searchlist", _list);
		Intent i = new Intent(getApplicationContext(), DetailedList.class);
		i.putExtra("channel", "searchlist");
		i.putExtra("index", position);
		// With CLEAR_TOP, if a DetailedList is already on the back stack, the activities above it
		// are removed and it is brought forward.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(0, R.anim.fadeout);
	}
	
	/**
	 * Binds cells by position straight from _list; getItem and getItemId return fixed values and
	 * are not used for binding.
	 */
	private static class CoverAdapter extends BaseAdapter {
		private Context _context;
		private List<Product> _list;
		private boolean _largeImage;
		
		public CoverAdapter(Context c, List<Product> prod, boolean largeImage) {
			_context = c;
			_list = prod;
			_largeImage = largeImage;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep the badges of their previous product, which is why both badge
			// visibilities are set explicitly below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.smallcover, null);
			}
			Product prod = _list.get(position);
			String thumb;
			if (_largeImage) {
				thumb = prod.getMediumThumbnail();
			} else {
				thumb = prod.getSmallThumbnail();
			}
			int width;
			if (_largeImage) {
				width = 141;
			} else {
				width = 70;
			}
			// Converts dp to pixels with rounding: at density 2.0 a small cell is 70*2+0.5=140.5,
			// giving 140 px, and a large one is 141*2+0.5=282.5, giving 282 px.
			width = (int) (width * _scale + 0.5f);
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			ImageView view = convertView.findViewById(R.id.img);
			MyImageDownloader.INSTANCE.downloadImage(thumb, view, width);
			ImageView essenceTag = convertView.findViewById(R.id.essence_badge);
			ImageView newTag = convertView.findViewById(R.id.newtag);
			// The badge image is set only when its flag is true, but visibility is set in both
			// cases, so a reused cell never shows another product's badge.
			boolean essenceFlag = prod.getCollection().equals("04");
			boolean newFlag = prod.isNewest();
			if (essenceFlag) {
				essenceTag.setImageResource(R.drawable.essence_badge);
			}
			if (newFlag) {
				newTag.setImageResource(R.drawable.new_badge);
			}
			essenceTag.setVisibility(essenceFlag ? View.VISIBLE : View.GONE);
			newTag.setVisibility(newFlag ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
	
	private void performSearch() {
		// Filters that were not supplied are passed as null.
		_list = Database.INSTANCE.getProduct(_price, _collection, _metal, _stone, _material, _color);
		updateAdapter();
		buildSearchDescription();
		_title.setText(getString(R.string.searchresult_results,_list.size()));
	}

	private void buildSearchDescription() {
		// Phrases are appended in a fixed order (collection, color, material/metal, stone, price),
		// each followed by a space.
		String description = "";
		if (_collection != null) {
			String realName = null;
			// A linear scan maps the stored key to its display value; if several pairs share the
			// key the last one wins, and if none matches, realName stays null when it is
			// formatted.
			for (BasicNameValuePair pair : _collectionNames) {
				if (pair.getName().equals(_collection)) {
					realName = pair.getValue();
				}
			}
			description = getString(R.string.searchresult_from_collection, realName) + " ";
		}

		if (_color != null) {
			String realName = null;
			for (BasicNameValuePair pair : _colorNames) {
				if (pair.getName().equals(_color)) {
					realName = pair.getValue();
				}
			}
			description += getString(R.string.searchresult_in_color, realName) + " ";
		}

		// This branch and the next two are mutually exclusive: with both metal and material set, a
		// single combined phrase is used, with material passed before metal.
		if (_metal != null && _material != null) {
			String realNameMetal = null;
			for (BasicNameValuePair pair : _metalNames) {
				if (pair.getName().equals(_metal)) {
					realNameMetal = pair.getValue();
				}
			}
			String realNameMaterial = null;
			for (BasicNameValuePair pair : _materialNames) {
				if (pair.getName().equals(_material)) {
					realNameMaterial = pair.getValue();
				}
			}
			description += getString(R.string.searchresult_material_metal, realNameMaterial, realNameMetal) + " ";
		}

		if (_metal == null && _material != null) {
			String realNameMaterial = null;
			for (BasicNameValuePair pair : _materialNames) {
				if (pair.getName().equals(_material)) {
					realNameMaterial = pair.getValue();
				}
			}
			description += getString(R.string.searchresult_material, realNameMaterial) + " ";
		}

		if (_metal != null && _material == null) {
			String realNameMetal = null;
			for (BasicNameValuePair pair : _metalNames) {
				if (pair.getName().equals(_metal)) {
					realNameMetal = pair.getValue();
				}
			}
			description += getString(R.string.searchresult_metal, realNameMetal) + " ";
		}
		if (_stone != null) {
			String realName = null;
			for (BasicNameValuePair pair : _stoneNames) {
				if (pair.getName().equals(_stone)) {
					realName = pair.getValue();
				}
			}
			description += getString(R.string.searchresult_stone, realName) + " ";
		}

		if (_price != null) {
			String realName = null;
			for (BasicNameValuePair pair : _priceNames) {
				if (pair.getName().equals(_price)) {
					realName = pair.getValue();
				}
			}
			// Price display values containing a hyphen use the searchresult_price string; any
			// other value uses the alternate string.
			if (realName.contains("-")) {
				description += getString(R.string.searchresult_price, realName) + " ";
			} else {
				description += getString(R.string.searchresult_price_alternate,
						realName) + " ";
			}
		}
		// A description that is only spaces means no filter was set, so the view is hidden;
		// otherwise the whole text is lowercased, display values included, and prefixed with the
		// showing string.
		if (description.trim().equals("")) {
			_description.setVisibility(View.GONE);
		} else {
			_description.setVisibility(View.VISIBLE);
			description = getString(R.string.searchresult_showing) + " " + description.toLowerCase();
			_description.setText(description);
		}
	}
	
	private void updateAdapter() {
		boolean largeImages = _sizeToggleButton.isSelected();
		// Two columns for large covers and four for small, matching the 141 and 70 dp cell sizes
		// in CoverAdapter.
		_gridView.setNumColumns((largeImages?2:4));
		// A new adapter is built each time because the size mode is fixed when an adapter is
		// constructed.
		_gridView.setAdapter(new CoverAdapter(getApplicationContext(),_list,largeImages));
	}
}
