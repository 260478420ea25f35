package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * One category; parent id 0 marks a top-level category. Names may hold "&amp;".
 */
public class Category {

	@SerializedName("category_id")
	private int categoryId;
	@SerializedName("parent_id")
	private int parentId;
	@SerializedName("name")
	private String name;

	public int getCategoryId() {
		return categoryId;
	}

	public int getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}
}
