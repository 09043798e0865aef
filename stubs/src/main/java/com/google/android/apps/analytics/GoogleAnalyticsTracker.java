/* Stand-in for the Google Analytics tracker (an analytics service, not rebuilt): sends nothing. */
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Only getInstance acts here; the real tracker stores and sends hits.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {}

	public void trackEvent(String category, String action, String label, int value) {}

	public void trackPageView(String page) {}

	public void setCustomVar(int index, String name, String value, int scope) {}

	public void dispatch() {}

	public void stopSession() {}
}
