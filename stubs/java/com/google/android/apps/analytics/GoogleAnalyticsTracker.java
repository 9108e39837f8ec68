/*
 * Stand-in for Google Analytics (no network): events and page views go to the log.
 */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d("GoogleAnalyticsTracker", "event " + category + " " + action + " " + label + " " + value);
	}

	public void trackPageView(String page) {
		Log.d("GoogleAnalyticsTracker", "page " + page);
	}
}
