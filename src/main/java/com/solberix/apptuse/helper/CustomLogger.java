package com.solberix.apptuse.helper;

import android.util.Log;

/**
 * Writes the app's debug log lines, each under the tag its caller gives.
 */
public class CustomLogger {

	public static void showLog(String tag, String msg) {
		// Log.d refuses a null message, so a null is written as the text "null".
		Log.d(tag, String.valueOf(msg));
	}
}
