/*
 * Shows terms text from an HTML string resource in a WebView, reloaded on every resume, with an OK
 * button that closes the screen with a fade-out. onCreate finds the views, registers the button,
 * sets the typefaces and builds the tab bar with index 3; the listener and font steps need the
 * lookup to run first.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;

public class ClubTerms extends Activity implements View.OnClickListener {

	private TextView _pageTitle;
	private TextView _okTitle;
	private WebView _details;
	private ImageView _okButton;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.club_terms);

		getGUIElements();
		setListeners();
		setFont();
		createTab();
	}

	@Override
	public void onResume() {
		super.onResume();		
		
			
		// Unlike the about screens, no transparent background is set, so the WebView keeps its
		// default background.
		_details.loadDataWithBaseURL("/", getString(R.string.pandora_terms), "text/html", "UTF-8", "");
		
	}

	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 3);
	}
	
	private void getGUIElements() {
		_okButton = (ImageView) findViewById(R.id.ok);
		_details = (WebView) findViewById(R.id.details);
		_pageTitle = (TextView) findViewById(R.id.page_title);
		_okTitle = (TextView) findViewById(R.id.ok_text);
	}

	private void setFont() {
		_pageTitle.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_okTitle.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	private void setListeners() {
		_okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish();
			overridePendingTransition(0, R.anim.fadeout);
			break;
		
	
		}
	}
}
