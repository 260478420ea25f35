package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics library, with only the calls the app makes. It keeps the calls
 * local (a log line) and sends nothing anywhere.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		Log.d("GoogleAnalytics", "activity start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d("GoogleAnalytics", "activity stop " + activity.getClass().getSimpleName());
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** A tracker set up from an XML resource; its id is the resource's number. */
	public Tracker newTracker(int configResId) {
		return new Tracker(String.valueOf(configResId));
	}
}
