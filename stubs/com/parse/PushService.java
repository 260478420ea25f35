package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Parse push. It records the activity that a push notification would open; no push
 * ever arrives.
 */
public class PushService {

	private static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}

	public static Class<? extends Activity> getDefaultPushCallback() {
		return defaultPushCallback;
	}
}
