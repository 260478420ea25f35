/*
 * Gson maps a product JSON object onto these fields, and the getters return them unchanged; the
 * class has no setters and no logic. Prices are held as strings, so any arithmetic on them needs
 * parsing first.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One product. In the catalogue a product may come without its details (description, images,
 * attribute groups, options, variants); the single product call sends them all.
 */
public class Product {

	@SerializedName("product_id")
	private int productId;
	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("image")
	private String image;
	@SerializedName("images")
	private List<String> images;
	@SerializedName("price")
	private String price;
	@SerializedName("special_price")
	private String specialPrice;
	@SerializedName("best_price")
	private String bestPrice;
	/**
	 * Quantity is a primitive int, so a missing key reads as 0 and cannot be told apart from a 0
	 * that was sent.
	 */
	@SerializedName("quantity")
	private int quantity;
	@SerializedName("share_url")
	private String shareUrl;
	@SerializedName("brand")
	private String brand;
	@SerializedName("product_code")
	private String productCode;
	@SerializedName("date_added")
	private String dateAdded;
	@SerializedName("category_ids")
	private List<Integer> categoryIds;
	/**
	 * Attribute groups stay a raw Gson JsonObject, so their keys are read at run time rather than
	 * mapped to fields.
	 */
	@SerializedName("attribute_groups")
	private JsonObject attributeGroups;
	@SerializedName("options")
	private List<Option> options;
	@SerializedName("variants")
	private List<Variant> variants;

	public int getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Lists such as images, options and variants are null, not empty, when the catalogue omits the
	 * details.
	 */
	public List<String> getImages() {
		return images;
	}

	public String getPrice() {
		return price;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public String getBestPrice() {
		return bestPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getBrand() {
		return brand;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public JsonObject getAttributeGroups() {
		return attributeGroups;
	}

	public List<Option> getOptions() {
		return options;
	}

	public List<Variant> getVariants() {
		return variants;
	}
}
