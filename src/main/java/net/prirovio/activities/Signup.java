package net.prirovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.service.PreferenceService;

/**
 * Sign-up screen that hosts the web join page in a WebView, loaded as Login loads its page; next
 * opens Login.
 */
public class Signup extends Activity {
	private TextView _title;
	private WebView _webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init layout
		setContentView(R.layout.signup);

		// Cookies are accepted before the WebView loads anything, so the session cookies written
		// by the join page are kept.
		CookieManager.getInstance().setAcceptCookie(true);

		// Initialize UI
		getGUIElements();
		setFont();

		// Initiate tab
		createTab();
	}

	@Override
	public void onResume() {
		super.onResume();

		_webview.getSettings().setJavaScriptEnabled(true);
		_webview.setWebChromeClient(new WebChromeClient());

		_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webview.getSettings().setAllowFileAccess(true);
		_webview.getSettings().setDatabaseEnabled(true);
		String dbPath = getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		_webview.getSettings().setDatabasePath(dbPath);
		_webview.getSettings().setLightTouchEnabled(true);
		_webview.getSettings().setSavePassword(true);
		_webview.getSettings().setSaveFormData(true);
		_webview.loadUrl(getString(R.string.webservice_join, PreferenceService.INSTANCE.getSelectedLanguageIso()));
	}

	@Override
	public void onBackPressed() {
		if (_webview != null && _webview.canGoBack()) {
			_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Initialize tab and set correct type.
	 */
	private void createTab() {
		View myView = findViewById(android.R.id.content).getRootView();
		Tab.INSTANCE.createTab(myView, 3);
	}

	/**
	 * Finding and assigning the layout GUI elements.
	 */
	private void getGUIElements() {
		_title = (TextView) findViewById(R.id.signup_title);

		View cancel = findViewById(R.id.signup_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		View next = findViewById(R.id.signup_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent nextScreen = new Intent(getApplicationContext(), Login.class);
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextScreen);
				overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
			}
		});

		_webview = (WebView) findViewById(R.id.signup_webview);
		// Pages of the join form stay in this view.
		_webview.setWebViewClient(new WebViewClient());
	}

	/**
	 * Set the applications typefaces
	 */
	private void setFont() {
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}
}
