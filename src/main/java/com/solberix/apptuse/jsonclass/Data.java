/*
 * Gson builds this from the JSON, and the getters hand out its fields as parsed; there are no
 * setters.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The catalogue: currency code, products and categories.
 */
public class Data {

	@SerializedName("currency")
	private String currency;
	@SerializedName("products")
	private List<Product> products;
	/**
	 * The singular JSON key "category" holds the whole category list.
	 */
	@SerializedName("category")
	private List<Category> category;

	public String getCurrency() {
		return currency;
	}

	public List<Product> getProducts() {
		return products;
	}

	public List<Category> getCategory() {
		return category;
	}
}
