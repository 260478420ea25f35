package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse library, whose push server is gone. It records the keys it is given and
 * contacts nothing.
 */
public class Parse {

	private static String applicationId;
	private static String clientKey;

	public static void initialize(Context context, String appId, String key) {
		applicationId = appId;
		clientKey = key;
	}
}
