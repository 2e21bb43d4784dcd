/*
 * Builds a filter screen with four rows (price, material, stone and color), where tapping a row
 * opens a SearchSelectionDialog filled with that row's metadata choices. The chosen key for each
 * row is kept in _searchCriteria by row index, and after every change the database count of
 * matching products is written onto the search button. The search button sends the four criteria
 * as intent extras to SearchList. The title and metadata lists and both arrays must be filled
 * before createList runs, because each row indexes into them by its position.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.prirovio.Menu;
import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;
import net.prirovio.activities.dialogs.SearchSelectionDialog;
import net.prirovio.database.Database;
import net.prirovio.factory.ProductFactory;

import org.apache.http.message.BasicNameValuePair;

public class Search extends Activity implements View.OnClickListener {
	private LinearLayout _searchList;
	private TextView _resetButton;
	private TextView _backButton;
	private Button _searchButton;
	/**
	 * Runs parallel to _titles: index i in both lists, in _searchCriteria and in _views is the
	 * same row, so the order of addTitleAndMetadata calls fixes price=0, material=1, stone=2,
	 * color=3, which onClick and performSearchCount rely on.
	 */
	private List<ProductFactory.Metadata> _metadata;
	private List<String> _titles;
	/**
	 * Holds the selected key for each row, or null while that row has no selection.
	 */
	private String[] _searchCriteria;
	private TextView[] _views;
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_selection);
		_titles = new ArrayList<>();
		_metadata = new ArrayList<>();
		addTitleAndMetadata(getString(R.string.share_price),ProductFactory.Metadata.PRICE);
		addTitleAndMetadata(getString(R.string.share_material),ProductFactory.Metadata.MATERIAL);
		addTitleAndMetadata(getString(R.string.share_stone),ProductFactory.Metadata.STONE);
		addTitleAndMetadata(getString(R.string.share_color),ProductFactory.Metadata.COLOR);
		// Both arrays are sized to the four rows added above, so adding a row means growing them
		// too or createList and resetValues will index past the end.
		_searchCriteria = new String[4];
		_views = new TextView[4];
		// getGUIElements must run first because setListeners, setFont and createList all use the
		// views it looks up.
		getGUIElements();
		setListeners();
		setFont();
		createList();
		createMenu();
		createTab();
	}
	
	private void addTitleAndMetadata(String text, ProductFactory.Metadata data) {
		_titles.add(text);
		_metadata.add(data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recounts on every resume, including the first show after onCreate, so the button label
		// matches the current criteria.
		performSearchCount();
		Tracking.postPageView("Products > search");
	}
	
	private void createMenu() {
		Menu.INSTANCE.createMenu(findViewById(android.R.id.content).getRootView());
	}
	
	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(),0);
	}

	private void getGUIElements() {
		_searchList = findViewById(R.id.search_selection_ll);
		_resetButton = findViewById(R.id.search_reset_button);
		_backButton = findViewById(R.id.search_back_button);
		_searchButton = findViewById(R.id.search_button);
	}
	
	private void setListeners() {
		_backButton.setOnClickListener(this);
		_resetButton.setOnClickListener(this);
		_searchButton.setOnClickListener(this);
	}
	
	private void setFont() {
		_searchButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_resetButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_backButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}
	
	/**
	 * Maps the row position to its metadata type and returns that type's name/value pairs, which
	 * the dialog offers as choices.
	 */
	List<BasicNameValuePair> searchTypeSelected(int position) {
		ProductFactory.Metadata type = _metadata.get(position);
		List<BasicNameValuePair> metadata = ProductFactory.INSTANCE.getMetadata(type);
		return metadata;
	}
	
	public void createList () {
		int counter = 0;
		for (final String s : _titles) {
			// Effectively final copy of the loop index, captured by the listeners below so each
			// row's callback writes to its own slot.
			final int staticCount = counter;
			View v = getLayoutInflater().inflate(R.layout.metadata_selection_row, null);
			_searchList.addView(v);
			final TextView tt = v.findViewById(R.id.metadata_selection_row_name);
			_views[staticCount] = tt;
			tt.setText(s);
			tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SearchSelectionDialog d = new SearchSelectionDialog(Search.this, searchTypeSelected(staticCount), s,
						new SearchSelectionDialog.SearchDialogCallback() {		
							@Override
							public void valueSelected(String name, String value) {
								// A null name restores the row's title; otherwise the display
								// value is shown while the key is stored as the criterion.
								_searchCriteria[staticCount]=name;
								if (name==null) {
									tt.setText(s);
								} else {
									tt.setText(value);
								}
								performSearchCount();
							}
					});
					d.show();
				}
			});
			counter++;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_back_button) {
			finish();
		} else if (id == R.id.search_reset_button) {
			resetValues();
		} else if (id == R.id.search_button) {
			MyApplication.INSTANCE.trackPage("/App/Jewelry/Search/ShowResults");
			Intent searchIntent = new Intent(getApplicationContext(), SearchList.class);
			// The extra keys follow the row order set in onCreate; rows without a selection put
			// null, which SearchList reads back as null.
			searchIntent.putExtra("price", _searchCriteria[0]);
			searchIntent.putExtra("material", _searchCriteria[1]);
			searchIntent.putExtra("stone", _searchCriteria[2]);
			searchIntent.putExtra("color", _searchCriteria[3]);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
		}
	}
	
	private void performSearchCount() {
		// The arguments go in as price, null, null, stone, material, color, so the row indices are
		// reordered here: stone is index 2 and material is index 1.
		int count = Database.INSTANCE.getProductCount(_searchCriteria[0], null, null, _searchCriteria[2], _searchCriteria[1], _searchCriteria[3]);
		// With no matches the empty label is shown; otherwise the count is formatted into the
		// label, e.g. 12 matches produce the search_searchbutton text with 12.
		if (count == 0) {
			_searchButton.setText(getText(R.string.search_searchbutton_empty));
		} else {
			_searchButton.setText(String.format((String) getText(R.string.search_searchbutton), count));
		}
	}
	
	private void resetValues() {
		// Clears every criterion and restores each row label to its title, then recounts once
		// after the loop.
		for (int t = 0; t < _searchCriteria.length; ++t) {
			_searchCriteria[t] = null;
			_views[t].setText(_titles.get(t));
		}
		performSearchCount();
	}
}
