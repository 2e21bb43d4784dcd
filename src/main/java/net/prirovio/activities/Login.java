/*
 * Signs the user in through a web page shown in an embedded WebView rather than through native
 * form fields. onResume configures the WebView and loads the language-specific login URL. The
 * WebViewClient set up in getGUIElements inspects each finished page, and a page on the login host
 * whose query carries loggedin=true triggers loginSucceeded. That method records the login,
 * refreshes cookies and replaces this screen with MyPandora. Join opens Signup, the cancel button
 * hides the keyboard, and Back steps through the WebView's history before leaving; loginFailed,
 * from the factory's LoginCallback, only hides the progress bar and shows a toast.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.service.PreferenceService;
import net.prirovio.util;
import net.prirovio.webservice.WebContext;

public class Login extends Activity implements MyPandoraFactory.LoginCallback {
	private TextView _title;
	
	private View _rootView;
	private View _canvas;
	private WebView _webview;

	private ProgressBar _progress;
	/**
	 * Set on every resume from the factory's up-to-date check.
	 */
	private boolean _canLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init layout
		setContentView(R.layout.login);
		
		// Cookies must be accepted so that the session the login page sets is still there when
		// loginSucceeded syncs it.
		CookieManager.getInstance().setAcceptCookie(true);

		// Initialize UI
		getGUIElements();
		// Runs after getGUIElements because it styles _title, which is only assigned there;
		// likewise _progress and the views used by detectWhenKeyboardOpens must be found first.
		setFont();

		_progress.setVisibility(View.GONE);
		
		// Initiate tab
		createTab();
		
		detectWhenKeyboardOpens();
	}

	@Override
	public void onResume() {
		super.onResume();
	
		util.showDiscontinuePopupIfTime(this);
		MyPandoraFactory.INSTANCE.performAppCheck(false);
		_canLogin = MyPandoraFactory.INSTANCE.isAppUpToDate(getApplicationContext());
		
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
		// Everything above runs on each resume, so returning to this screen reloads the login page
		// from scratch in the currently selected language.
		_webview.loadUrl(getString(R.string.webservice_login, PreferenceService.INSTANCE.getSelectedLanguageIso()));
	}

	@Override
	public void onBackPressed() {
		// WebView history is used up first, so Back leaves the activity only once the first loaded
		// page is reached.
		if(_webview != null && _webview.canGoBack()) {
			_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Listen to when user presses the join button and take appropriate action.
	 * 
	 * @param view
	 */
	private void handleJoinButtonClick(View view) {
		MyApplication.INSTANCE.trackPage("/App/MyPandora/Join");
		Intent nextScreen = new Intent(getApplicationContext(), Signup.class);
		// Login stays underneath Signup; CLEAR_TOP only removes activities above an existing
		// Signup instance in the task.
		nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextScreen);
		overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
	}

	/**
	 * Listen to when user presses the cancel button for the keyboard and take appropriate action.
	 * 
	 * @param view
	 */
	private void handleCancelButtonClick(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the root view's window token, so the keyboard is hidden whichever field holds
		// focus.
		imm.hideSoftInputFromWindow(_rootView.getWindowToken(), 0);
	}
	
	/**
	 * Initialize tab and set correct type.
	 */
	private void createTab() {
		View myView = findViewById(android.R.id.content).getRootView();
		// Hands the window root to the shared Tab singleton with type 3, the same value the other
		// screens here pass.
		Tab.INSTANCE.createTab(myView, 3);
	}

	/**
	 * Finding and assigning the layout GUI elements.
	 */
	private void getGUIElements() {
		_title = (TextView) findViewById(R.id.login_title);
		
		ImageView join = (ImageView) findViewById(R.id.login_join);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleJoinButtonClick(view);
			}
		});
		
		ImageView cancel = (ImageView) findViewById(R.id.login_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleCancelButtonClick(view);
			}
		});
		
		_progress = (ProgressBar) findViewById(R.id.progress);
		_rootView = findViewById(R.id.rootview);
		_canvas = findViewById(R.id.canvas);
		_webview = (WebView) findViewById(R.id.login_webview);
        _webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	try {
					MyApplication.INSTANCE.trackPage("/App/MyPandora/Login");
	            	URL u = new URL(url);
	            	// getQuery is null for a URL without a query, which the check below guards
	            	// against.
	            	String query = u.getQuery();
	            	
	            	Log.e("the query we got", query + "");
	            	
	            	// Both conditions are needed: the marker in the query, e.g. a=1&loggedin=true,
	            	// and a host equal to that of the login URL; a finished page that fails either
	            	// is ignored.
	            	if(query != null && query.contains("loggedin=true") && isLoginServiceHost(u)) {
	            		loginSucceeded();
	            	}
            	} catch (MalformedURLException e) {
					e.printStackTrace();
				}
            }
        });
	}
		
	/**
	 * Check whether the given URL belongs to the host serving the login page.
	 */
	private boolean isLoginServiceHost(URL u) {
		try {
			URL login = new URL(getString(R.string.webservice_login, PreferenceService.INSTANCE.getSelectedLanguageIso()));
			// Rebuilds the login URL with the current language and compares hosts ignoring case,
			// so a page on the same host under any path qualifies; a login URL without a host
			// yields false.
			return login.getHost() != null && login.getHost().equalsIgnoreCase(u.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}
		
	/**
	 * Set the applications typefaces
	 */
	private void setFont() {
		// Set font
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}

	@Override
	public void loginSucceeded() {
		// Flushes the WebView's cookies to storage before WebContext.loadCookies runs further
		// down.
		CookieSyncManager.getInstance().sync();
		// Save successful login to repository
		MyPandoraFactory.INSTANCE.setSuccessfulLogin();
		
		// Hide load indicator
		_progress.setVisibility(View.GONE);
		
		WebContext.INSTANCE.loadCookies();
		// Change screen
		Intent nextScreen = new Intent(getApplicationContext(), MyPandora.class);
		nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextScreen);
		overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
		// Finishing removes Login from the back stack, so Back from MyPandora does not return to
		// the login page.
		finish();
	}

	@Override
	public void loginFailed(String message) {
		_progress.setVisibility(View.GONE);
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	/**
	 * Detect when keyboard opens and closes.
	 */
	private void detectWhenKeyboardOpens() {
		_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    // Runs on every layout pass; a gap of more than 100 pixels between the window
			    // root's height and the canvas height is treated as the soft keyboard being shown.
			    int heightDiff = _rootView.getRootView().getHeight() - _canvas.getHeight();
			    if (heightDiff > 100) { 
			        // Keyboard is visible
			    } else {
			        // Keyboard is not visible
			    }
			 }
		});
	}
}
