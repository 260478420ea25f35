package com.solberix.apptuse.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one SharedPreferences file. A text setting that
 * was never saved reads as "", and a name (such as "sortOptionValue") reads as "0".
 */
public class PreferenceHelper {

	private static final String PREFERENCE_FILE = "apptuse_preferences";
	private SharedPreferences preferences;

	public PreferenceHelper(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	public String getPreference(String key) {
		return preferences.getString(key, "");
	}

	public void savePrefernce(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String getName(String key) {
		return preferences.getString(key, "0");
	}

	public void saveName(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void savePrefernceBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
