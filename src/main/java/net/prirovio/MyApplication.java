package net.prirovio;

import android.app.Application;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.webkit.CookieSyncManager;

import net.prirovio.database.Database;

/**
 * The application object. Holds the shared typefaces and the last known location, and stands in
 * for the analytics tracker by writing each tracked page and event to the log.
 */
public class MyApplication extends Application {
	private static final String tag = "MyApplication";

	public static MyApplication INSTANCE;

	private Typeface _typeface;
	private Typeface _typefaceThin;
	private Location _lastKnownLocation;

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first: Database.init and PreferenceService read the context through INSTANCE.
		INSTANCE = this;

		// Login syncs the web view cookies through the CookieSyncManager created here.
		CookieSyncManager.createInstance(this);

		// Runs on the main thread, so the database's Handler binds to the main Looper.
		Database.INSTANCE.init();

		_typeface = Typeface.create("sans-serif", Typeface.NORMAL);
		_typefaceThin = Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public Typeface getApplicationTypeface() {
		return _typeface;
	}

	public Typeface getApplicationTypefaceThin() {
		return _typefaceThin;
	}

	public void trackPage(String page) {
		Log.i(tag, "trackPage " + page);
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.i(tag, "trackEvent " + category + " / " + action + " / " + label + " / " + value);
	}

	public Location getLastKnownLocation() {
		return _lastKnownLocation;
	}

	public void setLastKnownLocation(Location location) {
		_lastKnownLocation = location;
	}
}
