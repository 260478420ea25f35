/*
 * Gson fills status from the JSON by reflection; a missing "status" key leaves it 0.
 */
package com.solberix.apptuse.jsonclass;

import com.google.gson.annotations.SerializedName;

/**
 * Category layout setting.
 */
public class Categorylayout {

	@SerializedName("status")
	private int status;

	public int getStatus() {
		return status;
	}
}
