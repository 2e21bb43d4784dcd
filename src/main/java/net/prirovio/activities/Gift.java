/*
 * Gift finder with four criteria rows: price, category, metal and color. _titles, _metadata,
 * _searchCriteria and _views are parallel, each indexed 0 to 3 in that order. Tapping a row opens
 * SearchSelectionDialog with the options for that index; the chosen name goes into _searchCriteria
 * and the row shows the chosen value. After every change, on reset and on each resume,
 * performSearchCount asks Database for the matching product count and updates the search button.
 * The search button passes the four criteria as extras to GiftList.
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

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;
import net.prirovio.activities.dialogs.SearchSelectionDialog;
import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.factory.ProductFactory;
import net.prirovio.factory.ProductFactory.Metadata;

import org.apache.http.message.BasicNameValuePair;

public class Gift extends Activity implements View.OnClickListener {
	// GUI
	private LinearLayout _searchList;
	private Button _searchButton;
	private TextView _title;

	// Search criteria
	private String[] _searchCriteria;
	private List<String> _titles;
	private List<Metadata> _metadata;
	/**
	 * Filled by createList so resetValues can put each row's title back.
	 */
	private TextView[] _views;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_selection);
		
		_titles = new ArrayList<String>();
		_titles.add(getString(R.string.gift_price));
		_titles.add(getString(R.string.gift_jewellery));
		_titles.add(getString(R.string.gift_material));
		_titles.add(getString(R.string.gift_color));

		_metadata = new ArrayList<Metadata>();
		_metadata.add(Metadata.PRICE);
		_metadata.add(Metadata.CATEGORY);
		_metadata.add(Metadata.METAL);
		_metadata.add(Metadata.COLOR);
		
		_searchCriteria = new String[4];
		_views = new TextView[4];
		
		getGUIElements();
		setListeners();
		setFont();

		createList();
		
		createTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Also runs when returning from GiftList, so the count matches the current criteria.
		performSearchCount();
		MyPandoraFactory.INSTANCE.performAppCheck(false);
		Tracking.postPageView("Giftfinder");
	}

	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 1);
	}
	
	private void getGUIElements() {
		_searchList = (LinearLayout) findViewById(R.id.search_selection_ll);

		_searchButton = (Button) findViewById(R.id.search_button);
		
		_title = (TextView) findViewById(R.id.gift_title);
	}

	
	private void setListeners() {
		_searchButton.setOnClickListener(this);
	}

	private void setFont() {
		_searchButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}
	
	/**
	 * position is the row index and picks both the tracked page name and the Metadata type; an
	 * index outside 0 to 3 makes _metadata.get throw.
	 */
	List<BasicNameValuePair> searchTypeSelected(int position) {
		// Track
		if (position == 0) {
			Tracking.postPageView("Giftfinder > Budget");
		} else if (position == 1) {
			Tracking.postPageView("Giftfinder > Product");
		} else if (position == 2) {
			Tracking.postPageView("Giftfinder > Metal");
		} else if (position == 3) {
			Tracking.postPageView("Giftfinder > Colour");
		}
		
		// Get metadata
		Metadata type = _metadata.get(position);
		List<BasicNameValuePair> metadata = ProductFactory.INSTANCE.getMetadata(type); 
		
		return metadata;
	}
	
	
	
	public void createList() {

		int counter = 0;
		
		for (String s : _titles) {
			// A per-iteration copy of counter, so each row's listener keeps its own index while
			// counter keeps changing.
			final int staticCount = counter;
			
			View v = getLayoutInflater().inflate(R.layout.metadata_selection_row, null);
			_searchList.addView(v);
			
			
			TextView tt = (TextView) v.findViewById(R.id.metadata_selection_row_name);
			_views[staticCount] = tt;
			tt.setText(s);
			tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());

			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchSelectionDialog d = new SearchSelectionDialog(Gift.this, searchTypeSelected(staticCount), s, new SearchSelectionDialog.SearchDialogCallback() {
						@Override
						public void valueSelected(String name, String value) {
							_searchCriteria[staticCount] = name;
							// A null name clears the criterion, and the row shows its title again
							// instead of a value.
							if (name == null) {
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
			// Track
			Tracking.postPageView("Giftfinder > Result");
			MyApplication.INSTANCE.trackPage("/App/FindGift/ShowResults");
			
			// Switch Activity
			Intent intent = new Intent(getApplicationContext(), GiftList.class);
			// Extra order follows _searchCriteria: 0 price, 1 category, 2 metal, 3 color.
			intent.putExtra("price", _searchCriteria[0]);
			intent.putExtra("category", _searchCriteria[1]);
			intent.putExtra("metal", _searchCriteria[2]);
			intent.putExtra("color", _searchCriteria[3]);
			startActivity(intent);
			overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
		}
	}
	
	private void performSearchCount() {
		int count = Database.INSTANCE.getProductCount(_searchCriteria[0], _searchCriteria[1], _searchCriteria[2], _searchCriteria[3]);
		
		// With zero matches the button shows the empty label and is disabled; otherwise the count
		// is formatted into the label, e.g. 12 with the search button string.
		if (count == 0) {
			_searchButton.setText(getText(R.string.gift_searchbutton_empty));
			_searchButton.setEnabled(false);
		} else {
			_searchButton.setText(String.format((String) getText(R.string.gift_searchbutton), count));
			_searchButton.setEnabled(true);
		}
	}
	
	private void resetValues() {
		// Clears every criterion, puts each row's title back, then recounts, which re-enables the
		// button if products exist.
		for (int t = 0; t < _searchCriteria.length; t++) {
			_searchCriteria[t] = null;
			_views[t].setText(_titles.get(t));
		}
		
		performSearchCount();
	}
	
	
}
