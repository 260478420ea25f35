package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker. A hit is only written to the log, with the screen
 * name set before it; nothing is sent.
 */
public class Tracker {

	private final String trackingId;
	private String screenName;
	private boolean advertisingIdCollection;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&cd", screenName);
		Log.d("GoogleAnalytics", "hit for " + trackingId + " (ad id " + advertisingIdCollection + "): " + hit);
	}
}
