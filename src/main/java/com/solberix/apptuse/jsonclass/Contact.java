package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * One contact entry of the shop, e.g. config_phone or config_terms.
 */
public class Contact {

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
