package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * One social link of the shop, e.g. config_facebook.
 */
public class Social {

	@SerializedName("key")
	private String key;
	@SerializedName("value")
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
