package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One buyable variant of a product: its prices, stock and one value per option, in option
 * position order.
 */
public class Variant {

	@SerializedName("variant_id")
	private long variantId;
	@SerializedName("price")
	private String price;
	@SerializedName("special_price")
	private String specialPrice;
	@SerializedName("quantity")
	private int quantity;
	@SerializedName("option_values")
	private List<String> optionValues;

	public long getVariantId() {
		return variantId;
	}

	public String getPrice() {
		return price;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public List<String> getOptionValues() {
		return optionValues;
	}
}
