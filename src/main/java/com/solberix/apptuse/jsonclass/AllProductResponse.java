package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the catalogue call. When the catalogue hash the app sent is current, updated is false
 * and data is null.
 */
public class AllProductResponse {

	@SerializedName("success")
	private boolean success;
	@SerializedName("updated")
	private Boolean updated;
	@SerializedName("hash")
	private String hash;
	@SerializedName("data")
	private Data data;

	public boolean getSuccess() {
		return success;
	}

	public Boolean getUpdated() {
		return updated;
	}

	public String getHash() {
		return hash;
	}

	public Data getData() {
		return data;
	}
}
