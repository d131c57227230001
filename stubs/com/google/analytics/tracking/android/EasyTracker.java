// Stand-in for Google Analytics v2 EasyTracker: the screens report their views through it, and
// nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * One shared tracker. The screens set their context and report their views; no data leaves the
 * device.
 */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
