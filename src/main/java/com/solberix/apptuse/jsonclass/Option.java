/*
 * Gson fills the fields from JSON. The setters let code change id, product id, position and name
 * afterwards, while values has only a getter.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One option of a product (e.g. Size) with its 1-based position and its values.
 */
public class Option {

	@SerializedName("option_id")
	private int id;
	@SerializedName("product_id")
	private int productId;
	@SerializedName("position")
	private int position;
	@SerializedName("name")
	private String name;
	/**
	 * Gson keeps the JSON array order, and the list is null when the key is missing.
	 */
	@SerializedName("values")
	private List<String> values;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the parsed list itself, so a caller's changes show in this option.
	 */
	public List<String> getValues() {
		return values;
	}
}
