package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics library. Sessions and events are only written to the log;
 * nothing is sent.
 */
public class FlurryAgent {

	private static String apiKey;
	private static int openSessions;

	public static synchronized void onStartSession(Context context, String key) {
		apiKey = key;
		openSessions++;
	}

	public static synchronized void logEvent(String eventId) {
		Log.d("FlurryAgent", "event '" + eventId + "' for key " + apiKey + ", sessions " + openSessions);
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}
}
