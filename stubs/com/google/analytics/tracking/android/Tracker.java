// Stand-in for the Google Analytics v2 Tracker that EasyTracker.getTracker() returns: views are
// not sent anywhere.
package com.google.analytics.tracking.android;

public class Tracker {
	Tracker() {
	}

	public void trackView(String appScreen) {
	}
}
