/*
 * Shows a static information screen whose body is an HTML string resource rendered in a WebView,
 * with a back button and the shared tab bar. onCreate wires the views, listener, font and tab, and
 * onResume reloads the HTML each time the screen comes to the front.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;

public class AboutShops extends Activity implements View.OnClickListener {
	private static final String tag = "AboutShops (Activity)";

	private TextView _pageTitle;
	private WebView _details;
	private ImageView _backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_pandora_shops);

		getGUIElements();
		setListeners();
		setFont();
		createTab();
	}

	@Override
	public void onResume() {
		super.onResume();		
		
			
		// Loaded again on every resume; the transparent background lets the layout show
		// behind the text.
		_details.loadDataWithBaseURL("/", getString(R.string.about_pandora_shops), "text/html", "UTF-8", "");
		_details.setBackgroundColor(Color.TRANSPARENT);
		
	}

	private void createTab() {
		// Tab index 2 is passed with no callback, so this activity adds no handling of its own
		// when a tab is picked.
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 2);
	}
	
	private void getGUIElements() {
		_backButton = (ImageView) findViewById(R.id.back);
		_details = (WebView) findViewById(R.id.details);
		_pageTitle = (TextView) findViewById(R.id.page_title);
	}

	private void setFont() {
		_pageTitle.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		
	}

	private void setListeners() {
		_backButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view with a listener, so this is the only case; it closes
		// with the same fade-out as the other information screens.
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.fadeout);
			break;
		
	
		}
	}
}
