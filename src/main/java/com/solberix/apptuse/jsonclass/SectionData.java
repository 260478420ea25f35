package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home product grid: its title and the ids of the products it shows.
 */
public class SectionData {

	@SerializedName("title")
	private String title;
	@SerializedName("product_ids")
	private List<Integer> productIds;

	public String getTitle() {
		return title;
	}

	public List<Integer> getProductIds() {
		return productIds;
	}
}
