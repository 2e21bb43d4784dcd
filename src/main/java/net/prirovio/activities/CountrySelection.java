/*
 * Lets the user pick a country. Each resume inflates the layout again, shows a spinner and asks
 * CountryFactory for the list, with this activity as callback. When countries() is called, it
 * hides the spinner and adds one tappable row per country. A tap stores the choice through
 * PreferenceService and closes the screen.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.factory.CountryCallback;
import net.prirovio.factory.CountryFactory;
import net.prirovio.model.Country;
import net.prirovio.service.PreferenceService;
import net.prirovio.util;

public class CountrySelection extends Activity implements CountryCallback {

	private TextView _headline;
	private ProgressBar _progress;
	private LinearLayout _countryList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume () {
		super.onResume();

		util.showDiscontinuePopupIfTime(this);

		// Inflating here rather than in onCreate replaces the whole view tree on each resume, so
		// rows added earlier are dropped instead of being appended a second time.
		setContentView(R.layout.country_selection);
		getGUIElements();
		setFont();
		
		_progress.setVisibility(View.VISIBLE);		
		CountryFactory.INSTANCE.getCountries(this, this);
	}
	
	
	private void getGUIElements(){
		_progress = (ProgressBar) findViewById(R.id.progress);
		_countryList = (LinearLayout) findViewById(R.id.country_selection_ll);
		_headline = (TextView) findViewById(R.id.country_selection_headline);
		
	}
	
	
	private void setFont() {
		_headline.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		
	}

	void countrySelected(Country country) {
		PreferenceService.INSTANCE.setSelectedCountry(country);
		finish();
	}

	@Override
	public void countries(List<Country> countries) {
		// The spinner is hidden before the null check, so it goes away even when no list arrives.
		_progress.setVisibility(View.GONE);
		
		// A null list adds no rows and leaves the list empty.
		if (countries != null) {
			for (Country cn : countries) {
				// A final copy so each row's listener captures its own country.
				final Country c = cn;
				View v = getLayoutInflater().inflate(R.layout.country_selection_row, null);
				_countryList.addView(v);
				TextView tt = (TextView) v.findViewById(R.id.country_selection_row_name);
				tt.setText(c.getName());
				tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
				
				v.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						countrySelected(c);
					}
				});
			}
		}
	}
	
}
