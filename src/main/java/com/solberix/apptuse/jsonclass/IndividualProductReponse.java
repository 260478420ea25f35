package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the single product call: one product with all its details, options and variants.
 */
public class IndividualProductReponse {

	@SerializedName("success")
	private boolean success;
	@SerializedName("data")
	private Product data;

	public boolean getSuccess() {
		return success;
	}

	public Product getData() {
		return data;
	}
}
