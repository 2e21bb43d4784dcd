package net.prirovio;

import android.util.Log;

import java.util.Map;

/**
 * Page-view tracking. Stands in for the statistics service: each page view is written to the log.
 */
public class Tracking {
	private static final String tag = "Tracking";

	public static void postPageView(String page) {
		Log.i(tag, "pageView " + page);
	}

	public static void postPageView(String page, Map<String, Object> params) {
		Log.i(tag, "pageView " + page + " " + params);
	}
}
