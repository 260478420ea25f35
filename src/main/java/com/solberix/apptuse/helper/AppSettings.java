package com.solberix.apptuse.helper;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds the one HTTP client that checkout shares. Its cookie store keeps the shop session, so the
 * cart posts and the invoice page see the same session.
 */
public class AppSettings {

	private static DefaultHttpClient client;

	public static synchronized DefaultHttpClient getClient() {
		if (client == null) {
			client = new DefaultHttpClient();
		}
		return client;
	}
}
