/*
 * Shows an about screen. onCreate inflates the layout, looks up the views, registers this activity
 * as click listener, applies the app typefaces and builds the tab bar, in that order, because the
 * listener and font steps use the fields the lookup fills. Each resume logs a page view and loads
 * an HTML string resource into the WebView. A click either closes the screen with a fade, or logs
 * the visit twice and hands a web address to whichever app handles viewing it.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;

public class AboutPandora extends Activity implements View.OnClickListener {
	private static final String tag = "AboutPandora (Activity)";

	private TextView _pageTitle;
	private TextView _title,_description,_copyright;
	private WebView _details;
	private ImageView _backButton;
	private TextView _visitPandoraFacebookButtonText,_visitPandoraWebsiteButtonText;	
	private ImageView _visitPandoraFacebookButton;
	private ImageView _visitPandoraWebsiteButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_pandora);

		getGUIElements();
		setListeners();
		setFont();
		createTab();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Logged on every resume, so coming back from the browser counts as another view.
		Tracking.postPageView("About");
		
		// Base URL "/" and an empty history URL; the HTML comes from a string resource, so its
		// text can vary by locale.
		_details.loadDataWithBaseURL("/", getString(R.string.about_pandora_countries), "text/html", "UTF-8", "");
		// A transparent background lets the layout background show through the WebView.
		_details.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void createTab() {
		// Unlike the other screens, a callback is registered here: picking any tab only finishes
		// this activity, which returns the user to the screen beneath it.
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), -1, new Tab.TabCallback() {
			@Override
			public void tabSelected(int tab) {
				finish();
			}
		});
	}
	
	private void getGUIElements() {
		// Must run before setListeners and setFont, which dereference these fields; an id missing
		// from the layout leaves its field null.
		_backButton = (ImageView) findViewById(R.id.back);
		_visitPandoraFacebookButton = (ImageView)findViewById(R.id.facebook_button);
		_visitPandoraFacebookButtonText = (TextView)findViewById(R.id.facebook_button_text);
		_visitPandoraWebsiteButton = (ImageView)findViewById(R.id.website_button);
		_visitPandoraWebsiteButtonText = (TextView)findViewById(R.id.website_button_text);
		_description = (TextView) findViewById(R.id.description);
		_title = (TextView) findViewById(R.id.title);
		_copyright = (TextView) findViewById(R.id.copyright);
		_details = (WebView) findViewById(R.id.details);
		_pageTitle = (TextView) findViewById(R.id.page_title);
	}

	private void setFont() {
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_copyright.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_pageTitle.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_description.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_visitPandoraFacebookButtonText.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_visitPandoraWebsiteButtonText.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	private void setListeners() {
		// Only the image views are clickable; the text labels beside the two buttons get no
		// listener.
		_backButton.setOnClickListener(this);
		_visitPandoraFacebookButton.setOnClickListener(this);
		_visitPandoraWebsiteButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Called right after finish() so the close uses no enter animation and fades this
			// screen out.
			overridePendingTransition(0, R.anim.fadeout);
			break;
		
		case R.id.facebook_button:
			// Each visit is reported to both tracking paths before the view intent starts.
			Tracking.postPageView("Visit on facebook");
			MyApplication.INSTANCE.trackPage("/App/Cover/About/VisitFacebookPage");		    	
			// ACTION_VIEW lets the system choose an app for the address; if no app can handle it,
			// startActivity throws ActivityNotFoundException.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplebrand"));
			startActivity(browserIntent);
			break;
		case R.id.website_button:
			Tracking.postPageView("Visit website");
			MyApplication.INSTANCE.trackPage("/App/Cover/About/VisitWebsite");
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.brand.example"));
			startActivity(browserIntent2);
			break;
		}
		}
}
